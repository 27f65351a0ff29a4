/*
 * Binds SettingsDialog's views from an inflated layout to the dialog's fields and sends clicks on
 * sixteen views to one handler, target.onClickViewer, which gets the clicked View as its only
 * argument. The constructor looks up every view in source, fills the dialog's fields and attaches
 * a listener to each clickable view. It also keeps each clickable view in a private field so that
 * unbind can later detach the listeners. tvRCRight and ivRC are only assigned and get no listener,
 * while iv_pre_setting_menu gets a listener but no dialog field. unbind clears everything and may
 * run only once per binding.
 */
package com.mivalia.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivalia.Jellyfish.R;

public class SettingsDialog_ViewBinding implements Unbinder {
  /**
   * The dialog being filled. It also works as the bound flag: it is non-null from construction
   * until unbind, which is how a second unbind is detected.
   */
  private SettingsDialog target;

  /**
   * Holds the tv_normal_mode view so unbind can remove its listener. Each view7f... field below
   * holds one other clickable view in the same way, and nothing else reads them.
   */
  private View view7f0700c9;

  private View view7f0700c0;

  private View view7f0700bf;

  private View view7f0700d5;

  private View view7f07001d;

  private View view7f07002c;

  private View view7f070059;

  private View view7f0700dc;

  private View view7f0700d9;

  private View view7f0700d8;

  private View view7f0700ba;

  private View view7f0700bb;

  private View view7f0700b9;

  private View view7f0700e8;

  private View view7f0700b7;

  private View view7f070044;

