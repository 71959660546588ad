/*
 * Shows the current Parse user's archived media as a vertical list that loads ten records per page
 * as the user scrolls. Each page comes from a background Parse query on the Media class. Its
 * results are converted through Gson into UploadedMedia objects and appended to one list that the
 * adapter displays. The main activity calls back here when an upload is archived, which drops the
 * list and reloads from the first page, and when an archived item is restored, which removes that
 * row in place.
 */
package com.tellefen.fragment.sub;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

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
import com.tellefen.activity.ArchivedEditorActivity;
import com.tellefen.activity.LoginSignupActivity;
import com.tellefen.adapter.UploadedMediaAdapter;
import com.tellefen.controller.EndlessRecyclerViewScrollListener;
import com.tellefen.controller.ItemClickSupport;
import com.tellefen.fragment.EditorBaseFragment;
import com.tellefen.model.UploadedMedia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ArchivedFragment extends EditorBaseFragment {

    private UploadedMediaAdapter mAdapter;
    /**
     * Null until the first page arrives, and set back to null by onArchiveUpload; populateAdapter
     * uses null to decide whether to build a new adapter or append.
     */
    private ArrayList<UploadedMedia> mUploads;
    private RecyclerView mRecyclerView;
    private Reporter mApplication;
    private View mView;

    /**
     * Last page number reported by the scroll listener; page 0 is the first ten records.
     */
    private int mPage = 0;
    private static final String KEY_POSITION = "position";
    private final static String TAG = ArchivedFragment.class.getSimpleName();
    /**
     * Page size; also the multiplier that turns a page number into a skip count.
     */
    private static final int LIMIT = 10;
    public static ArchivedFragment newInstance(int position) {
        ArchivedFragment frag = new ArchivedFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_POSITION, position);
        frag.setArguments(args);
        return frag;
    }

    public static String getTitle(Context ctxt, int position) {
        return (ctxt.getString(R.string.ArchivedTitle));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.archived_fragment, container, false);
        mApplication = (Reporter) getActivity().getApplicationContext();

        Tracker tracker = mApplication.getDefaultTracker();
        if(tracker != null)
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Gallery Mode")
                    .setAction("Changed")
                    .setLabel("GalleryModeArchived")
                    .build());

        // Registers this fragment with the main activity so archive and restore events elsewhere
        // reach onArchiveUpload and onArchivedRestore.
        mApplication.getMainActivity().setArchiveUploadListener(this);
        mApplication.getMainActivity().setArchivedRestoreListener(this);

        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Pagination with the layout manager
        mRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                Log.d(TAG, String.valueOf(page));
                mPage = page;
                retrieveArchivedMedia(mPage);
            }
        });

        // A retained list (view recreated while the fragment instance survived) is shown again
        // without a new query.
        if (mUploads == null) {
            retrieveArchivedMedia(0);
        } else {
            mAdapter = new UploadedMediaAdapter(getActivity(), mUploads);
            mRecyclerView.setAdapter(mAdapter);
        }

        ItemClickSupport.addTo(mRecyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // The list is null while a reload after an archive is under way.
                if (mUploads == null) {
                    return;
                }
                // The position indexes the same list the adapter shows, so it matches the tapped
                // row.
                UploadedMedia item = mUploads.get(position);
                Intent intent = new Intent(mApplication.getMainActivity(), ArchivedEditorActivity.class);
                intent.putExtra("upload", item);
                intent.putExtra("position", position);
                startActivityForResult(intent, 37);
            }
        });

        return mView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Opening this tab with no logged-in Parse user sends the user to the login and signup
        // screen.
        if (isVisibleToUser && ParseUser.getCurrentUser() == null) {
            Intent intent = new Intent(getActivity(), LoginSignupActivity.class);
            startActivity(intent);
        }
    }

    /**
     * The argument is a page number, not a raw offset: page 2 skips 2 * 10 = 20 records and
     * returns records 21 to 30, newest first.
     */
    private void retrieveArchivedMedia(int skip) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Media");
        // Limits results to media created by the current user and flagged as archived.
        query.whereEqualTo("createdBy", ParseUser.getCurrentUser());
        query.whereEqualTo("archived", true);
        query.orderByDescending("createdAt");
        query.setLimit(LIMIT);
        query.setSkip(skip * LIMIT);
        // Retrieve the most recent ones
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objList, ParseException e) {
                if (e == null) {
                    ArrayList<UploadedMedia> uploads = new ArrayList<>();
                    for (ParseObject obj : objList) {
                        // Each ParseObject is serialized to JSON and read back as a generic map;
                        // the value under estimatedData is then serialized again and read as an
                        // UploadedMedia.
                        Gson gson = new Gson();
                        String parse = gson.toJson(obj);
                        HashMap<String, Object> map = gson.fromJson(parse,
                                new TypeToken<HashMap<String, Object>>() {}.getType());

                        parse = gson.toJson(map.get("estimatedData"));
                        UploadedMedia uploadedMedia = gson.fromJson(parse, UploadedMedia.class);
                        // The object id is copied in separately because it is taken from the
                        // ParseObject directly rather than from the estimatedData map.
                        uploadedMedia.setObjectId(obj.getObjectId());
                        uploads.add(uploadedMedia);
                        Log.d(TAG, parse);
                    }
                    populateAdapter(uploads);
                } else {
                    // On a query error nothing is added, and only a short retry message is shown.
                    Toast.makeText(mApplication, R.string.try_again_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * First batch: creates the list and a new adapter over it. Later batches: appends and
     * announces only the new range, e.g. 10 existing plus 10 new gives notifyItemRangeInserted(10,
     * 10).
     */
    private void populateAdapter(ArrayList<UploadedMedia> data) {
        if(mUploads == null) {
            mUploads = new ArrayList<>();
            mUploads.addAll(data);
            mAdapter = new UploadedMediaAdapter(getActivity(), mUploads);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mUploads.addAll(data);
            mAdapter.setData(mUploads);
            mAdapter.notifyItemRangeInserted(mUploads.size() - data.size(), data.size());
        }
    }

    @Override
    public void onArchiveUpload(int position) {
        // Clearing the list makes populateAdapter build a fresh adapter from page 0 instead of
        // appending to stale rows.
        mUploads = null;
        retrieveArchivedMedia(0);
    }

    @Override
    public void onArchivedRestore(int position) {
        // Ignores positions outside the list and calls made before anything has loaded.
        if(mUploads != null && mUploads.size() > position) {
            mUploads.remove(position);
            mAdapter.notifyItemRemoved(position);
            // Rebinds every row after the removed one so their positions stay correct; e.g.
            // removing index 1 from 5 rows leaves 4 and rebinds range (1, 3).
            mAdapter.notifyItemRangeChanged(position, mAdapter.getItemCount() - position);
        }
    }
}
