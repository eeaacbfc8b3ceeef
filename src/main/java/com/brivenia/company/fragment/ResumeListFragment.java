/*
 * Shows received resumes in a pull-to-refresh list, filtered by a job chosen in
 * ResumeChooseJobActivity and by one of five invitation states picked with buttons. mPage, mJobId
 * and mState are shared by every request getData sends. Each change of filter resets the page to 0
 * and clears the adapter before fetching. The list reloads from page 0 whenever the fragment
 * resumes or becomes visible again. Replies on page 0 replace the adapter contents, while later
 * pages append to them.
 */
package com.brivenia.company.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brivenia.common.net.CloudNormalcyAppService;
import com.brivenia.common.net.SocketCallBack;
import com.brivenia.common.util.Tools;
import com.brivenia.company.BaseFragment;
import com.brivenia.company.MyApplication;
import com.brivenia.company.R;
import com.brivenia.company.activity.resume.ResumeChooseJobActivity;
import com.brivenia.company.adapter.ResumeListAdapter;
import com.brivenia.company.util.NoDoubleClickUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import info.sep.modules.app.normalcy.rpc.CloudNormalcyApp;

/**
 * 简历箱
 */

public class ResumeListFragment extends BaseFragment implements View.OnClickListener {

    private TextView mTxtJobName;
    private PullToRefreshListView mListView;
    private ResumeListAdapter mAdapter;

