/*
 * Shows the user's paged friend list with pull-to-refresh and load-more, plus actions for each
 * friend. Loads go through FriendInterface.friendList; friendEventBus handles each
 * PagedList<UserVO> event, replacing or appending by LOAD_TYPE. Tapping a friend asks the server
 * whether that friend shares location, then opens it or offers a request. Long-press offers
 * follow, unfollow, a remark or setting a care contact; FollowEvent replies update the row. The
 * chosen row's index and UserVO sit in fields that these flows share, so each reply updates the
 * last row chosen.
 */
package com.elnorex.phonelocation.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.elnorex.phonelocation.Constants;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.AddFriendActivity;
import com.elnorex.phonelocation.activity.InterfaceManager.FriendInterface;
import com.elnorex.phonelocation.activity.InterfaceManager.LocationInterface;
import com.elnorex.phonelocation.activity.location.LocationActivity2;
import com.elnorex.phonelocation.activity.setting.PayActivity;
import com.elnorex.phonelocation.adapter.FriendAdapter;
import com.elnorex.phonelocation.bean.eventbus.FollowEvent;
import com.elnorex.phonelocation.bean.eventbus.ReplyAskForFriendLocationMsg;
import com.elnorex.phonelocation.bean.eventbus.RequestFriendEvent;
import com.elnorex.phonelocation.bean.eventbus.RequestLocationEvent;
import com.elnorex.phonelocation.dialog.DialogFragmentHelper;
import com.elnorex.phonelocation.dialog.DialogTextViewBuilder;
import com.elnorex.phonelocation.help.FreeExpireHelp;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.PagedList;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.net.net.common.dto.IsUserLocationSharedDto;
import com.elnorex.phonelocation.net.net.common.dto.UpdateFriendRemarkDto;
import com.elnorex.phonelocation.net.net.common.vo.UserVO;
import com.elnorex.phonelocation.net.net.constants.FeatureEnum;
import com.elnorex.phonelocation.util.SPUtils;
import com.elnorex.phonelocation.util.T;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class FriendFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {

    private RecyclerView recycler;
    private RelativeLayout rlNoData;
    private SmartRefreshLayout swipeToLoadLayout;

    /**
     * Zero-based page to request; refresh resets it to 0 and onLoadMore increments it before
     * sending.
     */
    private int pageIndex = 0;
    private int REFRESH = 0;//标记刷新
    private int LOADMORE = 1;//标记加载更多
    /**
     * Tells friendEventBus whether the arriving page replaces the list or is appended; it is set
     * before each request is sent.
     */
    private int LOAD_TYPE = REFRESH;//默认刷新状态
    private LinearLayout llAdd;
    private FriendAdapter adapter;

    /**
     * 长按效果
     */
    private int position;
    /**
     * Row last tapped or long-pressed; dialog actions and FollowEvent replies act on it, so it
     * must be set before any of them run.
     */
    private UserVO userVO;//临时对象
    private LinearLayout addContainer;
    /**
     * Target follow state of a pending follow request, applied to userVO when a FollowEvent
     * arrives and friendRemark is null.
     */
    private boolean isFollow;//关注状态
    /**
     * Non-null only while a remark update is pending; refreshFriendItem uses it to tell remark
     * replies from follow replies.
     */
    private String friendRemark;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend, container, false);
        EventBus.getDefault().register(this);
        // -1 marks that no row has been chosen yet.
        position = -1;
        initView(view);
        getData();
        return view;
    }


    public void initView(View view) {

        recycler = view.findViewById(R.id.recycler);
        addContainer = view.findViewById(R.id.addContainer);
        rlNoData = view.findViewById(R.id.rl_empty_data);
        llAdd = view.findViewById(R.id.llAdd);
        view.findViewById(R.id.btAdd).setOnClickListener(this);
        swipeToLoadLayout = view.findViewById(R.id.swipeToLoadLayout);

        adapter = new FriendAdapter(getContext());
        recycler.setAdapter(adapter);
        recycler.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        recycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter.setItemLongClickListener(new FriendAdapter.OnClickLongListener() {
            @Override
            public void onItemLongClickListener(View v, int position) {
                FriendFragment.this.position = position;
                // Both the index and the object are kept so a later FollowEvent can update this
                // row in place.
                userVO = adapter.getDatas().get(FriendFragment.this.position);
                showListDialog();
            }

            @Override
            public void onItemClickListener(View view, int position) {
                FriendFragment.this.position = position;
                userVO = adapter.getDatas().get(FriendFragment.this.position);
                String phone = userVO.getUserName();
                // The location is opened or requested only after the server confirms that the
                // friend shares location; the callback runs on the main thread.
                requestGetShareApi(phone, () -> {
                    locationFriend(phone);
                });

            }
        });

        isFollow = false;
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);

        llAdd.setOnClickListener(view1 -> {
            // Adding friends is gated: when payment is needed and the LOCATION feature cannot be
            // used, the pay screen opens instead of AddFriendActivity.
            if (FreeExpireHelp.isNeedPay() && !CacheUtils.canUse(FeatureEnum.LOCATION)) {
                startActivity(new Intent(getActivity(), PayActivity.class));
            } else {
                AddFriendActivity.startIntent(getActivity(),"");
            }
        });
    }


    private void locationFriend(String phone) {//查看对方位置
        //先判断有无应答并且对方同意
        if (Constants.agreeMsgList.size() != 0) {
            for (int i = 0; i < Constants.agreeMsgList.size(); i++) {
                ReplyAskForFriendLocationMsg replyMessage = Constants.agreeMsgList.get(i);
                if (replyMessage.getFriendUserName().equals(userVO.getUserName())) {
                    // Removal inside the loop is followed by return, so iteration never continues
                    // over the shifted list.
                    Constants.agreeMsgList.remove(replyMessage);
                    LocationActivity2.startIntent(context, userVO.getUserName());
                    return;
                }
            }
        }
        // Without a stored agreement the user is asked whether to send a location request;
        // requestLocationEvent reports the outcome when a RequestLocationEvent arrives.
        new DialogTextViewBuilder.Builder(context, "温馨提示",
                "查看好友位置需征求对方同意才能查看，是否发送请求信息", "发送")
                .twoButton("取消")
                .isCancelable()
                .listener(new DialogTextViewBuilder.ListenerRealize() {
                    @Override
                    public void oneClick() {
                        LocationInterface.requestGetLocation(phone, 0);
                    }
                }).build(false);
    }

    /**
     * Callback run on the main thread when the server reports the friend's location as shared.
     */
    interface AllowGetLocation{
        void allow();
    }

    private void requestGetShareApi(String phone, AllowGetLocation allowGetLocation) {
        // The progress dialog stays up until the UI-thread block below hides it.
        showProgress();
        // The blocking HTTP call runs on its own thread because Android forbids network access on
        // the main thread.
        new Thread(() ->{
            DataResponse<Boolean> dataResponse = HttpUtils.getInstance()
                    .getService(CommonApiService.class)
                    .isUserLocationShared(new IsUserLocationSharedDto(phone));
            FragmentActivity activity = getActivity();
            // If the fragment has no activity by then, no UI callback runs.
            if (activity == null) return;
            activity.runOnUiThread(() ->{
                hideProgress();
                // A null response gets a generic retry message, an unsuccessful one the server's
                // own message.
                if (dataResponse == null) {
                    T.showShort(getActivity(),"请求失败，请重试");
                    return;
                }
                if (!dataResponse.success()) {
                    T.showShort(getActivity(),dataResponse.getMessage());
                    return;
                }
                // True runs the callback; false shows a dialog that the friend has turned off
                // location and track sharing.
                if (dataResponse.getData()) {
                    allowGetLocation.allow();
                } else {
                    new DialogTextViewBuilder.Builder(context, "无法查询数据",
                            "对方已关闭定位和运动轨迹分享", "知道了")
                            .build(false);
                }
            });
        }).start();
    }

    /**
     * 告诉好友位置结果
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestLocationEvent(RequestLocationEvent event) {
        // Shows a confirmation on success, otherwise the event's own message.
        if (event.success()) {
            T.showShort(getActivity(), "已发送请求");
        } else {
            T.showShort(getActivity(), event.getMessage());
        }
    }


    private void showListDialog() {
        int[] id;
        // Followed friends get the unfollow item in place of follow; the remark and care-contact
        // items appear in both cases.
        if (userVO.isFollowed()) {
            id = new int[]{R.string.dialog_friend2, R.string.dialog_friend3, R.string.dialog_friend4};
        } else {
            id = new int[]{R.string.dialog_friend1, R.string.dialog_friend3, R.string.dialog_friend4};
        }
        DialogFragmentHelper.showListAlertDialog(getActivity(), id, which -> {
            // Cases compare which with the same string resource ids passed in id.
            switch (which) {
                case R.string.dialog_friend1://关注
                    showProgress();
                    // isFollow true plus a null friendRemark tells refreshFriendItem to mark the
                    // row as followed when the reply arrives.
                    isFollow = true;
                    friendRemark = null;
                    UpdateFriendRemarkDto dto = new UpdateFriendRemarkDto();
                    dto.setOtherUserName(userVO.getUserName());
                    FriendInterface.followFriend(dto, true);
                    break;
                case R.string.dialog_friend2://取消关注
                    showProgress();
                    isFollow = false;
                    friendRemark = null;
                    UpdateFriendRemarkDto dto2 = new UpdateFriendRemarkDto();
                    dto2.setOtherUserName(userVO.getUserName());
                    FriendInterface.followFriend(dto2, false);
                    break;
                case R.string.dialog_friend3://备注
                    showEditDialog();
                    break;
                case R.string.dialog_friend4://设为关怀对象
                    // Stores only the friend's user name under the SOSCONTACT key; no server call
                    // is made.
                    SPUtils.setParam("SOSCONTACT", userVO.getUserName());
                    T.showShort(getActivity(), "设置成功！");
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * 备注信息弹框
     */
    private void showEditDialog() {
        DialogFragmentHelper.showEditTextDialog(getActivity(), "备注",
                userVO.getFriendRemark(), userVO.getFriendRemark(),
                friendRemark -> {
                    showProgress();
                    // Set before the request so refreshFriendItem treats the reply as a remark
                    // update, even for an empty entry.
                    this.friendRemark = friendRemark;
                    UpdateFriendRemarkDto dto = new UpdateFriendRemarkDto();
                    dto.setFriendRemark(this.friendRemark);
                    dto.setOtherUserName(userVO.getUserName());
                    FriendInterface.updateFriendRemark(dto);//更新备注
                });
    }

    /**
     * 数据接口请求
     */
    private void getData() {
        // Every load shows the progress dialog; friendEventBus hides it.
        showProgress();
        FriendInterface.friendList(new FriendListDto().setPageIndex(pageIndex));
    }

    public void refresh() {
        // Resetting to page 0 and REFRESH makes the next page replace the adapter data.
        LOAD_TYPE = REFRESH;
        pageIndex = 0;
        getData();
    }


    @Override
    public void onClick(View v) {
        // Same pay gate as the llAdd listener, here for the btAdd button.
        if (FreeExpireHelp.isNeedPay() && !CacheUtils.canUse(FeatureEnum.LOCATION)) {
            startActivity(new Intent(getActivity(), PayActivity.class));
        } else {
            AddFriendActivity.startIntent(getActivity(),"");
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        LOAD_TYPE = LOADMORE;
        // pageIndex moves ahead before the request, e.g. from 0 to 1 for the second page.
        pageIndex++;
        getData();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void refreshFriend(RequestFriendEvent event) {
        // Any RequestFriendEvent reloads from the first page.
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void friendEventBus(PagedList<UserVO> list) {
        hideProgress();
        // A null list hides the progress dialog but leaves any refresh or load-more animation
        // running.
        if (list == null) return;
        // Pages are zero-based: with 3 total pages, load-more stays enabled for pageIndex 0 and 1
        // and turns off at 2.
        swipeToLoadLayout.setEnableLoadMore(pageIndex < list.getTotalPages() - 1);
        if (LOAD_TYPE == REFRESH) {
            adapter.setDatas(list.getContent());
            swipeToLoadLayout.finishRefresh();
        } else {

            // Appends in place and notifies only the new range, e.g. 20 rows plus a 20-row page
            // gives notifyItemRangeInserted(20, 20).
            int positionStart = adapter.getDatas().size();// 刷新开始值
            adapter.getDatas().addAll(list.getContent());
            int itemCount = adapter.getDatas().size();// 刷新后的总数
            adapter.notifyItemRangeInserted(positionStart, itemCount - positionStart);
            swipeToLoadLayout.finishLoadMore();
        }

        rlNoData.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);

    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void refreshFriendItem(FollowEvent event) {
        hideProgress();
        // A remark, even an empty one, means the reply is for a remark edit; null means a follow
        // change using isFollow.
        if (friendRemark == null) {
            userVO.setFollowed(isFollow);
        } else {
            userVO.setFriendRemark(friendRemark);
        }
        // Only the last chosen row is rebound; its UserVO was changed in place above.
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in onCreateView, so events stop reaching this fragment once its
        // views are gone.
        EventBus.getDefault().unregister(this);
    }
}
