/*
 * Runs the sign-in screen, where a chooser fragment sends a selection code to onTypeSelectedClick,
 * which either swaps in the login or signup fragment or starts a Facebook login through Parse. New
 * users, and users without a stored name, accept terms shown in a web view dialog. Their Graph
 * profile and picture are then fetched, the picture is saved to a file, and the Parse user is
 * filled in and saved, with a dialog asking for an email when none is valid. After the save, the
 * picture's MD5 goes to a cloud function that returns an upload descriptor, the file is PUT to
 * that URL, and a second cloud call closes the upload. The Facebook paths end in
 * setRoleForNewUser, whose callback opens MainActivity through onUserAuthenticated, while the
 * disabled flag keeps the chooser from starting a second flow.
 */
package com.tellefen.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialcamera.util.MD5;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.google.gson.Gson;
import com.parse.FunctionCallback;
import com.parse.LogInCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.tellefen.MainActivity;
import com.tellefen.R;
import com.tellefen.controller.UserAuthenticationListener;
import com.tellefen.fragment.login.LoginFragment;
import com.tellefen.fragment.login.LoginSignupFragment;
import com.tellefen.fragment.login.SignupFragment;
import com.tellefen.model.InitiateMediaModel;
import com.tellefen.model.UploadRequestDescriptorModel;
import com.tellefen.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import timber.log.Timber;

