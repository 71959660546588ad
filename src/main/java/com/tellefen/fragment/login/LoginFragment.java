/*
 * Signs a user in with email and password and offers a forgot-password dialog. The send button
 * passes the typed credentials to ParseUser.logInInBackground. On success, setDeviceToUser links
 * the current installation to the user and saves it, then setRoleForNewUser calls a cloud function
 * and finally notifies the host activity through the listener captured in onAttach. The dialog is
 * kept in md so that the reset callback and onDestroyView can both dismiss it.
 */
package com.tellefen.fragment.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.andexert.library.RippleView;
import com.parse.FunctionCallback;
import com.parse.LogInCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;
import com.parse.SaveCallback;
import com.tellefen.R;
import com.tellefen.controller.UserAuthenticationListener;
import com.tellefen.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles Login using email and password
 */


public class LoginFragment extends Fragment {

    private static final String TAG = LoginFragment.class.getSimpleName();

    @BindView(R.id.login_email_et)
    EditText emailEt;
    @BindView(R.id.login_pass_et)
    EditText passEt;
    @BindView(R.id.login_confirm_btn)
    RippleView sendBtn;
    @BindView(R.id.forgot_text)
    TextView forgotText;
    String email, password;

    /**
     * Captured in onAttach by casting the host activity; stays null when the activity does not
     * implement the interface, because the cast failure is only logged.
     */
    private UserAuthenticationListener mUserAuthenticationListener;
    /**
     * Rebuilt on every tap of the forgot link, so it holds only the most recently opened dialog.
     */
    private AlertDialog md;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Must run before any login completes, since the final step of the login chain calls
            // this listener.
            mUserAuthenticationListener = (UserAuthenticationListener) activity;
        } catch (ClassCastException e) {
            Log.e(TAG, e.getMessage().toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.login_email, container, false);
        ButterKnife.bind(this, result);

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are taken exactly as typed, without trimming or checking, so empty
                // fields are still sent to Parse.
                email = emailEt.getText().toString();
                password = passEt.getText().toString();

                ParseUser.logInInBackground(email, password, new LogInCallback() {
                    @Override
                    public void done(ParseUser user, ParseException e) {
                        // Parse signals a failed login with a null user; every such reply,
                        // whatever its cause, gets the same toast.
                        if (user!= null) {
                            setDeviceToUser();
                        } else if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.no_user_exists, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        forgotText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inflated with a null parent because the dialog supplies its own container once
                // it is shown.
                View forgotView = getActivity().getLayoutInflater().inflate(R.layout.forgot_dialog, null);
                final InputMethodManager systemService = (InputMethodManager) getActivity().getSystemService(Context
                        .INPUT_METHOD_SERVICE);

                md = new AlertDialog.Builder(getActivity())
                        .setView(forgotView)
                        .setCancelable(true)
                        .create();
                // Window features have to be requested before the dialog's content is installed,
                // which is why this comes before show() below.
                md.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // FLAG_SECURE keeps the dialog's contents out of screenshots and off non-secure
                // displays.
                md.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager
                        .LayoutParams.FLAG_SECURE);
                // Places the dialog near the top of the screen, horizontally centred and 200
                // pixels down, instead of at the default centred position.
                WindowManager.LayoutParams wmlp = md.getWindow().getAttributes();
                wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                wmlp.y = 200;


                final EditText forgotEt = (EditText) forgotView.findViewById(R.id.forgot_email_et);
                // Runs on every focus change, whether focus is gained or lost. Posting defers the
                // keyboard request until the view is attached to the dialog window.
                forgotEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        forgotEt.post(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context
                                        .INPUT_METHOD_SERVICE);
                                imm.showSoftInput(forgotEt,InputMethodManager.SHOW_IMPLICIT);
                            }
                        });
                    }
                });
                // Taking focus here fires the listener above, so the keyboard comes up along with
                // the dialog.
                forgotEt.requestFocus();
                // This local variable shadows the login button field and refers to the dialog's
                // own send button.
                final RippleView sendBtn = (RippleView) forgotView.findViewById(R.id.forgot_send_btn);
                sendBtn.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {
                        // A reset is requested only for a non-empty text that Utils.isValidEmail
                        // accepts; any other input makes the tap do nothing.
                        if (forgotEt.getText()!=null && forgotEt.getText().toString().length()>0 && Utils.isValidEmail
                                (forgotEt.getText().toString())) {
                            String emailStr = forgotEt.getText().toString();
                            ParseUser.requestPasswordResetInBackground(emailStr, new RequestPasswordResetCallback() {
                                @Override
                                public void done(ParseException e) {
                                    // The screen may be gone by the time the reply arrives.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    // On success the dialog closes. On failure it stays open so
                                    // the user can edit the address and retry.
                                    if (e == null) {
                                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string
                                                .pass_change_alert), Toast.LENGTH_SHORT).show();
                                        md.dismiss();
                                    } else {
                                        Toast.makeText(getActivity(), "Something went wrong please try again!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }
                });
                md.show();
            }
        });

        return result;
    }

    /**
     * Sends the current installation's objectId, which is null if there is no installation, to the
     * cloud function. The callback notifies the listener whatever the function returns, even on
     * error.
     */
    private void setRoleForNewUser() {
        String installationId = null;
        if (ParseInstallation.getCurrentInstallation()!=null) {
            installationId = ParseInstallation.getCurrentInstallation().getObjectId();
        }
        Map<String, Object> parameters = new HashMap<String, Object>();
        // HashMap accepts a null value, so a missing installation id is still sent under this key.
        parameters.put("installationId", installationId);
        ParseCloud.callFunctionInBackground("setUpRoleForSellerWithInstallation", parameters, new
                FunctionCallback<HashMap<String, Object>>() {
                    @Override
                    public void done(HashMap<String, Object> object, ParseException e) {
                        mUserAuthenticationListener.onUserAuthenticated();
                    }
                });
    }

    /**
     * Called only after a successful login. It stores the current user under "user" on this
     * device's installation and saves it in the background.
     */
    void setDeviceToUser() {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        if (ParseUser.getCurrentUser()!=null) {
            installation.put("user", ParseUser.getCurrentUser());
        }
        installation.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e!=null) {
                    Log.d(TAG, e.getMessage().toString());
                }
                // Runs after the save whether or not it failed, so the role step and the listener
                // notification always follow a login.
                setRoleForNewUser();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // An open forgot-password dialog goes with the screen that shows it.
        if (md != null) {
            md.dismiss();
        }
    }
}
