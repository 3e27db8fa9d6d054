// Stand-in for the Jumio SDK's log class (com.jumio.commons.log.Log): the Maven registry does not
// serve the Jumio SDK. Only the member the app calls is written here; it delegates to
// android.util.Log.
package com.jumio.commons.log;

public final class Log {

    private Log() {
    }

    public static void w(String tag, String message) {
        android.util.Log.w(tag, message);
    }
}
