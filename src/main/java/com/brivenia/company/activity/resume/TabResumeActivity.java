/*
 * Hosts three resume-list fragments in a FragmentTabHost and switches between them with three
 * radio buttons instead of the host's own tab indicators. onCreate inflates the layout and builds
 * the tabs and listeners in initView, then registers with the default EventBus, and onDestroy
 * unregisters. Every radio change goes through radioCheckedChanged, which recolors the button and,
 * when it is checked, selects the tab with the same index, so radio index and tab insertion order
 * must stay aligned. Any MessageEvent posted on the bus jumps back to the first tab.
 */
package com.brivenia.company.activity.resume;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import butterknife.ButterKnife;

import com.brivenia.company.EventBus.MessageEvent;
import com.brivenia.company.R;
import com.brivenia.company.fragment.ResumeListFragment;
import com.brivenia.company.fragment.ResumeListZhaopinhuiFragment;
import com.brivenia.company.fragment.ResumeListZhaopinhuiOfflineFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TabResumeActivity extends FragmentActivity {

    private FragmentTabHost mTabHost;
    private RadioButton mRadio0;
    private RadioButton mRadio1;
    private RadioButton mRadio2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_fragment_resume);
        ButterKnife.bind(this);
        initView();
        // EventBus raises an exception when the same subscriber registers a second time, and this
        // guard avoids it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    // Key presses are not handled by this activity
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false hands every key, Back included, on to MainActivity (Back twice exits).
        return false;
    }

    private void initView() {

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);

        //实例化FragmentTabHost对象 
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        // The tags and indicator labels "0" to "2" match the tab indices. setCurrentTab in
        // radioCheckedChanged addresses tabs by this insertion order, and the first tab added
        // becomes current.
        TabHost.TabSpec tab0 = mTabHost.newTabSpec("0").setIndicator("0");
        mTabHost.addTab(tab0, ResumeListFragment.class, null);

        TabHost.TabSpec tab1 = mTabHost.newTabSpec("1").setIndicator("1");
        mTabHost.addTab(tab1, ResumeListZhaopinhuiFragment.class, null);

        TabHost.TabSpec tab2 = mTabHost.newTabSpec("2").setIndicator("2");
        mTabHost.addTab(tab2, ResumeListZhaopinhuiOfflineFragment.class, null);

        mRadio0=(RadioButton)findViewById(R.id.radio0);
        // Each listener passes a fixed index: radio0 gives 0 (ResumeListFragment), radio1 gives 1
        // (ResumeListZhaopinhuiFragment) and radio2 gives 2 (the offline fragment).
        mRadio0.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                radioCheckedChanged(buttonView,isChecked,0);
            }
        });
        mRadio1=(RadioButton)findViewById(R.id.radio1);
        mRadio1.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                radioCheckedChanged(buttonView,isChecked,1);
            }
        });
        mRadio2=(RadioButton)findViewById(R.id.radio2);
        mRadio2.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                radioCheckedChanged(buttonView,isChecked,2);
            }
        });

        // This fires the radio0 listener only if the button was not already checked, painting it
        // white and showing tab 0. If the layout already checks it, no callback fires, and tab 0
        // is current only because it was added first.
        mRadio0.setChecked(true);
    }

    /**
     * This runs for both checked and unchecked callbacks, and only a checked one changes the tab.
     * Example: a true callback with tab 2 sets white text and shows the offline fragment, while a
     * false callback only sets blue_main.
     */
    private void radioCheckedChanged(CompoundButton buttonView, boolean isChecked,int tab) {
        if(isChecked) {
            buttonView.setTextColor(getResources().getColor(R.color.white));
            mTabHost.setCurrentTab(tab);
        } else {
            buttonView.setTextColor(getResources().getColor(R.color.blue_main));
        }
    }

    /**
     * The event is delivered on the main thread, so changing the radio view here is allowed. The
     * event's contents are ignored: any MessageEvent checks radio0, and its listener then shows
     * tab 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        mRadio0.setChecked(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering keeps the bus from holding on to the destroyed activity or calling into
        // it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
