/*
 * Assigns the four annotated LinearLayout and Button fields of UserSetingsActivity from views
 * found by id under source, and unbind() sets them back to null. findRequiredViewAsType throws,
 * naming the field, if an id is missing or the view has another type.
 */
package com.fenlazo.toilet.usercenter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlazo.toilet.R;

public class UserSetingsActivity_ViewBinding<T extends UserSetingsActivity> implements Unbinder {
  protected T target;

  @UiThread
  public UserSetingsActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.ll_jifen = Utils.findRequiredViewAsType(source, R.id.ll_jifen, "field 'll_jifen'", LinearLayout.class);
    target.about_us = Utils.findRequiredViewAsType(source, R.id.about_us, "field 'about_us'", LinearLayout.class);
    target.ll_accountmanage = Utils.findRequiredViewAsType(source, R.id.ll_accountmanage, "field 'll_accountmanage'", LinearLayout.class);
    target.btn_exit = Utils.findRequiredViewAsType(source, R.id.btn_exit, "field 'btn_exit'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // After the target is cleared, a second unbind() throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ll_jifen = null;
    target.about_us = null;
    target.ll_accountmanage = null;
    target.btn_exit = null;

    this.target = null;
  }
}
