package com.mitabex.sili.e_service.onekeyshare;

/**
 * \brief 快捷分享面板的主题
 *
 * 分享面板提供了两套UI布局，分别是经典型和天蓝型
 *
 */
public enum OnekeyShareTheme {

	/** \brief 经典样式 */
	CLASSIC,
		
	/** \brief 天蓝色样式 */
	SKYBLUE
}
