/*
 * Shows application records for one zhaopinhui as a paged pull-to-refresh list, filtered by a
 * state and a sign state. On creation the view is built first, then the first zhaopinhui entry is
 * fetched, and its id and name are stored before getData loads page 0. The state dropdown, the
 * sign-state dropdown and the zhaopinhui chooser each update the filter fields, reset mPage to 0,
 * clear the adapter and call getData again. getData reads mPage, mState, mSignState and
 * mZhaopinhuiId when it is called, so these fields must be set before the call. Its callback
 * replaces the list on page 0 and appends on later pages.
 */
package com.brivenia.company.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class ResumeListZhaopinhuiFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Page size sent with every getApplyBox request. Pull-down and filter changes return mPage to
     * 0, and pull-up moves it forward by one page.
     */
    private static final int sPageSize = 10;

    private PullToRefreshListView mListView;

    private ResumeListZhaopinhuiAdapter mAdapter;

    private View viewLayoutBtnState, viewLayoutBtnSignstate;

    private TextView txtBtnState, txtBtnSignstate, mTxtZhaopinhuiName;

    private ImageView imgBtnState, imgBtnSignstate;

    private Button btnState1, btnState2, btnSignState1, btnSignState2, btnSignState3, btnSignState4, btnSignState5;

    private LinearLayout linear_btn_state, linear_btn_signstate;

    /**
     * Zero-based page index read by getData. The result callback uses it to choose between
     * replacing the list (0) and appending (1 or more), and the failure callbacks step it back.
     */
    private int mPage = 0;

    /**
     * Filter values sent with each request. mState is 1 or 0, set by the two state buttons.
     * mSignState is -1, 1, 0, 2 or 3, set by the five sign-state buttons, and -1 is also the value
     * signStateInit restores. mZhaopinhuiId stays 0 until the first zhaopinhui loads or one is
     * chosen.
     */
    private int mState = 1, mSignState = -1, mZhaopinhuiId = 0;

    /**
     * Shown in the header and always set together with mZhaopinhuiId.
     */
    private String mZhaopinhuiName = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view;
        view = inflater.inflate(R.layout.fragment_resume_list_zhaopinhui, container, false);
        // initView must run before getZhaopinhuiList, because that request's callback writes to
        // mTxtZhaopinhuiName and calls getData, which uses mListView and mAdapter.
        initView(view);

        // Only the first fair is fetched here. getData runs only after that call succeeds with at
        // least one fair, so the list stays empty when the account has no fairs or the call fails
        // (with the error shown).
        getZhaopinhuiList();

        return view;
    }

    private void initView(View view) {
        mListView = (PullToRefreshListView) view.findViewById(R.id.resume_listview);
        // BOTH turns on pull-down and pull-up. This fragment never changes the mode again, so
        // pull-up stays available even after an empty page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mAdapter = new ResumeListZhaopinhuiAdapter(this);
        mListView.setAdapter(mAdapter);
        View empty = LayoutInflater.from(getActivity()).inflate(R.layout.layout_list_empty, null);
        ((TextView) empty.findViewById(R.id.txt_empty)).setText("暂无简历");
        // The list shows this view while the adapter has no rows, for example before the first
        // page arrives or right after a filter change clears it.
        mListView.setEmptyView(empty);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only the page is reset here. The old rows stay until the page-0 response
                // arrives, and callBack then clears the adapter before adding the new rows.
                mPage = 0;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page number advances before the request and is rolled back on error, so the
                // next pull asks for the failed page again.
                mPage++;
                getData();
            }
        });

        // Header views and hidden panels for the two dropdowns. The click handlers below toggle
        // each panel and recolor its header text and arrow to show whether it is open.
        viewLayoutBtnState = view.findViewById(R.id.layout_btn_state);
        txtBtnState = (TextView) view.findViewById(R.id.txt_btn_state);
        imgBtnState = (ImageView) view.findViewById(R.id.img_btn_state);

        linear_btn_state = (LinearLayout) view.findViewById(R.id.linear_btn_state);
        viewLayoutBtnSignstate = view.findViewById(R.id.layout_btn_signstate);
        txtBtnSignstate = (TextView) view.findViewById(R.id.txt_btn_singstate);
        imgBtnSignstate = (ImageView) view.findViewById(R.id.img_btn_singstate);
        linear_btn_signstate = (LinearLayout) view.findViewById(R.id.linear_btn_signstate);
        linear_btn_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two dropdown panels are mutually exclusive: opening one always hides the
                // other, and an open sign-state panel's header goes back to normal.
                if (viewLayoutBtnSignstate.getVisibility() == View.VISIBLE) {
                    txtBtnSignstate.setTextColor(getResources().getColor(R.color.text_normal));
                    imgBtnSignstate.setImageResource(R.drawable.combo_icon_normal);
                }
                viewLayoutBtnSignstate.setVisibility(View.GONE);
                if (viewLayoutBtnState.getVisibility() == View.GONE) {
                    viewLayoutBtnState.setVisibility(View.VISIBLE);
                    txtBtnState.setTextColor(getResources().getColor(R.color.blue_main));
                    imgBtnState.setImageResource(R.drawable.combo_icon_select);
                } else {
                    viewLayoutBtnState.setVisibility(View.GONE);
                    txtBtnState.setTextColor(getResources().getColor(R.color.text_normal));
                    imgBtnState.setImageResource(R.drawable.combo_icon_normal);
                }
            }
        });
        linear_btn_signstate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state panel is closed and its header reset unconditionally, whether or not
                // it was open, before this panel toggles.
                viewLayoutBtnState.setVisibility(View.GONE);
                txtBtnState.setTextColor(getResources().getColor(R.color.text_normal));
                imgBtnState.setImageResource(R.drawable.combo_icon_normal);
                if (viewLayoutBtnSignstate.getVisibility() == View.GONE) {
                    viewLayoutBtnSignstate.setVisibility(View.VISIBLE);
                    txtBtnSignstate.setTextColor(getResources().getColor(R.color.blue_main));
                    imgBtnSignstate.setImageResource(R.drawable.combo_icon_select);
                } else {
                    viewLayoutBtnSignstate.setVisibility(View.GONE);
                    txtBtnSignstate.setTextColor(getResources().getColor(R.color.text_normal));
                    imgBtnSignstate.setImageResource(R.drawable.combo_icon_normal);
                }
            }
        });

        view.findViewById(R.id.layout_zhaopinhui_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap is ignored when NoDoubleClickUtils reports a double click, so a quick
                // second tap does not open the chooser twice.
                if (!NoDoubleClickUtils.isDoubleClick()) {
                    // The callback is registered on the activity class before the activity is
                    // opened. When choose runs, the new id and name replace the current ones and
                    // the list restarts from page 0, with the state and sign-state filters
                    // unchanged.
                    ResumeChooseZhaopinhuiActivity.setChooseZhaopinhuiCallback(new ResumeChooseZhaopinhuiActivity.IChooseZhaopinhuiCallback() {
                        @Override
                        public void choose(long zhaopinhuiId, String zhaopinhuiName) {
                            mZhaopinhuiId = (int) zhaopinhuiId;
                            mZhaopinhuiName = zhaopinhuiName;
                            mTxtZhaopinhuiName.setText(mZhaopinhuiName);
                            mAdapter.clear();
                            mPage = 0;
                            getData();
                        }
                    });
                    // The second argument is 0 here, while the offline list passes 1.
                    ResumeChooseZhaopinhuiActivity.openActivity(getActivity(), 0);
                }
            }
        });
        // Looked up after the chooser listener is set. This works because only the choose callback
        // and the zhaopinhui request read this field, and both run later.
        mTxtZhaopinhuiName = (TextView) view.findViewById(R.id.txt_zhaopinhui_name);
        btnState1 = (Button) view.findViewById(R.id.btn_state_1);
        // The first state button maps to state 1 and the second to 0. stateChange receives the
        // tapped view so it can highlight it and copy its label.
        btnState1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stateChange(v, 1);
            }
        });
        btnState2 = (Button) view.findViewById(R.id.btn_state_2);
        btnState2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stateChange(v, 0);
            }
        });

        // All five sign-state buttons share this fragment's onClick, which turns the view id into
        // a sign-state value.
        btnSignState1 = (Button) view.findViewById(R.id.btn_signstate_1);
        btnSignState1.setOnClickListener(this);
        btnSignState2 = (Button) view.findViewById(R.id.btn_signstate_2);
        btnSignState2.setOnClickListener(this);
        btnSignState3 = (Button) view.findViewById(R.id.btn_signstate_3);
        btnSignState3.setOnClickListener(this);
        btnSignState4 = (Button) view.findViewById(R.id.btn_signstate_4);
        btnSignState4.setOnClickListener(this);
        btnSignState5 = (Button) view.findViewById(R.id.btn_signstate_5);
        btnSignState5.setOnClickListener(this);
    }

    /**
     * Applies a new state filter and reloads from page 0. State 1 re-enables the sign-state
     * dropdown but keeps its label and mSignState. State 0 disables the dropdown, labels it 全部,
     * hides its arrow and calls signStateInit, so the request goes out with sign state -1.
     * Example: tapping the second state button sets mState 0, mSignState -1 and mPage 0, then
     * clears the rows before getData.
     */
    private void stateChange(View view, int state) {
        btnState1.setTextColor(getResources().getColor(R.color.gray));
        btnState2.setTextColor(getResources().getColor(R.color.gray));
        if (state == 1) {
            linear_btn_signstate.setEnabled(true);
            txtBtnSignstate.setTextColor(getResources().getColor(R.color.text_normal));
            imgBtnSignstate.setVisibility(View.VISIBLE);
            imgBtnSignstate.setImageResource(R.drawable.combo_icon_normal);
        } else {
            linear_btn_signstate.setEnabled(false);
            txtBtnSignstate.setText("全部");
            txtBtnSignstate.setTextColor(getResources().getColor(R.color.gray));
            imgBtnSignstate.setVisibility(View.INVISIBLE);
            signStateInit();
        }

        // The selection is made, so the state panel closes and its header returns to normal
        // colors.
        viewLayoutBtnState.setVisibility(View.GONE);
        txtBtnState.setTextColor(getResources().getColor(R.color.text_normal));
        imgBtnState.setImageResource(R.drawable.combo_icon_normal);

        Button btn = (Button) view;
        btn.setTextColor(getResources().getColor(R.color.blue_main));
        txtBtnState.setText(btn.getText());
        mPage = 0;
        mState = state;
        // Clearing here empties the list at once while the request is in flight. callBack clears
        // again for page 0 before adding rows.
        mAdapter.clear();
        getData();
    }

    /**
     * Resets the sign-state dropdown to its first button and mSignState to -1, the value onClick
     * gives that button. It sends no request itself; stateChange sends one right after.
     */
    private void signStateInit() {
        btnSignState1.setTextColor(getResources().getColor(R.color.blue_main));
        btnSignState2.setTextColor(getResources().getColor(R.color.gray));
        btnSignState3.setTextColor(getResources().getColor(R.color.gray));
        btnSignState4.setTextColor(getResources().getColor(R.color.gray));
        btnSignState5.setTextColor(getResources().getColor(R.color.gray));
        mSignState = -1;
    }

    /**
     * Applies a new sign-state filter. It grays all five buttons, closes the panel, highlights the
     * tapped one and copies its label to the header, then resets to page 0, clears the rows and
     * reloads with the current state and zhaopinhui.
     */
    private void signStateChange(View view, int signState) {
        btnSignState1.setTextColor(getResources().getColor(R.color.gray));
        btnSignState2.setTextColor(getResources().getColor(R.color.gray));
        btnSignState3.setTextColor(getResources().getColor(R.color.gray));
        btnSignState4.setTextColor(getResources().getColor(R.color.gray));
        btnSignState5.setTextColor(getResources().getColor(R.color.gray));
        viewLayoutBtnSignstate.setVisibility(View.GONE);
        txtBtnSignstate.setTextColor(getResources().getColor(R.color.text_normal));
        imgBtnSignstate.setImageResource(R.drawable.combo_icon_normal);

        Button btn = (Button) view;
        btn.setTextColor(getResources().getColor(R.color.blue_main));
        txtBtnSignstate.setText(btn.getText());

        mPage = 0;
        mSignState = signState;
        mAdapter.clear();
        getData();
    }

    private void getData() {
        CloudUserAppService.getInstance().getApplyBox(getContext(), MyApplication.getmToken(), mPage, sPageSize, mSignState, mState, mZhaopinhuiId, new SocketCallBack<CloudUserApp.ApplyListResInfo>() {
            @Override
            public void callBack(CloudUserApp.ApplyListResInfo result) {
                // Ends the pull indicator on success. Both failure callbacks below do the same.
                mListView.onRefreshComplete();
                // Each ApplyInfo is copied field by field into a BeanMianshiRecord for the
                // adapter. The sign-state text goes into stateText and the time into
                // interviewTime.
                List<BeanMianshiRecord> listData = new ArrayList<>();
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
                        listData.add(bean);
                    }
                }

                // Page 0 replaces the list and later pages append. An empty later page adds
                // nothing and keeps mPage advanced. An empty page 0 leaves the list cleared, so
                // the empty view shows. Example: a pull-up from page 1 sets mPage to 2, and its
                // rows are added below the rows already shown.
                if (mPage >= 1) {
                    if (listData != null && listData.size() > 0) {
                        mAdapter.addData(listData);
                    }
                } else {
                    mAdapter.clear();
                    if (listData != null && listData.size() > 0) {
                        mAdapter.addData(listData);
                    }
                }
            }

            @Override
            public void callBackError(String msg) {
                mListView.onRefreshComplete();
                Tools.showToast(getContext(), msg);
                // Both failure paths step mPage back after a pull-up but never below 0, so a
                // failed first page leaves it at 0.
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
        CloudUserAppService.getInstance().getZphTextList(getContext(), MyApplication.getmToken(), 0, 1, new SocketCallBack<CloudUserApp.ZphTextListResInfo>() {
            @Override
            public void callBack(CloudUserApp.ZphTextListResInfo result) {
                if (result.getZphTextResCount() > 0) {
                    CloudUserApp.ZphTextRes zphTextRes = result.getZphTextRes(0);
                    // The entry's id and name are stored before getData, so the first list request
                    // carries that id.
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

    /**
     * Maps the five sign-state buttons to -1, 1, 0, 2 and 3 in order. The default 0 equals the
     * third button's value, and only these five buttons register this listener.
     */
    @Override
    public void onClick(View view) {
        int signState = 0;
        switch (view.getId()) {
            case R.id.btn_signstate_1:
                signState = -1;
                break;
            case R.id.btn_signstate_2:
                signState = 1;
                break;
            case R.id.btn_signstate_3:
                signState = 0;
                break;
            case R.id.btn_signstate_4:
                signState = 2;
                break;
            case R.id.btn_signstate_5:
                signState = 3;
                break;
        }
        signStateChange(view, signState);
    }
}
