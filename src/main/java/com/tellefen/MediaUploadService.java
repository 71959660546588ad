/*
 * Uploads a queue of captured images and videos, one item at a time, through Parse cloud functions
 * and direct HTTP PUTs. For each item it makes a watermarked cover image and, for video, a
 * watermarked quarter-size preview encoded by FFmpeg, then hashes the files and calls
 * initiateMediaUpload to get upload descriptors. The files are then PUT one by one in chained
 * AsyncTasks, and the metadata is reported through finishedMediaUpload. The per-item fields
 * (mMedia, mType, paths, sizes, hashes) are overwritten for each item, so the code relies on only
 * one item being in flight, with each step started from the previous step's callback. A finished
 * item is removed from local data and the next one starts; any failure sends a broadcast with that
 * item's position and stops the queue.
 */
package com.tellefen;

import android.app.Activity;
import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.afollestad.materialcamera.internal.media.MediaModel;
import com.afollestad.materialcamera.util.MD5;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.tellefen.model.InitiateMediaModel;
import com.tellefen.model.MediaUploadModel;
import com.tellefen.model.UploadRequestDescriptorModel;
import com.tellefen.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MediaUploadService extends IntentService {

    /**
     * Used both as the log tag and as the name IntentService gives its worker thread.
     */
    private static final String TAG = MediaUploadService.class.getSimpleName();
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;
    /**
     * The service uses this single notification id, updating it in place and cancelling it when
     * the queue ends either way.
     */
    private int notificationId = 1;
    /**
     * Queue of items still to upload; the head is always the current item, and uploadFinished
     * removes it only after the server accepted its metadata.
     */
    private ArrayList<MediaModel> mMediaList;
    private ArrayList<Integer> mMediaIds;
    /**
     * Kept parallel to mMediaList, with both heads removed together; the head's value is what a
     * failure broadcast reports.
     */
    private ArrayList<Integer> mPositionList;
    /**
     * The same tag names are sent with every item in the queue.
     */
    private String[] mTags;
    private int mPosition;
    private FFmpeg mFFmpeg;
    private String watermarkedMediaPathForVideo;
    private String coverWidthStringForVideo;
    private String coverHeightStringForVideo;
    private String watermarkedMediaPathForImage;
    private String coverWidthStringForImage;
    private String coverHeightStringForImage;
    private String previewWidthStringForVideo;
    private String previewHeightStringForVideo;
    private String watermarkedCoverPathForVideo;
    private MediaModel mMedia;
    private int mId;
    /**
     * Size of the queue at the start, captured before items are removed, and reported in the
     * success broadcast.
     */
    private int mUploadCount;
    private String mType;
    private String mImagePath;
    /**
     * MD5 of the original video, computed before FFmpeg runs and read later in the FFmpeg onFinish
     * callback.
     */
    private String currentVideoHash;
    /**
     * Server-issued id from initiateMediaUpload, passed to finishedMediaUpload and to the fallback
     * Media query.
     */
    private String mUUID;
    ArrayList<File> uploadFiles;
    /**
     * Descriptors in the same order as mediaUploadModels; rebuilt for each item.
     */
    ArrayList<UploadRequestDescriptorModel> uploadModels;
    /**
     * Pending PUTs for the current item. The head is the one in flight, and the list becoming
     * empty after a success is what triggers finishingUpload.
     */
    ArrayList<MediaUploadModel> mediaUploadModels;
    private File watermarkedMediaFileForImage;
    private File watermarkedMediaFileForVideo;
    private File watermarkedCoverFileForVideo;
    /**
     * Name of the directory that holds the media file; covers, thumbnails and previews are written
     * under .reporter/<subfolder> on external storage.
     */
    private String mSubfolder;
    /**
     * Set by the FFmpeg onFailure callback and read in onFinish; reset before each command because
     * the field is shared across items.
     */
    private boolean mWatermarkFailed;

    public MediaUploadService() {
        super(TAG);
    }

    /**
     * Does nothing unless a Wi-Fi or mobile connection is present, in which case the intent is
     * dropped without any broadcast. It reads the queue from the extras "media_list",
     * "position_list" and "tags", then shows an indeterminate progress notification and starts the
     * first item. Everything after that point runs through callbacks rather than in this method.
     */
    @Override
    public void onHandleIntent(Intent intent) {

        //check network connection if its wifi or mobile
        if (Utils.isConnectedToNetworkWithType(getApplicationContext(), new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE})) {

            //get the contents from intent
            Bundle extras = intent.getExtras();
            if (extras != null) {
                mMediaList = (ArrayList<MediaModel>) extras.getSerializable("media_list");
                mPositionList = extras.getIntegerArrayList("position_list");
                mTags = extras.getStringArray("tags");
                mUploadCount = mMediaList.size();
            }

            // One FFmpeg instance serves all video items; a second command while one is running
            // raises FFmpegCommandAlreadyRunningException.
            mFFmpeg = FFmpeg.getInstance(this);

            //show notification and initiate upload
            mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mBuilder = new NotificationCompat.Builder(this);
            mBuilder.setContentTitle("Media Upload")
                    .setContentText("Upload in progress")
                    .setSmallIcon(R.drawable.ic_stat_notification_icon);
            // Max 0 with indeterminate true shows a spinning bar, since the total progress is not
            // tracked.
            mBuilder.setProgress(0, 0, true);
            mNotifyManager.notify(notificationId, mBuilder.build());

            initUploadingNextMedia();

        }
    }

    /**
     * Loads the head of both lists into the per-item fields and branches on type. "image" (any
     * case) uses the image file, and every other value, null included, is handled as video. An
     * empty queue does nothing.
     */
    private void initUploadingNextMedia() {
        if (mMediaList.size() > 0) {
            mMedia = mMediaList.get(0);
            mPosition = mPositionList.get(0);
            mId = mMedia.getId();
            mType = mMedia.getType();
            if (mType != null && mType.equalsIgnoreCase("image")) {
                mImagePath = mMedia.getImageFile();
            } else {
                mImagePath = mMedia.getVideoFile();
            }

            //the subfolder is the parent directory of the media file
            Uri nUri = Uri.parse(mImagePath);
            List<String> segments = nUri.getPathSegments();
            // Takes the second-to-last path segment; for example
            // /storage/emulated/0/DCIM/abc/clip.mp4 gives "abc". The path must have at least two
            // segments.
            mSubfolder = segments.get(segments.size() - 2);

            if (mType != null && mType.equalsIgnoreCase("image")) {
                initUploadForImage(mImagePath);
            } else {
                initUploadForVideo(mImagePath);
            }
        }
    }

    /**
     * Called once the whole queue has succeeded. It logs a success analytics event labelled from
     * the last item's type, ends the notification and broadcasts RESULT_OK with the original item
     * count.
     */
    private void deliverResultToReceiver(int resultCode, int mediaPosition) {
        Reporter application = (Reporter) getApplicationContext();
        if (application != null) {
            Tracker mTracker = application.getDefaultTracker();
            if (mTracker != null) {
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Upload").setAction("Success").setLabel(mType.equalsIgnoreCase("image") ? "photo" : "video").build());
            }
        }

        mBuilder.setContentText(getApplicationContext().getResources().getString(R.string.upload_complete)).setProgress(0, 0, false);
        mNotifyManager.notify(notificationId, mBuilder.build());
        mNotifyManager.cancel(notificationId);
        // Success and failure share this action. Receivers tell them apart by RESULT_DATA_SIZE,
        // which is the item count on success and 0 on failure, and by RESULT_DATA_KEY, which is
        // RESULT_OK (-1) or the failed item's position.
        Intent resultIntent = new Intent("com.tellefen.MEDIA_UPLOAD_FINISH");
        resultIntent.putExtra("com.tellefen.RESULT_DATA_KEY", Activity.RESULT_OK);
        resultIntent.putExtra("com.tellefen.RESULT_DATA_SIZE", mUploadCount);
        sendBroadcast(resultIntent);
    }

    /**
     * Ends the run for the current item. The queue is not advanced, so the failed item and any
     * later ones stay in mMediaList and in local data.
     */
    private void showError() {
        mBuilder.setContentText(getApplicationContext().getResources().getString(R.string.upload_fail)).setProgress(0, 0, false);
        mNotifyManager.notify(notificationId, mBuilder.build());
        mNotifyManager.cancel(notificationId);
        Intent resultIntent = new Intent("com.tellefen.MEDIA_UPLOAD_FINISH");
        resultIntent.putExtra("com.tellefen.RESULT_DATA_KEY", mPosition);
        resultIntent.putExtra("com.tellefen.RESULT_DATA_SIZE", 0);
        sendBroadcast(resultIntent);
    }

    /**
     * Runs after the server confirms an item's metadata. It deletes the item's stored record by
     * id, then drops the heads of both parallel lists together so they stay aligned. When the
     * queue empties, mPosition still holds the last item's position.
     */
    private void uploadFinished() {
        //remove from database and continue with the next one
        Utils.removeFromData(this, mId);

        //remove the first item in the list and continue to the next
        mMediaList.remove(0);
        mPositionList.remove(0);

        if (mMediaList.size() > 0) {
            // This runs on the main thread, and watermarking and hashing the next item must not.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    initUploadingNextMedia();
                }
            }).start();
        } else {
            deliverResultToReceiver(0, mPosition);
        }
    }

    /**
     * Makes the watermarked cover, hashes the original and the cover, and then calls
     * initiateMediaUpload. If the original file is missing or hashing throws, the hashes stay ""
     * and the upload is still initiated with them.
     */
    private void initUploadForImage(String imagePath) {

        File watermarkImageFile = new File(getFilesDir(), "watermark_ud.png");

        //copy watermark if does not exist
        if (!watermarkImageFile.exists()) {
            // Copies the watermark into the app files directory on first use, so later items reuse
            // it.
            Utils.copyWatermark(this, "watermark_ud.png");
        }
        //if media is an image create the cover media
        if (mType.equalsIgnoreCase("image")) {
            // The returned map gives the cover's "path", "width" and "height"; the width and
            // height strings are parsed later as integers in finishImageMediaUpload.
            Map<String, String> resp = Utils.addWatermarkToImage(mSubfolder, mMedia.getOrientationType(), mMedia.getType(), imagePath, watermarkImageFile.getPath());

            watermarkedMediaPathForImage = resp.get("path");
            coverWidthStringForImage = resp.get("width");
            coverHeightStringForImage = resp.get("height");
        }
        String originalHash = "";
        String coverHash = "";
        try {

            //get the hashes
            Uri imageUri = Uri.parse(imagePath);
            File originalImageFile = new File(imageUri.getPath());
            if (originalImageFile.exists()) {
                originalHash = MD5.getMD5Checksum(originalImageFile.getPath());
                coverHash = MD5.getMD5Checksum(watermarkedMediaPathForImage);

                // Location is dropped unless the item is backed up or its recorded hash matches
                // the file now on disk, so a missing or different hash clears it.
                // finishImageMediaUpload then sends an empty location map.
                if (mMedia.getMd5Hash() == null) {
                    if (!mMedia.isBackedUp()) {
                        mMedia.setLocationModel(null);
                    }
                } else { // check whether they are same file or not
                    if (!mMedia.getMd5Hash().equals(originalHash)) {
                        if (!mMedia.isBackedUp()) {
                            mMedia.setLocationModel(null);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Passes null for the video hash, since initiateMediaUpload sends videoMD5 only for type
        // "video".
        initiateMediaUpload(coverHash, null, originalHash);
    }

    /**
     * Prepares a video item in order: grab a frame, save it as a JPEG thumbnail, watermark it into
     * the cover, hash the original, then run FFmpeg to write the preview. Hashing the preview and
     * initiating the upload happen only in the FFmpeg onFinish callback.
     */
    private void initUploadForVideo(String imagePath) {
        File watermarkImageFile = new File(getFilesDir(), "watermark_ud.png");

        //copy watermark if does not exist
        if (!watermarkImageFile.exists()) {
            Utils.copyWatermark(this, "watermark_ud.png");
        }

        Bitmap bm = null;
        try {
            bm = Utils.retriveVideoFrameFromVideo(imagePath);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        Uri imageUri = Uri.parse(imagePath);
        // Keeps the text before the first dot, so clip.mp4 gives "clip" and the outputs are
        // clip_thumb.jpg and clip_w.mp4; my.clip.mp4 would give only "my".
        String[] lastPathSegment = imageUri.getLastPathSegment().split("\\.");
        File file = new File(Environment.getExternalStorageDirectory(), ".reporter/" + mSubfolder);
        File teleportAsVideoCoverUri = new File(file, lastPathSegment[0] + "_thumb.jpg");

        // Quality 100 JPEG; the stream is closed automatically by try-with-resources.
        try (OutputStream fOut = new FileOutputStream(teleportAsVideoCoverUri)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Error writing bitmap", e);
        }

        Map<String, String> resp = Utils.addWatermarkToImage(mSubfolder, mMedia.getOrientationType(), mMedia.getType(), teleportAsVideoCoverUri.getPath(), watermarkImageFile.getPath());

        watermarkedCoverPathForVideo = resp.get("path");
        coverWidthStringForVideo = resp.get("width");
        coverHeightStringForVideo = resp.get("height");

        //prepare media actual file with watermark
        watermarkedMediaFileForVideo = new File(Environment.getExternalStorageDirectory(), ".reporter/" + mSubfolder + "/" + lastPathSegment[0] + "_w.mp4");

        //create the file
        try {
            // Returns false without error if the file already exists; the -y option in the command
            // lets FFmpeg overwrite it anyway.
            watermarkedMediaFileForVideo.createNewFile();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage().toString());
        }

        //get the hash of the original video
        try {
            File originalVideoFile = new File(imageUri.getPath());
            currentVideoHash = MD5.getMD5Checksum(originalVideoFile.getPath());

            // Same rule as for images: location survives only when the item is backed up or its
            // recorded hash matches the current file.
            if (mMedia.getMd5Hash() == null) {
                if (!mMedia.isBackedUp()) {
                    mMedia.setLocationModel(null);
                }
            } else { // check whether they are same file or not
                if (!mMedia.getMd5Hash().equals(currentVideoHash)) {
                    if (!mMedia.isBackedUp()) {
                        mMedia.setLocationModel(null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Centres the watermark with (W-w)/2:(H-h)/2, then scales the result to a quarter of its
        // width and height. The video is re-encoded with libx264 on the ultrafast preset, and the
        // audio stream is copied unchanged.
        String[] command = new String[]{"-y", "-i", imagePath, "-i", watermarkImageFile.getAbsolutePath(), "-filter_complex", "overlay=(W-w)/2:(H-h)/2, scale=w=iw/4:h=ih/4", "-c:v", "libx264", "-acodec", "copy", "-preset", "ultrafast", "-threads", "16", "-thread_type", "frame", watermarkedMediaFileForVideo.getAbsolutePath()};
        //execute ffmpeg command for video watermark
        mWatermarkFailed = false;
        try {
            // execute returns at once and reports through the handler, so this method ends before
            // the preview exists.
            mFFmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                @Override
                public void onStart() {
                    Log.d("FFmpeg start", Long.toString(System.currentTimeMillis()));
                }

                @Override
                public void onProgress(String message) {
                    Log.d("FFmpeg progress", message);
                }

                @Override
                public void onFailure(String message) {
                    Log.d("FFmpeg failed", message);
                    mWatermarkFailed = true;
                }

                @Override
                public void onSuccess(String message) {
                    Log.d("FFmpeg success", message);
                }

                // onFinish, not onSuccess, continues the flow, so hashing and the upload start
                // here and read the file at watermarkedMediaFileForVideo. A failed command sends
                // the failure broadcast instead.
                @Override
                public void onFinish() {
                    if (mWatermarkFailed) {
                        showError();
                        return;
                    }
                    watermarkedMediaPathForVideo = watermarkedMediaFileForVideo.getPath();
                    // Preview size sent to the server is the quarter size the command scales to,
                    // e.g. 1920x1080 gives 480x270. getWidth and getHeight must be decimal integer
                    // strings.
                    previewWidthStringForVideo = String.valueOf(Integer.valueOf(mMedia.getWidth()) / 4);
                    previewHeightStringForVideo = String.valueOf(Integer.valueOf(mMedia.getHeight()) / 4);

                    //get the hashes and initate upload
                    try {
                        //get the hashes
                        String originalHash = currentVideoHash;
                        // The cover hash is computed here from the watermarked cover; the
                        // validator upload reuses it as validatorMD5.
                        String coverHash = MD5.getMD5Checksum(watermarkedCoverPathForVideo);
                        String previewHash = MD5.getMD5Checksum(watermarkedMediaPathForVideo);
                        initiateMediaUpload(coverHash, previewHash, originalHash);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Hashing failures lead to the error broadcast, and so do invalid width or
                        // height strings, which raise NumberFormatException on the lines above.
                        showError();
                    }
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Log.e(TAG, e.getMessage().toString());
            e.printStackTrace();
            // Thrown when another FFmpeg command is still running; the item then fails and the
            // queue stops.
            showError();
        }
    }

    /**
     * Calls the initiateMediaUpload cloud function with the file hashes. The cover hash is sent
     * twice, as coverMD5 and as validatorMD5, because the validator upload sends the cover file.
     * mediaType is JPG for "image" and MP4 for anything else. On success it stores the uuid and
     * builds the PUT queue; on error it broadcasts failure.
     */
    private void initiateMediaUpload(String coverMD5, String videoMD5, String originalMD5) {
        Map<String, Object> parameters = new HashMap<String, Object>();

        parameters.put("coverMD5", coverMD5);
        if (mMedia.getType().equalsIgnoreCase("video")) {
            parameters.put("videoMD5", videoMD5);
        }
        parameters.put("originalMD5", originalMD5);
        parameters.put("isPublic", true);
        parameters.put("validatorMD5", coverMD5);
        if (mMedia.getType().equalsIgnoreCase("image")) {
            parameters.put("mediaType", "JPG");
        } else {
            parameters.put("mediaType", "MP4");
        }

        ParseCloud.callFunctionInBackground("initiateMediaUpload", parameters, new FunctionCallback<Object>() {
            public void done(Object object, ParseException e) {
                if (e == null) {
                    Log.d(TAG, object.toString());
                    //parse response
                    Gson gson = new Gson();
                    // Serialises the untyped Parse result (maps and lists) to JSON and parses it
                    // back, which turns it into a typed InitiateMediaModel.
                    String response = gson.toJson(object);
                    InitiateMediaModel initiateMediaModel = gson.fromJson(response, InitiateMediaModel.class);
                    mUUID = initiateMediaModel.getUuid();
                    if (mMedia.getType().equalsIgnoreCase("image")) {
                        uploadFileForImage(initiateMediaModel);
                    } else {
                        uploadFileForVideo(initiateMediaModel);
                    }
                } else {
                    Log.e(TAG, e.getMessage().toString());
                    showError();
                }
            }
        });
    }

    /**
     * Needs a validator descriptor, or the item fails. It queues three PUTs in this order:
     * validator with the watermarked image, cover with the same watermarked image, and original
     * with the source file.
     */
    private void uploadFileForImage(InitiateMediaModel initiateMediaModel) {
        if(initiateMediaModel == null || initiateMediaModel.getValidatorDescriptor() == null || initiateMediaModel.getValidatorDescriptor().getValidatorDescriptorModel() == null) {
            showError();
            return;
        }
        UploadRequestDescriptorModel[] uploadRequestDescModels = {initiateMediaModel.getValidatorDescriptor().getValidatorDescriptorModel(), initiateMediaModel.getUploadRequestDescriptorModelCover(), initiateMediaModel.getUploadRequestDescriptorModelOriginal()};


        uploadModels = new ArrayList<>();
        uploadModels.add(uploadRequestDescModels[0]);
        uploadModels.add(uploadRequestDescModels[1]);
        uploadModels.add(uploadRequestDescModels[2]);

        mediaUploadModels = new ArrayList<>();
        MediaUploadModel item = new MediaUploadModel(uploadRequestDescModels[0], new File(watermarkedMediaPathForImage));
        mediaUploadModels.add(0, item);
        item = new MediaUploadModel(uploadRequestDescModels[1], new File(watermarkedMediaPathForImage));
        mediaUploadModels.add(1, item);
        item = new MediaUploadModel(uploadRequestDescModels[2], new File(mImagePath));
        mediaUploadModels.add(2, item);

        uploadNext();
    }

    /**
     * Same check as for images, but four PUTs are queued: validator and cover both use the
     * watermarked cover image, video uses the FFmpeg preview, and original uses the source video.
     */
    private void uploadFileForVideo(InitiateMediaModel initiateMediaModel) {
        if(initiateMediaModel == null || initiateMediaModel.getValidatorDescriptor() == null || initiateMediaModel.getValidatorDescriptor().getValidatorDescriptorModel() == null) {
            showError();
            return;
        }
        UploadRequestDescriptorModel[] uploadRequestDescModels = {initiateMediaModel.getValidatorDescriptor().getValidatorDescriptorModel(), initiateMediaModel.getUploadRequestDescriptorModelCover(), initiateMediaModel.getUploadRequestDescriptorModelVideo(), initiateMediaModel.getUploadRequestDescriptorModelOriginal()};


        uploadModels = new ArrayList<>();
        uploadModels.add(uploadRequestDescModels[0]);
        uploadModels.add(uploadRequestDescModels[1]);
        uploadModels.add(uploadRequestDescModels[2]);
        uploadModels.add(uploadRequestDescModels[3]);

        mediaUploadModels = new ArrayList<>();
        MediaUploadModel item = new MediaUploadModel(uploadRequestDescModels[0], new File(watermarkedCoverPathForVideo));
        mediaUploadModels.add(0, item);
        item = new MediaUploadModel(uploadRequestDescModels[1], new File(watermarkedCoverPathForVideo));
        mediaUploadModels.add(1, item);
        item = new MediaUploadModel(uploadRequestDescModels[2], new File(watermarkedMediaPathForVideo));
        mediaUploadModels.add(2, item);
        item = new MediaUploadModel(uploadRequestDescModels[3], new File(mImagePath));
        mediaUploadModels.add(3, item);

        uploadNext();
    }


    /**
     * Sends a blocking PUT of the file to the descriptor URL with the Content-Type, x-amz-acl and
     * Content-MD5 headers the descriptor supplies. It must run off the main thread, which is why
     * it is called only from doInBackground. A non-2xx status and any IOException both end in a
     * false result.
     */
    public boolean uploadWithOkHttp(UploadRequestDescriptorModel uploadRequestDescriptorModels, File selectedFile) throws Exception {
        boolean result = false;
        Response response = null;
        try {

            String contentType = uploadRequestDescriptorModels.getHeaders().getContentType();
            String x_amz_acl = uploadRequestDescriptorModels.getHeaders().getxAmzAcl();
            String content_md5 = uploadRequestDescriptorModels.getHeaders().getContentMd5();
            RequestBody requestBody = RequestBody.create(MediaType.parse(uploadRequestDescriptorModels.getHeaders().getContentType()), selectedFile);

            Request request = new Request.Builder()
                    .url(uploadRequestDescriptorModels.getUrl())
                    .addHeader("Content-Type", contentType)
                    .addHeader("x-amz-acl", x_amz_acl)
                    .addHeader("Content-MD5", content_md5)
                    .put(requestBody)
                    .build();

            response = Reporter.okHttpClient.newCall(request).execute();

            if (!response.isSuccessful()){
                // Thrown only to reach the IOException handler below, which turns a non-2xx
                // response into a false result.
                throw new IOException("" + response);
            }
            result = response.isSuccessful();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            // Closes the response body in every path, releasing the connection back to the shared
            // client.
            if (response != null) {
                if (response.body() != null) {
                    response.body().close();
                }
            }
        }
        return result;
    }

    /**
     * Starts one UploadTask for the head of the queue; UploadTask chains the next one, so the PUTs
     * run strictly one after another. An empty queue does nothing.
     */
    private void uploadNext() {
        if (mediaUploadModels.size() > 0) {
            new UploadTask(mediaUploadModels.get(0).getModel(), mediaUploadModels.get(0).getFile()).execute();
        }
    }

    /**
     * Runs one PUT in the background; onPostExecute then runs on the main thread and advances the
     * queue.
     */
    private class UploadTask extends AsyncTask<Void, Void, Boolean> {
        private UploadRequestDescriptorModel model;
        private File file;

        public UploadTask(UploadRequestDescriptorModel model, File file) {
            this.model = model;
            this.file = file;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Any exception other than IOException reaches this catch and is also reported as a
            // failure.
            boolean uploadResponse = false;
            try {
                uploadResponse = uploadWithOkHttp(model, file);
            } catch (Exception e) {
                Log.e(TAG, "error occured while upload");
            }
            return uploadResponse;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On success it removes the finished head. If that empties the queue it moves on to
            // the metadata step, otherwise it starts the next PUT.
            if (result) {
                if (mediaUploadModels.size() > 0) {
                    mediaUploadModels.remove(0);
                    if (mediaUploadModels.size() == 0) {
                        finishingUpload();
                    } else {
                        uploadNext();
                    }
                }
            } else {
                // Replacing the queue means no later PUT for this item is started after the
                // failure.
                mediaUploadModels = new ArrayList<>();
                cancel(true);
                showError();
            }
            super.onPostExecute(result);
        }
    }


    /**
     * Chooses the metadata call by type. A type that is neither "image" nor "video" reaches
     * neither branch, so nothing more happens for that item.
     */
    private void finishingUpload() {
        if (mType.equalsIgnoreCase("image")) {
            finishImageMediaUpload(mUUID);
        } else if (mType.equalsIgnoreCase("video")) {
            finishVideoMediaUpload(mUUID);
        }
    }

    /**
     * Reports the uploaded video's metadata to finishedMediaUpload. A success moves the queue on;
     * an error goes to controlMediaUploadFailure, which checks whether the server recorded the
     * item anyway.
     */
    private void finishVideoMediaUpload(final String uuid) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("uuid", uuid);
        parameters.put("title", mMedia.getTitle());

        parameters.put("tagNames", Arrays.asList(mTags));
        // An empty or null price is sent as integer 0; otherwise it is parsed as a Double and
        // throws if the text is not a number.
        if (!TextUtils.isEmpty(mMedia.getPrice())) {
            parameters.put("price", Double.valueOf(mMedia.getPrice()));
        } else {
            parameters.put("price", 0);
        }
        parameters.put("currency", mMedia.getCurrency());
        parameters.put("maximumSaleCount", 0);

        // These integer fields are parsed from strings: cover size from the watermark result,
        // preview size from the FFmpeg step, and original size and duration from the model.
        parameters.put("coverWidth", Integer.valueOf(coverWidthStringForVideo));
        parameters.put("coverHeight", Integer.valueOf(coverHeightStringForVideo));
        parameters.put("videoWidth", Integer.valueOf(previewWidthStringForVideo));
        parameters.put("videoHeight", Integer.valueOf(previewHeightStringForVideo));
        parameters.put("videoDuration", Integer.valueOf(mMedia.getDuration()));
        parameters.put("originalWidth", Integer.valueOf(mMedia.getWidth()));
        parameters.put("originalHeight", Integer.valueOf(mMedia.getHeight()));
        // The same duration is sent for preview and original, since the FFmpeg command scales the
        // video but does not trim it.
        parameters.put("originalDuration", Integer.valueOf(mMedia.getDuration()));
        HashMap<String, Object> location = new HashMap<String, Object>();
        if (null != mMedia.getLocationModel()) {
            if (null != mMedia.getLocationModel().getLatitude()) {
                location.put("latitude", Double.valueOf(mMedia.getLocationModel().getLatitude()));
            }
            if (null != mMedia.getLocationModel().getLongitude()) {
                location.put("longitude", Double.valueOf(mMedia.getLocationModel().getLongitude()));
            }
            if (null != mMedia.getLocationModel().getAltitude()) {
                location.put("altitude", Float.valueOf(mMedia.getLocationModel().getAltitude()));
            }
            if (null != mMedia.getLocationModel().getHorizontalAccuracy()) {
                location.put("horizontalAccuracy", Float.valueOf(mMedia.getLocationModel().getHorizontalAccuracy()));
            }
            if (null != mMedia.getLocationModel().getVerticalAccuracy()) {
                location.put("verticalAccuracy", Float.valueOf(mMedia.getLocationModel().getVerticalAccuracy()));
            }
            if (null != mMedia.getLocationModel().getLocationName()) {
                location.put("locationName", mMedia.getLocationModel().getLocationName());
            }
        }
        // The location map is always sent and is empty when the location was cleared during the
        // hash check.
        parameters.put("location", location);
        HashMap<String, Object> sensorData = new HashMap<String, Object>();
        if (null != mMedia.getSensorDataModel()) {
            sensorData.put("accelerationX", mMedia.getSensorDataModel().getAccelerationX());
            sensorData.put("accelerationY", mMedia.getSensorDataModel().getAccelerationY());
            sensorData.put("accelerationZ", mMedia.getSensorDataModel().getAccelerationZ());
            sensorData.put("rotationRateX", mMedia.getSensorDataModel().getRotationRateX());
            sensorData.put("rotationRateY", mMedia.getSensorDataModel().getRotationRateY());
            sensorData.put("rotationRateZ", mMedia.getSensorDataModel().getRotationRateZ());
            sensorData.put("magneticFieldX", mMedia.getSensorDataModel().getMagneticFieldX());
            sensorData.put("magneticFieldY", mMedia.getSensorDataModel().getMagneticFieldY());
            sensorData.put("magneticFieldZ", mMedia.getSensorDataModel().getMagneticFieldZ());
            sensorData.put("yaw", mMedia.getSensorDataModel().getYaw());
            sensorData.put("pitch", mMedia.getSensorDataModel().getPitch());
            sensorData.put("roll", mMedia.getSensorDataModel().getRoll());
            sensorData.put("screenBrightness", mMedia.getSensorDataModel().getScreenBrightness());
            // sensorData is added only when the item has sensor readings; otherwise the key is
            // left out of the request.
            parameters.put("sensorData", sensorData);
        }
        //notify operation complete
        ParseCloud.callFunctionInBackground("finishedMediaUpload", parameters, new FunctionCallback<Object>() {
            public void done(Object object, ParseException e) {
                if (e == null) {
                    uploadFinished();
                } else {
                    controlMediaUploadFailure(uuid);
                }
            }
        });
    }

    /**
     * Same as the video metadata call, minus the preview size and duration fields; it reads the
     * cover size from the watermark result.
     */
    private void finishImageMediaUpload(final String uuid) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("uuid", uuid);
        parameters.put("title", mMedia.getTitle());
        if (!TextUtils.isEmpty(mMedia.getPrice())) {
            parameters.put("price", Double.valueOf(mMedia.getPrice()));
        } else {
            parameters.put("price", 0);
        }
        parameters.put("currency", mMedia.getCurrency());
        parameters.put("maximumSaleCount", 0);
        parameters.put("coverWidth", Integer.valueOf(coverWidthStringForImage));
        parameters.put("coverHeight", Integer.valueOf(coverHeightStringForImage));
        parameters.put("originalWidth", Integer.valueOf(mMedia.getWidth()));
        parameters.put("originalHeight", Integer.valueOf(mMedia.getHeight()));
        parameters.put("tagNames", Arrays.asList(mTags));
        HashMap<String, Object> location = new HashMap<String, Object>();
        if (null != mMedia.getLocationModel()) {
            if (null != mMedia.getLocationModel().getLatitude()) {
                location.put("latitude", Double.valueOf(mMedia.getLocationModel().getLatitude()));
            }
            if (null != mMedia.getLocationModel().getLongitude()) {
                location.put("longitude", Double.valueOf(mMedia.getLocationModel().getLongitude()));
            }
            if (null != mMedia.getLocationModel().getAltitude()) {
                location.put("altitude", Float.valueOf(mMedia.getLocationModel().getAltitude()));
            }
            if (null != mMedia.getLocationModel().getHorizontalAccuracy()) {
                location.put("horizontalAccuracy", Float.valueOf(mMedia.getLocationModel().getHorizontalAccuracy()));
            }
            if (null != mMedia.getLocationModel().getVerticalAccuracy()) {
                location.put("verticalAccuracy", Float.valueOf(mMedia.getLocationModel().getVerticalAccuracy()));
            }
            if (null != mMedia.getLocationModel().getLocationName()) {
                location.put("locationName", mMedia.getLocationModel().getLocationName());
            }
        }
        parameters.put("location", location);
        HashMap<String, Object> sensorData = new HashMap<String, Object>();
        if (null != mMedia.getSensorDataModel()) {
            sensorData.put("accelerationX", mMedia.getSensorDataModel().getAccelerationX());
            sensorData.put("accelerationY", mMedia.getSensorDataModel().getAccelerationY());
            sensorData.put("accelerationZ", mMedia.getSensorDataModel().getAccelerationZ());
            sensorData.put("rotationRateX", mMedia.getSensorDataModel().getRotationRateX());
            sensorData.put("rotationRateY", mMedia.getSensorDataModel().getRotationRateY());
            sensorData.put("rotationRateZ", mMedia.getSensorDataModel().getRotationRateZ());
            sensorData.put("magneticFieldX", mMedia.getSensorDataModel().getMagneticFieldX());
            sensorData.put("magneticFieldY", mMedia.getSensorDataModel().getMagneticFieldY());
            sensorData.put("magneticFieldZ", mMedia.getSensorDataModel().getMagneticFieldZ());
            sensorData.put("yaw", mMedia.getSensorDataModel().getYaw());
            sensorData.put("pitch", mMedia.getSensorDataModel().getPitch());
            sensorData.put("roll", mMedia.getSensorDataModel().getRoll());
            sensorData.put("screenBrightness", mMedia.getSensorDataModel().getScreenBrightness());
            parameters.put("sensorData", sensorData);
        }
        //notify operation complete
        ParseCloud.callFunctionInBackground("finishedMediaUpload", parameters, new FunctionCallback<Object>() {
            public void done(Object object, ParseException e) {
                if (e == null) {
                    uploadFinished();
                } else {
                    controlMediaUploadFailure(uuid);
                }
            }
        });
    }

    /**
     * Fallback after a failed finishedMediaUpload call. It looks for a Media row with this uuid
     * and treats finding one as proof the item was recorded, so the queue moves on. If no row is
     * found or the query fails, the error broadcast is sent.
     */
    private void controlMediaUploadFailure(String uuid) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Media");
        query.whereEqualTo("uuid", uuid);
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> mediaList, ParseException e) {
                if (e == null) {
                    if (mediaList != null && !mediaList.isEmpty()) {
                        uploadFinished();
                    } else {
                        showError();
                    }
                } else {
                    showError();
                }
            }
        });
    }
}
