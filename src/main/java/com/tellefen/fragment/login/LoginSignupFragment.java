/*
 * Presents login and sign-up panels behind a slowly panning background image, switching between
 * them when the two tab labels are tapped. A tab's selected state is the only record of which
 * panel is active, and taps on the already active tab are ignored. Each of the four buttons
 * reports an integer code to the OnTypeSelectedListener supplied through
 * setOnTypeSelectedListener, so that setter must be called before any button is tapped. The email
 * buttons report once their ripple finishes, and the Facebook buttons report as soon as they are
 * clicked.
 */
package com.tellefen.fragment.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.andexert.library.RippleView;
import com.tellefen.R;

/**
 * Provides a UI to either login or sign up for account.
 */

public class LoginSignupFragment extends Fragment implements View.OnClickListener{

    @BindView(R.id.bg_image)
    ImageView bgImage;

    @BindView(R.id.signup_text)
    TextView signupText;
    @BindView(R.id.login_text)
    TextView loginText;

    @BindView(R.id.login_container)
    LinearLayout loginLayout;
    @BindView(R.id.signup_container)
    LinearLayout signupLayout;

    @BindView(R.id.login_email_btn)
    RippleView loginEmailBtn;
    @BindView(R.id.signup_email_btn)
    RippleView signupEmailBtn;
    @BindView(R.id.signup_fb_btn)
    RippleView signupFbBtn;
    @BindView(R.id.login_fb_btn)
    RippleView loginFbBtn;

    /**
     * Null until setOnTypeSelectedListener is called; every button path calls it without a null
     * check.
     */
    private OnTypeSelectedListener mOnTypeSelectedListener;

    public void setOnTypeSelectedListener(OnTypeSelectedListener onTypeSelectedListener) {
        mOnTypeSelectedListener = onTypeSelectedListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.login_upd, container, false);
        ButterKnife.bind(this, view);
        // The arguments are fromX 0, toX 0, fromY 0 and toY -1635, so the image moves 1635 pixels
        // straight up. Each pass takes 110000 ms, and the repeat settings below make it glide back
        // down and repeat forever.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0f, 0f, -1635f);
        translateAnimation.setDuration(110000);
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        // Every callback is empty, so attaching this listener changes nothing about the animation.
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bgImage.startAnimation(translateAnimation);
        // Starts with the login panel active. onClick reads this flag to decide whether a tab tap
        // should animate.
        loginText.setSelected(true);
        loginText.setTextColor(ContextCompat.getColor(getContext(), R.color.active_text_color));
        loginText.setOnClickListener(this);
        signupText.setOnClickListener(this);
        loginEmailBtn.setOnClickListener(this);
        loginFbBtn.setOnClickListener(this);
        signupEmailBtn.setOnClickListener(this);
        signupFbBtn.setOnClickListener(this);

        // The email login choice reports 49 only after the ripple animation completes, not on the
        // plain click.
        loginEmailBtn.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                mOnTypeSelectedListener.onTypeSelectedClick(49);
            }
        });

        signupEmailBtn.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // The email sign-up choice reports 65, also after its ripple completes.
                mOnTypeSelectedListener.onTypeSelectedClick(65);
            }
        });
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId()==R.id.login_text) {
            // Skipping the already selected tab avoids replaying the slide animations on a panel
            // that is already showing.
            if (!loginText.isSelected()) {
                Animation outToRight = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_left);
                Animation inFromLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_right);
                signupLayout.startAnimation(outToRight);
                loginLayout.startAnimation(inFromLeft);
                loginText.setSelected(true);
                signupText.setSelected(false);
                // INVISIBLE rather than GONE keeps the hidden panel's space in the layout, so
                // switching tabs does not reflow the screen.
                signupLayout.setVisibility(View.INVISIBLE);
                loginLayout.setVisibility(View.VISIBLE);

                loginText.setTextColor(ContextCompat.getColor(getContext(), R.color.active_text_color));
                signupText.setTextColor(ContextCompat.getColor(getContext(), R.color.inactive_text_color));
            }
        } else if (view.getId()==R.id.signup_text) {
            if (!signupText.isSelected()) {
                Animation outToRight = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_right);
                Animation inFromLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_left);
                // This mirrors the login branch: the login panel slides out to the right, sign-up
                // slides in from the left, and the selection, visibility and colours are swapped.
                loginLayout.startAnimation(outToRight);
                signupLayout.startAnimation(inFromLeft);
                signupText.setSelected(true);
                loginText.setSelected(false);
                signupLayout.setVisibility(View.VISIBLE);
                loginLayout.setVisibility(View.INVISIBLE);

                signupText.setTextColor(ContextCompat.getColor(getContext(), R.color.active_text_color));
                loginText.setTextColor(ContextCompat.getColor(getContext(), R.color.inactive_text_color));
            }
        } else if (view.getId()==R.id.login_email_btn || view.getId()==R.id.signup_email_btn) {
            // Email buttons are handled by their ripple-complete listeners
        } else if (view.getId()==R.id.login_fb_btn) {
            // The Facebook buttons report immediately on click: 50 for login and 66 for sign-up.
            mOnTypeSelectedListener.onTypeSelectedClick(50);
        } else if (view.getId()==R.id.signup_fb_btn) {
            mOnTypeSelectedListener.onTypeSelectedClick(66);
        }
    }

    /**
     * The host implements this to receive the code of the chosen login or sign-up method.
     */
    public interface OnTypeSelectedListener {

        public void onTypeSelectedClick(int type);
    }
}
