/*
 * Looks up four views by id in the source view and writes them into MainActivity's fields. unbind
 * sets those fields back to null. The constructor needs a layout that already holds those ids, and
 * unbind may run only once.
 */
package com.tellefen;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.roughike.bottombar.BottomBar;
import com.tellefen.R;

/**
 * Binds MainActivity's view fields to the inflated layout and clears them on unbind.
 */
public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MainActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not the given class. The
    // quoted field name goes into that error message.
    target.bottomBar = Utils.findRequiredViewAsType(source, R.id.bottomBar, "field 'bottomBar'", BottomBar.class);
    target.connectionLostView = Utils.findRequiredViewAsType(source, R.id.connection_lost, "field 'connectionLostView'", RelativeLayout.class);
    target.contentContainer = Utils.findRequiredViewAsType(source, R.id.contentContainer, "field 'contentContainer'", FrameLayout.class);
    target.expandableImageView = Utils.findRequiredViewAsType(source, R.id.expandable_imageview, "field 'expandableImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.bottomBar = null;
    target.connectionLostView = null;
    target.contentContainer = null;
    target.expandableImageView = null;

    // Dropping target releases this binding's reference to the activity.
    this.target = null;
  }
}
