// Stand-in for the Crashlytics crash-reporting library, for running here: logs what it is handed.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logException", throwable);
    }
}
