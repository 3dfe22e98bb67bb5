// Stand-in for the Android support library's LinearLayoutManager: a vertical list for the RecyclerView stand-in.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager {
    public LinearLayoutManager(Context context) {
    }

    int spanCount() {
        return 1;
    }
}
