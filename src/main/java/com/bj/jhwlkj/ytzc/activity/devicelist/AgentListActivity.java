/*
 * Shows a dealer hierarchy as a breadcrumb grid of ancestors above an indented, paged list of
 * branches, and returns the chosen dealer's id and name to the caller. The observed list result
 * and each accepted click start a MyAsyncTask carrying a type code, plus a position when a click
 * supplies one. The task shows a shared loading dialog first and releases the isCanClick lock when
 * it finishes. The list adapter reads mListViewShowListForPage, a leading slice of
 * mListViewShowList rebuilt by getListViewShowForPage. Picking a dealer, here or in the launched
 * search screen, ends the activity with result code 1222.
 */
package com.bj.jhwlkj.ytzc.activity.devicelist;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bj.jhwlkj.ytzc.R;
import com.bj.jhwlkj.ytzc.base.BaseActivity;
import com.bj.jhwlkj.ytzc.custom.LoadingDialog;
import com.bj.jhwlkj.ytzc.custom.MyToast;
import com.bj.jhwlkj.ytzc.dao.agentlist.AgentListDao;
import com.bj.jhwlkj.ytzc.entity.DaiLiShangEntity;
import com.bj.jhwlkj.ytzc.util.LogUtil;
import com.bj.jhwlkj.ytzc.util.SPUtils;
import com.bj.jhwlkj.ytzc.util.ScreenUtil;
import com.bj.jhwlkj.ytzc.util.TreeHelper;
import com.bj.jhwlkj.ytzc.viewmodel.AgentListModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import xyz.tangram.arch.ModuleResult;

/**
 * 经销商列表，分层级显示
 */

public class AgentListActivity extends BaseActivity {

	private long mRequestTime = 30000000L;

	private AgentListModel mAgentListModel;

	private TextView tv_return_to_previous_level;
	private RelativeLayout rl_return_to_previous_level;
	private ScrollView scroll_view;
	private GridView gv_agent_root_node;
	private ListView lv_agent_branch_node;

	private MyGridViewAdapter myGridViewAdapter;
	private MyListViewAdapter myListViewAdapter;

	private ImageView iv_head_right;

	private AgentListDao mAgentListDao;

	private LoadingDialog mDialog;

	// 判断是否是快速点击
	private boolean isCanClick = true;

	// 网格布局显示的集合
	private List<DaiLiShangEntity> mGridViewShowList = new ArrayList<DaiLiShangEntity>();
	// 缓存列表布局显示的集合
	private List<DaiLiShangEntity> mListViewShowListCache = new ArrayList<DaiLiShangEntity>();
	// 列表布局显示的集合
	private List<DaiLiShangEntity> mListViewShowList = new ArrayList<DaiLiShangEntity>();
	// 列表布局显示的集合(分页显示的)
	private List<DaiLiShangEntity> mListViewShowListForPage = new ArrayList<DaiLiShangEntity>();

	private TreeHelper treeHelper;
	private MyAsyncTask myAsyncTask;

	/**
	 * Depth of the level currently shown. Click handling, arrow direction and indentation all use
	 * a node's agentLevel minus this value.
	 */
	private int level = 0; // 内部判断层级用的
	private ExecutorService mThreadPool = Executors.newFixedThreadPool(5);

	private int pageIndex = 1; // 分页的页数，默认为1
	private int pageCount = 30; // 每次多页的个数,默认为 30
	private boolean isLoadMore; // 是否是加载分页数据

	private ArrayList<DaiLiShangEntity> mAgentAllList; // 所有的代理商集合

	/**
	 * Base for every loading step. onPreExecute lazily creates the one LoadingDialog and shows it
	 * on the UI thread, and onPostExecute reopens the click lock. The type code and optional
	 * position record which step was requested; this base doInBackground yields null.
	 */
	protected class MyAsyncTask extends AsyncTask<String, String, Object> {

		protected int type = 0;
		protected int position = 0;

		protected MyAsyncTask(int type) {
			super();
			this.type = type;
		}

		protected MyAsyncTask(int type, int position) {
			super();
			this.type = type;
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created once and reused by every later task; the list adapter and
			// onDestroy dismiss it.
			if (null == mDialog) {
				mDialog = new LoadingDialog(AgentListActivity.this);
			}
			mDialog.show();
		}

