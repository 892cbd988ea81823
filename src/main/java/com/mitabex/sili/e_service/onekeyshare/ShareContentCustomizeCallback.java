package com.mitabex.sili.e_service.onekeyshare;

import cn.sharesdk.framework.Platform;

/**
 * \brief 对分享的内容进行自定义的接口
 *
 * <p>
 * 在分享的时候，有的时候想对各个分享到不同平台的编辑界面中进行定制，以满足分享界面上可以输入各个平台的不同
 * 分享内容的需求，这个回调就是用于做这个事情的
 * </p>
 *
 * <p>
 * 开发者可以在这个回调里面做的事情就是分别对各个平台的分享进行参数的设置，具体的设置API可以参考Platform.ShareParams
 * 可设置的内容
 * </p>
 *
 */
public interface ShareContentCustomizeCallback {
	
	/**
	 * \brief 分享时，各个平台分享参数的设置
	 * 
	 * 
	 * <p>
	 * 具体是哪个平台的需要根据每个ShareParams自己的形式进行判断
	 * </p>
	 * 
	 */
	public void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
