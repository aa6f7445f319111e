/*
 * Holds the uid that Gson fills from the login reply field of the same name.
 */
package com.jalvero.phonetoken.bean;

/**
 * 登录接口返回的用户（Gson 解析目标）
 */
public class User {
	private String uid;

	public String getUid() {
		return uid;
	}
}
