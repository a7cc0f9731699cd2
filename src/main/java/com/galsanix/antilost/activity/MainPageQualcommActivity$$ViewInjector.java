/*
 * Binds each view of the main page to its field on MainPageQualcommActivity and routes that page's
 * clicks to it. inject looks every id up in the given source through the finder, casts it to the
 * field's type and, for the ids that carry handlers, attaches listeners that forward to onMyClick
 * or onMyLongClick. reset later nulls the same fields, so the activity no longer holds the views.
 * inject must run before the activity touches any of these fields. Each lookup is required, so an
 * id missing from the layout makes the finder throw instead of leaving a null field.
 */
package com.galsanix.antilost.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.galsanix.antilost.R;

public class MainPageQualcommActivity$$ViewInjector<T extends MainPageQualcommActivity> implements ButterKnife.Injector<T> {
  /**
   * For each id, findRequiredView finds the view in source and castView assigns it to the matching
   * field. The one local variable view is reused for every id, so each listener has to be attached
   * before view moves on to the next id. The quoted descriptions only appear in the finder's error
   * when a view is missing or has the wrong type.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_alarm_hint, "field 'tvAlarmHint'");
    target.tvAlarmHint = finder.castView(view, R.id.tv_alarm_hint, "field 'tvAlarmHint'");
    view = finder.findRequiredView(source, R.id.iv_look_map, "field 'ivLookMap' and method 'onMyClick'");
    target.ivLookMap = finder.castView(view, R.id.iv_look_map, "field 'ivLookMap'");
    // Clicks go through ButterKnife's debouncing listener, which calls doClick for a click and
    // drops rapid repeats. Every clickable view here shares onMyClick, which switches on the view
    // id, so a new clickable view also needs a case there.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onMyClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_device_alarm_dist, "field 'ivDeviceAlarmDist'");
    target.ivDeviceAlarmDist = finder.castView(view, R.id.iv_device_alarm_dist, "field 'ivDeviceAlarmDist'");
    view = finder.findRequiredView(source, R.id.niv_avatar, "field 'nivAvatar' and method 'onMyClick'");
    target.nivAvatar = finder.castView(view, R.id.niv_avatar, "field 'nivAvatar'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onMyClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_test_close, "field 'btnTestClose' and method 'onMyClick'");
    target.btnTestClose = finder.castView(view, R.id.btn_test_close, "field 'btnTestClose'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onMyClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_device_near, "field 'ivNear' and method 'onMyClick'");
    target.ivNear = finder.castView(view, R.id.iv_device_near, "field 'ivNear'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onMyClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_battery_level_hint, "field 'tvBatteryHint'");
    target.tvBatteryHint = finder.castView(view, R.id.tv_battery_level_hint, "field 'tvBatteryHint'");
    view = finder.findRequiredView(source, R.id.tv_alarm_dist, "field 'tvAlarmDist'");
    target.tvAlarmDist = finder.castView(view, R.id.tv_alarm_dist, "field 'tvAlarmDist'");
    view = finder.findRequiredView(source, R.id.iv_device_far, "field 'ivFar' and method 'onMyClick'");
    target.ivFar = finder.castView(view, R.id.iv_device_far, "field 'ivFar'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onMyClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_battery_level, "field 'ivBatteryLevel'");
    target.ivBatteryLevel = finder.castView(view, R.id.iv_battery_level, "field 'ivBatteryLevel'");
    view = finder.findRequiredView(source, R.id.iv_device_center, "field 'ivCenter' and method 'onMyClick'");
    target.ivCenter = finder.castView(view, R.id.iv_device_center, "field 'ivCenter'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onMyClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_setting, "field 'ivSetting' and method 'onMyClick'");
    target.ivSetting = finder.castView(view, R.id.iv_setting, "field 'ivSetting'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onMyClick(p0);
        }
      });
    // Views that have no handler in the activity are only assigned.
    view = finder.findRequiredView(source, R.id.iv_search_device, "field 'ivSearchDevice'");
    target.ivSearchDevice = finder.castView(view, R.id.iv_search_device, "field 'ivSearchDevice'");
    view = finder.findRequiredView(source, R.id.rlayout_alarm_dist, "field 'rlayoutAlarmDist'");
    target.rlayoutAlarmDist = finder.castView(view, R.id.rlayout_alarm_dist, "field 'rlayoutAlarmDist'");
    view = finder.findRequiredView(source, R.id.tv_out_dist_hint, "field 'tvOutDistHint'");
    target.tvOutDistHint = finder.castView(view, R.id.tv_out_dist_hint, "field 'tvOutDistHint'");
    // iv_online_state is the view that gets both a click and a long-click listener.
    view = finder.findRequiredView(source, R.id.iv_online_state, "field 'ivOnlineState', method 'onMyClick', and method 'onMyLongClick'");
    target.ivOnlineState = finder.castView(view, R.id.iv_online_state, "field 'ivOnlineState'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onMyClick(p0);
        }
      });
    // Returning onMyLongClick's result tells Android whether the long press was consumed. The
    // activity always returns true, so a long press does not also fire the click listener above.
    view.setOnLongClickListener(
      new View.OnLongClickListener() {
        @Override public boolean onLongClick(
          android.view.View p0
        ) {
          return target.onMyLongClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rlayout_battery_lever, "field 'rlayoutBattery'");
    target.rlayoutBattery = finder.castView(view, R.id.rlayout_battery_lever, "field 'rlayoutBattery'");
    view = finder.findRequiredView(source, R.id.tv_battery_level, "field 'tvBattery'");
    target.tvBattery = finder.castView(view, R.id.tv_battery_level, "field 'tvBattery'");
    view = finder.findRequiredView(source, R.id.tv_titel, "field 'tvTitel'");
    target.tvTitel = finder.castView(view, R.id.tv_titel, "field 'tvTitel'");
    view = finder.findRequiredView(source, R.id.ibt_stop_alarm, "field 'ibtStopAlarm' and method 'onMyClick'");
    target.ibtStopAlarm = finder.castView(view, R.id.ibt_stop_alarm, "field 'ibtStopAlarm'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onMyClick(p0);
        }
      });
    // ivSearchDeviceAlarm gets no listener here; the activity installs its own touch handler on it
    // in initView.
    view = finder.findRequiredView(source, R.id.iv_search_device_alarm, "field 'ivSearchDeviceAlarm'");
    target.ivSearchDeviceAlarm = finder.castView(view, R.id.iv_search_device_alarm, "field 'ivSearchDeviceAlarm'");
    view = finder.findRequiredView(source, R.id.tv_online_state, "field 'tvOnlineState'");
    target.tvOnlineState = finder.castView(view, R.id.tv_online_state, "field 'tvOnlineState'");
  }

  /**
   * Nulls every field that inject assigned, in the same order. The listeners stay attached to the
   * views themselves. Any activity code that touches these fields after reset gets null.
   */
  @Override public void reset(T target) {
    target.tvAlarmHint = null;
    target.ivLookMap = null;
    target.ivDeviceAlarmDist = null;
    target.nivAvatar = null;
    target.btnTestClose = null;
    target.ivNear = null;
    target.tvBatteryHint = null;
    target.tvAlarmDist = null;
    target.ivFar = null;
    target.ivBatteryLevel = null;
    target.ivCenter = null;
    target.ivSetting = null;
    target.ivSearchDevice = null;
    target.rlayoutAlarmDist = null;
    target.tvOutDistHint = null;
    target.ivOnlineState = null;
    target.rlayoutBattery = null;
    target.tvBattery = null;
    target.tvTitel = null;
    target.ibtStopAlarm = null;
    target.ivSearchDeviceAlarm = null;
    target.tvOnlineState = null;
  }
}
