// Stand-in for the Android support library's ActionBar, as the app's obfuscated code calls it;
// hands on to the framework ActionBar.
package android.support.v7.app;

public class ActionBar {
    private final android.app.ActionBar actionBar;

    ActionBar(android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    boolean wraps(android.app.ActionBar actionBar) {
        return this.actionBar == actionBar;
    }

    /** Shows the up arrow on the home button. */
    public void a(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /** Makes the home button clickable (its clicks arrive as android.R.id.home). */
    public void b(boolean enabled) {
        actionBar.setHomeButtonEnabled(enabled);
    }

    /** Title from a string resource. */
    public void a(int resId) {
        actionBar.setTitle(resId);
    }

    /** Title. */
    public void a(CharSequence title) {
        actionBar.setTitle(title);
    }

    public void setElevation(float elevation) {
        actionBar.setElevation(elevation);
    }
}
