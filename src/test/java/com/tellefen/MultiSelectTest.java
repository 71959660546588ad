package com.tellefen;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.afollestad.materialcamera.internal.db.DatabaseHandler;
import com.afollestad.materialcamera.internal.media.MediaModel;
import com.afollestad.materialdialogs.DialogAction;
import com.tellefen.activity.MultiCaptureEditorActivity;
import com.tellefen.fragment.sub.CapturedGridFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

public class MultiSelectTest extends AppTestCase {

    @Test
    public void twoSelectedCapturesAreEditedTogetherThenDeleted() throws Exception {
        addCapture("a", 3000);
        addCapture("b", 2000);
        addCapture("c", 1000);
        MainActivity main = launchMain();
        Shadows.shadowOf(main).getNextStartedActivity();
        final RecyclerView grid = list(page(main, CapturedGridFragment.class));
        waitFor("the grid", new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3;
            }
        });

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
        assertEquals("Market day", rows.get(0).getTitle());
        assertEquals("Market day", rows.get(1).getTitle());
        assertEquals("Food", rows.get(1).getTagNames().get(0));
        assertEquals(null, rows.get(2).getTitle());

        editor = Robolectric.buildActivity(MultiCaptureEditorActivity.class, open).setup().get();
        editor.findViewById(R.id.delete_media_view).performClick();
        Shadows.shadowOf(main).receiveResult(open, 35, Shadows.shadowOf(editor).getResultIntent());
        idle();
        assertEquals(1, new DatabaseHandler(app).getCaptures(10, 0).size());
        assertEquals(1, grid.getAdapter().getItemCount());
    }
}
