// Stand-in for the Google Mobile Ads activity (not served): no ad is ever shown in it.
package com.google.android.gms.ads;

import android.app.Activity;

public class AdActivity extends Activity {
}
