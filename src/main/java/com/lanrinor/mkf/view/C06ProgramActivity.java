/*
 * Hosts the Blockly programming screen for the C06 device and ties a TCP link and a video preview
 * to the screen's lifecycle. The overrides give the base activity its block definitions, toolbox,
 * generator list, workspace file name and a logging code-generation callback. onResume connects
 * over TCP and hands the preview manager the surface from createPreviewWindow; onPause and
 * onDestroy stop both. Once connected, a CMD 0 message goes out. An incoming CMD 0 triggers
 * syncDevices, which sends the phone's current time as CMD 29. An incoming CMD 29 starts the
 * preview if it is not already running.
 */
package com.lanrinor.mkf.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanrinor.mkf.R;
import com.lanrinor.mkf.blockly.android.AbstractBlocklyActivity;
import com.lanrinor.mkf.blockly.android.codegen.CodeGenerationRequest;
import com.lanrinor.mkf.blockly.android.codegen.LoggingCodeGeneratorCallback;
import com.lanrinor.mkf.blockly.model.DefaultBlocks;
import com.lanrinor.mkf.opengls.C06GLFrameSurface;
import com.lanrinor.mkf.presenter.C06ProgramPresenter;
import com.lanrinor.mkf.presenter.TcpController;
import com.lanrinor.mkf.utils.EventMessage;
import com.lanrinor.mkf.video.C06.C06PreViewManager;
import com.lanrinor.mkf.video.MR100.OnConnectedListener;
import com.lanrinor.mkf.video.MR100.OnDisconnectedListener;
import com.lanrinor.mkf.video.MR100.OnReceiveDataListener;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class C06ProgramActivity extends AbstractBlocklyActivity {
    private final String SAVE_FILENAME = "simple_workspace.xml";
    private final String AUTOSAVE_FILENAME = "simple_workspace_temp.xml";

    // 创建预览窗口
    @Override
    protected View createPreviewWindow() {
        // Inflated without a parent, so the view carries no layout params from a container. The
        // surface found here is the one onResume passes to the preview manager, and the one the
        // connection callbacks show or hide.
        View v = getLayoutInflater().inflate(R.layout.preview_window,null);
        previewSurface = v.findViewById(R.id.preview_window);
        return v;
    }

    // 打开图片/视频选择页面
    @Override
    protected void onFileMenuClick() {
        // Tags the request with extra_data set to from_C06 for the selector activity to read.
        Intent intent = new Intent(this, PicMp4SelectorActivity.class);
        intent.putExtra("extra_data", "from_C06");
        startActivity(intent);
    }

    private final List<String> BLOCK_DEFINITIONS = DefaultBlocks.getAllBlockDefinitions();

    //此处放项目独有的js程序
    private final List<String> JAVASCRIPT_GENERATORS = Arrays.asList(

    );

    // C06GLFrameSurface 编程用
    C06GLFrameSurface previewSurface;
    private WeakReference<C06ProgramActivity> c06ProgramActivityWeakReference;

    @Override
    @NonNull
    protected List<String> getBlockTypes() {
        return BLOCK_DEFINITIONS;
    }

    /**
     * Logs generated code under the tag "test". Being a field initializer, one callback instance
     * serves every request from this activity.
     */
    CodeGenerationRequest.CodeGeneratorCallback codeGeneratorCallback = new LoggingCodeGeneratorCallback(this, "test");

    @Override
    @NonNull
    protected CodeGenerationRequest.CodeGeneratorCallback getCodeGeneratorCallback() {
        return codeGeneratorCallback;
    }

    @Override
    @NonNull
    protected List<String> getGeneratorNames() {
        // Returns the empty JAVASCRIPT_GENERATORS list, so no project-specific generator scripts
        // are added. Arrays.asList with no arguments yields a fixed-size empty list.
        return JAVASCRIPT_GENERATORS;
    }

    @NonNull
    @Override
    protected String getToolboxName() {
        // Only the exact extra c06 = "c06" selects the C06 toolbox; a missing extra (null) or any
        // other value falls back to the default path. The null check comes first so equals is
        // never called on null.
        String c06Extra = getIntent().getStringExtra("c06");
        if (c06Extra != null && c06Extra.equals("c06"))
            return DefaultBlocks.C06_TOOLBOX_PATH;  //加载特殊区域积木的区域
        else
            return DefaultBlocks.TOOLBOX_PATH;
    }

    @Override
    @NonNull
    protected String getWorkspaceFileName() {
        return SAVE_FILENAME;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per instance. connectTcp reads it from onResume, which the lifecycle always
        // runs after onCreate, so get() returns this activity there.
        if (c06ProgramActivityWeakReference == null) {
            c06ProgramActivityWeakReference = new WeakReference<>(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TcpController.getInstance().stop(this);
        C06PreViewManager.getInstance().stopPreview();
    }


    private C06ProgramPresenter c06ProgramPresenter;

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here means the TCP link and preview run only while the screen is in the
        // foreground; onResume starts both again.
        TcpController.getInstance().stop(this);
        C06PreViewManager.getInstance().stopPreview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reconnects on every resume, matching the stop in onPause. The surface is handed over
        // each time so a resumed preview draws into this screen's view.
        connectTcp();
        C06PreViewManager.getInstance().setSurface(previewSurface);

    }

    void connectTcp() {
        TcpController.getInstance().start(c06ProgramActivityWeakReference.get(), new OnConnectedListener() {
            @Override
            public void onConnected() {
                Log.w("onConnected: ", "C06Program onConnected");
                // First message after connecting: CMD 0 with PARAM -1. A message carrying CMD 0 is
                // then handled in onReceiveData by syncDevices.
                TcpController.getInstance().sendCmd("{\"CMD\":0,\"PARAM\":-1}");
                // View changes go through runOnUiThread because the listener may be called off the
                // UI thread; the runnable runs at once if already on it.
                C06ProgramActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        previewSurface.setAlpha(1.0f);
                        previewSurface.setVisibility(View.VISIBLE);
                    }
                });

                // Subscribers on EventBus learn of the connection through this string-tagged
                // message, so the string must match on the receiving side.
                EventBus.getDefault().post(new EventMessage("C06Program_onConnected"));
            }
        }, new OnDisconnectedListener() {
                    @Override
                    public void onDisconnected() {
                        Log.w("onConnected: ", "C06Program onDisconnected");

                        C06ProgramActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Alpha 0 plus INVISIBLE hides the preview but, unlike GONE, keeps
                                // its space in the layout.
                                previewSurface.setAlpha(0f);
                                previewSurface.setVisibility(View.INVISIBLE);
                            }
                        });

                        EventBus.getDefault().post(new EventMessage("C06Program_onDisconnected"));
                    }
                }, new OnReceiveDataListener() {
                    @Override
                    public void onReceiveData(String s) {
                        Log.w("onConnected: ", "C06Program onReceiveData");
                        try {
                            // Messages are JSON with an integer CMD. One without CMD is ignored;
                            // one that is not valid JSON, or whose CMD is not an integer, lands in
                            // the catch and is only printed.
                            JSONObject json = new JSONObject(s);
                            int cmd;
                            if (json.has("CMD")) {
                                cmd = json.getInt("CMD");
                                Log.w("onConnected cmd: ", "" + cmd);
                                if (cmd == 0) {
                                    // A CMD 0 message leads to the clock sync, which goes out as
                                    // CMD 29.
                                    syncDevices();
                                } else if (cmd == 29) {
                                    Log.w("OnReceiveDataListener: ", "C06Program OnReceiveDataListener 开启图传");
                                    // startPreview is skipped while a preview is already running,
                                    // so repeated CMD 29 messages start it only once.
                                    if (!C06PreViewManager.getInstance().isPreviewing()) {
                                        C06PreViewManager.getInstance().startPreview();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                }
        );
    }


    void syncDevices() {
        // Builds and sends on a new thread, so the receive callback returns without waiting on
        // sendCmd.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                JSONObject jsonParam = new JSONObject();
                Calendar cal = Calendar.getInstance();
                try {
                    // json  文件关于 CMD =29 的实例
                    //{
                    //    "CMD":29,
                    //    "PARAM":{
                    //             "YEAR":2017,
                    //             "MONTH":8,
                    //             "DAY":22,
                    //             "HOUR":12,
                    //             "MINUTE":56,
                    //             "SECOND":34
                    //            }
                    //}

                    // 将时间参数发送给遥控器
                    json.put("CMD", 29);
                    jsonParam.put("YEAR", cal.get(Calendar.YEAR));
                    // Calendar.MONTH counts from 0, so adding 1 sends January as 1 and December as
                    // 12. HOUR_OF_DAY gives 0 to 23, not a 12-hour value.
                    jsonParam.put("MONTH", cal.get(Calendar.MONTH) + 1);
                    jsonParam.put("DAY", cal.get(Calendar.DAY_OF_MONTH));
                    jsonParam.put("HOUR", cal.get(Calendar.HOUR_OF_DAY));
                    jsonParam.put("MINUTE", cal.get(Calendar.MINUTE));
                    jsonParam.put("SECOND", cal.get(Calendar.SECOND));
                    json.put("PARAM", jsonParam);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TcpController.getInstance().sendCmd(json.toString());
            }
        }).start();
    }
}
