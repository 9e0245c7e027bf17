/*
 * getContext returns null until onCreate runs, because the static field is set only there; the
 * context is stored before the bus handlers are registered.
 */
package com.lordevan.video;

import android.app.Application;
import android.content.Context;

import com.lordevan.videotrim.event.MessageBus;

/**
 * The app's Application: keeps its context for the library and registers the message bus
 * handlers once, at start.
 */
public class App extends Application {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        MessageBus.registerHandlers();
    }
}
