/*
 * Unit checks of StaggeredGridAdapter on plain MediaModel lists, with no backend, covering batch
 * removal, the row built for a capture without an orientation, and the selection set. captures
 * titles each model with its index, so titles() spells the remaining order as a string of digits.
 */
package com.tellefen;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialcamera.internal.media.MediaModel;
import com.tellefen.adapter.StaggeredGridAdapter;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class StaggeredGridAdapterTest extends AppTestCase {

    private static List<MediaModel> captures(int count) {
        List<MediaModel> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            MediaModel media = new MediaModel();
            media.title = String.valueOf(i);
            list.add(media);
        }
        return list;
    }

    private static String titles(List<MediaModel> list) {
        StringBuilder titles = new StringBuilder();
        for (MediaModel media : list) {
            titles.append(media.title);
        }
        return titles.toString();
    }

    @Test
    public void removeItemsRemovesRunsAndSinglesFromTheTop() {
        // Removing positions 2, 5, 3, 4 and 9, given out of order, from items 0 to 9 leaves 0, 1,
        // 6, 7 and 8 in the caller's list. The positions list is emptied along the way.
        List<MediaModel> list = captures(10);
        StaggeredGridAdapter adapter = new StaggeredGridAdapter(app, list, null);
        List<Integer> positions = new ArrayList<>(Arrays.asList(2, 5, 3, 4, 9));
        adapter.removeItems(positions);

        assertEquals("01678", titles(list));
        assertEquals(0, positions.size());
        assertEquals(5, adapter.getItemCount());
    }

    @Test
    public void aCaptureOfUnknownOrientationGetsAPlainRow() {
        List<MediaModel> list = captures(1);
        // The type is set but no orientation, so the adapter builds the plain row, which hides
        // selection_check.
        list.get(0).type = "image";
        StaggeredGridAdapter adapter = new StaggeredGridAdapter(app, list, null);
        RecyclerView parent = new RecyclerView(app);
        parent.setLayoutManager(new LinearLayoutManager(app));
        StaggeredGridAdapter.StaggeredGridViewHolder row = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.selection_check).getVisibility());
    }

    @Test
    public void selectionIsToggledAndCleared() {
        StaggeredGridAdapter adapter = new StaggeredGridAdapter(app, captures(4), null);
        adapter.toggleSelection(3);
        adapter.toggleSelection(1);
        adapter.toggleSelection(2);
        // Toggling 2 twice clears it, and getSelectedItems returns positions in ascending order
        // even though 3 was toggled first.
        adapter.toggleSelection(2);
        assertEquals(Arrays.asList(1, 3), adapter.getSelectedItems());
        adapter.clearSelection();
        assertEquals(0, adapter.getSelectedItemCount());
    }
}
