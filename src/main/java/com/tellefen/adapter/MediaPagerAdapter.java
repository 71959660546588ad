/*
 * Supplies a view pager with four tab fragments, built on demand by FragmentStatePagerAdapter,
 * which also saves and destroys the state of off-screen pages. Each fragment is created through
 * its static newInstance with its tab position. Each title comes from the matching fragment
 * class's static getTitle, using the context given to the constructor. The position-to-class
 * mapping is written out twice, once for pages and once for titles.
 */
package com.tellefen.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.tellefen.fragment.sub.ArchivedFragment;
import com.tellefen.fragment.sub.CapturedGridFragment;
import com.tellefen.fragment.sub.SoldFragment;
import com.tellefen.fragment.sub.UploadedFragment;

/**
 * Four fixed tabs. getItem and getPageTitle must list the same fragments in the same order, and
 * COUNT must equal the number of cases.
 */
public class MediaPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Read only by getPageTitle. It is set once in the constructor, so a null context passed there
     * reaches every getTitle call.
     */
    Context context = null;
    private static final int COUNT = 4;

    public MediaPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public int getCount() {
        return COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position outside 0..3 matches no case and returns null.
        Fragment fragm = null;
        switch (position) {
            case 0: {
                fragm = CapturedGridFragment.newInstance(position);
                break;
            }
            case 1: {
                fragm = UploadedFragment.newInstance(position);
                break;
            }
            case 2: {
                fragm = SoldFragment.newInstance(position);
                break;
            }
            case 3: {
                fragm = ArchivedFragment.newInstance(position);
                break;
            }
        }
        return fragm;
    }

    @Override
    public String getPageTitle(int position) {
        // Like getItem, any position outside 0..3 leaves this null, so the pager gets a null
        // title.
        String title = null;
        switch (position) {
            case 0: {
                title = CapturedGridFragment.getTitle(context, position);
                break;
            }
            case 1: {
                title = UploadedFragment.getTitle(context, position);
                break;
            }
            case 2: {
                title = SoldFragment.getTitle(context, position);
                break;
            }
            case 3: {
                title = ArchivedFragment.getTitle(context, position);
                break;
            }
        }
        return title;
    }

}
