/*
 * Edits an already uploaded media item passed in through the launching intent: its title, tags and
 * price can be changed, or the item can be archived. onCreate binds the views, wires every
 * listener and fills the form from the media. The title, tag and price handlers set mChanged and
 * report it through mVariableChangeListener, which switches the modify button's look, its
 * clickability and mayUpload. Tag suggestions come from a prefix query on Tag objects that refills
 * the HorizontalAdapter, and each chosen tag goes into selectedTags and the flow layout together.
 * The delete view and the modify ripple both call the cloud function setMedia, then set a result
 * carrying the list position and object id, and finish.
 */
package com.tellefen.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.tellefen.R;
import com.tellefen.Reporter;
import com.tellefen.model.UploadedMedia;
import com.wefika.flowlayout.FlowLayout;
import com.wefika.flowlayout.FlowLayout.LayoutParams;
import net.appkraft.parallax.ParallaxScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Registered as the click listener only for the four preset price buttons; every other view gets
 * its own anonymous listener in onCreate.
 */
public class SoldEditorActivity extends AppCompatActivity implements OnClickListener {

    private static final String TAG = SoldEditorActivity.class.getSimpleName();

    /**
     * Full cover image address built in onCreate from the media's cover file name; the zoom reuses
     * it so the expanded view shows the same image as the header.
     */
    private String mImageUrl;
    private String mSubfolder;

    @BindView(R.id.price_item_1)
    TextView price1;

    @BindView(R.id.price_item_2)
    TextView price2;

    @BindView(R.id.price_item_3)
    TextView price3;

    @BindView(R.id.price_item_4)
    TextView price4;

    @BindView(R.id.price_item_more)
    EditText priceMore;

    @BindView(R.id.price_custom_btn)
    ImageButton priceCustomBtn;
    /**
     * The four preset price views plus the custom price field, in button order. removeBackgrounds
     * walks this array, so it has to be filled before any price handler or the default branch of
     * the initial price switch runs.
     */
    private View [] priceViews;

    @BindView(R.id.location_name)         TextView locationName;
    @BindView(R.id.title_edit)            EditText titleText;
    @BindView(R.id.remove_view)           TextView removeText;
    @BindView(R.id.image)                 ImageView imageView;
    @BindView(R.id.capture_editor_container)      RelativeLayout captureEditorContainer;
    @BindView(R.id.tag_search_view)       RelativeLayout tagSearch;
    @BindView(R.id.tag_search_et)         EditText tagSearchEt;
    @BindView(R.id.search_title)          TextView tagSearchTitle;
    @BindView(R.id.tag_recycler_view)     RecyclerView tagRecyclerView;
    @BindView(R.id.single_tag_item)       TextView singleTagItem;
    @BindView(R.id.parallax_scrollview)   ParallaxScrollView parallaxScrollView;
    @BindView(R.id.modify)                RippleView modifyView;
    @BindView(R.id.delete_media_view)     LinearLayout deleteMedia;
    @BindView(R.id.add_tag_btn)           Button addTagBtn;
    @BindView(R.id.flow_layout)           FlowLayout flowLayout;
    @BindView(R.id.modifyview)            LinearLayout modifyBtn;
    @BindView(R.id.expand_btn)            ImageView expandBtn;
    @BindView(R.id.expandable_imageview)  ImageView expandableImageView;
    @BindView(R.id.title_alert_icon)      ImageView titleAlertImg;
    @BindView(R.id.tag_alert_icon)        ImageView tagAlertImg;

    /**
     * Current suggestion names. updateAdapter replaces this list with a new one and hands it to
     * the adapter, so after each refresh both hold the same list.
     */
    private ArrayList<String> mTags;
    /**
     * Every tag chip inflated by addTag. A chip removed by a tap leaves the flow layout but stays
     * in this list.
     */
    private ArrayList<TextView> mTagsView;

    private MaterialDialog md;
    /**
     * Tag names chosen for the item, in the order they were added, matched one to one with the
     * chips in flowLayout; this is what updateUploadedMedia sends. Duplicates are not filtered:
     * adding a name twice stores it twice, and tapping one chip removes only one entry.
     */
    private ArrayList<String> selectedTags = new ArrayList<>();

