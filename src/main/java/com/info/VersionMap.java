/*
 * Bean of the fields sent with a version check, each a String that starts as "" so an unset getter
 * returns "" rather than null.
 */
package com.info;

/**
 * 
 * 版本检测时提交的游戏信息
 *
 */
public class VersionMap {
	private String gid = "";
	private String sp = "";
	private String qdid = "";
	private String ver = "";
	private String pname = "";
	private String math = "";
	private String vercode = "";

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getSp() {
		return sp;
	}

	public void setSp(String sp) {
		this.sp = sp;
	}

	public String getQdid() {
		return qdid;
	}

	public void setQdid(String qdid) {
		this.qdid = qdid;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	/**
	 * math and vercode have setters but no getters, so nothing in this class reads them back.
	 */
	public void setMath(String math) {
		this.math = math;
	}

	public void setVercode(String vercode) {
		this.vercode = vercode;
	}
}
