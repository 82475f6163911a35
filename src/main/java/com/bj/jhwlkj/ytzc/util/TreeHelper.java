/*
 * Turns a tree of DaiLiShangEntity nodes, linked both by getLists() children and by
 * AgentID/ParentID, into the flat lists shown by an expandable list and by a path display.
 * Expansion is kept on each node as getIsExpand(), 1 for expanded and 0 for collapsed, and the
 * methods read and toggle it. Most methods clear and refill the shared mListViewShowList, and
 * several return that same object. A returned list must therefore be copied before the next call
 * on the same helper replaces its contents.
 */
package com.bj.jhwlkj.ytzc.util;

import com.bj.jhwlkj.ytzc.entity.DaiLiShangEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>描述：策略树形控件实现类<p>
 */

public class TreeHelper {
    /**
     * Scratch list reused by nearly every method and filled by the recursion in ListViewShow and
     * cachListViewShow.
     */
    List<DaiLiShangEntity> mListViewShowList = new ArrayList<DaiLiShangEntity>();
    /**
     * getCachFirstShowGridViewList clears it on each call.
     */
    List<DaiLiShangEntity> mGridViewShowList = new ArrayList<DaiLiShangEntity>();

    // 初始显示的节点列表
    public List<DaiLiShangEntity> getFirstShowListViewList(List<DaiLiShangEntity> data) {
        // A single root is shown with its direct children and is marked expanded if it has
        // children. Several roots are all shown collapsed, without their children. Empty data
        // gives an empty list.
        mListViewShowList.clear();
        int i;
        if (data.size()==1){
            for (i = 0; i < data.size(); i++) {
                if (data.get(0).getLists().size() > 0){
                    data.get(i).setIsExpand(1);
                }
                ListViewShow(data.get(i), 1);
            }
        }else if (data.size()>1){
            for (i = 0; i < data.size(); i++) {
                data.get(i).setIsExpand(0);
            }
            mListViewShowList.addAll(data);
        }
        return mListViewShowList;
    }

    // 依次取出显示于listView上的节点的children，如果有，则再放入ListView显示，最多展开到第二级
    public void ListViewShow(DaiLiShangEntity entity, int incLevel) {
        // Levels count from 1, so only the children of a level-1 node are added and marked
        // collapsed, and their own children are not. For a root with children A and B, each of
        // which has children, the list becomes root, A, B.
        int nextLevel = incLevel;
        mListViewShowList.add(entity);
        if (entity.getLists() != null && entity.getLists().size() > 0) {
            if (nextLevel < 2) {
                nextLevel++;
                for (int i = 0; i < entity.getLists().size(); i++) {
                    entity.getLists().get(i).setIsExpand(0);
                    ListViewShow(entity.getLists().get(i), nextLevel);
                }
            }
        }
    }

    // 切换与指定节点AgentID相同的节点的展开状态
    public List<DaiLiShangEntity> getExpandShowListViewList(List<DaiLiShangEntity> data, int position) {
        // Every entry that shares the clicked node's AgentID is toggled between 0 and 1, so
        // duplicates of one node stay in step. Values other than 0 and 1 are left as they are. The
        // passed list is changed in place and returned.
        DaiLiShangEntity node = data.get(position);
        for (int i = 0; i <data.size(); i++) {
            if (data.get(i).getAgentID() == node.getAgentID()) {
                if(data.get(i).getIsExpand()==0){
                    data.get(i).setIsExpand(1);
                }else if(data.get(i).getIsExpand()==1){
                    data.get(i).setIsExpand(0);
                }
            }
        }
        return data;
    }

    // 根据当前已显示的List，取出展开节点的子节点，并从data中删除这些子节点及其children
    public List<DaiLiShangEntity> getExpandShowListViewListEnd(List<DaiLiShangEntity> data, List<DaiLiShangEntity> showList) {
        // The direct children of each expanded shown node are moved out of data into the scratch
        // list. The children of those children are then removed too, so data loses those two
        // levels. The j-- after each removal revisits the index that the next element shifted
        // into.
        mListViewShowList.clear();
        for (int i = 0; i < showList.size(); i++) {
            if (showList.get(i).getIsExpand() == 1) {
                for (int j = 0; j < data.size(); j++) {
                    if (showList.get(i).getAgentID() == data.get(j).getParentID()) {
                        mListViewShowList.add(data.get(j));
                        data.remove(j);
                        j--;
                    }
                }
            }
        }
        for (int i = 0; i < mListViewShowList.size(); i++) {
            for (int j = 0; j < data.size(); j++) {
                if (mListViewShowList.get(i).getAgentID() == data.get(j).getParentID()) {
                    data.remove(j);
                    j--;
                }
            }
        }
        return data;
    }

