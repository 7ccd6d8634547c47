// Stand-in for the Getui push SDK's PushManager (the SDK and its server can't be had here).
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.util.Log;

import java.util.UUID;

/**
 * Starts the app's push service, remembers the app's message service and hands it this install's
 * client id. Whoever plays the push server delivers a message by starting that service with it.
 */
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class serviceClass) {
        context.startService(new Intent(context, serviceClass));
    }

    public void registerPushIntentService(Context context, Class serviceClass) {
        SharedPreferences prefs = context.getSharedPreferences("push_sdk", Context.MODE_PRIVATE);
        String clientId = prefs.getString("cid", "");
        if (clientId.isEmpty()) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("cid", clientId).commit();
        }
        context.startService(new Intent(context, serviceClass)
                .putExtra(GTIntentService.EXTRA_PID, Process.myPid())
                .putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId));
    }

    /** Takes a receipt for a delivered message; custom action ids run from 90001 to 90999. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        boolean taken = taskId != null && messageId != null && actionId >= 90001 && actionId <= 90999;
        Log.d("PushManager", "feedback " + taskId + "/" + messageId + " " + actionId + " taken=" + taken);
        return taken;
    }
}
