/*
 * Tests the Uploaded, Sold and Archived lists by seeding Media rows straight on the backend for a
 * fresh user and then driving MainActivity. The usual path is: wait for a row by title, tap it to
 * capture the editor's intent, build the editor, act, wait for it to finish, then pass its result
 * code and intent back to MainActivity with receiveResult. The lists load asynchronously, so every
 * check is preceded by a waitFor poll. Backend state is confirmed through master reads that search
 * the returned text.
 */
package com.tellefen;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.afollestad.materialcamera.internal.media.MediaModel;
import com.parse.ParseUser;
import com.tellefen.activity.ArchivedEditorActivity;
import com.tellefen.activity.SoldEditorActivity;
import com.tellefen.activity.UploadEditorActivity;
import com.tellefen.fragment.sub.ArchivedFragment;
import com.tellefen.fragment.sub.SoldFragment;
import com.tellefen.fragment.sub.UploadedFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The Uploaded, Sold and Archived lists and their editors, against media on the backend.
 */
public class UploadedMediaTest extends AppTestCase {

    /**
     * Only position 0 is checked, so callers wait for the title they expect at the top of the
     * list.
     */
    private static void waitForRow(final RecyclerView list, final String title) {
        waitFor("a row titled " + title, new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
                // A row that is not laid out yet gives a null holder and keeps the wait going.
                return row != null && title.equals(((TextView) row.itemView.findViewById(R.id.title)).getText().toString());
            }
        });
    }

    private static void waitForFinish(String what, final Activity editor) {
        waitFor(what, new Callable<Boolean>() {
            public Boolean call() {
                // Becomes true once the editor calls finish(), after which its result code and
                // intent can be read from the shadow.
                return editor.isFinishing();
            }
        });
    }

    /**
     * Expects the row to be laid out, which is why callers call it only after a wait on the same
     * list.
     */
    private static String titleAt(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title)).getText().toString();
    }

    /**
     * Returns null when the tap starts nothing, as the archive test relies on.
     */
    private static Intent openRow(MainActivity main, RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return Shadows.shadowOf(main).getNextStartedActivity();
    }

    private MainActivity launchMainPastCamera() {
        MainActivity main = launchMain();
        // Drops the camera intent that launchMain starts, so openRow's getNextStartedActivity
        // returns the editor's intent instead.
        Shadows.shadowOf(main).getNextStartedActivity();
        return main;
    }

    @Test
    public void uploadedTabListsTheUsersMediaAndAnEditOfTheSecondRowIsShownInPlace() throws Exception {
        ParseUser user = signUp(uniqueEmail());
        String mediaId = createMedia(user, "Lighthouse", "");
        createMedia(user, "Harbour", "");
        MainActivity main = launchMainPastCamera();
        RecyclerView uploaded = list(page(main, UploadedFragment.class));
        // Harbour was created last and is awaited at position 0, so the newest row comes first and
        // Lighthouse, the row mediaId names, sits at position 1.
        waitForRow(uploaded, "Harbour");

        // Opens position 1, which is Lighthouse.
        Intent edit = openRow(main, uploaded, 1);
        UploadEditorActivity editor = Robolectric.buildActivity(UploadEditorActivity.class, edit).setup().get();
        typeAndDone(editor, R.id.title_edit, "Lighthouse at night");
        completeRipple(editor.findViewById(R.id.modify));
        waitForFinish("the edit to be saved", editor);
        // The same code 39 is passed back to MainActivity below.
        assertEquals(39, Shadows.shadowOf(editor).getResultCode());
        assertTrue(master("GET", "/classes/Media/" + mediaId, null).contains("\"title\":\"Lighthouse at night\""));
        Shadows.shadowOf(main).receiveResult(edit, 39, Shadows.shadowOf(editor).getResultIntent());
        // The count stays at 2 with Harbour at 1, so the edit replaced the Lighthouse row and
        // added none. The edited row is expected at position 0.
        waitForRow(uploaded, "Lighthouse at night");
        assertEquals(2, uploaded.getAdapter().getItemCount());
        assertEquals("Harbour", titleAt(uploaded, 1));
    }

    @Test
    public void editorSavesAFixedPriceOfMediaWithoutTagsAndTakesALonePointForNoPrice() throws Exception {
        ParseUser user = signUp(uniqueEmail());
        // The extra JSON gives the row an empty tagNames array, so the editor has to save a media
        // with no tags.
        String mediaId = createMedia(user, "Untagged", ",\"tagNames\":[]");
        MainActivity main = launchMainPastCamera();
        RecyclerView uploaded = list(page(main, UploadedFragment.class));
        waitForRow(uploaded, "Untagged");
        Intent edit = openRow(main, uploaded, 0);
        UploadEditorActivity editor = Robolectric.buildActivity(UploadEditorActivity.class, edit).setup().get();
        editor.findViewById(R.id.price_item_4).performClick();
        completeRipple(editor.findViewById(R.id.modify));
        waitForFinish("the edit to be saved", editor);
        // Choosing price_item_4 must store a price of 20 on the backend.
        assertTrue(master("GET", "/classes/Media/" + mediaId, null).contains("\"price\":20"));

        // A second editor built from the same edit intent, used to try input that must be refused.
        UploadEditorActivity again = Robolectric.buildActivity(UploadEditorActivity.class, edit).setup().get();
        // A keyboard's Next comes without a key event and commits nothing.
        for (int field : new int[]{R.id.title_edit, R.id.tag_search_et, R.id.price_item_more}) {
            ((EditText) again.findViewById(field)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        }
        again.findViewById(R.id.price_custom_btn).performClick();
        // A lone "." as the custom price.
        typeAndDone(again, R.id.price_item_more, ".");
        completeRipple(again.findViewById(R.id.modify));
        idle();
        // Modify with that price leaves the editor open and the custom price button visible, so
        // "." is not taken as a price.
        assertFalse(again.isFinishing());
        assertEquals(View.VISIBLE, again.findViewById(R.id.price_custom_btn).getVisibility());
    }

    @Test
    public void placeholdersOfStartedUploadsAreReplacedInPlaceByTheUploadedMedia() throws Exception {
        ParseUser user = signUp(uniqueEmail());
        MainActivity main = launchMainPastCamera();
        // The fragment is kept so that its upload-started hook can be called directly, without
        // running the service.
        UploadedFragment fragment = page(main, UploadedFragment.class);
        final RecyclerView uploaded = list(fragment);
        waitFor("the empty list", new Callable<Boolean>() {
            public Boolean call() {
                return uploaded.getAdapter() != null;
            }
        });
        ArrayList<MediaModel> started = new ArrayList<>();
        for (String title : new String[]{"First", "Second"}) {
            MediaModel media = addCapture(title, 1000);
            media.setTitle(title);
            media.setPrice("0");
            media.setTagNames(new ArrayList<>(Arrays.asList("news")));
            started.add(media);
        }
        fragment.onCaptureUploadStarted(started);
        idle();
        // Started uploads show at once as rows with a visible progress view.
        assertEquals(View.VISIBLE, uploaded.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.progress).getVisibility());

        // The service uploads the list in order and announces both when the last is done.
        createMedia(user, "First", "");
        createMedia(user, "Second", "");
        // Sent by the test itself. Its size of 2 matches the two Media rows just created, which
        // the reload after it can find.
        app.sendBroadcast(new Intent("com.tellefen.MEDIA_UPLOAD_FINISH")
                .putExtra("com.tellefen.RESULT_DATA_KEY", Activity.RESULT_OK)
                .putExtra("com.tellefen.RESULT_DATA_SIZE", 2));
        // Second was created last, so it is expected at 0 and First at 1. The poll after it waits
        // until the progress view at 1 is gone, meaning both placeholders have been replaced.
        waitForRow(uploaded, "Second");
        waitFor("both rows uploaded", new Callable<Boolean>() {
            public Boolean call() {
                return uploaded.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.progress).getVisibility() == View.GONE;
            }
        });
        assertEquals(2, uploaded.getAdapter().getItemCount());
        // Still two rows, so the placeholders were replaced and none were added.
        assertEquals("First", titleAt(uploaded, 1));
    }

    @Test
    public void soldTabListsMediaWithSalesMostSoldFirst() throws Exception {
        ParseUser user = signUp(uniqueEmail());
        createMedia(user, "Not sold", "");
        String mediaId = createMedia(user, "Sold twice", "");
        // soldCount is written straight through the backend, not through the app.
        master("PUT", "/classes/Media/" + mediaId, "{\"soldCount\":2}");
        // Sold later, so updated more recently, but fewer times.
        master("PUT", "/classes/Media/" + createMedia(user, "Sold once", ""), "{\"soldCount\":1}");
        MainActivity main = launchMainPastCamera();
        RecyclerView sold = list(page(main, SoldFragment.class));
        waitForRow(sold, "Sold twice");

        assertEquals(2, sold.getAdapter().getItemCount());
        // Not sold is left out, and a count of 2 comes before a count of 1 even though Sold once
        // was updated later.
        assertEquals("Sold once", titleAt(sold, 1));
        TextView count = (TextView) sold.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sold_count);
        // The count text comes from soldCount, here 2.
        assertEquals("Sold 2 times", count.getText().toString());
    }

    @Test
    public void soldMediaArchivedFromTheSoldEditorLeaveSoldAndUploadedForArchived() throws Exception {
        ParseUser user = signUp(uniqueEmail());
        String mediaId = createMedia(user, "Sold once", "");
        master("PUT", "/classes/Media/" + mediaId, "{\"soldCount\":1}");
        MainActivity main = launchMainPastCamera();
        RecyclerView uploaded = list(page(main, UploadedFragment.class));
        RecyclerView sold = list(page(main, SoldFragment.class));
        waitForRow(uploaded, "Sold once");
        waitForRow(sold, "Sold once");

        Intent edit = openRow(main, sold, 0);
        SoldEditorActivity editor = Robolectric.buildActivity(SoldEditorActivity.class, edit).setup().get();
        // The delete view archives the media, as the wait below and the Archived list show.
        editor.findViewById(R.id.delete_media_view).performClick();
        waitForFinish("the archive", editor);
        // Code 40 with the sold editor's result intent must clear the row from both the Sold and
        // the Uploaded lists.
        Shadows.shadowOf(main).receiveResult(edit, 40, Shadows.shadowOf(editor).getResultIntent());
        waitForRow(list(page(main, ArchivedFragment.class)), "Sold once");
        assertEquals(0, sold.getAdapter().getItemCount());
        assertEquals(0, uploaded.getAdapter().getItemCount());
    }

    @Test
    public void archivedMediaIsListedAndRestored() throws Exception {
        ParseUser user = signUp(uniqueEmail());
        createMedia(user, "Kept", "");
        // Created last, so Old news is at position 0 of Uploaded.
        final String mediaId = createMedia(user, "Old news", "");
        MainActivity main = launchMainPastCamera();
        RecyclerView uploaded = list(page(main, UploadedFragment.class));
        waitForRow(uploaded, "Old news");

        Intent edit = openRow(main, uploaded, 0);
        UploadEditorActivity editor = Robolectric.buildActivity(UploadEditorActivity.class, edit).setup().get();
        editor.findViewById(R.id.delete_media_view).performClick();
        waitForFinish("the archive", editor);
        // Code 36 comes from the upload editor's archive and is passed back as it stands.
        assertEquals(36, Shadows.shadowOf(editor).getResultCode());
        Shadows.shadowOf(main).receiveResult(edit, 36, Shadows.shadowOf(editor).getResultIntent());
        final RecyclerView archived = list(page(main, ArchivedFragment.class));
        waitForRow(archived, "Old news");
        assertEquals(1, archived.getAdapter().getItemCount());
        // Another archive reloads the list; a tap while it loads does nothing.
        final RecyclerView.Adapter<?> shown = archived.getAdapter();
        // Called directly to start a reload. The tap straight after it must start no activity, so
        // openRow gives null.
        page(main, ArchivedFragment.class).onArchiveUpload(0);
        assertNull(openRow(main, archived, 0));
        waitFor("the reloaded list", new Callable<Boolean>() {
            public Boolean call() {
                // A different adapter instance marks a finished reload.
                return archived.getAdapter() != shown && archived.findViewHolderForAdapterPosition(0) != null;
            }
        });
        // Only Kept is left in Uploaded after the archive.
        assertEquals(1, uploaded.getAdapter().getItemCount());
        assertEquals("Kept", titleAt(uploaded, 0));

        Intent restore = openRow(main, archived, 0);
        ArchivedEditorActivity restorer = Robolectric.buildActivity(ArchivedEditorActivity.class, restore).setup().get();
        completeRipple(restorer.findViewById(R.id.modify));
        waitForFinish("the restore", restorer);
        Shadows.shadowOf(main).receiveResult(restore, 37, Shadows.shadowOf(restorer).getResultIntent());
        waitForRow(uploaded, "Old news");
        assertEquals(2, uploaded.getAdapter().getItemCount());
        assertEquals(0, archived.getAdapter().getItemCount());
        // The restore with code 37 moves the row back: Uploaded has two rows, Archived none, and
        // the backend row reads "archived":false.
        assertTrue(master("GET", "/classes/Media/" + mediaId, null).contains("\"archived\":false"));
    }
}
