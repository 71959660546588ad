/*
 * Drives the camera flow end to end. The first test seeds an older video capture, opens
 * MainActivity and runs it through two pause-resume trips. It then takes a photo in the camera
 * that MainActivity started and hands the result back. It expects exactly two grid items, the new
 * one first, a loaded thumbnail and a "Saved to" toast. The second test switches the camera to
 * video, which must go through MainActivity, and expects the stored capture to be a video with a
 * non-empty file.
 */
package com.tellefen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialcamera.CaptureActivity;
import com.afollestad.materialcamera.internal.db.DatabaseHandler;
import com.afollestad.materialcamera.internal.media.MediaModel;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.tellefen.fragment.sub.CapturedGridFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CaptureTest extends AppTestCase {

    @Test
    public void capturedPhotoTopsTheCapturedGrid() throws Exception {
        MediaModel older = new MediaModel();
        older.setType("video");
        older.setOrientationType(3);
        older.setDuration("4");
        older.setVideoFile("/sdcard/.reporter/old/video.mp4");
        older.setMd5Hash("00");
        // Capture time 1000 is far older than now, so the new photo sorts above it.
        older.setCaptureTime(1000);
        // Stored before launch, so the grid's first load shows exactly one item.
        new DatabaseHandler(app).addCapture(older);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        final RecyclerView grid = list(page(main, CapturedGridFragment.class));
        waitFor("the grid", new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1;
            }
        });

        // Two earlier trips to the camera, which pause MainActivity under it.
        for (int trip = 0; trip < 2; trip++) {
            // Each round mimics leaving for the camera and coming back; with the exact count
            // asserted below, these resumes must not add rows.
            controller.pause().stop().restart().start().resume();
        }
        // The camera intent MainActivity started on launch.
        Intent cameraIntent = Shadows.shadowOf(main).getNextStartedActivity();
        CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class, cameraIntent).setup().get();
        camera.capture();
        ShadowActivity shadowCamera = Shadows.shadowOf(camera);
        assertEquals(Activity.RESULT_OK, shadowCamera.getResultCode());
        // Delivers the camera's result to MainActivity as returning from it would.
        Shadows.shadowOf(main).receiveResult(cameraIntent, Activity.RESULT_OK, shadowCamera.getResultIntent());

        waitFor("the new capture", new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getItemCount() >= 2;
            }
        });
        // The wait accepts two or more; this pins the count to exactly two.
        assertEquals(2, grid.getAdapter().getItemCount());
        // Position 0 is the newest item, the photo just taken.
        assertEquals(2, grid.getAdapter().getItemViewType(0));
        waitFor("the thumbnail", new Callable<Boolean>() {
            public Boolean call() {
                Drawable thumbnail = ((ImageView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image)).getDrawable();
                // Glide sets either its own drawable or, when cross-fading, a TransitionDrawable;
                // both mean the image loaded.
                return thumbnail instanceof GlideDrawable || thumbnail instanceof TransitionDrawable;
            }
        });
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Saved to"));
    }

    @Test
    public void cameraSwitchesToVideoThroughMainActivity() {
        MainActivity main = launchMain();
        Intent photoIntent = Shadows.shadowOf(main).getNextStartedActivity();
        CaptureActivity photoCamera = Robolectric.buildActivity(CaptureActivity.class, photoIntent).setup().get();
        clickButton(photoCamera, "Switch to video");

        // The video camera is started from MainActivity, not from the photo camera.
        Intent videoIntent = Shadows.shadowOf(main).getNextStartedActivity();
        CaptureActivity videoCamera = Robolectric.buildActivity(CaptureActivity.class, videoIntent).setup().get();
        clickButton(videoCamera, main.getString(R.string.mcam_use_video));
        // A page of one at index 0 holds the newest capture.
        MediaModel video = new DatabaseHandler(app).getCaptures(1, 0).get(0);
        assertEquals("video", video.getType());
        assertTrue(new File(video.getVideoFile()).length() > 0);
    }

    private static void clickButton(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches views whose text contains the given string; the first match is clicked.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }
}
