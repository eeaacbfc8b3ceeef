/*
 * Shows BeanZhaopinhui entries with a logo, name, state badge and the company's registration text.
 * A tap leads to a dialog, the detail screen or the queue screen, depending on the entry's state
 * and baomingState. The constructor's list is used directly, so clearData empties the caller's
 * list too. Colors and backgrounds are picked by switches on numeric codes, and the click handler
 * looks the entry up by position at click time rather than using the bean bound when the row was
 * drawn.
 */
package com.brivenia.company.adapter;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivenia.common.net.bean.BeanZhaopinhui;
import com.brivenia.company.R;
import com.brivenia.company.activity.home.QueueActivity;
import com.brivenia.company.activity.home.ZhaopinhuiDetailActivity;
import com.brivenia.company.util.DialogUtil;
import com.brivenia.company.util.DisplayImageOptions;
import com.brivenia.company.util.NoDoubleClickUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ZhaopinhuiAdapter extends BaseAdapter {
    /**
     * This field has no initializer, so the constructor's list must be non-null or getCount fails.
     */
    private List<BeanZhaopinhui> mListData;
    private Fragment mFragment;

    public ZhaopinhuiAdapter(Fragment fragment, List<BeanZhaopinhui> data) {
        mFragment = fragment;
        mListData = data;
    }

    public void clearData() {
        mListData.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_zhaopinhui, null);

            holder = new ViewHolder();
            holder.imgLogo = (ImageView) view.findViewById(R.id.item_img_logopath);
            holder.txtTitle = (TextView) view.findViewById(R.id.item_txt_title);
            holder.txtTime = (TextView) view.findViewById(R.id.item_txt_time);
            holder.txtState = (TextView) view.findViewById(R.id.item_txt_state);
            holder.layoutState = view.findViewById(R.id.item_layout_state);
            holder.txtCompanyState = (TextView) view.findViewById(R.id.item_txt_companystate);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final BeanZhaopinhui bean = mListData.get(position);

        // The logo uses the fair-specific image options rather than the student ones used by the
        // resume adapters.
        ImageLoader.getInstance().displayImage(bean.logopath, holder.imgLogo, DisplayImageOptions.ZhaopinhuiDisplayImageOptions());
        holder.txtTitle.setText(bean.name);
        holder.txtState.setText(bean.statetext);
        holder.txtCompanyState.setText(bean.baomingStateText);

        // baomingState -1 uses signstate_2, 0 uses signstate_0, 1 uses signstate_1 and 2 uses
        // blue_main.
        switch (bean.baomingState) {
            case -1:
                holder.txtCompanyState.setTextColor(view.getResources().getColor(R.color.signstate_2));
                break;
            case 0:
                holder.txtCompanyState.setTextColor(view.getResources().getColor(R.color.signstate_0));
                break;
            case 1:
                holder.txtCompanyState.setTextColor(view.getResources().getColor(R.color.signstate_1));
                break;
            case 2:
                holder.txtCompanyState.setTextColor(view.getResources().getColor(R.color.blue_main));
                break;
        }

        // State 3 hides the time. Every other state, including values not listed in the switch
        // below, shows bean.time.
        switch (bean.state) {
            case 3:
                holder.txtTime.setText("");
                break;
            default:
                holder.txtTime.setText(bean.time);
        }

        // The badge background is chosen by state: -1 gives list_state_3, 0 gives list_state_2, 1
        // gives list_state_1, and 2 and 3 share list_state_4.
        switch (bean.state) {
            case -1:
                holder.layoutState.setBackgroundResource(R.drawable.list_state_3);
                break;
            case 0:
                holder.layoutState.setBackgroundResource(R.drawable.list_state_2);
                break;
            case 1:
                holder.layoutState.setBackgroundResource(R.drawable.list_state_1);
                break;
            case 2:
            case 3:
                holder.layoutState.setBackgroundResource(R.drawable.list_state_4);
                break;
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This guards against a click that arrives after clearData or after the shared
                // list has shrunk, where get would throw IndexOutOfBoundsException.
                if (position >= mListData.size()) return;

                if(!NoDoubleClickUtils.isDoubleClick()){
                    // The entry is re-read from the list at click time, which shadows the bean
                    // captured during binding.
                    BeanZhaopinhui bean = mListData.get(position);
                    // State -1 only shows a dialog saying the event has ended. States 0, 2 and 3
                    // open ZhaopinhuiDetailActivity, state 1 is decided by baomingState below, and
                    // any other state does nothing.
                    if (bean.state == -1) {
                        DialogUtil dialogUtil = new DialogUtil();
                        dialogUtil.showDialog(mFragment.getActivity(), "提示", "招聘会已经结束");
                    } else if (bean.state == 0 || bean.state == 2 || bean.state == 3) {
                        // 此处进行点击事件的处理
                        ZhaopinhuiDetailActivity.openActivity(mFragment.getActivity(), bean);
                    } else if (bean.state == 1) {
                        // Within state 1, baomingState 2 shows a not-registered dialog, 0 and -1
                        // show a not-approved dialog, 1 starts QueueActivity, and other values do
                        // nothing.
                        if (bean.baomingState == 2) {
                            DialogUtil dialogUtil = new DialogUtil();
                            dialogUtil.showDialog(mFragment.getActivity(), "提示", "很抱歉，您没有报名此次招聘会，无法进入招聘会");
                        } else if (bean.baomingState == 0 || bean.baomingState == -1) {
                            DialogUtil dialogUtil = new DialogUtil();
                            dialogUtil.showDialog(mFragment.getActivity(), "提示", "很抱歉，您没有通过审核，无法进入招聘会");
                        } else if ((bean.baomingState == 1)) {
                            Intent intent = new Intent(mFragment.getActivity(), QueueActivity.class);
                            // The cast stores the extra as a long, so the receiving screen must
                            // read "zhaopinhuiId" with getLongExtra.
                            intent.putExtra("zhaopinhuiId", (long) bean.zhaopinhuiId);
                            mFragment.getActivity().startActivity(intent);
                        }
                    }
                }
            }
        });

        return view;
    }

    static class ViewHolder {
        ImageView imgLogo;
        TextView txtTitle;
        TextView txtTime;
        TextView txtState;
        View layoutState;
        TextView txtCompanyState;
    }

}
