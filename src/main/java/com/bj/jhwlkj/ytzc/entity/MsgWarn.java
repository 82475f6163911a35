/*
 * Describes one warning-message setting by id, code, text, an int open flag and a count held as
 * text, with plain accessors and a compact toString.
 */
package com.bj.jhwlkj.ytzc.entity;

import java.io.Serializable;

/**
 * 
 * @Title:  MsgWarn.java
 * @Description:消息预警
 *
 */
public class MsgWarn implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	
	private int Id;
	
	private String Code;
	
	private String Text;
	
	private int IsOpen;
	
	private String count;



	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public int getId() {
		return Id;
	}
	public void setId(int id) {
		Id = id;
	}
	
	public String getCode() {
		return Code;
	}
	public void setCode(String code) {
		Code = code;
	}
	public String getText() {
		return Text;
	}
	public void setText(String text) {
		Text = text;
	}
	public int getIsOpen() {
		return IsOpen;
	}
	public void setIsOpen(int isOpen) {
		IsOpen = isOpen;
	}
	
	@Override
	public String toString() {
		// Joins code, text and open flag with '='; for Code "A", Text "B" and IsOpen 1 this gives
		// "[A=B=1]", leaving out Id and count.
		return "["+Code + "=" + Text + "=" + IsOpen + "]";
	}
	
	

}
