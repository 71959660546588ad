/*
 * Wires the views of LoginSignupFragment's layout into the fragment's fields by id, and nulls them
 * all again on unbind. The constructor fails as soon as a required view is missing or has the
 * wrong type. unbind can succeed only once per binding.
 */
package com.tellefen.fragment.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andexert.library.RippleView;
import com.tellefen.R;

public class LoginSignupFragment_ViewBinding<T extends LoginSignupFragment> implements Unbinder {
  /**
   * Holds the fragment between binding and unbind; null afterwards, and that null is how a second
   * unbind is detected.
   */
  protected T target;

  @UiThread
  public LoginSignupFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup checks both presence and type and throws if either fails, with the quoted field
    // description in the error.
    target.bgImage = Utils.findRequiredViewAsType(source, R.id.bg_image, "field 'bgImage'", ImageView.class);
    target.signupText = Utils.findRequiredViewAsType(source, R.id.signup_text, "field 'signupText'", TextView.class);
    target.loginText = Utils.findRequiredViewAsType(source, R.id.login_text, "field 'loginText'", TextView.class);
    target.loginLayout = Utils.findRequiredViewAsType(source, R.id.login_container, "field 'loginLayout'", LinearLayout.class);
    target.signupLayout = Utils.findRequiredViewAsType(source, R.id.signup_container, "field 'signupLayout'", LinearLayout.class);
    target.loginEmailBtn = Utils.findRequiredViewAsType(source, R.id.login_email_btn, "field 'loginEmailBtn'", RippleView.class);
    target.signupEmailBtn = Utils.findRequiredViewAsType(source, R.id.signup_email_btn, "field 'signupEmailBtn'", RippleView.class);
    target.signupFbBtn = Utils.findRequiredViewAsType(source, R.id.signup_fb_btn, "field 'signupFbBtn'", RippleView.class);
    target.loginFbBtn = Utils.findRequiredViewAsType(source, R.id.login_fb_btn, "field 'loginFbBtn'", RippleView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A repeated unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Dropping the view references lets the old view hierarchy be garbage-collected while the
    // fragment instance lives on.
    target.bgImage = null;
    target.signupText = null;
    target.loginText = null;
    target.loginLayout = null;
    target.signupLayout = null;
    target.loginEmailBtn = null;
    target.signupEmailBtn = null;
    target.signupFbBtn = null;
    target.loginFbBtn = null;

    // Clearing the target marks this binding as spent.
    this.target = null;
  }
}
