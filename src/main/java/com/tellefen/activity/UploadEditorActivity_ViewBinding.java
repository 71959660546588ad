/*
 * Wires the views of an UploadEditorActivity layout into the activity's fields, then releases
 * them. Construction looks up 26 views by id under the source view and assigns each one to the
 * target. unbind then nulls those fields and clears the stored target. Binding must happen before
 * unbinding, and unbinding only once, because a second unbind throws.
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
 * Generic in T so that a subclass of the activity can be bound. Each target field it writes needs
 * at least package access.
 */
public class UploadEditorActivity_ViewBinding<T extends UploadEditorActivity> implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind. A null value means the views are already
   * released.
   */
  protected T target;

  /**
   * Must run on the UI thread after the activity's layout is in place. Each view is required: a
   * missing id or an unexpected view class throws at that line, with the earlier assignments kept.
   */
  @UiThread
  public UploadEditorActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted field name appears only in the error raised when the lookup fails.
    target.parallaxScrollView = Utils.findRequiredViewAsType(source, R.id.parallax_scrollview, "field 'parallaxScrollView'", ParallaxScrollView.class);
    target.removeText = Utils.findRequiredViewAsType(source, R.id.remove_view, "field 'removeText'", TextView.class);
    // imageView, expandBtn and expandableImageView are all bound as ImageView, so the id chosen
    // for each decides which view the activity touches.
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
    // The RippleView comes from R.id.modify and the LinearLayout from R.id.modifyview. The ids are
    // one word apart.
    target.modifyView = Utils.findRequiredViewAsType(source, R.id.modify, "field 'modifyView'", RippleView.class);
    target.modifyBtn = Utils.findRequiredViewAsType(source, R.id.modifyview, "field 'modifyBtn'", LinearLayout.class);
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

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbinding a second time is an error, not a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Keep this list in step with the constructor. A missed field keeps a detached view alive
    // through the activity.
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
    target.modifyView = null;
    target.modifyBtn = null;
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

    // Done last. The guard above reads this on any later call.
    this.target = null;
  }
}
