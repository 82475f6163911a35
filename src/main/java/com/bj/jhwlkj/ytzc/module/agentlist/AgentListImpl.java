/*
 * Loads all agents for an account, sending the MD5 of the password, and turns the flat reply into
 * a tree. Agents of level 0 with no terminals are dropped. The lowest level among the rest becomes
 * the top level, and addChildAgents hangs each agent under the one whose AgentID equals its
 * ParentID. The list and agentList fields are cleared at the start of each call, and the returned
 * list is the agentList field itself, so the next call clears and refills it.
 */
package com.bj.jhwlkj.ytzc.module.agentlist;

import android.text.TextUtils;

import com.bj.jhwlkj.ytzc.base.MyBaseModuleImpl;
import com.bj.jhwlkj.ytzc.entity.DaiLiShangEntity;
import com.bj.jhwlkj.ytzc.util.Md5Utils;

import io.reactivex.Observable;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AgentListImpl extends MyBaseModuleImpl {
    /**
     * Flat list of kept agents, read by addChildAgents while building the tree.
     */
    ArrayList<DaiLiShangEntity> list=new ArrayList<>();
    ArrayList<DaiLiShangEntity> agentList=new ArrayList<>();

    public Observable<ArrayList<DaiLiShangEntity>> getAgentList(String account, String password){
        list.clear();
        agentList.clear();
        try {
            String result = mHttpUtil.executeVolley("get", "agent/getall"+ "?account="+URLEncoder.encode(account, "UTF-8")+"&"+"password="+Md5Utils.encode(password), null);

            // A null or empty reply returns the empty, just-cleared agentList.
            if (TextUtils.isEmpty(result)) {
                //服务有问题
                return Observable.just(agentList);
            } else {
                JSONArray agentArray  = new JSONArray(result);
                // min starts at 100, so only kept levels up to 100 can lower it.
                int min=100;
                int max=0;
                for(int i =0;i<agentArray.length();i++){
                    DaiLiShangEntity agentEntity =new DaiLiShangEntity();
                    JSONObject agentObject = (JSONObject) agentArray.get(i);
                    agentEntity.setAgentID(agentObject.getInt("AgentID"));
                    agentEntity.setAgentLevel(agentObject.getInt("AgentLevel"));
                    agentEntity.setAgentName(agentObject.getString("AgentName"));
                    agentEntity.setParentID(agentObject.getInt("ParentID"));
                    agentEntity.setTerAllCount(agentObject.getInt("TerAllCount"));
                    agentEntity.setTerOnlineCount(agentObject.getInt("TerOnlineCount"));
                    agentEntity.setLists(new ArrayList<DaiLiShangEntity>());
                    //记录最小和最大的代理级别
                    int tmpMin=agentObject.getInt("AgentLevel");
                    // Uses the same test as the keep filter below, so min comes only from kept
                    // agents; for levels 0 with no terminals, 2 and 3, min becomes 2.
                    if(tmpMin<=min && (tmpMin!=0 || agentEntity.getTerAllCount() > 0)){
                        min=tmpMin;
                    }
                    int tmpMax=agentObject.getInt("AgentLevel");
                    if(tmpMax>=max){
                        max=tmpMax;
                    }
                    //级别不为0或名下有设备的代理才存入list
                    if(tmpMin!=0 || agentEntity.getTerAllCount() > 0){
                        list.add(agentEntity);
                    }

                }
                //最小级别的代理作为顶层Agent
                int num=0;
                for(int i =0;i<list.size();i++){
                    if(list.get(i).getAgentLevel()==min  && list.get(i)!=null){
                        agentList.add(list.get(i));
                        //递归出自己所有的子Agent
                        addChildAgents(agentList.get(num));
                        num++;
                    }
                }
            }
        } catch (Exception e) {
           // On a parse failure, whatever agentList built before the exception is returned.
           e.printStackTrace();
        }
        return Observable.just(agentList);
    }

    /*
        递归地把list中属于entity的子Agent加入entity的子列表
     */
    public void addChildAgents( DaiLiShangEntity entity) {
            // num tracks the child just appended, which relies on entity's list starting empty as
            // set in getAgentList; ParentID links must not form a cycle, since each match recurses
            // with no visited check.
            int num=0;
            for(int i=0;i<list.size();i++){
                if(list.get(i).getParentID()==entity.getAgentID()){
                    entity.getLists().add(list.get(i));
                    addChildAgents(entity.getLists().get(num));
                    num++;
                }
            }
    }



}
