/*
 * Callback receiving a map from each Platform to that platform's named share parameters.
 */
package com.mitabex.sili.e_service.onekeyshare;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

/**
 * \brief 皮肤的分享回掉
 *
 */
public interface ThemeShareCallback {
	
	public void doShare(HashMap<Platform, HashMap<String, Object>> shareParams);
}
