/*
 * Lets a caller set share text and an image URL, then show a dialog listing every ShareSDK
 * platform. The tapped entry's index selects the platform that receives the share.
 */
package com.mitabex.sili.e_service.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/**
 * 快捷分享：列出ShareSDK的平台，把文本和图片分享到选中的平台
 */
public class OnekeyShare {
	private String text;
	private String imageUrl;

	/** 分享文本 */
	public void setText(String text) {
		this.text = text;
	}

	/** 分享图片的网络路径 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void show(Context context) {
		// The SDK is initialised before the platform list is read, so the list reflects the
		// initialised SDK.
		ShareSDK.initSDK(context);
		final Platform[] platforms = ShareSDK.getPlatformList();
		String[] names = new String[platforms.length];
		for (int i = 0; i < platforms.length; i++) {
			// The names array keeps platform order, so the dialog index `which` maps straight back
			// into `platforms`.
			names[i] = platforms[i].getName();
		}
		new AlertDialog.Builder(context).setTitle("分享到")
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Platform.ShareParams sp = new Platform.ShareParams();
						// The fields are read at click time, so setter calls made after show()
						// still affect the share. Unset fields are passed as null.
						sp.setText(text);
						sp.setImageUrl(imageUrl);
						platforms[which].share(sp);
					}
				}).show();
	}
}
