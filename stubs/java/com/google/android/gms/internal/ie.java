// Stand-in for the Google Play services marker annotation that VideoController carries (ie).
package com.google.android.gms.internal;

public @interface ie {
}
