/*
 * Drives the profile tab of the main activity in three cases. A signed-up user changes the PayPal
 * email and password and logs out. A user who is not signed in is sent to the login screen from
 * the tab each time. Deleting the account clears local data and the server record. openProfile
 * launches the main activity and taps the profile tab, idling so that its page is built.
 */
package com.tellefen;

import android.os.Environment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.parse.ParseUser;
import com.tellefen.activity.LoginSignupActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ProfileTest extends AppTestCase {

    private MainActivity openProfile() {
        MainActivity main = launchMain();
        main.findViewById(R.id.tab_profile).performClick();
        idle();
        return main;
    }


    @Test
    public void payPalEmailAndPasswordChangeReachTheServerThenLogOut() throws Exception {
        String email = uniqueEmail();
        signUp(email);
        MainActivity main = openProfile();

        ((EditText) main.findViewById(R.id.paypal_email)).setText("payouts@example.com");
        // A keyboard's Next comes without a key event.
        ((EditText) main.findViewById(R.id.paypal_email)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        // Each change is confirmed by its toast before the next one starts.
        completeRipple(main.findViewById(R.id.paypal_btn));
        waitForToast("PayPal email updated.");
        ((EditText) main.findViewById(R.id.pass_change_current)).setText(PASSWORD);
        ((EditText) main.findViewById(R.id.pass_change_1)).setText("new-secret");
        ((EditText) main.findViewById(R.id.pass_change_2)).setText("new-secret");
        completeRipple(main.findViewById(R.id.password_btn));
        waitForToast("Password changed successfully.");

        completeRipple(main.findViewById(R.id.logout_btn));
        // Logging out clears the current user and starts LoginSignupActivity.
        assertNull(ParseUser.getCurrentUser());
        assertEquals(LoginSignupActivity.class.getName(),
                Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Logging in again with the new password proves that both changes reached the server.
        assertEquals("payouts@example.com", ParseUser.logIn(email, "new-secret").getString("payPalEmail"));
    }

    @Test
    public void backFromTheLoginScreenOpenedByTheProfileTabLeavesTheTabWorking() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Two rounds check that the tab still opens the login screen after the main activity
        // returns to the foreground.
        for (int tap = 0; tap < 2; tap++) {
            main.findViewById(R.id.tab_profile).performClick();
            idle();
            // getNextStartedActivity consumes the intent, so the second round sees only its own
            // start.
            assertEquals(LoginSignupActivity.class.getName(),
                    Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            // Back from the login screen.
            controller.pause().stop().restart().start().resume();
        }
    }

    @Test
    public void deletedAccountLeavesNoLocalData() throws Exception {
        final String id = signUp(uniqueEmail()).getObjectId();
        addCapture("kept", 1000);
        MainActivity main = openProfile();

        completeRipple(main.findViewById(R.id.delete_account_btn));
        clickDialogButton(DialogAction.POSITIVE);
        // Deletion counts as done once the .reporter folder on external storage no longer exists.
        final File localData = new File(Environment.getExternalStorageDirectory(), ".reporter");
        waitFor("the local data to go", new Callable<Boolean>() {
            public Boolean call() {
                return !localData.exists();
            }
        });
        assertNull(ParseUser.getCurrentUser());
        // The URL-encoded where filter selects the deleted user's objectId, and an empty results
        // list means the server record is gone.
        assertEquals("{\"results\":[]}", master("GET", "/users?where=%7B%22objectId%22%3A%22" + id + "%22%7D", null));
    }
}
