/*
 * Callback run once a typed PIN has been checked, given a boolean outcome.
 */
package com.ralsadex.applock.module.lock.locker.view.numberPwd;

public interface PasswordHandledListener {
	public void onPasswordChecked(boolean hasResult);
}
