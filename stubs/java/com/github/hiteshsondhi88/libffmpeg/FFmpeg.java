/*
 * Replacement for FFmpegAndroid's FFmpeg, which no registry serves: it hands each command to the
 * machine's ffmpeg and reports its output to the handler on the main thread.
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    private static FFmpeg sInstance;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mRunning;

    private FFmpeg() {
    }

    /**
     * The Context is ignored in this stub. FFmpegAndroid keeps it to find the ffmpeg binary it
     * installs in the app's files.
     */
    public static synchronized FFmpeg getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FFmpeg();
        }
        return sInstance;
    }

    public boolean isFFmpegCommandRunning() {
        return mRunning;
    }

    /**
     * Runs one command at a time off the main thread: onStart, onProgress for each output line,
     * then onSuccess or onFailure with the whole output, and onFinish.
     */
    public synchronized void execute(final String[] command, final ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        if (mRunning) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running, only one command runs at a time");
        }
        mRunning = true;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder output = new StringBuilder();
                boolean success = false;
                try {
                    List<String> arguments = new ArrayList<>();
                    arguments.add("ffmpeg");
                    arguments.addAll(Arrays.asList(command));
                    Process process = new ProcessBuilder(arguments).redirectErrorStream(true).start();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        final String message = line;
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onProgress(message);
                            }
                        });
                    }
                    success = process.waitFor() == 0;
                } catch (IOException | InterruptedException e) {
                    output.append(e.getMessage());
                }
                final boolean succeeded = success;
                final String result = output.toString();
                mRunning = false;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (succeeded) {
                            handler.onSuccess(result);
                        } else {
                            handler.onFailure(result);
                        }
                        handler.onFinish();
                    }
                });
            }
        }).start();
    }
}
