/*
 * Plain holder pairing a crop choice's title and icon with the intent that launches it.
 */
package com.mitabex.sili.e_service.camera;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * 图片裁剪的选项
 *
 */
public class CropOption {
	
    public CharSequence title;
    //设置剪切按钮的显示图标
    public Drawable icon;
    //跳去编辑照片的界面
    public Intent appIntent;
}
