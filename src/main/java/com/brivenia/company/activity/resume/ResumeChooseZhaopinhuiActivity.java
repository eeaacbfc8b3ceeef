/*
 * Shows a paged, pull-to-refresh list of recruitment fairs and passes the tapped fair's id and
 * name to a statically registered callback before closing. openActivity starts the screen with a
 * type extra. Type 0 loads from getZphTextList and any other value loads from
 * getOfflineZphTextList; the type also picks the empty-list text. onCreate reads the type, builds
 * the list in initView and then calls getData. The response callbacks replace the rows for page 0,
 * append them for later pages and step mPage back on failure.
 */
package com.brivenia.company.activity.resume;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivenia.common.net.CloudUserAppService;
import com.brivenia.common.net.SocketCallBack;
import com.brivenia.common.util.Tools;
import com.brivenia.company.BaseActivity;
import com.brivenia.company.MyApplication;
import com.brivenia.company.R;
import com.brivenia.company.adapter.ItemZhaopinhuiChooseAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import info.sep.modules.app.user.rpc.CloudUserApp;

import java.util.ArrayList;
import java.util.List;

public class ResumeChooseZhaopinhuiActivity extends BaseActivity {
    /**
     * Static, so it must be registered through setChooseZhaopinhuiCallback before the user taps a
     * row, and it stays registered after this activity finishes until replaced.
     */
    private static IChooseZhaopinhuiCallback iChooseZhaopinhuiCallback;
    private PullToRefreshListView mListView;
    /**
     * Zero-based index of the page last requested; the pull listeners move it and the failure
     * callbacks step it back.
     */
    private int mPage = 0;
    /**
     * List mode read from the launch extras; it is 0 when no extras were given.
     */
    private int mType = 0;
    /**
     * Rows requested per call, sent with mPage to whichever service mType selects.
     */
    private static int sPageSize = 20;
    private List<CloudUserApp.ZphTextRes> mListData = new ArrayList<>();
    private ItemZhaopinhuiChooseAdapter mAdapter;

    public interface IChooseZhaopinhuiCallback {
        void choose(long zphId, String zphName);
    }

    public static void setChooseZhaopinhuiCallback(IChooseZhaopinhuiCallback iChoose) {
        iChooseZhaopinhuiCallback = iChoose;
    }

    /**
     * Stores the type under the key onCreate reads; the choice callback is registered separately
     * through setChooseZhaopinhuiCallback.
     */
    public static void openActivity(Context context, int type) {
        Intent intent = new Intent(context, ResumeChooseZhaopinhuiActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("mType", type);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_item);
        if (getIntent().getExtras() != null) {
            // Bundle.getInt returns 0 when the key is absent, so a bundle without the type also
            // selects the first list.
            mType = getIntent().getExtras().getInt("mType");
        }
        // mType must be read before initView, which picks the empty text from it. initView must
        // run before getData, because the response callbacks use the mListView and mAdapter it
        // creates.
        initView();
        getData();
    }

    private void initView() {
        findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.txt_title)).setText("选择招聘会");
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        // BOTH allows pulling down to reload page 0 and pulling up to load the next page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mAdapter = new ItemZhaopinhuiChooseAdapter(mListData);
        mListView.setAdapter(mAdapter);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_list_empty, null);
        TextView txtEmpty = (TextView) view.findViewById(R.id.txt_empty);
        // The empty text follows mType: 0 gets the first message and any other value gets the
        // second.
        if (mType == 0) {
            txtEmpty.setText("暂无参加的招聘会");
        }else{
            txtEmpty.setText("没有参加过的线下招聘会");
        }
        mListView.setEmptyView(view);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to 0 makes the response clear the adapter first, so a refresh replaces
                // the rows instead of appending.
                mPage = 0;
                getData();
            }


            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // mPage is incremented before the request and reverted when the load fails; an
                // empty load still advances the next requested page.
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
                CloudUserApp.ZphTextRes bean = mListData.get(position - 1);
                // Without a registered callback the tap does nothing and the screen stays open.
                if (iChooseZhaopinhuiCallback != null) {
                    iChooseZhaopinhuiCallback.choose(bean.getZhaopinhuiId(), bean.getZhaopinghuiName());
                    finish();
                }
            }
        });
    }

    private void getData() {
        // Both branches use the same page, size, paging rules and adapter; only the service method
        // differs.
        if (mType == 0) {
            CloudUserAppService.getInstance().getZphTextList(this, MyApplication.getmToken(), mPage, sPageSize,
                    new SocketCallBack<CloudUserApp.ZphTextListResInfo>() {
                        @Override
                        public void callBack(CloudUserApp.ZphTextListResInfo result) {
                            // Stops the refresh indicator first, whatever the result.
                            mListView.onRefreshComplete();
                            // Zero total on page 0 empties the list and shows the empty view; on a
                            // later page it means the end of data, reported with a toast.
                            if (result.getTotal() == 0) {
                                if (mPage >= 1) {
                                    Tools.showToast(ResumeChooseZhaopinhuiActivity.this, "没有更多了");
                                } else {
                                    mAdapter.clear();
                                }
                            } else {
                                // Later pages append; page 0 clears first, so a pull-down refresh
                                // does not duplicate rows.
                                if (mPage >= 1) {
                                    mAdapter.addData(result.getZphTextResList());
                                } else {
                                    mAdapter.clear();
                                    mAdapter.addData(result.getZphTextResList());
                                }
                            }
                        }

                        @Override
                        public void callBackError(String msg) {
                            mListView.onRefreshComplete();
                            // Undoes the pull-up increment so the same page is retried, and mPage
                            // stays at 0 or above. For example, a pull-up from page 1 requests
                            // page 2, and a failure returns mPage to 1.
                            if (mPage >= 1) {
                                mPage--;
                            }
                        }

                        @Override
                        public void callSystem(String msg) {
                            // A system-level failure gets the same rollback as callBackError.
                            mListView.onRefreshComplete();
                            if (mPage >= 1) {
                                mPage--;
                            }
                        }
                    });
        }else{
            // Any non-zero type takes this branch, with the same mPage and sPageSize.
            CloudUserAppService.getInstance().getOfflineZphTextList(this, MyApplication.getmToken(), mPage, sPageSize,
                    new SocketCallBack<CloudUserApp.ZphTextListResInfo>() {
                        @Override
                        public void callBack(CloudUserApp.ZphTextListResInfo result) {
                            mListView.onRefreshComplete();
                            // Same zero-total handling as the first branch: a toast on later pages
                            // and a cleared list on page 0, which lets the empty view show.
                            if (result.getTotal() == 0) {
                                if (mPage >= 1) {
                                    Tools.showToast(ResumeChooseZhaopinhuiActivity.this, "没有更多了");
                                } else {
                                    mAdapter.clear();
                                }
                            } else {
                                if (mPage >= 1) {
                                    mAdapter.addData(result.getZphTextResList());
                                } else {
                                    mAdapter.clear();
                                    mAdapter.addData(result.getZphTextResList());
                                }
                            }
                        }

                        @Override
                        public void callBackError(String msg) {
                            mListView.onRefreshComplete();
                            // The rollback matches the first branch, so the next pull-up asks for
                            // the failed page again.
                            if (mPage >= 1) {
                                mPage--;
                            }
                        }

                        @Override
                        public void callSystem(String msg) {
                            // A system-level failure is handled like callBackError.
                            mListView.onRefreshComplete();
                            if (mPage >= 1) {
                                mPage--;
                            }
                        }
                    });
        }
    }
}
