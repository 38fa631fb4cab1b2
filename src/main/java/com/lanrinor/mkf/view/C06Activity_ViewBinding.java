/*
 * Binds a C06Activity's views: it finds three views by id under a root view, stores two of them as
 * ImageButton fields on the activity, and sends clicks on all three to the activity's single
 * onClick through debouncing listeners. unbind undoes this and can run only once.
 */
package com.lanrinor.mkf.view;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrinor.mkf.R;

public class C06Activity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared first thing in unbind. A null value marks the binding as
   * already released.
   */
  private C06Activity target;

  private View startProgramView;

  private View startControlView;

  private View startBackView;

  @UiThread
  public C06Activity_ViewBinding(C06Activity target) {
    // With no root given, views are looked up in the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public C06Activity_ViewBinding(final C06Activity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the id is absent, and the description text appears in its error.
    view = Utils.findRequiredView(source, R.id.c06_start_program, "field 'c06_start_program' and method 'onClick'");
    target.c06_start_program = Utils.castView(view, R.id.c06_start_program, "field 'c06_start_program'", ImageButton.class);
    startProgramView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.c06_start_contronl, "field 'c06_start_contronl' and method 'onClick'");
    target.c06_start_contronl = Utils.castView(view, R.id.c06_start_contronl, "field 'c06_start_contronl'", ImageButton.class);
    startControlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The back view only gets a click listener; the activity has no field for it, so unbind has no
    // field to clear.
    view = Utils.findRequiredView(source, R.id.c06_start_back, "method 'onClick'");
    startBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    C06Activity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.c06_start_program = null;
    target.c06_start_contronl = null;

    // Removing the listeners also drops the anonymous listener objects, each of which references
    // the activity.
    startProgramView.setOnClickListener(null);
    startProgramView = null;
    startControlView.setOnClickListener(null);
    startControlView = null;
    startBackView.setOnClickListener(null);
    startBackView = null;
  }
}
