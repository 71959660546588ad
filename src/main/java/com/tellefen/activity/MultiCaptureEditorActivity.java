/*
 * Lets the user edit a batch of captured media as one listing, with a shared caption, tags and a
 * price, and then upload it, save it as a draft or delete it. onCreate reads the media list and
 * positions from the intent extras, draws one thumbnail per item, and wires every listener. Each
 * title, tag or price edit is written into every MediaModel in selectedMedias and sets
 * mDraftSaveEnabled. mChanged goes through VariableChangeListener to switch the sell button and
 * mayUpload. Tag suggestions come from a Parse "Tag" prefix query shown in HorizontalAdapter, and
 * any pick goes through addTag. A finished sell ripple calls startUploadIntentService. That method
 * checks the title, tags, login and email before startUploadingMedia hands the batch to
 * MediaUploadService.
 */
package com.tellefen.activity;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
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
 * Registered as the click listener of the four fixed price views, so onClick below handles only
 * those views.
 */
public class MultiCaptureEditorActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = MultiCaptureEditorActivity.class.getSimpleName();
    @BindView(R.id.root)
    RelativeLayout rootView;
    @BindView(R.id.remove_view)
    TextView removeText;

    @BindView(R.id.title_edit)
    EditText titleText;
    @BindView(R.id.location_name)
    TextView locationName;
    @BindView(R.id.add_tag_btn)
    Button addTagBtn;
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
    @BindView(R.id.flow_layout)
    FlowLayout flowLayout;
    @BindView(R.id.sell)
    RippleView sellView;
    @BindView(R.id.multi_image_view)
    LinearLayout multiImageLayout;
    @BindView(R.id.sell_text_inactive)
    TextView sellTextInactive;
    @BindView(R.id.sell_text_active)
    TextView sellTextActive;
    @BindView(R.id.parallax_scrollview)
    ParallaxScrollView parallaxScrollView;
    @BindView(R.id.delete_media_view)
    LinearLayout deleteMedia;
    @BindView(R.id.sellview)
    LinearLayout sellBtn;
    @BindView(R.id.capture_editor_container)
    RelativeLayout captureEditorContainer;
    @BindView(R.id.tag_alert_icon)
    ImageView tagAlertImg;
    @BindView(R.id.title_alert_icon)
    ImageView titleAlertImg;
    @BindView(R.id.tag_search_view)
    RelativeLayout tagSearch;
    @BindView(R.id.price_custom_btn)
    ImageButton priceCustomBtn;
    @BindView(R.id.tag_search_et)
    EditText tagSearchEt;
    @BindView(R.id.tag_recycler_view)
    RecyclerView tagRecyclerView;
    @BindView(R.id.single_tag_item)
    TextView singleTagItem;
    @BindView(R.id.search_title)
    TextView tagSearchTitle;
    /**
     * Held in a field so the neutral button callbacks can dismiss their own dialog; the discard
     * prompt and the upload prompt both reuse it.
     */
    private MaterialDialog md;
    /**
     * Price string copied into every media, for example "0", "5", "10", "20", or custom text
     * without the dollar sign.
     */
    private String currentPrice;
    /**
     * Stays null until addTag creates it on the first tag, which is why every reader checks for
     * null first.
     */
    private ArrayList<String> selectedTags;
    /**
     * Read from the "media_list" extra; edits are applied to each element, but only element 0's
     * title is checked when deciding whether the batch has a caption.
     */
    private ArrayList<MediaModel> selectedMedias;
    private ArrayList<Integer> selectedMediaIds;
    /**
     * Returned to the caller under "position" and forwarded as "position_list" to the upload
     * service or login screen.
     */
    private ArrayList<Integer> selectedPositions;
    private ArrayList<TextView> mTagsView;
    /**
     * mChanged mirrors the sell state last pushed to the listener; mDraftSaveEnabled turns true
     * after any edit and makes the remove action prompt to save; mayUpload is written only by the
     * listener.
     */
    private boolean mChanged = false, mDraftSaveEnabled = false, mayUpload = false;
    private Animator mCurrentAnimator;
    private int mShortAnimationDuration;
    private MediaModel mMedia;
    /**
     * mSubfolder is overwritten inside the thumbnail loop, so it ends up holding the parent folder
     * of the last media item.
     */
    private String mSubfolder, mFileName, mImagePath;
    private VariableChangeListener mVariableChangeListener;
    private Reporter mApplication;
    private String mType;
    private int mId, mPosition;
    /**
     * Tracks the tag search overlay so that a back press closes it before leaving the screen.
     */
    private boolean isTagWindowVisible = false;
    /**
     * Replaced with a fresh list on each suggestion update, and the adapter is pointed at the new
     * list.
     */
    private ArrayList<String> mTags;
    private HorizontalAdapter mTagAdapter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();

        // setStatusBarColor exists only from API 21, and the colour shows only once translucency
        // is cleared and system bar background drawing is enabled.
        if (Build.VERSION.SDK_INT >= 21) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.white));
        }

        // FLAG_SECURE blocks screenshots and shows the window blank in the recent apps list.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        getSupportActionBar().hide();
        setContentView(R.layout.multi_capture_editor);
        // Must follow setContentView because the bound views are looked up in that layout.
        ButterKnife.bind(this);

        mApplication = (Reporter) getApplicationContext();

        // Registered before anything can call onVariableChanged. True shows the active background
        // and label and allows upload; false reverses all three, and the ripple view's
        // clickability follows the same flag.
        setVariableChangeListener(new MultiCaptureEditorActivity.VariableChangeListener() {
            @Override
            public void onVariableChanged(Boolean stateChanged) {
                if (stateChanged) {
                    sellBtn.setBackground(ContextCompat.getDrawable(MultiCaptureEditorActivity.this, R.drawable.sell_btn_active));
                    TextView activeText = (TextView) sellBtn.findViewById(R.id.sell_text_active);
                    activeText.setVisibility(View.VISIBLE);
                    TextView inactiveText = (TextView) sellBtn.findViewById(R.id.sell_text_inactive);
                    inactiveText.setVisibility(View.GONE);
                    mayUpload = true;
                } else {
                    sellBtn.setBackground(ContextCompat.getDrawable(MultiCaptureEditorActivity.this, R.drawable.sell_btn_inactive));
                    TextView activeText = (TextView) sellBtn.findViewById(R.id.sell_text_active);
                    activeText.setVisibility(View.GONE);
                    TextView inactiveText = (TextView) sellBtn.findViewById(R.id.sell_text_inactive);
                    inactiveText.setVisibility(View.VISIBLE);
                    mayUpload = false;
                }
                sellView.setClickable(stateChanged);
            }
        });
        // With three media, the label reads the start_selling string followed by " (3)", because
        // size() + ")" concatenates to "3)" before valueOf.
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            selectedMedias = (ArrayList<MediaModel>) mBundle.getSerializable("media_list");
            selectedMediaIds = mBundle.getIntegerArrayList("media_ids");
            selectedPositions = mBundle.getIntegerArrayList("position_list");
            mType = mBundle.getString("type");
            sellTextActive.setText(getResources().getString(R.string.start_selling) + " (" + String.valueOf(selectedMedias.size() + ")"));
            sellTextInactive.setText(getResources().getString(R.string.start_selling) + " (" + String.valueOf(selectedMedias.size() + ")"));
        }
        mTags = new ArrayList<>();
        mTagsView = new ArrayList<>();
        // An empty prefix preloads up to 20 suggestions before the user types anything.
        retrieveTags("");
            /*
                Hide the tag search view
            */
        tagSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tagSearch.setVisibility(View.GONE);
                isTagWindowVisible = false;
            }
        });
        // One thumbnail per media; the folder is the second-last path segment, for example
        // ".../abc/img.jpg" gives "abc", so each path needs at least two segments.
        for (MediaModel item : selectedMedias) {
            String imagePath;
            if (item.getType().equalsIgnoreCase("image")) {
                imagePath = item.getImageFile();
                Uri path = Uri.parse(imagePath);
                List<String> segments = path.getPathSegments();
                mSubfolder = segments.get(segments.size() - 2);
            } else {
                imagePath = item.getVideoFile();
                Uri path = Uri.parse(imagePath);
                List<String> segments = path.getPathSegments();
                mSubfolder = segments.get(segments.size() - 2);
            }
            ImageView mImageView = new ImageView(this);
            // Zero width with weight 1/n against a weight sum of 1.0 splits the strip evenly; four
            // media get 0.25 each.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f / selectedMedias.size());
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mImageView.setLayoutParams(param);

            // Loads the local image or video path, shows the placeholder until it arrives, and
            // caches the resized result rather than the source.
            Glide.with(this)
                    .load(imagePath)
                    .placeholder(R.drawable.placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(mImageView);

            multiImageLayout.setWeightSum(1.0f);
            multiImageLayout.addView(mImageView);
        }
        // When nothing has been edited this simply finishes. Otherwise a three-way dialog saves,
        // discards, or keeps editing.
        removeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDraftSaveEnabled) {
                    md = new MaterialDialog.Builder(MultiCaptureEditorActivity.this)
                            .content(R.string.changes_body_text)
                            .positiveText(R.string.changes_pos_text)
                            .positiveColor(ContextCompat.getColor(MultiCaptureEditorActivity.this, android.R.color.holo_blue_dark))
                            .negativeText(R.string.changes_neg_text)
                            .negativeColor(ContextCompat.getColor(MultiCaptureEditorActivity.this, android.R.color.holo_red_dark))
                            .neutralText(R.string.changes_neut_text)
                            .neutralColor(ContextCompat.getColor(MultiCaptureEditorActivity.this, android.R.color.darker_gray))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Saves the shared title and tags onto each media before
                                    // closing; selectedTags can still be null here if only the
                                    // title or price was edited.
                                    for (MediaModel media : selectedMedias) {
                                        media.setTagNames(selectedTags);
                                        Utils.updateData(MultiCaptureEditorActivity.this, media);
                                    }
                                    finish();
                                }
                            }).onNegative(new MaterialDialog.SingleButtonCallback() {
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

        // Removes every media in the batch from stored data by id and returns their positions to
        // the caller with result code 35, the same code the upload path sets.
        deleteMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (MediaModel media : selectedMedias) {
                    int id = media.getId();
                    Utils.removeFromData(MultiCaptureEditorActivity.this, id);
                }
                Intent returnIntent = new Intent();
                returnIntent.putIntegerArrayListExtra("position", selectedPositions);
                setResult(35, returnIntent);
                finish();
            }
        });
        // Clears the placeholder caption on first touch; returning false leaves focus and cursor
        // handling to the EditText.
        titleText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                titleText.setFocusable(true);
                String str = titleText.getText().toString();
                if (str.equalsIgnoreCase(getResources().getString(R.string.caption))) {
                    titleText.setText("");
                }
                titleText.setCursorVisible(true);
                return false;
            }
        });
        // Commits the caption. Empty input restores the placeholder and disables selling;
        // otherwise the title goes to each media, and selling is enabled only if at least one tag
        // exists. The same rules are repeated in setTitleIfHasAny.
        titleText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // IME actions can arrive with a null KeyEvent, hence the null check before reading
                // the key code.
                if (actionId == EditorInfo.IME_ACTION_DONE || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String str = titleText.getText().toString();
                    if (TextUtils.isEmpty(str)) {
                        titleText.setText(getResources().getString(R.string.caption));
                        mChanged = false;
                        mVariableChangeListener.onVariableChanged(mChanged);
                    } else {
                        titleAlertImg.setVisibility(View.GONE);
                        for (MediaModel media : selectedMedias) {
                            media.setTitle(str);
                        }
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
        // Every edit starts a new prefix query, and the list shows whichever response arrives
        // last.
        tagSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String str = tagSearchEt.getText().toString();
                retrieveTags(str);
            }
        });
        // Adds the typed text verbatim as a tag, even when it matches no suggestion.
        tagSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String str = tagSearchEt.getText().toString();
                    if (!TextUtils.isEmpty(str)) {
                        addTag(str, false);
                        tagSearchEt.setCursorVisible(false);
                    }
                }
                return false;
            }
        });

        // Tapping the search title commits the typed text the same way the Enter key does.
        tagSearchTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String str = tagSearchEt.getText().toString();
                if (!TextUtils.isEmpty(str)) {
                    addTag(str, false);
                    tagSearchEt.setCursorVisible(false);
                }
            }
        });
        // Swaps the custom-price button for the EditText and deselects the fixed prices; the focus
        // listener below then raises the keyboard.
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
                priceMore.setBackground(ContextCompat.getDrawable(MultiCaptureEditorActivity.this, R.drawable.price_selected));
            }
        });
        // Every touch empties the field, so a custom price must be retyped in full after touching
        // it again.
        priceMore.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                removeBackgrounds(view);
                priceMore.requestFocus();
                priceMore.setFocusable(true);
                priceMore.setText("");
                priceMore.setCursorVisible(true);
                priceMore.setBackground(ContextCompat.getDrawable(MultiCaptureEditorActivity.this, R.drawable.price_selected));
                removeBackgrounds(view);
                return false;
            }
        });
        // On commit, "7.5" shows as "$7.5" while "7.5" is stored as the price; an empty or lone
        // "." entry reverts to the button and stores "" on each media.
        priceMore.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // A lone decimal point is no price, so it counts as an empty entry.
                    String str = priceMore.getText().toString().replaceAll("^\\.$", "");
                    if (TextUtils.isEmpty(str)) {
                        priceMore.setText(getResources().getString(R.string.price_custom));
                        priceMore.setVisibility(View.GONE);
                        priceCustomBtn.setVisibility(View.VISIBLE);
                    } else {
                        priceMore.setText(getResources().getString(R.string.dollar_sign) + str);
                        priceMore.setTextColor(ContextCompat.getColor(MultiCaptureEditorActivity.this, android.R.color.white));
                        mDraftSaveEnabled = true;
                        // Selling needs all three: a price, at least one tag, and a non-empty
                        // title on the first media.
                        if (selectedTags != null && selectedTags.size() > 0 && !TextUtils.isEmpty(selectedMedias.get(0).getTitle())) {
                            mChanged = true;
                            mVariableChangeListener.onVariableChanged(mChanged);
                        }
                    }
                    currentPrice = str;
                    for (MediaModel media : selectedMedias) {
                        media.setPrice(currentPrice);
                    }
                    priceMore.setCursorVisible(false);
                }
                return false;
            }
        });
        // Acts on focus gain only. Posting the keyboard request defers it until the focus change
        // has been applied.
        priceMore.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    return;
                }
                removeBackgrounds(view);
                priceMore.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(priceMore, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });
        price1.setOnClickListener(this);
        price2.setOnClickListener(this);
        price3.setOnClickListener(this);
        price4.setOnClickListener(this);
        // Must be set before removeBackgrounds first runs, since that method iterates this array;
        // the custom-price button is left out on purpose so it is never restyled.
        priceViews = new View[]{price1, price2, price3, price4, priceMore};
        // Visible only when a query returns nothing and echoes the raw query; tapping it adds that
        // text as a new tag, and an empty echo is ignored.
        singleTagItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView tv = (TextView) view;
                if (!TextUtils.isEmpty(tv.getText().toString())) {
                    addTag(tv.getText().toString(), false);
                }
            }
        });
        sellView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // Acts once the ripple animation completes. If upload is not yet allowed, alert icons mark
        // whichever of title or tags is missing.
        sellView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                if (mayUpload) {
                    startUploadIntentService();
                } else {
                    if (TextUtils.isEmpty(titleText.getText().toString()) || titleText.getText().toString()
                            .equalsIgnoreCase(getResources().getString(R.string.caption))) {
                        titleAlertImg.setVisibility(View.VISIBLE);
                    }
                    // Tag chips are the only children of flowLayout, so zero children means no
                    // tags.
                    if (flowLayout == null || flowLayout.getChildCount() == 0) {
                        tagAlertImg.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Commits any typed caption first so it is applied to the media before the search overlay
        // takes focus.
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

        // Prefills from the first media only, so the list must be non-empty here.
        if (!TextUtils.isEmpty(selectedMedias.get(0).getTitle())) {
            titleText.setText(selectedMedias.get(0).getTitle());
        }
        if (selectedMedias != null && selectedMedias.get(0).getLocationModel() != null && !TextUtils.isEmpty(selectedMedias
                .get(0).getLocationModel().getLocationName())) {
            locationName.setText(selectedMedias.get(0).getLocationModel().getLocationName());
        }
        // Preselects the first fixed price and writes "0" into each media, so every item has a
        // price even if the user never picks one.
        price1.setBackground(ContextCompat.getDrawable(this, R.drawable.price_selected));
        price1.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        currentPrice = "0";
        for (MediaModel media : selectedMedias) {
            media.setPrice(currentPrice);
        }
            /* Horizontal list of tag suggestions shown in the tag search view */
        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        tagRecyclerView.setLayoutManager(horizontalLayoutManagaer);
        mTagAdapter = new MultiCaptureEditorActivity.HorizontalAdapter(mTags);
        tagRecyclerView.setAdapter(mTagAdapter);
    }

    /**
     * Treats the placeholder caption as empty, so it is never saved as a title.
     */
    private void setTitleIfHasAny() {
        String str = titleText.getText().toString();
        if (TextUtils.isEmpty(str) || str.equalsIgnoreCase(getResources().getString(R.string.caption))) {
            titleText.setText(getResources().getString(R.string.caption));
            mChanged = false;
            mVariableChangeListener.onVariableChanged(mChanged);
        } else {
            titleAlertImg.setVisibility(View.GONE);
            for (MediaModel media : selectedMedias) {
                media.setTitle(str);
            }
            mDraftSaveEnabled = true;
            if (selectedTags != null && selectedTags.size() > 0) {
                mChanged = true;
                mVariableChangeListener.onVariableChanged(mChanged);
            }
        }
        titleText.setCursorVisible(false);
    }

    public void setVariableChangeListener(MultiCaptureEditorActivity.VariableChangeListener variableChangeListener) {
        this.mVariableChangeListener = variableChangeListener;
    }

    /**
     * Inflates a chip, appends it to flowLayout and selectedTags, and hides the keyboard and
     * overlay. When b is false it also marks a draft edit and enables selling if the first media
     * has a title. Duplicates are not filtered, so the same tag can appear twice.
     */
    private void addTag(String t, boolean b) {
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final TextView tagView = (TextView) mInflater.inflate(R.layout.tag_item, null);
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        // Margins are set in raw pixels, not dp.
        params.rightMargin = 10;
        params.topMargin = 10;
        tagView.setLayoutParams(params);
        mTagsView.add(tagView);
        tagView.setText(t);
        flowLayout.addView(tagView);
        tagView.setOnClickListener(onTagClickListener);
        if (selectedTags == null) {
            selectedTags = new ArrayList<>();
        }
        selectedTags.add(t);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(tagSearchEt.getWindowToken(), 0);
        tagSearch.setVisibility(View.GONE);
        isTagWindowVisible = false;
        if (!b) {
            mDraftSaveEnabled = true;
            if (selectedMedias != null && selectedMedias.size() > 0 && !TextUtils.isEmpty(selectedMedias.get(0).getTitle())) {
                mChanged = true;
                mVariableChangeListener.onVariableChanged(mChanged);
            }
        }
        tagAlertImg.setVisibility(View.GONE);
    }
    /**
     * Removes the tapped chip's text from selectedTags. remove(Object) drops only the first equal
     * entry, so with tags ["a", "a"] one tap leaves ["a"] and selling stays enabled. Selling is
     * disabled only when the list becomes empty.
     */
    private View.OnClickListener onTagClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            TextView tv = (TextView) view;
            selectedTags.remove(tv.getText().toString());
            if (selectedTags.size() == 0 && mChanged) {
                mChanged = false;
                mVariableChangeListener.onVariableChanged(mChanged);
            }
            flowLayout.removeView(view);
        }
    };

    /**
     * Any view in the window shares its token, so the title field's token hides the keyboard
     * regardless of focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titleText.getWindowToken(), 0);
    }


    /**
     * Tags are set on each media before the media list is put into the result intent. setResult
     * runs before finish so the caller receives it. The service gets the media list, the tags as a
     * String array and the positions.
     */
    private void startUploadingMedia() {
        Intent returnIntent = new Intent();
        returnIntent.putIntegerArrayListExtra("position", selectedPositions);
        for (MediaModel media : selectedMedias) {
            media.setTagNames(selectedTags);
        }
        returnIntent.putExtra("media", selectedMedias);
        setResult(35, returnIntent);
        final Intent mIntent = new Intent(this, MediaUploadService.class);
        mIntent.putExtra("media_list", selectedMedias);
        // Safe from null only because startUploadIntentService checks that tags exist before
        // reaching here.
        String[] tagArr = selectedTags.toArray(new String[0]);
        mIntent.putExtra("tags", tagArr);
        mIntent.putExtra("position_list", selectedPositions);
        startService(mIntent);
        finish();
    }

    /**
     * Requires a title on the first media and at least one tag. A logged-in user with a valid
     * account or PayPal email gets a confirm dialog; a logged-in user without one is asked for a
     * PayPal email. Without a login, drafts are saved and the batch goes to LoginSignupActivity.
     * Failing the check disables selling.
     */
    protected void startUploadIntentService() {
        if (selectedMedias != null && selectedMedias.size() > 0 && !TextUtils.isEmpty(selectedMedias.get(0).getTitle())
                && selectedTags != null && selectedTags.size() > 0) {
            if (ParseUser.getCurrentUser() != null) {
                final ParseUser mUser = ParseUser.getCurrentUser();
                if ((mUser.getEmail() != null && Utils.isValidEmail(mUser.getEmail())) || (mUser.get("payPalEmail") != null && Utils
                        .isValidEmail(mUser.get("payPalEmail").toString()))) {
                    md = new MaterialDialog.Builder(this)
                            .content(R.string.upload_req_body)
                            .positiveText(R.string.upload_now)
                            .positiveColor(ContextCompat.getColor(this, android.R.color.holo_blue_dark))
                            .neutralText(R.string.upload_cancel)
                            .neutralColor(ContextCompat.getColor(this, android.R.color.darker_gray))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    startUploadingMedia();
                                }
                            }).onNeutral(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    md.dismiss();
                                }
                            }).show();
                } else {
                    showNoEmailAlert(mUser);
                }
            } else {
                // Persists the media with their tags before leaving, so the batch survives the
                // trip through login.
                for (MediaModel media : selectedMedias) {
                    media.setTagNames(selectedTags);
                    Utils.updateData(this, media);
                }
                Intent mIntent = new Intent(this, LoginSignupActivity.class);
                mIntent.putExtra("media_list", selectedMedias);
                String[] tagArr = selectedTags.toArray(new String[0]);
                mIntent.putExtra("tags", tagArr);
                mIntent.putExtra("position_list", selectedPositions);
                startActivity(mIntent);
                finish();

            }
        } else {
            mChanged = false;
            mVariableChangeListener.onVariableChanged(mChanged);
        }
    }

    /**
     * Asks for a PayPal email. After a successful save it calls startUploadIntentService again,
     * which now finds payPalEmail on the user and shows the confirm dialog.
     */
    private void showNoEmailAlert(final ParseUser currentUser) {
        final View paypalView = getLayoutInflater().inflate(R.layout.paypal_dialog, null);
        final AlertDialog emailDialog = new AlertDialog.Builder(this).setView(paypalView).setCancelable(true).create();
        // requestWindowFeature must run before the dialog is shown. The dialog has its own window,
        // so FLAG_SECURE is set on it separately.
        emailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        emailDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        WindowManager.LayoutParams wmlp = emailDialog.getWindow().getAttributes();
        // Pins the dialog near the top and centres it horizontally, shifted down by the y offset.
        wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        wmlp.y = 130;
        final EditText paypalEt = (EditText) paypalView.findViewById(R.id.paypal_et);
        paypalEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Posting defers the keyboard request until the focus change has been applied.
                paypalEt.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context
                                .INPUT_METHOD_SERVICE);
                        imm.showSoftInput(paypalEt, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });
        paypalEt.requestFocus();
        RippleView emailAlertRippleView = (RippleView) paypalView.findViewById(R.id.paypal_send_btn);
        emailAlertRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Only a non-empty, valid address is saved; otherwise the tap does nothing and the
                // dialog stays open.
                if (paypalEt.getText() != null && paypalEt.getText().toString().length() > 0 &&
                        Utils.isValidEmail(paypalEt.getText().toString())) {
                    String str = paypalEt.getText().toString();
                    if (Utils.isValidEmail(str)) {
                        currentUser.put("payPalEmail", str);
                        currentUser.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    Toast.makeText(MultiCaptureEditorActivity.this, "PayPal email updated.", Toast
                                            .LENGTH_SHORT).show();
                                    emailDialog.dismiss();
                                    startUploadIntentService();
                                } else {
                                    Toast.makeText(MultiCaptureEditorActivity.this, R.string.try_again_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }
            }
        });

        emailDialog.show();
    }

    /**
     * Maps each fixed price view to its amount, so price_item_3 sets "10". The remaining steps run
     * for any view: selling is enabled if tags and a title exist, the price is written to each
     * media, and the other price views are deselected.
     */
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
        if (selectedTags != null && selectedTags.size() > 0 && !TextUtils.isEmpty(selectedMedias.get(0).getTitle())) {
            mChanged = true;
            mVariableChangeListener.onVariableChanged(mChanged);
        }
        mDraftSaveEnabled = true;
        for (MediaModel media : selectedMedias) {
            media.setPrice(currentPrice);
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(priceMore.getWindowToken(), 0);
        priceMore.setCursorVisible(false);
        removeBackgrounds(view);
    }

    /**
     * Resets every price view except v to the unselected look. When v is the custom-price button,
     * which is not in the array, all five are reset.
     */
    private void removeBackgrounds(View v) {
        for (View view : priceViews) {
            if (view != v) {
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(ContextCompat.getColor(this, R.color.capture_edit_body_text_color));
                }
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.price_unselected));
            }
        }
    }

    private View[] priceViews;

    /**
     * Queries Parse's "Tag" class for canonicalName starting with s, capped at 20, and shows each
     * "name". A failed query leaves objects null, which counts as no results. No results hide the
     * list and echo s in the single item, so for s = "" that item is empty and tapping it does
     * nothing.
     */
    private void retrieveTags(final String s) {
        ParseQuery<ParseObject> tagQuery = ParseQuery.getQuery("Tag");
        tagQuery.whereStartsWith("canonicalName", s);
        tagQuery.setLimit(20);
        tagQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(final List<ParseObject> objects, ParseException e) {
                final ArrayList<String> arr = new ArrayList<>();
                if (objects != null) {
                    for (ParseObject obj : objects) {
                        obj.getObjectId();
                        String name = obj.getString("name");
                        obj.getString("canonicalName");
                        arr.add(name);
                    }
                }
                if (arr.size() == 0) {
                    tagRecyclerView.setVisibility(View.GONE);
                    singleTagItem.setText(s);
                    singleTagItem.setVisibility(View.VISIBLE);
                } else {
                    singleTagItem.setVisibility(View.GONE);
                    updateAdapter(arr);
                }

            }
        });
    }

    /**
     * Hands the adapter a new list, then notifyDataSetChanged rebinds every visible item.
     */
    private void updateAdapter(ArrayList<String> data) {
        tagRecyclerView.setVisibility(View.VISIBLE);
        mTags = new ArrayList<>();
        mTags.addAll(data);
        mTagAdapter.setData(mTags);
        mTagAdapter.notifyDataSetChanged();
    }

    /**
     * Adapter for the tag suggestions in the tag search view
     */
    public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.MyViewHolder> {

        private List<String> horizontalList;

        public HorizontalAdapter(List<String> horizontalList) {
            this.horizontalList = horizontalList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.tag_list_item, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Each tapped suggestion goes through addTag, exactly like typed text.
            holder.txtView.setText(horizontalList.get(position));
            holder.txtView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextView tv = (TextView) view;
                    String str = tv.getText().toString();
                    addTag(str, false);
                }
            });
        }

        public void setData(List<String> data) {
            this.horizontalList = data;
        }

        @Override
        public int getItemCount() {
            // Reads the list most recently passed to setData, or the constructor list if setData
            // has not run.
            return horizontalList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView txtView;

            public MyViewHolder(View view) {
                super(view);
                txtView = (TextView) view;
            }

        }
    }

    /**
     * The first back press only closes the tag overlay. Otherwise the activity finishes without
     * the save prompt that the remove view shows.
     */
    @Override
    public void onBackPressed() {
        if (isTagWindowVisible) {
            tagSearch.setVisibility(View.GONE);
            isTagWindowVisible = false;
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Implemented in onCreate; true means the batch may be uploaded, and false disables the sell
     * button.
     */
    public interface VariableChangeListener {
        void onVariableChanged(Boolean stateChanged);
    }
}
