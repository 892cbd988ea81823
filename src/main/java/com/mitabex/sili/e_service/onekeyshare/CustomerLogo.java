/*
 * Public fields with no constructor or checks; each stays null until the caller assigns it.
 */
package com.mitabex.sili.e_service.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 自定义的分享图标
 * 里面装载一张点击时的图片，普通是的图片和自定义的标签
 *
 */
public class CustomerLogo {
	public Bitmap enableLogo;
	public Bitmap disableLogo;
	public String label;
	public View.OnClickListener listener;
}
