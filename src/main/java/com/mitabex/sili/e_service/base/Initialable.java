package com.mitabex.sili.e_service.base;

/**
 * 所有界面都是用的View,对于UI界面,需要初始化一些属性
 * 所有继承该接口的UI视图类都需要实现下面的两个方法，来初始化数据
 *
 */
public interface Initialable {

    /**
     * 初始化控件
     */
    void initView();

    /**
     * 给控件设置数据
     */
    void initData();
}