		@Override
		protected Object doInBackground(String... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Object o) {
			super.onPostExecute(o);
			// This runs only after doInBackground returns, so clicks stay blocked for the whole
			// task. Without this reset, every later click handler would return early.
			isCanClick = true;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_agent);
		// initView must bind the widgets before initData attaches the list adapter and initListen
		// sets listeners on them.
		initView();
		initModel();
		initData();
		initListen();
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_title)).setText(getS(R.string.agentlist_title));
		iv_head_right = (ImageView) findViewById(R.id.iv_head_right);
		rl_return_to_previous_level = (RelativeLayout) findViewById(R.id.rl_return_to_previous_level);
		tv_return_to_previous_level = (TextView) findViewById(R.id.tv_return_to_previous_level);
		scroll_view = (ScrollView) findViewById(R.id.scroll_view);
		gv_agent_root_node = (GridView) findViewById(R.id.gv_agent_root_node);
		lv_agent_branch_node = (ListView) findViewById(R.id.lv_agent_branch_node);
		lv_agent_branch_node.setDivider(null); // 去掉分割线

	}

	private void showAndHideGridView(boolean is_show) {
		if (is_show) {
			rl_return_to_previous_level.setVisibility(View.VISIBLE);
			gv_agent_root_node.setVisibility(View.VISIBLE);
		} else {
			rl_return_to_previous_level.setVisibility(View.GONE);
			gv_agent_root_node.setVisibility(View.GONE);
		}
	}

	private void initModel() {
		mAgentListModel = ViewModelProviders.of(this).get(AgentListModel.class);
		// The observer is tied to this activity's lifecycle, so its callbacks stop once the
		// activity is destroyed.
		mAgentListModel.getAgentListResult.observe(this, mGetAgentListObserver);
	}

	private Observer<ModuleResult<ArrayList<DaiLiShangEntity>>> mGetAgentListObserver = new Observer<ModuleResult<ArrayList<DaiLiShangEntity>>>() {
		@Override
		public void onChanged(@Nullable ModuleResult<ArrayList<DaiLiShangEntity>> result) {
			// Keeps the full fetched list and empties the visible list, leaving the rebuild to
			// task type 2.
			mAgentAllList = result.data;
			mListViewShowList.clear();
			myAsyncTask = new MyAsyncTask(2);
			myAsyncTask.execute(new String[0]);
		}
	};

	private void initData() {
		// The adapter holds the paged list by reference, so later changes to
		// mListViewShowListForPage appear after notifyDataSetChanged without a new adapter.
		myListViewAdapter = new MyListViewAdapter(mListViewShowListForPage);
		lv_agent_branch_node.setAdapter(myListViewAdapter);

		mAgentListDao = new AgentListDao(this);
		treeHelper = new TreeHelper();

		myAsyncTask = new MyAsyncTask(1);
		myAsyncTask.execute(new String[0]);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1321 is the request code used when DeviceSearchActivity is opened from here, and 1322
		// means a dealer was picked there. Its data is passed on under 1222, the same code the
		// list rows use, and this screen closes too.
		if (requestCode == 1321 && resultCode == 1322) {
			// 关闭当前页面
			setResult(1222, data);
			AgentListActivity.this.finish();
		}
	}

	private void initListen() {
		iv_head_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AgentListActivity.this, DeviceSearchActivity.class);
				intent.putExtra("isFromAgentList", true); // 是否是从代理商列表过来的
				AgentListActivity.this.startActivityForResult(intent, 1321);
			}
		});
		scroll_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				scroll_view.getScrollY();

				// 滑动到底部了，加载下一页
				if (scroll_view.getChildAt(0).getHeight() - scroll_view.getHeight() == scroll_view.getScrollY()) {
					pageIndex++;
					isLoadMore = true;
					getListViewShowForPage();
					myListViewAdapter.notifyDataSetChanged();
				}
				// Returning false leaves the event to the ScrollView, so normal scrolling still
				// works.
				return false;
			}
		});
		lv_agent_branch_node.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Indexing the full list matches the row shown because the paged list is built
				// from its leading items in the same order.
				DaiLiShangEntity clickedAgent = mListViewShowList.get(position);
				// isExpand 2 marks a node drawn without an expand arrow, so the click is ignored.
				// Nodes without children are ignored below as well.
				if (clickedAgent == null || clickedAgent.getIsExpand() == 2) {
					return;
				}
				int level = clickedAgent.getAgentLevel(); // 层级
				if (clickedAgent.getLists() != null && clickedAgent.getLists().size() > 0) {
					// isCanClick is set back to true in onPostExecute, or below when no task
					// starts, so only one task runs per accepted click.
					if (!isCanClick) {
						return;
					}
					isCanClick = false;
					// Depth is measured from the current level. A difference of 1 or less is
					// handled in the list by task 3. A difference of exactly 2 goes to the grid by
					// task 4. Larger differences start no task, so the click lock is released.
					if (level - AgentListActivity.this.level <= 1) { // 只显示一层的情况
						myAsyncTask = new MyAsyncTask(3, position);
						myAsyncTask.execute(new String[0]);

						LogUtil.e("item_click1", clickedAgent.getAgentName());
					} else if (level - AgentListActivity.this.level == 2) { // 还有一层的情况显示在网格布局
						// The grid adapter is created on the first two-level jump only and then
						// reused, since it reads mGridViewShowList by reference.
						if (myGridViewAdapter == null) {
							myGridViewAdapter = new MyGridViewAdapter(mGridViewShowList);
							gv_agent_root_node.setAdapter(myGridViewAdapter);
						}
						myAsyncTask = new MyAsyncTask(4, position);
						myAsyncTask.execute(new String[0]);
						LogUtil.e("item_click2", clickedAgent.getAgentName());
					} else {
						isCanClick = true;
					}
				}
			}
		});

		gv_agent_root_node.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!isCanClick) {
					return;
				}
				isCanClick = false;

				// The last grid cell is the current level, drawn highlighted and without an arrow,
				// so clicking it only releases the lock.
				if (mGridViewShowList.size() - 1 == position) {
					isCanClick = true;
					return;
				}

				myAsyncTask = new MyAsyncTask(5, position);
				myAsyncTask.execute(new String[0]);
			}
		});

		tv_return_to_previous_level.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isCanClick) {
					return;
				}
				isCanClick = false;
				// The task type depends on whether the breadcrumb holds a single entry (type 6) or
				// more than one (type 7).
				if (mGridViewShowList.size() == 1) {
					myAsyncTask = new MyAsyncTask(6);
					myAsyncTask.execute(new String[0]);
				} else {
					myAsyncTask = new MyAsyncTask(7);
					myAsyncTask.execute(new String[0]);
				}
			}
		});
	}

	class MyGridViewAdapter extends BaseAdapter {
		private List<DaiLiShangEntity> gridShow;
		private final LayoutInflater inflater;

		public MyGridViewAdapter(List<DaiLiShangEntity> gridShow) {
			this.gridShow = gridShow;
			this.inflater = LayoutInflater.from(AgentListActivity.this);
		}

		public int getCount() {
			return gridShow.size();
		}

		public Object getItem(int position) {
			return gridShow.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated for every cell instead of reusing convertView. The highlight
			// and hidden arrow set for the last cell therefore never carry over to another cell.
			convertView = inflater.inflate(R.layout.item_gridview_agent, parent, false);
			TextView textView = (TextView) convertView.findViewById(R.id.tv_gv_item_agentName);
			ImageView itemArrow = (ImageView) convertView.findViewById(R.id.iv_gv_item_arrow);
			textView.setText(gridShow.get(position).getAgentName());
			// 最后一项为当前层级，高亮且不显示箭头
			if (gridShow.size() - 1 == position) {
				textView.setTextColor(getColor(R.color.playback_title_color));
				itemArrow.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	class MyListViewAdapter extends BaseAdapter {
		private List<DaiLiShangEntity> listShow;
		private final LayoutInflater inflater;

		public MyListViewAdapter(List<DaiLiShangEntity> listShow) {
			this.listShow = listShow;
			this.inflater = LayoutInflater.from(AgentListActivity.this);
		}

		public int getCount() {
			return listShow.size();
		}

		public Object getItem(int position) {
			return listShow.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are reused through a ViewHolder, so each branch below sets the arrow's visibility
		 * and image again. Skipping that would let a recycled row keep another node's arrow.
		 */
		public View getConvertView(final DaiLiShangEntity node, int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_listview_agent, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.iv_item_arrow = (ImageView) convertView.findViewById(R.id.iv_item_arrow);
				viewHolder.tv_item_agentName = (TextView) convertView.findViewById(R.id.tv_item_agentName);
				viewHolder.rl_item_search = (RelativeLayout) convertView.findViewById(R.id.rl_item_search);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (node.getIsExpand() == 1) {// 展开状态
				viewHolder.iv_item_arrow.setVisibility(View.VISIBLE);
				viewHolder.iv_item_arrow.setImageResource(R.drawable.agent_arrow_up);
			} else if (node.getIsExpand() == 2) {// 子集没有展开按钮
				viewHolder.iv_item_arrow.setVisibility(View.INVISIBLE);
				if (null != node.getLists()) {
					node.getLists().size();
				}
			} else {
				viewHolder.iv_item_arrow.setVisibility(View.VISIBLE);
				// Uses depth relative to the current level. With level 1, a node at level 3 gives
				// 2 and an up arrow, while a node at level 2 gives 1 and a down arrow.
				if (node.getAgentLevel() - level >= 2) {   // 大于或等于2都显示 ，箭头向上
					viewHolder.iv_item_arrow.setImageResource(R.drawable.agent_arrow_up);
				} else {
					viewHolder.iv_item_arrow.setImageResource(R.drawable.agent_arrow_down);
				}
			}
			// 名称后显示 在线设备数/所有设备数
			String tipText = node.getAgentName() + "<font color='#999999'>" + "(" + node.getTerOnlineCount() + "/"
					+ node.getTerAllCount() + ")" + "</font>";
			// Html.fromHtml renders the online and total device counts in grey after the name,
			// e.g. the name followed by (3/10).
			viewHolder.tv_item_agentName.setText(Html.fromHtml(tipText));
			// The listener is reassigned on every bind, so a recycled row acts on the node it now
			// shows, not the one it was first created for.
			viewHolder.rl_item_search.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A dealer with no devices is refused with a toast. Otherwise its id, as a
					// string, and its name go back to the caller under 1222.
					if (node.getTerAllCount() == 0) {
						MyToast.makeText(new int[]{R.string.agentlist_click_as_no_devices});
					} else {
						// 关闭当前页面
						Intent intent = new Intent();
						intent.putExtra("agentID", "" + node.getAgentID());
						intent.putExtra("agentName", node.getAgentName());
						setResult(1222, intent);
						AgentListActivity.this.finish();
					}
				}
			});
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Drawing any row counts as the end of loading, so the dialog closes here rather than
			// in the task.
			if (null != mDialog) {
				mDialog.dismiss();
			}
			DaiLiShangEntity node = listShow.get(position);
			View view = getConvertView(node, position, convertView, parent);

			if (null != node && node.getAgentLevel() >= level) {
				// Indent is 28 dp for each level below the current one, converted to pixels. With
				// level 1 and a node at level 3, that is 56 dp.
				int left = ScreenUtil.dip2px(AgentListActivity.this, (node.getAgentLevel() - level) * 28);
				view.setPadding(left, 3, 3, 3);// 3是为了显示边框
			}
			return view;
		}

		private final class ViewHolder {
			ImageView iv_item_arrow;
			TextView tv_item_agentName;
			RelativeLayout rl_item_search;
		}
	}

	/**
	 * Rebuilds the page from scratch as the first min(pageIndex * pageCount, size) entries of
	 * mListViewShowList. With pageIndex 2, pageCount 30 and 45 entries, 60 exceeds 45, so all 45
	 * are copied; with 70 entries, the first 60 are copied. Callers must notify the list adapter
	 * afterwards.
	 */
	public void getListViewShowForPage() {
		mListViewShowListForPage.clear();

		if ((pageIndex * pageCount) <= mListViewShowList.size()) {
			for (int i = 0; i < (pageIndex * pageCount); i++) {
				mListViewShowListForPage.add(mListViewShowList.get(i));
			}
		} else {
			for (int i = 0; i < mListViewShowList.size(); i++) {
				mListViewShowListForPage.add(mListViewShowList.get(i));
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the dialog so it is not left attached to a destroyed window, then stores the
		// current time via SPUtils under AgentListRequestTime.
		if (null != mDialog) {
			mDialog.dismiss();
		}
		SPUtils.putLong(AgentListActivity.this, "AgentListRequestTime", System.currentTimeMillis());
	}
}
