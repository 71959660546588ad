/*
 * Launches the main activity on a first run and checks four things: the app records it as its main
 * activity, the bottom bar has three tabs, the first-run flag is cleared, and the camera capture
 * activity is the next one started.
 */
package com.tellefen;

import android.content.Intent;

import com.afollestad.materialcamera.CaptureActivity;
import com.roughike.bottombar.BottomBar;

import org.junit.Test;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

public class LaunchTest extends AppTestCase {

    @Test
    public void firstLaunchShowsThreeTabsAndOpensTheCamera() {
        MainActivity activity = launchMain();

        assertSame(activity, app.getMainActivity());
        assertEquals(3, ((BottomBar) activity.findViewById(R.id.bottomBar)).getChildCount());
        assertFalse(Reporter.prefs.getBoolean("is_first_run", true));
        Intent camera = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), camera.getComponent().getClassName());
    }
}
