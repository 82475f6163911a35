package com.bj.jhwlkj.ytzc.entity;

/**
 * 设备指令(由 Gson 按字段名解析)
 */
public class DeviceOrder {

    /**
     * 终端ID
     */
    public int TerId;

    /**
     * 指令说明
     */
    public String Description;

    /**
     * 指令编码，可能带 "VK" 前缀
     */
    public String OrderCode;

    /**
     * 当前值，开关类 "1" 为开；设防指令 "1" 为已设防
     */
    public String OrderValue;

    /**
     * 要发送的新值，发送成功后写回 OrderValue
     */
    public String NewValue;

    /**
     * 帮助说明
     */
    public String HelpText;

    /**
     * 选项文字
     */
    public String OptionLabels;

    /**
     * 默认值
     */
    public String DefaultValue;
}
