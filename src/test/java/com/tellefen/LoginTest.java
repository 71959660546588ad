/*
 * Tests e-mail sign-in and sign-up on LoginSignupActivity, plus the password-reset dialog.
 * openEmailForm opens the form behind a chooser button, waitForStart waits until a given activity
 * has been started, and mailed looks for a mail file under stubs/backend/data/mail. Each login
 * test creates an account with signUp and then logs out, so the form starts with no current user.
 */
package com.tellefen;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.parse.ParseUser;
import com.tellefen.activity.LoginSignupActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTestCase {

    private LoginSignupActivity openEmailForm(int chooserButton) throws Exception {
        LoginSignupActivity activity = Robolectric.buildActivity(LoginSignupActivity.class).setup().get();
        // idle lets any work posted by the click run before the form is used.
        completeRipple(activity.findViewById(chooserButton));
        idle();
        return activity;
    }

    private static void waitForStart(final LoginSignupActivity activity, final Class<?> started) {
        waitFor(started.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent queued, so the same start can still be read later.
                Intent next = Shadows.shadowOf(activity).peekNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(started.getName());
            }
        });
    }


    private static boolean mailed(String email) {
        boolean mailed = false;
        for (File mail : new File("stubs/backend/data/mail").listFiles()) {
            // |= keeps the result true once any file name ends with the email plus ".txt".
            mailed |= mail.getName().endsWith(email + ".txt");
        }
        return mailed;
    }

    @Test
    public void logInWithEmailRefusesAWrongPasswordAndResetsAForgottenOne() throws Exception {
        final String email = uniqueEmail();
        signUp(email);
        ParseUser.logOut();
        LoginSignupActivity activity = openEmailForm(R.id.login_email_btn);

        ((EditText) activity.findViewById(R.id.login_email_et)).setText(email);
        ((EditText) activity.findViewById(R.id.login_pass_et)).setText("wrong");
        activity.findViewById(R.id.login_confirm_btn).performClick();
        waitForToast(activity.getString(R.string.no_user_exists));

        activity.findViewById(R.id.forgot_text).performClick();
        Dialog forgot = ShadowDialog.getLatestDialog();
        ((EditText) forgot.findViewById(R.id.forgot_email_et)).setText(email);
        completeRipple(forgot.findViewById(R.id.forgot_send_btn));
        waitForToast(activity.getString(R.string.pass_change_alert));
        // The reset request must also leave a mail file for this address.
        assertTrue(mailed(email));

        ((EditText) activity.findViewById(R.id.login_pass_et)).setText(PASSWORD);
        activity.findViewById(R.id.login_confirm_btn).performClick();
        waitForStart(activity, MainActivity.class);
        assertEquals(email, ParseUser.getCurrentUser().getEmail());
    }

    @Test
    public void signUpNeedsAValidEmailThenCreatesTheAccount() throws Exception {
        LoginSignupActivity activity = openEmailForm(R.id.signup_email_btn);
        ((EditText) activity.findViewById(R.id.name_et)).setText("New Seller");
        ((EditText) activity.findViewById(R.id.signup_email_et)).setText("not-an-email");
        ((EditText) activity.findViewById(R.id.signup_pass_et)).setText(PASSWORD);
        activity.findViewById(R.id.terms_toggle).performClick();
        // The sign-up with an invalid email is refused, so after idling there is still no current
        // user.
        completeRipple(activity.findViewById(R.id.signup_confirm_btn));
        idle();
        assertNull(ParseUser.getCurrentUser());

        String email = uniqueEmail();
        ((EditText) activity.findViewById(R.id.signup_email_et)).setText(email);
        completeRipple(activity.findViewById(R.id.signup_confirm_btn));
        waitForStart(activity, MainActivity.class);
        assertEquals(email, ParseUser.getCurrentUser().getEmail());
        assertEquals("New Seller", ParseUser.getCurrentUser().getString("name"));
    }

    @Test
    public void leavingBeforeThePasswordResetReplyDoesNotCrash() throws Exception {
        final String email = uniqueEmail();
        signUp(email);
        ParseUser.logOut();
        ActivityController<LoginSignupActivity> controller = Robolectric.buildActivity(LoginSignupActivity.class).setup();
        completeRipple(controller.get().findViewById(R.id.login_email_btn));
        idle();
        controller.get().findViewById(R.id.forgot_text).performClick();
        Dialog forgot = ShadowDialog.getLatestDialog();
        ((EditText) forgot.findViewById(R.id.forgot_email_et)).setText(email);
        completeRipple(forgot.findViewById(R.id.forgot_send_btn));
        // The activity is destroyed before the reset reply has been handled.
        controller.pause().stop().destroy();

        // The reply comes to the main thread once the server has sent the mail.
        waitFor("the reset mail", new Callable<Boolean>() {
            public Boolean call() {
                return mailed(email);
            }
        });
        // Waiting one more second lets that reply be handled with the activity already destroyed.
        // The test fails only if handling it throws.
        final long replied = System.currentTimeMillis() + 1000;
        waitFor("the reply", new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > replied;
            }
        });
    }
}
