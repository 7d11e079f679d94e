// Stand-in for the PushPole push SDK (the push service is not rebuilt here): initialize does nothing.
package com.pushpole.sdk;

import android.content.Context;

public class PushPole {
    public static void initialize(Context context, boolean showDialog) {
    }
}
