/*
 * Hosts the app's two main fragments, a media list and a profile screen, behind a bottom tab bar,
 * and launches the camera from a third tab. Fragments register callback listeners through the
 * setters here. The activity then turns camera results, result codes from other activities and
 * upload-finished broadcasts into calls on those listeners. Uploads start MediaUploadService, but
 * only once the Parse user has a valid account email or PayPal email; otherwise a dialog collects
 * one first. mTabId records the last chosen tab so that onResume can reselect a tab when the user
 * comes back from the camera or from login.
 */
package com.tellefen;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialcamera.MaterialCamera;
import com.afollestad.materialcamera.internal.db.DatabaseHandler;
import com.afollestad.materialcamera.internal.media.MediaModel;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.tellefen.activity.LoginSignupActivity;
import com.tellefen.controller.MediaMultiSelect;
import com.tellefen.fragment.MediaFragment;
import com.tellefen.fragment.ProfileFragment;
import com.tellefen.utils.Utils;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class MainActivity extends FragmentActivity implements MediaMultiSelect {

    /**
     * Callback pair that open() and cancel() forward to, so a fragment can react when multi-select
     * mode starts or ends.
     */
    public interface MediaMultiSelectionListener {
        void onMultiSelectOpen();
        void onMultiSelectCancel();
    }

    public void setMediaMultiSelectionListener(MediaMultiSelectionListener l) {
        mMediaMultiSelectionListener = l;
    }

    /**
     * Holds a single listener, and each set call replaces the previous one. It stays null until a
     * fragment registers, and open() and cancel() call it without a null check.
     */
    private MediaMultiSelectionListener mMediaMultiSelectionListener;

    /**
     * Request code passed to MaterialCamera.start. onActivityResult matches camera results by this
     * request code, and every other case by result code alone.
     */
    private final static int CAMERA_RQ = 6969;
    private final static String TAG = MainActivity.class.getSimpleName();
    /**
     * Request code for the storage permission request in onCreate; onRequestPermissionsResult
     * reacts to the first grant result without checking this code.
     */
    private final static int PERMISSION_RQ = 84;
    private MaterialCamera mMaterialCamera;
    /**
     * Rebuilt at every camera launch; it stays null when write-storage permission has not been
     * granted.
     */
    private File mSaveDir;
    private BroadcastReceiver mUploadBroadcastReceiver;
    protected IntentFilter mUploadFilter;
    protected IntentFilter mNewCaptureFilter;
    private BroadcastReceiver mNewCaptureReceiver;
    @BindView(R.id.bottomBar)
    BottomBar bottomBar;
    @BindView(R.id.connection_lost)
    RelativeLayout connectionLostView;
    @BindView(R.id.contentContainer)
    FrameLayout contentContainer;
    @BindView(R.id.expandable_imageview)
    ImageView expandableImageView;

    /**
     * Each listener interface below has one matching field and setter. Only the last instance set
     * receives the event.
     */
    public interface RemoveMediaListener {
        void onRemoveMedia(ArrayList<Integer> position);
    }

    public interface NewCaptureInsertListener {
        void onNewCaptureInserted(MediaModel mediaModel);
    }

    public interface CaptureUploadStartedListener {
        void onCaptureUploadStarted(ArrayList<MediaModel> mediaModels);
    }

    public interface ArchivedRestoreListener {
        void onArchivedRestore(int position);
    }

    public interface ArchiveUploadListener {
        void onArchiveUpload(int position);
    }

    public interface CaptureUploadListener {
        void onCaptureUpload(int size);
    }

    public interface CaptureUploadFailedListener {
        void onCaptureUploadFailed(int position);
    }

    public interface RemoveFromUploadListener {
        void onRemoveFromUpload(int position);
    }

    public interface RemoveFromUploadByIdListener {
        void onRemoveFromUploadById(String objId);
    }

    public interface RemoveFromSoldListener {
        void onRemoveFromSold(int position);
    }

    public interface ReAddToUploadListener {
        void onReAddToUpload();
    }

    /**
     * These listeners are called without null checks from onActivityResult, startUploadingMedia
     * and onUploadSuccess, so fragments must have set them before those paths run.
     */
    private RemoveMediaListener mRemoveMediaListener;
    private ArchivedRestoreListener mArchivedRestoreListener;
    private ArchiveUploadListener mArchiveUploadListener;
    private CaptureUploadListener mCaptureUploadListener;
    private CaptureUploadFailedListener mCaptureUploadFailedListener;
    private RemoveFromUploadListener mRemoveFromUploadListener;
    private RemoveFromSoldListener mRemoveFromSoldListener;
    private ReAddToUploadListener mReAddToUploadListener;
    private MediaFragment mMediaFragment;
    private ProfileFragment mProfileFragment;
    /**
     * Fragment currently shown in contentContainer. Tab switches hide it, show the target fragment
     * and then reassign this field.
     */
    private Fragment mActive;
    private FragmentManager mFragmentManager;
    /**
     * -1 means no tab has been recorded yet. onResume maps each value to a tab position:
     * tab_camera or tab_captures to 0, tab_profile to 2, and -1 to 1.
     */
    public int mTabId = -1;
    private NewCaptureInsertListener mNewCaptureInsertListener;
    private CaptureUploadStartedListener mCaptureUploadStartedListener;
    private RemoveFromUploadByIdListener mRemoveFromUploadByIdListener;
    private Reporter mApplication;
    private Tracker mTracker;
    /**
     * Kept as a field so that the neutral-button callback, which runs after the builder returns,
     * can dismiss the same dialog.
     */
    private MaterialDialog md;
    private Animator mCurrentAnimator;
    private int mShortAnimationDuration;

    public void setRemoveMediaListener(RemoveMediaListener removeMediaListener) {
        mRemoveMediaListener = removeMediaListener;
    }

    public void setArchiveUploadListener(ArchiveUploadListener archiveUploadListener) {
        mArchiveUploadListener = archiveUploadListener;
    }

    public void setArchivedRestoreListener(ArchivedRestoreListener archivedRestoreListener) {
        mArchivedRestoreListener = archivedRestoreListener;
    }

    public void setCaptureUploadListener(CaptureUploadListener captureUploadListener) {
        mCaptureUploadListener = captureUploadListener;
    }

    public void setCaptureUploadFailedListener(CaptureUploadFailedListener captureUploadFailedListener) {
        mCaptureUploadFailedListener = captureUploadFailedListener;
    }

    public void setRemoveFromUploadListener(RemoveFromUploadListener removeFromUploadListener) {
        mRemoveFromUploadListener = removeFromUploadListener;
    }

    public void setRemoveFromUploadByIdListener(RemoveFromUploadByIdListener l) {
        mRemoveFromUploadByIdListener = l;
    }

    public void setRemoveFromSoldListener(RemoveFromSoldListener removeFromSoldListener) {
        mRemoveFromSoldListener = removeFromSoldListener;
    }

    public void setReAddToUploadListener(ReAddToUploadListener reAddToUploadListener) {
        mReAddToUploadListener = reAddToUploadListener;
    }

    public void setNewCaptureInsertListener(NewCaptureInsertListener l) {
        mNewCaptureInsertListener = l;
    }

    public void setCaptureUploadStartedListener(CaptureUploadStartedListener l) {
        mCaptureUploadStartedListener = l;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() only marks the activity to close, so the rest of onCreate still runs in this
        // case.
        if (Utils.isEmulator())
            finish();

        // FLAG_SECURE stops the window content from appearing in screenshots or on non-secure
        // displays; the PayPal dialog sets the same flag on its own window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // The application object must be a Reporter. Registering this activity with it lets
        // application-level code reach the current MainActivity.
        mApplication = (Reporter) getApplicationContext();
        mApplication.setMainActivity(this);

        mTracker = mApplication.getDefaultTracker();
        mTracker.setScreenName("Media Screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Checked on every create: the update watermark is copied into internal storage only when
        // it is not already there.
        File watermarkUpdateImageFile = new File(getFilesDir(), "watermark_ud.png");
        if (!watermarkUpdateImageFile.exists()) {
            Utils.copyWatermark(this, "watermark_ud.png");
        }

        // Runs once per install, because the flag defaults to true and is cleared at the end of
        // this block.
        if (Reporter.prefs.getBoolean("is_first_run", true)) {
            // The external watermark is deleted and copied again, so an older file in .reporter is
            // replaced by the bundled one.
            File watermarkImageFile = new File(Environment.getExternalStorageDirectory(), ".reporter/watermark.png");
            if (watermarkImageFile.exists()) {
                watermarkImageFile.delete();
            }
            Utils.copyWatermark(this, "watermark.png");
            // Moves captures saved as JSON into the database. The JSON file is deleted only when
            // createCaptures returns non-null. The flag is still cleared afterwards either way, so
            // this import is tried only on that first run.
            File parsedFile = new File(Environment.getExternalStorageDirectory(), ".reporter/data/captures.json");
            if (parsedFile.exists()) {
                ArrayList<MediaModel> storedCaps = Utils.retrieveAllItem(parsedFile);
                DatabaseHandler db = new DatabaseHandler(getApplicationContext());
                if (db.createCaptures(storedCaps) != null) {
                    parsedFile.delete();
                }
                db.close();
            }

            SharedPreferences.Editor editor = Reporter.prefs.edit();
            editor.putBoolean("is_first_run", false);
            // commit() writes synchronously, so the flag is stored before onCreate continues.
            editor.commit();
        }

        // Asked for once here. The camera paths check the permission again at each launch and fall
        // back to a null save directory if it is missing.
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSION_RQ);
        }

        // Receives upload-finished broadcasts and hands the position and size extras to
        // onUploadSuccess. Intents without extras are ignored.
        mUploadBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getExtras() != null) {
                    // getInt returns 0 for a missing key, so a broadcast without this extra
                    // reaches onUploadSuccess as position 0, which is the failure path.
                    int position = intent.getExtras().getInt("com.tellefen.RESULT_DATA_KEY");
                    int size = intent.getExtras().getInt("com.tellefen.RESULT_DATA_SIZE");
                    onUploadSuccess(position, size);
                }

            }
        };

        mUploadFilter = new IntentFilter("com.tellefen.MEDIA_UPLOAD_FINISH");
        // Stays registered for the activity's whole life and is removed in onDestroy.
        registerReceiver(mUploadBroadcastReceiver, mUploadFilter);

        mFragmentManager = getSupportFragmentManager();
        mMediaFragment = new MediaFragment();
        mProfileFragment = new ProfileFragment();
        mActive = mMediaFragment;
        // Profile is added before media, so the media fragment sits above it in the container. The
        // tags "1" and "0" let each fragment be found again by tag.
        mFragmentManager.beginTransaction().add(R.id.contentContainer, mProfileFragment, "1").commit();
        mFragmentManager.beginTransaction().add(R.id.contentContainer, mMediaFragment, "0").commit();

        final Bundle extras = getIntent().getExtras();
        // When launched with upload=true, mTabId is preset to tab_captures so that onResume
        // selects position 0. The same preset lets the tab listener record later selections.
        if (extras != null && extras.getBoolean("upload")) {
            mTabId = R.id.tab_captures;
            md = new MaterialDialog.Builder(this)
                    .content(R.string.upload_req_body)
                    .positiveText(R.string.upload_now)
                    .positiveColor(ContextCompat.getColor(this, android.R.color.holo_blue_dark))
                    .neutralText(R.string.upload_cancel)
                    .neutralColor(ContextCompat.getColor(this, android.R.color.darker_gray))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // The launching extras are the upload bundle; they supply the service
                            // extras, "position_list" and "media_list".
                            startUploadingMedia(extras);
                        }
                    }).onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            md.dismiss();
                        }
                    }).show();
        }

        // The listener is attached before the first selection so that selecting position 0 runs
        // the tab logic immediately.
        initBottomBar();
        bottomBar.selectTabAtPosition(0);
    }

    /**
     * Shows a top-anchored dialog asking for a PayPal email. After the email saves successfully it
     * retries startUploadingMedia with the same bundle.
     */
    private void showNoEmailAlert(final ParseUser currentUser, final Bundle bundle) {
        View paypalView = getLayoutInflater().inflate(R.layout.paypal_dialog, null);
        final AlertDialog emailDialog = new AlertDialog.Builder(this)
                .setView(paypalView)
                .setCancelable(true)
                .create();
        emailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        emailDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        WindowManager.LayoutParams wmlp = emailDialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // With TOP gravity, y is an offset downward from the top edge, so the dialog sits 130
        // pixels below the top.
        wmlp.y = 130;

        final EditText paypalEt = (EditText) paypalView.findViewById(R.id.paypal_et);
        paypalEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Posting the request to the view's queue delays showing the keyboard until the
                // view is ready. The requestFocus call below is what first triggers this listener.
                paypalEt.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(paypalEt, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });

        paypalEt.requestFocus();

        RippleView paypalSendBtn = (RippleView) paypalView.findViewById(R.id.paypal_send_btn);
        paypalSendBtn.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // The text must be non-empty and pass Utils.isValidEmail before anything is stored
                // on the user.
                if (paypalEt.getText() != null
                        && paypalEt.getText().toString().length() > 0
                        && Utils.isValidEmail(paypalEt.getText().toString())) {
                    String emailStr = paypalEt.getText().toString();
                    if(Utils.isValidEmail(emailStr)) {
                        currentUser.put("payPalEmail", emailStr);
                        // Saving happens off the UI thread; the dialog stays open until the
                        // callback reports the result.
                        currentUser.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    Toast.makeText(MainActivity.this, "PayPal email updated.",
                                            Toast.LENGTH_SHORT).show();
                                    emailDialog.dismiss();
                                    // The PayPal email was put on the same current user, so the
                                    // email check in startUploadingMedia passes on this retry.
                                    startUploadingMedia(bundle);
                                } else {
                                    // On a save error the dialog stays open, so the user can press
                                    // send again.
                                    Toast.makeText(MainActivity.this, R.string.try_again_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }
            }
        });
        emailDialog.show();
    }

    private void startUploadingMedia(Bundle bundle) {
        ParseUser currentUser = ParseUser.getCurrentUser();
        if ((currentUser.getEmail() == null || !Utils.isValidEmail(currentUser.getEmail())) &&
                (currentUser.get("payPalEmail") == null || !Utils
                        .isValidEmail(currentUser.get("payPalEmail").toString()))) {
            // Returns right after showing the dialog. The dialog's save callback calls this method
            // again, so the service starts at most once per successful path.
            showNoEmailAlert(currentUser, bundle);

            return;
        }

        // All bundle extras are copied into the service intent, so MediaUploadService receives the
        // same keys that were passed here.
        Intent uploadServiceIntent = new Intent(this, MediaUploadService.class);
        uploadServiceIntent.putExtras(bundle);
        startService(uploadServiceIntent);

        if (mMediaFragment != null) {
            ArrayList<Integer> positions = bundle.getIntegerArrayList("position_list");
            // Removes the selected positions from the media list, then moves any uploaded models
            // to the upload list shown on page 1 of the media fragment.
            mRemoveMediaListener.onRemoveMedia(positions);

            if (bundle.getSerializable("media_list") != null) {
                ArrayList<MediaModel> mediaModels = (ArrayList<MediaModel>) bundle
                        .getSerializable("media_list");
                // An empty or missing media_list skips both the listener call and the page change.
                if (mediaModels != null && mediaModels.size() > 0) {
                    mCaptureUploadStartedListener.onCaptureUploadStarted(mediaModels);
                    mMediaFragment.changePage(1);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After the camera returns, mTabId is still tab_camera, so the bar goes back to position 0
        // and a Capture/Cancelled event is logged. This event is sent whether the camera returned
        // a photo or not.
        if (mTabId != -1 && mTabId == R.id.tab_camera) {
            bottomBar.selectTabAtPosition(0);
            if (mTracker != null) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Capture")
                        .setAction("Cancelled")
                        .build());
            }
        }

        else if (mTabId == R.id.tab_profile) {
            bottomBar.selectTabAtPosition(2);
        }

        else if (mTabId == R.id.tab_captures) {
            bottomBar.selectTabAtPosition(0);
        }

        else if (mTabId == -1) {
            bottomBar.selectTabAtPosition(1);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException. That is
        // logged, and the field is cleared in finally so the call is never repeated.
        if (mUploadBroadcastReceiver != null) {
            try {
                unregisterReceiver(mUploadBroadcastReceiver);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, e.getMessage().toString());
            } finally {
                mUploadBroadcastReceiver = null;
            }
        }
        super.onDestroy();
    }

    /**
     * Sets up the tab listener that switches fragments, launches the camera or sends the user to
     * login. The listener also updates mTabId, which onResume reads.
     */
    private void initBottomBar() {
        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(@IdRes int tabId) {

                // While mTabId is still -1 the chosen tab is not recorded here; the camera branch
                // and the logged-out profile branch set mTabId themselves.
                if (mTabId != -1)
                    setTabId(tabId);

                if (tabId == R.id.tab_captures) {
                    // Tab backgrounds are set by hand: the selected tab gets the highlight colour
                    // and the profile tab is reset to white.
                    bottomBar.getTabWithId(tabId).setBackgroundColor(
                            ContextCompat.getColor(MainActivity.this, R.color
                                    .tab_selected_text_color));
                    bottomBar.getTabWithId(R.id.tab_profile).setBackgroundColor(
                            ContextCompat.getColor(MainActivity.this, android.R.color.white));

                    // If media is already the active fragment it is only shown. Otherwise the
                    // current fragment is hidden first, so only one of the two is visible.
                    if (mActive == mMediaFragment) {
                        mFragmentManager.beginTransaction()
                                .show(mMediaFragment).commit();
                    } else {
                        if (mMediaFragment == null) {
                            mMediaFragment = new MediaFragment();
                        }
                        mFragmentManager.beginTransaction()
                                .hide(mActive)
                                .show(mMediaFragment).commit();
                    }
                    mActive = mMediaFragment;
                }

                else if (tabId == R.id.tab_camera || tabId == -1) {
                    // Recording the camera tab makes onResume return the bar to position 0 once
                    // the camera activity closes.
                    setTabId(R.id.tab_camera);
                    mSaveDir = null;

                    if (mTracker == null && mApplication != null)
                        mTracker = mApplication.getDefaultTracker();
                    if (mTracker != null) {
                        mTracker.setScreenName("Capture Screen");
                        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                    }

                    // The photo goes to .reporter on external storage only when write permission
                    // is granted. Otherwise saveDir receives null.
                    if (ContextCompat.checkSelfPermission(MainActivity.this,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                            PackageManager.PERMISSION_GRANTED) {
                        mSaveDir = new File(Environment.getExternalStorageDirectory(), ".reporter");
                        mSaveDir.mkdirs();
                    }

                    // Configured for a still photo with the portrait warning on and retry allowed;
                    // the result comes back through onActivityResult with CAMERA_RQ.
                    mMaterialCamera = new MaterialCamera(MainActivity.this)
                            .saveDir(mSaveDir)
                            .showPortraitWarning(true)
                            .allowRetry(true)
                            .defaultToFrontFacing(false)
                            .stillShot()
                            .labelConfirm(R.string.done);

                    mMaterialCamera.start(CAMERA_RQ);

                    // The camera returns to the media fragment
                    mActive = mMediaFragment;
                }

                else if (tabId == R.id.tab_profile) {
                    // Without a logged-in Parse user, login is started and mTabId is set to
                    // tab_captures, so onResume selects position 0 on return instead of staying on
                    // profile.
                    ParseUser currentUser = ParseUser.getCurrentUser();
                    if (currentUser == null) {
                        Intent launchIntent = new Intent(MainActivity.this,
                                LoginSignupActivity.class);
                        startActivity(launchIntent);
                        setTabId(R.id.tab_captures);
                    } else {
                        if (mTracker == null && mApplication != null)
                            mTracker = mApplication.getDefaultTracker();

                        if (mTracker != null) {
                            mTracker.setScreenName("Settings Screen");
                            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                        }

                        bottomBar.getTabWithId(R.id.tab_captures).setBackgroundColor(
                                ContextCompat.getColor(MainActivity.this, android.R.color.white));
                        bottomBar.getTabWithId(tabId).setBackgroundColor(ContextCompat.getColor
                                (MainActivity.this, R.color.tab_selected_text_color));
                        bottomBar.getTabWithId(R.id.tab_captures).setBackgroundColor(
                                ContextCompat.getColor(MainActivity.this, android.R.color.white));

                        // Hides whichever fragment is active and shows profile; mActive is then
                        // updated so the next switch hides profile.
                        mFragmentManager.beginTransaction()
                                .hide(mActive)
                                .show(mProfileFragment).commit();
                        mActive = mProfileFragment;
                    }
                }
            }
        });
    }

    /**
     * Picks the 1024-based unit from the base-1024 logarithm. For example, 1536 gives
     * log10(1536)/log10(1024) ≈ 1.06, which truncates to 1, so 1536/1024 = 1.5 and the result is
     * "1.5 KB".
     */
    private String readableFileSize(long size) {
        // Zero or negative sizes return early as, for example, "0 B", because log10 of zero or
        // less is not a finite number.
        if (size <= 0) return size + " B";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // Casting truncates, so 1023 bytes gives 0 and stays in B, while 1024 bytes gives exactly
        // 1, which is "1 KB".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.##").format(
                size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    private String fileSize(File file) {
        return readableFileSize(file.length());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_RQ) {
            if (resultCode == RESULT_OK) {
                // On success the saved file's path is taken from the result Uri, and it is shown
                // with its size formatted by fileSize.
                final File file = new File(data.getData().getPath());
                Toast.makeText(MainActivity.this, String.format(
                        "Saved to: %s, size: %s",
                        file.getAbsolutePath(),
                        fileSize(file)), Toast.LENGTH_LONG)
                        .show();
            } else if (data != null) {
                // On a failed or cancelled capture the camera may attach an exception under
                // "mcam_error". It is printed and shown only when present.
                Exception e = (Exception) data.getSerializableExtra("mcam_error");
                if (e != null) {
                    e.printStackTrace();
                    Toast.makeText(MainActivity.this, "Error: " + e.getMessage(), Toast
                            .LENGTH_LONG).show();
                }
            }
        }

        else if (resultCode == 35) {
            if (mMediaFragment != null) {
                // Same flow as startUploadingMedia: remove positions from the list, then notify
                // and switch to page 1 when "media" is present.
                ArrayList<Integer> positions = data.getExtras().getIntegerArrayList("position");
                mRemoveMediaListener.onRemoveMedia(positions);

                if (data.getExtras().getSerializable("media") != null) {
                    ArrayList<MediaModel> mediaModels = (ArrayList<MediaModel>) data
                            .getExtras().getSerializable("media");
                    mCaptureUploadStartedListener.onCaptureUploadStarted(mediaModels);
                    mMediaFragment.changePage(1);
                }
            }
        }

        else if (resultCode == 36) {
            if (mMediaFragment != null) {
                int position = data.getExtras().getInt("position");
                // For result code 36, the same position is first archived and then removed from
                // the upload list, in that order.
                mArchiveUploadListener.onArchiveUpload(position);
                mRemoveFromUploadListener.onRemoveFromUpload(position);
            }
        }

        else if (resultCode == 37) {
            if (mMediaFragment != null) {
                int position = data.getExtras().getInt("position");
                // For result code 37, the item at the position is restored from the archive, and
                // the upload list is then told to re-add items.
                mArchivedRestoreListener.onArchivedRestore(position);
                mReAddToUploadListener.onReAddToUpload();
            }
        }

        else if (resultCode == 39) {
            if (mMediaFragment != null) {
                mReAddToUploadListener.onReAddToUpload();
            }
        }

        else if (resultCode == 40) {
            if (mMediaFragment != null) {
                // For result code 40, the position is archived and removed from the sold list, and
                // the matching upload entry is removed by its "item_id" string.
                int position = data.getExtras().getInt("position");
                mArchiveUploadListener.onArchiveUpload(position);
                mRemoveFromSoldListener.onRemoveFromSold(position);
                mRemoveFromUploadByIdListener.onRemoveFromUploadById(data.getExtras().getString("item_id"));
            }
        }

        else if (resultCode == 38) {
            // For result code 38, the upload listener is called with size 0.
            mCaptureUploadListener.onCaptureUpload(0);
        }
    }

    /**
     * A position of -1 means success and passes the size to the upload listener. Any other
     * position, including the 0 that a missing extra produces, shows the failure toast and reports
     * that position as failed.
     */
    private void onUploadSuccess(int position, int size) {
        if (mMediaFragment != null) {
            if (position == -1)
                mCaptureUploadListener.onCaptureUpload(size);
            else {
                Toast.makeText(this, getResources().getString(R.string.upload_failed_error),
                        Toast.LENGTH_SHORT).show();
                mCaptureUploadFailedListener.onCaptureUploadFailed(position);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which matches the single permission requested in
        // onCreate. An empty result array shows nothing.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast
                    .makeText(
                            this,
                            "Videos will be saved in a cache directory instead of an external storage directory" +
                                    " since permission was denied.",
                            Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Launches the camera with mode taken from the intent's "mode" extra; a null intent or a
     * missing extra gives -1. The save directory follows the same permission rule as the camera
     * tab.
     */
    public void switchCameraTo(Intent i) {
        int to = -1;

        if (i != null)
            to = i.getIntExtra("mode", -1);

        mSaveDir = null;

        if (ContextCompat.checkSelfPermission(MainActivity.this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            mSaveDir = new File(Environment.getExternalStorageDirectory(), ".reporter");
            mSaveDir.mkdirs();
        }
        mMaterialCamera = new MaterialCamera(this);
        mMaterialCamera
                .saveDir(mSaveDir)
                .allowRetry(true)
                .defaultToFrontFacing(false)
                .showPortraitWarning(false)
                .labelConfirm(R.string.mcam_use_video);

        // Mode 0 switches to a still shot labelled "done". Any other mode keeps the base setup
        // with the mcam_use_video label and no stillShot call.
        switch (to) {
            case 0:
                mMaterialCamera
                        .stillShot()
                        .defaultToFrontFacing(false)
                        .labelConfirm(R.string.done);
                break;
        }

        mMaterialCamera.start(CAMERA_RQ);
    }

    /**
     * Also called from outside the activity; any value other than the tab ids handled in onResume
     * leaves the bar unchanged when the activity resumes.
     */
    public void setTabId(int id) {
        mTabId = id;
    }

    public int getTabId() {
        return mTabId;
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Delegates to the media fragment, which is created in onCreate and never set back to null
     * here.
     */
    public void hideMediaTab(boolean hide) {
        mMediaFragment.hideTab(hide);
    }

    public void updateMultiSelectItemCount(int c) {
        mMediaFragment.updateSelectCount(c);
    }

    /**
     * Part of MediaMultiSelect: forwards to the registered MediaMultiSelectionListener, which must
     * be set before this is called.
     */
    @Override
    public void open() {
        mMediaMultiSelectionListener.onMultiSelectOpen();
    }

    @Override
    public void cancel() {
        mMediaMultiSelectionListener.onMultiSelectCancel();
    }
}
