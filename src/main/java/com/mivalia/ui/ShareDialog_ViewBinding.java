/*
 * Binds ShareDialog's five share icons from an inflated layout to the dialog's image fields. It
 * routes a click on any of them to the single method target.onClickViewer, which receives the
 * clicked View. The constructor fills the fields and attaches the listeners, keeping each clicked
 * view in a private field. unbind reverses this by nulling the dialog's fields and detaching and
 * dropping every listener, and it throws if called a second time.
 */
package com.mivalia.ui;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivalia.Jellyfish.R;

public class ShareDialog_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind; unbind uses this to reject a repeated call.
   */
  private ShareDialog target;

  /**
   * Kept only so unbind can clear the iv_wechat listener; the other view7f... fields do the same
   * for one icon each.
   */
  private View view7f07005e;

  private View view7f070063;

  private View view7f07005f;

  private View view7f070024;

  private View view7f070034;

  public ShareDialog_ViewBinding(ShareDialog target, View source) {
    this.target = target;

    View view;
    // If the layout lacks the id, findRequiredView throws IllegalStateException naming the field.
    // castView throws if the view is not an ImageView.
    view = Utils.findRequiredView(source, R.id.iv_wechat, "field 'ivWx' and method 'onClickViewer'");
    target.ivWx = Utils.castView(view, R.id.iv_wechat, "field 'ivWx'", ImageView.class);
    view7f07005e = view;
    // Every icon uses the same handler, so onClickViewer must tell the icons apart from the View
    // passed in. The debouncing listener lets a quick double tap through only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickViewer(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_wxcircle, "field 'ivWxCircle' and method 'onClickViewer'");
    target.ivWxCircle = Utils.castView(view, R.id.iv_wxcircle, "field 'ivWxCircle'", ImageView.class);
    view7f070063 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickViewer(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_weibo, "field 'ivWeibo' and method 'onClickViewer'");
    target.ivWeibo = Utils.castView(view, R.id.iv_weibo, "field 'ivWeibo'", ImageView.class);
    view7f07005f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickViewer(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_douyin, "field 'ivDouyin' and method 'onClickViewer'");
    target.ivDouyin = Utils.castView(view, R.id.iv_douyin, "field 'ivDouyin'", ImageView.class);
    view7f070024 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickViewer(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_more, "field 'ivMore' and method 'onClickViewer'");
    target.ivMore = Utils.castView(view, R.id.iv_more, "field 'ivMore'", ImageView.class);
    view7f070034 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickViewer(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Nulling the field first makes any later call fail the null check. The listeners capture the
    // dialog, so clearing them releases it from the views.
    ShareDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivWx = null;
    target.ivWxCircle = null;
    target.ivWeibo = null;
    target.ivDouyin = null;
    target.ivMore = null;

    view7f07005e.setOnClickListener(null);
    view7f07005e = null;
    view7f070063.setOnClickListener(null);
    view7f070063 = null;
    view7f07005f.setOnClickListener(null);
    view7f07005f = null;
    view7f070024.setOnClickListener(null);
    view7f070024 = null;
    view7f070034.setOnClickListener(null);
    view7f070034 = null;
  }
}
