/*
 * Holds a command result with public fields and matching accessors; unlike HttpResult, its
 * ExtraData is a String, and toString quotes Msg and ExtraData.
 */
package com.bj.jhwlkj.ytzc.entity;

public class OrderResult {
	public boolean IsSuccess;
	public String Msg;
	public String ExtraData;
	public boolean isIsSuccess() {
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
	public String getExtraData() {
		return ExtraData;
	}
	public void setExtraData(String extraData) {
		ExtraData = extraData;
	}
	@Override
	public String toString() {
		// A null Msg or ExtraData prints as the text null inside the quotes.
		return "OrderResult{IsSuccess=" + IsSuccess + ", Msg='" + Msg
				+ "', ExtraData='" + ExtraData + "'}";
	}
	
	
}
