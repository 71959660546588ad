/*
 * Sets up app-wide objects when the process starts. onCreate puts default shared preferences and
 * an OkHttpClient in static fields, then registers Profile and initializes Parse with the id, key
 * and server from string resources. The analytics tracker is created lazily on first request. The
 * current MainActivity is held for other code to fetch.
 */
package com.tellefen;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.parse.Parse;
import com.parse.ParseObject;
import com.tellefen.model.Profile;

import okhttp3.OkHttpClient;

/**
 * The application: shared preferences, the HTTP client for uploads, the analytics tracker, the
 * running MainActivity, and the Parse SDK set up against the server named in the settings.
 */
public class Reporter extends Application {

    /**
     * Static and assigned in onCreate, so they are null for any code that runs before the
     * application's onCreate.
     */
    public static SharedPreferences prefs;
    public static OkHttpClient okHttpClient;

    private Tracker mTracker;
    private MainActivity mMainActivity;
    private boolean mParseInitialized;

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        okHttpClient = new OkHttpClient();

        // The subclass is registered before Parse.initialize, the order the Parse SDK expects.
        ParseObject.registerSubclass(Profile.class);
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
        // Set only after initialize returns, so isParseInitialized turns true only if setup ran
        // without throwing.
        mParseInitialized = true;
    }

    /**
     * synchronized, so two threads calling at once share one tracker instead of each creating its
     * own.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.app_name));
        }
        return mTracker;
    }

    /**
     * Keeps a strong reference, and passing null clears it.
     */
    public void setMainActivity(MainActivity mainActivity) {
        mMainActivity = mainActivity;
    }

    public MainActivity getMainActivity() {
        return mMainActivity;
    }

    public boolean isParseInitialized() {
        return mParseInitialized;
    }
}