    // 取出指定节点及其父节点、祖父节点
    public List<DaiLiShangEntity> getFirstToThirdNode(List<DaiLiShangEntity> data, int position) {
        // Builds the path grandparent, parent, node by inserting ancestors at index 0. Only two
        // levels above the node are looked up, matching an AgentID against the node's ParentID.
        mListViewShowList.clear();
        DaiLiShangEntity node = data.get(position);
        mListViewShowList.add(node);
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getAgentID() == node.getParentID()) {
                mListViewShowList.add(0, data.get(i));
                for (int j= 0; j < data.size(); j++) {
                    if (data.get(j).getAgentID() == data.get(i).getParentID()) {
                        mListViewShowList.add(0, data.get(j));
                    }
                }
            }
        }
        return mListViewShowList;
    }

    // 展开全部节点后，从指定节点开始依次向上查找其父节点
    public List<DaiLiShangEntity> getCachFirstShowGridViewList(List<DaiLiShangEntity> data, int itemID) {
        // Every node of every tree is flattened depth-first into the scratch list.
        // cachGridViewShow then finds itemID in that list and prepends each ancestor, which gives
        // a root-first path; for node 7 under 3 under 1, the result is 1, 3, 7.
        mListViewShowList.clear();
        mGridViewShowList.clear();
        for (int i = 0; i < data.size(); i++) {
            cachListViewShow(data.get(i));
        }
        for (int i = 0; i < mListViewShowList.size(); i++) {
            cachGridViewShow(mListViewShowList.get(i),itemID);
        }
        return mGridViewShowList;
    }

    public void cachListViewShow(DaiLiShangEntity d) {
        mListViewShowList.add(d);
        if (d.getLists() != null && d.getLists().size() > 0) {
            for (int i = 0, l = d.getLists().size(); i < l; i++) {
                cachListViewShow(d.getLists().get(i));
            }
        }
    }


    /**
     * Adds d only when its AgentID matches. The recursion then scans the whole flattened list for
     * the entry whose AgentID equals d's ParentID, so the chain ends once a parent ID matches no
     * entry.
     */
    public void cachGridViewShow(DaiLiShangEntity d,int itemID) {

        if (d.getAgentID() == itemID) {
            mGridViewShowList.add(0,d);
            for (int i = 0, l = mListViewShowList.size(); i < l; i++) {
                cachGridViewShow(mListViewShowList.get(i),d.getParentID());
            }
        }
    }

    public List<DaiLiShangEntity> getExpandShowList(DaiLiShangEntity entity) {
        mListViewShowList.clear();
        // Returns the node's direct children and resets any expanded child to collapsed, so the
        // new rows start closed.
        for (int i = 0; i <entity.getLists().size(); i++) {
            if(entity.getLists().get(i).getIsExpand()==1){
                entity.getLists().get(i).setIsExpand(0);
            }
            mListViewShowList.add(entity.getLists().get(i));
        }
        return mListViewShowList;
    }

    // 根据当前点击的节点，删除其下所有的children
    public List<DaiLiShangEntity> getShrinkShowList(List<DaiLiShangEntity> mListShowList, int position) {
        // cachListViewShow gathers all descendants of the clicked node, and every display entry
        // with one of their AgentIDs is removed. The clicked node itself stays, and the passed
        // list is changed in place and returned.
        mListViewShowList.clear();
        for (int i = 0, l = mListShowList.get(position).getLists().size(); i < l; i++) {
            cachListViewShow(mListShowList.get(position).getLists().get(i));
        }
        for (int i = 0; i < mListViewShowList.size(); i++) {
            for (int j = 0; j < mListShowList.size(); j++) {
                if (mListViewShowList.get(i).getAgentID() == mListShowList.get(j).getAgentID()) {
                    mListShowList.remove(j);
                    j--;
                }
            }
        }
        return mListShowList;
    }

}
