package com.bj.jhwlkj.ytzc;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does (README: "Start"): the stand-in API server, then MyApplication
 * from the manifest and the activity that the manifest's LAUNCHER names. The main looper runs so
 * that the app goes on by itself; each activity that comes to the front is printed and saved as a
 * screenshot under target/screenshots. The app is launched twice, as a first run and as a later
 * one, in the same install.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() {
        AppDriver.startServer();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        for (int run = 1; run <= 2; run++) {
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(pkg);
            int step = 0;
            while (intent != null) {
                Activity activity = AppDriver.open(intent);
                AppDriver.idle(1500);
                String name = "run" + run + "-" + (++step) + "-" + activity.getClass().getSimpleName();
                System.out.println("front: " + activity.getClass().getName() + " -> "
                        + AppDriver.screenshot(activity, name));
                intent = AppDriver.nextStarted(Long.getLong("start.wait", 5000));
            }
        }
        AppDriver.stopServer();
    }
}
