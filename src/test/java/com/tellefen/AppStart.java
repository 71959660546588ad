package com.tellefen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command, not part of the test run: launches the app as a phone would and
 * writes what its first screen shows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestCase {

    @Test
    public void start() throws Exception {
        MainActivity activity = launchMain();
        idle();
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("First screen (MainActivity) shows:" + texts);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            System.out.println("and opens on top: " + next.getComponent().getShortClassName());
        }

        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        FileOutputStream out = new FileOutputStream("target/first-screen.png");
        screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: target/first-screen.png");
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Pager pages beside the current one are laid out off the screen.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Of the fragments stacked in the content container only the top one is seen.
            int first = view.getId() == R.id.contentContainer ? ((ViewGroup) view).getChildCount() - 1 : 0;
            for (int i = first; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
