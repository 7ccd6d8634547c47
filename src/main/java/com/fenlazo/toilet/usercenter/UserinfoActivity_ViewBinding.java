/*
 * Assigns UserinfoActivity's tv_org from the TextView with that id under source, and clears it
 * again in unbind(). A missing id or a wrong view type makes the constructor throw.
 */
package com.fenlazo.toilet.usercenter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlazo.toilet.R;

public class UserinfoActivity_ViewBinding<T extends UserinfoActivity> implements Unbinder {
  protected T target;

  @UiThread
  public UserinfoActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.tv_org = Utils.findRequiredViewAsType(source, R.id.tv_org, "field 'tv_org'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind() is rejected, so each binding can be released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_org = null;

    this.target = null;
  }
}
