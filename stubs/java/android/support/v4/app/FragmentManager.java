// Stand-in for the Android support library's FragmentManager; wraps the framework android.app.FragmentManager.
package android.support.v4.app;

import android.app.FragmentTransaction;

public class FragmentManager {
    private final android.app.FragmentManager manager;

    public FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public android.app.Fragment findFragmentByTag(String tag) {
        return manager.findFragmentByTag(tag);
    }

    public FragmentTransaction beginTransaction() {
        return manager.beginTransaction();
    }

    public boolean executePendingTransactions() {
        return manager.executePendingTransactions();
    }
}
