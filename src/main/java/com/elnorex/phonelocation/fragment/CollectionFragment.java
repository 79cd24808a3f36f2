/*
 * Shows the names of the files in the app's file cache directory as a vertical list with
 * pull-to-refresh. getData lists the directory on a network IO executor thread and posts the names
 * as a VideoEvent. refreshFriendItem receives that event on the main thread, fills the adapter,
 * ends the refresh animation and toggles the empty-state view. Registration with EventBus happens
 * in onCreateView before the first getData, so the first result is not missed.
 */
package com.elnorex.phonelocation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.elnorex.ad.FileUtil;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.adapter.CollectionAdapter;
import com.elnorex.phonelocation.bean.eventbus.VideoEvent;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.util.PathUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;

public class CollectionFragment extends BaseFragment implements OnRefreshListener {

    private ImageView btAdd;
    private RecyclerView recycler;
    private RelativeLayout rlNoData;
    private SmartRefreshLayout swipeToLoadLayout;
    private CollectionAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collection, container, false);
        // Registered here and unregistered in onDestroyView; while registered, every VideoEvent
        // reaches refreshFriendItem.
        EventBus.getDefault().register(this);
        // initView must run before getData so the adapter and layouts exist by the time the event
        // is handled.
        initView(view);
        getData();
        return view;
    }

    protected void initView(View view) {
        btAdd = view.findViewById(R.id.btAdd);
        recycler = view.findViewById(R.id.recycler);
        rlNoData = view.findViewById(R.id.rl_empty_data);
        swipeToLoadLayout = view.findViewById(R.id.swipeToLoadLayout);

        adapter = new CollectionAdapter(context);
        recycler.setAdapter(adapter);
        recycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        swipeToLoadLayout.setOnRefreshListener(this);
        btAdd.setOnClickListener(v -> {
        });

    }

    public void getData() {

        // The directory is read off the main thread; the result comes back only through EventBus,
        // not by a direct callback.
        AppExecutors.runNetworkIO(() -> {
            List<String> list = FileUtil.getFilesAllName(PathUtil.getFileCacheDir());
            EventBus.getDefault().post(new VideoEvent(list));
        });
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void refreshFriendItem(VideoEvent event) {
        // The no-data view follows the adapter's item count after setDatas, so an empty directory
        // shows it.
        if (event == null) return;
        List<String> list = event.getList();
        adapter.setDatas(list);
        // Also called after the first load, when no pull was in progress.
        swipeToLoadLayout.finishRefresh();
        rlNoData.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Reloads the whole directory listing; there is no paging.
     */
    public void refresh() {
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

}
