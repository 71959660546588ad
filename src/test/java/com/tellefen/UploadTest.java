/*
 * Drives a photo from capture to sale through the real screens and checks what each upload outcome
 * leaves behind: the backend rows, the local capture database and the Uploaded list.
 * sellFromEditor captures a photo, waits for it in the grid, opens the editor, fills it in and
 * taps sell. upload then confirms the dialog, hands the editor's result to MainActivity and runs
 * the upload service that was started, on the test thread. It then polls for the service's finish
 * broadcast and returns it. The field main is set by sellFromEditor and read by upload, so upload
 * needs an editor from sellFromEditor in the same test.
 */
package com.tellefen;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialcamera.CaptureActivity;
import com.afollestad.materialcamera.internal.db.DatabaseHandler;
import com.afollestad.materialcamera.internal.media.MediaModel;
import com.afollestad.materialdialogs.DialogAction;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.tellefen.activity.CaptureEditorActivity;
import com.tellefen.activity.LoginSignupActivity;
import com.tellefen.fragment.sub.CapturedGridFragment;
import com.tellefen.fragment.sub.UploadedFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class UploadTest extends AppTestCase {

    /**
     * Set anew by each sellFromEditor call; upload uses it to deliver the editor's result, so it
     * stays null until a sell has been driven.
     */
    private MainActivity main;

    /**
     * Captures a photo, opens it from the grid and asks to sell it with a title and a tag.
     */
    private CaptureEditorActivity sellFromEditor(String title) throws Exception {
        main = launchMain();
        // launchMain opens the camera at once. Taking that intent from the queue here also means
        // the next getNextStartedActivity returns the editor's intent.
        Intent cameraIntent = Shadows.shadowOf(main).getNextStartedActivity();
        CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class, cameraIntent).setup().get();
        // Called directly instead of through its button. The capture reaches the grid
        // asynchronously, which is why the next step polls.
        camera.capture();
        final RecyclerView grid = list(page(main, CapturedGridFragment.class));
        waitFor("the capture in the grid", new Callable<Boolean>() {
            public Boolean call() {
                // Exactly one item, since each test starts with this single capture; a stray
                // earlier capture would keep the wait from ending.
                return grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1;
            }
        });
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent editIntent = Shadows.shadowOf(main).getNextStartedActivity();
        CaptureEditorActivity editor = Robolectric.buildActivity(CaptureEditorActivity.class, editIntent).setup().get();
        typeAndDone(editor, R.id.title_edit, title);
        addTag(editor, "Harbour");
        // The editor is returned still open, because upload needs its launch intent and the result
        // it set.
        completeRipple(editor.findViewById(R.id.sell));
        return editor;
    }

    /**
     * Sells a captured photo and runs the upload service it starts.
     */
    private Intent sellCapturedPhoto(String title) throws Exception {
        return upload(sellFromEditor(title));
    }

    /**
     * Confirms the sale asked for in the editor and runs the upload service it starts.
     */
    private Intent upload(CaptureEditorActivity editor) throws Exception {
        clickDialogButton(DialogAction.POSITIVE);
        // Plays the role of the system returning from the editor: MainActivity gets the editor's
        // launch intent, request code 35 and the editor's result intent, as it would in
        // onActivityResult.
        Shadows.shadowOf(main).receiveResult(editor.getIntent(), 35, Shadows.shadowOf(editor).getResultIntent());

        // Robolectric records started services without running them. The service is expected to
        // have been started by this point, by the dialog or by MainActivity's result handling.
        Intent service = Shadows.shadowOf(app).getNextStartedService();
        // onHandleIntent is called directly, so the whole upload runs synchronously here. Only
        // delivery of the broadcast is left for the poll below.
        Robolectric.buildService(MediaUploadService.class, service).create().get().onHandleIntent(service);
        waitFor("the upload's broadcast", new Callable<Boolean>() {
            public Boolean call() {
                return finishBroadcast() != null;
            }
        });
        // Read again rather than kept from the poll, because the Callable cannot hand its value
        // out.
        return finishBroadcast();
    }

    /**
     * Scans every broadcast the app has sent in this test and returns the first finish action, or
     * null while there is none yet. The tests here make at most one upload each, so the first
     * match is this test's.
     */
    private Intent finishBroadcast() {
        for (Intent intent : Shadows.shadowOf(app).getBroadcastIntents()) {
            if ("com.tellefen.MEDIA_UPLOAD_FINISH".equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void soldPhotoBecomesAMediaRowAndLeavesTheCaptures() throws Exception {
        ParseUser user = signUp(uniqueEmail());
        final List<String> puts = new ArrayList<>();
        // Every request through the app's client passes here. The interceptor records the second
        // path segment of each URL: for a path /x/covers/y, pathSegments is [x, covers, y] and
        // get(1) gives "covers".
        Reporter.okHttpClient = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            public Response intercept(Chain chain) throws IOException {
                puts.add(chain.request().url().pathSegments().get(1));
                // The request goes on unchanged, so the upload really happens.
                return chain.proceed(chain.request());
            }
        }).build();
        Intent result = sellCapturedPhoto("Boats at dawn");

        // The files go one at a time, in the order of the descriptors: validator, cover, original.
        assertEquals(Arrays.asList("validators", "covers", "originals"), puts);
        // The 0 defaults make a missing extra fail. A size of 1 is the one photo sold.
        assertEquals(Activity.RESULT_OK, result.getIntExtra("com.tellefen.RESULT_DATA_KEY", 0));
        assertEquals(1, result.getIntExtra("com.tellefen.RESULT_DATA_SIZE", 0));
        // The user was made with a unique email, so any Media row created by it comes from this
        // sale.
        List<ParseObject> media = ParseQuery.getQuery("Media").whereEqualTo("createdBy", user).find();
        assertEquals("Boats at dawn", media.get(0).getString("title"));
        // A successful sale empties the capture database, while the failure tests below expect the
        // capture to stay.
        assertEquals(0, new DatabaseHandler(app).getCaptures(10, 0).size());

        // MainActivity's success path swaps the Uploaded tab's placeholder row for the real one.
        final RecyclerView uploaded = list(page(main, UploadedFragment.class));
        waitFor("the uploaded row", new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView.ViewHolder row = uploaded.findViewHolderForAdapterPosition(0);
                // A null holder means the row is not laid out yet, and the wait continues.
                return row != null && row.itemView.findViewById(R.id.progress).getVisibility() == View.GONE;
            }
        });
        TextView title = (TextView) uploaded.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title);
        assertEquals("Boats at dawn", title.getText().toString());
    }

    @Test
    public void signedOutSellerLogsInAndMainActivityResumesTheUpload() throws Exception {
        String email = uniqueEmail();
        signUp(email);
        // The account exists but no session is left, so the sell tap below leads to the login
        // screen instead of the confirm dialog.
        ParseUser.logOut();
        CaptureEditorActivity editor = sellFromEditor("After login");
        // Taken from the editor's own queue, since the editor is what starts the login screen.
        Intent loginIntent = Shadows.shadowOf(editor).getNextStartedActivity();
        final LoginSignupActivity login = Robolectric.buildActivity(LoginSignupActivity.class, loginIntent).setup().get();
        completeRipple(login.findViewById(R.id.login_email_btn));
        idle();
        ((EditText) login.findViewById(R.id.login_email_et)).setText(email);
        ((EditText) login.findViewById(R.id.login_pass_et)).setText(PASSWORD);
        login.findViewById(R.id.login_confirm_btn).performClick();
        waitFor("MainActivity", new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent queued, so it can be taken just below.
                return Shadows.shadowOf(login).peekNextStartedActivity() != null;
            }
        });

        Intent resume = Shadows.shadowOf(login).getNextStartedActivity();
        // The "upload" extra is what makes the new MainActivity show the confirm dialog clicked
        // further down.
        assertTrue(resume.getBooleanExtra("upload", false));
        MainActivity resumed = Robolectric.buildActivity(MainActivity.class, resume).setup().get();
        final RecyclerView grid = list(page(resumed, CapturedGridFragment.class));
        waitFor("the grid", new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null;
            }
        });
        // Here the service is only started, never run; its intent alone is checked.
        clickDialogButton(DialogAction.POSITIVE);
        Intent service = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(MediaUploadService.class.getName(), service.getComponent().getClassName());
        // The title typed before the login detour arrives in the first MediaModel of "media_list",
        // so the edit survived the detour.
        assertEquals("After login", ((MediaModel) ((List<?>) service.getSerializableExtra("media_list")).get(0)).getTitle());
    }

    @Test
    public void refusedFileSendsTheFailureBroadcastAndKeepsTheCapture() throws Exception {
        signUp(uniqueEmail());
        // The storage refuses a PUT whose Content-MD5 is not the one its URL was signed for.
        Reporter.okHttpClient = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            public Response intercept(Chain chain) throws IOException {
                // OkHttp's header() replaces any Content-MD5 the app set, so every PUT through
                // this client carries the same value and none matches its signed URL.
                return chain.proceed(chain.request().newBuilder().header("Content-MD5", "AAAAAAAAAAAAAAAAAAAAAA==").build());
            }
        }).build();
        Intent result = sellCapturedPhoto("Refused");

        // The -1 defaults make a missing extra fail. A code of 0, equal to
        // Activity.RESULT_CANCELED, and a size of 0 mean that nothing was uploaded.
        assertEquals(0, result.getIntExtra("com.tellefen.RESULT_DATA_KEY", -1));
        assertEquals(0, result.getIntExtra("com.tellefen.RESULT_DATA_SIZE", -1));
        // After a failure the capture stays in the local database.
        assertEquals(1, new DatabaseHandler(app).getCaptures(10, 0).size());
    }

    @Test
    public void sessionEndedBeforeTheUploadSendsTheFailureBroadcastAndKeepsTheCapture() throws Exception {
        signUp(uniqueEmail());
        CaptureEditorActivity editor = sellFromEditor("Signed out");
        // The session ends on the server meanwhile, so starting the upload is refused.
        String sessions = master("GET", "/sessions?where=" + URLEncoder.encode(
                "{\"sessionToken\":\"" + ParseUser.getCurrentUser().getSessionToken() + "\"}", "UTF-8"), null);
        // The GET queries Parse's REST /sessions endpoint for the current token. The regex keeps
        // the first objectId in the reply: for {"results":[{"objectId":"ab12",...}]} it yields
        // "ab12", which the DELETE then removes.
        master("DELETE", "/sessions/" + sessions.replaceAll(".*?\"objectId\":\"([^\"]+)\".*", "$1"), null);
        // The device still holds the token locally, so the refusal can only come from the server.
        Intent result = upload(editor);

        assertEquals(0, result.getIntExtra("com.tellefen.RESULT_DATA_KEY", -1));
        assertEquals(0, result.getIntExtra("com.tellefen.RESULT_DATA_SIZE", -1));
        assertEquals(1, new DatabaseHandler(app).getCaptures(10, 0).size());
    }
}
