/*
 * Shows interview invitations in the shared resume-row layout. The list passed to the constructor
 * is kept as the adapter's data, so addData and clear change that caller's list before refreshing.
 * getView recycles rows with a ViewHolder, loads the student's head image through Universal Image
 * Loader and fills the job, time, name, sex, school and major fields. It also colors the
 * sign-state text according to the invitation's state.
 */
package com.brivenia.company.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivenia.company.R;
import com.brivenia.company.util.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import info.sep.modules.app.normalcy.rpc.CloudNormalcyApp;

import java.util.ArrayList;
import java.util.List;

public class InvitationListAdapter extends BaseAdapter {
    /**
     * The constructor replaces this initializer with its argument, which must be non-null because
     * getCount and getView read it directly.
     */
    private List<CloudNormalcyApp.NormalcyInvitation> mListData = new ArrayList<>();

    public InvitationListAdapter(List<CloudNormalcyApp.NormalcyInvitation> data) {
        mListData = data;
    }

    public void addData(List<CloudNormalcyApp.NormalcyInvitation> data) {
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

        // The bean is read before the row view is prepared, so position must be below getCount.
        CloudNormalcyApp.NormalcyInvitation bean = mListData.get(position);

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

        // displayImage targets this row's ImageView, so a recycled row is loaded with the current
        // bean's image using the student display options.
        ImageLoader.getInstance().displayImage(bean.getHeadImage(), holder.userIcon, DisplayImageOptions.StudentDisplayImageOptions());
        // Job, school and major are prefixed with fixed captions, while time, name and sex are
        // shown as received.
        holder.txtJobName.setText("职位：" + bean.getJobName());
        holder.txtInterviewTime.setText(bean.getTime());
        holder.txtName.setText(bean.getStudent());
        holder.txtSex.setText(bean.getSex());
        holder.txtSchool.setText("学校：" + bean.getSchool());
        holder.txtSpecial.setText("专业：" + bean.getSpecial());

        // The state's numeric value is matched against the *_VALUE constants. INVITING and REJECT
        // share signstate_2, ACCEPT uses signstate_1 and INAPOSITE uses signstate_0.
        switch (bean.getState().getNumber()) {
            case CloudNormalcyApp.InvitationState.INVITING_VALUE:
            case CloudNormalcyApp.InvitationState.REJECT_VALUE:
                holder.txtSignstate.setTextColor(parent.getContext().getResources().getColor(R.color.signstate_2));
                break;
            case CloudNormalcyApp.InvitationState.ACCEPT_VALUE:
                holder.txtSignstate.setTextColor(parent.getContext().getResources().getColor(R.color.signstate_1));
                break;
            case CloudNormalcyApp.InvitationState.INAPOSITE_VALUE:
                holder.txtSignstate.setTextColor(parent.getContext().getResources().getColor(R.color.signstate_0));
                break;
        }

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
