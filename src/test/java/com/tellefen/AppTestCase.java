/*
 * Base class for the app's Robolectric tests, which talk to a locally started Parse backend.
 * Before each test it takes the application and grants storage writes. After each test it resets
 * Parse's static state so the next test's application can initialize Parse again. Helpers launch
 * MainActivity, find pager pages and lists, pump the main looper until a condition or toast
 * appears, and fire ripple completions. Others seed captures, type, tag, tap dialogs, and create
 * users and Media rows, the rows through master-key REST calls.
 */
package com.tellefen;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialcamera.internal.db.DatabaseHandler;
import com.afollestad.materialcamera.internal.media.LocationModel;
import com.afollestad.materialcamera.internal.media.MediaModel;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.fail;

/**
 * Runs the app under Robolectric against the backend that stubs/backend/start.sh started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Every account signUp creates uses this password, so tests can log in with it.
     */
    protected static final String PASSWORD = "secret-1";
    /**
     * Base URL for master(); paths such as /classes/Media are appended.
     */
    private static final String SERVER = "http://127.0.0.1:1337/parse";

    protected Reporter app;

    @Before
    public void grantStorage() {
        // Robolectric gives each test a new application, so this is reassigned every time.
        app = (Reporter) RuntimeEnvironment.getApplication();
        // Lets the code under test write the .reporter folder on external storage.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void destroyParse() throws Exception {
        // Reporter initializes Parse for each test's application and Parse keeps that in statics:
        // they are reset as Parse.destroy() does, less its offline queue, which has no
        // connectivity listener to remove under Robolectric.
        Field queue = Parse.class.getDeclaredField("eventuallyQueue");
        queue.setAccessible(true);
        // The field is static, so null is passed as the instance.
        queue.set(null, null);
        // Looked up by name and made accessible, as these classes and methods are not public.
        Method getInstance = Class.forName("com.parse.ParseCorePlugins").getDeclaredMethod("getInstance");
        getInstance.setAccessible(true);
        Object corePlugins = getInstance.invoke(null);
        Method resetCore = corePlugins.getClass().getDeclaredMethod("reset");
        resetCore.setAccessible(true);
        resetCore.invoke(corePlugins);
        Method resetPlugins = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
        resetPlugins.setAccessible(true);
        resetPlugins.invoke(null);
    }

    protected MainActivity launchMain() {
        // setup() takes the activity through create, start and resume, and makes it visible.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The page of the Media tab's pager that is of the given class.
     */
    protected static <T extends Fragment> T page(MainActivity activity, Class<T> pageClass) {
        // Tag "0" is the Media tab's fragment; its pager pages are its child fragments.
        Fragment media = activity.getSupportFragmentManager().findFragmentByTag("0");
        for (Fragment fragment : media.getChildFragmentManager().getFragments()) {
            if (pageClass.isInstance(fragment)) {
                return pageClass.cast(fragment);
            }
        }
        throw new AssertionError("no page " + pageClass.getSimpleName());
    }

    protected static RecyclerView list(Fragment fragment) {
        return (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
    }

    /**
     * Runs the main looper until the condition holds, as callbacks of network calls land there.
     */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        // A 30 second deadline; each pass runs queued main-looper work, tests the condition and
        // sleeps 20 ms so background threads can progress.
        long end = System.currentTimeMillis() + 30000;
        try {
            while (System.currentTimeMillis() < end) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception from the condition fails the test with the description and the cause.
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    protected static void waitForToast(final String text) {
        waitFor("the toast " + text, new Callable<Boolean>() {
            public Boolean call() {
                // Only the latest toast counts, so a later toast hides an earlier match.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * What a finished ripple animation does.
     */
    protected static void completeRipple(View view) throws Exception {
        // The listener is private, so it is read by reflection and called directly, without
        // running the animation.
        Field listener = RippleView.class.getDeclaredField("onCompletionListener");
        listener.setAccessible(true);
        ((RippleView.OnRippleCompleteListener) listener.get(view)).onComplete((RippleView) view);
    }

    /**
     * A photo capture in the database, as the camera leaves it; returns it with its row id.
     */
    protected MediaModel addCapture(String folder, long captureTime) {
        MediaModel media = new MediaModel();
        media.setType("image");
        media.setOrientationType(2);
        media.setWidth("320");
        media.setHeight("240");
        // The path points into .reporter/<folder>/, but no file is written there.
        media.setImageFile(new File(Environment.getExternalStorageDirectory(), ".reporter/" + folder + "/photo.jpg").getPath());
        // Needed because the handler refuses a capture without a hash and returns -1.
        media.setMd5Hash("0");
        media.setCaptureTime(captureTime);
        media.setLocationModel(new LocationModel());
        DatabaseHandler db = new DatabaseHandler(app);
        // addCapture returns the new row id, which the model keeps for later reads and updates.
        media.setId(db.addCapture(media).intValue());
        db.close();
        return media;
    }

    /**
     * Types into the field and presses the keyboard's Done.
     */
    protected static void typeAndDone(Activity activity, int id, String text) {
        EditText field = (EditText) activity.findViewById(id);
        field.setText(text);
        // Fires the editor action listener as the keyboard's Done key would.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * Opens the tag panel, types the tag and taps its Add.
     */
    protected static void addTag(Activity activity, String tag) {
        activity.findViewById(R.id.add_tag_btn).performClick();
        ((EditText) activity.findViewById(R.id.tag_search_et)).setText(tag);
        activity.findViewById(R.id.search_title).performClick();
    }

    protected static void clickDialogButton(DialogAction which) {
        // Idling first lets the dialog show; idling afterwards runs what the click posts.
        idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(which).performClick();
        idle();
    }

    protected static String uniqueEmail() {
        // nanoTime keeps addresses distinct across tests and runs, so sign-ups do not meet an
        // existing username.
        return "user" + System.nanoTime() + "@example.com";
    }

    protected static ParseUser signUp(String email) throws ParseException {
        ParseUser user = new ParseUser();
        user.setUsername(email);
        user.setEmail(email);
        user.setPassword(PASSWORD);
        user.put("name", "Test Seller");
        // Blocks until the server answers, and leaves this user as the current Parse user.
        user.signUp();
        return user;
    }

    /**
     * A REST call with the master key, as only the backend's owner makes (sales, for one).
     */
    protected static String master(String method, String path, String json) throws Exception {
        // The application id and master key headers; the master key lets the call bypass ACLs and
        // class permissions.
        Request.Builder request = new Request.Builder().url(SERVER + path)
                .header("X-Parse-Application-Id", "tellefen")
                .header("X-Parse-Master-Key", "tellefen-master");
        // A null json sends no body, as GET and DELETE need.
        request.method(method, json == null ? null : RequestBody.create(MediaType.parse("application/json"), json));
        Response response = new OkHttpClient().newCall(request.build()).execute();
        String body = response.body().string();
        // Any non-2xx status fails the test with the method, the path and the server's reply.
        if (!response.isSuccessful()) {
            throw new AssertionError(method + " " + path + ": " + body);
        }
        return body;
    }

    /**
     * A Media row of the user as finishedMediaUpload leaves it; returns its objectId.
     */
    protected static String createMedia(ParseUser user, String title, String extraJson) throws Exception {
        // Built by concatenation: title goes in unescaped, and extraJson is placed just before the
        // closing brace, so it must be empty or start with a comma and more fields. The ACL lets
        // only the owner read and write.
        String json = "{\"title\":\"" + title + "\",\"uuid\":\"" + System.nanoTime() + "\",\"price\":5,"
                + "\"currency\":\"USD\",\"tagNames\":[\"news\"],\"coverFileName\":\"c.jpg\",\"originalFileName\":\"o.jpg\","
                + "\"soldCount\":0,\"archived\":false,\"createdAtDay\":\"2026-12-18\",\"location\":{},"
                + "\"createdBy\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"" + user.getObjectId() + "\"},"
                + "\"ACL\":{\"" + user.getObjectId() + "\":{\"read\":true,\"write\":true}}" + extraJson + "}";
        String body = master("POST", "/classes/Media", json);
        // Keeps just the objectId value: a reply {"objectId":"ab12","createdAt":...} yields ab12.
        return body.replaceAll(".*\"objectId\":\"([^\"]+)\".*", "$1");
    }
}
