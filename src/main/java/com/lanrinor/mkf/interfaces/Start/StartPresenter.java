package com.lanrinor.mkf.interfaces.Start;

import android.content.Context;

/**
 * Start-screen actions: navigation by id, gesture and GPS setup, first-run init, app info, and
 * teardown.
 */
public interface StartPresenter {

    void toIntent(int id);

    void configureGesture();

    void requestGps();

    public void initFirst(Context c);

    void getAppInfo(Context context);

    void onDestroy();

}
