/*
 * Drives the capture editor end to end under Robolectric. A unique tag is created on the backend
 * and a stored capture is opened; then the title, a suggested tag and a price chip are set, and
 * the editor is left through the confirm dialog. Field mTags is read by reflection so the test can
 * wait for the panel's own tag search to finish before it types a search. Reading the capture back
 * from storage checks that leaving saved all three edits.
 */
package com.tellefen;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.afollestad.materialcamera.internal.media.MediaModel;
import com.afollestad.materialdialogs.DialogAction;
import com.tellefen.activity.CaptureEditorActivity;
import com.tellefen.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EditCaptureTest extends AppTestCase {

    @Test
    public void editedTitleSuggestedTagAndPriceAreSavedOnLeave() throws Exception {
        // The nanoTime suffix makes the tag unique per run, so the lowercase search below can
        // match exactly one suggestion even when earlier runs left tags behind.
        final String tag = "Boats" + System.nanoTime();
        // canonicalName holds the lowercase form, which is the text later typed into the search
        // field.
        master("POST", "/classes/Tag", "{\"name\":\"" + tag + "\",\"canonicalName\":\"" + tag.toLowerCase()
                + "\",\"ACL\":{\"*\":{\"read\":true}}}");
        MediaModel capture = addCapture("edit", 1000);
        Intent intent = new Intent(app, CaptureEditorActivity.class)
                .putExtra("id", capture.getId())
                .putExtra("type", "image")
                .putExtra("image_path", capture.getImageFile())
                .putExtra("position", 0);
        final CaptureEditorActivity editor = Robolectric.buildActivity(CaptureEditorActivity.class, intent).setup().get();
        // A keyboard's Next comes without a key event and commits nothing.
        for (int field : new int[]{R.id.title_edit, R.id.tag_search_et, R.id.price_item_more}) {
            ((EditText) editor.findViewById(field)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        }

        typeAndDone(editor, R.id.title_edit, "Harbour at dawn");
        final RecyclerView suggestions = (RecyclerView) editor.findViewById(R.id.tag_recycler_view);
        waitFor("the first suggestions", new Callable<Boolean>() {
            public Boolean call() {
                return suggestions.getAdapter().getItemCount() > 0;
            }
        });
        // Opening the tag panel searches again for all tags; its answer must land before the typed
        // search's, which it would otherwise replace.
        final Field shownTags = CaptureEditorActivity.class.getDeclaredField("mTags");
        shownTags.setAccessible(true);
        // Kept by reference, because the wait below compares identity and so ends as soon as mTags
        // is assigned a new object.
        final Object firstTags = shownTags.get(editor);
        editor.findViewById(R.id.add_tag_btn).performClick();
        waitFor("the suggestions of the opened panel", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownTags.get(editor) != firstTags;
            }
        });
        ((EditText) editor.findViewById(R.id.tag_search_et)).setText(tag.toLowerCase());
        // The view holder must also exist, since the click below needs position 0 laid out and not
        // just counted.
        waitFor("the suggestion", new Callable<Boolean>() {
            public Boolean call() {
                return suggestions.getAdapter().getItemCount() == 1 && suggestions.findViewHolderForAdapterPosition(0) != null;
            }
        });
        suggestions.findViewHolderForAdapterPosition(0).itemView.performClick();
        // This is the third price chip, and the assertion at the end expects it to store "10".
        editor.findViewById(R.id.price_item_3).performClick();
        editor.findViewById(R.id.remove_view).performClick();
        clickDialogButton(DialogAction.POSITIVE);

        assertTrue(editor.isFinishing());
        MediaModel saved = Utils.retrieveItem(app, capture.getId());
        assertEquals("Harbour at dawn", saved.getTitle());
        // The saved name keeps its original capital letter although the search text was lowercase.
        assertEquals(Arrays.asList(tag), saved.getTagNames());
        assertEquals("10", saved.getPrice());
    }
}
