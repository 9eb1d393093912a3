/*
 * Holds fixed strings for third-party sign-in and sharing: descriptors, app IDs and secrets, the
 * share title, link, image and text, and two help messages built from a shared prefix and suffix.
 */
package com.velmelio.mimo.util;

public class Constants {

	// Login
	public static final String THIRD_LOGIN_UMENG = "com.umeng.login";


	// QQ登录的appId和appKey
	public static final String QQ_APPID = "";
	public static final String QQ_KEY = "";

	// 微信的appId和appSecret
	public static final String WEIXIN_APPID = "YOUR_WEIXIN_APPID";
	public static final String WEIXIN_SECRET = "YOUR_WEIXIN_SECRET";

	// 友盟分享的内容
	public static final String SOCIAL_TITLE = "友盟社会化组件帮助应用快速整合分享功能";
	public static final String SOCIAL_LINK = "http://www.umeng.com/social";
	public static final String SOCIAL_IMAGE = "http://www.umeng.com/images/pic/banner_module_social.png";
	/**
	 * Joined at compile time into one constant string; the share text ends with the same link held
	 * in SOCIAL_LINK.
	 */
	public static final String SOCIAL_CONTENT = "友盟社会化组件（SDK）让移动应用快速整合社交分享功能，我们简化了社交平台的接入，为开发者提供坚实的基础服务："
			+ "（一）支持各大主流社交平台，（二）支持图片、文字、gif动图、音频、视频；@好友，关注官方微博等功能（三）提供详尽的后台用户社交行为分析。http://www.umeng.com/social";

	// 友盟分享
	public static final String DESCRIPTOR = "com.umeng.share";

	
	

	// 说明提示
	private static final String TIPS = "请移步官方网站 ";
	private static final String END_TIPS = ", 查看相关说明.";
	/**
	 * Built once at class load as TIPS + address + END_TIPS, so editing either private part
	 * changes both help messages.
	 */
	public static final String PERMISSION_URL = TIPS
			+ "http://wiki.connect.qq.com/openapi权限申请" + END_TIPS;
	public static final String TENCENT_OPEN_URL = TIPS
			+ "http://wiki.connect.qq.com/android_sdk使用说明" + END_TIPS;
}
