/*
 * Carries the reply body of an HTTP call as a success flag, a message and an int extra value, each
 * reached through its own getter and setter pair.
 */
package com.bj.jhwlkj.ytzc.entity;

/**
 * 
 * @Title:  HttpResult.java
 * @Description:http回复body
 *
 */
public class HttpResult {
	
	private boolean IsSuccess;			//是否成功
	private String Msg;					//返回消息
	private int ExtraData;
	
	
	public boolean getIsSuccess() {
		return IsSuccess;
	}
	public void setIsSuccess(boolean isSuccess) {
		IsSuccess = isSuccess;
	}
	public String getMsg() {
		return Msg;
	}
	public void setMsg(String msg) {
		Msg = msg;
	}
	public int getExtraData() {
		return ExtraData;
	}
	public void setExtraData(int extraData) {
		ExtraData = extraData;
	}
	
	
	
	
}
