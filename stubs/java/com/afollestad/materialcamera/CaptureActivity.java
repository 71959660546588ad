/*
 * Stand-in for the camera device (not rebuilt): the capture screen MaterialCamera opens. "Capture"
 * writes the placeholder photo or video shipped in stubs/resources/camera into a new folder below
 * the save directory, records it in the database, announces it and returns its Uri. The switch
 * button hands over to MainActivity.switchCameraTo for the other mode.
 */
package com.afollestad.materialcamera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialcamera.internal.db.DatabaseHandler;
import com.afollestad.materialcamera.internal.media.LocationModel;
import com.afollestad.materialcamera.internal.media.MediaModel;
import com.afollestad.materialcamera.util.MD5;
import com.tellefen.Reporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CaptureActivity extends Activity {

    private boolean mStillShot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStillShot = getIntent().getBooleanExtra(MaterialCamera.EXTRA_STILL_SHOT, false);
        int label = getIntent().getIntExtra(MaterialCamera.EXTRA_LABEL_CONFIRM, 0);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView mode = new TextView(this);
        mode.setText(mStillShot ? "Camera stand-in: photo" : "Camera stand-in: video");
        Button capture = new Button(this);
        capture.setText(label != 0 ? getString(label) : "Capture");
        capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture();
            }
        });
        Button switchMode = new Button(this);
        switchMode.setText(mStillShot ? "Switch to video" : "Switch to photo");
        switchMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                ((Reporter) getApplication()).getMainActivity()
                        .switchCameraTo(new Intent().putExtra("mode", mStillShot ? 1 : 0));
            }
        });
        layout.addView(mode);
        layout.addView(capture);
        layout.addView(switchMode);
        setContentView(layout);
    }

    /**
     * No camera is opened, unlike the MaterialCamera capture screen, which records from the device
     * camera. A test can call capture() directly, and the screen finishes at once with either a
     * result or an error.
     */
    public void capture() {
        try {
            String saveDir = getIntent().getStringExtra(MaterialCamera.EXTRA_SAVE_DIR);
            File folder = new File(saveDir != null ? new File(saveDir) : getCacheDir(),
                    "capture_" + System.currentTimeMillis());
            folder.mkdirs();
            File file = new File(folder, mStillShot ? "photo.jpg" : "video.mp4");
            copy("/camera/" + file.getName(), file);

            MediaModel media = new MediaModel();
            media.setType(mStillShot ? "image" : "video");
            media.setOrientationType(mStillShot ? 2 : 4);
            media.setWidth("320");
            media.setHeight("240");
            media.setDuration(mStillShot ? "0" : "2");
            if (mStillShot) {
                media.setImageFile(file.getAbsolutePath());
            } else {
                media.setVideoFile(file.getAbsolutePath());
            }
            media.setMd5Hash(MD5.getMD5Checksum(file.getPath()));
            media.setCaptureTime(System.currentTimeMillis());
            media.setLocationModel(new LocationModel());
            DatabaseHandler db = new DatabaseHandler(this);
            media.setId(db.addCapture(media).intValue());
            db.close();

            sendBroadcast(new Intent("com.tellefen.MEDIA_CAPTURE").putExtra("media_item", media));
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        } catch (Exception e) {
            setResult(RESULT_CANCELED, new Intent().putExtra("mcam_error", e));
        }
        finish();
    }

    private void copy(String resource, File to) throws Exception {
        InputStream in = CaptureActivity.class.getResourceAsStream(resource);
        OutputStream out = new FileOutputStream(to);
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        out.close();
    }
}
