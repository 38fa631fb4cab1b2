/*
 * Drives the start screen. It copies two gesture asset files into the app cache on a background
 * task, reports the app version to the view, shows a two-step guide on first start, and offers to
 * open location settings when GPS is off. The activity is held weakly and the view strongly until
 * onDestroy clears it. The copy task checks for that cleared view when it finishes. CopyfileAsync
 * sets the view's progress state to false before copying and to true afterwards.
 */
package com.lanrinor.mkf.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.View;

import com.lanrinor.mkf.R;
import com.lanrinor.mkf.common.SpManager;
import com.lanrinor.mkf.common.WifiHandle;
import com.lanrinor.mkf.interfaces.Start.StartPresenter;
import com.lanrinor.mkf.interfaces.Start.StartView;
import com.lanrinor.mkf.utils.DialogUtils;
import com.lanrinor.mkf.view.StartUpActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.interfaces.HighLightInterface;
import zhy.com.highlight.position.OnRightPosCallback;
import zhy.com.highlight.position.OnTopPosCallback;
import zhy.com.highlight.shape.RectLightShape;

/**
 * 启动页面Presenter,用于操作页面类或相关业务
 */
public class StartViewPresenterImpl implements StartPresenter {

    /**
     * Held weakly, so the presenter does not keep the activity alive. Each use calls get() again.
     */
    private WeakReference<StartUpActivity> weakReference;
    private StartView startView;
    //弹窗工具类
    private DialogUtils dialogUtils;
    //新手引导高亮控件
    private HighLight highLight;

    public StartViewPresenterImpl(StartView startView, StartUpActivity startUpActivity) {
        this.startView = startView;
        weakReference = new WeakReference<>(startUpActivity);

    }

    /**
     * 将assets中的文件拷贝到缓存目录
     */
    private boolean copyAssetAndWrite(String fileName) {
        // Returns true when the file is already present with more than 10 bytes, or when it was
        // copied in full. Returns false when the file cannot be created or when any exception is
        // thrown.
        File outFile = null;
        try {
            // 将assets文件夹中的文件复制到data/data/<package_name>/cache文件夹中
            File cacheDir = weakReference.get().getCacheDir();
            // The cache folder is created when it is missing, before the target file is made
            // inside it.
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            outFile = new File(cacheDir, fileName); // 在缓存文件夹中新建用于复制的文件
            // A false return means the file could not be created, so no copy is tried.
            if (!outFile.exists()) {
                boolean res = outFile.createNewFile();
                if (!res) {
                    return false;
                }
            } else {
                // A file over 10 bytes counts as already copied and is kept, since a failed copy
                // removes its file. A shorter or empty file is written again.
                if (outFile.length() > 10) { //表示已经写入一次
                    return true;
                }
            }
            // Copies in 1024-byte chunks. For example, a 2500-byte asset is read as 1024, 1024 and
            // 452 bytes, and then read() returns -1 and the loop ends.
            InputStream is = weakReference.get().getAssets().open(fileName);
            FileOutputStream fos = new FileOutputStream(outFile);
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            while ((byteCount = is.read(buffer)) != -1) {// 循环从输入流读取 buffer字节
                fos.write(buffer, 0, byteCount);// 将读取的输入流写入到输出流
            }
            fos.flush();// 刷新缓冲区
            is.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A copy that failed part way is removed, so the next start writes it again.
            if (outFile != null) {
                outFile.delete();
            }
            return false;
        }
        return true;

    }

    @Override
    public void configureGesture() {
        // Runs the copy off the main thread. The view hears about it through the task's
        // onPreExecute and onPostExecute.
        new CopyfileAsync().execute();
    }

    @Override
    public void getAppInfo(Context context) {
        // The version falls back to an empty string when the lookup throws or versionName is null,
        // so the view never gets null.
        String version = "";
        try {
            PackageInfo versionInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = versionInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (version == null || version.length() <= 0) {
            version = "";
        }
        startView.appVersion(version);

    }

    @Override
    public void initFirst(Context context) {
        // 如果是第一次进入应用,就显示新手引导
        if (SpManager.getSpManager().getStartFirst(context)) {
            // 初始化引导高亮控件
            highLight = new HighLight(weakReference.get())
                    .autoRemove(false)
                    .enableNext()
                    .setOnLayoutCallback(new HighLightInterface.OnLayoutCallback() {
                        @Override
                        public void onLayouted() {
                            // The highlights are added only in the layout callback. They then show
                            // in order: first the guide for iv_c01, placed to its right, then the
                            // guide for iv_c05, placed above it.
                            highLight.addHighLight(R.id.iv_c01
                                    , R.layout.layout_startc01_guide
                                    , new OnRightPosCallback(5)
                                    , new RectLightShape());
                            highLight.addHighLight(R.id.iv_c05, R.layout.layout_startc05_guide
                                    , new OnTopPosCallback(5)
                                    , new RectLightShape());
                            highLight.show();
                        }
                    }).setOnRemoveCallback(new HighLightInterface.OnRemoveCallback() {
                        @Override
                        public void onRemove() {
                            // The first-run flag is cleared only once the guide is no longer
                            // showing. Until then the guide stays enabled for the next start.
                            if (!highLight.isShowing()) {
                                //设置无需打开该提示
                                SpManager.getSpManager().setStartFirst(weakReference.get(), false);
                            }
                        }
                    }).setClickCallback(new HighLightInterface.OnClickCallback() {
                        @Override
                        public void onClick() {
                            // autoRemove(false) keeps the guide up, and each click moves it on to
                            // the next highlight.
                            highLight.next();
                        }
                    });
            highLight.show();

        }

    }

    @Override
    public void onDestroy() {
        // Clearing the view lets the copy task's onPostExecute skip it when the screen has already
        // gone.
        if (startView != null) {
            startView = null;
        }
    }

    @Override
    public void requestGps() {
        // Nothing happens when the activity has already been collected.
        if (weakReference.get() != null) {
            if (!new WifiHandle(weakReference.get()).isGpsOpen(weakReference.get())) {
                // The dialog is built only when GPS is off. Confirm dismisses it and opens the
                // system location settings with request code 1. Cancel only dismisses it.
                dialogUtils = new DialogUtils.Builder(weakReference.get())
                        .setMessage(weakReference.get().getString(R.string.request_gps_permission))
                        .setNegativeButton(weakReference.get().getString(R.string.cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogUtils.dismiss();
                            }
                        }).setPositiveButton(weakReference.get().getString(R.string.confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogUtils.dismiss();
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                weakReference.get().startActivityForResult(intent, 1);
                            }
                        }).createTwoButtonDialog();
                dialogUtils.show();
            }
        }
    }

    @Override
    public void toIntent(int index) {
        // The index is passed to the view unchanged.
        startView.toContronl(index);
    }

    public class CopyfileAsync extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            // Only the .dat copy's result becomes the task result. The .ini copy's result is not
            // looked at, and onPostExecute does not read the result either.
            copyAssetAndWrite("HandGesture_V1.1_encode.ini");
            return copyAssetAndWrite("HandGesture_V1.1.dat");
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // onDestroy clears startView when the screen goes before the copy ends.
            if (startView != null) {
                startView.setProgress(true);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the copy starts. It expects the view to still be set.
            startView.setProgress(false);
        }
    }

}
