/*
 * Holds one version-check reply as Gson fills it from fields of the same names; success and force
 * stay strings, while version is a float.
 */
package com.jalvero.phonetoken.bean;

/**
 * 版本更新接口返回的版本信息（Gson 解析目标）
 */
public class Version {
	private String success;
	private float version;
	private String force;
	private String description;
	private String download;
	private String sha1;

	public String getSuccess() {
		return success;
	}

	public float getVersion() {
		return version;
	}

	public String getForce() {
		return force;
	}

	public String getDescription() {
		return description;
	}

	public String getDownload() {
		return download;
	}

	public String getSha1() {
		return sha1;
	}
}
