/*
 * Bundles a terminal id, a fence list that starts empty rather than null, and a device order as
 * command parameters.
 */
package com.bj.jhwlkj.ytzc.entity;

import java.util.ArrayList;

/**
 * 
* @Title:  OneKeyFenceAndLockedEntity.java
* @Description: 电子围栏对象或设备锁止远程指令对象（参数） 
*
 */
public class OneKeyFenceAndLockedEntity {
	
	public int terId;
	
	public ArrayList<TerFence> terFence=new ArrayList<TerFence>();
	
	public DeviceOrder deviceOrder;

}
