/*
 * Shows locally captured photos and videos in a two-column staggered grid, loading them ten at a
 * time from the capture database on a background task as the user scrolls. Loaded items are held
 * in one list that the adapter displays. Later pages are appended to it, and a broadcast receiver
 * registered once the activity exists prepends each newly captured item. A long press enters a
 * selection mode that hides the media tab and reports the selected count to the main activity.
 * Single taps outside that mode open the capture editor, and the multi-select action passes every
 * selected item to the multi-capture editor.
 */
package com.tellefen.fragment.sub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialcamera.internal.db.DatabaseHandler;
import com.afollestad.materialcamera.internal.media.MediaModel;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.tellefen.R;
import com.tellefen.Reporter;
import com.tellefen.activity.CaptureEditorActivity;
import com.tellefen.activity.MultiCaptureEditorActivity;
import com.tellefen.adapter.StaggeredGridAdapter;
import com.tellefen.controller.EndlessRecyclerViewScrollListener;
import com.tellefen.fragment.EditorBaseFragment;
import com.tellefen.ui.view.SpacesItemDecoration;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class CapturedGridFragment extends EditorBaseFragment implements StaggeredGridAdapter.StaggeredGridViewHolder.ClickListener {

  private StaggeredGridAdapter mAdapter;
  private RecyclerView mRecyclerView;
  private final static String TAG = CapturedGridFragment.class.getSimpleName();
  private Reporter mApplication;
  private View mView;
  /**
   * Null until the first page is loaded, and reset to null after a failed upload so the next load
   * rebuilds the adapter.
   */
  private List<MediaModel> medias;
  private Tracker mTracker;
  /**
   * Page read by RetrieveThumbsTask when it queries the database; it must be set before the task
   * runs.
   */
  private int mPage = 0;
  private TextView noCaptureText;
  /**
   * True while the grid is in multi-selection mode; it changes how taps are handled.
   */
  private boolean isActionModeOn;
  private BroadcastReceiver mNewCaptureReceiver;
  protected IntentFilter mNewCaptureFilter;
  private static final String KEY_POSITION = "position";
  /**
   * Page size for database queries and for the JSON slicing in parseMedia.
   */
  private static final int ITEMS_TO_DISPLAY_COUNT = 10;

  public static CapturedGridFragment newInstance(int position) {
    CapturedGridFragment frag = new CapturedGridFragment();
    Bundle args = new Bundle();
    args.putInt(KEY_POSITION, position);
    frag.setArguments(args);
    return frag;
  }

  public static String getTitle(Context ctxt, int position) {
    return (ctxt.getString(R.string.CapturedTitle));
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The receiver is created here rather than in onCreateView, so it is registered once per
    // activity creation; onDestroy unregisters it.
    mNewCaptureReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        if (intent.getExtras() != null) {
          // Broadcasts without extras are ignored; otherwise the serialized capture is inserted at
          // the top of the grid.
          MediaModel data = (MediaModel) intent.getExtras().getSerializable("media_item");
          onNewCaptureInserted(data);
        }
        Log.d(TAG, "");
      }
    };
    mNewCaptureFilter = new IntentFilter("com.tellefen.MEDIA_CAPTURE");
    getActivity().registerReceiver(mNewCaptureReceiver, mNewCaptureFilter);
  }

  @Override
  public void setMenuVisibility(final boolean visible) {
    super.setMenuVisibility(visible);
    if (visible) {
      Log.d(TAG, "true");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mApplication = (Reporter) getActivity().getApplicationContext();
    // Makes the main activity route remove, upload-failure and multi-selection events to this
    // fragment.
    mApplication.getMainActivity().setRemoveMediaListener(this);
    mApplication.getMainActivity().setCaptureUploadFailedListener(this);
    mApplication.getMainActivity().setMediaMultiSelectionListener(this);

    mTracker = mApplication.getDefaultTracker();
    if (mTracker != null)
      mTracker.send(new HitBuilders.EventBuilder()
          .setCategory("Gallery Mode")
          .setAction("Changed")
          .setLabel("GalleryModeCaptured")
          .build());

    mView = inflater.inflate(R.layout.captured_fragment, container, false);
    noCaptureText = (TextView) mView.findViewById(R.id.no_capture_text);

    mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);
    mRecyclerView.setHasFixedSize(true);

    // Two columns, scrolling vertically; SpacesItemDecoration adds the spacing between cells.
    final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    mRecyclerView.setLayoutManager(layoutManager);
    mRecyclerView.setItemAnimator(new DefaultItemAnimator());
    SpacesItemDecoration decoration = new SpacesItemDecoration(20);
    mRecyclerView.addItemDecoration(decoration);

    mRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
      @Override
      public void onLoadMore(int page, int totalItemsCount) {
        loadMoreImages(page);
      }
    });

    // A retained list is shown again directly; otherwise the first page is loaded in the
    // background.
    if (medias == null) {
      new RetrieveThumbsTask().execute(new File(Environment.getExternalStorageDirectory(), ".reporter/data/captures.json"));
    } else {
      mAdapter = new StaggeredGridAdapter(getActivity(), medias, this);
      mRecyclerView.setAdapter(mAdapter);
    }

    return mView;
  }

  @Override public void onItemClicked(int position) {
    if (isActionModeOn) {
      toggleSelection(position);
    } else {
      MediaModel item = medias.get(position);
      // The main activity's tab is switched to the camera tab before the editor starts.
      mApplication.getMainActivity().setTabId(R.id.tab_camera);
      // Videos pass their video file path and images their image file path under the same
      // image_path key; items of any other type open nothing.
      if (item.type.equalsIgnoreCase("video")) {
        Intent intent = new Intent(mApplication.getMainActivity(), CaptureEditorActivity.class);
        intent.putExtra("media", item);
        intent.putExtra("id", item.getId());
        intent.putExtra("name", item.title);
        intent.putExtra("type", "video");
        intent.putExtra("image_path", item.videoFile);
        intent.putExtra("position", position);
        startActivityForResult(intent, 35);
      } else if (item.type.equalsIgnoreCase("image")) {
        Intent intent = new Intent(mApplication.getMainActivity(), CaptureEditorActivity.class);
        intent.putExtra("media", item);
        intent.putExtra("id", item.getId());
        intent.putExtra("name", item.title);
        intent.putExtra("type", "image");
        intent.putExtra("image_path", item.imageFile);
        intent.putExtra("position", position);
        startActivityForResult(intent, 35);
      }
    }
  }

  @Override public boolean onItemLongClicked(int position) {
    // Only the first long press enters selection mode; each long press, including that one, then
    // toggles its item.
    if (!isActionModeOn) {
      mApplication.getMainActivity().hideMediaTab(true);
      isActionModeOn = true;
      mAdapter.selectionStateChanged(isActionModeOn);
    }

    toggleSelection(position);
    // Returning true consumes the long click so it does not also count as a tap.
    return true;
  }

  private void toggleSelection(int position) {
    mAdapter.toggleSelection(position);
    int count = mAdapter.getSelectedItemCount();

    // Deselecting the last item leaves selection mode without an explicit cancel.
    if (count == 0) {
      isActionModeOn = false;
      mApplication.getMainActivity().hideMediaTab(false);
      mAdapter.selectionStateChanged(isActionModeOn);
    } else {
      mApplication.getMainActivity().updateMultiSelectItemCount(count);
    }
  }

  @Override public void onMultiSelectCancel() {
    mAdapter.clearSelection();
    isActionModeOn = false;
    mApplication.getMainActivity().hideMediaTab(false);
    mAdapter.selectionStateChanged(isActionModeOn);
  }

  @Override
  public void onMultiSelectOpen() {
    Log.d(TAG, "open");
    ArrayList<MediaModel> selectedMedias = new ArrayList<>();
    ArrayList<Integer> selectedMediaIds = new ArrayList<>();

    // Builds matching lists of items and their ids in the order the adapter returns the selected
    // positions.
    for (int selection : mAdapter.getSelectedItems()) {
      MediaModel captured = medias.get(selection);
      selectedMediaIds.add(captured.getId());
      selectedMedias.add(captured);
    }

    Intent intent = new Intent(mApplication.getMainActivity(), MultiCaptureEditorActivity.class);
    intent.putExtra("media_list", selectedMedias);
    intent.putExtra("media_ids", selectedMediaIds);
    intent.putExtra("type", "image");
    // The cast requires getSelectedItems to return an ArrayList.
    intent.putIntegerArrayListExtra("position_list", (ArrayList<Integer>) mAdapter.getSelectedItems());
    startActivityForResult(intent, 35);
  }

  @Override public void onResume() {
    super.onResume();
    Log.d(TAG, "resumed");
  }

  @Override public void onDestroy() {
    if (mNewCaptureReceiver != null) {
      try {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; that is logged, and the field is cleared either way.
        if (getActivity() != null)
          getActivity().unregisterReceiver(mNewCaptureReceiver);
      } catch (IllegalArgumentException e) {
        Log.e(TAG, e.getMessage().toString());
      } finally {
        mNewCaptureReceiver = null;
      }
    }
    super.onDestroy();
  }

  @Override
  public void onRemoveMedia(ArrayList<Integer> positions) {
    removeItem(positions);
  }

  @Override
  public void onCaptureUploadFailed(int position) {
    // Resets to page 0 with no list, so the reload replaces the grid with a fresh adapter instead
    // of appending.
    medias = null;
    mPage = 0;
    new RetrieveThumbsTask().execute(new File(Environment.getExternalStorageDirectory(), ".reporter/data/captures.json"));
    super.onCaptureUploadFailed(position);
  }

  public void onNewCaptureInserted(MediaModel item) {
    // Captures arriving before the first load finishes are not added here.
    if (medias != null) {
      medias.add(0, item);
      if (mAdapter != null) {
        mAdapter.notifyItemInserted(0);
        mRecyclerView.scrollToPosition(0);
      }
      // The analytics label is chosen from the type: "image" gives With Photo, any other non-null
      // type gives With Video.
      if(item.getType() != null) {
        if (mTracker != null)
          mTracker.send(new HitBuilders.EventBuilder()
              .setCategory("Capture")
              .setAction("Completed")
              .setLabel(item.getType().equalsIgnoreCase("image") ? "With Photo" : "With Video")
              .build());
      }
    }
  }

  public void removeItem(List<Integer> positions) {
    mAdapter.removeItems(positions);
    // Removing items also ends selection mode and clears the remaining selection.
    onMultiSelectCancel();
  }

  private void addListToAdapter(List<MediaModel> data) {
    // A null result is ignored entirely, leaving the grid and the empty-state text unchanged.
    if (data != null) {
      if (medias == null) {
        medias = new ArrayList<>();
        medias.addAll(data);
        mAdapter = new StaggeredGridAdapter(getActivity(), medias, this);
        mRecyclerView.setAdapter(mAdapter);

        // The empty-state text is shown only when the first load returns no items.
        if (data == null || data.size() == 0) {
          noCaptureText.setVisibility(View.VISIBLE);
        } else {
          noCaptureText.setVisibility(View.GONE);
        }
      } else {
        if (noCaptureText.getVisibility() == View.VISIBLE)
          noCaptureText.setVisibility(View.GONE);

        medias.addAll(data);
        mAdapter.setData(medias);
        // Rebinds the whole list after appending, e.g. 10 existing plus 10 new rebinds range (0,
        // 20).
        mAdapter.notifyItemRangeChanged(0, medias.size());
      }
    }
  }

  private void loadMoreImages(int page) {
    // mPage is set first because the task reads the field, not its argument, to choose the page.
    mPage = page;
    new RetrieveThumbsTask().execute(new File(Environment.getExternalStorageDirectory(), ".reporter/data/captures.json"));
  }

  private class RetrieveThumbsTask extends AsyncTask<File, Void, List<MediaModel>> {

    public RetrieveThumbsTask() {

    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onProgressUpdate(Void... values) {

    }

    @Override
    protected List<MediaModel> doInBackground(File... file) {
      File parsedFile = file[0];
      // Runs off the main thread: opens the capture database, reads at most ten items for page
      // mPage, and closes it before returning.
      DatabaseHandler db = new DatabaseHandler(getContext());
      ArrayList<MediaModel> medias = db.getCaptures(ITEMS_TO_DISPLAY_COUNT, mPage);
      db.close();
      return medias;
    }

    @Override
    protected void onPostExecute(List<MediaModel> capturedList) {
      // Runs on the main thread, so it may touch the adapter and views.
      addListToAdapter(capturedList);
    }
  }

  // Reads the captures JSON file and returns the slice for the current page
  private List<MediaModel> parseMedia(File parsedFile) {
    List<MediaModel> captures = new ArrayList<>();
    List<MediaModel> subCaptures = new ArrayList<>();
    // A missing file gives an empty list; an empty file skips parsing and returns an empty slice.
    if (!parsedFile.exists()) return captures;

    if (parsedFile.length() > 0) {
      Gson gson = new Gson();
      try {
        JsonReader reader = new JsonReader(new FileReader(parsedFile));
        captures = gson.fromJson(reader, new TypeToken<List<MediaModel>>() {
        }.getType());

        // Pages past the end give an empty slice. With 25 captures, page 1 returns items 10 to 19,
        // and page 2 falls to the last branch and returns items 20 to 24.
        if (captures.size() > mPage * ITEMS_TO_DISPLAY_COUNT) {
          if (captures.size() >= mPage * ITEMS_TO_DISPLAY_COUNT + ITEMS_TO_DISPLAY_COUNT) {
            subCaptures = captures.subList(mPage * ITEMS_TO_DISPLAY_COUNT, mPage * ITEMS_TO_DISPLAY_COUNT + ITEMS_TO_DISPLAY_COUNT);
          } else if (captures.size() < ITEMS_TO_DISPLAY_COUNT) {
            subCaptures = captures;
          } else {
            subCaptures = captures.subList(mPage * ITEMS_TO_DISPLAY_COUNT, captures.size());
          }
        }
      } catch (FileNotFoundException e) {
        // A file that vanishes after the exists check is logged, and the empty slice is returned.
        Log.e(TAG, e.getMessage().toString());
      }
    }

    return subCaptures;
  }
}
