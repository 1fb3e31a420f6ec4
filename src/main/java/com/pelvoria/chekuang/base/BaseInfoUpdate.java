/*
 * Callback that receives arbitrary data. UserInfo's login broadcast calls it with null.
 */
package com.pelvoria.chekuang.base;

public interface BaseInfoUpdate {
    /**
     * 更新数据
     */
    void update(Object data);
}
