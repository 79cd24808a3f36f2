/*
 * Shows the user's followed friends in a vertical list with pull-to-refresh. getData sends an
 * empty FollowFriendDto through FriendInterface.followFriendList, and the list appears only when a
 * FollowListEvent arrives on EventBus. refreshFriendItem handles that event on the main thread and
 * replaces the adapter data with the page content. Registration in onCreateView comes before
 * getData and is undone in onDestroyView, so events posted while the view is gone are not
 * received. Each event replaces the list; nothing is appended.
 */
package com.elnorex.phonelocation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.InterfaceManager.FriendInterface;
import com.elnorex.phonelocation.adapter.FriendDynamicAdapter;
import com.elnorex.phonelocation.bean.eventbus.FollowListEvent;
import com.elnorex.phonelocation.net.net.PagedList;
import com.elnorex.phonelocation.net.net.common.dto.FollowFriendDto;
import com.elnorex.phonelocation.net.net.common.vo.UserVO;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class FriendDynamicFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener {
    private RecyclerView recycler;
    private RelativeLayout rlNoData;
    private SmartRefreshLayout swipeToLoadLayout;

    private FriendDynamicAdapter adapter;

    /**
     * Argument keys written by newInstance; the arguments bundle is kept by the framework when it
     * re-creates the fragment.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * The framework re-creates fragments through this no-argument constructor, so inputs must
     * travel in the arguments bundle, as newInstance does.
     */
    public FriendDynamicFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FriendDynamicFragment.
     */
    public static FriendDynamicFragment newInstance(String param1, String param2) {
        FriendDynamicFragment fragment = new FriendDynamicFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend_dynamic, container, false);
        // Registering before getData ensures a reply posted right after the request is still
        // delivered to this fragment.
        EventBus.getDefault().register(this);
        initView(view);
        getData();
        return view;
    }

    private void getData() {
        // A new DTO with default fields is sent on each load and refresh.
        FollowFriendDto dto = new FollowFriendDto();
        FriendInterface.followFriendList(dto);
    }

    private void initView(View view) {

        recycler = view.findViewById(R.id.recycler);
        rlNoData = view.findViewById(R.id.rl_empty_data);
        swipeToLoadLayout = view.findViewById(R.id.swipeToLoadLayout);

        adapter = new FriendDynamicAdapter(context);
        recycler.setAdapter(adapter);
        recycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        swipeToLoadLayout.setOnRefreshListener(this);

    }



    @Subscribe(threadMode = ThreadMode.MainThread)
    public void refreshFriendItem(FollowListEvent event) {
        // A null event returns before finishRefresh, so a pull in progress keeps spinning.
        if (event == null) return;
        PagedList<UserVO> list = event.getList();
        // The whole adapter list is replaced with this page's content rather than appended to.
        adapter.setDatas(list.getContent());
        swipeToLoadLayout.finishRefresh();
        // Visibility follows the adapter's count after replacement, e.g. an empty page shows the
        // no-data view.
        rlNoData.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    public void refresh() {
        getData();
    }



    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // A pull repeats the same request; the spinner stops when the next FollowListEvent is
        // handled.
        refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

}
