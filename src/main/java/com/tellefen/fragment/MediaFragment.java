/*
 * Builds the media screen: four titled tabs over a ViewPager, plus an action bar that hideTab
 * swaps in during multi-select. onAttach stores the activity and takes it as the MediaMultiSelect
 * target. onCreateView inflates the layout, creates the adapter on the first call, wires the open
 * and cancel controls to that target, then links the tabs to the pager. changePage, hideTab and
 * updateSelectCount are called from outside. Each one does nothing until the views they touch
 * exist, so calls made before onCreateView are ignored.
 */
package com.tellefen.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.tellefen.R;
import com.tellefen.adapter.MediaPagerAdapter;
import com.tellefen.controller.MediaMultiSelect;

/**
 * Holds four tabs over a ViewPager. During multi-select it swaps the tab strip for an action bar
 * with open and cancel controls.
 */
public class MediaFragment extends Fragment {

  public static final String TAG = MediaFragment.class.getSimpleName();

  public MediaPagerAdapter mediaPagerAdapter;

  private Activity mActivity;

  private TextView cancelView, openText;

  TabLayout tabLayout;
  private ViewPager pager;
  private RippleView openView;
  private MediaMultiSelect mMediaMultiSelect;

  private RelativeLayout actionModeView;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // This reference is kept for updateSelectCount, which reads string resources through it.
    mActivity = activity;
    // If the activity does not implement MediaMultiSelect, the exception is swallowed and
    // mMediaMultiSelect stays null.
    try {
      mMediaMultiSelect = (MediaMultiSelect) activity;
    } catch (ClassCastException e) {
    }

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


    View result = inflater.inflate(R.layout.media_fragment, container, false);
    pager = (ViewPager) result.findViewById(R.id.pager);
    tabLayout = (TabLayout) result.findViewById(R.id.tabLayout);
    // The adapter is built only once and reused when the view is recreated, so the pages in the
    // child fragment manager are kept.
    if (mediaPagerAdapter==null) {
      buildAdapter();
    }

    actionModeView = (RelativeLayout) result.findViewById(R.id.action_mode_view);
    cancelView = (TextView) result.findViewById(R.id.cancel_view);
    openView = (RippleView) result.findViewById(R.id.open_view);
    openText = (TextView) result.findViewById(R.id.open_text_active);


    // The open action runs when the ripple animation completes, not on the first touch.
    openView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
      @Override
      public void onComplete(RippleView rippleView) {
        mMediaMultiSelect.open();
      }
    });

    cancelView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mMediaMultiSelect.cancel();
      }
    });


    pager.setAdapter(mediaPagerAdapter);
    // A limit of 3 keeps all four pages alive, so switching tabs never rebuilds a page.
    pager.setOffscreenPageLimit(3);
    // setupWithViewPager creates the tabs from the adapter, so setupTabIcons must run after it.
    // getTabAt(0..3) assumes the adapter has at least four pages.
    tabLayout.setupWithViewPager(pager);
    setupTabIcons();

    // Only the selected tab's custom view carries the indicator drawable. Unselecting a tab clears
    // it, so at most one header is highlighted after a switch.
    tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {

        // Set Highlighted background for the selected Tab header
        tab.getCustomView().setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.custom_tab_indicator));
        // This keeps the pager in step when the user taps a tab header.
        pager.setCurrentItem(tab.getPosition());
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
        // Set background to null for the unselected Tab header
        tab.getCustomView().setBackground(null);
      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {

      }
    });

    // Highlight the first tab header
    tabLayout.getTabAt(0).getCustomView().setBackgroundResource(R.drawable.custom_tab_indicator);

    return result;
  }


  /**
   * Each of the four tabs gets its own copy of tab_custom_view, so the titles can be set one by
   * one. The titles go to positions 0, 1, 2 and 3 in that order. The tabs must already exist,
   * which is why this runs after setupWithViewPager.
   */
  private void setupTabIcons() {
    RelativeLayout tabOne = (RelativeLayout) LayoutInflater.from(getActivity())
            .inflate(R.layout.tab_custom_view, null);
    TextView title = (TextView) tabOne.findViewById(R.id.tab_text);
    title.setText(getActivity().getResources().getString(R.string.CapturedTitle));
    tabLayout.getTabAt(0).setCustomView(tabOne);

    RelativeLayout tabTwo = (RelativeLayout) LayoutInflater.from(getActivity())
            .inflate(R.layout.tab_custom_view, null);
    TextView tab_text = (TextView) tabTwo.findViewById(R.id.tab_text);
    tab_text.setText(getActivity().getResources().getString(R.string.UploadedTitle));
    tabLayout.getTabAt(1).setCustomView(tabTwo);


    RelativeLayout tabThree = (RelativeLayout) LayoutInflater.from(getActivity())
            .inflate(R.layout.tab_custom_view, null);
    TextView text_title = (TextView) tabThree.findViewById(R.id.tab_text);
    text_title.setText(getActivity().getResources().getString(R.string.SoldTitle));
    tabLayout.getTabAt(2).setCustomView(tabThree);

    RelativeLayout tabFour = (RelativeLayout) LayoutInflater.from(getActivity())
            .inflate(R.layout.tab_custom_view, null);
    TextView archived_title = (TextView) tabFour.findViewById(R.id.tab_text);
    archived_title.setText(getActivity().getResources().getString(R.string.ArchivedTitle));
    tabLayout.getTabAt(3).setCustomView(tabFour);
  }


  /**
   * Uses the child fragment manager, so the pages belong to this fragment rather than to the
   * activity.
   */
  private PagerAdapter buildAdapter() {
    mediaPagerAdapter = new MediaPagerAdapter(getActivity(), getChildFragmentManager());

    return(mediaPagerAdapter);
  }

  /**
   * The page change is animated. Before onCreateView the pager is null and the call does nothing.
   */
  public void changePage(int index) {
    if (pager != null) {
      pager.setCurrentItem(index, true);
    }
  }


  /**
   * When hide is true, the action bar takes the tab strip's place. When false, the tabs come back
   * and the action bar is removed from layout. Both views must be set up, so a call before
   * onCreateView has no effect.
   */
  public void hideTab(boolean hide) {

    if (tabLayout !=null && actionModeView !=null) {
      if (hide) {
        if (tabLayout.getVisibility() == View.VISIBLE) {
          tabLayout.setVisibility(View.GONE);
        }
        actionModeView.setVisibility(View.VISIBLE);
      } else {
        actionModeView.setVisibility(View.GONE);
        tabLayout.setVisibility(View.VISIBLE);
      }
    }
  }

  public void updateSelectCount(int count) {
    if (openText !=null) {
      // A count of 3 shows the open label followed by " (3)". A count of 1 or 0 shows the bare
      // label.
      if (count>1) {
        openText.setText(mActivity.getString(R.string.open) + " (" + String.valueOf(count) + ")");
      } else {
        openText.setText(mActivity.getString(R.string.open));
      }
    }

  }


}
