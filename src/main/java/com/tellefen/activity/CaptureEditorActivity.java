/*
 * Edits one captured media item before it is offered for sale. It loads the item by the "id" extra
 * and shows its image, title, location, price and tags, and the user can change the title, pick a
 * preset or custom price, and add or remove tags from a server-backed search list. Each edit is
 * written into the in-memory MediaModel and recomputes mChanged, which the listener set in
 * onCreate turns into mayUpload and the sell button's look. When the sell ripple completes and the
 * item is ready, it either asks for an email address, confirms and hands the item to
 * MediaUploadService, or saves a draft and opens login. Results go back to the caller with result
 * code 35 and the item's list position.
 */
package com.tellefen.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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

import com.afollestad.materialcamera.internal.media.MediaModel;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.tellefen.MediaUploadService;
import com.tellefen.R;
import com.tellefen.Reporter;
import com.tellefen.utils.Utils;
import com.wefika.flowlayout.FlowLayout;
import net.appkraft.parallax.ParallaxScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is the main activity for capture editor.
 *
 */
public class CaptureEditorActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = CaptureEditorActivity.class.getSimpleName();

    /**
     * Horizontal suggestion list fed by HorizontalAdapter; retrieveTags hides it and shows
     * singleTagItem instead when a search returns no tags.
     */
    @BindView(R.id.tag_recycler_view)
    RecyclerView tagRecyclerView;

    /**
     * Shows the raw search text as one tappable entry when the server has no matching tag, so a
     * brand new tag can still be added.
     */
    @BindView(R.id.single_tag_item)
    TextView singleTagItem;

    private String mFileName;

    @BindView(R.id.image)
    ImageView imageView;

    /**
     * The item being edited, loaded by mId through Utils.retrieveItem; title and price edits are
     * written into it immediately, tags only when saving or uploading.
     */
    private MediaModel mMedia;

    /**
     * Holds one tag_item TextView per selected tag; the sell handler checks its child count to
     * decide whether to show the tag alert icon.
     */
    @BindView(R.id.flow_layout)
    FlowLayout flowLayout;

    /**
     * Read from the platform short animation time just before a photo zoom starts, and used by
     * both the zoom-in and zoom-out animator sets.
     */
    private int mShortAnimationDuration;

    /**
     * Full-size overlay that zoomImageFromThumb loads with the photo and scales up from the
     * thumbnail's bounds.
     */
    @BindView(R.id.expandable_imageview)
    ImageView expandableImageView;

    @BindView(R.id.parallax_scrollview)
    ParallaxScrollView parallaxScrollView;

    @BindView(R.id.remove_view)
    TextView removeText;

    @BindView(R.id.title_edit)
    EditText titleText;

    /**
     * Key from the "id" extra used to look up mMedia; it is 0 when the extra is absent.
     */
    private int mId;

    @BindView(R.id.expand_btn)
    ImageView expandBtn;

    /**
     * Its ripple completion is the sell action; its clickability is set by the variable change
     * listener together with sellBtn's look.
     */
    @BindView(R.id.sell)
    RippleView sellView;

    /**
     * Container whose background and active or inactive label the variable change listener swaps.
     */
    @BindView(R.id.sellview)
    LinearLayout sellBtn;

    /**
     * Single callback for the ready or not ready state; every edit handler that recomputes
     * mChanged passes it here.
     */
    private VariableChangeListener mVariableChangeListener;

    @BindView(R.id.add_tag_btn)
    Button addTagBtn;

    @BindView(R.id.root)
    RelativeLayout rootView;

    @BindView(R.id.tag_search_view)
    RelativeLayout tagSearch;

    @BindView(R.id.search_title)
    TextView tagSearchTitle;

    @BindView(R.id.tag_search_et)
    EditText tagSearchEt;

    @BindView(R.id.capture_editor_container)
    RelativeLayout captureEditorContainer;

    @BindView(R.id.location_name)
    TextView locationName;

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
     * The four preset price views plus the custom field, in that order; removeBackgrounds walks it
     * to deselect every view but one. It is filled before the stored price is applied, because
     * that step can call removeBackgrounds.
     */
    private View[] priceViews;

    @BindView(R.id.title_alert_icon)
    ImageView titleAlertImg;

    @BindView(R.id.tag_alert_icon)
    ImageView tagAlertImg;

    @BindView(R.id.delete_media_view)
    LinearLayout deleteMedia;

    /**
     * The running zoom-in or zoom-out set, cancelled before another starts and set to null when
     * one ends or is cancelled.
     */
    private Animator mCurrentAnimator;

    /**
     * Second-to-last path segment of the image path; for "/data/captures/img.jpg" the segments are
     * data, captures, img.jpg, so this becomes "captures".
     */
    private String mSubfolder;

    private String mImagePath;

    private HorizontalAdapter mTagAdapter;

    /**
     * Last computed ready state: true only when a title is stored and at least one tag is selected
     * (the price handlers also check both).
     */
    private boolean mChanged = false;

    /**
     * Set by any user edit of title, tag or price; only then does the close action ask whether to
     * save the changes.
     */
    private boolean mDraftSaveEnabled = false;

    /**
     * Mirrors the last state given to the listener; read when the sell ripple completes to choose
     * between uploading and showing the missing-field alerts.
     */
    private boolean mayUpload = false;

    /**
     * Created lazily by the first addTag call; it keeps tag texts in the order they were added,
     * and addTag does not check for an existing entry.
     */
    private ArrayList<String> selectedTags;

    /**
     * Current suggestion names; updateAdapter replaces it with a fresh list on every search
     * result.
     */
    private ArrayList<String> mTags;

    /**
     * Chosen price as plain text without a currency sign, for example "5" for the second preset.
     */
    private String currentPrice;

    private Reporter mApplication;

    private String mType;

    private Tracker mTracker;

    /**
     * Last MaterialDialog built; kept in a field so its neutral button callback can dismiss it.
     */
    private MaterialDialog md;

    private ArrayList<TextView> mTagsView;

    /**
     * Whether the tag search overlay is open; onBackPressed reads it to close the overlay instead
     * of leaving the screen.
     */
    private boolean isTagWindowVisible = false;

    /**
     * Keeping the position for updating back on result.
     */
    private int mPosition;

    /**
     * Onclick for removing a tag view and its tag.
     */
    private View.OnClickListener onTagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Removal goes by the tag's text, and List.remove drops the first equal entry. Once
            // the last tag is gone the item is no longer ready, so the listener switches upload
            // off.
            selectedTags.remove(((TextView) view).getText().toString());
            if (selectedTags.size() == 0 && mChanged) {
                mChanged = false;
                mVariableChangeListener.onVariableChanged(mChanged);
            }
            // The view is taken out of the flow layout, so its child count drops and the sell
            // handler can show the tag alert again.
            flowLayout.removeView(view);
        }
    };

    /**
     * Builds the editor in order: window flags and layout, view binding, extras and the stored
     * item, the first tag query, the image, then all listeners, and last the stored title,
     * location, price and the suggestion adapter. The listener must be set before any handler can
     * fire, and priceViews must exist before the stored price is applied.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // From Lollipop on, the translucent status bar is replaced by an opaque white one that the
        // window draws itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.white));
        }

        // FLAG_SECURE keeps this window out of screenshots and the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        getSupportActionBar().hide();
        setContentView(R.layout.capture_editor_upd);
        // Binding has to follow setContentView so the @BindView ids resolve in the inflated
        // layout.
        ButterKnife.bind(this);
        mApplication = (Reporter) getApplicationContext();
        // The tracker may be null, so every send in this class is guarded.
        mTracker = mApplication.getDefaultTracker();
        if (mTracker != null) {
            mTracker.setScreenName("Media Detail Screen");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        // The only place that changes the sell button's drawable, its two labels, mayUpload and
        // clickability; true means the item has a title and tags.
        setVariableChangeListener(new VariableChangeListener() {
            @Override
            public void onVariableChanged(Boolean stateChanged) {
                if (stateChanged) {
                    sellBtn.setBackground(ContextCompat.getDrawable(CaptureEditorActivity.this, R.drawable.sell_btn_active));
                    ((TextView) sellBtn.findViewById(R.id.sell_text_active)).setVisibility(View.VISIBLE);
                    ((TextView) sellBtn.findViewById(R.id.sell_text_inactive)).setVisibility(View.GONE);
                    mayUpload = true;
                } else {
                    sellBtn.setBackground(ContextCompat.getDrawable(CaptureEditorActivity.this, R.drawable.sell_btn_inactive));
                    ((TextView) sellBtn.findViewById(R.id.sell_text_active)).setVisibility(View.GONE);
                    ((TextView) sellBtn.findViewById(R.id.sell_text_inactive)).setVisibility(View.VISIBLE);
                    mayUpload = false;
                }
                sellView.setClickable(stateChanged);
            }
        });
        // Without extras nothing is loaded and mMedia stays null; mPosition defaults to -1, the
        // other ints to 0.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mFileName = extras.getString("name");
            mId = extras.getInt("id");
            mMedia = Utils.retrieveItem(this, mId);
            mType = extras.getString("type");
            mImagePath = extras.getString("image_path");
            mPosition = extras.getInt("position", -1);
        }
        mTags = new ArrayList<>();
        mTagsView = new ArrayList<>();
        // Starts a prefix query with an empty search so suggestions are ready before the tag
        // overlay is first opened.
        retrieveTags("");
        // Tapping the overlay's background closes it, the same as Back does while it is open.
        tagSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tagSearch.setVisibility(View.GONE);
                isTagWindowVisible = false;
            }
        });
        // Glide loads the image asynchronously with a placeholder and keeps the resized result in
        // its disk cache.
        if (mImagePath != null) {
            Uri path = Uri.parse(mImagePath);
            List<String> segments = path.getPathSegments();
            mSubfolder = segments.get(segments.size() - 2);
            Glide.with(this)
                    .load(mImagePath)
                    .placeholder(R.drawable.placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(imageView);
        }
        // Stored tags are restored with isInit true, so they do not mark a draft edit or change
        // the ready state.
        if (mMedia != null && mMedia.getTagNames() != null && mMedia.getTagNames().size() > 0) {
            for (String s : mMedia.getTagNames()) {
                addTag(s, true);
            }
        }
        // A type of "video" in any case gets the play icon; any other type, including null, gets
        // the watch icon.
        if (mMedia.getType() != null && mMedia.getType().equalsIgnoreCase("video")) {
            expandBtn.setImageResource(R.drawable.playbutton);
        } else {
            expandBtn.setImageResource(R.drawable.watchbutton);
        }
        expandBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Videos open VideoViewActivity with the stored video file path; photos zoom in
                // place, and the duration is read first because both animator sets use it.
                if (mMedia.getType().equalsIgnoreCase("video")) {
                    if (mTracker != null) {
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Play Button")
                                .setAction("Pressed")
                                .setLabel("With Video")
                                .build());
                    }
                    Intent intent = new Intent(CaptureEditorActivity.this, VideoViewActivity.class);
                    intent.putExtra("video_path", mMedia.getVideoFile());
                    startActivity(intent);
                } else {
                    if (mTracker != null) {
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Play Button")
                                .setAction("Pressed")
                                .setLabel("With Photo")
                                .build());
                    }
                    mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
                    zoomImageFromThumb(imageView, mMedia.getImageFile());

                }
            }
        });
        // The header image moves at a different rate from the scroll content.
        parallaxScrollView.setImageViewToParallax(imageView);
        removeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only after an edit does closing ask. Positive saves and closes, negative closes
                // without saving, and neutral dismisses the dialog and stays.
                if (mDraftSaveEnabled) {
                    md = new MaterialDialog.Builder(CaptureEditorActivity.this)
                            .content(R.string.changes_body_text)
                            .positiveText(R.string.changes_pos_text)
                            .positiveColor(ContextCompat.getColor(CaptureEditorActivity.this, android.R.color.holo_blue_dark))
                            .negativeText(R.string.changes_neg_text)
                            .negativeColor(ContextCompat.getColor(CaptureEditorActivity.this, android.R.color.holo_red_dark))
                            .neutralText(R.string.changes_neut_text)
                            .neutralColor(ContextCompat.getColor(CaptureEditorActivity.this, android.R.color.darker_gray))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Title and price are already in mMedia from their own
                                    // handlers; only the tags live in selectedTags and must be
                                    // copied in before Utils.updateData stores the item.
                                    mMedia.setTagNames(selectedTags);
                                    Utils.updateData(CaptureEditorActivity.this, mMedia);
                                    finish();
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    finish();
                                }
                            }).onNeutral(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    md.dismiss();
                                }
                            }).show();
                } else {
                    finish();
                }
            }
        });
        deleteMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a successful removal returns result 35 with the position in a one-element
                // list, the same extra shape the upload path uses, so the caller can find the row.
                if (Utils.removeFromData(CaptureEditorActivity.this, mMedia.getId())) {
                    Intent intent = new Intent();
                    ArrayList<Integer> positions = new ArrayList<>();
                    positions.add(mPosition);
                    intent.putIntegerArrayListExtra("position", positions);
                    setResult(35, intent);
                    finish();
                }
            }
        });
        // Touching the title clears the caption placeholder; returning false lets the EditText
        // still handle the touch and move the cursor.
        titleText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                titleText.setFocusable(true);
                String title = titleText.getText().toString();
                if (title.equalsIgnoreCase(getResources().getString(R.string.caption))) {
                    titleText.setText("");
                }
                titleText.setCursorVisible(true);
                return false;
            }
        });
        titleText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The key event is null for soft keyboard actions, so the Done action id and a
                // hardware Enter key are checked separately.
                if (actionId == EditorInfo.IME_ACTION_DONE || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String title = titleText.getText().toString();
                    // An empty title puts the placeholder back and marks the item not ready. A
                    // real title is stored and marks a draft edit, and makes the item ready only
                    // when a tag is also selected.
                    if (TextUtils.isEmpty(title)) {
                        titleText.setText(getResources().getString(R.string.caption));
                        mChanged = false;
                        mVariableChangeListener.onVariableChanged(mChanged);
                    } else {
                        titleAlertImg.setVisibility(View.GONE);
                        mMedia.setTitle(title);
                        mDraftSaveEnabled = true;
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
        // Every change to the search text starts a new prefix query whose result replaces the
        // suggestions.
        tagSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String search = tagSearchEt.getText().toString();
                retrieveTags(search);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

        });
        tagSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Done or Enter adds the typed text as a tag even when it is not among the
                // suggestions; empty text is ignored.
                if (actionId == EditorInfo.IME_ACTION_DONE || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String tag = tagSearchEt.getText().toString();
                    if (!TextUtils.isEmpty(tag)) {
                        addTag(tag, false);
                        tagSearchEt.setCursorVisible(false);
                    }
                }
                return false;
            }
        });
        // Tapping the overlay title adds the typed text the same way as Done does.
        tagSearchTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = tagSearchEt.getText().toString();
                if (!TextUtils.isEmpty(tag)) {
                    addTag(tag, false);
                    tagSearchEt.setCursorVisible(false);
                }
            }
        });
        // The custom button hides itself and shows an empty price field in its place, deselecting
        // the presets and marking the field as chosen.
        priceCustomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeBackgrounds(view);
                priceCustomBtn.setVisibility(View.GONE);
                priceMore.setVisibility(View.VISIBLE);
                priceMore.requestFocus();
                priceMore.setFocusable(true);
                priceMore.setText("");
                priceMore.setCursorVisible(true);
                priceMore.setBackground(ContextCompat.getDrawable(CaptureEditorActivity.this, R.drawable.price_selected));
            }
        });
        // Touching the custom field clears it for new input and deselects the presets; returning
        // false keeps the EditText's own touch handling.
        priceMore.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                removeBackgrounds(view);
                priceMore.requestFocus();
                priceMore.setFocusable(true);
                priceMore.setText("");
                priceMore.setCursorVisible(true);
                priceMore.setBackground(ContextCompat.getDrawable(CaptureEditorActivity.this, R.drawable.price_selected));
                return false;
            }
        });
        priceMore.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // A lone decimal point is no price, so it counts as an empty entry.
                    String price = priceMore.getText().toString().replaceAll("^\\.$", "");
                    // Examples: "." becomes "" and the field goes back to the custom button; "7.5"
                    // shows as the dollar sign plus "7.5" while "7.5" is stored. An empty entry
                    // still stores "" as the price.
                    if (TextUtils.isEmpty(price)) {
                        priceMore.setText(getResources().getString(R.string.price_custom));
                        priceMore.setVisibility(View.GONE);
                        priceCustomBtn.setVisibility(View.VISIBLE);
                    } else {
                        priceMore.setText(getResources().getString(R.string.dollar_sign) + price);
                        priceMore.setTextColor(ContextCompat.getColor(CaptureEditorActivity.this, android.R.color.white));
                        mDraftSaveEnabled = true;
                        // A custom price makes the item ready only when tags are selected and a
                        // title is already stored in mMedia.
                        if (selectedTags != null && selectedTags.size() > 0 && !TextUtils.isEmpty(mMedia.getTitle())) {
                            mChanged = true;
                            mVariableChangeListener.onVariableChanged(mChanged);
                        }
                    }
                    currentPrice = price;
                    mMedia.setPrice(currentPrice);
                    priceMore.setCursorVisible(false);
                }
                return false;
            }
        });
        priceMore.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus does nothing; only gaining focus deselects the presets and asks for
                // the keyboard.
                if (!hasFocus) {
                    return;
                }
                removeBackgrounds(v);
                // The request is posted to the view's queue, so it runs after the focus change has
                // been handled.
                priceMore.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(priceMore, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });
        // The four presets share the activity's onClick, which tells them apart by view id.
        price1.setOnClickListener(this);
        price2.setOnClickListener(this);
        price3.setOnClickListener(this);
        price4.setOnClickListener(this);
        priceViews = new View[]{price1, price2, price3, price4, priceMore};
        // Adds the shown search text as a new tag when no suggestion matched; empty text is
        // ignored.
        singleTagItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv = (TextView) v;
                if (!TextUtils.isEmpty(tv.getText().toString())) {
                    addTag(tv.getText().toString(), false);
                }
            }
        });
        // When the item is ready, the upload checks run. Otherwise the alert icons mark what is
        // missing: a title that is empty or still the placeholder, or an empty tag layout.
        sellView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                if (mayUpload) {
                    startUploadIntentService();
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
        // Opening the tag overlay first commits whatever is in the title field, so a title typed
        // without pressing Done still counts. It then resets the search field and shows the
        // suggestion list.
        addTagBtn.setOnClickListener(new View.OnClickListener() {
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
        // A stored title replaces the placeholder text from the layout.
        if (mMedia != null && !TextUtils.isEmpty(mMedia.getTitle())) {
            titleText.setText(mMedia.getTitle());
        }
        // The location name is shown only when the item has a location with a non-empty name.
        if (mMedia.getLocationModel() != null) {
            if (!TextUtils.isEmpty(mMedia.getLocationModel().getLocationName())) {
                locationName.setText(mMedia.getLocationModel().getLocationName());
            }
        }
        // Stored prices "0", "5", "10" and "20" highlight the matching preset. Any other value is
        // shown in the custom field as stored, without the currency sign, and every preset is
        // deselected.
        if (!TextUtils.isEmpty(mMedia.getPrice())) {
            String price = mMedia.getPrice();
            switch (price) {
                case "0":
                    price1.setBackground(ContextCompat.getDrawable(this, R.drawable.price_selected));
                    price1.setTextColor(ContextCompat.getColor(this, android.R.color.white));
                    currentPrice = "0";
                    break;
                case "5":
                    price2.setBackground(ContextCompat.getDrawable(this, R.drawable.price_selected));
                    price2.setTextColor(ContextCompat.getColor(this, android.R.color.white));
                    currentPrice = "5";
                    break;
                case "10":
                    onClick(price3);
                    price3.setBackground(ContextCompat.getDrawable(this, R.drawable.price_selected));
                    price3.setTextColor(ContextCompat.getColor(this, android.R.color.white));
                    currentPrice = "10";
                    break;
                case "20":
                    price4.setBackground(ContextCompat.getDrawable(this, R.drawable.price_selected));
                    price4.setTextColor(ContextCompat.getColor(this, android.R.color.white));
                    currentPrice = "20";
                    break;
                default:
                    priceMore.setText(mMedia.getPrice());
                    priceMore.setBackground(ContextCompat.getDrawable(this, R.drawable.price_selected));
                    removeBackgrounds(priceMore);
                    break;
            }
        } else {
            //default free
            price1.setBackground(ContextCompat.getDrawable(this, R.drawable.price_selected));
            price1.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            currentPrice = "0";
            mMedia.setPrice(currentPrice);
        }
        // The adapter is created last. The tag query started earlier reports back later through a
        // Parse callback on the main thread, and that callback uses mTagAdapter in updateAdapter.
        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        tagRecyclerView.setLayoutManager(horizontalLayoutManagaer);

        mTagAdapter = new HorizontalAdapter(mTags);
        tagRecyclerView.setAdapter(mTagAdapter);
    }

    /**
     * Commits the title field the way the Done handler does, but also treats the placeholder text
     * itself as empty; for example, a field still showing the caption string leaves the item not
     * ready.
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
            mDraftSaveEnabled = true;
            if (selectedTags != null && selectedTags.size() > 0) {
                mChanged = true;
                mVariableChangeListener.onVariableChanged(mChanged);
            }
        }
        titleText.setCursorVisible(false);
    }

    /**
     * Set a variable change listener for determining adding tags and adding the price to enable upload button.
     *
     * @param variableChangeListener
     */
    public void setVariableChangeListener(VariableChangeListener variableChangeListener) {
        // Replaces any earlier listener; onCreate sets it before wiring the handlers that call it.
        mVariableChangeListener = variableChangeListener;
    }

    //Tag adder method.
    private void addTag(String tag, boolean isInit) {
        // Inflated with no parent, so the flow layout params are built and set by hand below.
        TextView tagView = (TextView) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.tag_item, null);
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams
                (FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        // Margins are raw pixels, so the gap between tags shrinks in proportion on denser screens.
        params.rightMargin = 10;
        params.topMargin = 10;
        tagView.setLayoutParams(params);
        mTagsView.add(tagView);
        tagView.setText(tag);
        flowLayout.addView(tagView);
        tagView.setOnClickListener(onTagClickListener);
        // The list is created on the first tag, so code elsewhere checks it for null before use.
        if (selectedTags == null) selectedTags = new ArrayList<>();
        selectedTags.add(tag);
        // Whatever path added the tag, the keyboard is hidden and the search overlay closes.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(tagSearchEt.getWindowToken(), 0);
        tagSearch.setVisibility(View.GONE);
        isTagWindowVisible = false;
        // Restored tags are not user edits. A new tag marks a draft edit and makes the item ready
        // only if a title is already stored in mMedia, not merely typed.
        if (!isInit) {
            mDraftSaveEnabled = true;
            if (mMedia.getTitle() != null && !TextUtils.isEmpty(mMedia.getTitle())) {
                mChanged = true;
                mVariableChangeListener.onVariableChanged(mChanged);
            }
        }
        tagAlertImg.setVisibility(View.GONE);
    }

    private void hideKeyboard() {
        // Hides the soft keyboard using the title field's window token.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titleText.getWindowToken(), 0);
    }

    private void startUploadingMedia() {
        // The result intent carries the position and a one-element media list under code 35. It is
        // set before finish so it reaches the caller, and the service receives the same media, the
        // tags as a String array and the position list.
        Intent resultIntent = new Intent();
        ArrayList<Integer> positions = new ArrayList<>();
        positions.add(mPosition);
        resultIntent.putIntegerArrayListExtra("position", positions);
        mMedia.setTagNames(selectedTags);
        ArrayList<MediaModel> mediaList = new ArrayList<>();
        mediaList.add(mMedia);
        resultIntent.putExtra("media", mediaList);
        setResult(35, resultIntent);
        Intent intent = new Intent(this, MediaUploadService.class);
        intent.putExtra("media_list", mediaList);
        String[] s = new String[0];
        // Passing a zero-length array lets toArray allocate a String array of exactly the list's
        // size.
        s = selectedTags.toArray(s);
        intent.putExtra("tags", s);
        ArrayList<Integer> positionList = new ArrayList<>();
        positionList.add(mPosition);
        intent.putExtra("position_list", positionList);
        startService(intent);
        finish();
    }

    /**
     * Starts the intent service for uploading media files and metadata.
     */
    protected void startUploadIntentService() {
        //perform checks for upload service cases here.
        if (mMedia != null && mMedia.getTitle() != null && !TextUtils.isEmpty(mMedia.getTitle()) && selectedTags != null && selectedTags.size() > 0) {
            // A logged-in user must have a valid account email or a valid "payPalEmail" field
            // before the upload confirmation is shown; otherwise showNoEmailAlert asks for an
            // address.
            if (ParseUser.getCurrentUser() != null) {
                //proceed to upload.
                final ParseUser user = ParseUser.getCurrentUser();
                if ((user.getEmail() != null && Utils.isValidEmail(user.getEmail())) || (user.get("payPalEmail") != null && Utils.isValidEmail(user.get("payPalEmail").toString()))) {
                    md = new MaterialDialog.Builder(this)
                            .content(R.string.upload_req_body)
                            .positiveText(R.string.upload_now)
                            .positiveColor(ContextCompat.getColor(this, android.R.color.holo_blue_dark))
                            .neutralText(R.string.upload_cancel)
                            .neutralColor(ContextCompat.getColor(this, android.R.color.darker_gray))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Confirming hands off to startUploadingMedia, which starts
                                    // the service and closes this screen.
                                    startUploadingMedia();
                                }
                            })
                            .onNeutral(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    md.dismiss();
                                }
                            }).show();
                } else {
                    showNoEmailAlert(user);
                }
            } else {
                //the user instance is null, means not logged in. Send them to login flow.
                mMedia.setTagNames(selectedTags);
                // Without a user, the draft is saved first so nothing is lost. The login activity
                // gets the same media, tag and position extras that the upload service would.
                Utils.updateData(this, mMedia);
                Intent intent = new Intent(this, LoginSignupActivity.class);
                ArrayList<MediaModel> mediaList = new ArrayList<>();
                mediaList.add(mMedia);
                intent.putExtra("media_list", mediaList);
                String[] s = new String[0];
                s = selectedTags.toArray(s);
                intent.putExtra("tags", s);
                ArrayList<Integer> positionList = new ArrayList<>();
                positionList.add(mPosition);
                intent.putExtra("position_list", positionList);
                startActivity(intent);
                finish();
            }
        } else {
            // A missing title or tag list switches upload off again.
            mChanged = false;
            mVariableChangeListener.onVariableChanged(mChanged);
        }
    }

    /**
     * Asks for an email address in a dialog. A valid entry is saved to the user's "payPalEmail"
     * field in the background, and on success startUploadIntentService runs again, now passing the
     * email check and showing the upload confirmation. A failed save leaves the dialog open with
     * no message.
     */
    private void showNoEmailAlert(final ParseUser currentUser) {
        final AlertDialog emailDialog;
        View paypalView = getLayoutInflater().inflate(R.layout.paypal_dialog, null);
        emailDialog = new AlertDialog.Builder(this)
                .setView(paypalView)
                .setCancelable(true)
                .create();
        // The no-title feature is requested on the created dialog before it is shown, which is
        // when feature requests still take effect.
        emailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        emailDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        WindowManager.LayoutParams wmlp = emailDialog.getWindow().getAttributes();
        // With TOP gravity, y is the offset from the top edge, so the dialog sits 130 pixels down
        // and centred across.
        wmlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        wmlp.y = 130;
        final EditText paypalEt = (EditText) paypalView.findViewById(R.id.paypal_et);
        paypalEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                paypalEt.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(paypalEt, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });
        // Requesting focus fires the focus listener above, which opens the keyboard for the email
        // field.
        paypalEt.requestFocus();
        RippleView rippleView = (RippleView) paypalView.findViewById(R.id.paypal_send_btn);
        rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Blank or invalid text is ignored and the dialog stays open.
                if (paypalEt.getText() != null && paypalEt.getText().toString().length() > 0 && Utils.isValidEmail(paypalEt.getText().toString())) {
                    final String emailStr = paypalEt.getText().toString();
                    if (Utils.isValidEmail(emailStr)) {
                        currentUser.put("payPalEmail", emailStr);
                        currentUser.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    Toast.makeText(CaptureEditorActivity.this, "PayPal email updated.", Toast.LENGTH_SHORT).show();
                                    emailDialog.dismiss();
                                    startUploadIntentService();
                                }
                            }
                        });
                    }
                }
            }
        });
        emailDialog.show();

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.price_item_1) {
            view.setBackground(ContextCompat.getDrawable(this, R.drawable.price_selected));
            ((TextView) view).setTextColor(ContextCompat.getColor(this, android.R.color.white));
            currentPrice = "0";
        } else if (view.getId() == R.id.price_item_2) {
            view.setBackground(ContextCompat.getDrawable(this, R.drawable.price_selected));
            ((TextView) view).setTextColor(ContextCompat.getColor(this, android.R.color.white));
            currentPrice = "5";
        } else if (view.getId() == R.id.price_item_3) {
            view.setBackground(ContextCompat.getDrawable(this, R.drawable.price_selected));
            ((TextView) view).setTextColor(ContextCompat.getColor(this, android.R.color.white));
            currentPrice = "10";
        } else if (view.getId() == R.id.price_item_4) {
            view.setBackground(ContextCompat.getDrawable(this, R.drawable.price_selected));
            ((TextView) view).setTextColor(ContextCompat.getColor(this, android.R.color.white));
            currentPrice = "20";
        }
        // A preset makes the item ready only when tags are selected and a title is stored in
        // mMedia.
        if (selectedTags != null && selectedTags.size() > 0 && mMedia.getTitle() != null && !TextUtils.isEmpty(mMedia.getTitle())) {
            mChanged = true;
            mVariableChangeListener.onVariableChanged(mChanged);
        }
        mDraftSaveEnabled = true;
        mMedia.setPrice(currentPrice);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(priceMore.getWindowToken(), 0);
        priceMore.setCursorVisible(false);
        // The tapped preset is kept selected and every other price view, including the custom
        // field, is reset.
        removeBackgrounds(view);
    }

    /**
     * Remove the backgrounds of the price views excluding the one provided in the parameters.
     *
     * @param v the view excluded from deselection.
     */
    private void removeBackgrounds(View v) {
        // Views are compared by identity. A view outside the array, such as the custom button,
        // deselects all five, and the EditText custom field is also a TextView, so its text colour
        // is reset too.
        for (View view : priceViews) {
            if (view != v) {
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(ContextCompat.getColor(this, R.color.capture_edit_body_text_color));
                }
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.price_unselected));
            }
        }
    }

    private void retrieveTags(final String search) {
        // Matches the typed text as a case-sensitive prefix of each Tag's canonicalName, returns
        // at most 20 rows, and shows their name values.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Tag");
        query.whereStartsWith("canonicalName", search);
        query.setLimit(20);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                ArrayList<String> tags = new ArrayList<String>();
                // On a query error the object list is null, so the result is treated as empty and
                // the raw search text is offered instead.
                if (objects != null) {
                    for (ParseObject obj : objects) {
                        String id = obj.getObjectId();
                        String name = obj.getString("name");
                        String canonicalName = obj.getString("canonicalName");
                        tags.add(name);
                    }
                }
                // With no names found, the raw search text is offered as the single entry; an
                // empty search then shows an empty entry that its click handler ignores.
                if (tags.size() == 0) {
                    //set single recevier enabled
                    tagRecyclerView.setVisibility(View.GONE);
                    singleTagItem.setText(search);
                    singleTagItem.setVisibility(View.VISIBLE);
                } else {
                    singleTagItem.setVisibility(View.GONE);
                    updateAdapter(tags);
                }
            }
        });
    }

    private void updateAdapter(ArrayList<String> data) {
        // A fresh list is built each time and handed to the adapter, so mTags and the adapter
        // share that list.
        tagRecyclerView.setVisibility(View.VISIBLE);
        mTags = new ArrayList<String>();
        mTags.addAll(data);
        mTagAdapter.setData(mTags);
        mTagAdapter.notifyDataSetChanged();
    }

    //Zoom image from thumb animation.
    private void zoomImageFromThumb(final View thumbView, String path) {
        // A running zoom is cancelled first so two animator sets never move the overlay at once.
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }
        final ImageView expandedImageView = expandableImageView;
        // The full image loads into the overlay asynchronously while the animation starts.
        Glide.with(this)
                .load(path).into(expandableImageView);
        final Rect startBounds = new Rect();
        final Rect finalBounds = new Rect();
        final Point globalOffset = new Point();
        // Start bounds are the thumbnail's visible rectangle and final bounds are the root's. Both
        // are shifted by the root's global offset so they are in the root's coordinates, which
        // View.X and View.Y use.
        thumbView.getGlobalVisibleRect(startBounds);
        findViewById(R.id.root)
                .getGlobalVisibleRect(finalBounds, globalOffset);
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);
        float startScale;
        // The start rectangle is widened or heightened to the final aspect ratio so scaling does
        // not stretch the image. Example: start 540x300, final 1080x1920: 1080/1920 is 0.5625, not
        // above 1.8, so startScale is 540/1080 = 0.5, startHeight is 960, and top and bottom each
        // move out by 330.
        if ((float) finalBounds.width() / finalBounds.height()
                > (float) startBounds.width() / startBounds.height()) {
            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            // In this branch the widths fix the scale and the height grows evenly above and below.
            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }
        // The thumbnail is hidden so only the overlay is seen while it grows.
        thumbView.setAlpha(0f);
        expandedImageView.setVisibility(View.VISIBLE);
        // The pivot is at the top-left corner so scaling pairs with translating that corner from
        // start to final bounds.
        expandedImageView.setPivotX(0f);
        expandedImageView.setPivotY(0f);
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(expandedImageView, View.X, startBounds.left,
                finalBounds.left))
                .with(ObjectAnimator.ofFloat(expandedImageView, View.Y, startBounds.top,
                        finalBounds.top))
                .with(ObjectAnimator.ofFloat(expandedImageView, View.SCALE_X, startScale, 1f))
                .with(ObjectAnimator.ofFloat(expandedImageView,
                        View.SCALE_Y, startScale, 1f));
        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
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
        // Stored after start so a later zoom or tap can cancel this set.
        mCurrentAnimator = set;
        final float startScaleFinal = startScale;
        // Tapping the overlay runs the zoom in reverse to the saved start bounds and scale. On end
        // or cancel it shows the thumbnail again and hides the overlay.
        expandableImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCurrentAnimator != null) {
                    mCurrentAnimator.cancel();
                }
                AnimatorSet set = new AnimatorSet();
                set.play(ObjectAnimator.ofFloat(expandedImageView, View.X, startBounds.left))
                        .with(ObjectAnimator.ofFloat(expandedImageView,
                                View.Y, startBounds.top))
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
        // Back closes an open tag overlay first; otherwise it leaves the screen through the
        // default path, without the save prompt.
        if (isTagWindowVisible) {
            tagSearch.setVisibility(View.GONE);
            isTagWindowVisible = false;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Adapter and ViewHolder class for the recyclerview of the tag receiver.
     */
    public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.MyViewHolder> {

        /**
         * The adapter keeps the caller's list, not a copy; setData swaps in another.
         */
        private List<String> horizontalList;

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView txtView;

            public MyViewHolder(View view) {
                super(view);
                // The tag_list_item layout's root is cast to a TextView.
                txtView = (TextView) view;

            }
        }


        /**
         * Keeps a reference to the passed list, so later changes to that list show after a notify
         * call.
         */
        public HorizontalAdapter(List<String> horizontalList) {
            this.horizontalList = horizontalList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.tag_list_item, parent, false);

            return new MyViewHolder(itemView);
        }

        /**
         * A new click listener is set on every bind; tapping a suggestion adds its text as a tag
         * and closes the overlay through addTag.
         */
        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            holder.txtView.setText(horizontalList.get(position));
            holder.txtView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tag = ((TextView) v).getText().toString();
                    addTag(tag, false);
                }
            });
        }

        @Override
        public int getItemCount() {
            return horizontalList.size();
        }

        /**
         * Only replaces the list; the caller must notify the adapter afterwards, as updateAdapter
         * does.
         */
        public void setData(List<String> data) {
            this.horizontalList = data;
        }
    }

    /**
     * Basic interface for changing the state of the UI for enabling uploads.
     */
    public interface VariableChangeListener {

        /**
         * True means the item has a title and at least one tag and may be uploaded; false means it
         * may not.
         */
        void onVariableChanged(Boolean stateChanged);
    }
}
