package com.info;

/**
 * 
 * 版本检测返回的更新信息
 *
 */
public class VersionInfo {
	public String title;
	public String update;//更新类型：1 强制更新，2 可选更新，0 不更新
	public String des;//更新内容，以+分隔
	public String url;//新版本APK的下载地址
	public String md5;//新版本APK的MD5
}
