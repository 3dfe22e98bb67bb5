// Stand-in for the Android support library's AppCompatActivity; hands on to the framework Activity
// (its ActionBar, setActionBar and FragmentManager).
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {
    private ActionBar supportActionBar;
    private FragmentManager supportFragmentManager;

    /** The window's action bar, or null when the theme gives none and no toolbar was set. */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return null;
        }
        if (supportActionBar == null || !supportActionBar.wraps(actionBar)) {
            supportActionBar = new ActionBar(actionBar);
        }
        return supportActionBar;
    }

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public FragmentManager getSupportFragmentManager() {
        if (supportFragmentManager == null) {
            supportFragmentManager = new FragmentManager(getFragmentManager());
        }
        return supportFragmentManager;
    }
}
