/*
 * Lists resumes as rows in the shared resume layout and opens a resume's detail screen when a row
 * is tapped. addData appends to the internal list and clear empties it, each followed by a
 * refresh. getView recycles rows via a ViewHolder, binds the fields from the bean and leaves the
 * interview-time field blank. The Context given to the constructor is the one used to open the
 * detail screen.
 */
package com.brivenia.company.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivenia.company.R;
import com.brivenia.company.activity.resume.ResumeDetailActivity;
import com.brivenia.company.util.DisplayImageOptions;
import com.brivenia.company.util.NoDoubleClickUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import info.sep.modules.app.normalcy.rpc.CloudNormalcyApp;

import java.util.ArrayList;
import java.util.List;

public class ResumeListAdapter extends BaseAdapter {
    private List<CloudNormalcyApp.NormalcyResume> mListData = new ArrayList<>();
    /**
     * This context is used only to launch ResumeDetailActivity from row clicks; inflation uses the
     * parent's context instead.
     */
    private Context mContext;

    public ResumeListAdapter(Context context) {
        mContext=context;
    }
    public void addData(List<CloudNormalcyApp.NormalcyResume> data) {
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
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();

        }

        // The bean is final so the click listener created below can capture this row's item.
        final CloudNormalcyApp.NormalcyResume bean = mListData.get(position);

        ImageLoader.getInstance().displayImage(bean.getHeadImage(), holder.userIcon, DisplayImageOptions.StudentDisplayImageOptions());
        holder.txtJobName.setText("职位：" + bean.getJobName());
        // Setting empty text on every bind keeps this field blank, whatever text the layout
        // defines for it by default.
        holder.txtInterviewTime.setText("");
        holder.txtName.setText(bean.getStudent());
        holder.txtSex.setText(bean.getSex());
        holder.txtSchool.setText("学校：" + bean.getSchool());
        holder.txtSpecial.setText("专业：" + bean.getSpecial());

        // A new listener replaces the old one on every bind, so a recycled row always opens the
        // bean it currently shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When NoDoubleClickUtils.isDoubleClick reports a double click, the tap is dropped
                // and nothing opens.
                if(!NoDoubleClickUtils.isDoubleClick()){
                    // 此处进行点击事件的处理
                    ResumeDetailActivity.openActivity(mContext,bean);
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
    }

}