    private HorizontalAdapter mTagAdapter;
        private VariableChangeListener mVariableChangeListener;
    /**
     * Zoom-in or zoom-out set that is currently running, or null. Each new zoom animation cancels
     * it first, so the new set does not run against the old one.
     */
    private Animator mCurrentAnimator;
    private UploadedMedia mMedia;
    /**
     * True once the form holds an edit worth saving; the remove button reads it to decide whether
     * to ask before closing.
     */
    private boolean mChanged = false;
    /**
     * Kept in step with mChanged by the change listener; the modify ripple reads this one before
     * uploading.
     */
    private boolean mayUpload = false;
    /**
     * True while the tag search overlay is shown, so that back closes the overlay before leaving
     * the screen.
     */
    private boolean isTagWindowVisible = false;
    /**
     * Read from the platform's short animation time just before the first zoom; both zoom
     * directions use it.
     */
    private int mShortAnimationDuration;
    /**
     * Chosen price as text without the dollar sign, such as "5" or a custom "7.5".
     * updateUploadedMedia parses it with Double.valueOf and leaves price out when it is empty.
     */
    private String currentPrice;
    private Reporter mAppication;
    private Tracker mTracker;
    /**
     * Position of the item in the caller's list, -1 when the extra is missing; it is sent back in
     * both results.
     */
    private int mPosition;


