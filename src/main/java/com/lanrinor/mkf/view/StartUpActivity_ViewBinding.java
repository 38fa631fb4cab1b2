/*
 * Fills StartUpActivity's four bound view fields from a view tree and sets them back to null on
 * unbind; StartUpActivity keeps the returned Unbinder and calls unbind in onDestroy.
 */
package com.lanrinor.mkf.view;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrinor.mkf.R;
import com.lanrinor.mkf.banner.BannerLayout;

public class StartUpActivity_ViewBinding implements Unbinder {
  private StartUpActivity target;

  @UiThread
  public StartUpActivity_ViewBinding(StartUpActivity target) {
    // Uses the window's decor view as the root, so any view in the activity's layout can be found;
    // the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StartUpActivity_ViewBinding(StartUpActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is not of the given type; the quoted text
    // names the field in that error.
    target.app_info = Utils.findRequiredViewAsType(source, R.id.app_info, "field 'app_info'", TextView.class);
    target.Banner = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'Banner'", BannerLayout.class);
    target.deviceType = Utils.findRequiredViewAsType(source, R.id.deviceType, "field 'deviceType'", TextView.class);
    target.mr100_configview = Utils.findRequiredViewAsType(source, R.id.mr100_configview, "field 'mr100_configview'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is cleared first, so a second unbind throws instead of repeating the work; after this
    // the activity's view fields read null.
    StartUpActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.app_info = null;
    target.Banner = null;
    target.deviceType = null;
    target.mr100_configview = null;
  }
}
