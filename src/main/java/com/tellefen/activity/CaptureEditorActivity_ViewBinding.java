/*
 * Attaches the widget fields of a CaptureEditorActivity to the views of its inflated layout and
 * later detaches them. The constructor finds each view by resource id under the source view and
 * assigns it, cast to the required widget class, to the target's field. unbind reverses this by
 * nulling the same fields and then its own target reference. The two calls must come in that
 * order, and unbind can run only once, since a second call sees a null target and throws. Compared
 * with the archived editor binding, it also binds the root layout, two alert icons, the search
 * title, a single tag item and a sell button pair.
 */
package com.tellefen.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andexert.library.RippleView;
import com.tellefen.R;
import com.wefika.flowlayout.FlowLayout;
import net.appkraft.parallax.ParallaxScrollView;

/**
 * The bound type may be CaptureEditorActivity or a subclass; the fields are assigned directly, so
 * they must be accessible from this package.
 */
public class CaptureEditorActivity_ViewBinding<T extends CaptureEditorActivity> implements Unbinder {
    /**
     * Non-null from construction until unbind; null signals that the bindings were already
     * cleared.
     */
    protected T target;

    /**
     * Intended for the UI thread; every id below is searched for within source's view tree.
     */
    @UiThread
    public CaptureEditorActivity_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup throws if its id is missing under source or the found view has a different
        // class, and the quoted field name appears in the error. Since assignments happen one by
        // one, a failure leaves earlier fields populated and later ones untouched.
        target.rootView = Utils.findRequiredViewAsType(source, R.id.root, "field 'rootView'", RelativeLayout.class);
        target.parallaxScrollView = Utils.findRequiredViewAsType(source, R.id.parallax_scrollview, "field 'parallaxScrollView'", ParallaxScrollView.class);
        target.removeText = Utils.findRequiredViewAsType(source, R.id.remove_view, "field 'removeText'", TextView.class);
        target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
        target.expandBtn = Utils.findRequiredViewAsType(source, R.id.expand_btn, "field 'expandBtn'", ImageView.class);
        target.titleText = Utils.findRequiredViewAsType(source, R.id.title_edit, "field 'titleText'", EditText.class);
        target.titleAlertImg = Utils.findRequiredViewAsType(source, R.id.title_alert_icon, "field 'titleAlertImg'", ImageView.class);
        target.priceMore = Utils.findRequiredViewAsType(source, R.id.price_item_more, "field 'priceMore'", EditText.class);
        target.price1 = Utils.findRequiredViewAsType(source, R.id.price_item_1, "field 'price1'", TextView.class);
        target.price2 = Utils.findRequiredViewAsType(source, R.id.price_item_2, "field 'price2'", TextView.class);
        target.price3 = Utils.findRequiredViewAsType(source, R.id.price_item_3, "field 'price3'", TextView.class);
        target.price4 = Utils.findRequiredViewAsType(source, R.id.price_item_4, "field 'price4'", TextView.class);
        target.priceCustomBtn = Utils.findRequiredViewAsType(source, R.id.price_custom_btn, "field 'priceCustomBtn'", ImageButton.class);
        // sellView (a RippleView at R.id.sell) and sellBtn (a LinearLayout at R.id.sellview) are
        // separate views whose ids differ only by a suffix.
        target.sellView = Utils.findRequiredViewAsType(source, R.id.sell, "field 'sellView'", RippleView.class);
        target.sellBtn = Utils.findRequiredViewAsType(source, R.id.sellview, "field 'sellBtn'", LinearLayout.class);
        target.addTagBtn = Utils.findRequiredViewAsType(source, R.id.add_tag_btn, "field 'addTagBtn'", Button.class);
        target.tagAlertImg = Utils.findRequiredViewAsType(source, R.id.tag_alert_icon, "field 'tagAlertImg'", ImageView.class);
        target.flowLayout = Utils.findRequiredViewAsType(source, R.id.flow_layout, "field 'flowLayout'", FlowLayout.class);
        target.tagSearch = Utils.findRequiredViewAsType(source, R.id.tag_search_view, "field 'tagSearch'", RelativeLayout.class);
        target.tagSearchTitle = Utils.findRequiredViewAsType(source, R.id.search_title, "field 'tagSearchTitle'", TextView.class);
        target.captureEditorContainer = Utils.findRequiredViewAsType(source, R.id.capture_editor_container, "field 'captureEditorContainer'", RelativeLayout.class);
        target.tagRecyclerView = Utils.findRequiredViewAsType(source, R.id.tag_recycler_view, "field 'tagRecyclerView'", RecyclerView.class);
        target.tagSearchEt = Utils.findRequiredViewAsType(source, R.id.tag_search_et, "field 'tagSearchEt'", EditText.class);
        target.singleTagItem = Utils.findRequiredViewAsType(source, R.id.single_tag_item, "field 'singleTagItem'", TextView.class);
        target.locationName = Utils.findRequiredViewAsType(source, R.id.location_name, "field 'locationName'", TextView.class);
        target.deleteMedia = Utils.findRequiredViewAsType(source, R.id.delete_media_view, "field 'deleteMedia'", LinearLayout.class);
        target.expandableImageView = Utils.findRequiredViewAsType(source, R.id.expandable_imageview, "field 'expandableImageView'", ImageView.class);
    }

    /**
     * Overrides must call super.unbind(), as the CallSuper annotation requires, so that these
     * fields are still cleared.
     */
    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Rejects a second unbind: the target reference is nulled at the end of the first call, so
        // a repeat fails with IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Every field set in the constructor is nulled here, so the activity keeps no view
        // references once unbound.
        target.rootView = null;
        target.parallaxScrollView = null;
        target.removeText = null;
        target.imageView = null;
        target.expandBtn = null;
        target.titleText = null;
        target.titleAlertImg = null;
        target.priceMore = null;
        target.price1 = null;
        target.price2 = null;
        target.price3 = null;
        target.price4 = null;
        target.priceCustomBtn = null;
        target.sellView = null;
        target.sellBtn = null;
        target.addTagBtn = null;
        target.tagAlertImg = null;
        target.flowLayout = null;
        target.tagSearch = null;
        target.tagSearchTitle = null;
        target.captureEditorContainer = null;
        target.tagRecyclerView = null;
        target.tagSearchEt = null;
        target.singleTagItem = null;
        target.locationName = null;
        target.deleteMedia = null;
        target.expandableImageView = null;

        // Dropped only after all fields are cleared, so the guard above trips on a later call
        // rather than midway through this one.
        this.target = null;
    }
}
