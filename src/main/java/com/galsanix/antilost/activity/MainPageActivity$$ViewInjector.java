/*
 * Connects MainPageActivity's seven annotated view fields to the views in its layout through
 * ButterKnife. It also sends clicks on five of those views to the activity's single onMyClick
 * handler. inject looks up each view, stores it in its field and, for the clickable ones, attaches
 * a debouncing listener. reset sets every field back to null.
 */
package com.galsanix.antilost.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.android.volley.toolbox.NetworkImageView;
import com.galsanix.antilost.R;

public class MainPageActivity$$ViewInjector<T extends MainPageActivity> implements ButterKnife.Injector<T> {
	/**
	 * Each view goes through findRequiredView first and then castView. findRequiredView fails with
	 * the quoted field and method description if the id is absent from source. castView converts
	 * the view to the field's declared type.
	 */
	@Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.iv_online_state, "field 'ivOnlineState' and method 'onMyClick'");
		target.ivOnlineState = finder.castView(view, R.id.iv_online_state, "field 'ivOnlineState'");
		// The debouncing listener lets a quick double tap reach onMyClick only once. All five
		// listeners pass the tapped view, and onMyClick tells them apart by view id.
		view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.onMyClick(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.iv_look_map, "field 'ivLookMap' and method 'onMyClick'");
		target.ivLookMap = finder.castView(view, R.id.iv_look_map, "field 'ivLookMap'");
		view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.onMyClick(p0);
			}
		});
		// The title and the status text get no listener, because their descriptions name only a
		// field.
		view = finder.findRequiredView(source, R.id.tv_titel, "field 'tvTitel'");
		target.tvTitel = finder.castView(view, R.id.tv_titel, "field 'tvTitel'");
		view = finder.findRequiredView(source, R.id.iv_setting, "field 'ivSetting' and method 'onMyClick'");
		target.ivSetting = finder.castView(view, R.id.iv_setting, "field 'ivSetting'");
		view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.onMyClick(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.btn_test_close, "field 'btnTestClose' and method 'onMyClick'");
		target.btnTestClose = finder.castView(view, R.id.btn_test_close, "field 'btnTestClose'");
		view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.onMyClick(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.tv_online_state, "field 'tvOnlineState'");
		target.tvOnlineState = finder.castView(view, R.id.tv_online_state, "field 'tvOnlineState'");
		view = finder.findRequiredView(source, R.id.niv_avatar, "field 'nivAvatar' and method 'onMyClick'");
		target.nivAvatar = finder.castView(view, R.id.niv_avatar, "field 'nivAvatar'");
		view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.onMyClick(p0);
			}
		});
	}

	/**
	 * Only the fields are cleared. The click listeners stay attached to the views themselves.
	 */
	@Override public void reset(T target) {
		target.ivOnlineState = null;
		target.ivLookMap = null;
		target.tvTitel = null;
		target.ivSetting = null;
		target.btnTestClose = null;
		target.tvOnlineState = null;
		target.nivAvatar = null;
	}
}