    /**
     * Tapping a chip removes one matching name from selectedTags and the chip from the layout.
     * When the last tag goes while the form was changed, the form reverts to unchanged so the
     * modify button greys out; the mChanged check avoids a listener call when nothing changes.
     */
    private View.OnClickListener onTagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            selectedTags.remove(((TextView)view).getText().toString());
            if (selectedTags.size() == 0 && mChanged) {
                mChanged = false;
                mVariableChangeListener.onVariableChanged(mChanged);
            }
            flowLayout.removeView(view);
        }
    };

    /**
     * Order matters: ButterKnife.bind has to follow setContentView and come before any bound field
     * is touched, and the change listener has to be set before addTag or any title or price
     * handler calls it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Status bar colouring needs API 21; older devices keep their default bar.
        if (Build.VERSION.SDK_INT >= 21) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.white));
        }

        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        getSupportActionBar().hide();
        setContentView(R.layout.sold_editor);
        ButterKnife.bind(this);

        // The cast requires the application class to be Reporter. Opening this editor also marks
        // the camera tab as current in the main activity.
        mAppication = (Reporter) getApplicationContext();
        mAppication.getMainActivity().setTabId(R.id.tab_camera);

        mTracker = mAppication.getDefaultTracker();

        // Turns the changed flag into the button state. For example, true gives the active
        // background and text, sets mayUpload and makes the ripple clickable; false reverses all
        // three.
        setVariableChangeListener(new VariableChangeListener() {

            @Override
            public void onVariableChanged(Boolean stateChanged) {
                if (stateChanged) {
                    modifyBtn.setBackground(ContextCompat.getDrawable(SoldEditorActivity.this, R.drawable.sell_btn_active));
                    ((TextView) modifyBtn.findViewById(R.id.modify_text_active)).setVisibility(View.VISIBLE);
                    ((TextView) modifyBtn.findViewById(R.id.modify_text_inactive)).setVisibility(View.GONE);
                    mayUpload = true;
                } else {
                    modifyBtn.setBackground(ContextCompat.getDrawable(SoldEditorActivity.this, R.drawable.sell_btn_inactive));
                    ((TextView) modifyBtn.findViewById(R.id.modify_text_active)).setVisibility(View.GONE);
                    ((TextView) modifyBtn.findViewById(R.id.modify_text_inactive)).setVisibility(View.VISIBLE);
                    mayUpload = false;
                }
                modifyView.setClickable(stateChanged);
            }
        });

        // The extras carry the UploadedMedia under "upload" and its list position under
        // "position".
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mMedia = (UploadedMedia)extras.get("upload");
            mPosition = extras.getInt("position", -1);
        }

        mTags = new ArrayList<>();
        mTagsView = new ArrayList<>();

        // An empty prefix loads the first 20 tags as initial suggestions. The result arrives in a
        // background callback that calls updateAdapter, which relies on mTagAdapter, created at
        // the end of onCreate.
        retrieveTags("");
        // Tapping the overlay backdrop closes the tag search and clears its visibility flag.
        tagSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                tagSearch.setVisibility(View.GONE);
                isTagWindowVisible = false;
            }
        });

        // Glide loads the cover into the header with a placeholder and caches the transformed
        // result on disk.
        if (mMedia != null) {
            mImageUrl = "https://media-bucket.example/" + mMedia.getCoverFileName();
            Glide.with(this)
                .load(mImageUrl)
                .placeholder(R.drawable.placeholder)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(imageView);
            // Existing tags are added with isInit true, so they fill selectedTags and the chips
            // without marking the form changed.
            for (String s : mMedia.getTagNames()) {
                addTag(s, true);
            }
        }

        // Items with a video get the play icon and open VideoViewActivity with the video address;
        // photo-only items get the watch icon and zoom the cover full screen. Each branch sends an
        // analytics event labelled by media kind when a tracker exists.
        if (mMedia.getVideoFileName() != null) {
            expandBtn.setImageResource(R.drawable.playbutton);
        } else {
            expandBtn.setImageResource(R.drawable.watchbutton);
        }

        expandBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMedia.getVideoFileName() != null) {
                    if (mTracker != null) {
                        mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Play Button")
                            .setAction("Pressed")
                            .setLabel("With Video")
                            .build());
                    }
                    Intent intent = new Intent(SoldEditorActivity.this, VideoViewActivity.class);
                    intent.putExtra("video_path", "https://media-bucket.example/" + mMedia.getVideoFileName());
                    startActivity(intent);
                } else {
                    if (mTracker != null) {
                        mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Play Button")
                            .setAction("Pressed")
                            .setLabel("With Photo")
                            .build());
                    }
                    // Loaded here because zoomImageFromThumb uses the field for both of its
                    // animation sets.
                    mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
                    zoomImageFromThumb(imageView, mImageUrl);
                }
            }
        });

        parallaxScrollView.setImageViewToParallax(imageView);

        // The remove text closes the editor. With unsaved changes a dialog asks first: negative
        // discards and finishes, neutral dismisses the dialog, and the positive callback does
        // nothing itself.
        removeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mChanged) {
                    md = new MaterialDialog.Builder(SoldEditorActivity.this)
                        .content(R.string.changes_body_text)
                        .positiveText(R.string.changes_pos_text)
                        .positiveColor(ContextCompat.getColor(SoldEditorActivity.this, android.R.color.holo_blue_dark))
                        .negativeText(R.string.changes_neg_text)
                        .negativeColor(ContextCompat.getColor(SoldEditorActivity.this, android.R.color.holo_red_dark))
                        .neutralText(R.string.changes_neut_text)
                        .neutralColor(ContextCompat.getColor(SoldEditorActivity.this, android.R.color.darker_gray))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                finish();
                            }
                        })
                        .onNeutral(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                md.dismiss();
                            }
                        })
                        .show();
                } else {
                    finish();
                }
            }
        });

        // Deleting archives the item on the server; see deleteUploadedMedia.
        deleteMedia.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteUploadedMedia();
            }
        });

        // Each touch turns focus and the cursor back on after an editor action hid the cursor;
        // returning false lets the EditText go on to place the cursor normally.
        titleText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                titleText.setFocusable(true);
                titleText.setCursorVisible(true);
                return false;
            }
        });

        // On done or enter, an empty title restores the caption placeholder and marks the form
        // unchanged. Any other title is stored on the media, and the form counts as changed only
        // when at least one tag is selected, so a save needs both a title and a tag.
        titleText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode()== KeyEvent.KEYCODE_ENTER)){
                    String title = titleText.getText().toString();
                    if (TextUtils.isEmpty(title)) {
                        titleText.setText(getResources().getString(R.string.caption));

                        mChanged = false;
                        mVariableChangeListener.onVariableChanged(mChanged);
                    } else {
                        titleAlertImg.setVisibility(View.GONE);
                        mMedia.setTitle(title);
                        if (selectedTags != null && selectedTags.size() > 0) {
                            mChanged = true;
                            mVariableChangeListener.onVariableChanged(mChanged);
                        }
                    }
                    titleText.setCursorVisible(false);
                }
                return false;
            }

        });

        // Every edit of the search text queries tags again with the typed text as the prefix.
        tagSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

            @Override
            public void afterTextChanged(Editable editable) {
                String search = tagSearchEt.getText().toString();
                retrieveTags(search);
            }
        });

        // Done or enter adds the typed text as a tag even when no suggestion matches it.
        tagSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode()== KeyEvent.KEYCODE_ENTER)){
                    String tag = tagSearchEt.getText().toString();
                    if (!TextUtils.isEmpty(tag)) {
                        addTag(tag, false);
                        tagSearchEt.setCursorVisible(false);
                    }
                }
                return false;
            }
        });

        // Tapping the search title does the same as pressing done: non-empty typed text becomes a
        // tag.
        tagSearchTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = tagSearchEt.getText().toString();
                if (!TextUtils.isEmpty(tag)) {
                    addTag(tag, false);
                    tagSearchEt.setCursorVisible(false);
                }
            }
        });

        // Swaps the custom button for the price field, clears the preset highlights and opens the
        // field empty and highlighted.
        priceCustomBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeBackgrounds(v);
                priceCustomBtn.setVisibility(View.GONE);
                priceMore.setVisibility(View.VISIBLE);
                priceMore.requestFocus();
                priceMore.setFocusable(true);
                priceMore.setText("");
                priceMore.setCursorVisible(true);
                priceMore.setBackground(ContextCompat.getDrawable(SoldEditorActivity.this, R.drawable.price_selected));
            }
        });

        // Every touch empties the field, so touching it again erases a custom price already typed;
        // returning false lets the EditText handle the touch as usual.
        priceMore.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                removeBackgrounds(v);
                priceMore.requestFocus();
                priceMore.setFocusable(true);
                priceMore.setText("");
                priceMore.setCursorVisible(true);
                priceMore.setBackground(ContextCompat.getDrawable(SoldEditorActivity.this, R.drawable.price_selected));
                return false;
            }
        });

        priceMore.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode()== KeyEvent.KEYCODE_ENTER)) {
                    // A lone decimal point is no price, so it counts as an empty entry.
                    String price = priceMore.getText().toString().replaceAll("^\\.$", "");
                    // For example, "." or an empty entry resets the field to its label and brings
                    // the custom button back, while "7.5" is shown as "$7.5" and marks the form
                    // changed.
                    if (TextUtils.isEmpty(price)) {
                        priceMore.setText(getResources().getString(R.string.price_custom));
                        priceMore.setVisibility(View.GONE);
                        priceCustomBtn.setVisibility(View.VISIBLE);
                    } else {
                        priceMore.setTextColor(ContextCompat.getColor(SoldEditorActivity.this, android.R.color.white));
                        priceMore.setText(getResources().getString(R.string.dollar_sign) + price);
                        mChanged = true;
                        mVariableChangeListener.onVariableChanged(mChanged);
                    }
                    // This runs in both branches, so an empty entry clears currentPrice and a
                    // later update sends no price, even when a preset had been chosen earlier.
                    currentPrice = price;
                    priceMore.setCursorVisible(false);
                }
                return false;
            }
        });

        // Only gaining focus matters. The keyboard request is posted so that it runs after the
        // focus change has finished.
        priceMore.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    return;
                }
                removeBackgrounds(v);
                priceMore.post(new Runnable() {
                    @Override public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(priceMore, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });

        // The four presets share this activity's onClick; the custom field is added to priceViews
        // last so removeBackgrounds also resets it.
        price1.setOnClickListener(this);
        price2.setOnClickListener(this);
        price3.setOnClickListener(this);
        price4.setOnClickListener(this);
        priceViews = new View[] {price1, price2, price3, price4, priceMore};

        // Shown by retrieveTags when a query finds nothing, holding the typed text; tapping it
        // adds that text as a new tag.
        singleTagItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv = (TextView) v;
                if (!TextUtils.isEmpty(tv.getText().toString())) {
                    addTag(tv.getText().toString(), false);
                }
            }
        });

        // The upload happens in the ripple-complete callback below, after the ripple animation, so
        // this click listener is left empty.
        modifyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {}
        });

        modifyView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // An upload needs mayUpload plus a title that is neither empty nor the caption
                // placeholder (compared ignoring case). Otherwise the title alert shows for a
                // missing title and the tag alert shows when the flow layout holds no chips.
                if (mayUpload && !TextUtils.isEmpty(titleText.getText().toString()) && !titleText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.caption))) {
                    updateUploadedMedia();
                } else {
                    if (TextUtils.isEmpty(titleText.getText().toString()) || titleText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.caption))) {
                        titleAlertImg.setVisibility(View.VISIBLE);
                    }
                    if (flowLayout == null || flowLayout.getChildCount() == 0) {
                        tagAlertImg.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Opening the tag window first commits any pending title, which can set the changed flag,
        // then shows the overlay with an empty, focused search field.
        addTagBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setTitleIfHasAny();
                singleTagItem.setVisibility(View.GONE);
                tagRecyclerView.setVisibility(View.VISIBLE);
                tagSearchEt.setText("");
                tagSearchEt.requestFocus();
                tagSearchEt.setFocusable(true);
                tagSearchEt.setCursorVisible(true);
                tagSearch.setVisibility(View.VISIBLE);
                isTagWindowVisible = true;
            }
        });

        if (!TextUtils.isEmpty(mMedia.getTitle())) {
            titleText.setText(mMedia.getTitle());
        }

        if (!TextUtils.isEmpty(mMedia.getLocationName())) {
            locationName.setText(mMedia.getLocationName());
        }

        // The stored price is matched on its decimal text. For example, 5.0 gives "5.0", which
        // selects the second preset with currentPrice "5"; 7.5 gives "7.5", which falls to default
        // and shows "$7.5" in the custom field.
        String price = String.valueOf(mMedia.getPrice());
        switch (price) {
            case "0.0":
                price1.setBackground(ContextCompat.getDrawable(this, R.drawable.price_selected));
                price1.setTextColor(ContextCompat.getColor(this, android.R.color.white));
                currentPrice = "0";
                break;
            case "5.0":
                price2.setBackground(ContextCompat.getDrawable(this, R.drawable.price_selected));
                price2.setTextColor(ContextCompat.getColor(this, android.R.color.white));
                currentPrice = "5";
                break;
            case "10.0":
                price3.setBackground(ContextCompat.getDrawable(this, R.drawable.price_selected));
                price3.setTextColor(ContextCompat.getColor(this, android.R.color.white));
                currentPrice = "10";
                break;
            case "20.0":
                price4.setBackground(ContextCompat.getDrawable(this, R.drawable.price_selected));
                price4.setTextColor(ContextCompat.getColor(this, android.R.color.white));
                currentPrice = "20";
                break;
            default:
                priceCustomBtn.setVisibility(View.GONE);
                priceMore.setVisibility(View.VISIBLE);
                priceMore.setText(getResources().getString(R.string.dollar_sign) + mMedia.getPrice());
                currentPrice = String.valueOf(mMedia.getPrice());
                priceMore.setBackground(ContextCompat.getDrawable(SoldEditorActivity.this, R.drawable.price_selected));
                // Passing priceMore resets the four presets but keeps the selected background set
                // on the field just above.
                removeBackgrounds(priceMore);
                break;
        }

        // The adapter starts on the mTags list; later refreshes go through updateAdapter.
        LinearLayoutManager horizontalLayoutManagaer= new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        tagRecyclerView.setLayoutManager(horizontalLayoutManagaer);
        mTagAdapter = new HorizontalAdapter(mTags);
        tagRecyclerView.setAdapter(mTagAdapter);
    }

    /**
     * Commits the typed title the way the title's done action does, but also treats text equal to
     * the caption placeholder as empty, so the placeholder is never stored as the title.
     */
    private void setTitleIfHasAny() {
        String title = titleText.getText().toString();
        if (TextUtils.isEmpty(title) || title.equalsIgnoreCase(getResources().getString(R.string.caption))) {
            titleText.setText(getResources().getString(R.string.caption));
            mChanged = false;
            mVariableChangeListener.onVariableChanged(mChanged);
        } else {
            titleAlertImg.setVisibility(View.GONE);
            mMedia.setTitle(title);
            if (selectedTags != null && selectedTags.size() > 0) {
                mChanged = true;
                mVariableChangeListener.onVariableChanged(mChanged);
            }
        }
        titleText.setCursorVisible(false);
    }

    /**
     * Only onCreate sets this; every handler that changes mChanged calls it without a null check,
     * so it has to be set before them.
     */
    public void setVariableChangeListener(VariableChangeListener variableChangeListener){
        mVariableChangeListener = variableChangeListener;
    }

    /**
     * Receives the new value of mChanged each time a handler sets it.
     */
    public interface VariableChangeListener {
        void onVariableChanged(Boolean stateChanged);
    }

    /**
     * Inflates a chip for t with 10-pixel right and top margins, adds it to the flow layout and
     * selectedTags, then hides the keyboard and the search overlay. isInit true, used when loading
     * the media's existing tags, skips marking the form changed.
     */
    private void addTag(String t, boolean isInit) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView v = (TextView) inflater.inflate(R.layout.tag_item, null);

        LayoutParams tagLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tagLayout.rightMargin = 10;
        tagLayout.topMargin = 10;
        v.setLayoutParams(tagLayout);

        mTagsView.add(v);
        v.setText(t);
        flowLayout.addView(v);
        v.setOnClickListener(onTagClickListener);

        // Recreates the list if it is null so that add always has a target.
        if (selectedTags == null) {
            selectedTags = new ArrayList<>();
        }
        selectedTags.add(t);

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(tagSearchEt.getWindowToken(), 0);

        tagSearch.setVisibility(View.GONE);
        if (!isInit) {
            mChanged = true;
            mVariableChangeListener.onVariableChanged(mChanged);
        }
        tagAlertImg.setVisibility(View.GONE);
    }

    /**
     * Overridable hook for the result code that deleteUploadedMedia sets on success.
     */
    protected int getArchiveResultCode() {
        return 40;
    }

    /**
     * Archives rather than removes: setMedia receives the uuid, the object id and archived set to
     * true. On failure the error is logged, a retry toast is shown and the editor stays open.
     */
    private void deleteUploadedMedia() {
        String uuid = mMedia.getUUID();
        final String mediaId = mMedia.getObjectId();

        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("uuid", uuid);
        parameters.put("mediaId", mediaId);
        parameters.put("archived", true);
        ParseCloud.callFunctionInBackground("setMedia", parameters, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                if (e == null) {
                    Intent intent = new Intent();
                    intent.putExtra("position", mPosition);
                    intent.putExtra("item_id", mediaId);
                    // Result code 40 (36 from UploadEditorActivity) marks a deletion and 39 an
                    // update. Both return the list position and object id so the caller can find
                    // the item.
                    setResult(getArchiveResultCode(), intent);
                    finish();
                } else {
                    Log.e(TAG, e.getMessage().toString());
                    Toast.makeText(SoldEditorActivity.this, R.string.try_again_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends the field's title text, the selected tags as a list and, when one is set, the price
     * parsed as a Double, for example "5" to 5.0. On success it returns position and id and
     * finishes; on failure it logs, shows a toast and stays open.
     */
    private void updateUploadedMedia() {
        String title = titleText.getText().toString();
        String[] tags = selectedTags.toArray(new String[0]);

        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("uuid", mMedia.getUUID());
        parameters.put("mediaId", mMedia.getObjectId());
        parameters.put("title", title);
        parameters.put("tagNames", Arrays.asList(tags));
        if (!TextUtils.isEmpty(currentPrice)) {
            parameters.put("price", Double.valueOf(currentPrice));
        }
        ParseCloud.callFunctionInBackground("setMedia", parameters, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                if (e == null) {
                    Intent intent = new Intent();
                    intent.putExtra("item_id", mMedia.getObjectId());
                    intent.putExtra("position", mPosition);
                    setResult(39, intent);
                    finish();
                } else {
                    Log.e(TAG, e.getMessage().toString());
                    Toast.makeText(SoldEditorActivity.this, R.string.try_again_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Highlights whichever of the four presets was tapped and stores its amount: 0, 5, 10 or 20.
     * Any view routed here marks the form changed and closes the custom field's keyboard and
     * cursor.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.price_item_1) {
            view.setBackground(ContextCompat.getDrawable(this, R.drawable.price_selected));
            ((TextView)view).setTextColor(ContextCompat.getColor(this, android.R.color.white));
            currentPrice = "0";
        } else {
            if (view.getId() == R.id.price_item_2) {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.price_selected));
                ((TextView)view).setTextColor(ContextCompat.getColor(this, android.R.color.white));
                currentPrice = "5";
            } else {
                if (view.getId() == R.id.price_item_3) {
                    view.setBackground(ContextCompat.getDrawable(this, R.drawable.price_selected));
                    ((TextView)view).setTextColor(ContextCompat.getColor(this, android.R.color.white));
                    currentPrice = "10";
                } else {
                    if (view.getId() == R.id.price_item_4) {
                        view.setBackground(ContextCompat.getDrawable(this, R.drawable.price_selected));
                        ((TextView)view).setTextColor(ContextCompat.getColor(this, android.R.color.white));
                        currentPrice = "20";
                    }
                }
            }
        }

        mChanged = true;
        mVariableChangeListener.onVariableChanged(mChanged);

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(priceMore.getWindowToken(), 0);
        priceMore.setCursorVisible(false);

        // Runs last so that every other price view loses its highlight while the tapped one keeps
        // it.
        removeBackgrounds(view);
    }

    /**
     * Resets text colour and background on each price view other than v, compared by identity. A
     * view outside the array, such as the custom button, resets all five.
     */
    private void removeBackgrounds(View v) {
        for (View currentView : priceViews) {
            if (currentView != v) {
                if (currentView instanceof TextView) {
                    ((TextView)currentView).setTextColor(ContextCompat.getColor(this, R.color.capture_edit_body_text_color));
                }
                currentView.setBackground(ContextCompat.getDrawable(this, R.drawable.price_unselected));
            }
        }
    }

    /**
     * Finds up to 20 Tag objects whose canonicalName starts with s and lists their names. An error
     * leaves objects null, which counts as no result, so the single item showing s appears instead
     * of the list.
     */
    private void retrieveTags(final String s) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Tag");
        query.whereStartsWith("canonicalName", s);
        query.setLimit(20);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                ArrayList<String> tags = new ArrayList<>();
                if (objects != null) {
                    for (ParseObject obj : objects) {
                        obj.getObjectId();
                        String name = obj.getString("name");
                        obj.getString("canonicalName");

                        tags.add(name);
                    }
                }
                if (tags.size() == 0) {
                    tagRecyclerView.setVisibility(View.GONE);
                    singleTagItem.setText(s);
                    singleTagItem.setVisibility(View.VISIBLE);
                } else {
                    singleTagItem.setVisibility(View.GONE);
                    updateAdapter(tags);
                }
            }
        });
    }

    /**
     * Copies data into a new list, points the adapter at it and redraws, because setData alone
     * does not notify the RecyclerView.
     */
    private void updateAdapter(ArrayList<String> data) {
        mTags = new ArrayList<>();
        mTags.addAll(data);
        mTagAdapter.setData(mTags);
        mTagAdapter.notifyDataSetChanged();
    }

    /**
     * Shows tag suggestions in a horizontal row; tapping a row adds its text as a tag and marks
     * the form changed.
     */
    public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.MyViewHolder> {

        private List<String> horizontalList;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView txtView;

            public MyViewHolder(View view) {
                super(view);
                txtView = (TextView)view;
            }
        }

        public HorizontalAdapter(List<String> horizontalList) {
            this.horizontalList = horizontalList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_list_item, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // The click listener is set again on each bind, so a recycled row adds the tag it
            // currently shows.
            holder.txtView.setText((horizontalList.get(position)));
            holder.txtView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tag = ((TextView) v).getText().toString();
                    addTag(tag, false);
                }
            });
        }

        /**
         * Swaps the list without notifying; the caller must call notifyDataSetChanged.
         */
        public void setData(List<String> data) {
            horizontalList = data;
        }

        @Override
        public int getItemCount() {
            return horizontalList.size();
        }
    }

    /**
     * Animates the cover from the thumbnail's bounds up to the root view's bounds, both taken
     * relative to the root. The start bounds are widened on one axis to match the final aspect
     * ratio so scaling stays uniform. Example: a 540x300 thumb and a 1080x1920 root take the else
     * branch, with startScale 540/1080 = 0.5, startHeight 960 and deltaHeight (960 - 300) / 2 =
     * 330 added above and below.
     */
    private void zoomImageFromThumb(final View thumbView, String imageResUrl) {
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }

        final ImageView expandedImageView = expandableImageView;
        Glide.with(this)
                .load(imageResUrl)
                .into(expandableImageView);

        final Rect startBounds = new Rect();
        final Rect finalBounds = new Rect();
        final Point globalOffset = new Point();

        // Subtracting the root's global offset puts both rectangles in the root's coordinates,
        // which X and Y on the expanded view use.
        thumbView.getGlobalVisibleRect(startBounds);
        findViewById(R.id.root).getGlobalVisibleRect(finalBounds, globalOffset);
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        float startScale;
        if ((float) finalBounds.width() / finalBounds.height() > (float) startBounds.width() / startBounds.height()) {
            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }

        // The thumbnail is hidden while the expanded view is shown. With the pivot at the top-left
        // corner, scaling grows from the same corner that X and Y move, so the start rectangle
        // lines up.
        thumbView.setAlpha(0f);
        expandedImageView.setVisibility(View.VISIBLE);
        expandedImageView.setPivotX(0f);
        expandedImageView.setPivotY(0f);

        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(expandedImageView,
                    View.X, startBounds.left,
                    finalBounds.left))
                .with(ObjectAnimator.ofFloat(expandedImageView,
                    View.Y,startBounds.top,
                    finalBounds.top))
                .with(ObjectAnimator.ofFloat(expandedImageView,
                    View.SCALE_X, startScale, 1f))
                .with(ObjectAnimator.ofFloat(expandedImageView,
                    View.SCALE_Y, startScale, 1f));
        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        // Clears the field on end or cancel so the next zoom does not cancel an animation that has
        // already finished.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCurrentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCurrentAnimator = null;
            }
        });
        set.start();
        mCurrentAnimator = set;

        // Final copy so the collapse listener can reuse the computed start scale.
        final float startScaleFinal = startScale;
        // Tapping the expanded image reverses the zoom back to the thumbnail's bounds and scale;
        // after the end or a cancel, the thumbnail reappears and the expanded view is hidden.
        expandedImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCurrentAnimator != null) {
                    mCurrentAnimator.cancel();
                }

                AnimatorSet set = new AnimatorSet();
                set.play(ObjectAnimator.ofFloat(expandedImageView,
                        View.X,startBounds.left))
                    .with(ObjectAnimator.ofFloat(expandedImageView,
                        View.Y,startBounds.top))
                    .with(ObjectAnimator
                        .ofFloat(expandedImageView,
                            View.SCALE_X, startScaleFinal))
                    .with(ObjectAnimator
                        .ofFloat(expandedImageView,
                            View.SCALE_Y, startScaleFinal));
                set.setDuration(mShortAnimationDuration);
                set.setInterpolator(new DecelerateInterpolator());
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        thumbView.setAlpha(1f);
                        expandedImageView.setVisibility(View.GONE);
                        mCurrentAnimator = null;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        thumbView.setAlpha(1f);
                        expandedImageView.setVisibility(View.GONE);
                        mCurrentAnimator = null;
                    }
                });
                set.start();
                mCurrentAnimator = set;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes an open tag overlay first; only a second press leaves the screen.
        if (isTagWindowVisible) {
            tagSearch.setVisibility(View.GONE);
            isTagWindowVisible = false;
        } else {
            super.onBackPressed();
        }
    }
}
