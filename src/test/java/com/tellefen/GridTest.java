/*
 * Seeds an old captures.json with 25 image entries under external storage and launches the main
 * activity. It then checks that the entries are moved into the DatabaseHandler store and the file
 * is deleted. Finally it shows that the captured grid loads only part of the rows at first and the
 * rest as it is scrolled to its end.
 */
package com.tellefen;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialcamera.internal.db.DatabaseHandler;
import com.tellefen.fragment.sub.CapturedGridFragment;

import org.junit.Test;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GridTest extends AppTestCase {

    @Test
    public void firstRunMigratesCapturesJsonAndTheGridPagesInOnScroll() throws Exception {
        File json = new File(Environment.getExternalStorageDirectory(), ".reporter/data/captures.json");
        json.getParentFile().mkdirs();
        StringBuilder captures = new StringBuilder("[");
        for (int i = 0; i < 25; i++) {
            // Titles run from c0 to c24 and captureTime from 1000 to 1024, one per index.
            captures.append(i > 0 ? "," : "").append("{\"type\":\"image\",\"orientationType\":2,\"title\":\"c").append(i)
                    .append("\",\"imageFile\":\"/sdcard/.reporter/c/").append(i).append(".jpg\",\"md5Hash\":\"0\",\"captureTime\":")
                    .append(1000 + i).append("}");
        }
        FileWriter writer = new FileWriter(json);
        writer.write(captures.append("]").toString());
        writer.close();

        MainActivity main = launchMain();
        assertFalse(json.exists());
        assertEquals(25, new DatabaseHandler(app).getCaptures(100, 0).size());

        final RecyclerView grid = list(page(main, CapturedGridFragment.class));
        waitFor("the first pages", new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getItemCount() >= 10;
            }
        });
        // Having fewer than 25 rows at first shows that the grid pages rather than loading
        // everything at once.
        assertTrue(grid.getAdapter().getItemCount() < 25);
        // Each round scrolls to the last row, then idles, sleeps and idles again, so that a
        // background page load can finish and its result can be applied. Five rounds are allowed
        // for the remaining pages.
        for (int i = 0; i < 5; i++) {
            grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
            idle();
            Thread.sleep(100);
            idle();
        }
        assertEquals(25, grid.getAdapter().getItemCount());
    }
}
