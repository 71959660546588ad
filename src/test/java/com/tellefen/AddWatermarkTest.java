/*
 * Runs AddWatermark twice on one sample video and checks that each run writes .reporter/clip_w.mp4
 * again, then that the watermark image was copied into .reporter. The clip is first copied from
 * the camera library's bundled resource into the cache directory.
 */
package com.tellefen;

import android.os.Environment;

import com.afollestad.materialcamera.CaptureActivity;
import com.tellefen.upload.AddWatermark;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

public class AddWatermarkTest extends AppTestCase {

    @Test
    public void writesTheWatermarkedCopyEachTime() throws Exception {
        File video = new File(app.getCacheDir(), "clip.mp4");
        // The leading slash makes the path absolute on the class's classpath.
        InputStream in = CaptureActivity.class.getResourceAsStream("/camera/video.mp4");
        FileOutputStream out = new FileOutputStream(video);
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        out.close();

        final File output = new File(Environment.getExternalStorageDirectory(), ".reporter/clip_w.mp4");
        for (int run = 0; run < 2; run++) {
            new AddWatermark(app).execute(video.getPath(), "clip");
            waitFor("the watermarked video", new Callable<Boolean>() {
                public Boolean call() {
                    // The output must be non-empty and no FFmpeg command may still be running, so
                    // a file still being written is not taken as done.
                    return output.length() > 0 && !com.github.hiteshsondhi88.libffmpeg.FFmpeg.getInstance(null).isFFmpegCommandRunning();
                }
            });
            // Emptied, so the second run on the same name must write it again.
            new FileOutputStream(output).close();
        }
        assertTrue(new File(Environment.getExternalStorageDirectory(), ".reporter/watermark.png").exists());
    }
}