  /**
   * ButterKnife's findRequiredView throws IllegalStateException, quoting the description string,
   * when source has no view with the id. So source must be the dialog's inflated layout with every
   * id below present, and binding must finish before the dialog reads any of its fields.
   */
  public SettingsDialog_ViewBinding(SettingsDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_normal_mode, "field 'tvNormalMode' and method 'onClickViewer'");
    // castView throws if the view found under tv_normal_mode is not a TextView, so changing a
    // widget type in the layout also means changing the field type in SettingsDialog.
    target.tvNormalMode = Utils.castView(view, R.id.tv_normal_mode, "field 'tvNormalMode'", TextView.class);
    view7f0700c9 = view;
    // DebouncingOnClickListener drops a click that arrives before its last click has been
    // re-enabled on the main thread, so a fast double tap reaches onClickViewer once. Each
    // anonymous listener captures the target parameter, which keeps the dialog reachable from the
    // view until the listener is cleared.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickViewer(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_headless_mode, "field 'tvHeadlessMode' and method 'onClickViewer'");
    target.tvHeadlessMode = Utils.castView(view, R.id.tv_headless_mode, "field 'tvHeadlessMode'", TextView.class);
    view7f0700c0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickViewer(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_gravity_mode, "field 'tvGravityMode' and method 'onClickViewer'");
    target.tvGravityMode = Utils.castView(view, R.id.tv_gravity_mode, "field 'tvGravityMode'", TextView.class);
    view7f0700bf = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickViewer(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_rc_left, "field 'tvRCLeft' and method 'onClickViewer'");
    target.tvRCLeft = Utils.castView(view, R.id.tv_rc_left, "field 'tvRCLeft'", TextView.class);
    view7f0700d5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickViewer(p0);
      }
    });
    // Lookup and cast happen in one call here because these two views take no click. They have no
    // view7f... field, and unbind only nulls the dialog's references to them.
    target.tvRCRight = Utils.findRequiredViewAsType(source, R.id.tv_rc_right, "field 'tvRCRight'", TextView.class);
    target.ivRC = Utils.findRequiredViewAsType(source, R.id.iv_rc, "field 'ivRC'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_calib, "field 'ivCalib' and method 'onClickViewer'");
    target.ivCalib = Utils.castView(view, R.id.iv_calib, "field 'ivCalib'", ImageView.class);
    view7f07001d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickViewer(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_help, "field 'ivHelp' and method 'onClickViewer'");
    target.ivHelp = Utils.castView(view, R.id.iv_help, "field 'ivHelp'", ImageView.class);
    view7f07002c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickViewer(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_update, "field 'ivUpdate' and method 'onClickViewer'");
    target.ivUpdate = Utils.castView(view, R.id.iv_update, "field 'ivUpdate'", ImageView.class);
    view7f070059 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickViewer(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_rotate_short, "field 'tvRotateShort' and method 'onClickViewer'");
    target.tvRotateShort = Utils.castView(view, R.id.tv_rotate_short, "field 'tvRotateShort'", TextView.class);
    view7f0700dc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickViewer(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_rotate_middle, "field 'tvRotateMiddle' and method 'onClickViewer'");
    target.tvRotateMiddle = Utils.castView(view, R.id.tv_rotate_middle, "field 'tvRotateMiddle'", TextView.class);
    view7f0700d9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickViewer(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_rotate_long, "field 'tvRotateLong' and method 'onClickViewer'");
    target.tvRotateLong = Utils.castView(view, R.id.tv_rotate_long, "field 'tvRotateLong'", TextView.class);
    view7f0700d8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickViewer(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_fly_speed_30, "field 'tvSpeed30' and method 'onClickViewer'");
    target.tvSpeed30 = Utils.castView(view, R.id.tv_fly_speed_30, "field 'tvSpeed30'", TextView.class);
    view7f0700ba = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickViewer(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_fly_speed_60, "field 'tvSpeed60' and method 'onClickViewer'");
    target.tvSpeed60 = Utils.castView(view, R.id.tv_fly_speed_60, "field 'tvSpeed60'", TextView.class);
    view7f0700bb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickViewer(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_fly_speed_100, "field 'tvSpeed100' and method 'onClickViewer'");
    target.tvSpeed100 = Utils.castView(view, R.id.tv_fly_speed_100, "field 'tvSpeed100'", TextView.class);
    view7f0700b9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickViewer(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_zh, "field 'tvLanguageZh' and method 'onClickViewer'");
    target.tvLanguageZh = Utils.castView(view, R.id.tv_zh, "field 'tvLanguageZh'", TextView.class);
    view7f0700e8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickViewer(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_en, "field 'tvLanguageEn' and method 'onClickViewer'");
    target.tvLanguageEn = Utils.castView(view, R.id.tv_en, "field 'tvLanguageEn'", TextView.class);
    view7f0700b7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickViewer(p0);
      }
    });
    // This view is bound only for clicks, so no dialog field is set. It is still stored so unbind
    // can remove the listener that refers to the dialog.
    view = Utils.findRequiredView(source, R.id.iv_pre_setting_menu, "method 'onClickViewer'");
    view7f070044 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickViewer(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // The field is copied to a local and nulled before any other work, so a repeated unbind hits
    // the null check and throws instead of calling setOnClickListener on views that have already
    // been nulled.
    SettingsDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the dialog's references into the layout. Any dialog code that touches these fields
    // after unbind sees null.
    target.tvNormalMode = null;
    target.tvHeadlessMode = null;
    target.tvGravityMode = null;
    target.tvRCLeft = null;
    target.tvRCRight = null;
    target.ivRC = null;
    target.ivCalib = null;
    target.ivHelp = null;
    target.ivUpdate = null;
    target.tvRotateShort = null;
    target.tvRotateMiddle = null;
    target.tvRotateLong = null;
    target.tvSpeed30 = null;
    target.tvSpeed60 = null;
    target.tvSpeed100 = null;
    target.tvLanguageZh = null;
    target.tvLanguageEn = null;

    // Clearing each listener breaks the view-to-dialog link made by the captured target. Each
    // stored view is then nulled so this binding holds no views either.
    view7f0700c9.setOnClickListener(null);
    view7f0700c9 = null;
    view7f0700c0.setOnClickListener(null);
    view7f0700c0 = null;
    view7f0700bf.setOnClickListener(null);
    view7f0700bf = null;
    view7f0700d5.setOnClickListener(null);
    view7f0700d5 = null;
    view7f07001d.setOnClickListener(null);
    view7f07001d = null;
    view7f07002c.setOnClickListener(null);
    view7f07002c = null;
    view7f070059.setOnClickListener(null);
    view7f070059 = null;
    view7f0700dc.setOnClickListener(null);
    view7f0700dc = null;
    view7f0700d9.setOnClickListener(null);
    view7f0700d9 = null;
    view7f0700d8.setOnClickListener(null);
    view7f0700d8 = null;
    view7f0700ba.setOnClickListener(null);
    view7f0700ba = null;
    view7f0700bb.setOnClickListener(null);
    view7f0700bb = null;
    view7f0700b9.setOnClickListener(null);
    view7f0700b9 = null;
    view7f0700e8.setOnClickListener(null);
    view7f0700e8 = null;
    view7f0700b7.setOnClickListener(null);
    view7f0700b7 = null;
    view7f070044.setOnClickListener(null);
    view7f070044 = null;
  }
}
