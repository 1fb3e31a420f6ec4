package com.pelvoria.chekuang.base;

/**
 * No-argument callback that UserInfo.callUpdatePrice runs on each registered listener.
 */
public interface UpdatePrice {
    /**
     * 更新价格界面
     */
    void update();
}
