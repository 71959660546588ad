/*
 * Attaches the widget fields of an ArchivedEditorActivity to the views of its inflated layout and
 * later detaches them. The constructor looks up each view by resource id under the given source
 * view and stores it, cast to the expected widget class, in the matching field of the target.
 * unbind sets those same fields back to null and then drops its own reference to the target.
 * Construction must come first, and unbind may succeed only once per instance, because a second
 * call finds the target already null and throws.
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
 * The type parameter lets the binding serve ArchivedEditorActivity or any subclass; it writes the
 * fields directly, so they must be visible from this package.
 */
public class ArchivedEditorActivity_ViewBinding<T extends ArchivedEditorActivity> implements Unbinder {
    /**
     * Non-null from construction until unbind; null here means the bindings were already cleared.
     */
    protected T target;

    /**
     * Marked to run on the UI thread; source is the view whose subtree is searched for every id
     * below.
     */
    @UiThread
    public ArchivedEditorActivity_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is not found under source or the view is not of
        // the given class, naming the quoted field in the message. The lookups run in order, so a
        // failure leaves the earlier fields set and the later ones unset.
        target.parallaxScrollView = Utils.findRequiredViewAsType(source, R.id.parallax_scrollview, "field 'parallaxScrollView'", ParallaxScrollView.class);
        target.removeText = Utils.findRequiredViewAsType(source, R.id.remove_view, "field 'removeText'", TextView.class);
        target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
        target.expandBtn = Utils.findRequiredViewAsType(source, R.id.expand_btn, "field 'expandBtn'", ImageView.class);
        target.titleText = Utils.findRequiredViewAsType(source, R.id.title_edit, "field 'titleText'", EditText.class);
        target.priceMore = Utils.findRequiredViewAsType(source, R.id.price_item_more, "field 'priceMore'", EditText.class);
        target.price1 = Utils.findRequiredViewAsType(source, R.id.price_item_1, "field 'price1'", TextView.class);
        target.price2 = Utils.findRequiredViewAsType(source, R.id.price_item_2, "field 'price2'", TextView.class);
        target.price3 = Utils.findRequiredViewAsType(source, R.id.price_item_3, "field 'price3'", TextView.class);
        target.price4 = Utils.findRequiredViewAsType(source, R.id.price_item_4, "field 'price4'", TextView.class);
        target.priceCustomBtn = Utils.findRequiredViewAsType(source, R.id.price_custom_btn, "field 'priceCustomBtn'", ImageButton.class);
        // modifyView (a RippleView at R.id.modify) and modifyBtn (a LinearLayout at
        // R.id.modifyview) are two distinct views with similar ids.
        target.modifyView = Utils.findRequiredViewAsType(source, R.id.modify, "field 'modifyView'", RippleView.class);
        target.modifyBtn = Utils.findRequiredViewAsType(source, R.id.modifyview, "field 'modifyBtn'", LinearLayout.class);
        target.addTagBtn = Utils.findRequiredViewAsType(source, R.id.add_tag_btn, "field 'addTagBtn'", Button.class);
        target.flowLayout = Utils.findRequiredViewAsType(source, R.id.flow_layout, "field 'flowLayout'", FlowLayout.class);
        target.tagSearch = Utils.findRequiredViewAsType(source, R.id.tag_search_view, "field 'tagSearch'", RelativeLayout.class);
        target.captureEditorContainer = Utils.findRequiredViewAsType(source, R.id.capture_editor_container, "field 'captureEditorContainer'", RelativeLayout.class);
        target.tagRecyclerView = Utils.findRequiredViewAsType(source, R.id.tag_recycler_view, "field 'tagRecyclerView'", RecyclerView.class);
        target.tagSearchEt = Utils.findRequiredViewAsType(source, R.id.tag_search_et, "field 'tagSearchEt'", EditText.class);
        target.locationName = Utils.findRequiredViewAsType(source, R.id.location_name, "field 'locationName'", TextView.class);
        target.deleteMedia = Utils.findRequiredViewAsType(source, R.id.delete_media_view, "field 'deleteMedia'", LinearLayout.class);
        target.expandableImageView = Utils.findRequiredViewAsType(source, R.id.expandable_imageview, "field 'expandableImageView'", ImageView.class);
    }

    /**
     * Subclasses that override this must call super.unbind(), as the CallSuper annotation
     * requires.
     */
    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Guards against a repeat call: once the target reference below is cleared, any further
        // unbind fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulling every bound field leaves the activity holding no references to the layout's
        // views after unbinding.
        target.parallaxScrollView = null;
        target.removeText = null;
        target.imageView = null;
        target.expandBtn = null;
        target.titleText = null;
        target.priceMore = null;
        target.price1 = null;
        target.price2 = null;
        target.price3 = null;
        target.price4 = null;
        target.priceCustomBtn = null;
        target.modifyView = null;
        target.modifyBtn = null;
        target.addTagBtn = null;
        target.flowLayout = null;
        target.tagSearch = null;
        target.captureEditorContainer = null;
        target.tagRecyclerView = null;
        target.tagSearchEt = null;
        target.locationName = null;
        target.deleteMedia = null;
        target.expandableImageView = null;

        // Cleared last, after the fields, so the guard above trips only on a later call.
        this.target = null;
    }
}
