/*
 * Binds the thirteen view fields of the main page activity from its layout and sends clicks from
 * six of them, plus long presses on the online-state icon, to the activity's onMyClick and
 * onMyLongClick. inject must run after the layout is set, so that each lookup finds its view. Each
 * binding looks a view up by id, casts it to the field's type, stores it on the target and then
 * attaches any listeners to that same view. reset clears the same fields afterwards.
 */
package com.galsanix.antilost.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.android.volley.toolbox.NetworkImageView;
import com.galsanix.antilost.R;

/**
 * The type parameter lets one injector serve the activity or a subclass. The fields it writes have
 * no access modifier on the activity, which is why this class must sit in the same package.
 */
public class MainPageJuliActivity$$ViewInjector<T extends com.galsanix.antilost.activity.MainPageJuliActivity> implements ButterKnife.Injector<T> {
  /**
   * Here source is the activity itself. An id missing from the layout makes findRequiredView
   * throw, with the quoted text naming the field and methods that needed it, so inject fails at
   * once instead of leaving a field null.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ibt_stop_alarm, "field 'ibtStopAlarm' and method 'onMyClick'");
    target.ibtStopAlarm = (ImageButton) finder.castView(view, R.id.ibt_stop_alarm, "field 'ibtStopAlarm'");
    // DebouncingOnClickListener drops further clicks that arrive before it re-arms, so a double
    // tap gives one onMyClick. Every click binding goes to that same method, which dispatches on
    // the view id.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onMyClick(p0);
        }
      });
    // This view carries both a click and a long-press binding, so it is looked up once and both
    // listeners go on the same instance.
    view = finder.findRequiredView(source, R.id.iv_online_state, "field 'ivOnlineState', method 'onMyClick', and method 'onMyLongClick'");
    target.ivOnlineState = (ImageView) finder.castView(view, R.id.iv_online_state, "field 'ivOnlineState'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onMyClick(p0);
        }
      });
    // The boolean from onMyLongClick is handed back to Android. Because that method returns true,
    // the press is consumed and no click follows it.
    view.setOnLongClickListener(
      new View.OnLongClickListener() {
        @Override public boolean onLongClick(View p0) {
          return target.onMyLongClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.niv_avatar, "field 'nivAvatar' and method 'onMyClick'");
    target.nivAvatar = (NetworkImageView) finder.castView(view, R.id.niv_avatar, "field 'nivAvatar'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onMyClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_setting, "field 'ivSetting' and method 'onMyClick'");
    target.ivSetting = (ImageView) finder.castView(view, R.id.iv_setting, "field 'ivSetting'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onMyClick(p0);
        }
      });
    // Layout containers and text views get only a field, with no listener.
    view = finder.findRequiredView(source, R.id.rlayout_alarm_dist, "field 'rlayoutAlarmDist'");
    target.rlayoutAlarmDist = (RelativeLayout) finder.castView(view, R.id.rlayout_alarm_dist, "field 'rlayoutAlarmDist'");
    view = finder.findRequiredView(source, R.id.tv_battery_level, "field 'tvBattery'");
    target.tvBattery = (TextView) finder.castView(view, R.id.tv_battery_level, "field 'tvBattery'");
    view = finder.findRequiredView(source, R.id.iv_look_map, "field 'ivLookMap' and method 'onMyClick'");
    target.ivLookMap = (ImageView) finder.castView(view, R.id.iv_look_map, "field 'ivLookMap'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onMyClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_titel, "field 'tvTitel'");
    target.tvTitel = (TextView) finder.castView(view, R.id.tv_titel, "field 'tvTitel'");
    view = finder.findRequiredView(source, R.id.btn_test_close, "field 'btnTestClose' and method 'onMyClick'");
    target.btnTestClose = (Button) finder.castView(view, R.id.btn_test_close, "field 'btnTestClose'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onMyClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_alarm_dist, "field 'tvAlarmDist'");
    target.tvAlarmDist = (TextView) finder.castView(view, R.id.tv_alarm_dist, "field 'tvAlarmDist'");
    view = finder.findRequiredView(source, R.id.rlayout_battery_lever, "field 'rlayoutBattery'");
    target.rlayoutBattery = (RelativeLayout) finder.castView(view, R.id.rlayout_battery_lever, "field 'rlayoutBattery'");
    view = finder.findRequiredView(source, R.id.tv_online_state, "field 'tvOnlineState'");
    target.tvOnlineState = (TextView) finder.castView(view, R.id.tv_online_state, "field 'tvOnlineState'");
    view = finder.findRequiredView(source, R.id.tv_alarm_hint, "field 'tvAlarmHint'");
    target.tvAlarmHint = (TextView) finder.castView(view, R.id.tv_alarm_hint, "field 'tvAlarmHint'");
  }

  /**
   * Nulls exactly the fields inject assigned. The listeners stay attached to the views.
   */
  @Override public void reset(T target) {
    target.ibtStopAlarm = null;
    target.ivOnlineState = null;
    target.nivAvatar = null;
    target.ivSetting = null;
    target.rlayoutAlarmDist = null;
    target.tvBattery = null;
    target.ivLookMap = null;
    target.tvTitel = null;
    target.btnTestClose = null;
    target.tvAlarmDist = null;
    target.rlayoutBattery = null;
    target.tvOnlineState = null;
    target.tvAlarmHint = null;
  }
}
