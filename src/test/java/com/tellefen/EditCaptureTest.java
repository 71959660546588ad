package com.tellefen;

import android.content.Intent;

import com.afollestad.materialcamera.internal.media.MediaModel;
import com.afollestad.materialdialogs.DialogAction;
import com.tellefen.activity.CaptureEditorActivity;
import com.tellefen.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EditCaptureTest extends AppTestCase {

    @Test
    public void editedTitleTagsAndPriceAreSavedOnLeave() {
        MediaModel capture = addCapture("edit", 1000);
        Intent intent = new Intent(app, CaptureEditorActivity.class)
                .putExtra("id", capture.getId())
                .putExtra("type", "image")
                .putExtra("image_path", capture.getImageFile())
                .putExtra("position", 0);
        CaptureEditorActivity editor = Robolectric.buildActivity(CaptureEditorActivity.class, intent).setup().get();

        typeAndDone(editor, R.id.title_edit, "Harbour at dawn");
        addTag(editor, "Boats");
        editor.findViewById(R.id.price_item_3).performClick();
        editor.findViewById(R.id.remove_view).performClick();
        clickDialogButton(DialogAction.POSITIVE);

        assertTrue(editor.isFinishing());
        MediaModel saved = Utils.retrieveItem(app, capture.getId());
        assertEquals("Harbour at dawn", saved.getTitle());
        assertEquals(Arrays.asList("Boats"), saved.getTagNames());
        assertEquals("10", saved.getPrice());
    }
}
