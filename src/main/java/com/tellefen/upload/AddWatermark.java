/*
 * Runs an FFmpeg command on a background thread to draw a PNG watermark over a video.
 * doInBackground takes a source path and a base name, and makes sure the watermark image exists in
 * the .reporter folder of external storage. It then asks FFmpeg to write the result into the same
 * folder as the base name with _w.mp4 appended. If the shared FFmpeg object is already running a
 * command, the exception is caught and the task returns false.
 */
package com.tellefen.upload;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.tellefen.utils.Utils;

import java.io.File;

public class AddWatermark extends AsyncTask<String, Integer, Boolean> {

    private FFmpeg mFFmpeg;
    private Context mContext;


    public AddWatermark(Context context) {
        mContext = context;
        // getInstance hands back the library's shared runner, so every AddWatermark issues
        // commands to the same FFmpeg object.
        mFFmpeg = FFmpeg.getInstance(mContext);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Boolean doInBackground(String... params) {

        // params needs at least two entries; fewer throws ArrayIndexOutOfBoundsException. For
        // example, params "/sdcard/a.mp4" and "clip" give the output .reporter/clip_w.mp4.
        String filePath = params[0];
        String fileName = params[1];

        File wFile = new File(Environment.getExternalStorageDirectory(), ".reporter/watermark.png");

        // The copy happens only when the file is missing, so a watermark already on disk is reused
        // as is.
        if (!wFile.exists()) {
            Utils.copyWatermark(mContext, "watermark.png");
        }

        // Because the command passes -y, running again with the same base name overwrites the
        // earlier output. The overlay filter means the video is re-encoded, while audio is copied.
        File oFile = new File(Environment.getExternalStorageDirectory(), ".reporter/" + fileName + "_w.mp4");

        // Overlay the watermark at 10:10 and keep the audio stream as is
        String[] cmd = {"-y", "-i", filePath, "-i", wFile.getAbsolutePath(), "-filter_complex", "overlay=10:10", "-codec:a", "copy", oFile.getAbsolutePath()};

        try {
            // The callbacks only log FFmpeg's start, output lines, outcome and end.
            mFFmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                    Log.d("FFmpeg start", "");
                }

                @Override
                public void onProgress(String message) {
                    Log.d("FFmpeg progress", message);
                }

                @Override
                public void onFailure(String message) {
                    Log.d("FFmpeg failed", message);
                }

                @Override
                public void onSuccess(String message) {
                    Log.d("FFmpeg success", message);
                }

                @Override
                public void onFinish() {
                    Log.d("FFmpeg finish", "");
                }
            });
            return null;
        } catch (FFmpegCommandAlreadyRunningException e) {
            Log.e("GifHeaderParser", e.getMessage().toString());
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

    }
}
