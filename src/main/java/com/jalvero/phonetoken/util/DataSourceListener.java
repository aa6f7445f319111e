/*
 * Callback base class for DataSourceUtil's requests. Every method is an empty no-op, so subclasses
 * override only the outcomes they need; which method fires depends on the request.
 */
package com.jalvero.phonetoken.util;

import com.jalvero.phonetoken.bean.User;

import java.util.List;

public abstract class DataSourceListener {
	public <E> void onData(E t) {
	}
	public <E> void onUser(User u) {
	}
	public void onIsBand(String mobile,int bind) {
	}
	public void onLoginFial(int errCode,String errMessage) {
	}
	public void onRegisterFial(int errCode,String errMessage) {
	}
	public <E> void onComplete(List<E> datas) {
	}
	public void onException(Exception e){
		
	}
	public void onMsg(String token,String time){
		
	}
	public void onBackMsg(int time,String token){
		
	}
}
