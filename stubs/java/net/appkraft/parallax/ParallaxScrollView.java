/*
 * Replacement for the appkraft parallax library's ParallaxScrollView, which no registry serves
 * (the app keeps the library's OnTouchEventListener in src/main): only the members the editors call.
 */
package net.appkraft.parallax;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * A ScrollView whose chosen image moves at half the scroll speed.
 */
public class ParallaxScrollView extends ScrollView {

    private ImageView mImageView;

    public ParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageViewToParallax(ImageView imageView) {
        mImageView = imageView;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mImageView != null) {
            mImageView.setTranslationY(t / 2f);
        }
    }
}
