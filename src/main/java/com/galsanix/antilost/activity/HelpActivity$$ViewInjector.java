/*
 * Binds the help screen's views to a HelpActivity: inject finds the text, title and back-button
 * views by id and casts each into the target's fields. It then hands back-button clicks, through a
 * debouncing listener, to the activity's MyOnClick. reset sets the same three fields back to null.
 */
package com.galsanix.antilost.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galsanix.antilost.R;

public class HelpActivity$$ViewInjector<T extends HelpActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_text, "field 'tvText'");
    target.tvText = (TextView) finder.castView(view, R.id.tv_text, "field 'tvText'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = (TextView) finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.ibtn_back, "field 'ibtnBack' and method 'MyOnClick'");
    target.ibtnBack = (ImageButton) finder.castView(view, R.id.ibtn_back, "field 'ibtnBack'");
    // The listener keeps the final target, so each click reaches MyOnClick on the activity that
    // was injected.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.MyOnClick(p0);
      }
    });
  }

  @Override public void reset(T target) {
    target.tvText = null;
    target.tvTitle = null;
    target.ibtnBack = null;
  }
}
