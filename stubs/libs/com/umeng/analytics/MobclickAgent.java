/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), used because no
 * registry serves that library. It records and sends nothing: each event is only written to the
 * Android log under the tag "MobclickAgent". Only the members the app calls are present.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public final class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "onEvent: " + eventId);
    }
}
