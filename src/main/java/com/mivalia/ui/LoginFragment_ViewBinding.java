/*
 * Connects LoginFragment to its layout: it finds each required view by id, sets the fragment's
 * view fields and the notice string, and sends clicks and text edits to the fragment's handler
 * methods. unbind undoes all of this, clears the fragment's view fields and detaches every
 * listener it added.
 */
package com.mivalia.ui;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivalia.Jellyfish.R;

public class LoginFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private LoginFragment target;

  /**
   * The phone field and its watcher are kept so unbind can remove the exact listener it added.
   */
  private View view2131165200;

  private TextWatcher view2131165200TextWatcher;

  private View view2131165374;

  private View view2131165199;

  private TextWatcher view2131165199TextWatcher;

  private View view2131165380;

  private View view2131165235;

  private View view2131165234;

  private View view2131165233;

  /**
   * Throws from findRequiredView if the layout lacks any of the listed ids. The description
   * strings appear only in that error message.
   */
  public LoginFragment_ViewBinding(final LoginFragment target, View source) {
    this.target = target;

    View view;
    target.loginNotice = Utils.findRequiredViewAsType(source, R.id.tv_login_notice, "field 'loginNotice'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ev_phone_num, "field 'evPhoneNum', method 'onClickPhoneNum', and method 'onTextChanged'");
    target.evPhoneNum = Utils.castView(view, R.id.ev_phone_num, "field 'evPhoneNum'", EditText.class);
    // Listener-bearing views are stored in fields because unbind must detach them after target has
    // been cleared.
    view2131165200 = view;
    // DebouncingOnClickListener drops a click that follows another too quickly, which stops double
    // taps on every bound button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPhoneNum(p0);
      }
    });
    // Only onTextChanged is forwarded, with its four arguments in order; the other two TextWatcher
    // callbacks do nothing.
    view2131165200TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131165200TextWatcher);
    // The code button and the login button both call onClickViewer, which tells them apart by view
    // id.
    view = Utils.findRequiredView(source, R.id.tv_getSmsCode, "field 'tvSmsCode' and method 'onClickViewer'");
    target.tvSmsCode = Utils.castView(view, R.id.tv_getSmsCode, "field 'tvSmsCode'", TextView.class);
    view2131165374 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickViewer(p0);
      }
    });
    // The code field has no click listener, only a text watcher.
    view = Utils.findRequiredView(source, R.id.et_sms_code, "field 'etSmsCode' and method 'onSmsCodeChanged'");
    target.etSmsCode = Utils.castView(view, R.id.et_sms_code, "field 'etSmsCode'", EditText.class);
    view2131165199 = view;
    view2131165199TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onSmsCodeChanged(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131165199TextWatcher);
    view = Utils.findRequiredView(source, R.id.tv_login, "field 'tvLogin' and method 'onClickViewer'");
    target.tvLogin = Utils.castView(view, R.id.tv_login, "field 'tvLogin'", TextView.class);
    view2131165380 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickViewer(p0);
      }
    });
    // The three social icons get no fragment field; they only call onClickViewer.
    view = Utils.findRequiredView(source, R.id.iv_login_wx, "method 'onClickViewer'");
    view2131165235 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickViewer(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_login_weibo, "method 'onClickViewer'");
    view2131165234 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickViewer(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_login_qq, "method 'onClickViewer'");
    view2131165233 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickViewer(p0);
      }
    });
    Context context = source.getContext();
    Resources res = context.getResources();
    // The notice is read from this view's context resources, so it is ready when onCreateView
    // calls initView after bind returns.
    target.notice = res.getString(R.string.login_notice);
  }

  @Override
  public void unbind() {
    LoginFragment target = this.target;
    // A second call throws instead of detaching listeners from views that have already been
    // released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the view fields lets the views be freed after onDestroyView and makes the timer
    // callbacks skip their updates.
    target.loginNotice = null;
    target.evPhoneNum = null;
    target.tvSmsCode = null;
    target.etSmsCode = null;
    target.tvLogin = null;

    // Each listener is removed before its view field is dropped, so the views no longer call into
    // the fragment.
    view2131165200.setOnClickListener(null);
    ((TextView) view2131165200).removeTextChangedListener(view2131165200TextWatcher);
    view2131165200TextWatcher = null;
    view2131165200 = null;
    view2131165374.setOnClickListener(null);
    view2131165374 = null;
    ((TextView) view2131165199).removeTextChangedListener(view2131165199TextWatcher);
    view2131165199TextWatcher = null;
    view2131165199 = null;
    view2131165380.setOnClickListener(null);
    view2131165380 = null;
    view2131165235.setOnClickListener(null);
    view2131165235 = null;
    view2131165234.setOnClickListener(null);
    view2131165234 = null;
    view2131165233.setOnClickListener(null);
    view2131165233 = null;
  }
}
