/*
 * Plain holder for the buyer fields and Unity callback target used when paying.
 */
package com.info;

/**
 * 
 * 支付时的用户信息
 *
 */
public class User_info {
	public String id;
	public int gameid;
	public String objectName;//Unity中的脚本对象名称，用于回调
	public String funName;//回调的方法名
	public String uname;
	public int type;
	public int sp;
}
