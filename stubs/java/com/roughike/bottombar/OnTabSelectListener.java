/*
 * Replacement for the listener of com.roughike:bottom-bar (not served).
 */
package com.roughike.bottombar;

import android.support.annotation.IdRes;

public interface OnTabSelectListener {
    void onTabSelected(@IdRes int tabId);
}
