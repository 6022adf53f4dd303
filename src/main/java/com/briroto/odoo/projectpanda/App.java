/*
 * Application object that answers, from the system connectivity service, whether a network
 * connection is up right now.
 */
package com.briroto.odoo.projectpanda;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The application. Screens ask it whether saves can go to the server.
 */
public class App extends Application {
    public static final String APPLICATION_ID = "com.briroto.odoo.projectpanda";

    /**
     * True while a network is connected.
     */
    public boolean inNetwork() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network yields null, which counts as offline.
        return info != null && info.isConnected();
    }
}
