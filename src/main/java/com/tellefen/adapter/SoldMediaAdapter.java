/*
 * Binds a list of uploaded media records to rows inflated from uploaded_media_item in a
 * RecyclerView. Each row shows the price, upper-cased tags, title, sold count, a video duration
 * badge, a location flag and a cover image loaded from a remote base. onCreateViewHolder inflates
 * a row and MyViewHolder caches its view lookups once; onBindViewHolder then fills those views
 * from the item at the bound position. setData swaps the list without any notify call, so the
 * caller must notify the adapter afterwards.
 */
package com.tellefen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tellefen.R;
import com.tellefen.model.UploadedMedia;
import com.tellefen.utils.Utils;

import java.util.List;

public class SoldMediaAdapter extends RecyclerView.Adapter<SoldMediaAdapter.MyViewHolder> {

    /**
     * Held by reference and read directly by getItemCount and onBindViewHolder, so it must be
     * non-null before the RecyclerView asks for a count.
     */
    private List<UploadedMedia> mMediaList;
    private Context mContext;

    /**
     * Only swaps the reference; rows already on screen keep their old content until the caller
     * issues a notify call.
     */
    public void setData(List<UploadedMedia> data) {
        mMediaList = data;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * validText and unvalidText are always bound to opposite visibilities, based on whether
         * the item has a latitude.
         */
        public TextView price, tagNames, title, soldCount, validText, unvalidText;

        public ImageView image;

        public RelativeLayout videoDuration;

        public MyViewHolder(View view) {
            super(view);

            price = (TextView) view.findViewById(R.id.price);
            tagNames = (TextView) view.findViewById(R.id.tags);
            title = (TextView) view.findViewById(R.id.title);
            image = (ImageView) view.findViewById(R.id.image);
            soldCount = (TextView) view.findViewById(R.id.sold_count);
            videoDuration = (RelativeLayout) view.findViewById(R.id.video_duration);

            validText = (TextView) view.findViewById(R.id.valid_text);
            unvalidText = (TextView) view.findViewById(R.id.unvalid_text);

        }
    }


    public SoldMediaAdapter(Context context, List<UploadedMedia> data) {
        mContext = context;
        mMediaList = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself, while the parent
        // still supplies the layout params.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.uploaded_media_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final UploadedMedia item = mMediaList.get(position);

        holder.price.setText(mContext.getResources().getString(R.string.dollar_sign) + item.getPrice());
        // Joins tags with commas and no trailing comma, e.g. ["art","city"] gives "ART,CITY". An
        // empty array leaves the text empty.
        StringBuffer bf = new StringBuffer("");
        for (int i = 0; i < item.getTagNames().length; i++) {
            if (i != item.getTagNames().length - 1) {
                bf.append(item.getTagNames()[i].toUpperCase() + ",");
            } else {
                bf.append(item.getTagNames()[i].toUpperCase());
            }
        }

        if (!TextUtils.isEmpty(item.getVideoFileName())) {
            holder.videoDuration.setVisibility(View.VISIBLE);

            // The duration is multiplied by 1000 and round-tripped through a string into a long,
            // e.g. 75 becomes "75000" and then 75000L, before Utils.getDurationString formats it.
            String str = String.valueOf(item.getVideoDuration() * 1000);
            String durationText = Utils.getDurationString(Long.valueOf(str));

            TextView duration = (TextView) holder.videoDuration.findViewById(R.id.duration_text);
            duration.setText(durationText);

        } else {
            // INVISIBLE rather than GONE keeps the badge's space, so rows with and without video
            // have the same layout.
            holder.videoDuration.setVisibility(View.INVISIBLE);
        }

        holder.tagNames.setText(bf);

        holder.title.setText(item.getTitle());

        // Only a positive count is shown. Zero hides the label but keeps its space.
        if (item.getSoldCount() > 0) {
            holder.soldCount.setVisibility(View.VISIBLE);
            holder.soldCount.setText(mContext.getResources().getString(R.string.sold_pre) + " " + String.valueOf(item.getSoldCount()) + mContext.getResources().getString(R.string.sold_post));
        } else {
            holder.soldCount.setVisibility(View.INVISIBLE);
        }

        // A missing location or an empty latitude counts as invalid; longitude is not checked.
        if (item.getLocation() == null || TextUtils.isEmpty(item.getLocation().getLatitude())) {
            holder.validText.setVisibility(View.GONE);
            holder.unvalidText.setVisibility(View.VISIBLE);
        } else {
            holder.validText.setVisibility(View.VISIBLE);
            holder.unvalidText.setVisibility(View.GONE);
        }

        // The cover URL is the fixed remote base plus the cover file name. The placeholder shows
        // until loading finishes, and loading into the holder's view replaces any request left
        // from the row's previous item.
        String imageUrl = "https://assets.example/" + item.getCoverFileName();
        Glide.with(mContext)
                .load(imageUrl)
                .placeholder(R.drawable.placeholder)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(holder.image);
    }


    @Override
    public int getItemCount() {
        // Throws if the list was set to null.
        return mMediaList.size();
    }
}
