package com.brivenia.company.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivenia.company.R;

import info.sep.modules.app.normalcy.rpc.CloudNormalcyApp;

import java.util.List;

/**
 * 选择职位列表；直接持有调用方的列表，addData和clear改的就是它
 */
public class ItemJobChooseAdapter extends BaseAdapter {
    private List<CloudNormalcyApp.NormalcyJobInfo> mListData;

    public ItemJobChooseAdapter(List<CloudNormalcyApp.NormalcyJobInfo> data) {
        mListData = data;
    }

    public void addData(List<CloudNormalcyApp.NormalcyJobInfo> data) {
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
    public View getView(int position, View convertView, ViewGroup arg2) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(arg2.getContext()).inflate(R.layout.item_list_choose, null);
        }
        ((TextView) view.findViewById(R.id.item_txt_name)).setText(mListData.get(position).getJobName());
        return view;
    }
}