public class LoginSignupActivity extends FragmentActivity implements LoginSignupFragment.OnTypeSelectedListener,
        UserAuthenticationListener {
    private static final String TAG = LoginSignupActivity.class.getSimpleName();
    private LoginFragment mLoginFragment;
    private SignupFragment mSignupFragment;
    private FragmentManager mFragmentManager;
    /**
     * Set while a Facebook flow is in progress so onTypeSelectedClick ignores further selections.
     * Failure branches clear it so the chooser works again, and onUserAuthenticated clears it on
     * success.
     */
    private boolean disabled;
    private LoginSignupFragment mLoginSignupFragment;
    /**
     * Profile values filled from the Graph response in getUserDetailsFromFB and read by
     * saveNewUser. The email is empty when the response has no email field, because optString then
     * returns an empty string.
     */
    String name;
    String facebookId;
    String email;

    /**
     * Terms dialog built by showTerms or the 66 case. It is shown by
     * SSLTolerentWebViewClient.onPageFinished once the terms page loads, and it is dismissed by
     * its accept button.
     */
    private MaterialDialog md;
    /**
     * True from the terms page finishing until the accept button is pressed.
     */
    private boolean isDialogShown = false;

    /**
     * Current Parse user, captured by saveNewUser and filled with the Facebook profile before
     * saving.
     */
    ParseUser parseUser;

    @BindView(R.id.login_signup_content)
    FrameLayout loginSignupContent;
    @BindView(R.id.progress)
    ProgressBar progressBar;
    /**
     * Intent extras kept from onCreate and forwarded to MainActivity together with an upload flag.
     * It is null when the launching intent carried none.
     */
    private Bundle mExtras;

    /**
     * Picture file from DownloadImageBitmap, stored by saveNewUser and read later by
     * uploadToAmazon, so saveNewUser must run before the upload starts.
     */
    private File mProfileImageFile;
    /**
     * UUID returned by the initiateProfileImageUpload cloud call.
     */
    private String mUUID;

    /**
     * Read permissions passed to every Facebook login and link call in this class; only the public
     * profile is requested.
     */
    public static final List<String> mPermissions = new ArrayList<String>() {{
        add("public_profile");
    }};


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps the window contents out of screenshots and off non-secure displays.
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.login_signup);
        ButterKnife.bind(this);
        mFragmentManager = getSupportFragmentManager();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mExtras = extras;
        }

        disabled = false;

        // The three fragments are created once and swapped with replace, so onBackPressed can
        // compare the current fragment to these instances by identity.
        mLoginSignupFragment = new LoginSignupFragment();
        mLoginSignupFragment.setOnTypeSelectedListener(this);
        mLoginFragment = new LoginFragment();
        mSignupFragment = new SignupFragment();

        // The chooser is the first content shown, and its selections come back through
        // onTypeSelectedClick.
        mFragmentManager.beginTransaction()
                .add(R.id.login_signup_content, mLoginSignupFragment, "0")
                .commit();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook login started by logInWithReadPermissionsInBackground returns through this
        // result, and forwarding it here is what lets its LogInCallback run.
        ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onTypeSelectedClick(int type) {
        // While a flow runs, every selection is ignored.
        if (!disabled) {
            switch (type) {
                // Codes 49 and 65 only swap the login or signup fragment into the content frame,
                // while 50 and 66 start Facebook flows.
                case 49: {
                    mFragmentManager.beginTransaction()
                            .replace(R.id.login_signup_content, mLoginFragment)
                            .commit();
                    break;
                }

                case 50: {
                    // Here the login comes first and the terms come later. The terms are shown
                    // only once Parse reports a new user or a user without a name, and accepting
                    // them goes straight to the profile fetch because the session already exists.
                    ParseFacebookUtils.logInWithReadPermissionsInBackground(this, mPermissions, new LogInCallback() {
                        @Override
                        public void done(ParseUser user, ParseException err) {
                            // A null user means the login was cancelled or failed. Since disabled
                            // was never set on this path, the chooser stays usable.
                            if (user == null) {
                                Log.d("MyApp", "Uh oh. The user cancelled the Facebook login.");
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.signup_error), Toast.LENGTH_SHORT).show();
                            } else if (user.isNew()) {
                                disabled = true;
                                Log.d("MyApp", "User signed up and logged in through Facebook!");

                                showTerms();
                            } else {
                                Log.d("MyApp", "User logged in through Facebook!");

                                disabled = true;

                                // The null check runs first so toString is never called on a
                                // missing name. An empty name counts as an unfinished signup and
                                // sends the user through the terms and profile steps again.
                                if (user.get("name") == null || !user.has("name") || TextUtils.isEmpty(user.get("name").toString())) {
                                    showTerms();
                                } else if (!ParseFacebookUtils.isLinked(user)) {
                                    ParseFacebookUtils.linkWithReadPermissionsInBackground(user, LoginSignupActivity.this, mPermissions, new SaveCallback() {
                                        @Override
                                        public void done(ParseException ex) {
                                            // The role is set only if the link succeeded.
                                            // Otherwise the chooser works again.
                                            if (ParseFacebookUtils.isLinked(user)) {
                                                setRoleForNewUser();
                                            } else {
                                                disabled = false;
                                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.signup_error), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                } else {
                                    // A linked user who already has a name needs no profile work,
                                    // only the role call, which then opens MainActivity.
                                    setRoleForNewUser();
                                }
                            }
                        }
                    });
                    break;
                }
                case 65: {
                    mFragmentManager.beginTransaction()
                            .replace(R.id.login_signup_content, mSignupFragment)
                            .commit();
                    break;
                }
                case 66: {
                    // Here the terms come first and the login later. The progress bar shows while
                    // the page loads, and the dialog built below is not shown here but by
                    // onPageFinished in SSLTolerentWebViewClient.
                    progressBar.setVisibility(View.VISIBLE);
                    WebView webView = new WebView(this);
                    webView.setWebViewClient(new LoginSignupActivity.SSLTolerentWebViewClient());
                    webView.loadUrl(getResources().getString(R.string.terms_link));

                    // md is assigned on the main thread right after loadUrl, before any page
                    // callback can run, so onPageFinished always finds the dialog built. It is not
                    // cancelable, so accepting is the only way to close it.
                    md = new MaterialDialog.Builder(LoginSignupActivity.this)
                            .customView(webView, true)
                            .cancelable(false)
                            .positiveText(getResources().getString(R.string.accept_text))
                            .positiveColor(ContextCompat.getColor(this, android.R.color.holo_blue_dark))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    md.dismiss();
                                    isDialogShown = false;
                                    disabled = true;
                                    // Accepting starts the Facebook login. disabled is set first
                                    // so the chooser ignores taps until signupWithFb either
                                    // finishes the flow or clears the flag.
                                    signupWithFb();
                                }
                            })
                            .build();


                    break;
                }
            }
        }

    }

    /**
     * Branches the same way as the 50 case, except that the terms are already accepted, so new or
     * unnamed users go straight to getUserDetailsFromFB. Each failure branch here also hides the
     * progress bar that the terms step showed.
     */
    private void signupWithFb() {

        ParseFacebookUtils.logInWithReadPermissionsInBackground(this, mPermissions, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException err) {
                if (user == null) {
                    Log.d("MyApp", "Uh oh. The user cancelled the Facebook login.");
                    disabled = false;
                    progressBar.setVisibility(View.GONE);
                } else if (user.isNew()) {
                    Log.d("MyApp", "User signed up and logged in through Facebook!");
                    disabled = true;
                    getUserDetailsFromFB();
                } else {
                    Log.d("MyApp", "User logged in through Facebook!");

                    disabled = true;
                    if (user.get("name") == null || !user.has("name") || TextUtils.isEmpty(user.get("name").toString())) {
                        getUserDetailsFromFB();
                    } else if (!ParseFacebookUtils.isLinked(user)) {
                        ParseFacebookUtils.linkWithReadPermissionsInBackground(user, LoginSignupActivity.this, mPermissions, new SaveCallback() {
                            @Override
                            public void done(ParseException ex) {
                                if (ParseFacebookUtils.isLinked(user)) {
                                    setRoleForNewUser();
                                } else {
                                    disabled = false;
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.signup_error), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {
                        setRoleForNewUser();
                    }
                }
            }
        });

    }

    /**
     * Used by the 50 flow after the login has succeeded, so accepting fetches the Graph profile
     * instead of logging in again. The progress bar shown here stays up through the profile, save
     * and upload steps until onUserAuthenticated or a failure branch that calls
     * setVisibility(GONE) hides it.
     */
    private void showTerms() {

        progressBar.setVisibility(View.VISIBLE);

        WebView webView = new WebView(this);
        webView.setWebViewClient(new LoginSignupActivity.SSLTolerentWebViewClient());
        webView.loadUrl(getResources().getString(R.string.terms_link));

        md = new MaterialDialog.Builder(LoginSignupActivity.this)
                .customView(webView, true)
                .cancelable(false)
                .positiveText(getResources().getString(R.string.accept_text))
                .positiveColor(ContextCompat.getColor(this, android.R.color.holo_blue_dark))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        md.dismiss();
                        isDialogShown = false;
                        getUserDetailsFromFB();
                    }
                })
                .build();
    }


    @Override
    public void onUserAuthenticated() {
        // A new user can reach this twice, through the link and through the profile image upload.
        if (isFinishing()) {
            return;
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        disabled = false;

        // CLEAR_TOP reuses an existing MainActivity in the task and drops the activities above it.
        // Because putExtras runs after putExtra, an upload key already in mExtras replaces the
        // true set here.
        Intent intent = new Intent(LoginSignupActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (mExtras != null) {
            intent.putExtra("upload", true);
            intent.putExtras(mExtras);
        }
        startActivity(intent);
        // finish removes the sign-in screen from the back stack after MainActivity starts.
        finish();


    }

    @Override
    public final void onBackPressed() {
        // Back from the login or signup fragment returns to the chooser instead of closing the
        // activity.
        if (mFragmentManager.findFragmentById(R.id.login_signup_content) == mLoginFragment) {
            mFragmentManager.beginTransaction()
                    .replace(R.id.login_signup_content, mLoginSignupFragment)
                    .commit();
        } else if (mFragmentManager.findFragmentById(R.id.login_signup_content) == mSignupFragment) {
            mFragmentManager.beginTransaction()
                    .replace(R.id.login_signup_content, mLoginSignupFragment)
                    .commit();
        } else {
            // On the chooser, Back is ignored while the progress bar is visible, so a flow in
            // progress cannot be left by pressing Back.
            if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
                super.onBackPressed();
            }
        }
    }

    /**
     * Called on the main thread by ProfilePhotoAsync with the downloaded picture, which is null
     * when the download failed.
     */
    private void saveNewUser(File imageFile) {


        mProfileImageFile = imageFile;

        // Without a name and a Facebook id the user is not saved: the flow stops, the progress bar
        // hides and the chooser is re-enabled.
        if (name == null || TextUtils.isEmpty(name) ||
                facebookId == null || TextUtils.isEmpty(facebookId)) {
            disabled = false;
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.signup_error), Toast.LENGTH_SHORT).show();
            return;
        }

        // The values go on the current Parse user, the one the Facebook login created or restored.
        parseUser = ParseUser.getCurrentUser();

        // The email becomes the username only when Facebook supplied one; otherwise the existing
        // username is kept.
        if (email != null && !TextUtils.isEmpty(email)) {
            parseUser.setUsername(email);
            parseUser.setEmail(email);
        }

        parseUser.put("name", name);
        parseUser.put("facebookId", facebookId);
        parseUser.put("authType", "facebook");
        parseUser.put("facebookName", name);


        // Because && binds tighter than ||, this passes when any one of three values is a valid
        // email: the fetched email, the email already on the user, or a stored payPalEmail. A user
        // with none of the three goes to the email dialog.
        if (email != null && Utils.isValidEmail(email) || parseUser.getEmail()!=null && Utils.isValidEmail(parseUser.getEmail())  ||
                parseUser.get("payPalEmail") != null && Utils.isValidEmail(parseUser.get("payPalEmail").toString())) {
            saveUserInBg(parseUser, mProfileImageFile);
        } else {
            showNoEmailAlert(parseUser, imageFile);
        }

    }

    /**
     * Shows a modal prompt for users without a valid email. The typed value is stored as
     * payPalEmail, which satisfies the key check in saveUserInBg, and the save then continues with
     * the same user and file.
     */
    private void showNoEmailAlert(final ParseUser parseUser, final File imageFile) {

        final View paypalView = getLayoutInflater().inflate(R.layout.paypal_dialog, null);

        // The dialog is not cancelable, so it closes only after a valid email is entered.
        // FLAG_SECURE again keeps it out of screenshots.
        final AlertDialog emailDialog = new AlertDialog.Builder(this).setView(paypalView).setCancelable(false).create();
        emailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        emailDialog.getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE, android.view.WindowManager.LayoutParams.FLAG_SECURE);


        WindowManager.LayoutParams wmlp = emailDialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // With TOP gravity, y is the offset from the top edge, so the dialog sits 130 pixels below
        // the top, centered horizontally.
        wmlp.y = 130;

        final EditText paypalEt = (EditText) paypalView.findViewById(R.id.paypal_et);
        paypalEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // showSoftInput is posted to the view's queue so it runs after the focus change
                // has been handled, when the field can receive the keyboard.
                paypalEt.post(new Runnable() {
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(paypalEt, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });

        // Requesting focus fires the listener above, so the keyboard opens together with the
        // dialog.
        paypalEt.requestFocus();

        final RippleView emailBtn = (RippleView) paypalView.findViewById(R.id.paypal_send_btn);

        emailBtn.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {

                // Empty or invalid input does nothing: the dialog stays up, with no message, until
                // a valid email is entered.
                if (paypalEt.getText() != null && paypalEt.getText().toString().length() > 0 &&
                        Utils.isValidEmail(paypalEt.getText().toString())) {

                    final String email = paypalEt.getText().toString();

                    if (Utils.isValidEmail(email)) {
                        parseUser.put("payPalEmail", email);
                        Toast.makeText(LoginSignupActivity.this, "PayPal email updated.", Toast.LENGTH_SHORT).show();

                        // Only payPalEmail is set; the user's email field is left as it was, and
                        // the dialog closes before the save starts.
                        emailDialog.dismiss();

                        saveUserInBg(parseUser, imageFile);

                    }
                }

            }
        });


        emailDialog.show();
    }

    /**
     * Saves the filled user, then links Facebook if needed and starts the picture upload. The
     * guard needs a name plus an email or payPalEmail key; when it fails, nothing is saved and no
     * later step runs.
     */
    private void saveUserInBg(final ParseUser parseUser, final File imageFile) {
        if (parseUser.has("name") && (parseUser.has("email") || parseUser.has("payPalEmail"))) {
            parseUser.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        // If this link fails, nothing happens in its callback, and the upload
                        // chain below still leads to setRoleForNewUser.
                        if (!ParseFacebookUtils.isLinked(parseUser)) {
                            ParseFacebookUtils.linkWithReadPermissionsInBackground(parseUser, LoginSignupActivity.this, mPermissions, new SaveCallback() {
                                @Override
                                public void done(ParseException ex) {
                                    if (ParseFacebookUtils.isLinked(parseUser)) {
                                        setRoleForNewUser();
                                    }
                                }
                            });
                        }
                        // The image upload starts whether or not the link step above runs. If the
                        // file cannot be hashed or the upload cannot start, the role is set
                        // without the image.
                        try {

                            String profileImageHash;
                            // A null imageFile, left by a failed download, throws here and ends up
                            // in the catch below.
                            profileImageHash = MD5.getMD5Checksum(imageFile.getPath());
                            uploadProfileImage(profileImageHash);


                        } catch (Exception ex) {
                            ex.printStackTrace();
                            setRoleForNewUser();
                        }


                    } else {
                        disabled = false;
                        // After a failed save, the Facebook link is removed in the background and
                        // the chooser is re-enabled so the user can start over.
                        ParseFacebookUtils.unlinkInBackground(parseUser);


                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.signup_error), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Final step of each Facebook path. It sends the installation's object id, or null when there
     * is no current installation, to the setUpRoleForSellerWithInstallation cloud function. The
     * callback ignores both the result and the error, so MainActivity opens even if the role call
     * fails.
     */
    private void setRoleForNewUser() {

        String installationId = null;
        if (ParseInstallation.getCurrentInstallation() != null) {
            installationId = ParseInstallation.getCurrentInstallation().getObjectId();
        }
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("installationId", installationId);


        ParseCloud.callFunctionInBackground("setUpRoleForSellerWithInstallation", parameters, new FunctionCallback<HashMap<String, Object>>() {
            @Override
            public void done(HashMap<String, Object> object, ParseException e) {
                onUserAuthenticated();
            }
        });
    }

    /**
     * Requests the name and large picture of the logged-in Facebook user and passes the picture
     * URL on to ProfilePhotoAsync.
     */
    private void getUserDetailsFromFB() {


        Bundle parameters = new Bundle();
        parameters.putString("fields", "name, picture.type(large)");

        /* make the API call */
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me",
                parameters,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        // A failed request has no JSON object; the chooser works again.
                        if (response.getJSONObject() == null) {
                            disabled = false;
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.signup_error), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // optString returns an empty string for a missing field, so email stays
                        // empty unless the response includes one; only name and picture are in the
                        // requested fields.
                        name = response.getJSONObject().optString("name");
                        facebookId = response.getJSONObject().optString("id");
                        email = response.getJSONObject().optString("email");
                        // The picture URL sits under picture.data.url in the response.
                        String pictureUrl = response.getJSONObject().optJSONObject("picture").optJSONObject("data").optString("url");


                        // A missing name or id ends the flow with an error toast, before any
                        // download starts.
                        if (name == null || TextUtils.isEmpty(name) ||
                                facebookId == null || TextUtils.isEmpty(facebookId)) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.signup_error), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The picture download runs off the main thread, and its onPostExecute
                        // continues with saveNewUser.
                        new ProfilePhotoAsync(pictureUrl).execute();

                    }
                }
        ).executeAsync();


    }

    /**
     * Downloads the picture in doInBackground and passes the file to saveNewUser in onPostExecute
     * on the main thread. The file is null when the download failed.
     */
    class ProfilePhotoAsync extends AsyncTask<String, String, String> {

        public Bitmap bitmap;
        String url;
        public File imageFile;

        public ProfilePhotoAsync(String url) {
            this.url = url;
        }

        @Override
        protected String doInBackground(String... params) {

            imageFile = DownloadImageBitmap(url);

            return null;
        }


        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            saveNewUser(imageFile);

        }

    }

    /**
     * Fetches the URL, decodes it to a Bitmap and writes it as a JPEG to fb_profile_photo.jpg in
     * external storage, replacing any earlier copy. It returns null when the connection or the
     * read throws, because the File is only created after those steps. It blocks on the network,
     * so callers run it off the main thread, as ProfilePhotoAsync does.
     */
    public static File DownloadImageBitmap(String url) {
        Bitmap bm;
        File photo = null;
        InputStream is;
        BufferedInputStream bis;
        try {
            URL aURL = new URL(url);
            URLConnection conn = aURL.openConnection();
            conn.connect();
            is = conn.getInputStream();
            bis = new BufferedInputStream(is);
            bm = BitmapFactory.decodeStream(bis);
            photo = new File(Environment.getExternalStorageDirectory(), "fb_profile_photo.jpg");

            if (photo.exists()) {
                photo.delete();
            }
        } catch (IOException e) {
            Log.e("IMAGE", "Error getting bitmap", e);
            return photo;
        }

        try {
            FileOutputStream fos = new FileOutputStream(photo.getPath());
            // Quality 100 is the highest JPEG quality setting.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            fos.flush();
            fos.close();
        } catch (IOException e) {
            Log.e("PictureDemo", "Exception in photoCallback", e);
        }

        try {
            bis.close();
            is.close();
        } catch (IOException ex) {
            Log.e("IMAGE", "Error getting bitmap", ex);
        }

        return photo;
    }


    /**
     * Asks the initiateProfileImageUpload cloud function to start an upload for a JPG with the
     * given MD5. Gson turns the generic reply into JSON and then into InitiateMediaModel, mapping
     * it onto the model's fields. An error skips the upload and goes straight to the role call.
     */
    private void uploadProfileImage(final String md5) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("md5", md5);
        parameters.put("mediaType", "JPG");

        ParseCloud.callFunctionInBackground("initiateProfileImageUpload", parameters, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                if (e == null) {
                    Log.d(TAG, object.toString());
                    Gson gson = new Gson();
                    String json = gson.toJson(object);

                    final InitiateMediaModel initiateMediaModel = gson.fromJson(json, InitiateMediaModel.class);
                    mUUID = initiateMediaModel.getUuid();
                    uploadToAmazon(initiateMediaModel);

                } else {
                    Log.e(TAG, e.getMessage().toString());
                    setRoleForNewUser();
                }
            }
        });
    }

    /**
     * Starts the PUT in the background with mProfileImageFile, which saveNewUser set before the
     * save.
     */
    private void uploadToAmazon(InitiateMediaModel model) {
        new UploadTask(model.getUploadRequestDescriptorModel(), mProfileImageFile).execute();

    }

    /**
     * Tells the server the upload is finished, sending no parameters. The callback ignores the
     * result and any error and moves on to the role call.
     */
    private void finishingUpload() {
        //calling server function
        Map<String, String> parameters = new HashMap<>();


        ParseCloud.callFunctionInBackground("finishedProfileImageUpload", parameters, new FunctionCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                setRoleForNewUser();

            }
        });

    }


    /**
     * Runs uploadWithOkHttp off the main thread, since it blocks on the network. Its result then
     * picks the next step on the main thread.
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

            // Only a stored file is finished; either way the role is set next.
            if (aBoolean) {
                finishingUpload();
            } else {
                setRoleForNewUser();
            }
        }
    }

    /**
     * Reads the whole file into memory and PUTs it to the descriptor's URL with the Content-Type,
     * x-amz-acl and Content-MD5 values the descriptor supplies. It returns true only for a 2xx
     * response; an I/O failure, including a missing file, returns false. It blocks, so it must run
     * off the main thread.
     */
    public boolean uploadWithOkHttp(UploadRequestDescriptorModel model, File selectedFile) {
        boolean success = false;
        try {
            String contentType = model.getHeaders().getContentType();
            String xAmzAcl = model.getHeaders().getxAmzAcl();
            String hash = model.getHeaders().getContentMd5();

            // The body's media type is parsed from the same Content-Type as the header, so the two
            // agree.
            final MediaType MEDIA_TYPE = MediaType.parse(model.getHeaders().getContentType());

            InputStream in = new FileInputStream(selectedFile);
            byte[] buf;
            buf = new byte[in.available()];
            while (in.read(buf) != -1) ;
            in.close();


            // Post binary file using PUT request
            RequestBody requestBody = RequestBody.create(MEDIA_TYPE, buf);

            // At BASIC level, request and response lines are written through Timber under the
            // OkHttp tag.
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String s) {
                    Timber.tag("OkHttp").d(s);
                }
            });
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);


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

            // execute blocks until the response arrives.
            Response response = client.newCall(request).execute();
            Log.d(TAG, response.toString());
            if (response.isSuccessful()) {
                success = true;
            }
            // Closing the response releases its connection.
            response.close();


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Web view client for the terms page. It cancels loads whose certificate fails validation, and
     * it shows the terms dialog once a page finishes loading.
     */
    private class SSLTolerentWebViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Refuse to load pages whose certificate fails validation
            handler.cancel();

            AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext());
            AlertDialog alertDialog = builder.create();
            String message = "SSL Certificate error.";
            // The message starts from a general text and is replaced for four known primary
            // errors. For example, SSL_EXPIRED gives "The certificate has expired." followed by
            // the question appended below.
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";
                    break;
            }
            message += " Do you want to continue anyway?";

            alertDialog.setTitle("SSL Certificate Error");
            alertDialog.setMessage(message);
            // Through the handler captured above, OK would let the load go on and Cancel would
            // stop it.
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    handler.proceed();
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // md is the dialog built right after loadUrl, so the terms dialog appears only after
            // the page has loaded.
            md.show();
            isDialogShown = true;
        }
    }

}
