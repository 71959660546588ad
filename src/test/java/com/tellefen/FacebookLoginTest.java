/*
 * Runs a first Facebook sign-in through LoginSignupActivity. The terms dialog held in field md is
 * accepted, the PayPal dialog is filled in, and the test waits for MainActivity to be started. The
 * backend is first cleared of the account so that the flow takes the new-user path. The current
 * user is then checked for its name, PayPal email, Facebook link and a single Profile row.
 */
package com.tellefen;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.parse.ParseFacebookUtils;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.tellefen.activity.LoginSignupActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FacebookLoginTest extends AppTestCase {

    @Test
    public void firstFacebookSignInGoesThroughTermsAndPayPalToMainActivity() throws Exception {
        // The stand-in account signs up anew only if no earlier run left it on the backend.
        JSONArray users = new JSONObject(master("GET", "/users?limit=1000", null)).getJSONArray("results");
        // The listing asks for up to 1000 users, and any user whose JSON contains STAND_IN_ID is
        // deleted by its objectId.
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).toString().contains(ParseFacebookUtils.STAND_IN_ID)) {
                master("DELETE", "/users/" + users.getJSONObject(i).getString("objectId"), null);
            }
        }

        final LoginSignupActivity activity = Robolectric.buildActivity(LoginSignupActivity.class).setup().get();
        activity.findViewById(R.id.login_fb_btn).performClick();
        final Field termsField = LoginSignupActivity.class.getDeclaredField("md");
        termsField.setAccessible(true);
        waitFor("the terms", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // md is private and stays null until the terms dialog exists.
                return termsField.get(activity) != null;
            }
        });
        MaterialDialog terms = (MaterialDialog) termsField.get(activity);
        WebView page = (WebView) terms.getCustomView();
        assertEquals(activity.getString(R.string.terms_link), Shadows.shadowOf(page).getLastLoadedUrl());
        // The Robolectric WebView loads nothing, so the page-finished callback is fired by hand
        // before the terms are accepted.
        Shadows.shadowOf(page).getWebViewClient().onPageFinished(page, Shadows.shadowOf(page).getLastLoadedUrl());
        terms.getActionButton(DialogAction.POSITIVE).performClick();

        waitFor("the PayPal prompt", new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // The latest dialog counts as the PayPal prompt only once it holds paypal_et.
                return dialog != null && dialog.findViewById(R.id.paypal_et) != null;
            }
        });
        Dialog payPal = ShadowDialog.getLatestDialog();
        ((EditText) payPal.findViewById(R.id.paypal_et)).setText("payouts@example.com");
        completeRipple(payPal.findViewById(R.id.paypal_send_btn));
        waitFor("MainActivity", new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent in place, unlike getNextStartedActivity.
                Intent next = Shadows.shadowOf(activity).peekNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
            }
        });

        ParseUser user = ParseUser.getCurrentUser();
        assertEquals("Stand-in Facebook User", user.getString("name"));
        assertEquals("payouts@example.com", user.getString("payPalEmail"));
        assertTrue(ParseFacebookUtils.isLinked(user));
        // The stand-in's picture became the profile image on the way.
        assertEquals(1, ParseQuery.getQuery("Profile").whereEqualTo("user", user).count());
    }
}
