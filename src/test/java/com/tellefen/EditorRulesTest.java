/*
 * Opens the capture editor and the sold-item editor with prepared data and checks when their Sell
 * and Modify buttons become active and how a stored price is shown. Each check reads view
 * visibility or text colour right after a click or a typed edit, with no waiting in between.
 */
package com.tellefen;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialcamera.internal.media.MediaModel;
import com.tellefen.activity.CaptureEditorActivity;
import com.tellefen.activity.SoldEditorActivity;
import com.tellefen.model.UploadedMedia;
import com.tellefen.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/**
 * When the editors' Sell and Modify buttons turn on, and which price chip a stored price selects.
 */
public class EditorRulesTest extends AppTestCase {

    private static int visibility(android.app.Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static int textColor(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void sellNeedsATitleAndATagAndTheStoredPriceSelectsItsChip() throws Exception {
        MediaModel capture = addCapture("rules", 1000);
        // The price is saved before the editor starts, so the editor has to read it from storage
        // when it is created.
        capture.setPrice("5");
        Utils.updateData(app, capture);
        Intent intent = new Intent(app, CaptureEditorActivity.class).putExtra("id", capture.getId())
                .putExtra("image_path", capture.getImageFile());
        CaptureEditorActivity editor = Robolectric.buildActivity(CaptureEditorActivity.class, intent).setup().get();
        // Opaque white marks the selected chip: a stored "5" selects price_item_2, while
        // price_item_1 keeps the body text colour.
        assertEquals(0xFFFFFFFF, textColor(editor, R.id.price_item_2));
        assertEquals(editor.getColor(R.color.capture_edit_body_text_color), textColor(editor, R.id.price_item_1));

        // With neither a title nor a tag, pressing Sell shows both alert icons.
        completeRipple(editor.findViewById(R.id.sell));
        assertEquals(View.VISIBLE, visibility(editor, R.id.title_alert_icon));
        assertEquals(View.VISIBLE, visibility(editor, R.id.tag_alert_icon));
        addTag(editor, "Street");
        // A tag alone is not enough, and Sell turns on only once the title is also set below.
        assertEquals(View.GONE, visibility(editor, R.id.sell_text_active));
        typeAndDone(editor, R.id.title_edit, "Corner shop");
        assertEquals(View.VISIBLE, visibility(editor, R.id.sell_text_active));
        assertEquals(View.GONE, visibility(editor, R.id.title_alert_icon));
    }

    @Test
    public void modifyTurnsOnWithAnEditAndOffWithTheLastTagAndAnOddPriceIsCustom() {
        launchMain();
        UploadedMedia media = new UploadedMedia();
        media.setObjectId("m1");
        media.setTitle("Pier");
        media.setTagNames(new String[]{"sea"});
        // 7.5 matches no fixed chip, so the custom chip is shown instead, with the text "$7.5".
        media.setPrice(7.5);
        Intent intent = new Intent(app, SoldEditorActivity.class).putExtra("upload", media).putExtra("position", 0);
        SoldEditorActivity editor = Robolectric.buildActivity(SoldEditorActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, visibility(editor, R.id.price_item_more));
        assertEquals("$7.5", ((TextView) editor.findViewById(R.id.price_item_more)).getText().toString());
        // Untouched data leaves Modify off.
        assertEquals(View.GONE, visibility(editor, R.id.modify_text_active));

        typeAndDone(editor, R.id.title_edit, "Pier at noon");
        assertEquals(View.VISIBLE, visibility(editor, R.id.modify_text_active));
        ((ViewGroup) editor.findViewById(R.id.flow_layout)).getChildAt(0).performClick();
        assertEquals(View.GONE, visibility(editor, R.id.modify_text_active));
    }
}
