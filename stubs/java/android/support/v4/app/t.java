// Stand-in for the Android support library's FragmentPagerAdapter, as the app's obfuscated code calls it (t);
// pages are fragments added through the framework FragmentManager into the pager.
package android.support.v4.app;

import android.app.FragmentTransaction;
import android.support.v4.view.z;
import android.view.View;
import android.view.ViewGroup;

public abstract class t extends z {
    private final FragmentManager fragmentManager;

    public t(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /** The fragment for a page. */
    public abstract Fragment a(int position);

    /** Adds the page's fragment into the container (given an id if it has none), or re-attaches it. */
    @Override
    public Object a(ViewGroup container, int position) {
        if (container.getId() == View.NO_ID) {
            container.setId(View.generateViewId());
        }
        String tag = "android:switcher:" + container.getId() + ":" + position;
        android.app.Fragment fragment = fragmentManager.findFragmentByTag(tag);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragment != null) {
            transaction.attach(fragment);
        } else {
            fragment = a(position);
            transaction.add(container.getId(), fragment, tag);
        }
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
        return fragment;
    }

    /** Detaches the page's fragment, which takes its view out of the container. */
    @Override
    public void a(ViewGroup container, int position, Object object) {
        fragmentManager.beginTransaction().detach((android.app.Fragment) object).commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    @Override
    public boolean a(View view, Object object) {
        return ((android.app.Fragment) object).getView() == view;
    }
}
