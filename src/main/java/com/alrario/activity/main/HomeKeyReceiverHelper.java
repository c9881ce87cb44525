/*
 * Turns the system's close-system-dialogs broadcast into a home-key callback. Each registered
 * receiver is kept in a static map keyed by context, so that unregisterHomeKeyReceiver can find it
 * and unregister it.
 */
package com.alrario.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashMap;
import java.util.Map;

import logging.tools.core.AppLog;

public class HomeKeyReceiverHelper  {

    public interface HomeKeyListener{
        void onHomeKey();
    }

    /**
     * Calls the listener only for CLOSE_SYSTEM_DIALOGS broadcasts whose reason extra is exactly
     * homekey; other reasons and a null listener are ignored.
     */
    private static void dispatchHomeKey(Intent intent, HomeKeyListener listener){
        String action = intent.getAction();
        if (action.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
            String reason = intent.getStringExtra("reason");
            AppLog.verbose("homeFinish, action:" + action + ", reason:" + reason);
            if (reason != null && reason.equals("homekey")) {
                if(listener != null){
                    listener.onHomeKey();
                }
            }
        }
    }
    /**
     * One receiver is held per context, and unregister releases the one registered through it.
     */
    private static final Map<Context, BroadcastReceiver> homeKeyReceivers = new HashMap<>();
    public static void registerHomeKeyReceiver(Context context, final HomeKeyListener listener) {
        AppLog.verbose("registerHomeKeyReceiver");
        BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                dispatchHomeKey(intent, listener);
            }
        };
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(homeKeyReceiver, homeFilter);
        // A second registration for the same context replaces the stored receiver, and the map
        // keeps a reference to the context until it is unregistered.
        homeKeyReceivers.put(context, homeKeyReceiver);
    }

    public static void unregisterHomeKeyReceiver(Context context) {
        AppLog.verbose("unregisterHomeKeyReceiver");
        // Because the entry is removed first, a second unregister for the same context finds
        // nothing and does not call unregisterReceiver again.
        BroadcastReceiver homeKeyReceiver = homeKeyReceivers.remove(context);
        if (null != homeKeyReceiver) {
            context.unregisterReceiver(homeKeyReceiver);
        }
    }

}
