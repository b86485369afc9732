// Stand-in for the device's answer to a back press, which Robolectric's ShadowActivity short-cuts
// past the activity's own finish(): on the device, back on an activity above its task's root goes
// through finish(), so the activity's reply is set.
package com.SydaTia.ISARClient;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

@Implements(Activity.class)
public class ShadowBackPressActivity extends ShadowActivity {
    @RealObject
    private Activity activity;

    @Override
    @Implementation
    protected void onBackPressed() {
        activity.finish();
    }
}
