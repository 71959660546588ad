/*
 * Writes the content frame and progress bar found in the source view into LoginSignupActivity's
 * fields. unbind nulls both fields and its own target. Binding needs both ids in the layout, and a
 * second unbind throws.
 */
package com.tellefen.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellefen.R;

/**
 * Binds LoginSignupActivity's view fields to the inflated layout and clears them on unbind.
 */
public class LoginSignupActivity_ViewBinding<T extends LoginSignupActivity> implements Unbinder {
  protected T target;

  @UiThread
  public LoginSignupActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if the id is absent or holds a different view class, naming the field in the message.
    target.loginSignupContent = Utils.findRequiredViewAsType(source, R.id.login_signup_content, "field 'loginSignupContent'", FrameLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.loginSignupContent = null;
    target.progressBar = null;

    // Clearing target makes any later unbind call fail at once.
    this.target = null;
  }
}
