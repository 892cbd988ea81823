/*
 * The type field has no setter, so only the constructor fixes it; the no-argument form leaves it
 * 0.
 */
package com.mitabex.sili.e_service.modle;

/**
 * 网络状态变化（type: 1 已连接，-1 断开）或昵称修改（msg）的事件
 */
public class NetWorkEvent {
    private int type;
    public String msg;

    public NetWorkEvent() {
    }

    public NetWorkEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
