package com.bj.jhwlkj.ytzc;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bj.jhwlkj.ytzc.activity.welcome.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does (README: "Start"): the stand-in API server, then MyApplication
 * from the manifest and the activity that the manifest's LAUNCHER names. The main looper runs so
 * that the app goes on by itself; each activity that comes to the front is printed and saved as a
 * screenshot under target/screenshots. On the guide, the run does what a user does: it goes to
 * the last page and taps it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() {
        AppDriver.startServer();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(pkg);
        int step = 0;
        while (intent != null) {
            Activity activity = AppDriver.open(intent);
            AppDriver.idle(1500);
            String name = (++step) + "-" + activity.getClass().getSimpleName();
            System.out.println("front: " + activity.getClass().getName() + " -> "
                    + AppDriver.screenshot(activity, name));
            intent = AppDriver.nextStarted(Long.getLong("start.wait", 5000));
            if (intent == null && activity instanceof GuideActivity) {
                System.out.println("user: swipes to the guide's last page and taps it");
                tapLastGuidePage((ViewPager) activity.findViewById(R.id.viewPager));
                intent = AppDriver.nextStarted(1000);
            }
        }
        AppDriver.stopServer();
    }

    private static void tapLastGuidePage(ViewPager pager) {
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        AppDriver.idle(300);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View image = pager.getChildAt(i).findViewById(R.id.wpage3);
            if (image.hasOnClickListeners()) {
                image.performClick();
            }
        }
    }
}
