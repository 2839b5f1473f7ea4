/*
 * Initialises ServiceManager once, keeping the first context it is given, then sends a push
 * registration on every call.
 */
package com.cydelor.service.startup;

import android.content.Context;

import com.cydelor.service.core.ServiceManager;
import com.cydelor.service.user.PushRegServer;

/**
 * Starts the background server work of a launch: registration of this install with the push
 * server.
 */
public class ServiceStarter {

    public static void start(Context context) {
        if (ServiceManager.getInstance().getContext() == null) {
            ServiceManager.getInstance().init(context);
        }
        // A new PushRegServer with its own client per call; register only enqueues the request and
        // returns.
        new PushRegServer(context).register();
    }
}
