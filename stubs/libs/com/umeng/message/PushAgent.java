/*
 * Stand-in for the Umeng push SDK (com.umeng.message.PushAgent), used because no registry serves
 * that library. A push service cannot run here, so this only hands out a registration id: a
 * random UUID made once per install and kept in the SharedPreferences file "umeng_stub".
 * Only the members the app calls are present.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushAgent {

    private static final String PREFS = "umeng_stub";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private static PushAgent instance;

    private final Context context;

    private PushAgent(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    /** The same id for the life of the install; made and stored on first call. */
    public synchronized String getRegistrationId() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_REGISTRATION_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_REGISTRATION_ID, id).commit();
        }
        return id;
    }
}
