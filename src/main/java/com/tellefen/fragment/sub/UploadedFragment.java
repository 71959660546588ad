/*
 * Lists the current user's non-archived Media items, most recently updated first, in pages of ten
 * with swipe-to-refresh and endless scrolling, and keeps that list in step with uploads driven
 * from the main activity. onCreateView registers this fragment for five main-activity callbacks.
 * retrieveUploadedMedias loads pages that populateAdapter either uses to build the list or, for
 * page 0, to replace it. When a capture upload starts, placeholder rows with objectId "-1" are
 * inserted on top. When it finishes, retrieveNewUploadedMedia fetches the newest count items and
 * writes them over the top rows. The load, placeholder and removal paths all change mUploads, and
 * setting it to null forces a full rebuild on the next load.
 */
package com.tellefen.fragment.sub;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialcamera.internal.media.MediaModel;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.tellefen.R;
import com.tellefen.Reporter;
import com.tellefen.activity.LoginSignupActivity;
import com.tellefen.activity.UploadEditorActivity;
import com.tellefen.adapter.UploadedMediaAdapter;
import com.tellefen.controller.EndlessRecyclerViewScrollListener;
import com.tellefen.controller.ItemClickSupport;
import com.tellefen.fragment.EditorBaseFragment;
import com.tellefen.model.UploadedMedia;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UploadedFragment extends EditorBaseFragment {

    private static final String KEY_POSITION = "position";
    private static final String TAG = UploadedFragment.class.getSimpleName();
    private static final int LIMIT = 10;
    private View mView;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Kept in a field so that populateAdapter can reset its page count after a refresh.
     */
    private EndlessRecyclerViewScrollListener mEndlessRecyclerViewScrollListener;
    private UploadedMediaAdapter mAdapter;
    private Reporter mApplication;
    private ArrayList<UploadedMedia> mUploads;
    private TextView noUploadText;
    /**
     * Set before the query is sent. populateAdapter reads it when the results arrive to choose
     * between replacing and appending, and to find the first row to notify.
     */
    private int mPage = 0;

    public static UploadedFragment newInstance(int page) {
        UploadedFragment frag = new UploadedFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_POSITION, page);
        frag.setArguments(args);
        return (frag);
    }

    public static String getTitle(Context ctxt, int position) {
        return (ctxt.getString(R.string.UploadedTitle));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            ParseUser currentUser = ParseUser.getCurrentUser();
            if (currentUser == null) {
                Intent intent = new Intent(getActivity(), LoginSignupActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.uploaded_fragment, container,
                false);
        mApplication = (Reporter)getActivity().getApplicationContext();
        // After these calls the main activity can call the removal, capture, re-add and
        // remove-by-id handlers below on this fragment.
        mApplication.getMainActivity().setRemoveFromUploadListener(this);
        mApplication.getMainActivity().setCaptureUploadListener(this);
        mApplication.getMainActivity().setReAddToUploadListener(this);
        mApplication.getMainActivity().setRemoveFromUploadByIdListener(this);
        mApplication.getMainActivity().setCaptureUploadStartedListener(this);

        Tracker tracker = mApplication.getDefaultTracker();
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Gallery Mode")
                    .setAction("Changed")
                    .setLabel("GalleryModeUploaded")
                    .build());
        }

        mSwipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 0 makes populateAdapter clear the list, stop the spinner and
                // reset the scroll listener when the results arrive.
                mPage = 0;
                retrieveUploadedMedias(mPage);
            }
        });


        noUploadText = (TextView) mView.findViewById(R.id.no_upload_text);
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // onLoadMore supplies the next page index. Page n skips n * 10 results.
        mEndlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener((LinearLayoutManager) mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                Log.d(TAG, String.valueOf(page));
                mPage = page;
                retrieveUploadedMedias(mPage);
            }
        };
        mRecyclerView.addOnScrollListener(mEndlessRecyclerViewScrollListener);

        // A list kept from an earlier view is shown again without a query. Otherwise the first
        // page is fetched.
        if (mUploads == null) {
            retrieveUploadedMedias(0);
        } else {
            mAdapter = new UploadedMediaAdapter(getActivity(), mUploads);
            mRecyclerView.setAdapter(mAdapter);
        }

        ItemClickSupport.addTo(mRecyclerView).setOnItemClickListener(
                new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        UploadedMedia item = mUploads.get(position);
                        // Placeholder items of uploads still in progress are not editable
                        if (!item.getObjectId().equalsIgnoreCase("-1")) {
                            Intent intent = new Intent(mApplication.getMainActivity(), UploadEditorActivity.class);
                            intent.putExtra("upload", item);
                            intent.putExtra("position", position);
                            // Request code 36 marks the upload editor launch. Extras "upload" and
                            // "position" pass the item and its row.
                            startActivityForResult(intent, 36);
                        }
                    }
                }
        );

        return (mView);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Loads the first page only when Parse is initialized and no list exists. After data has
     * arrived, further calls do nothing.
     */
    public void retrieveDataIfNeeded()  {
        if (mApplication != null && mApplication.isParseInitialized()) {
            if (mUploads == null) {
                retrieveUploadedMedias(0);
            }
        }
    }

    private void retrieveUploadedMedias(int page) {

        // Construct query
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Media");
        query.whereEqualTo("createdBy", ParseUser.getCurrentUser());
        // Only the user's own items with archived set to false match, ordered by updatedAt with
        // the newest first.
        query.whereEqualTo("archived", false);
        query.orderByDescending("updatedAt");

        // Pagination
        query.setLimit(LIMIT);
        // Example: page 2 skips 20 matches and returns up to 10.
        query.setSkip(page * LIMIT);

        // Execute query
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    ArrayList<UploadedMedia> uploads = new ArrayList<UploadedMedia>();
                    for (ParseObject obj: objects) {
                        Gson gson = new Gson();
                        // The "estimatedData" entry of the serialized ParseObject holds the stored
                        // fields and is read as UploadedMedia. The objectId comes from the
                        // ParseObject itself.
                        String json = gson.toJson(obj);
                        Type fooType = new TypeToken<HashMap<String, Object>>() {}.getType();
                        HashMap<String, Object> myMap = gson.fromJson(json, fooType);
                        json = gson.toJson(myMap.get("estimatedData"));

                        UploadedMedia uploadedMedia = gson.fromJson(json, UploadedMedia.class);
                        uploadedMedia.setObjectId(obj.getObjectId());
                        uploads.add(uploadedMedia);
                        Log.d(TAG, json);
                    }
                    populateAdapter(uploads);
                } else {
                    if (e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
                        ParseUser.logOut();
                        return;
                    }
                    // The refresh spinner is stopped only for errors other than an invalid
                    // session. In that case the user is logged out and the method returns without
                    // touching it.
                    mSwipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(mApplication, R.string.try_again_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * count is the number of items that just finished uploading. The same query without a skip
     * returns the newest count items. A count of 0 or less fetches one item and replaces only the
     * top row.
     */
    public void retrieveNewUploadedMedia(int count) {

        // Construct query
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Media");
        query.whereEqualTo("createdBy", ParseUser.getCurrentUser());
        query.whereEqualTo("archived", false);
        query.orderByDescending("updatedAt");

        if (count > 0) {
            query.setLimit(count);
        } else {
            query.setLimit(1);
        }


        // Execute query
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    ArrayList<UploadedMedia> uploads = new ArrayList<UploadedMedia>();
                    for (ParseObject obj: objects) {
                        Gson gson = new Gson();
                        String json = gson.toJson(obj);
                        Type fooType = new TypeToken<HashMap<String, Object>>() {}.getType();
                        HashMap<String, Object> myMap = gson.fromJson(json, fooType);
                        json = gson.toJson(myMap.get("estimatedData"));

                        UploadedMedia uploadedMedia = gson.fromJson(json, UploadedMedia.class);
                        uploadedMedia.setObjectId(obj.getObjectId());
                        uploads.add(uploadedMedia);
                        Log.d(TAG, json);
                    }
                    if (uploads != null && uploads.size() > 0) {
                        if (count > 0) {
                            // Result j, newest first, is written to row j, where the placeholder of
                            // the same upload stands (the last item uploaded is on top). If fewer
                            // than count results come back, the rows below them keep their old
                            // items.
                            for (int i = 0; i < count; i++) {
                                for (int j = 0; j < uploads.size(); j++) {
                                    if (i == j) {
                                        UploadedMedia item = uploads.get(j);
                                        int position = j;
                                        addNewItemToAdapter(item, position);
                                        break;
                                    }
                                }
                            }
                        } else {
                            // With no count given, the single newest item overwrites row 0.
                            addNewItemToAdapter(uploads.get(0));
                        }
                    }
                }
            }
        });
    }


    /**
     * On the first load the list and adapter are created. Otherwise a page-0 result clears the
     * adapter, stops the refresh spinner and resets the endless listener before the rows are
     * added. The change notice starts at the page's first row, for example row 10 for page 1.
     */
    private void populateAdapter(ArrayList<UploadedMedia> data) {
        if (mUploads == null) {
            mUploads = new ArrayList<>();
            mUploads.addAll(data);

            mAdapter = new UploadedMediaAdapter(getActivity(), mUploads);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            if (mPage == 0) {
                if (mAdapter != null) {
                    mAdapter.clear();
                }
                mSwipeRefreshLayout.setRefreshing(false);
                mEndlessRecyclerViewScrollListener.reset();
            }

            mUploads.addAll(data);
            // The adapter can still be null here when onCaptureUploadStarted created mUploads
            // before any load had set up an adapter.
            if (mAdapter == null) {
                mAdapter = new UploadedMediaAdapter(getActivity(), mUploads);
                mRecyclerView.setAdapter(mAdapter);
            } else {
                mAdapter.setData(mUploads);
            }
            mAdapter.notifyItemRangeChanged(mPage * LIMIT, mUploads.size());
        }
    }

    /**
     * Replaces row 0, where the newest placeholder sits, with the uploaded item. When no list or
     * an empty list is held, the first page is reloaded instead.
     */
    private void addNewItemToAdapter(UploadedMedia item) {
        if (mUploads != null && mUploads.size() > 0) {
            mUploads.remove(0);
            mUploads.add(0, item);
            if (mAdapter != null) {
                mAdapter.notifyItemChanged(0);
            }
        } else {
            retrieveUploadedMedias(0);
        }
    }

    /**
     * Replaces the row at position only if position is below the list size. A position past the
     * end is ignored. With no rows held, the first page is reloaded.
     */
    private void addNewItemToAdapter(UploadedMedia item, int position) {
        if (mUploads != null && mUploads.size() > 0) {
            for (int i = 0; i < mUploads.size(); i++) {
                if (i == position) {
                    mUploads.remove(position);
                    mUploads.add(position, item);
                    if (mAdapter != null) {
                        mAdapter.notifyItemChanged(position);
                    }
                    break;
                }
            }
        } else {
            retrieveUploadedMedias(0);
        }
    }


    @Override
    public void onReAddToUpload() {
        // Dropping the list makes populateAdapter build a new list and adapter from page 0.
        mUploads = null;
        retrieveUploadedMedias(0);
        super.onReAddToUpload();
    }

    @Override
    public void onRemoveMedia(ArrayList<Integer> position) {
        mUploads = null;
        retrieveUploadedMedias(0);
    }

    @Override
    public void onCaptureUpload(int count) {
        // Fetches the newest count items to overwrite the placeholders inserted when the upload
        // started.
        retrieveNewUploadedMedia(count);
        super.onCaptureUpload(count);
    }

    @Override
    public void onCaptureUploadStarted(ArrayList<MediaModel> itemList) {
        for (MediaModel item: itemList) {
            UploadedMedia fakeUploadedMedia = new UploadedMedia();
            fakeUploadedMedia.setTitle(item.getTitle());
            // An empty price is uploaded as 0.
            fakeUploadedMedia.setPrice(TextUtils.isEmpty(item.getPrice()) ? 0 : Double.valueOf(item.getPrice()));
            fakeUploadedMedia.setLocationName(item.getLocationModel().getLocationName());

            // tags stay null when the item has no tag names.
            String[] tags = null;

            if (item.getTagNames() != null && item.getTagNames().size() > 0) {
                tags = item.getTagNames().toArray(new String[0]);
            }

            fakeUploadedMedia.setTagNames(tags);
            fakeUploadedMedia.setObjectId("-1");

            // A type of "image", in any case, uses the image file as the cover. Every other type
            // uses the video file.
            if (item.getType().equalsIgnoreCase("image")) {
                fakeUploadedMedia.setCoverFileName(item.getImageFile());
            } else {
                fakeUploadedMedia.setCoverFileName(item.getVideoFile());
            }

            fakeUploadedMedia.setSoldCount(0);

            // Placeholders can arrive before any load. The list is then created here, but with no
            // adapter nothing is notified.
            if (mUploads == null) {
                mUploads = new ArrayList<>();
            }

            mUploads.add(0, fakeUploadedMedia);

            if (mAdapter != null) {
                mAdapter.notifyItemInserted(0);
                mRecyclerView.scrollToPosition(0);
            }
        }
        super.onCaptureUploadStarted(itemList);
    }

    @Override
    public void onRemoveFromUpload(int position) {
        // Positions at or past the end of the list are ignored. After the removal, rows are
        // rebound from position onward so their shifted indexes are redrawn.
        if (mUploads != null && mUploads.size() > position) {
            mUploads.remove(position);
            mAdapter.notifyItemRemoved(position);
            mAdapter.notifyItemRangeChanged(position, mAdapter.getItemCount());
        }
        super.onRemoveFromUpload(position);
    }

    @Override
    public void onRemoveFromUploadById(String id) {
        // The search compares objectIds with TextUtils.equals and stops at the first match,
        // scanning from the top. Placeholders all share "-1", so that id removes the topmost
        // placeholder, and an unknown id changes nothing.
        if (mUploads != null && mUploads.size() > 0) {
            int itemPosition = -1;
            for (int i = 0; i < mUploads.size(); i++) {
                if (TextUtils.equals(mUploads.get(i).getObjectId(), id)) {
                    itemPosition = i;
                    break;
                }
            }


            if (itemPosition != -1) {
                mUploads.remove(itemPosition);
                mAdapter.notifyItemRemoved(itemPosition);
                // Every remaining row is rebound from index 0.
                mAdapter.notifyItemRangeChanged(0, mUploads.size());
            }
        }

        super.onRemoveFromUploadById(id);
    }

}
