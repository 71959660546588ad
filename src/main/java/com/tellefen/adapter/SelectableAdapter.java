/*
 * Keeps selected positions in a SparseBooleanArray that holds only true entries. Toggling adds or
 * removes a key and refreshes that one row. Subclasses supply the rows and can read isSelected
 * when binding.
 */
package com.tellefen.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter that remembers which positions are selected.
 */
public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final SparseBooleanArray mSelectedItems = new SparseBooleanArray();

    public boolean isSelected(int position) {
        // Missing keys read as false, so any position never toggled counts as unselected.
        return mSelectedItems.get(position, false);
    }

    public void toggleSelection(int position) {
        if (mSelectedItems.get(position, false)) {
            // Deleting the key instead of storing false keeps size() equal to the number of
            // selected rows.
            mSelectedItems.delete(position);
        } else {
            mSelectedItems.put(position, true);
        }
        // Redraws only the toggled row.
        notifyItemChanged(position);
    }

    public void clearSelection() {
        // Copies the positions before clearing, so each formerly selected row can still be
        // refreshed afterwards.
        List<Integer> selection = getSelectedItems();
        mSelectedItems.clear();
        for (Integer position : selection) {
            notifyItemChanged(position);
        }
    }

    public int getSelectedItemCount() {
        return mSelectedItems.size();
    }

    /**
     * The selected positions in ascending order, in a new ArrayList.
     */
    public List<Integer> getSelectedItems() {
        // keyAt walks keys in ascending order, so toggling 5 and then 2 gives [2, 5].
        List<Integer> items = new ArrayList<>(mSelectedItems.size());
        for (int i = 0; i < mSelectedItems.size(); i++) {
            items.add(mSelectedItems.keyAt(i));
        }
        return items;
    }
}
