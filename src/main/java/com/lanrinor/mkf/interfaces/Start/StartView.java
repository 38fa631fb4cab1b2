package com.lanrinor.mkf.interfaces.Start;

/**
 * Start-screen callbacks: navigation by id, the version text, and a progress indicator toggle.
 */
public interface StartView {

    void toContronl(int id);

    void appVersion(String versionNum);

    void setProgress(boolean isShow);
}
