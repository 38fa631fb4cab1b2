/*
 * Launches one activity of the app under Robolectric and captures what it shows. The activity is
 * chosen from system properties, and extras are added to its intent. Each service in the manifest
 * is registered so that bindService returns that service's binder. The main looper is then run for
 * a set time. Finally the decor view is drawn into a PNG and printTexts walks the view tree to
 * print visible texts.
 */
package com.lanrinor.mkf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on Robolectric, as its host here: the launcher activity, or the one named by
 * -Dmkf.activity (with -Dmkf.extras=key=value,key=value), lets the main looper run for
 * -Dmkf.millis (default 3000), writes the window to target/start.png and prints the visible texts.
 * As a device's system would, it binds each service of the manifest for bindService.
 * Not part of the default test run; README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class StartRunner {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // An empty value (the default) selects the launcher activity.
        String name = System.getProperty("mkf.activity", "");
        // A name starting with "." is prefixed with the package name: for package "p", ".view.X"
        // becomes "p.view.X". Any other name is used as given.
        Intent intent = name.isEmpty()
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setClassName(context, name.startsWith(".") ? context.getPackageName() + name : name);
        // When the property is unset, the split yields one empty string, which has no "=" and is
        // skipped. The key ends at the first "=", so "a=b=c" puts extra "a" with value "b=c".
        // Every extra is a String.
        for (String pair : System.getProperty("mkf.extras", "").split(",")) {
            if (pair.contains("=")) {
                intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        // Class.forName fails the run if the manifest names a service class that is not on the
        // test classpath.
        for (ServiceInfo info : context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_SERVICES).services) {
            Class<? extends Service> service = Class.forName(info.name).asSubclass(Service.class);
            Intent bind = new Intent(context, service);
            // Each service is created through setupService, and its onBind result is registered
            // for an Intent naming that class.
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName(context, service), Robolectric.setupService(service).onBind(bind));
        }
        // Both kinds of intent carry a component, from the launch intent or from setClassName.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and making it visible.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Runs the main-looper messages due within that many milliseconds, including delayed
        // posts. Long.getLong falls back to 3000 when the property is unset.
        ShadowLooper.idleMainLooper(Long.getLong("mkf.millis", 3000), TimeUnit.MILLISECONDS);
        View root = activity.getWindow().getDecorView();
        // createBitmap needs a width and height above zero, so the decor view must have been laid
        // out by setup.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream does not create directories, so target must already exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + cls.getName() + " (picture: target/start.png)");
        printTexts(root);
    }

    /**
     * Depth-first walk that prints non-empty TextView texts, including subclasses such as buttons.
     * A view that is not VISIBLE is skipped together with its whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
