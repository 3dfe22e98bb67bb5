package com.ralsadex.applockpubliclibrary.library.module.function;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class AccountHelper {

    /**
     * The name of the device's first Google account, or null when there is none.
     */
    public static String getGoogleAccountName(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        if (accounts == null || accounts.length == 0) {
            return null;
        }
        return accounts[0].name;
    }
}
