/*
 * Follows the app from its launcher through a first run: the start page leads to the three-page
 * guide, and tapping the last page leads to login. A second launch must then go straight to login,
 * which relies on state the first run leaves behind.
 */
package com.bj.jhwlkj.ytzc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bj.jhwlkj.ytzc.activity.LoginActivity;
import com.bj.jhwlkj.ytzc.activity.welcome.GuideActivity;
import com.bj.jhwlkj.ytzc.activity.welcome.StartPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher leads to the guide on a first run and to the login screen once it was seen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Intent launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher must resolve to the start page, or the rest of the flow checks the wrong
        // screen.
        assertEquals(StartPageActivity.class.getName(), launcher.getComponent().getClassName());
        AppDriver.open(launcher);
        Intent next = AppDriver.nextStarted(3000);
        // Null means the start page started nothing within the wait.
        assertNotNull(next);
        return next;
    }

    @Test
    public void firstRunShowsGuideThenLogin() {
        Intent guide = launch();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        GuideActivity guideActivity = AppDriver.open(guide);
        ViewPager pager = guideActivity.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // Index 2 is the last of the three pages asserted above.
        pager.setCurrentItem(2);
        // Lets the page change settle before the pager's children are searched.
        AppDriver.idle(300);
        // only the last page's image answers a tap
        for (int i = 0; i < pager.getChildCount(); i++) {
            View image = pager.getChildAt(i).findViewById(R.id.wpage3);
            if (image.hasOnClickListeners()) {
                image.performClick();
            }
        }
        assertEquals(LoginActivity.class.getName(),
                AppDriver.nextStarted(1000).getComponent().getClassName());

        // Same launcher again, now expected to skip the guide.
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
    }
}
