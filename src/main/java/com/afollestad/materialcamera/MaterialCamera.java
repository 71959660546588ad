/*
 * Collects capture options in a fluent builder and turns them into extras on one Intent that start
 * launches for a result. Each setter stores one field and returns the same instance, so calls
 * chain in any order. Nothing is checked until start reads the fields.
 */
package com.afollestad.materialcamera;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.StringRes;

import java.io.File;

/**
 * Builder for the capture screen. Each setting goes to CaptureActivity as an extra, and the
 * capture comes back to the activity's onActivityResult under the given request code.
 */
public class MaterialCamera {

    /**
     * The keys are public so the receiving screen can read each value back under the same name the
     * builder writes.
     */
    public static final String EXTRA_SAVE_DIR = "mcam_save_dir";
    public static final String EXTRA_STILL_SHOT = "mcam_still_shot";
    public static final String EXTRA_SHOW_PORTRAIT_WARNING = "mcam_show_portrait_warning";
    public static final String EXTRA_ALLOW_RETRY = "mcam_allow_retry";
    public static final String EXTRA_DEFAULT_FRONT_FACING = "mcam_default_front_facing";
    public static final String EXTRA_LABEL_CONFIRM = "mcam_label_confirm";

    private final Activity mActivity;
    private File mSaveDir;
    private boolean mStillShot;
    /**
     * Portrait warning and retry start as true, so they are sent as true unless turned off. Still
     * shot and front facing start as false.
     */
    private boolean mShowPortraitWarning = true;
    private boolean mAllowRetry = true;
    private boolean mDefaultToFrontFacing;
    /**
     * An int field starts at 0, so 0 means no label was set, and start still sends it as 0.
     */
    private int mLabelConfirm;

    public MaterialCamera(Activity activity) {
        mActivity = activity;
    }

    /**
     * Null is allowed: the capture then goes to the app's cache directory.
     */
    public MaterialCamera saveDir(File saveDir) {
        mSaveDir = saveDir;
        return this;
    }

    public MaterialCamera showPortraitWarning(boolean show) {
        mShowPortraitWarning = show;
        return this;
    }

    public MaterialCamera allowRetry(boolean allowRetry) {
        mAllowRetry = allowRetry;
        return this;
    }

    public MaterialCamera defaultToFrontFacing(boolean frontFacing) {
        mDefaultToFrontFacing = frontFacing;
        return this;
    }

    /**
     * Takes no argument, so once called the builder cannot switch back.
     */
    public MaterialCamera stillShot() {
        mStillShot = true;
        return this;
    }

    public MaterialCamera labelConfirm(@StringRes int label) {
        mLabelConfirm = label;
        return this;
    }

    public void start(int requestCode) {
        // The save dir goes as an absolute path string, or as null when none was set, so the
        // reader must handle a missing path.
        Intent intent = new Intent(mActivity, CaptureActivity.class)
                .putExtra(EXTRA_SAVE_DIR, mSaveDir != null ? mSaveDir.getAbsolutePath() : null)
                .putExtra(EXTRA_STILL_SHOT, mStillShot)
                .putExtra(EXTRA_SHOW_PORTRAIT_WARNING, mShowPortraitWarning)
                .putExtra(EXTRA_ALLOW_RETRY, mAllowRetry)
                .putExtra(EXTRA_DEFAULT_FRONT_FACING, mDefaultToFrontFacing)
                .putExtra(EXTRA_LABEL_CONFIRM, mLabelConfirm);
        // The result comes back under this request code. Calling start twice launches two screens
        // with the same settings.
        mActivity.startActivityForResult(intent, requestCode);
    }
}
