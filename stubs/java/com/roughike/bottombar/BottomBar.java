/*
 * Replacement for the BottomBar widget of com.roughike:bottom-bar, which no registry serves.
 * Written from MainActivity's calls: a row of BottomBarTab children, one selected at a time.
 */
package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BottomBar extends LinearLayout implements View.OnClickListener {

    private OnTabSelectListener mOnTabSelectListener;
    private int mSelectedTabId = View.NO_ID;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Tabs share the bar's width equally, so they need no size attributes in the layout.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(this);
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mOnTabSelectListener = listener;
    }

    public BottomBarTab getTabWithId(int tabId) {
        return (BottomBarTab) findViewById(tabId);
    }

    public void selectTabAtPosition(int position) {
        selectTab(getChildAt(position).getId());
    }

    @Override
    public void onClick(View tab) {
        selectTab(tab.getId());
    }

    /**
     * Reports the tab only when the selection changes, as a tap on the selected tab changes nothing.
     */
    private void selectTab(int tabId) {
        if (tabId == mSelectedTabId) {
            return;
        }
        mSelectedTabId = tabId;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(getChildAt(i).getId() == tabId);
        }
        if (mOnTabSelectListener != null) {
            mOnTabSelectListener.onTabSelected(tabId);
        }
    }
}
