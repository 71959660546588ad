/*
 * Connects a LoginFragment, or a subclass, to its layout: the constructor finds the email and
 * password fields, the send ripple and the forgot text in the given view and assigns them to the
 * target, and unbind nulls them so the fragment holds no views; each runs once, in that order.
 */
package com.tellefen.fragment.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andexert.library.RippleView;
import com.tellefen.R;

/**
 * Binds LoginFragment's view fields to the inflated layout and clears them on unbind.
 */
public class LoginFragment_ViewBinding<T extends LoginFragment> implements Unbinder {
  protected T target;

  @UiThread
  public LoginFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws when the id is missing or the view has another type, and the quoted field
    // name goes into that message.
    target.emailEt = Utils.findRequiredViewAsType(source, R.id.login_email_et, "field 'emailEt'", EditText.class);
    target.passEt = Utils.findRequiredViewAsType(source, R.id.login_pass_et, "field 'passEt'", EditText.class);
    target.sendBtn = Utils.findRequiredViewAsType(source, R.id.login_confirm_btn, "field 'sendBtn'", RippleView.class);
    target.forgotText = Utils.findRequiredViewAsType(source, R.id.forgot_text, "field 'forgotText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.emailEt = null;
    target.passEt = null;
    target.sendBtn = null;
    target.forgotText = null;

    this.target = null;
  }
}
