/*
 * Shows a flattened tree of agents in a RecyclerView. Each row is indented by its depth relative
 * to the first item, and its arrow icon is chosen from that depth and the item's expand state.
 * getItemCount stores the first item's agent level in `level`, and onBindViewHolder measures every
 * row against that baseline. Taps on a row and on its search area are passed, with the bound
 * position, to the listener given through setOnItemClickLitener, which must be set before the user
 * can tap. notifySetListDataChanged replaces the whole list and redraws every row.
 */
package com.bj.jhwlkj.ytzc.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bj.jhwlkj.ytzc.R;
import com.bj.jhwlkj.ytzc.entity.DaiLiShangEntity;
import com.bj.jhwlkj.ytzc.util.ScreenUtil;

import java.util.List;

/**
 * 主页面代理商
 */
public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> {

	List<DaiLiShangEntity> listShow;
	Context context;
	/**
	 * Agent level of the first list item, refreshed in getItemCount; a row's relative depth is its
	 * own level minus this value.
	 */
	int level;
	private OnItemClickLitener mOnItemClickLitener;
	public MyRecyclerViewAdapter(Context context, List<DaiLiShangEntity> listShow) {
		this.listShow = listShow;
		this.context=context;
	}

	@Override
	public MyRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_recycler_agent, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, final int index) {
		DaiLiShangEntity daiLiShang = listShow.get(index);
		//判断是展开还是闭合  箭头的状态
		if (daiLiShang.getAgentLevel() - level == 0) {
			if (daiLiShang.getIsExpand() == 0) {
				viewHolder.iv_item_arrow.setVisibility(View.VISIBLE);
				viewHolder.iv_item_arrow.setImageResource(R.drawable.icon_one_right);
			} else if (daiLiShang.getIsExpand() == 2) {
				viewHolder.iv_item_arrow.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.iv_item_arrow.setVisibility(View.VISIBLE);
				viewHolder.iv_item_arrow.setImageResource(R.drawable.icon_one_down);
			}
		} else if (daiLiShang.getAgentLevel() - level == 1) {
			if (daiLiShang.getIsExpand() == 0) {
				viewHolder.iv_item_arrow.setVisibility(View.VISIBLE);
				viewHolder.iv_item_arrow.setImageResource(R.drawable.icon_two_right);
			} else if (daiLiShang.getIsExpand() == 2) {
				viewHolder.iv_item_arrow.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.iv_item_arrow.setVisibility(View.VISIBLE);
				viewHolder.iv_item_arrow.setImageResource(R.drawable.icon_two_down);
			}
		} else {
			// Rows two or more levels deep only ever show the right-pointing third-level icon; an
			// isExpand of 2 or more hides it.
			if (daiLiShang.getIsExpand() >= 2) {
				viewHolder.iv_item_arrow.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.iv_item_arrow.setVisibility(View.VISIBLE);
				viewHolder.iv_item_arrow.setImageResource(R.drawable.icon_three_right);
			}
		}
		// Builds HTML so the counts render grey after the name, e.g. name "A" with 3 online of 10
		// becomes "A(3/10)" with "(3/10)" in #999999.
		String agentName = daiLiShang.getAgentName() + "<font color='#999999'>(" + daiLiShang.getTerOnlineCount() + "/" + daiLiShang.getTerAllCount() + ")</font>";
		viewHolder.tv_item_agentName.setText(Html.fromHtml(agentName));
		//监听
		viewHolder.rl_item_listview_agent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The index captured at bind time is what the listener receives; the listener is
				// called directly, so it must be set beforehand.
				mOnItemClickLitener.onItemClick(viewHolder.rl_item_listview_agent,index);
			}
		});

		viewHolder.rl_item_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					mOnItemClickLitener.onItemSearchClick(viewHolder.rl_item_search,index);
			}
		});

		// Indents 21 dp per level below the baseline, converted to pixels. For example, level 3
		// with baseline 1 gives 42 dp of left padding, with fixed 3 px on the other sides.
		if(daiLiShang!=null&&daiLiShang.getAgentLevel()>=level){
			int dp =21*(daiLiShang.getAgentLevel()-level);
			viewHolder.rl_item_listview_agent.setPadding(ScreenUtil.dip2px(context,dp),3,3,3);
		}
	}

	@Override
	public int getItemCount() {
		// The baseline only changes when the list is non-empty and its first entry is non-null;
		// otherwise the previous level is kept.
		if(listShow.size()>0&&listShow.get(0)!=null){
			level=listShow.get(0).getAgentLevel();
		}
		return listShow.size();
	}

	class ViewHolder extends RecyclerView.ViewHolder {
		TextView tv_item_agentName;
		RelativeLayout rl_item_rootview, rl_item_listview_agent,rl_item_search;
		ImageView iv_item_arrow;

		public ViewHolder(View itemView) {
			super(itemView);
			iv_item_arrow = (ImageView) itemView.findViewById(R.id.iv_item_arrow);
			tv_item_agentName = (TextView) itemView.findViewById(R.id.tv_item_agentName);
			rl_item_search= (RelativeLayout) itemView.findViewById(R.id.rl_item_search);
			rl_item_listview_agent= (RelativeLayout) itemView.findViewById(R.id.rl_item_listview_agent);
			rl_item_rootview = (RelativeLayout) itemView.findViewById(R.id.rl_item_rootview);
		}
	}

	/**
	 * 监听
	 * @param mOnItemClickLitener
     */
	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener){
		this.mOnItemClickLitener=mOnItemClickLitener;
	}

	/**
	 * 刷新适配器
	 * @param listShow
     */
	public void notifySetListDataChanged(List<DaiLiShangEntity> listShow){
		this.listShow=listShow;
		this.notifyDataSetChanged();
	}

	public  interface  OnItemClickLitener{
		void onItemClick(View view , int position);
		void onItemSearchClick(View view , int position);
	}

}
