/*
 * Binds LoginActivity's layout views into its fields and sends clicks on six of them to onMyClick.
 * inject looks up each view by id through the Finder, casts it into the matching target field, and
 * gives the clickable ones a debouncing listener that passes the clicked View on. reset undoes
 * inject by nulling the same nine fields, so a field added to one method also needs adding to the
 * other.
 */
package com.galsanix.antilost.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galsanix.antilost.R;

public class LoginActivity$$ViewInjector<T extends LoginActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View viewDeviceLayout;
    // findRequiredView fails instead of returning null when the id is absent, and this description
    // names both the field and the method so the error says which binding needed the view.
    viewDeviceLayout = finder.findRequiredView(source, R.id.llayout_device, "field 'llayoutDevice' and method 'onMyClick'");
    target.llayoutDevice = finder.castView(viewDeviceLayout, R.id.llayout_device, "field 'llayoutDevice'");
    // DebouncingOnClickListener ignores further clicks until it re-enables itself on the main
    // thread, so a fast double tap reaches onMyClick once.
    viewDeviceLayout.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // All six listeners call the same onMyClick, which tells the views apart only by
          // v.getId(), so each id here needs a case there.
          target.onMyClick(p0);
        }
      });
    View viewLogin;
    viewLogin = finder.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onMyClick'");
    target.btnLogin = finder.castView(viewLogin, R.id.btn_login, "field 'btnLogin'");
    viewLogin.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onMyClick(p0);
        }
      });
    View viewPassword;
    // etPassword, etCellphone and tvLocationInfo get no listener because no method is bound to
    // them, only a field.
    viewPassword = finder.findRequiredView(source, R.id.et_login_password, "field 'etPassword'");
    target.etPassword = finder.castView(viewPassword, R.id.et_login_password, "field 'etPassword'");
    View viewCellphone;
    viewCellphone = finder.findRequiredView(source, R.id.et_login_cellphone, "field 'etCellphone'");
    target.etCellphone = finder.castView(viewCellphone, R.id.et_login_cellphone, "field 'etCellphone'");
    View viewLocationInfo;
    viewLocationInfo = finder.findRequiredView(source, R.id.tv_location_info, "field 'tvLocationInfo'");
    target.tvLocationInfo = finder.castView(viewLocationInfo, R.id.tv_location_info, "field 'tvLocationInfo'");
    View viewForgetPwd;
    viewForgetPwd = finder.findRequiredView(source, R.id.tv_login_forget_pwd, "field 'tvForgetPwd' and method 'onMyClick'");
    target.tvForgetPwd = finder.castView(viewForgetPwd, R.id.tv_login_forget_pwd, "field 'tvForgetPwd'");
    viewForgetPwd.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onMyClick(p0);
        }
      });
    View viewDeviceHint;
    viewDeviceHint = finder.findRequiredView(source, R.id.iv_device_hint, "field 'ivDevice' and method 'onMyClick'");
    target.ivDevice = finder.castView(viewDeviceHint, R.id.iv_device_hint, "field 'ivDevice'");
    viewDeviceHint.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onMyClick(p0);
        }
      });
    View viewDeviceName;
    viewDeviceName = finder.findRequiredView(source, R.id.tv_device_name, "field 'tvDevice' and method 'onMyClick'");
    target.tvDevice = finder.castView(viewDeviceName, R.id.tv_device_name, "field 'tvDevice'");
    viewDeviceName.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onMyClick(p0);
        }
      });
    View viewRegister;
    viewRegister = finder.findRequiredView(source, R.id.tv_login_register, "field 'tvRegister' and method 'onMyClick'");
    target.tvRegister = finder.castView(viewRegister, R.id.tv_login_register, "field 'tvRegister'");
    viewRegister.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onMyClick(p0);
        }
      });
  }

  /**
   * Nulling the fields drops the references to the views; the click listeners set in inject stay
   * on the views themselves.
   */
  @Override public void reset(T target) {
    target.llayoutDevice = null;
    target.btnLogin = null;
    target.etPassword = null;
    target.etCellphone = null;
    target.tvLocationInfo = null;
    target.tvForgetPwd = null;
    target.ivDevice = null;
    target.tvDevice = null;
    target.tvRegister = null;
  }
}
