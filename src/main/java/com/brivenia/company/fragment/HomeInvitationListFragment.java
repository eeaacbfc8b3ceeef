/*
 * Shows interview invitations for one chosen day in a pull-to-refresh list, with a horizontal row
 * of eleven date buttons centred on today above it. The date buttons set mTime, and pulling or
 * tapping sets mPage; then initData sends both with the token to CloudNormalcyAppService. The
 * reply callback either replaces the list (page 0) or appends to it (later pages), and both
 * failure callbacks undo a page increment. Tapping a row opens InvitationResumeDetailActivity for
 * that invitation, and the empty view's button posts a MessageEvent on the default EventBus.
 */
package com.brivenia.company.fragment;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivenia.common.net.CloudNormalcyAppService;
import com.brivenia.common.net.SocketCallBack;
import com.brivenia.common.util.MyLog;
import com.brivenia.common.util.Tools;
import com.brivenia.company.BaseFragment;
import com.brivenia.company.EventBus.MessageEvent;
import com.brivenia.company.MyApplication;
import com.brivenia.company.R;
import com.brivenia.company.activity.home.InvitationResumeDetailActivity;
import com.brivenia.company.adapter.InvitationListAdapter;
import com.brivenia.company.util.NoDoubleClickUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import info.sep.modules.app.normalcy.rpc.CloudNormalcyApp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HomeInvitationListFragment extends BaseFragment {

    private PullToRefreshListView mListView;
    private InvitationListAdapter mAdapter;

    /**
     * Zero-based page index sent with each request. Pull-up raises it before the request, and the
     * failure callbacks lower it again so the same page is retried next time.
     */
    private int mPage = 0;
    private final static int sPageSize = 10;
    private List<CloudNormalcyApp.NormalcyInvitation> mListData = new ArrayList<>();

    /**
     * Timestamp of the selected date button, sent as the date filter. initLayoutBtn sets it to
     * today's button before the first request.
     */
    private long mTime;
    /**
     * One timestamp per date button, in button order, so button i of the loop has index i - 1.
     */
    private List<Long> mListBtnTime = new ArrayList<>();
    /**
     * The currently highlighted date button, which the next date click restyles back to normal.
     */
    private Button mLastBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_invitation_list, container, false);
        // initView must run before initData because it builds mListView and sets mTime through
        // initLayoutBtn, and the first request uses both.
        initView(view);
        initData();
        return view;
    }


    private void initView(View view) {
        initLayoutBtn(view);

        mListView = (PullToRefreshListView) view.findViewById(R.id.listview);
        mListView.setMode(PullToRefreshListView.Mode.BOTH);
        mAdapter = new InvitationListAdapter(mListData);
        mListView.setAdapter(mAdapter);

        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_list_empty, null);
        TextView txtEmpty = (TextView) emptyView.findViewById(R.id.txt_empty);
        txtEmpty.setText("该日期下没有面试安排，\n您可以在简历箱中发起面试邀约");
        Button btnNext = (Button) emptyView.findViewById(R.id.btn_next);
        btnNext.setVisibility(View.VISIBLE);
        btnNext.setText("简历箱");
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Posts a MessageEvent with no data; whichever subscriber receives it decides what
                // happens.
                EventBus.getDefault().post(new MessageEvent());
            }
        });
        mListView.setEmptyView(emptyView);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to page 0 makes the reply callback clear the adapter instead of
                // appending to it.
                mPage = 0;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPage++;
                initData();

            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps that NoDoubleClickUtils reports as a double click, so the detail
                // screen is opened only once.
                if (!NoDoubleClickUtils.isDoubleClick()) {
                    // The index is shifted by one because the pull-to-refresh list counts its own
                    // header row as position 0.
                    CloudNormalcyApp.NormalcyInvitation bean = mListData.get(position - 1);

                    String url = bean.getResumeUrl();
                    int invitationId = bean.getInvitationId();
                    InvitationResumeDetailActivity.openActivity(getContext(), url, invitationId);

                }
            }
        });
    }


    private void initLayoutBtn(View view) {

        final HorizontalScrollView scrollView = (HorizontalScrollView) view.findViewById(R.id.horizontalScrollView);

        final Calendar calendar = Calendar.getInstance();
        // Starts six days back because each loop pass adds a day before using it, so the eleven
        // buttons cover today minus five through today plus five. For example, on the 10th they
        // run from the 5th to the 15th.
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 6);
        LinearLayout btnLayout = (LinearLayout) view.findViewById(R.id.btnLayout);
        for (int i = 1; i <= 11; i++) {
            // Calendar is lenient by default, so adding a day past the month's end rolls into the
            // next month.
            calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
            Date date = calendar.getTime();
            // The stored timestamp keeps the current time of day, shifted by whole days.
            mListBtnTime.add(date.getTime());

            final Button btn = (Button) LayoutInflater.from(getContext()).inflate(R.layout.item_btn_invitation, null);


            // This compares weekdays. Within a window of plus or minus five days only today shares
            // today's weekday, so exactly one button, the sixth (index 5), is treated as today.
            if (new Date().getDay() == date.getDay()) {
                btn.setText("今天");
                btn.setTextColor(getResources().getColor(R.color.blue_main));
                btn.setBackground(getResources().getDrawable(R.drawable.btn_date_select));

                // The scroll is posted with a short delay so the scroll view has been laid out and
                // getWidth is no longer zero.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //使其每次都滚动到当天的时间上来
                        scrollView.scrollTo(scrollView.getWidth() / 2, 0);
                    }
                }, 5);

                mLastBtn = btn;
                mTime = mListBtnTime.get(i - 1);
            } else {

                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd");//设置日期格式
                btn.setText(dateFormat.format(date.getTime()));
            }

            // The loop index is copied into a final variable so the click listener can look up
            // this button's timestamp.
            final int finalI = i - 1;
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Un-highlights the previous selection before highlighting this one, so only
                    // one date looks selected.
                    mLastBtn.setTextColor(getResources().getColor(R.color.text_normal));
                    mLastBtn.setBackground(getResources().getDrawable(R.color.transparent));

                    btn.setTextColor(getResources().getColor(R.color.blue_main));
                    btn.setBackground(getResources().getDrawable(R.drawable.btn_date_select));

                    mLastBtn = btn;
                    mTime = mListBtnTime.get(finalI);
                    // A new date always starts again from the first page.
                    mPage = 0;
                    initData();
                }
            });

            btnLayout.addView(btn);
        }
    }


    private void initData() {

        String token = MyApplication.getmToken();
        CloudNormalcyAppService.getInstance().getNormalApplyList(getContext(), token,
                mPage, sPageSize, mTime, new SocketCallBack<CloudNormalcyApp.NormalcyInvitationListRes>() {
                    @Override
                    public void callBack(CloudNormalcyApp.NormalcyInvitationListRes result) {
                        // Every callback ends the refresh indicator first; otherwise the list
                        // would stay in its loading state.
                        mListView.onRefreshComplete();
                        MyLog.e("callback", result.toString());
                        if (mPage >= 1) {

                            // On a later page, a reply whose total is zero shows a no-more toast.
                            // mPage keeps its raised value.
                            if (result.getTotal() == 0) {
                                Tools.showToast(getContext(), "没有更多了");
                            }
                            mAdapter.addData(result.getNormalcyInvitationsList());
                        } else {
                            // Page 0 replaces the contents, so a pull-down or a date change never
                            // mixes in rows from a previous date.
                            mAdapter.clear();
                            mAdapter.addData(result.getNormalcyInvitationsList());
                        }


                    }

                    @Override
                    public void callBackError(String msg) {
                        mListView.onRefreshComplete();
                        Tools.showToast(getContext(), msg);
                        // Undoes the pull-up increment. Page 0 stays at 0 because a first-page
                        // request never raised it.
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
