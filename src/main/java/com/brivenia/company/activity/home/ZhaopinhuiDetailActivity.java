/*
 * Job fair detail screen. openActivity puts a serialized job fair bean in the intent. onCreate
 * shows the list data from that bean at once and then asks the server for the full detail. The
 * same show method fills all six fields from both sources, so the server reply replaces everything
 * the bean showed.
 */
package com.brivenia.company.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivenia.common.net.CloudZphAppService;
import com.brivenia.common.net.SocketCallBack;
import com.brivenia.common.net.bean.BeanZhaopinhui;
import com.brivenia.company.BaseActivity;
import com.brivenia.company.MyApplication;
import com.brivenia.company.R;
import com.brivenia.company.util.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import info.sep.modules.app.zph.rpc.CloudZphApp;

/**
 * 招聘会详情：先显示列表带来的信息，再用getZphDetail的结果刷新
 */
public class ZhaopinhuiDetailActivity extends BaseActivity {
    private ImageView mImgLogo;
    private TextView mTxtName;
    private TextView mTxtTime;
    private TextView mTxtState;
    private TextView mTxtCheckState;
    private TextView mTxtDetail;

    /**
     * The bean goes in under "mBean", the key onCreate reads, so callers should open this screen
     * through here.
     */
    public static void openActivity(Context context, BeanZhaopinhui bean) {
        Intent intent = new Intent(context, ZhaopinhuiDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("mBean", bean);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhaopinhui_detail);
        // Extras must carry a BeanZhaopinhui under "mBean"; the cast and the field reads have no
        // null check.
        BeanZhaopinhui bean = (BeanZhaopinhui) getIntent().getExtras().getSerializable("mBean");
        initView();
        // The list data appears right away, so the screen isn't blank while the detail request is
        // pending.
        show(bean.logopath, bean.name, bean.time, bean.statetext, bean.baomingStateText, bean.detail);
        // The request uses the id from the passed bean.
        getData(bean.zhaopinhuiId);
    }

    private void initView() {
        LinearLayout btnBack = (LinearLayout) findViewById(R.id.layout_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView txtTitle = (TextView) findViewById(R.id.txt_title);
        txtTitle.setText(getString(R.string.title_zhaopinhui_detail));
        mImgLogo = (ImageView) findViewById(R.id.img_logo);
        mTxtName = (TextView) findViewById(R.id.txt_name);
        mTxtTime = (TextView) findViewById(R.id.txt_time);
        mTxtState = (TextView) findViewById(R.id.txt_state);
        mTxtCheckState = (TextView) findViewById(R.id.txt_check_state);
        mTxtDetail = (TextView) findViewById(R.id.txt_detail);
    }

    /**
     * This one setter is used for both the list data and the server reply, so the two always fill
     * the same views in the same way.
     */
    private void show(String logo, String name, String time, String state, String checkState, String detail) {
        // The logo is loaded through the image loader with the job fair image options.
        ImageLoader.getInstance().displayImage(logo, mImgLogo, DisplayImageOptions.ZhaopinhuiDisplayImageOptions());
        mTxtName.setText(name);
        mTxtTime.setText(time);
        mTxtState.setText(state);
        mTxtCheckState.setText(checkState);
        mTxtDetail.setText(detail);
    }

    private void getData(long id) {
        CloudZphAppService.getInstance().getZphDetail(this, MyApplication.getmToken(), id, new SocketCallBack<CloudZphApp.ZphDetailResInfo>() {
            @Override
            public void callBack(CloudZphApp.ZphDetailResInfo result) {
                // The reply overwrites all six fields, including any that the list data had
                // filled.
                show(result.getLogoPath(), result.getZhaopinghuiName(), result.getTime(), result.getStateText(),
                        result.getCheckStateText(), result.getDetail());
            }

            @Override
            public void callBackError(String msg) {
                // A failure puts the message in the detail text only; the name, time and states
                // from the list stay.
                mTxtDetail.setText(msg);
            }

            @Override
            public void callSystem(String msg) {
                mTxtDetail.setText(msg);
            }
        });
    }
}
