/*
 * Shows the signed-in Parse user's profile and lets them change the "payPalEmail" field, change
 * their password, log out, delete the account and replace the profile picture. onViewCreated fills
 * the views from ParseUser.getCurrentUser and attaches ripple-completion listeners, which do the
 * actual work. A picture change runs as a chain of callbacks: gallery pick, MD5 of the file, the
 * initiateProfileImageUpload cloud function returning an upload descriptor, an HTTP PUT in
 * UploadTask off the main thread, then finishedProfileImageUpload. mCurrentUser and
 * mProfileImageFile are shared across these callbacks, and mProfileImageFile must stay set until
 * the PUT has read it.
 */
package com.tellefen.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialcamera.util.MD5;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.LogInCallback;
import com.parse.LogOutCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.tellefen.MainActivity;
import com.tellefen.R;
import com.tellefen.activity.LoginSignupActivity;
import com.tellefen.model.InitiateMediaModel;
import com.tellefen.model.UploadRequestDescriptorModel;
import com.tellefen.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import timber.log.Timber;

/**
 * Fragment whose view fields are filled by ProfileFragment_ViewBinding; it registers itself as the
 * click listener of the ripple views, while the ripple-complete listeners carry the behaviour.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = ProfileFragment.class.getSimpleName();
    /**
     * Bundle key under which newInstance stores its text argument.
     */
    private static final String ARG_TEXT = "ARG_TEXT";
    /**
     * Request code for the gallery pick; onActivityResult compares against it to recognise the
     * result.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    /**
     * Bound view fields: set when ButterKnife.bind runs in onCreateView and nulled again by the
     * binding's unbind, so they are only usable while the view exists.
     */
    @BindView(R.id.bg_image)
    ImageView bgImage;
    @BindView(R.id.profile_image)
    ImageView profileImage;
    @BindView(R.id.change_profile_image)
    RippleView changeProfImage;
    @BindView(R.id.name)
    TextView nameText;
    @BindView(R.id.paypal_layout)
    LinearLayout paypalLayout;
    @BindView(R.id.paypal_email)
    EditText paypalEt;
    @BindView(R.id.paypal_btn)
    RippleView paypalBtn;
    @BindView(R.id.pass_divider)
    View passDivider;
    @BindView(R.id.pass_layout)
    LinearLayout passLayout;
    @BindView(R.id.pass_change_current)
    EditText passwordEtCurrent;
    @BindView(R.id.pass_change_1)
    EditText passwordEt1;
    @BindView(R.id.pass_change_2)
    EditText passwordEt2;
    @BindView(R.id.password_btn)
    RippleView passBtn;
    @BindView(R.id.logout_btn)
    RippleView logoutBtn;
    @BindView(R.id.delete_account_btn)
    RippleView deleteBtn;
    /**
     * Set in onAttach; used as the Glide context and by the image transformations, and checked for
     * null in updateProfileImage.
     */
    private Context mContext;
    /**
     * Cached Parse user: set in setParseReletadUserFields, re-read by the payment-email handler,
     * and replaced by the re-login result during a password change.
     */
    private ParseUser mCurrentUser;
    /**
     * Picked image file: set in onActivityResult and read later by uploadToAmazon when the cloud
     * call returns, so it must not change in between.
     */
    private File mProfileImageFile;
    /**
     * UUID taken from the initiateProfileImageUpload response.
     */
    private String mUUID;
    /**
     * Delete-confirmation dialog, kept in a field so the nested delete and logout callbacks can
     * dismiss it.
     */
    private MaterialDialog md;


    /**
     * Factory that stores text in the arguments Bundle under ARG_TEXT before returning the new
     * fragment.
     */
    public static ProfileFragment newInstance(String text) {
        Bundle args = new Bundle();
        args.putString(ARG_TEXT, text);
        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.profile_fragment, container, false);
        // Fills every @BindView field; onViewCreated relies on this having run first.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs first so the name, email, password-section visibility and images reflect the
        // current user before any listener can fire.
        setParseReletadUserFields();

        logoutBtn.setOnClickListener(this);
        changeProfImage.setOnClickListener(this);

        // The picker opens only after the ripple animation completes; its answer comes back
        // through onActivityResult with RESULT_LOAD_IMAGE.
        changeProfImage.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Intent i = new Intent(
                        Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, RESULT_LOAD_IMAGE);
            }
        });

        paypalBtn.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Empty or invalid input is dropped without a message; only a successful save
                // shows a toast.
                if (paypalEt.getText().toString().length() > 0) {
                    String paypalEmail = paypalEt.getText().toString();

                    if (Utils.isValidEmail(paypalEmail)) {
                        // Re-reads the session user; when there is none, the else branch calls
                        // ParseUser.logOut instead of saving.
                        if ((mCurrentUser = ParseUser.getCurrentUser()) != null) {
                            mCurrentUser.put("payPalEmail", paypalEmail);
                            mCurrentUser.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if (e == null) {
                                        Toast.makeText(getActivity(),
                                                "PayPal email updated.",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } else {
                            ParseUser.logOut();
                        }
                    }
                }

                // The keyboard is hidden on every tap, whatever happened to the save.
                InputMethodManager imm =
                        (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(paypalEt.getWindowToken(), 0);
            }
        });

        passBtn.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {

                String currentPassword = passwordEtCurrent.getText().toString();
                final String password1 = passwordEt1.getText().toString();
                String password2 = passwordEt2.getText().toString();

                // Nothing happens unless both new-password fields are non-empty; a mismatch only
                // shows a toast.
                if (password1 != null && password1.length() > 0
                        && password2 != null && password2.length() > 0) {
                    if (password1.equals(password2.toString())) {
                        // Logs in again with the typed current password to verify it before
                        // changing anything; a failed login ends the flow with a toast.
                        ParseUser.logInInBackground(mCurrentUser.getUsername(), currentPassword, new LogInCallback() {
                            @Override
                            public void done(ParseUser user, ParseException loginError) {
                                if (loginError != null || user == null) {
                                    Toast.makeText(getActivity(),
                                            "Current password is incorrect.",
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                mCurrentUser = user;
                                // setPassword changes only the local object; the new password
                                // takes effect once saveInBackground succeeds.
                                mCurrentUser.setPassword(password1);
                                mCurrentUser.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e == null) {
                                            // On success the three fields are cleared, the
                                            // keyboard is hidden and the cursors are turned off,
                                            // so the form looks reset.
                                            passwordEtCurrent.setText("");
                                            passwordEt1.setText("");
                                            passwordEt2.setText("");

                                            InputMethodManager imm =
                                                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.hideSoftInputFromWindow(passwordEt2.getWindowToken(), 0);

                                            passwordEtCurrent.setCursorVisible(false);
                                            passwordEt2.setCursorVisible(false);
                                            passwordEt1.setCursorVisible(false);


                                            Toast.makeText(getActivity(),
                                                    "Password changed successfully.",
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(getActivity(),
                                                    "Password change failed.",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        Toast.makeText(getActivity(),
                                "Passwords do not match!",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        logoutBtn.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Ends the session, opens LoginSignupActivity and finishes the host, which is cast
                // to MainActivity.
                ParseUser.logOut();
                Intent intent = new Intent(getActivity(), LoginSignupActivity.class);
                startActivity(intent);
                ((MainActivity) getActivity()).finish();
            }
        });

        deleteBtn.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Confirmation dialog: the positive button deletes the account, the neutral button
                // only dismisses.
                md = new MaterialDialog.Builder(getActivity())
                        .content(getResources().getString(R.string.delete_alert))
                        .positiveText(getResources().getString(R.string.delete_pos_text))
                        .positiveColor(ContextCompat.getColor(getActivity(), android.R.color.holo_blue_dark))
                        .neutralText(getResources().getString(R.string.delete_neg_text))
                        .neutralColor(ContextCompat.getColor(getActivity(), android.R.color.darker_gray))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Deletes the user on the server. On success it logs out if a
                                // session remains, and both branches then dismiss the dialog,
                                // clear local data through Utils.deleteAllFromPhone and go to the
                                // login screen.
                                ParseUser.getCurrentUser().deleteInBackground(new DeleteCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e == null) {
                                            if (ParseUser.getCurrentUser() != null) {
                                                ParseUser.logOutInBackground(new LogOutCallback() {
                                                    @Override
                                                    public void done(ParseException e) {
                                                        md.dismiss();
                                                        Utils.deleteAllFromPhone();
                                                        finish();
                                                    }
                                                });
                                            } else {
                                                md.dismiss();
                                                Utils.deleteAllFromPhone();
                                                finish();
                                            }
                                        } else {
                                            // On failure the dialog stays open and the session is
                                            // kept, so the user can try again.
                                            Toast.makeText(getActivity(),
                                                    "Something went wrong, please try again!",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        })
                        .onNeutral(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                md.dismiss();
                            }
                        })
                        .build();

                md.show();
            }
        });

        // Sets the password section's top margin to a third of the screen height, e.g. 1920 px
        // gives 640 px; the new params also make both dimensions WRAP_CONTENT.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int height = size.y;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.topMargin = height / 3;
        passLayout.setLayoutParams(params);

        // A touch turns focus and the cursor back on; returning false lets the EditText handle the
        // touch as usual.
        paypalEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                paypalEt.setFocusable(true);
                paypalEt.setCursorVisible(true);
                return false;
            }
        });


        paypalEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Done or Enter hides the cursor again; returning false keeps the default editor
                // action.
                if ((actionId == EditorInfo.IME_ACTION_DONE) || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    paypalEt.setCursorVisible(false);
                }
                return false;
            }
        });

        paypalBtn.setOnClickListener(this);
        passBtn.setOnClickListener(this);
    }

    /**
     * Fills the views from the current user: name, stored email, profile image from the Profile
     * class, and password-section visibility by authType. Any exception thrown here, including
     * from Parse calls before Parse is set up, is caught and logged as "Parse not initialized!".
     */
    public void setParseReletadUserFields() {
        try {
            mCurrentUser = ParseUser.getCurrentUser();

            if (mCurrentUser != null) {
                // A missing or empty name triggers ParseUser.logOut, but the rest of the method
                // still runs with the cached mCurrentUser.
                if (mCurrentUser.has("name") && !TextUtils.isEmpty(mCurrentUser.get("name").toString())) {
                    nameText.setText(mCurrentUser.get("name").toString());
                } else {
                    ParseUser.logOut();
                }

                if (mCurrentUser.has("payPalEmail")) {
                    String paypalEmail = mCurrentUser.get("payPalEmail").toString();
                    // A stored email is shown only if Utils.isValidEmail accepts it.
                    if (Utils.isValidEmail(paypalEmail)) {
                        paypalEt.setText(paypalEmail);
                    }
                }

                // Finds the Profile objects whose "user" pointer is this user; each result calls
                // updateProfileImage, so with several matches each later load targets the same two
                // views again.
                final ParseQuery<ParseObject> query = ParseQuery.getQuery("Profile");
                query.whereEqualTo("user", mCurrentUser);
                query.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> objects, ParseException e) {
                        if (e == null) {
                            for (ParseObject object : objects) {
                                String imageFileName = object.getString("imageFileName");
                                updateProfileImage(imageFileName);
                            }
                        }
                    }
                });

                // The password section and its divider are hidden only when authType matches the
                // literal compared here, ignoring case; otherwise both are shown.
                if (mCurrentUser.has("authType") &&
                        mCurrentUser.get("authType").toString().equalsIgnoreCase("facebook")) {
                    passLayout.setVisibility(View.GONE);
                    passDivider.setVisibility(View.GONE);
                } else {
                    passLayout.setVisibility(View.VISIBLE);
                    passDivider.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Parse not initialized!");
        }
    }

    /**
     * Goes back to LoginSignupActivity and finishes the host activity, which is cast to
     * MainActivity.
     */
    private void finish() {
        Intent intent = new Intent(getActivity(), LoginSignupActivity.class);
        startActivity(intent);
        ((MainActivity) getActivity()).finish();
    }

    /**
     * Registered on the ripple views; the profile actions are handled by the ripple-complete
     * listeners set in onViewCreated.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.logout_btn) {

        } else if (view.getId() == R.id.change_profile_image) {

        } else if (view.getId() == R.id.paypal_btn) {

        } else if (view.getId() == R.id.password_btn) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reacts only to the gallery request with RESULT_OK and non-null data.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK
                && null != data) {
            Uri selectedImage = data.getData();
            // Asks the content resolver for the MediaStore DATA column, turning the picked content
            // Uri into a file-system path.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getActivity().getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();

            mProfileImageFile = new File(picturePath);
            try {
                // The file's MD5 starts the server upload; if hashing throws, the upload is
                // skipped, but the local previews below are still shown.
                String profileImageHash = MD5.getMD5Checksum(mProfileImageFile.getPath());
                uploadProfileImage(profileImageHash);
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            // Shows the picked file at once: a blurred copy (radius 25, sampling 12) as the
            // background and a circle-cropped copy as the avatar.
            Glide.with(this).load(mProfileImageFile)
                    .bitmapTransform(new BlurTransformation(mContext, 25, 12))
                    .into(bgImage);

            Glide.with(this).load(mProfileImageFile)
                    .bitmapTransform(new CropCircleTransformation(mContext))
                    .into(profileImage);
        }
    }

    /**
     * Loads the stored image by file name into the blurred background and the round avatar. Memory
     * and disk caching are both skipped so each call downloads the image again; nothing loads
     * before onAttach has set mContext.
     */
    private void updateProfileImage(String image) {
        String imageUrl = "https://profile-images.example/" + image;

        if (mContext != null) {
            Glide.with(mContext).load(imageUrl)
                    .bitmapTransform(new BlurTransformation(mContext, 25, 12))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)   // Disk cache strategy of unprocessed image (optional)
                    .skipMemoryCache(true)                       // Skips saving image to memory cache (optional)
                    .into(bgImage);

            Glide.with(mContext).load(imageUrl)
                    .bitmapTransform(new CropCircleTransformation(mContext))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)   // Disk cache strategy of unprocessed image (optional)
                    .skipMemoryCache(true)                       // Skips saving image to memory cache (optional)
                    .into(profileImage);
        }
    }

    /**
     * Sends the MD5 and the media type "JPG" to the initiateProfileImageUpload cloud function; on
     * success it keeps the returned UUID and starts the upload, and on error it only logs.
     */
    private void uploadProfileImage(String hash) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("md5", hash);
        parameters.put("mediaType", "JPG");
        ParseCloud.callFunctionInBackground("initiateProfileImageUpload", parameters, new FunctionCallback<Object>() {

            @Override
            public void done(Object object, ParseException e) {
                if (e == null) {
                    Log.d(TAG, object.toString());
                    // The cloud result arrives as a generic object, so it is serialised to JSON
                    // and parsed back into InitiateMediaModel to get typed fields.
                    Gson gson = new Gson();
                    String json = gson.toJson(object);
                    InitiateMediaModel initiateMediaModel = gson.fromJson(json, InitiateMediaModel.class);
                    mUUID = initiateMediaModel.getUuid();
                    uploadToAmazon(initiateMediaModel);
                } else {
                    Log.e(TAG, e.getMessage().toString());
                }
            }
        });
    }

    /**
     * Starts UploadTask with the server-issued request descriptor and the file picked in
     * onActivityResult.
     */
    private void uploadToAmazon(InitiateMediaModel model) {
        new UploadTask(model.getUploadRequestDescriptorModel(), mProfileImageFile).execute();
    }

    /**
     * Calls the finishedProfileImageUpload cloud function with no parameters after a successful
     * PUT and reads imageFileName from the returned object; errors are only logged.
     */
    private void finishingUpload() {
        Map<String, String> parameters = new HashMap<String, String>();
        ParseCloud.callFunctionInBackground("finishedProfileImageUpload", parameters, new FunctionCallback<ParseObject>() {

            @Override
            public void done(ParseObject object, ParseException e) {
                if (e == null) {
                    String imageFileName = object.get("imageFileName").toString();
                } else {
                    Log.e(TAG, e.getMessage().toString());
                }
            }
        });
    }

    /**
     * Runs uploadWithOkHttp in the background, then calls finishingUpload on the main thread if
     * the file was stored.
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
            return uploadWithOkHttp(model, file);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // finishedProfileImageUpload is called only when uploadWithOkHttp reported success.
            if (aBoolean) {
                finishingUpload();
            }
        }
    }

    /**
     * Blocking upload, run from UploadTask.doInBackground: reads the whole file into memory and
     * PUTs it to the descriptor's URL with the descriptor's headers. It returns true only for a
     * 2xx response and false on any IOException, including a missing file.
     */
    public boolean uploadWithOkHttp(UploadRequestDescriptorModel model, File selectedFile) {
        Response response = null;
        try {
            String contentType = model.getHeaders().getContentType();
            String xAmzAcl = model.getHeaders().getxAmzAcl();
            String hash = model.getHeaders().getContentMd5();
            MediaType MEDIA_TYPE = MediaType.parse(model.getHeaders().getContentType());
            InputStream in = new FileInputStream(selectedFile);
            byte[] buf;
            buf = new byte[in.available()];
            while (in.read(buf) != -1) ;
            in.close();
            RequestBody requestBody = RequestBody.create(MEDIA_TYPE, buf);

            // Logs request and response lines at BASIC level through Timber under the tag
            // "OkHttp".
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    Timber.tag("OkHttp").d(message);
                }
            });
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

            // Content-Type, x-amz-acl and Content-MD5 are copied from the descriptor; Content-MD5
            // was derived from the MD5 sent earlier, so the body must be that same file.
            Request request = new Request.Builder()
                    .url(model.getUrl())
                    .addHeader("Content-Type", contentType)
                    .addHeader("x-amz-acl", xAmzAcl)
                    .addHeader("Content-MD5", hash)
                    .put(requestBody)
                    .build();
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(logging)
                    .build();
            response = client.newCall(request).execute();
            Log.d(TAG, response.toString());

            return response.isSuccessful();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closing the body releases the connection even when the call failed or returned
            // early.
            if (response != null && response.body() != null) {
                response.body().close();
            }
        }
    }
}
