/*
 * Connects ProfileFragment's @BindView fields to the views of its inflated layout and clears them
 * again. The constructor runs when ButterKnife.bind is called, looking up each view by id and cast
 * type; a missing or mistyped view makes the lookup throw. unbind nulls every field and then the
 * target, so a second call throws IllegalStateException.
 */
package com.tellefen.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andexert.library.RippleView;
import com.tellefen.R;

public class ProfileFragment_ViewBinding<T extends ProfileFragment> implements Unbinder {
    protected T target;

    @UiThread
    public ProfileFragment_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup names its field in the error message, so a missing view identifies the field
        // that needs it.
        target.bgImage = Utils.findRequiredViewAsType(source, R.id.bg_image, "field 'bgImage'", ImageView.class);
        target.profileImage = Utils.findRequiredViewAsType(source, R.id.profile_image, "field 'profileImage'", ImageView.class);
        target.changeProfImage = Utils.findRequiredViewAsType(source, R.id.change_profile_image, "field 'changeProfImage'", RippleView.class);
        target.nameText = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameText'", TextView.class);
        target.paypalLayout = Utils.findRequiredViewAsType(source, R.id.paypal_layout, "field 'paypalLayout'", LinearLayout.class);
        target.paypalEt = Utils.findRequiredViewAsType(source, R.id.paypal_email, "field 'paypalEt'", EditText.class);
        target.paypalBtn = Utils.findRequiredViewAsType(source, R.id.paypal_btn, "field 'paypalBtn'", RippleView.class);
        // passDivider is a plain View, so it needs no type cast.
        target.passDivider = Utils.findRequiredView(source, R.id.pass_divider, "field 'passDivider'");
        target.passLayout = Utils.findRequiredViewAsType(source, R.id.pass_layout, "field 'passLayout'", LinearLayout.class);
        target.passwordEtCurrent = Utils.findRequiredViewAsType(source, R.id.pass_change_current, "field 'passwordEtCurrent'", EditText.class);
        target.passwordEt1 = Utils.findRequiredViewAsType(source, R.id.pass_change_1, "field 'passwordEt1'", EditText.class);
        target.passwordEt2 = Utils.findRequiredViewAsType(source, R.id.pass_change_2, "field 'passwordEt2'", EditText.class);
        target.passBtn = Utils.findRequiredViewAsType(source, R.id.password_btn, "field 'passBtn'", RippleView.class);
        target.logoutBtn = Utils.findRequiredViewAsType(source, R.id.logout_btn, "field 'logoutBtn'", RippleView.class);
        target.deleteBtn = Utils.findRequiredViewAsType(source, R.id.delete_account_btn, "field 'deleteBtn'", RippleView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A null target means unbind already ran.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.bgImage = null;
        target.profileImage = null;
        target.changeProfImage = null;
        target.nameText = null;
        target.paypalLayout = null;
        target.paypalEt = null;
        target.paypalBtn = null;
        target.passDivider = null;
        target.passLayout = null;
        target.passwordEtCurrent = null;
        target.passwordEt1 = null;
        target.passwordEt2 = null;
        target.passBtn = null;
        target.logoutBtn = null;
        target.deleteBtn = null;

        // Dropping the target keeps the fragment from being held after unbind.
        this.target = null;
    }
}
