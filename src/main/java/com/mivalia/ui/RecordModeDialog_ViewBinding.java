/*
 * Connects RecordModeDialog's view fields to views in its inflated layout. Clicks on the three
 * option layouts and on the start text go to the dialog's onClickView. The constructor performs
 * the binding once. unbind undoes it by nulling the fields and removing the four click listeners,
 * and may run only once.
 */
package com.mivalia.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivalia.Jellyfish.R;

public class RecordModeDialog_ViewBinding implements Unbinder {
  /**
   * The dialog being bound; unbind sets it to null, which marks the bindings as cleared.
   */
  private RecordModeDialog target;

  /**
   * The four clickable views are kept so unbind can remove their listeners.
   */
  private View view2131165307;

  private View view2131165306;

  private View view2131165288;

  private View view2131165407;

  public RecordModeDialog_ViewBinding(final RecordModeDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with this description when the id is missing from the layout, and
    // castView checks the found view's type.
    view = Utils.findRequiredView(source, R.id.layout_rotation_record, "field 'layoutRotation' and method 'onClickView'");
    target.layoutRotation = Utils.castView(view, R.id.layout_rotation_record, "field 'layoutRotation'", RelativeLayout.class);
    view2131165307 = view;
    // ButterKnife's debouncing listener forwards the tap to onClickView, which tells the four
    // views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_rotate_point_record, "field 'layoutRotatePoint' and method 'onClickView'");
    target.layoutRotatePoint = Utils.castView(view, R.id.layout_rotate_point_record, "field 'layoutRotatePoint'", RelativeLayout.class);
    view2131165306 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_gaze_after_record, "field 'layoutGazeAfter' and method 'onClickView'");
    target.layoutGazeAfter = Utils.castView(view, R.id.layout_gaze_after_record, "field 'layoutGazeAfter'", RelativeLayout.class);
    view2131165288 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    // Labels and icons only change appearance, so they are looked up without a listener.
    target.tvRotation360 = Utils.findRequiredViewAsType(source, R.id.tv_rotation_record, "field 'tvRotation360'", TextView.class);
    target.tvRotatePoint = Utils.findRequiredViewAsType(source, R.id.tv_rotate_point_record, "field 'tvRotatePoint'", TextView.class);
    target.tvGazeAfter = Utils.findRequiredViewAsType(source, R.id.tv_gaze_after_record, "field 'tvGazeAfter'", TextView.class);
    target.ivRotaion360 = Utils.findRequiredViewAsType(source, R.id.iv_rotation_record, "field 'ivRotaion360'", ImageView.class);
    target.ivRotatePoint = Utils.findRequiredViewAsType(source, R.id.iv_rotate_point_record, "field 'ivRotatePoint'", ImageView.class);
    target.ivGazeAfter = Utils.findRequiredViewAsType(source, R.id.iv_gaze_after_record, "field 'ivGazeAfter'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_start_record, "field 'tvStartRecord' and method 'onClickView'");
    target.tvStartRecord = Utils.castView(view, R.id.tv_start_record, "field 'tvStartRecord'", TextView.class);
    view2131165407 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
  }

  @Override
  public void unbind() {
    RecordModeDialog target = this.target;
    // A second call throws because target was already nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutRotation = null;
    target.layoutRotatePoint = null;
    target.layoutGazeAfter = null;
    target.tvRotation360 = null;
    target.tvRotatePoint = null;
    target.tvGazeAfter = null;
    target.ivRotaion360 = null;
    target.ivRotatePoint = null;
    target.ivGazeAfter = null;
    target.tvStartRecord = null;

    // Removing the listeners drops their references to the dialog.
    view2131165307.setOnClickListener(null);
    view2131165307 = null;
    view2131165306.setOnClickListener(null);
    view2131165306 = null;
    view2131165288.setOnClickListener(null);
    view2131165288 = null;
    view2131165407.setOnClickListener(null);
    view2131165407 = null;
  }
}
