/*
 * Shows offline application records for one zhaopinhui as a paged pull-to-refresh list, with no
 * state filters. On creation the view is built, then the first entry of the offline zhaopinhui
 * list is fetched and its id drives getData. callBack only appends, so each path that restarts
 * from page 0 (pull-down and the chooser) clears the adapter and restores pull-up itself before
 * calling getData. Pull-up advances mPage and appends the result, and the failure callbacks roll
 * mPage back.
 */
package com.brivenia.company.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brivenia.common.net.CloudUserAppService;
import com.brivenia.common.net.SocketCallBack;
import com.brivenia.common.net.bean.BeanMianshiRecord;
import com.brivenia.common.util.Tools;
import com.brivenia.company.BaseFragment;
import com.brivenia.company.MyApplication;
import com.brivenia.company.R;
import com.brivenia.company.activity.resume.ResumeChooseZhaopinhuiActivity;
import com.brivenia.company.adapter.ResumeListZhaopinhuiAdapter;
import com.brivenia.company.util.NoDoubleClickUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import info.sep.modules.app.user.rpc.CloudUserApp;

import java.util.ArrayList;
import java.util.List;

public class ResumeListZhaopinhuiOfflineFragment extends BaseFragment {
    /**
     * Page size sent with every getOfflineApplyBox request.
     */
    private static final int sPageSize = 10;

    private PullToRefreshListView mListView;

    private ResumeListZhaopinhuiAdapter mAdapter;

    /**
     * Zero-based page index. Pull-up raises it, pull-down and a newly chosen zhaopinhui reset it
     * to 0, and failures step it back.
     */
    private int mPage = 0;

    /**
     * The only filter sent with the offline request. It stays 0 until the first entry loads or one
     * is chosen.
     */
    private int mZhaopinhuiId = 0;

    private String mZhaopinhuiName = "";

    private TextView mTxtZhaopinhuiName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view;
        view = inflater.inflate(R.layout.fragment_resume_list_zhaopinhui_offline, container, false);
        // initView runs first because the zhaopinhui callback writes to mTxtZhaopinhuiName and
        // getData uses mListView and mAdapter.
        initView(view);

        getZhaopinhuiList();

        return view;
    }

    private void initView(View view) {
        mListView = (PullToRefreshListView) view.findViewById(R.id.resume_listview);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mAdapter = new ResumeListZhaopinhuiAdapter(this);
        mListView.setAdapter(mAdapter);
        View empty = LayoutInflater.from(getActivity()).inflate(R.layout.layout_list_empty, null);
        ((TextView) empty.findViewById(R.id.txt_empty)).setText("暂无简历");
        mListView.setEmptyView(empty);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPage = 0;
                // The mode goes back to BOTH because an empty later page switches it to pull-down
                // only. The adapter is cleared here because callBack never clears it.
                mListView.setMode(PullToRefreshBase.Mode.BOTH);
                mAdapter.clear();
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPage++;
                getData();
            }
        });

        view.findViewById(R.id.layout_zhaopinhui_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NoDoubleClickUtils.isDoubleClick()) {
                    // Registered before the chooser opens. choose swaps the id and name,
                    // re-enables pull-up, clears the rows and reloads page 0.
                    ResumeChooseZhaopinhuiActivity.setChooseZhaopinhuiCallback(new ResumeChooseZhaopinhuiActivity.IChooseZhaopinhuiCallback() {
                        @Override
                        public void choose(long zhaopinhuiId, String zhaopinhuiName) {
                            mZhaopinhuiId = (int) zhaopinhuiId;
                            mZhaopinhuiName = zhaopinhuiName;
                            mTxtZhaopinhuiName.setText(mZhaopinhuiName);
                            mListView.setMode(PullToRefreshBase.Mode.BOTH);
                            mAdapter.clear();
                            mPage = 0;
                            getData();
                        }
                    });
                    // Passes 1 where the online list passes 0.
                    ResumeChooseZhaopinhuiActivity.openActivity(getActivity(), 1);
                }
            }
        });
        mTxtZhaopinhuiName = (TextView) view.findViewById(R.id.txt_zhaopinhui_name);
    }

    private void getData() {
        CloudUserAppService.getInstance().getOfflineApplyBox(getContext(), MyApplication.getmToken(), mPage, sPageSize, mZhaopinhuiId, new SocketCallBack<CloudUserApp.ApplyListResInfo>() {
            @Override
            public void callBack(CloudUserApp.ApplyListResInfo result) {
                // Ends the pull indicator first, whatever the page holds.
                mListView.onRefreshComplete();
                List<BeanMianshiRecord> listData = new ArrayList<>();
                // Rows are appended on every page, page 0 included, which relies on callers
                // clearing the adapter first. The first load after creation starts from a new,
                // empty adapter. An empty page 0 shows no toast and keeps the mode, leaving the
                // empty view.
                if (result.getApplyInfosCount() > 0) {
                    for (int i = 0; i < result.getApplyInfosCount(); i++) {
                        BeanMianshiRecord bean = new BeanMianshiRecord();
                        CloudUserApp.ApplyInfo applyInfo = result.getApplyInfos(i);
                        bean.name = applyInfo.getStudent();
                        bean.sex = applyInfo.getSex();
                        bean.userIcon = applyInfo.getHeadImage();
                        bean.special = applyInfo.getSpecial();
                        bean.school = applyInfo.getSchool();
                        bean.jobName = applyInfo.getJobName();
                        bean.resumeType = applyInfo.getResumeType();
                        bean.resumeUrl = applyInfo.getResumeUrl();
                        bean.memorandum = applyInfo.getMemorandum();
                        bean.state = applyInfo.getState();
                        bean.interviewTime = applyInfo.getTime();
                        bean.signState = applyInfo.getSignState();
                        bean.stateText = applyInfo.getSignStateText();
                        bean.type = 1;// 离线
                        listData.add(bean);
                    }
                    if (listData != null && listData.size() > 0) {
                        mAdapter.addData(listData);
                    }
                } else {
                    // An empty page after the first shows "没有更多了" and limits the list to
                    // pull-down. mPage stays at the empty page, and a later pull-down or another
                    // fair resets it to 0 and turns pull-up back on.
                    if (mPage > 0) {
                        Tools.showToast(getActivity(), "没有更多了");
                        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                }
            }

            @Override
            public void callBackError(String msg) {
                mListView.onRefreshComplete();
                Tools.showToast(getContext(), msg);
                // Stepping back after a failed pull-up makes the next pull-up ask for the same
                // page again. Page 0 stays at 0.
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

    private void getZhaopinhuiList() {
        // Same first-entry lookup as the online list, but against the offline list. With no entry
        // nothing is loaded, and failures only show a toast.
        CloudUserAppService.getInstance().getOfflineZphTextList(getContext(), MyApplication.getmToken(), 0, 1, new SocketCallBack<CloudUserApp.ZphTextListResInfo>() {
            @Override
            public void callBack(CloudUserApp.ZphTextListResInfo result) {
                if (result.getZphTextResCount() > 0) {
                    CloudUserApp.ZphTextRes zphTextRes = result.getZphTextRes(0);
                    mZhaopinhuiId = (int) zphTextRes.getZhaopinhuiId();
                    mZhaopinhuiName = zphTextRes.getZhaopinghuiName();
                    mTxtZhaopinhuiName.setText(mZhaopinhuiName);
                    getData();
                }
            }

            @Override
            public void callBackError(String msg) {
                Tools.showToast(getContext(), msg);
            }

            @Override
            public void callSystem(String msg) {
                Tools.showToast(getContext(), msg);
            }
        });
    }

}
