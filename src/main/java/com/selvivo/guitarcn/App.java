/*
 * Application subclass that, on process start, initializes UMConfigure and creates the static
 * Volley requestQueue that other classes read.
 */
package com.selvivo.guitarcn;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import com.umeng.commonsdk.UMConfigure;

public class App extends Application {
    public static RequestQueue requestQueue;
    public static int soundsPlaying;

    @Override
    public void onCreate() {
        super.onCreate();
        // An exception from either call is only printed; if UMConfigure.init throws, requestQueue
        // is never assigned.
        try {
            UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");
            requestQueue = Volley.newRequestQueue(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
