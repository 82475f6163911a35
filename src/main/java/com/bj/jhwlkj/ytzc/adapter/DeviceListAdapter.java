/*
 * Binds a list of Device to rows showing run status, name and IMEI. Tapping a row opens the device
 * detail screen. Tapping its more button makes that device mSelectedEntity, asks DeviceViewModel
 * for its lock state and shows one shared bottom sheet. The constructor builds the sheet once,
 * from a raw JSON resource, in rows of four buttons. bottomSheetClick dispatches each button by
 * its identifier to a navigation screen or to a lock/unlock order. Two LiveData observers,
 * attached only when the context is a LifecycleOwner, update mLockedDeviceOrder, mIsLocked and
 * mIsLoadingSendLockedOrder and restyle the lock button. The sheet and both observers all act on
 * the device chosen last.
 */
package com.bj.jhwlkj.ytzc.adapter;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bj.jhwlkj.ytzc.R;
import com.bj.jhwlkj.ytzc.activity.devicelist.DeviceItemDetailActivity;
import com.bj.jhwlkj.ytzc.activity.devicelist.DevicelistActivity;
import com.bj.jhwlkj.ytzc.activity.main.devicemanager.DeviceInfoActivity;
import com.bj.jhwlkj.ytzc.activity.main.devicemanager.DeviceManagerActivity;
import com.bj.jhwlkj.ytzc.activity.main.maplocationabout.NavigationActivity;
import com.bj.jhwlkj.ytzc.activity.main.maplocationabout.PlaybackActivity;
import com.bj.jhwlkj.ytzc.activity.main.maplocationabout.RealtimeTrajectoryActivity;
import com.bj.jhwlkj.ytzc.application.MyApplication;
import com.bj.jhwlkj.ytzc.custom.MyToast;
import com.bj.jhwlkj.ytzc.entity.Device;
import com.bj.jhwlkj.ytzc.entity.DeviceOrder;
import com.bj.jhwlkj.ytzc.entity.MainBottomSheetButtonEntity;
import com.bj.jhwlkj.ytzc.entity.MoreDeviceListEntity;
import com.bj.jhwlkj.ytzc.entity.OneKeyFenceAndLockedEntity;
import com.bj.jhwlkj.ytzc.entity.OrderResult;
import com.bj.jhwlkj.ytzc.parse.MainBottomSheetLayoutParse;
import com.bj.jhwlkj.ytzc.util.LogUtil;
import com.bj.jhwlkj.ytzc.util.ResourceUtil;
import com.bj.jhwlkj.ytzc.util.ScreenUtil;
import com.bj.jhwlkj.ytzc.util.Tools;
import com.bj.jhwlkj.ytzc.viewmodel.DeviceViewModel;

import java.util.ArrayList;
import java.util.List;

import xyz.tangram.arch.ModuleResult;

/**
 * 设备列表适配器
 */
