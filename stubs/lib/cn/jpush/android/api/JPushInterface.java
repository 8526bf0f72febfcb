// Stand-in for the JPush Android SDK written for this project (the library is not served by any registry).
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

/** Push is an outside service: this stand-in only records the set-up and logs it; no network. */
public class JPushInterface {
    private static final String TAG = "JPushInterface";
    private static boolean initialised;
    private static boolean debugMode;

    public static void init(Context context) {
        if (initialised) {
            Log.i(TAG, "already initialised");
            return;
        }
        initialised = true;
        Log.i(TAG, "initialised for " + context.getPackageName() + " (stand-in: no push service is contacted)");
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
        Log.i(TAG, "debug mode " + (debugMode ? "on" : "off"));
    }
}
