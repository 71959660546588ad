/*
 * Opens a read-only view of the archived upload passed in the "upload" extra, along with its list
 * "position". onCreate loads the cover from the media bucket and shows title, price, tags and
 * place in disabled or display-only views. It hides the editing controls and wires the expand,
 * close and restore actions. Restoring calls the setMedia cloud function with archived set to
 * false. Only on success does the screen set a result and finish; on failure the error is logged
 * and the screen stays open.
 */
package com.tellefen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.andexert.library.RippleView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import net.appkraft.parallax.ParallaxScrollView;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.tellefen.R;
import com.tellefen.model.UploadedMedia;
import com.wefika.flowlayout.FlowLayout;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Shows an archived media as SoldEditorActivity shows an uploaded one. The modify ripple restores
 * it and answers 37 with its position; the remove view closes the screen.
 */
public class ArchivedEditorActivity extends AppCompatActivity {

    private static final String TAG = ArchivedEditorActivity.class.getSimpleName();

    /**
     * ButterKnife.bind in onCreate fills these fields, so they are null before that call.
     */
    @BindView(R.id.parallax_scrollview)   ParallaxScrollView parallaxScrollView;
    @BindView(R.id.remove_view)           TextView removeText;
    @BindView(R.id.image)                 ImageView imageView;
    @BindView(R.id.expand_btn)            ImageView expandBtn;
    @BindView(R.id.title_edit)            EditText titleText;
    @BindView(R.id.price_item_more)       EditText priceMore;
    @BindView(R.id.price_item_1)          TextView price1;
    @BindView(R.id.price_item_2)          TextView price2;
    @BindView(R.id.price_item_3)          TextView price3;
    @BindView(R.id.price_item_4)          TextView price4;
    @BindView(R.id.price_custom_btn)      ImageButton priceCustomBtn;
    @BindView(R.id.modify)                RippleView modifyView;
    @BindView(R.id.modifyview)            LinearLayout modifyBtn;
    @BindView(R.id.add_tag_btn)           Button addTagBtn;
    @BindView(R.id.flow_layout)           FlowLayout flowLayout;
    @BindView(R.id.tag_search_view)       RelativeLayout tagSearch;
    @BindView(R.id.capture_editor_container) RelativeLayout captureEditorContainer;
    @BindView(R.id.tag_recycler_view)     RecyclerView tagRecyclerView;
    @BindView(R.id.tag_search_et)         EditText tagSearchEt;
    @BindView(R.id.location_name)         TextView locationName;
    @BindView(R.id.delete_media_view)     LinearLayout deleteMedia;
    @BindView(R.id.expandable_imageview)  ImageView expandableImageView;

    /**
     * Read from the intent in onCreate and used by every listener afterwards.
     */
    private UploadedMedia mMedia;
    /**
     * Holds -1 when the caller passed no position, and that value goes back unchanged in the
     * result.
     */
    private int mPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and hides the content in the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        getSupportActionBar().hide();
        setContentView(R.layout.archived_editor);
        // Must follow setContentView so the bound ids exist in the inflated layout.
        ButterKnife.bind(this);

        // getExtras() returns null if the intent has no extras, so the caller must always send
        // "upload". The cast requires that extra to be an UploadedMedia.
        mMedia = (UploadedMedia) getIntent().getExtras().get("upload");
        mPosition = getIntent().getExtras().getInt("position", -1);

        // Cover and video are fetched by file name from the same bucket base. The same URL feeds
        // both the thumbnail and the full-screen overlay.
        final String imageUrl = "https://media-bucket.example/" + mMedia.getCoverFileName();
        Glide.with(this)
                .load(imageUrl)
                .placeholder(R.drawable.placeholder)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(imageView);
        parallaxScrollView.setImageViewToParallax(imageView);

        // Read only: the media can be restored, not edited.
        titleText.setText(mMedia.getTitle());
        titleText.setEnabled(false);
        // Hides the four preset prices, the custom price button, the add-tag button and the delete
        // row. Only the disabled free-price field is left showing.
        for (View view : new View[]{price1, price2, price3, price4, priceCustomBtn, addTagBtn, deleteMedia}) {
            view.setVisibility(View.GONE);
        }
        priceMore.setVisibility(View.VISIBLE);
        priceMore.setEnabled(false);
        priceMore.setText(getString(R.string.dollar_sign) + mMedia.getPrice());
        if (mMedia.getTagNames() != null) {
            for (String tag : mMedia.getTagNames()) {
                // Inflates with attachToRoot false and then adds the view, so each tag gets
                // flowLayout's layout params and is added exactly once.
                TextView tagView = (TextView) getLayoutInflater().inflate(R.layout.tag_item, flowLayout, false);
                tagView.setText(tag);
                flowLayout.addView(tagView);
            }
        }
        // A null or empty name leaves the text the layout already shows.
        if (!TextUtils.isEmpty(mMedia.getLocationName())) {
            locationName.setText(mMedia.getLocationName());
        }

        // A video file name selects the play icon, which opens the player. Otherwise the watch
        // icon is shown, and it opens the still image full screen.
        expandBtn.setImageResource(mMedia.getVideoFileName() != null ? R.drawable.playbutton : R.drawable.watchbutton);
        expandBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMedia.getVideoFileName() != null) {
                    Intent intent = new Intent(ArchivedEditorActivity.this, VideoViewActivity.class);
                    intent.putExtra("video_path", "https://media-bucket.example/" + mMedia.getVideoFileName());
                    startActivity(intent);
                } else {
                    // Reloads the overlay on each tap. Tapping the overlay hides it again.
                    Glide.with(ArchivedEditorActivity.this).load(imageUrl).into(expandableImageView);
                    expandableImageView.setVisibility(View.VISIBLE);
                }
            }
        });
        expandableImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandableImageView.setVisibility(View.GONE);
            }
        });

        // Only finishes, with no setResult call, so the caller receives a cancelled result.
        removeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The modify button starts in its active look, with the active label shown and the
        // inactive one hidden.
        modifyBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.sell_btn_active));
        modifyBtn.findViewById(R.id.modify_text_active).setVisibility(View.VISIBLE);
        modifyBtn.findViewById(R.id.modify_text_inactive).setVisibility(View.GONE);
        // Fires after the ripple animation ends, not on the touch itself.
        modifyView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                restoreArchivedMedia();
            }
        });
    }

    /**
     * Always sends uuid, media id, archived false and the title. Tags and price are added only
     * when present. The call runs in the background.
     */
    private void restoreArchivedMedia() {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("uuid", mMedia.getUUID());
        parameters.put("mediaId", mMedia.getObjectId());
        parameters.put("archived", false);
        parameters.put("title", mMedia.getTitle());
        if (mMedia.getTagNames() != null) {
            parameters.put("tagNames", Arrays.asList(mMedia.getTagNames()));
        }
        if (mMedia.getPrice() != null) {
            parameters.put("price", mMedia.getPrice());
        }
        ParseCloud.callFunctionInBackground("setMedia", parameters, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                // The callback alone decides the outcome: a null exception means the cloud call
                // succeeded.
                if (e == null) {
                    Intent intent = new Intent();
                    intent.putExtra("position", mPosition);
                    intent.putExtra("item_id", mMedia.getObjectId());
                    // Returns the position received at start together with the object id, so the
                    // caller can tell which row was restored. A start with position 2 gives back
                    // position 2.
                    setResult(37, intent);
                    finish();
                } else {
                    // On failure no result is set and the screen stays open, so the user can try
                    // the ripple again.
                    Log.e(TAG, e.getMessage());
                }
            }
        });
    }
}
