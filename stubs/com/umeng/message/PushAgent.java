// Stand-in for the push service's SDK, a service that cannot be had here. register() gives the
// device its token, made once and kept in the app's private settings, as the service would hand
// one back; deliver() is the service pushing a message, which goes to the app's message handler.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;
    private final Context context;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void register(IUmengRegisterCallback callback) {
        SharedPreferences settings = context.getSharedPreferences("push_agent", Context.MODE_PRIVATE);
        String token = settings.getString("device_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + Long.toHexString(System.nanoTime());
            settings.edit().putString("device_token", token).apply();
        }
        callback.onSuccess(token);
    }

    /** The push service delivers a message to this device. */
    public void deliver(UMessage message) {
        messageHandler.dealWithCustomMessage(context, message);
    }
}
