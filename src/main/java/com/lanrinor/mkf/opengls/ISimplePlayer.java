package com.lanrinor.mkf.opengls;

/**
 * GLFrameRenderer.updateState forwards its integer state to onReceiveState when a host is set.
 */
public interface ISimplePlayer {

    void onReceiveState(int state);

    void onPlayStart();
}
