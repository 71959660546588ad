/*
 * Covers the multi-capture editor. Captures are selected in the main grid by a long click and a
 * click, opened together, edited and saved, and then deleted, with the editor's result handed back
 * to the main activity. openTwo builds the editor intent directly from two fresh captures, for
 * checks of the leave dialog and the Sell rule.
 */
package com.tellefen;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialcamera.internal.db.DatabaseHandler;
import com.afollestad.materialcamera.internal.media.MediaModel;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tellefen.activity.MultiCaptureEditorActivity;
import com.tellefen.fragment.sub.CapturedGridFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class MultiSelectTest extends AppTestCase {

    @Test
    public void twoSelectedCapturesAreEditedTogetherThenDeleted() throws Exception {
        addCapture("a", 3000);
        addCapture("b", 2000);
        addCapture("c", 1000);
        MainActivity main = launchMain();
        // The first launch starts the camera, so consuming that intent here makes the later
        // getNextStartedActivity return the editor's start.
        Shadows.shadowOf(main).getNextStartedActivity();
        final RecyclerView grid = list(page(main, CapturedGridFragment.class));
        waitFor("the grid", new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3;
            }
        });

        // A long click starts selection with row 0 and a plain click adds row 1, so the Open
        // button counts two.
        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Open (2)", ((TextView) main.findViewById(R.id.open_text_active)).getText().toString());
        completeRipple(main.findViewById(R.id.open_view));
        Intent open = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(MultiCaptureEditorActivity.class.getName(), open.getComponent().getClassName());

        MultiCaptureEditorActivity editor = Robolectric.buildActivity(MultiCaptureEditorActivity.class, open).setup().get();
        typeAndDone(editor, R.id.title_edit, "Market day");
        addTag(editor, "Food");
        editor.findViewById(R.id.remove_view).performClick();
        clickDialogButton(DialogAction.POSITIVE);
        List<MediaModel> rows = new DatabaseHandler(app).getCaptures(10, 0);
        // Rows 0 and 1 were edited together and get the title and tag, while row 2, left
        // unselected, keeps a null title.
        assertEquals("Market day", rows.get(0).getTitle());
        assertEquals("Market day", rows.get(1).getTitle());
        assertEquals("Food", rows.get(1).getTagNames().get(0));
        assertEquals(null, rows.get(2).getTitle());

        // A new editor is built from the same intent, so it works on the same two captures.
        editor = Robolectric.buildActivity(MultiCaptureEditorActivity.class, open).setup().get();
        editor.findViewById(R.id.delete_media_view).performClick();
        // Hands the editor's result back to the main activity under request code 35, and idle lets
        // the grid apply it.
        Shadows.shadowOf(main).receiveResult(open, 35, Shadows.shadowOf(editor).getResultIntent());
        idle();
        // Deleting both edited captures leaves only the third one, both in storage and in the
        // grid.
        assertEquals(1, new DatabaseHandler(app).getCaptures(10, 0).size());
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    private MultiCaptureEditorActivity openTwo() {
        ArrayList<MediaModel> medias = new ArrayList<>(Arrays.asList(addCapture("d", 2000), addCapture("e", 1000)));
        // The extras carry the two models, their ids and positions 0 and 1.
        Intent open = new Intent(app, MultiCaptureEditorActivity.class)
                .putExtra("media_list", medias)
                .putExtra("media_ids", new ArrayList<>(Arrays.asList(medias.get(0).getId(), medias.get(1).getId())))
                .putExtra("type", "image")
                .putIntegerArrayListExtra("position_list", new ArrayList<>(Arrays.asList(0, 1)));
        return Robolectric.buildActivity(MultiCaptureEditorActivity.class, open).setup().get();
    }

    @Test
    public void aCustomPriceAloneAsksToBeSavedAndTheCaptionPlaceholderIsNoTitle() throws Exception {
        MultiCaptureEditorActivity editor = openTwo();
        // Only a custom price of 15 is changed, with no title or tag.
        editor.findViewById(R.id.price_custom_btn).performClick();
        typeAndDone(editor, R.id.price_item_more, "15");
        editor.findViewById(R.id.remove_view).performClick();
        idle();
        // A change on its own makes leaving ask first: the editor stays open and the latest dialog
        // shows changes_body_text.
        assertFalse(editor.isFinishing());
        assertEquals(editor.getString(R.string.changes_body_text),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());

        // Add tag with no title puts the placeholder in the title field; a tag added after that
        // leaves selling off.
        editor = openTwo();
        editor.findViewById(R.id.add_tag_btn).performClick();
        addTag(editor, "Food");
        // With a tag but no title, Sell only shows the title alert and starts no activity.
        completeRipple(editor.findViewById(R.id.sell));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.title_alert_icon).getVisibility());
        assertNull(Shadows.shadowOf(editor).getNextStartedActivity());
    }
}
