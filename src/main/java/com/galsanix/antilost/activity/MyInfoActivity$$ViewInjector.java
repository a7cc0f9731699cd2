/*
 * Binds the layout views of MyInfoActivity to its fields and routes their clicks to its onMyClick
 * method. inject looks up each view by id inside source, casts it to the field's type and stores
 * it on the target. Views that also take clicks get a listener that forwards the clicked view to
 * onMyClick, which then switches on the view's id. reset nulls the same fields so the activity
 * stops holding its views.
 */
package com.galsanix.antilost.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.android.volley.toolbox.NetworkImageView;
import com.galsanix.antilost.R;

public class MyInfoActivity$$ViewInjector<T extends MyInfoActivity> implements ButterKnife.Injector<T> {
	/**
	 * Must run after the activity's content view is set, since every lookup here is required:
	 * findRequiredView throws when an id is missing from source, and the quoted text names the
	 * field and method in that error.
	 */
	@Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.rlayout_my_nickname, "field 'rlayoutChangeNickname' and method 'onMyClick'");
		// castView casts the found view to the type of the field being assigned, and reports the
		// same kind of description if the layout holds a different widget type.
		target.rlayoutChangeNickname = finder.castView(view, R.id.rlayout_my_nickname, "field 'rlayoutChangeNickname'");
		// The debouncing listener drops a click that arrives before the previous one has been
		// handled, so a quick double tap calls onMyClick once; target is final so this anonymous
		// class can capture it.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.onMyClick(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.niv_avatar, "field 'nivAvatar' and method 'onMyClick'");
		target.nivAvatar = finder.castView(view, R.id.niv_avatar, "field 'nivAvatar'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.onMyClick(p0);
			}
		});
		// Display-only fields such as this one get no listener, so taps on them do nothing.
		view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
		target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
		view = finder.findRequiredView(source, R.id.rlayout_gps_id, "field 'rlayoutGpsID' and method 'onMyClick'");
		target.rlayoutGpsID = finder.castView(view, R.id.rlayout_gps_id, "field 'rlayoutGpsID'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.onMyClick(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.ibtn_change_password_right, "field 'ibtnChangePassword' and method 'onMyClick'");
		target.ibtnChangePassword = finder.castView(view, R.id.ibtn_change_password_right, "field 'ibtnChangePassword'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.onMyClick(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.tv_cellphone, "field 'tvCellphone'");
		target.tvCellphone = finder.castView(view, R.id.tv_cellphone, "field 'tvCellphone'");
		view = finder.findRequiredView(source, R.id.tv_email, "field 'tvEmail'");
		target.tvEmail = finder.castView(view, R.id.tv_email, "field 'tvEmail'");
		view = finder.findRequiredView(source, R.id.rlayout_user_avatar, "field 'rlayoutUserAvatar' and method 'onMyClick'");
		target.rlayoutUserAvatar = finder.castView(view, R.id.rlayout_user_avatar, "field 'rlayoutUserAvatar'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.onMyClick(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.iv_avatar, "field 'ivAvatar' and method 'onMyClick'");
		target.ivAvatar = finder.castView(view, R.id.iv_avatar, "field 'ivAvatar'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.onMyClick(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.ibtn_back, "field 'ibtnBack' and method 'onMyClick'");
		target.ibtnBack = finder.castView(view, R.id.ibtn_back, "field 'ibtnBack'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.onMyClick(p0);
			}
		});
		// The GPS number text and its row both forward to onMyClick, which handles either id the
		// same way.
		view = finder.findRequiredView(source, R.id.tv_gps_id, "field 'tvGpsID' and method 'onMyClick'");
		target.tvGpsID = finder.castView(view, R.id.tv_gps_id, "field 'tvGpsID'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.onMyClick(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.rlayout_change_password, "field 'rlayoutChangePassword' and method 'onMyClick'");
		target.rlayoutChangePassword = finder.castView(view, R.id.rlayout_change_password, "field 'rlayoutChangePassword'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.onMyClick(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.tv_address, "field 'tvAddress'");
		target.tvAddress = finder.castView(view, R.id.tv_address, "field 'tvAddress'");
		view = finder.findRequiredView(source, R.id.tv_nickname, "field 'tvNickname' and method 'onMyClick'");
		target.tvNickname = finder.castView(view, R.id.tv_nickname, "field 'tvNickname'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.onMyClick(p0);
			}
		});
	}

	/**
	 * Clears every field that inject sets, one for one; a field added to inject should be cleared
	 * here too.
	 */
	@Override public void reset(T target) {
		target.rlayoutChangeNickname = null;
		target.nivAvatar = null;
		target.tvName = null;
		target.rlayoutGpsID = null;
		target.ibtnChangePassword = null;
		target.tvCellphone = null;
		target.tvEmail = null;
		target.rlayoutUserAvatar = null;
		target.ivAvatar = null;
		target.ibtnBack = null;
		target.tvGpsID = null;
		target.rlayoutChangePassword = null;
		target.tvAddress = null;
		target.tvNickname = null;
	}
}
