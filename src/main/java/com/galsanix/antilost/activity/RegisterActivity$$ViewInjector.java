/*
 * Binds the registration screen's annotated view fields to the views in its layout and routes
 * clicks on the back and register buttons to onMyClick. inject looks up each id in source with
 * findRequiredView, casts it with castView and stores it on the target, so it must run after the
 * layout is set. reset nulls the same eight fields and does not touch the listeners already
 * attached to the views.
 */
package com.galsanix.antilost.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galsanix.antilost.R;

public class RegisterActivity$$ViewInjector<T extends RegisterActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description names both the field and the click method, so a failed lookup reports
    // everything that depended on this id.
    view = finder.findRequiredView(source, R.id.ibtn_back, "field 'ibtnBack' and method 'onMyClick'");
    target.ibtnBack = (ImageButton) finder.castView(view, R.id.ibtn_back, "field 'ibtnBack'");
    // The debouncing listener ignores a click that arrives before the previous one has been
    // dispatched, so a quick double tap reaches onMyClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        // Both buttons call the same method, which tells them apart by view id.
        target.onMyClick(p0);
      }
    });
    // Each lookup is independent and reuses the local view variable, so the order of these pairs
    // has no effect.
    view = finder.findRequiredView(source, R.id.et_register_address, "field 'etAddress'");
    target.etAddress = (EditText) finder.castView(view, R.id.et_register_address, "field 'etAddress'");
    view = finder.findRequiredView(source, R.id.et_register_cellphone, "field 'etCellphone'");
    target.etCellphone = (EditText) finder.castView(view, R.id.et_register_cellphone, "field 'etCellphone'");
    view = finder.findRequiredView(source, R.id.et_register_password_again, "field 'etPasswordAgain'");
    target.etPasswordAgain = (EditText) finder.castView(view, R.id.et_register_password_again, "field 'etPasswordAgain'");
    view = finder.findRequiredView(source, R.id.et_register_name, "field 'etName'");
    target.etName = (EditText) finder.castView(view, R.id.et_register_name, "field 'etName'");
    view = finder.findRequiredView(source, R.id.btn_register, "field 'btnRegister' and method 'onMyClick'");
    target.btnRegister = (Button) finder.castView(view, R.id.btn_register, "field 'btnRegister'");
    // This listener is attached to the register button found just above, because view was
    // reassigned before it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onMyClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.et_register_email, "field 'etEmail'");
    target.etEmail = (EditText) finder.castView(view, R.id.et_register_email, "field 'etEmail'");
    view = finder.findRequiredView(source, R.id.et_register_password, "field 'etPassword'");
    target.etPassword = (EditText) finder.castView(view, R.id.et_register_password, "field 'etPassword'");
  }

  /**
   * After this call the fields are null, so the target must not touch its views until inject runs
   * again.
   */
  @Override public void reset(T target) {
    target.ibtnBack = null;
    target.etAddress = null;
    target.etCellphone = null;
    target.etPasswordAgain = null;
    target.etName = null;
    target.btnRegister = null;
    target.etEmail = null;
    target.etPassword = null;
  }
}
