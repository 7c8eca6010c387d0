/*
 * Runs the app rather than checking it: it starts both test servers, prints their addresses, opens
 * the launcher activity and prints every screen the app moves to, until no further screen follows
 * within the wait.
 */
package com.lanrizo;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app: the stand-in servers, then the manifest's launcher activity, printing each
 * screen it reaches. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppDriver.startServers();
        System.out.println("sync server: " + AppDriver.syncServer.baseUrl());
        System.out.println("tutorial server: " + AppDriver.tutorialServer.baseUrl());
        Activity screen = AppDriver.open(AppDriver.launcherIntent());
        while (screen != null) {
            System.out.println("screen: " + AppDriver.describe(screen));
            // The wait comes from the system property start.wait, 30000 ms if unset. A null result
            // ends the loop.
            screen = AppDriver.follow(Long.getLong("start.wait", 30000));
        }
        System.out.println("no further screen");
    }
}