    /**
     * Zero-based page index, shared by every trigger that calls getData.
     */
    private int mPage = 0;
    private final static int sPageSize = 10;    // 默认拉取的数量
    /**
     * Current state filter; it starts as UNDIPOSED, which matches the default branch in onClick.
     */
    private CloudNormalcyApp.InvitationState mState = CloudNormalcyApp.InvitationState.UNDIPOSED;
    /**
     * Job filter sent to the server; it stays -1 until a job is chosen.
     */
    private int mJobId = -1;
    private String mJobName = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_resume_list, container, false);
        initView(view);
        // Unlike the other lists, there is no request here; the first load comes from onResume.
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Always reloads from page 0 on resume, so returning from another screen shows fresh data.
        mPage = 0;
        getData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only a fragment that has just become visible reloads, and it restarts from page 0.
        if (!hidden) {
            mPage = 0;
            getData();
        }
    }

    private void initView(View view) {
        mListView = (PullToRefreshListView) view.findViewById(R.id.resume_listview);
        mListView.setMode(PullToRefreshListView.Mode.BOTH);
        mAdapter = new ResumeListAdapter(getActivity());
        mListView.setAdapter(mAdapter);

        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_list_empty, null);
        TextView txtEmpty = (TextView) emptyView.findViewById(R.id.txt_empty);
        txtEmpty.setText("暂无简历");

        mListView.setEmptyView(emptyView);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPage = 0;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Raised before the request; the failure callbacks lower it again if the request
                // fails.
                mPage++;
                getData();

            }
        });


        view.findViewById(R.id.layout_zhaopinhui_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NoDoubleClickUtils.isDoubleClick()) {
                    // The callback is registered on ResumeChooseJobActivity before the activity
                    // starts, so a chosen job can reach this fragment.
                    ResumeChooseJobActivity.setChooseJobCallback(new ResumeChooseJobActivity.IChooseJobCallback() {
                        @Override
                        public void choose(long jobId, String jobName) {
                            // The chosen long id is narrowed to int for mJobId.
                            mJobId = (int) jobId;
                            mJobName = jobName;
                            mTxtJobName.setText(mJobName);
                            // The adapter is cleared at once, so rows from the previous job are
                            // gone before the new reply arrives.
                            mAdapter.clear();
                            mPage = 0;
                            getData();
                        }
                    });
                    startActivity(new Intent(getContext(), ResumeChooseJobActivity.class));
                }
            }
        });
        // Assigned after the click listener is set; the listener reads it only when clicked, so by
        // then it is set.
        mTxtJobName = (TextView) view.findViewById(R.id.txt_job_name);




        btnState0 = (Button) view.findViewById(R.id.btn_state_0);
        btnState0.setOnClickListener(this);
        btnState1 = (Button) view.findViewById(R.id.btn_state_1);
        btnState1.setOnClickListener(this);
        btnState2 = (Button) view.findViewById(R.id.btn_state_2);
        btnState2.setOnClickListener(this);
        btnState3 = (Button) view.findViewById(R.id.btn_state_3);
        btnState3.setOnClickListener(this);
        btnState4 = (Button) view.findViewById(R.id.btn_state_4);
        btnState4.setOnClickListener(this);
    }


    private Button btnState0, btnState1, btnState2, btnState3, btnState4;

    /**
     * Does nothing when the clicked state is already active, which avoids a redundant reload.
     * Otherwise it resets all five buttons to the normal style, then highlights the clicked one.
     */
    private void stateChange(View view, CloudNormalcyApp.InvitationState state) {
        if (state != mState) {
            btnState0.setBackgroundResource(R.color.transparent);
            btnState0.setTextColor(getResources().getColor(R.color.gray));
            btnState1.setBackgroundResource(R.color.transparent);
            btnState1.setTextColor(getResources().getColor(R.color.gray));
            btnState2.setBackgroundResource(R.color.transparent);
            btnState2.setTextColor(getResources().getColor(R.color.gray));
            btnState3.setBackgroundResource(R.color.transparent);
            btnState3.setTextColor(getResources().getColor(R.color.gray));
            btnState4.setBackgroundResource(R.color.transparent);
            btnState4.setTextColor(getResources().getColor(R.color.gray));
            Button btn = (Button) view;
            btn.setBackgroundResource(R.drawable.btn_sign_select);
            btn.setTextColor(getResources().getColor(R.color.blue_main));

            // Page, adapter and state all change before getData, so the request uses the new
            // filter from the first page.
            mPage = 0;
            mAdapter.clear();
            mState = state;


            getData();
        }
    }


    private void getData() {

        CloudNormalcyAppService.getInstance().getNormalcyResumeBox(getContext(), MyApplication.getmToken(),
                mPage, sPageSize, mJobId, mState, new SocketCallBack<CloudNormalcyApp.NormalcyResumeBoxRes>() {
                    @Override
                    public void callBack(CloudNormalcyApp.NormalcyResumeBoxRes result) {
                        mListView.onRefreshComplete();
                        // Later pages append. When a page comes back with no resumes a no-more
                        // toast appears, and mPage keeps its raised value.
                        if (mPage >= 1) {
                            mAdapter.addData(result.getNormalcyResumesList());
                            if(result.getNormalcyResumesCount()==0){
                                Tools.showToast(getContext(), "没有更多了");
                            }
                        } else {
                            // Page 0 clears and refills, so the list shows only the current job
                            // and state filter.
                            mAdapter.clear();
                            mAdapter.addData(result.getNormalcyResumesList());
                        }
                    }

                    @Override
                    public void callBackError(String msg) {
                        mListView.onRefreshComplete();
                        Tools.showToast(getContext(), msg);
                        // Undoes a failed pull-up so the same page is asked for again next time.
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


    @Override
    public void onClick(View view) {
        // Starts with UNDIPOSED, so an id that matches none of the cases falls back to that state.
        CloudNormalcyApp.InvitationState state = CloudNormalcyApp.InvitationState.UNDIPOSED;

        switch (view.getId()) {
            case R.id.btn_state_0:
                state = CloudNormalcyApp.InvitationState.UNDIPOSED;
                break;
            case R.id.btn_state_1:
                state = CloudNormalcyApp.InvitationState.INVITING;
                break;
            case R.id.btn_state_2:
                state = CloudNormalcyApp.InvitationState.ACCEPT;
                break;
            case R.id.btn_state_3:
                state = CloudNormalcyApp.InvitationState.REJECT;
                break;
            case R.id.btn_state_4:
                state = CloudNormalcyApp.InvitationState.INAPOSITE;
                break;
        }

        // The clicked button is passed along so stateChange can highlight it.
        stateChange(view, state);
    }
}
