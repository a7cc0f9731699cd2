/*
 * Binds the change-password screen's back button, two password fields and submit button into
 * ChangePasswordActivity, and nulls those fields again on reset. Back and submit each get a
 * debouncing listener that calls the same onMyClick, which tells them apart by view id.
 */
package com.galsanix.antilost.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galsanix.antilost.R;

public class ChangePasswordActivity$$ViewInjector<T extends com.galsanix.antilost.activity.ChangePasswordActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ibtn_back, "field 'ibtnBack' and method 'onMyClick'");
    target.ibtnBack = (ImageButton) finder.castView(view, R.id.ibtn_back, "field 'ibtnBack'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          
          target.onMyClick(p0);
        }
      });
    // Both password fields are required views, so a missing id makes inject fail before the
    // activity can use them.
    view = finder.findRequiredView(source, R.id.et_change_password, "field 'etNewPassword'");
    target.etNewPassword = (EditText) finder.castView(view, R.id.et_change_password, "field 'etNewPassword'");
    view = finder.findRequiredView(source, R.id.et_change_password_again, "field 'etNewPasswordAgain'");
    target.etNewPasswordAgain = (EditText) finder.castView(view, R.id.et_change_password_again, "field 'etNewPasswordAgain'");
    view = finder.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'onMyClick'");
    target.btnSubmit = (Button) finder.castView(view, R.id.btn_submit, "field 'btnSubmit'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          
          target.onMyClick(p0);
        }
      });
  }

  /**
   * Only the field references are cleared here; the click listeners set in inject stay on the
   * views.
   */
  @Override public void reset(T target) {
    target.ibtnBack = null;
    target.etNewPassword = null;
    target.etNewPasswordAgain = null;
    target.btnSubmit = null;
  }
}
