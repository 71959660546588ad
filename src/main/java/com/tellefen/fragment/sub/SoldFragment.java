/*
 * Shows the current user's media items that have sold at least once, loaded from the Parse "Media"
 * class ten at a time into a RecyclerView with endless scrolling. onCreateView sets up the list,
 * registers this fragment with the main activity as the remove-from-sold listener, and starts the
 * first load unless a list is already held. Each page comes from retrieveSoldMedia, whose
 * background callback converts every ParseObject through Gson into an UploadedMedia and passes the
 * batch to populateAdapter. The click handler reads mSoldMedias by adapter position and opens
 * SoldEditorActivity with request code 39.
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
import android.widget.TextView;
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
import com.tellefen.activity.LoginSignupActivity;
import com.tellefen.activity.SoldEditorActivity;
import com.tellefen.adapter.SoldMediaAdapter;
import com.tellefen.controller.EndlessRecyclerViewScrollListener;
import com.tellefen.controller.ItemClickSupport;
import com.tellefen.fragment.EditorBaseFragment;
import com.tellefen.model.UploadedMedia;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SoldFragment extends EditorBaseFragment {

    private static final String KEY_POSITION = "position";
    /**
     * Page size for each query. The skip is page * LIMIT, so page 2 skips the first 20 matches.
     */
    private static final int LIMIT = 10;
    private View mView;
    private RecyclerView mRecyclerView;
    private SoldMediaAdapter mAdapter;
    private Reporter mApplication;
    private TextView noSoldText;

    /**
     * Stays null until the first query returns. A null list is what onCreateView,
     * retrieveDataIfNeeded and populateAdapter treat as "not loaded yet".
     */
    private ArrayList<UploadedMedia> mSoldMedias;
    /**
     * Page index last requested by the scroll listener.
     */
    private int mPage = 0;

    public static SoldFragment newInstance(int page) {
        SoldFragment frag = new SoldFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_POSITION, page);
        frag.setArguments(args);
        return (frag);
    }

    /**
     * The position is ignored, so every call returns the same title string.
     */
    public static String getTitle(Context ctxt, int position) {
        return (ctxt.getString(R.string.SoldTitle));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.sold_fragment, container,
                false);

        mRecyclerView = (RecyclerView) result.findViewById(R.id.recycler_view);
        // The application context is cast to Reporter. Its main activity is told to call
        // onRemoveFromSold on this fragment.
        mApplication = (Reporter)getActivity().getApplicationContext();
        mApplication.getMainActivity().setRemoveFromSoldListener(this);

        Tracker tracker = mApplication.getDefaultTracker();
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Gallery Mode")
                    .setAction("Changed")
                    .setLabel("GalleryModeSold")
                    .build());
        }

        noSoldText = (TextView) result.findViewById(R.id.no_sold_text);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // onLoadMore supplies the next page index. Page n skips n * 10 results, and
        // populateAdapter appends the new rows below the existing ones.
        mRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                Log.d("GifHeaderParser", String.valueOf(page));
                mPage = page;
                retrieveSoldMedia(mPage);
            }
        });

        // A list kept from an earlier view is shown again without a query. Otherwise the first
        // page is fetched.
        if (mSoldMedias == null) {
            retrieveSoldMedia(0);
        } else {
            mAdapter = new SoldMediaAdapter(getActivity(), mSoldMedias);
            mRecyclerView.setAdapter(mAdapter);
        }

        ItemClickSupport.addTo(mRecyclerView).setOnItemClickListener(
                new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        // The adapter position indexes mSoldMedias directly because the adapter
                        // was built from this same list.
                        UploadedMedia item = mSoldMedias.get(position);

                        Intent intent = new Intent(mApplication.getMainActivity(), SoldEditorActivity.class);
                        intent.putExtra("upload", item);
                        intent.putExtra("position", position);
                        startActivityForResult(intent, 39);
                    }
                }
        );

        return (result);
    }

    /**
     * Loads the first page only when the application reports Parse as initialized and no list has
     * been loaded. Once data has arrived, further calls do nothing.
     */
    public void retrieveDataIfNeeded() {
        if (mApplication != null && mApplication.isParseInitialized()) {
            if (mSoldMedias == null) {
                retrieveSoldMedia(0);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time this page becomes visible with no logged-in Parse user, the login screen is
        // started.
        if (isVisibleToUser) {
            ParseUser currentUser = ParseUser.getCurrentUser();
            if (currentUser == null) {
                Intent intent = new Intent(getActivity(), LoginSignupActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onRemoveFromSold(int position) {
        // A position at or past the end of the list is ignored. After the removal, the rows from
        // position to the end are rebound because their indexes shifted. Example: with 5 rows,
        // removing row 1 leaves 4 rows and rebinds range (1, 3).
        if (mSoldMedias != null && mSoldMedias.size() > position) {
            mSoldMedias.remove(position);
            mAdapter.notifyItemRemoved(position);
            mAdapter.notifyItemRangeChanged(position, mAdapter.getItemCount() - position);
        }
        // The base upload-removal hook is called even when nothing was removed here.
        super.onRemoveFromUpload(position);
    }

    private void retrieveSoldMedia(int page) {
        // Construct query
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Media");
        // Only the user's own items with soldCount above 0 match. Both orderings are descending,
        // so among items with equal soldCount the most recently updated comes first.
        query.whereEqualTo("createdBy", ParseUser.getCurrentUser());
        query.whereGreaterThan("soldCount", 0);
        query.addDescendingOrder("soldCount");
        query.addDescendingOrder("updatedAt");

        // Pagination
        query.setLimit(LIMIT);
        // Example: page 3 skips 30 matches and returns up to 10.
        query.setSkip(page * LIMIT);

        // Execute query
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    ArrayList<UploadedMedia> uploads = new ArrayList<UploadedMedia>();
                    for (ParseObject obj: objects) {
                        Gson gson = new Gson();
                        // Gson serializes the ParseObject's fields, and the "estimatedData" entry
                        // of the resulting map holds the stored values. That entry is serialized
                        // again and read as UploadedMedia, and the objectId is then copied from
                        // the ParseObject itself.
                        String json = gson.toJson(obj);

                        Type fooType = new TypeToken<HashMap<String, Object>>() {}.getType();
                        HashMap<String, Object> myMap = gson.fromJson(json, fooType);
                        json = gson.toJson(myMap.get("estimatedData"));

                        UploadedMedia uploadedMedia = gson.fromJson(json, UploadedMedia.class);
                        uploadedMedia.setObjectId(obj.getObjectId());
                        uploads.add(uploadedMedia);
                        Log.d("GifHeaderParser", json);
                    }
                    // An empty result is still passed on, so an empty first page shows the no-sold
                    // text.
                    populateAdapter(uploads);
                } else {
                    // An invalid session token logs the user out. Any other error is shown and the
                    // list stays unchanged.
                    if (e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
                        ParseUser.logOut();
                        return;
                    }
                    Toast.makeText(mApplication, R.string.try_again_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * The first call creates the list and the adapter and shows the empty text only if no rows
     * came back. Later calls hide that text and append the rows, notifying just the inserted
     * range. Example: with 10 rows held and 4 arriving, the size becomes 14 and the insert is
     * reported from index 10 with count 4.
     */
    private void populateAdapter(ArrayList<UploadedMedia> data) {
        if (mSoldMedias == null) {
            mSoldMedias = new ArrayList<>();
            mSoldMedias.addAll(data);

            mAdapter = new SoldMediaAdapter(getActivity(), mSoldMedias);
            mRecyclerView.setAdapter(mAdapter);

            if (data == null || data.size() == 0) {
                noSoldText.setVisibility(View.VISIBLE);
            } else {
                noSoldText.setVisibility(View.GONE);
            }
        } else {
            if(noSoldText.getVisibility() == View.VISIBLE){
                noSoldText.setVisibility(View.GONE);
            }

            mSoldMedias.addAll(data);

            mAdapter.setData(mSoldMedias);
            mAdapter.notifyItemRangeInserted(mSoldMedias.size() - data.size(), data.size());
        }
    }
}
