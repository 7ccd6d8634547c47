/*
 * Assigns the four annotated view fields of a MainHomeFragment from a given root view, and clears
 * them again on unbind. Each lookup is required, so a layout that lacks any of these ids fails at
 * bind time with an error naming the field.
 */
package com.fenlazo.toilet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * MainHomeFragment 的绑定器。
 *
 * @param <T> 目标 MainHomeFragment 的 type 类型。
 */
public class MainHomeFragment_ViewBinding<T extends MainHomeFragment> implements Unbinder {
    protected T target;

    @UiThread
    public MainHomeFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.fanhui = Utils.findRequiredViewAsType(source, R.id.fanhui, "field 'fanhui'", Button.class);
        target.ok = Utils.findRequiredViewAsType(source, R.id.ok, "field 'ok'", Button.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.btn_search = Utils.findRequiredViewAsType(source, R.id.btn_search, "field 'btn_search'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind finds the target already null and throws, so each binding can be
        // released only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.fanhui = null;
        target.ok = null;
        target.title = null;
        target.btn_search = null;

        this.target = null;
    }
}
