/*
 * Shows captured images and videos in a grid, choosing one of four row layouts from each
 * MediaModel's orientationType and a plain fallback row for any other value. Selection marks come
 * from SelectableAdapter's isSelected. Row clicks, checkbox clicks and long clicks are passed,
 * with the row's layout position, to the ClickListener given to the constructor.
 * selectionStateChanged shows or hides every row's checkbox. removeItems deletes many positions at
 * once by working from the highest position down and merging consecutive runs into range removals,
 * so pending indices never shift.
 */
package com.tellefen.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialcamera.internal.media.MediaModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tellefen.R;
import com.tellefen.utils.Utils;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StaggeredGridAdapter extends SelectableAdapter<StaggeredGridAdapter.StaggeredGridViewHolder> {

    private List<MediaModel> capturedList;
    private Context mContext;
    /**
     * When true, every bound row shows its checkbox. It changes only through
     * selectionStateChanged.
     */
    private boolean selectionState;

    /**
     * These values must match the orientationType values stored in MediaModel, because
     * getItemViewType returns that field unchanged as the view type.
     */
    private static final int IMAGE_PORT = 1;
    private static final int IMAGE_LAND = 2;
    private static final int VIDEO_PORT = 3;
    private static final int VIDEO_LAND = 4;

    /**
     * Only a scratch variable for onCreateViewHolder; it ends up holding the most recently created
     * holder.
     */
    private StaggeredGridViewHolder mViewHolder;
    /**
     * Given to every holder created, so all rows report to one listener.
     */
    StaggeredGridViewHolder.ClickListener clickListener;

    public StaggeredGridAdapter(Context context, List<MediaModel> data, StaggeredGridViewHolder.ClickListener clickListener) {
        mContext = context;
        this.capturedList = data;
        this.clickListener = clickListener;
    }

    /**
     * Each layout holder repeats the base lookups into its own fields, which hide the base fields.
     * onBindViewHolder reads through the base type, so it uses the base fields; both sets point at
     * the same views.
     */
    public class ImagePortraitHolder extends StaggeredGridViewHolder {

        TextView textView;
        ImageView imageView;
        View selectedOverlay;
        CheckBox selectionCheck;

        public ImagePortraitHolder(View itemView, StaggeredGridViewHolder.ClickListener listener) {
            super(itemView, listener);
            textView = (TextView) itemView.findViewById(R.id.image_upload);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            selectedOverlay = itemView.findViewById(R.id.selected_overlay);
            selectionCheck = (CheckBox) itemView.findViewById(R.id.selection_check);
        }
    }

    public class ImageLandHolder extends StaggeredGridViewHolder {

        TextView textView;
        ImageView imageView;
        View selectedOverlay;
        CheckBox selectionCheck;

        public ImageLandHolder(View itemView, StaggeredGridViewHolder.ClickListener listener) {
            super(itemView, listener);
            textView = (TextView) itemView.findViewById(R.id.image_upload);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            selectedOverlay = itemView.findViewById(R.id.selected_overlay);
            selectionCheck = (CheckBox) itemView.findViewById(R.id.selection_check);
        }
    }

    /**
     * Adds durationView, which onBindViewHolder fills only after an instanceof check on the
     * holder.
     */
    public class VideoPortraitHolder extends StaggeredGridViewHolder {

        TextView textView;
        ImageView imageView;
        TextView durationView;
        View selectedOverlay;
        CheckBox selectionCheck;

        public VideoPortraitHolder(View itemView, StaggeredGridViewHolder.ClickListener listener) {
            super(itemView, listener);
            textView = (TextView) itemView.findViewById(R.id.image_upload);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            durationView = (TextView) itemView.findViewById(R.id.duration_text);
            selectedOverlay = itemView.findViewById(R.id.selected_overlay);
            selectionCheck = (CheckBox) itemView.findViewById(R.id.selection_check);
        }
    }

    public class VideoLandHolder extends StaggeredGridViewHolder {

        TextView textView;
        ImageView imageView;
        TextView durationView;
        View selectedOverlay;
        CheckBox selectionCheck;

        public VideoLandHolder(View itemView, StaggeredGridViewHolder.ClickListener listener) {
            super(itemView, listener);
            textView = (TextView) itemView.findViewById(R.id.image_upload);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            durationView = (TextView) itemView.findViewById(R.id.duration_text);
            selectedOverlay = itemView.findViewById(R.id.selected_overlay);
            selectionCheck = (CheckBox) itemView.findViewById(R.id.selection_check);
        }
    }

    /**
     * Used directly for unknown view types and as the parent of the four layout holders. Every row
     * layout needs a selection_check view, because the constructor attaches a click listener to it
     * without a null check.
     */
    public static class StaggeredGridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView textView;
        ImageView imageView;
        View selectedOverlay;
        CheckBox selectionCheck;

        private ClickListener listener;

        public StaggeredGridViewHolder(View itemView, ClickListener listener) {
            super(itemView);

            textView = (TextView) itemView.findViewById(R.id.image_upload);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            selectedOverlay = itemView.findViewById(R.id.selected_overlay);
            selectionCheck = (CheckBox) itemView.findViewById(R.id.selection_check);

            this.listener = listener;

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            // Checkbox taps go to the same onClick as row taps, so the listener cannot tell them
            // apart.
            selectionCheck.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The layout position is the one the user sees, which can differ from the adapter
                // position while updates are pending.
                listener.onItemClicked(getLayoutPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // With no listener this returns false, so the long press is not consumed.
            return listener != null && listener.onItemLongClicked(getLayoutPosition());
        }

        /**
         * onItemLongClicked returns whether the long press was consumed.
         */
        public interface ClickListener {
            public void onItemClicked(int position);

            public boolean onItemLongClicked(int position);
        }
    }


    public void setData(List<MediaModel> data) {
        capturedList = data;
    }

    @Override
    public StaggeredGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        // viewType is whatever getItemViewType returned, which is the item's orientationType.
        if (viewType == IMAGE_LAND) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.captured_grid_item_i_land, parent, false);
            mViewHolder = new ImageLandHolder(v, clickListener);
        }
        else if (viewType == IMAGE_PORT) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.captured_grid_item_i_port, parent, false);
            mViewHolder = new ImagePortraitHolder(v, clickListener);
        }
        else if (viewType == VIDEO_LAND) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.captured_grid_item_v_land, parent, false);
            mViewHolder = new VideoLandHolder(v, clickListener);
        }
        else if (viewType == VIDEO_PORT) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.captured_grid_item_v_port, parent, false);
            mViewHolder = new VideoPortraitHolder(v, clickListener);
        }
        else {
            // An unknown orientation, such as an unset 0, gets the plain image row.
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.captured_grid_item_i_port, parent, false);
            mViewHolder = new StaggeredGridViewHolder(v, clickListener);
        }

        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(StaggeredGridViewHolder holder, int position) {

        final MediaModel item = capturedList.get(position);
        // Shows the time elapsed since capture, as formatted by Utils.elapsedTimeCalculator.
        holder.textView.setText(Utils.elapsedTimeCalculator(mContext, item.getCaptureTime()));

        Map<String, Object> map = new HashMap<>();
        String path = null;
        // Any type other than "image", ignoring case, takes the video branch.
        if (item.type.equalsIgnoreCase("image")) {
            map.put("file", item.getImageFile());
            map.put("type", item.type);
            map.put("view", holder.imageView);
            path = item.getImageFile();
        } else {
            map.put("file", item.getVideoFile());
            map.put("type", item.type);
            map.put("view", holder.imageView);
            path = item.getVideoFile();

            // The duration string is parsed as an int, so a non-numeric value throws
            // NumberFormatException. For example, "12" becomes 12000 before formatting.
            int duration = Integer.valueOf(item.getDuration());
            String strDuration = String.valueOf(duration * 1000);
            String text = Utils.getDurationString(Long.valueOf(strDuration));

            // Only the two video holders have a duration view, so a video bound to the fallback
            // holder shows no duration.
            if (holder instanceof VideoPortraitHolder) {

                ((VideoPortraitHolder) holder).durationView.setText(text);
            } else if (holder instanceof VideoLandHolder) {
                ((VideoLandHolder) holder).durationView.setText(text);
            }
        }

        if (path != null) {
            // Images load from the path string and videos from a file Uri. The thumbnail
            // multiplier first loads a version scaled to 0.1 for images or 0.3 for videos, and
            // crossFade then fades in the full result.
            Glide.with(mContext)
                    .load(item.type.equalsIgnoreCase("image") ? path : Uri.fromFile(new File(path)))
                    .placeholder(R.drawable.placeholder)
                    .thumbnail(item.type.equalsIgnoreCase("image") ? 0.1f : 0.3f)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .crossFade()
                    .into(holder.imageView);
        } else {
            // Clearing cancels any request left from the recycled row, so an earlier image cannot
            // appear here.
            Glide.clear(holder.imageView);
            holder.imageView.setImageDrawable(null);
        }

        // Checkbox visibility, checked state and overlay are set on every bind, because recycled
        // holders keep their previous values.
        if (selectionState) {
            holder.selectionCheck.setVisibility(View.VISIBLE);
        } else {
            holder.selectionCheck.setVisibility(View.GONE);
        }
        holder.selectionCheck.setChecked(isSelected(position));
        holder.selectedOverlay.setVisibility(isSelected(position) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return (capturedList != null ? capturedList.size() : 0);
    }

    /**
     * Notifying a single removal lets the RecyclerView animate it and shift the rows below it.
     */
    public void removeItem(int position) {
        capturedList.remove(position);
        notifyItemRemoved(position);
    }

    public void selectionStateChanged(boolean selectionState) {
        this.selectionState = selectionState;
        // Rebinds every row so that checkbox visibility follows the new state. The list must be
        // non-null here.
        notifyItemRangeChanged(0, capturedList.size());
    }

    /**
     * Sorts the caller's list in place into descending order and empties it while working. For
     * example, [2,5,3,4,9] becomes [9,5,4,3,2]: 9 is removed alone, then the run 5,4,3,2 is
     * removed as removeRange(2, 4).
     */
    public void removeItems(List<Integer> positions) {

        Collections.sort(positions, new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                // Reversed operands give descending order. Positions are non-negative indices, so
                // the subtraction cannot overflow.
                return rhs - lhs;
            }
        });

        // Removing the highest index first leaves every lower pending index pointing at the same
        // item.
        while (!positions.isEmpty()) {
            if (positions.size() == 1) {
                removeItem(positions.get(0));
                positions.remove(0);
            } else {
                int count = 1;
                // Extends the run while each next position is exactly one below the previous one.
                while (positions.size() > count && positions.get(count).equals(positions.get(count - 1) - 1)) {
                    ++count;
                }

                if (count == 1) {
                    removeItem(positions.get(0));
                } else {
                    // The last entry of a descending run is its lowest position, which is where
                    // the range starts.
                    removeRange(positions.get(count - 1), count);
                }

                for (int i = 0; i < count; ++i) {
                    positions.remove(0);
                }
            }
        }
    }

    private void removeRange(int positionStart, int itemCount) {
        for (int i = 0; i < itemCount; ++i)
            capturedList.remove(positionStart);
        notifyItemRangeRemoved(positionStart, itemCount);
    }

    @Override
    public int getItemViewType(int position) {
        // Returns orientationType as the view type. The -1 branch is never reached through the
        // RecyclerView, because a null list reports zero items.
        return (capturedList != null ? capturedList.get(position).orientationType : -1);
    }
}
