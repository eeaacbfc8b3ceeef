/*
 * Lists BeanMianshiRecord entries in the shared resume-row layout and opens a detail screen when a
 * row is tapped. Rows are bound from the bean's public fields. The sign-state label appears only
 * when the record's state is 1 and its stateText is non-empty, and its color is chosen by
 * signState. The owning Fragment supplies the resources for those colors and the activity that
 * starts ResumeDetailZhaopinhuiActivity with the record's resume URL, memorandum and type.
 */
package com.brivenia.company.adapter;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivenia.common.net.bean.BeanMianshiRecord;
import com.brivenia.company.R;
import com.brivenia.company.activity.resume.ResumeDetailZhaopinhuiActivity;
import com.brivenia.company.util.DisplayImageOptions;
import com.brivenia.company.util.NoDoubleClickUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ResumeListZhaopinhuiAdapter extends BaseAdapter {
    private List<BeanMianshiRecord> mListData = new ArrayList<>();
    /**
     * getResources is called at bind time and getActivity at click time, so the fragment should be
     * attached whenever either happens.
     */
    private Fragment mFragment;

    public ResumeListZhaopinhuiAdapter(Fragment fragment) {
        mFragment = fragment;
    }

    public void addData(List<BeanMianshiRecord> data) {
        mListData.addAll(data);
        this.notifyDataSetChanged();
    }

    public void clear() {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_resuem_list, null);

            holder = new ViewHolder();
            holder.txtJobName = (TextView) view.findViewById(R.id.item_txt_jobname);
            holder.txtInterviewTime = (TextView) view.findViewById(R.id.item_txt_interview_time);
            holder.userIcon = (ImageView) view.findViewById(R.id.item_img_user_icon);
            holder.txtName = (TextView) view.findViewById(R.id.item_txt_name);
            holder.txtSex = (TextView) view.findViewById(R.id.item_txt_sex);
            holder.txtSchool = (TextView) view.findViewById(R.id.item_txt_school);
            holder.txtSpecial = (TextView) view.findViewById(R.id.item_txt_special);
            holder.txtSignstate = (TextView) view.findViewById(R.id.item_txt_signstate);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();

        }

        // The bean is final so the click listener can capture this row's record.
        final BeanMianshiRecord bean = mListData.get(position);

        ImageLoader.getInstance().displayImage(bean.userIcon, holder.userIcon, DisplayImageOptions.StudentDisplayImageOptions());
        holder.txtJobName.setText("职位：" + bean.jobName);
        holder.txtInterviewTime.setText(bean.interviewTime);
        holder.txtName.setText(bean.name);
        holder.txtSex.setText(bean.sex);
        holder.txtSchool.setText("学校：" + bean.school);
        holder.txtSpecial.setText("专业：" + bean.special);

        // Either condition blanks the label. For example, state 1 with an empty stateText gives
        // "", and state 0 with any text also gives "". The color is not set in the blank case.
        if(TextUtils.isEmpty(bean.stateText)||bean.state!=1){
            holder.txtSignstate.setText("");
        } else {
            holder.txtSignstate.setText(bean.stateText);
            // signState 0 uses signstate_0, 1 uses signstate_1, and 2 and 3 share signstate_2.
            switch (bean.signState) {
                case 0:
                    holder.txtSignstate.setTextColor(mFragment.getResources().getColor(R.color.signstate_0));
                    break;
                case 1:
                    holder.txtSignstate.setTextColor(mFragment.getResources().getColor(R.color.signstate_1));
                    break;
                case 2:
                case 3:
                    holder.txtSignstate.setTextColor(mFragment.getResources().getColor(R.color.signstate_2));
                    break;
            }
        }

        // The listener is rebound on every getView, so a recycled row opens the record it now
        // shows. Double clicks are filtered the same way as in ResumeListAdapter.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!NoDoubleClickUtils.isDoubleClick()){
                    // 此处进行点击事件的处理
                    ResumeDetailZhaopinhuiActivity.openActivity(mFragment.getActivity(),bean.resumeUrl,bean.memorandum,bean.type);
                }
            }
        });

        return view;
    }

    static class ViewHolder {
        TextView txtJobName;
        TextView txtInterviewTime;
        ImageView userIcon;
        TextView txtName;
        TextView txtSex;
        TextView txtSchool;
        TextView txtSpecial;
        TextView txtSignstate;
    }

}
