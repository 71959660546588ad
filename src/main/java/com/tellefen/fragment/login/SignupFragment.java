/*
 * Builds the sign-up screen and creates the account. After the layout is inflated and bound, the
 * send ripple is wired: when its animation ends, the name, email, password and terms switch are
 * checked. A Parse user is then built and signed up in the background, and the callback either
 * goes on with setDeviceToUser or shows an error toast. Tapping the terms text opens the terms
 * link.
 */
package com.tellefen.fragment.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.andexert.library.RippleView;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;
import com.tellefen.R;
import com.tellefen.utils.Utils;

/**
 * Handles sign up with name, email and password. The email, password and send views, the host
 * listener and the installation and role steps after the account exists are LoginFragment's.
 */
public class SignupFragment extends LoginFragment {

    @BindView(R.id.name_et)
    EditText nameEt;
    @BindView(R.id.terms_toggle)
    SwitchCompat termsToggle;
    @BindView(R.id.terms_text)
    TextView termsText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // False because the fragment manager attaches the returned view itself.
        View result = inflater.inflate(R.layout.signup_email, container, false);
        // Must come before the listeners below, which read the bound fields, the inherited sendBtn
        // among them.
        ButterKnife.bind(this, result);

        // Runs when the ripple animation finishes, not at the touch.
        sendBtn.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                String name = nameEt.getText().toString();
                String email = emailEt.getText().toString();
                String password = passEt.getText().toString();
                // Incomplete input or terms not accepted: nothing is sent.
                if (TextUtils.isEmpty(name) || !Utils.isValidEmail(email) || TextUtils.isEmpty(password)
                        || !termsToggle.isChecked()) {
                    Toast.makeText(getActivity(), R.string.signup_incomplete, Toast.LENGTH_SHORT).show();
                    return;
                }
                ParseUser user = new ParseUser();
                // The address is used as the username too, so two sign-ups with one address clash
                // on the unique username.
                user.setUsername(email);
                user.setEmail(email);
                user.setPassword(password);
                user.put("name", name);
                user.signUpInBackground(new SignUpCallback() {
                    @Override
                    public void done(ParseException e) {
                        // A null exception means the account exists and is now the current user,
                        // so the device and role steps can follow.
                        if (e == null) {
                            setDeviceToUser();
                        } else {
                            // Every failure, such as a taken username, gets the same toast; the
                            // exception itself is not shown.
                            Toast.makeText(getActivity(), R.string.signup_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL comes from a string resource and goes to whichever app handles VIEW for
                // it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.terms_link))));
            }
        });
        return result;
    }
}
