/*
 * Static helpers used across the app, with no state of their own. Files live in a hidden .reporter
 * folder on external storage; the watermark copy and the watermarked images write there, and the
 * wipe deletes it. The capture database is reached through DatabaseHandler, each call opening and
 * closing its own handler. The rest checks emails and the active network, grabs a video frame and
 * formats times and durations.
 */
package com.tellefen.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Patterns;

import com.afollestad.materialcamera.internal.db.DatabaseHandler;
import com.afollestad.materialcamera.internal.media.MediaModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Utils {

    /**
     * Computed on each call from the current external storage directory.
     */
    private static File reporterDir() {
        return new File(Environment.getExternalStorageDirectory(), ".reporter");
    }

    public static boolean isEmulator() {
        // A heuristic on build fields: any one match counts as an emulator, so a real device with
        // such values is also taken for one.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    /**
     * Copies the asset to where its readers look: watermark.png to external .reporter/, any other
     * (watermark_ud.png) to the app's files directory.
     */
    public static void copyWatermark(Context context, String name) {
        File target = "watermark.png".equals(name) ? new File(reporterDir(), name) : new File(context.getFilesDir(), name);
        // Creates .reporter when it does not exist yet; if that fails, FileOutputStream throws and
        // the error is only printed.
        target.getParentFile().mkdirs();
        try {
            InputStream in = context.getAssets().open(name);
            OutputStream out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1; a second call overwrites the earlier
            // copy.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the old captures.json (a JSON array of captures); null when it can't be read.
     */
    public static ArrayList<MediaModel> retrieveAllItem(File file) {
        try {
            Reader reader = new FileReader(file);
            ArrayList<MediaModel> items = new Gson().fromJson(reader, new TypeToken<ArrayList<MediaModel>>() {
            }.getType());
            reader.close();
            return items;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static MediaModel retrieveItem(Context context, int id) {
        // Each database helper here opens a handler for one operation and closes it before
        // returning.
        DatabaseHandler db = new DatabaseHandler(context);
        MediaModel media = db.getCapture(id);
        db.close();
        return media;
    }

    public static void updateData(Context context, MediaModel media) {
        DatabaseHandler db = new DatabaseHandler(context);
        db.updateCapture(media);
        db.close();
    }

    /**
     * True when a row was removed.
     */
    public static boolean removeFromData(Context context, int id) {
        DatabaseHandler db = new DatabaseHandler(context);
        int removed = db.deleteCapture(id);
        db.close();
        return removed > 0;
    }

    public static boolean isValidEmail(CharSequence email) {
        // Null or empty fails before the platform email pattern is tried.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isConnectedToNetworkWithType(Context context, int[] types) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one not connected yet, gives false whatever the types; an empty
        // types array also gives false.
        if (info == null || !info.isConnected()) {
            return false;
        }
        // Types are ConnectivityManager.TYPE_ constants, matched against the active network only.
        for (int type : types) {
            if (info.getType() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the image with the watermark centred on it (scaled to a third of the image's width) as
     * external .reporter/<subfolder>/<name>_w.jpg, and returns its path, width and height.
     */
    public static Map<String, String> addWatermarkToImage(String subfolder, int orientationType, String type,
                                                          String imagePath, String watermarkPath) {
        // Copied as a mutable ARGB_8888 bitmap, since a decoded bitmap may be immutable and the
        // Canvas must draw onto it.
        Bitmap image = BitmapFactory.decodeFile(imagePath).copy(Bitmap.Config.ARGB_8888, true);
        Bitmap watermark = BitmapFactory.decodeFile(watermarkPath);
        int width = image.getWidth() / 3;
        // Height keeps the watermark's aspect ratio at the new width, with a floor of 1 pixel.
        // Example: a 1200x900 image and a 300x100 watermark give width 400, height 133, left 400,
        // top 383.
        int height = Math.max(1, watermark.getHeight() * width / watermark.getWidth());
        int left = (image.getWidth() - width) / 2;
        int top = (image.getHeight() - height) / 2;
        // A null source rect draws the whole watermark, scaled into the target rect.
        new Canvas(image).drawBitmap(watermark, null, new Rect(left, top, left + width, top + height), null);

        File folder = new File(reporterDir(), subfolder);
        folder.mkdirs();
        String name = new File(imagePath).getName();
        // Keeps the name up to its first dot: photo.jpg and photo.v2.jpg both become photo_w.jpg.
        File output = new File(folder, name.split("\\.")[0] + "_w.jpg");
        try {
            OutputStream out = new FileOutputStream(output);
            // JPEG at quality 90; a write error is only printed, and the path is returned either
            // way.
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Map<String, String> result = new HashMap<>();
        result.put("path", output.getPath());
        // The size reported is the input image's, since the watermark is drawn onto it without
        // resizing.
        result.put("width", String.valueOf(image.getWidth()));
        result.put("height", String.valueOf(image.getHeight()));
        return result;
    }

    public static Bitmap retriveVideoFrameFromVideo(String path) throws Throwable {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // release runs in finally, so the retriever is freed even when the source cannot be
            // set.
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } finally {
            retriever.release();
        }
    }

    /**
     * How long ago the capture was taken, such as "5 minutes ago".
     */
    public static String elapsedTimeCalculator(Context context, long captureTime) {
        // Measured against now, at a resolution no finer than minutes.
        return DateUtils.getRelativeTimeSpanString(captureTime, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * m:ss, or h:mm:ss from an hour on.
     */
    public static String getDurationString(long millis) {
        // Whole seconds, with the remainder dropped. Example: 65000 ms gives 1:05, and 3725000 ms
        // gives 1:02:05.
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Removes the app's local data, the capture database included.
     */
    public static void deleteAllFromPhone() {
        delete(reporterDir());
    }

    private static void delete(File file) {
        // Depth first: children go before their folder because File.delete removes only empty
        // directories; listFiles is null for a plain file, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // The result is ignored, so entries that cannot be deleted stay.
        file.delete();
    }
}
