/*
 * Shows a paged, pull-to-refresh list of jobs from the normalcy job service and passes the tapped
 * job's id and name to a statically registered callback before closing. initView sets up the list,
 * its empty view and the refresh listeners, then starts the first load. getData requests page
 * mPage; its callbacks replace the rows for page 0 and append them for later pages. mPage is
 * shared between the refresh listeners and the response callbacks, which step it back on failure.
 */
package com.brivenia.company.activity.resume;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivenia.common.net.CloudNormalcyAppService;
import com.brivenia.common.net.SocketCallBack;
import com.brivenia.common.util.Tools;
import com.brivenia.company.BaseActivity;
import com.brivenia.company.MyApplication;
import com.brivenia.company.R;
import com.brivenia.company.adapter.ItemJobChooseAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import info.sep.modules.app.normalcy.rpc.CloudNormalcyApp;

import java.util.ArrayList;
import java.util.List;

public class ResumeChooseJobActivity extends BaseActivity {
    /**
     * Static, so it must be set through setChooseJobCallback before the user taps a row, and it
     * stays registered after this activity finishes until replaced.
     */
    private static IChooseJobCallback iChooseJobCallback;
    private PullToRefreshListView mListView;
    /**
     * Zero-based index of the page last requested; the pull listeners move it forward or reset it,
     * and the failure callbacks step it back.
     */
    private int mPage = 0;
    /**
     * Rows requested per call, sent with mPage in every request.
     */
    private static int sPageSize = 10;
    private List<CloudNormalcyApp.NormalcyJobInfo> mListData = new ArrayList<>();
    private ItemJobChooseAdapter mAdapter;

    public interface IChooseJobCallback {
        void choose(long jobId, String jobName);
    }

    public static void setChooseJobCallback(IChooseJobCallback iChoose) {
        iChooseJobCallback = iChoose;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_item);
        initView();
    }


    private void initView() {
        findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.txt_title)).setText("选择职位");
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        // BOTH allows pulling down, which reloads from page 0, and pulling up, which asks for the
        // next page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mAdapter = new ItemJobChooseAdapter(mListData);
        mListView.setAdapter(mAdapter);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_list_empty, null);
        TextView txtEmpty = (TextView) view.findViewById(R.id.txt_empty);
        txtEmpty.setText("暂无职位");
        // The list shows this view whenever the adapter has no rows, for example after page 0
        // returns a total of zero.
        mListView.setEmptyView(view);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to 0 makes the response callback clear the adapter before adding rows,
                // so a refresh replaces the rows instead of appending.
                mPage = 0;
                getData();
            }


            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page index is advanced before the request and rolled back when the
                // request fails; an empty page leaves it advanced.
                mPage++;
                getData();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps while no rows are loaded.
                if (mListData == null || mListData.size() <= 0) {
                    return;
                }
                // The tap position runs one ahead of the data index, so position 1 reads element
                // 0; this assumes mListData holds the rows the adapter shows.
                CloudNormalcyApp.NormalcyJobInfo bean = mListData.get(position - 1);
                // Without a registered callback the tap does nothing and the screen stays open.
                if (iChooseJobCallback != null) {
                    iChooseJobCallback.choose(bean.getJobId(), bean.getJobName());
                    finish();
                }
            }
        });
        // Loads page 0 only after the adapter and list exist, because the response callbacks use
        // both.
        getData();
    }

    private void getData() {
        CloudNormalcyAppService.getInstance().getNormalcyJobList(this, MyApplication.getmToken(), mPage, sPageSize,
                new SocketCallBack<CloudNormalcyApp.NormalcyJobListRes>() {
                    @Override
                    public void callBack(CloudNormalcyApp.NormalcyJobListRes result) {
                        // Stops the refresh indicator first, whatever the result.
                        mListView.onRefreshComplete();
                        // A total of zero on page 0 empties the list and lets the empty view show;
                        // on later pages it means the end was reached.
                        if (result.getTotal() == 0) {
                            if (mPage >= 1) {
                                Tools.showToast(ResumeChooseJobActivity.this, "没有更多了");
                            } else {
                                mAdapter.clear();
                            }
                        } else {
                            // Later pages append; page 0 clears first, so a pull-down refresh does
                            // not duplicate rows.
                            if (mPage >= 1) {
                                mAdapter.addData(result.getJobInfosList());
                            } else {
                                mAdapter.clear();
                                mAdapter.addData(result.getJobInfosList());
                            }
                        }
                    }

                    @Override
                    public void callBackError(String msg) {
                        mListView.onRefreshComplete();
                        // Undoes the pull-up increment so the same page is asked for next time,
                        // and mPage never drops below 0. For example, a pull-up from page 2
                        // requests page 3, and a failure puts mPage back to 2.
                        if (mPage >= 1) {
                            mPage--;
                        }
                    }

                    @Override
                    public void callSystem(String msg) {
                        // A system-level failure is handled the same way as callBackError.
                        mListView.onRefreshComplete();
                        if (mPage >= 1) {
                            mPage--;
                        }
                    }
                });
    }
}
