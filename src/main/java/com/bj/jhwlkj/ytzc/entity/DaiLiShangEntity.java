/*
 * One node of a serializable agent tree. Each node stores its own id, level, parent id and device
 * counts, and owns the list of its child nodes. The expand state given to the UI is derived rather
 * than simply stored: getIsExpand replaces the saved value with 2 for a node without children.
 */
package com.bj.jhwlkj.ytzc.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 代理商(树形结构的一个节点)，整棵树序列化后存入数据库
 */
public class DaiLiShangEntity implements Serializable {

    private int AgentID;

    /**
     * 代理级别，数字越小越靠近根
     */
    private int AgentLevel;

    private String AgentName;

    private int ParentID;

    /**
     * 设备总数
     */
    private int TerAllCount;

    /**
     * 在线设备数
     */
    private int TerOnlineCount;

    /**
     * 展开状态：0 折叠，1 展开
     */
    private int IsExpand;

    /**
     * 子代理商
     */
    private ArrayList<DaiLiShangEntity> lists = new ArrayList<DaiLiShangEntity>();

    public int getAgentID() {
        return AgentID;
    }

    public void setAgentID(int agentID) {
        AgentID = agentID;
    }

    public int getAgentLevel() {
        return AgentLevel;
    }

    public void setAgentLevel(int agentLevel) {
        AgentLevel = agentLevel;
    }

    public String getAgentName() {
        return AgentName;
    }

    public void setAgentName(String agentName) {
        AgentName = agentName;
    }

    public int getParentID() {
        return ParentID;
    }

    public void setParentID(int parentID) {
        ParentID = parentID;
    }

    public int getTerAllCount() {
        return TerAllCount;
    }

    public void setTerAllCount(int terAllCount) {
        TerAllCount = terAllCount;
    }

    public int getTerOnlineCount() {
        return TerOnlineCount;
    }

    public void setTerOnlineCount(int terOnlineCount) {
        TerOnlineCount = terOnlineCount;
    }

    /**
     * 0 折叠，1 展开；没有子代理商的节点为 2(没有展开按钮)
     */
    public int getIsExpand() {
        // Null is checked as well because setLists can replace the list with null. Example: a node
        // saved with IsExpand 1 but an empty child list still reports 2, so a leaf never gets an
        // expand control.
        if (lists == null || lists.size() == 0) {
            return 2;
        }
        return IsExpand;
    }

    public void setIsExpand(int isExpand) {
        IsExpand = isExpand;
    }

    public List<DaiLiShangEntity> getLists() {
        // Returns the live list, so adding children to it changes the tree and, once the list is
        // non-empty, the value getIsExpand reports.
        return lists;
    }

    public void setLists(ArrayList<DaiLiShangEntity> lists) {
        this.lists = lists;
    }
}
