/*
 * Home tab that holds the job fair list fragment and the invitation list fragment in one
 * container. Both are added once at creation, with the invitation list hidden. The radio group
 * then shows one and hides the other, so each keeps its views and state across switches.
 */
package com.brivenia.company.activity.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import com.brivenia.company.R;
import com.brivenia.company.fragment.HomeInvitationListFragment;
import com.brivenia.company.fragment.HomeZhaopinhuiListFragment;

/**
 * 首页：招聘会列表和面试邀约列表两个Fragment，由两个单选按钮切换
 */
public class TabHomeActivity extends FragmentActivity {

    /**
     * Kept as fields so the checked-change listener can show and hide these same instances.
     */
    private Fragment mZhaopinhuiFragment;
    private Fragment mInvitationFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_home);
        // The argument 0 is passed to the job fair list factory as given.
        mZhaopinhuiFragment = HomeZhaopinhuiListFragment.getInstance(0);
        mInvitationFragment = new HomeInvitationListFragment();
        // Adding both in one transaction and hiding the second puts the job fair list first
        // without building fragments again on later switches.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.layout_content, mZhaopinhuiFragment)
                .add(R.id.layout_content, mInvitationFragment)
                .hide(mInvitationFragment)
                .commit();

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only radio0 selects the job fair list; any other checked id shows the invitation
                // list.
                boolean zhaopinhui = checkedId == R.id.radio0;
                getSupportFragmentManager().beginTransaction()
                        .show(zhaopinhui ? mZhaopinhuiFragment : mInvitationFragment)
                        .hide(zhaopinhui ? mInvitationFragment : mZhaopinhuiFragment)
                        .commit();
            }
        });
    }

    // 按键交给MainActivity处理（返回键两次退出）
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Not calling super means this activity handles no key itself, Back included, and reports
        // each one as unhandled.
        return false;
    }
}
