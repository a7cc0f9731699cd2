/*
 * Binds BaiduMapActivity's back button and map container from the inflated layout into its fields,
 * and clears them again on reset. Both lookups use findRequiredView, so a layout lacking either id
 * makes ButterKnife.inject fail.
 */
package com.galsanix.antilost.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galsanix.antilost.R;

public class BaiduMapActivity$$ViewInjector<T extends com.galsanix.antilost.activity.BaiduMapActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ibtn_back, "field 'ibtnBack' and method 'onMyClick'");
    target.ibtnBack = (ImageButton) finder.castView(view, R.id.ibtn_back, "field 'ibtnBack'");
    // The debouncing wrapper forwards the click to onMyClick, which finishes the activity when the
    // id is ibtn_back.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          
          target.onMyClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rlayout_map, "field 'rlayoutMap'");
    target.rlayoutMap = (RelativeLayout) finder.castView(view, R.id.rlayout_map, "field 'rlayoutMap'");
  }

  @Override public void reset(T target) {
    target.ibtnBack = null;
    target.rlayoutMap = null;
  }
}