public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.ViewHolder> {

    /**
     * Used to inflate views and start screens, and as the observers' lifecycle owner. When it is a
     * DevicelistActivity, every launched screen gets isFromDeviceList set to true.
     */
    private Context mContext;
    // 设备实体集合
    private List<Device> mDatas = new ArrayList<>();

    // 底部弹窗
    private BottomSheetDialog bottomSheetDialogLocationDetails;

    /**
     * Title of the shared bottom sheet, separate from each row's own name view in ViewHolder.
     */
    private TextView tv_terName;
    /**
     * Icon and label of the sheet button whose identifier is order_locked, captured while the
     * sheet is built. showLockedStatus needs the JSON to contain that entry.
     */
    private ImageView iv_locked;
    private TextView tv_locked;

    // 当前选中设备
    private MoreDeviceListEntity mSelectedEntity;
    // 设备请求
    private final DeviceViewModel mDeviceViewModel;
    // 设备锁车状态码
    private DeviceOrder mLockedDeviceOrder;
    // 当前车锁车状态
    private boolean mIsLocked;
    /**
     * True from sending a lock order until its result arrives. While true, further lock taps are
     * ignored and the not-loaded toast is not shown.
     */
    private boolean mIsLoadingSendLockedOrder;

    public DeviceListAdapter(Context mContext, List<Device> mDatas, DeviceViewModel mDeviceViewModel) {
        super();
        this.mContext = mContext;
        this.mDatas = mDatas;
        this.mDeviceViewModel = mDeviceViewModel;
        // The sheet is built before the observers are attached. LiveData can deliver a value it
        // already holds once the owner is active, and showLockedStatus then needs iv_locked and
        // tv_locked to exist.
        initBottomSheetBehaviorDialog();
        // The lock state and the lock order's result are followed while the hosting screen lives.
        if (mContext instanceof LifecycleOwner) {
            mDeviceViewModel.getOneKeyFenceAndisLockedResult.observe((LifecycleOwner) mContext, mOneKeyFenceAndLockedObserver);
            mDeviceViewModel.getSendOrderLockedResult.observe((LifecycleOwner) mContext, mSendOrderLockedResult);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent so the RecyclerView layout params apply, but not attached,
        // because RecyclerView attaches the view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_device_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }


    /**
     * 绑定数据到item上
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final Device device = mDatas.get(position);

        // 当前设备状态
        holder.tv_device_state.setText(device.getRunStatusName());
        // terUseStatuse 0行驶中  1停止中  3离线   4未启用
        if (device.getTerUseStatuse() == 0) {
            // Codes outside these four change neither the color nor the icon.
            holder.tv_device_state.setTextColor(Color.parseColor("#0ca908"));
            holder.iv_device_state.setImageResource(R.drawable.icon_ev_move);
        } else if (device.getTerUseStatuse() == 1) {
            holder.tv_device_state.setTextColor(Color.parseColor("#3989ff"));
            holder.iv_device_state.setImageResource(R.drawable.icon_ev_stop);
        } else if (device.getTerUseStatuse() == 3) {
            holder.tv_device_state.setTextColor(Color.parseColor("#999999"));
            holder.iv_device_state.setImageResource(R.drawable.icon_ev_offline);
        } else if (device.getTerUseStatuse() == 4) {
            holder.tv_device_state.setTextColor(Color.parseColor("#cccccc"));
            holder.iv_device_state.setImageResource(R.drawable.icon_ev_unused);
        }

        holder.tv_terName.setText(device.getTerName());
        holder.tv_imei.setText("IMEI: " + device.getImeiNo());


        // Each bind installs new listeners that capture this position's device, so a reused holder
        // acts on the item it currently shows.
        holder.iv_more_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 当前设备
                mSelectedEntity = device.castToMoreDeviceListEntity();
                // mSelectedEntity is set before the request so the lock-state observer can match
                // the reply's TerId against it. The sheet opens at once, and the lock button is
                // restyled only when the reply arrives.
                tv_terName.setText(mSelectedEntity.TerName);
                // 获取该设备的锁车状态
                mDeviceViewModel.getOneKeyFenceAndisLocked(mSelectedEntity.TerId + "");

                // 显示弹窗
                bottomSheetDialogLocationDetails.show();
            }
        });

        holder.ll_item_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开设备详情页面
                MyApplication.isDeviceListClick = true;
                mSelectedEntity = device.castToMoreDeviceListEntity();

                Intent intent = new Intent(mContext, DeviceItemDetailActivity.class);
                intent.putExtra("mSelectedEntity", mSelectedEntity);
                // Same rule as every launch in this class: the flag is added only when the host is
                // DevicelistActivity.
                if(mContext instanceof DevicelistActivity) {
                    intent.putExtra("isFromDeviceList", true);
                }
                mContext.startActivity(intent);
            }
        });

    }



    /**
     * 初始化设备详细信息底部弹窗
     */
    private void initBottomSheetBehaviorDialog() {
        // 当前选中设备终端码Y
        ViewGroup contentView = (ViewGroup) View.inflate(mContext, R.layout.include_device_list_bottom_sheet, null);
        tv_terName = (TextView) contentView.findViewById(R.id.tv_terName);
        // Buttons come from a raw JSON resource, and their order in the parsed list is their order
        // in the sheet.
        final String jsonString = Tools.getRawResourceString(mContext, R.raw.bottom_sheet_device_list_dialog);
        final ArrayList<MainBottomSheetButtonEntity> entities = MainBottomSheetLayoutParse.parseFileString(jsonString);
        // 每行4个按钮，按钮下标跨行连续
        int j = 0;
        // The row index i is a float, so the loop runs ceil(size/4) times. For example, 10 entries
        // give 10/4f = 2.5, so rows 0, 1 and 2 are built.
        for (float i = 0; i < entities.size() / 4f; i++) {
            LinearLayout lineLayout = new LinearLayout(mContext);
            LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lineLayoutParams.setMargins(0, ScreenUtil.dip2px(mContext, 14), 0, ScreenUtil.dip2px(mContext, 14));
            lineLayout.setLayoutParams(lineLayoutParams);
            lineLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Every row gets dividers between its cells, inset by 8dp.
            if (i < entities.size() / 4f) {
                lineLayout.setDividerDrawable(mContext.getResources().getDrawable(R.drawable.main_icon_sheet_split_line));
                lineLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                lineLayout.setDividerPadding(ScreenUtil.dip2px(mContext, 8));
            }
            // j carries over between rows and each row fills up to (i+1)*4, so every row has
            // exactly four cells. With 10 entries, row 2 takes buttons 8 and 9 plus blank cells
            // for j = 10 and 11.
            for (; j < (i + 1) * 4; j++) {
                if (j < entities.size()) {
                    final MainBottomSheetButtonEntity mainBottomSheetButtonEntity = entities.get(j);
                    final ViewGroup viewGroup = (ViewGroup) View.inflate(mContext, R.layout.item_bottom_sheet_botton, null);
                    ImageView imageView = (ImageView) viewGroup.getChildAt(0);
                    TextView textView = (TextView) viewGroup.getChildAt(1);

                    // Keeps this button's views so showLockedStatus can restyle it; if several
                    // entries share this identifier, the last one wins.
                    if(mainBottomSheetButtonEntity.getIdentifier().equals("order_locked")) {
                        iv_locked = imageView;
                        tv_locked = textView;
                    }

                    // The icon is resolved by its drawable resource name from the JSON.
                    imageView.setImageResource(ResourceUtil.getResId(mContext, mainBottomSheetButtonEntity.getImageResName(), "drawable"));
                    textView.setText(mainBottomSheetButtonEntity.getTitle());
                    // The entity rides on the view as its tag, and the click reads it back for
                    // bottomSheetClick.
                    viewGroup.setTag(mainBottomSheetButtonEntity);
                    viewGroup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bottomSheetClick((MainBottomSheetButtonEntity) viewGroup.getTag());
                        }
                    });
                    // Zero width with weight 1 splits each row into four equal cells.
                    viewGroup.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                    lineLayout.addView(viewGroup);
                } else {
                    View view = new View(mContext);
                    // The blank filler also has weight 1, so a short last row keeps the same
                    // button widths as full rows.
                    view.setLayoutParams(new LinearLayout.LayoutParams(0, 1, 1));
                    lineLayout.addView(view);
                }
            }
            contentView.addView(lineLayout);
        }

        // 初始化设备详细信息底部弹窗
        bottomSheetDialogLocationDetails = new BottomSheetDialog(mContext);
        // 添加布局到弹窗
        bottomSheetDialogLocationDetails.setContentView(contentView);
    }

    /**
     * 根据车锁状态改变底部弹窗锁车按钮样式
     */
    private void showLockedStatus() {
        // The button offers the opposite action: a locked device shows the unlock label, and an
        // unlocked one shows lock.
        if (mIsLocked) {
            iv_locked.setImageResource(R.drawable.main_icon_sheet_shefang);
            tv_locked.setText(R.string.unlock_device);
        } else {
            iv_locked.setImageResource(R.drawable.main_icon_sheet_chefang);
            tv_locked.setText(R.string.lock_device);
        }
    }


    /**
     * 底部弹窗按钮点击
     */
    public void bottomSheetClick(MainBottomSheetButtonEntity mainBottomSheetButtonEntity) {
        if ("order_locked".equals(mainBottomSheetButtonEntity.getIdentifier())) {
            // Sending needs a lock order for the currently selected TerId with a non-empty
            // OrderCode. Before that reply arrives, or when it belongs to another device, a toast
            // says the data is not loaded. While an order is in flight, taps do nothing.
            if (mLockedDeviceOrder == null
                    || TextUtils.isEmpty(mLockedDeviceOrder.OrderCode)
                    || mLockedDeviceOrder.TerId != mSelectedEntity.TerId) {
                if(!mIsLoadingSendLockedOrder) {
                    // 数据未加载
                    MyToast.makeText(R.string.un_get_locked_msg);
                }
            } else if(!mIsLoadingSendLockedOrder) {
                // Flips the stored value before sending: "1" (locked) becomes "0" to unlock, and
                // any value other than "0" becomes "0". mIsLocked stays unchanged until the result
                // observer runs.
                mLockedDeviceOrder.OrderValue = mLockedDeviceOrder.OrderValue.equals("0") ? "1" : "0";
                mDeviceViewModel.sendOrderLocked(mLockedDeviceOrder);
                mIsLoadingSendLockedOrder = true;
            }
        } else if ("current_playback".equals(mainBottomSheetButtonEntity.getIdentifier())) {
            if (mSelectedEntity != null) {
                Device device = mSelectedEntity.castToDevice();
                // A latitude or longitude of exactly 0, TerId -1 or an empty name counts as having
                // no position.
                if (device == null || device.getLat() == 0 || device.getLon() == 0 || device.getTerId() == -1 || TextUtils.isEmpty(device.getTerName())) {
                    MyToast.makeText(R.string.device_no_position_info);
                } else {
                    Intent intent = new Intent(mContext, RealtimeTrajectoryActivity.class);
                    intent.putExtra("mDevice", device);
                    if(mContext instanceof DevicelistActivity) {
                        intent.putExtra("isFromDeviceList", true);
                    }
                    mContext.startActivity(intent);
                }
            }
        } else if ("playback".equals(mainBottomSheetButtonEntity.getIdentifier())) {

            Intent intent = new Intent(mContext, PlaybackActivity.class);
            // The playback title falls back to the IMEI when the name is null or empty.
            if (mSelectedEntity.TerName != null && !mSelectedEntity.TerName.equals("")) {
                intent.putExtra("TerName", mSelectedEntity.TerName);
            } else {
                intent.putExtra("TerName", mSelectedEntity.IMEI);
            }
            intent.putExtra("mDevice", mSelectedEntity.castToDevice());
            intent.putExtra("terId", mSelectedEntity.TerId);
            if(mContext instanceof DevicelistActivity) {
                intent.putExtra("isFromDeviceList", true);
            }
            mContext.startActivity(intent);
        } else if ("order_text".equals(mainBottomSheetButtonEntity.getIdentifier())) {
            Intent intent = new Intent(mContext, DeviceManagerActivity.class);
            intent.putExtra("terId", mSelectedEntity.TerId);
            LogUtil.e("terId-1", mSelectedEntity.TerId + "");
            if(mContext instanceof DevicelistActivity) {
                intent.putExtra("isFromDeviceList", true);
            }
            mContext.startActivity(intent);
        } else if ("goto_tracking".equals(mainBottomSheetButtonEntity.getIdentifier())) {
            // Same no-position rule as current_playback, without the name check.
            if (mSelectedEntity == null || mSelectedEntity.TerId == -1 || mSelectedEntity.castToDevice().getLat() == 0 || mSelectedEntity.castToDevice().getLon() == 0) {
                MyToast.makeText(R.string.device_no_position_info);
            } else {
                Intent intent = new Intent(mContext, NavigationActivity.class);
                intent.putExtra("terId", mSelectedEntity.TerId);
                if(mContext instanceof DevicelistActivity) {
                    intent.putExtra("isFromDeviceList", true);
                }
                mContext.startActivity(intent);
            }
        } else if ("moving_data".equals(mainBottomSheetButtonEntity.getIdentifier())) {
            // moving_data, find_car and no_key_Start only show a still-in-development toast.
            // Identifiers matching no branch do nothing.
            MyToast.makeText(mContext.getString(R.string.developing_please_wait));
        } else if ("device_info".equals(mainBottomSheetButtonEntity.getIdentifier())) {
            // Opens only for a selected device whose TerId is not -1; otherwise the tap does
            // nothing.
            if (mSelectedEntity != null && mSelectedEntity.TerId != -1) {
                Intent intent = new Intent(mContext, DeviceInfoActivity.class);
                intent.putExtra("terId", mSelectedEntity.TerId);
                if(mContext instanceof DevicelistActivity) {
                    intent.putExtra("isFromDeviceList", true);
                }
                mContext.startActivity(intent);
            }
        } else if ("find_car".equals(mainBottomSheetButtonEntity.getIdentifier())) {
            MyToast.makeText(mContext.getString(R.string.developing_please_wait));
        } else if ("no_key_Start".equals(mainBottomSheetButtonEntity.getIdentifier())) {
            MyToast.makeText(mContext.getString(R.string.developing_please_wait));
        }
    }

    /**
     * 在线车辆状态改变监听
     */
    private Observer<ModuleResult<OneKeyFenceAndLockedEntity>> mOneKeyFenceAndLockedObserver = new Observer<ModuleResult<OneKeyFenceAndLockedEntity>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<OneKeyFenceAndLockedEntity> oneKeyFenceAndLockedEntityModuleResult) {
            // A reply is taken only when it holds an order for the selected TerId with a non-empty
            // code; then OrderValue "1" means locked. Any other reply shows the unlocked state and
            // keeps the earlier mLockedDeviceOrder, which bottomSheetClick's TerId check then
            // refuses to send for this device.
            final OneKeyFenceAndLockedEntity entity = oneKeyFenceAndLockedEntityModuleResult.data;
            DeviceOrder deviceOrder = entity.deviceOrder;
            if (deviceOrder != null && deviceOrder.TerId == mSelectedEntity.TerId && !TextUtils.isEmpty(deviceOrder.OrderCode)) {
                mLockedDeviceOrder = deviceOrder;
                if (deviceOrder.OrderValue.equals("1")) {
                    mIsLocked = true;
                } else {
                    mIsLocked = false;
                }
            } else {
                if (deviceOrder != null) {
                    mIsLocked = false;
                } else {
                    mIsLocked = false;
                }
            }
            showLockedStatus();
        }
    };

    /**
     * 设备解锁锁车结果监听
     */
    private Observer<ModuleResult<OrderResult>> mSendOrderLockedResult = new Observer<ModuleResult<OrderResult>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<OrderResult> orderResultModuleResult) {
            final OrderResult data = orderResultModuleResult.data;
            String text = data.getMsg();
            boolean isSuccess = true;
            // Success needs a message, the success flag, and the order still belonging to the
            // selected device. Success with a different selected device falls through to the next
            // branch and counts as a failure.
            if (text != null && data.isIsSuccess() && mLockedDeviceOrder.TerId == mSelectedEntity.TerId) {
                // mIsLocked follows the value just sent: "0" means unlocked.
                if (mLockedDeviceOrder.OrderValue.equals("0")) {
                    mIsLocked = false;
                } else {
                    mIsLocked = true;
                }
                MyToast.makeText(data.getMsg());
            } else if (data.getMsg() != null) {
                isSuccess = false;
                MyToast.makeText(data.getMsg());

            } else {
                isSuccess = false;
                // With no message at all, a generic failure text is shown.
                MyToast.makeText(R.string.api_address_fail);

            }
            if (!isSuccess) {
                // Undoes bottomSheetClick's flip, so the next tap retries the same action. For
                // example, locked "1" was sent as "0", and a failure restores "1".
                mLockedDeviceOrder.OrderValue = mLockedDeviceOrder.OrderValue.equals("0") ? "1" : "0";
            }
            // Cleared in every branch so the lock button accepts taps again.
            mIsLoadingSendLockedOrder = false;
            showLockedStatus();
        }
    };

    /**
     * item控件
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_device_state;
        ImageView iv_device_state;
        TextView tv_terName;
        TextView tv_imei;
        ImageView iv_more_btn;
        LinearLayout ll_item_content;

        /**
         * Finds each row view once per holder, so binding does no lookups.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            tv_terName = (TextView) itemView.findViewById(R.id.tv_terName);
            tv_imei = (TextView) itemView.findViewById(R.id.tv_imei);
            tv_device_state = (TextView) itemView.findViewById(R.id.tv_device_state);
            iv_device_state = (ImageView)itemView.findViewById(R.id.iv_device_state);
            iv_more_btn = (ImageView) itemView.findViewById(R.id.iv_more_btn);
            ll_item_content = (LinearLayout) itemView.findViewById(R.id.ll_item_content);
        }
    }
}
