/*
 * Loads pages of entries from CloudZphAppService.getZphList for the state value given to
 * getInstance, and shows them in a pull-to-refresh list with a custom empty image and text. The
 * reply callback copies each ZphDetailResInfo into a BeanZhaopinhui, then either replaces
 * mListData (page 0) or appends to it. After that it notifies the adapter that was built over
 * mListData. Pull-down resets mPage to 0, pull-up raises it, and the failure callbacks lower it
 * again after a failed pull-up.
 */
package com.brivenia.company.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivenia.common.net.CloudZphAppService;
import com.brivenia.common.net.SocketCallBack;
import com.brivenia.common.net.bean.BeanZhaopinhui;
import com.brivenia.common.util.Tools;
import com.brivenia.company.BaseFragment;
import com.brivenia.company.MyApplication;
import com.brivenia.company.R;
import com.brivenia.company.adapter.ZhaopinhuiAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import info.sep.modules.app.zph.rpc.CloudZphApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 招聘会Fragment
 */
public class HomeZhaopinhuiListFragment extends BaseFragment {

    private PullToRefreshListView mListView;
    private ZhaopinhuiAdapter mAdapter;

    /**
     * Zero-based page index. It is raised before a pull-up request and lowered on failure.
     */
    private int mPage = 0;
    private final static int sPageSize = 10;    // 默认拉取的数量
    /**
     * The list handed to ZhaopinhuiAdapter at construction; the reply callback fills it and then
     * calls notifyDataSetChanged.
     */
    private List<BeanZhaopinhui> mListData = new ArrayList<>();
    /**
     * Filter value sent with every request; it is set only through getInstance and is 0 otherwise.
     */
    private int state = 0;

    /**
     * Sets state directly on the new instance, so the value comes only from this factory call.
     */
    public static HomeZhaopinhuiListFragment getInstance(int state) {
        HomeZhaopinhuiListFragment fragment = new HomeZhaopinhuiListFragment();
        fragment.state = state;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_zhaopinhui_list, container, false);
        initView(view);
        // The first request is sent as soon as the view exists, and it asks for page 0.
        initData();
        return view;
    }


    private void initView(View view) {
        mListView = (PullToRefreshListView) view.findViewById(R.id.listview);
        mAdapter = new ZhaopinhuiAdapter(this, mListData);
        mListView.setAdapter(mAdapter);
        mListView.setMode(PullToRefreshListView.Mode.BOTH);

        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_list_empty, null);
        ImageView imgEmpty = (ImageView) emptyView.findViewById(R.id.img_empty);
        imgEmpty.setImageResource(R.drawable.icon_empty_05);
        TextView txtEmpty = (TextView) emptyView.findViewById(R.id.txt_empty);
        txtEmpty.setText("招聘会正在筹划中，敬请持续关注");
        mListView.setEmptyView(emptyView);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Page 0 makes the reply callback clear the old entries before adding new ones.
                mPage = 0;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Raised before the request; the failure callbacks lower it again.
                mPage++;
                initData();

            }
        });
    }


    private void initData() {

        CloudZphAppService.getInstance().getZphList(getContext(), MyApplication.getmToken(),
                mPage, HomeZhaopinhuiListFragment.sPageSize, state,
                new SocketCallBack<CloudZphApp.ZphListResInfoList>() {
                    @Override
                    public void callBack(CloudZphApp.ZphListResInfoList result) {
                        // Stops the refresh indicator before handling the data.
                        mListView.onRefreshComplete();
                        // Each reply is converted into a fresh list first, so an empty reply
                        // yields an empty list rather than null.
                        List<BeanZhaopinhui> listData = new ArrayList<>();
                        if (result.getZphDetailResInfoCount() > 0) {
                            for (int i = 0; i < result.getZphDetailResInfoCount(); i++) {
                                BeanZhaopinhui bean = new BeanZhaopinhui();
                                CloudZphApp.ZphDetailResInfo info = result.getZphDetailResInfo(i);
                                // The id, state and check state come back as wider numbers and are
                                // narrowed to int with a cast.
                                bean.zhaopinhuiId = (int) info.getZhaopinhuiId();
                                bean.name = info.getZhaopinghuiName();
                                bean.time = info.getTime();
                                bean.logopath = info.getLogoPath();
                                bean.state = (int) info.getState();
                                bean.statetext = info.getStateText();
                                bean.detail = info.getDetail();
                                bean.baomingState = (int) info.getCheckState();
                                bean.baomingStateText = info.getCheckStateText();
                                listData.add(bean);
                            }
                        }

                        if (mPage >= 1) {
                            // On later pages, an empty reply changes nothing: no rows are added,
                            // there is no toast, and mPage keeps its raised value.
                            if (listData != null && listData.size() > 0) {
                                mListData.addAll(listData);
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // Page 0 clears both mListData and the adapter's own data before
                            // refilling, so a pull-down fully replaces what was shown.
                            mListData.clear();
                            mAdapter.clearData();
                            if (listData != null && listData.size() > 0) {
                                mListData.addAll(listData);
                                mAdapter.notifyDataSetChanged();
                            }
                        }

                    }

                    @Override
                    public void callBackError(String msg) {
                        mListView.onRefreshComplete();
                        Tools.showToast(getContext(), msg);
                        // Rolls back a failed pull-up so the next pull-up requests the same page
                        // again.
                        if (mPage >= 1) {
                            mPage--;
                        }
                    }

                    @Override
                    public void callSystem(String msg) {
                        mListView.onRefreshComplete();
                        Tools.showToast(getContext(), msg);
                        if (mPage >= 1) {
                            mPage--;
                        }
                    }
                });
    }



}
