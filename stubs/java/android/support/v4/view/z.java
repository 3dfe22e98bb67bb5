// Stand-in for the Android support library's PagerAdapter, as the app's obfuscated code calls it (z).
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class z {
    /** Page count. */
    public abstract int b();

    /** Whether a page view belongs to the object instantiation returned. */
    public abstract boolean a(View view, Object object);

    /** Makes the page at position; the adapter puts its view into the container. */
    public abstract Object a(ViewGroup container, int position);

    /** Takes the page at position out of the container. */
    public abstract void a(ViewGroup container, int position, Object object);
}
