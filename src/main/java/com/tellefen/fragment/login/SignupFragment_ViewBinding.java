/*
 * Wires the six views of SignupFragment's layout (name, email and password fields, send button,
 * terms switch and terms text) into that fragment's fields. The constructor fails on a missing or
 * mistyped view. unbind nulls the fields and can succeed only once.
 */
package com.tellefen.fragment.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andexert.library.RippleView;
import com.tellefen.R;

public class SignupFragment_ViewBinding<T extends SignupFragment> implements Unbinder {
  protected T target;

  @UiThread
  public SignupFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is not of the requested class.
    target.nameEt = Utils.findRequiredViewAsType(source, R.id.name_et, "field 'nameEt'", EditText.class);
    target.emailEt = Utils.findRequiredViewAsType(source, R.id.signup_email_et, "field 'emailEt'", EditText.class);
    target.passEt = Utils.findRequiredViewAsType(source, R.id.signup_pass_et, "field 'passEt'", EditText.class);
    target.sendBtn = Utils.findRequiredViewAsType(source, R.id.signup_confirm_btn, "field 'sendBtn'", RippleView.class);
    target.termsToggle = Utils.findRequiredViewAsType(source, R.id.terms_toggle, "field 'termsToggle'", SwitchCompat.class);
    target.termsText = Utils.findRequiredViewAsType(source, R.id.terms_text, "field 'termsText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // After the first unbind, target is null, so any further call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.nameEt = null;
    target.emailEt = null;
    target.passEt = null;
    target.sendBtn = null;
    target.termsToggle = null;
    target.termsText = null;

    // Releasing the fragment reference completes the unbind and blocks reuse of this binding.
    this.target = null;
  }
}
