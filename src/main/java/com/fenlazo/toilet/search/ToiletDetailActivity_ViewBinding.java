/*
 * Fills and clears ToiletDetailActivity's annotated view fields for ButterKnife. The constructor
 * looks up each id in the given view and casts it, failing on any missing or mistyped view, and
 * unbind nulls every field. Unbinding works once; a second call throws IllegalStateException
 * because target has already been cleared.
 */
package com.fenlazo.toilet.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlazo.toilet.R;

public class ToiletDetailActivity_ViewBinding<T extends ToiletDetailActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ToiletDetailActivity_ViewBinding(T target, View view) {
    this.target = target;

    // The quoted string names the field in the error raised when the view is missing or of another
    // type.
    target.tvZhuangtai = Utils.findRequiredViewAsType(view, R.id.tv_zhuangtai, "field 'tvZhuangtai'", TextView.class);
    target.tvShiyongqingkuang = Utils.findRequiredViewAsType(view, R.id.tv_shiyongqingkuang, "field 'tvShiyongqingkuang'", TextView.class);
    target.tvAddress = Utils.findRequiredViewAsType(view, R.id.tv_address, "field 'tvAddress'", TextView.class);
    target.fanhui = Utils.findRequiredViewAsType(view, R.id.fanhui, "field 'fanhui'", Button.class);
    target.title = Utils.findRequiredViewAsType(view, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvZhuangtai = null;
    target.tvShiyongqingkuang = null;
    target.tvAddress = null;
    target.fanhui = null;
    target.title = null;

    // Clearing target is what makes a repeated unbind fail the check above.
    this.target = null;
  }
}
