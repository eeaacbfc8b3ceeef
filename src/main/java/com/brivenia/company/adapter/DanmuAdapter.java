/*
 * Backs a list of timestamped text entries. addData appends BeanDanmu items and refreshes, and
 * getView recycles rows through a ViewHolder, showing each entry's time as HH:mm:ss next to its
 * text.
 */
package com.brivenia.company.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivenia.common.net.bean.BeanDanmu;
import com.brivenia.company.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DanmuAdapter extends BaseAdapter {
    /**
     * This list only grows, since nothing clears it. getData returns this same list, so a caller's
     * edits change what is shown without triggering a refresh.
     */
    private List<BeanDanmu> mListData = new ArrayList<>();

    public DanmuAdapter() {

    }

    public void addData(List<BeanDanmu> data) {
        mListData.addAll(data);
        this.notifyDataSetChanged();
    }

    public List<BeanDanmu> getData() {
        return mListData;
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
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_danmu, null);

            holder = new ViewHolder();
            holder.timeStamp = (TextView) view.findViewById(R.id.item_txt_timestamp);
            holder.text = (TextView) view.findViewById(R.id.item_txt_text);
            view.setTag(holder);
        } else {
            // A recycled row carries the holder set when it was inflated, so the findViewById
            // lookups run once per row view.
            holder = (ViewHolder) view.getTag();
        }

        // timestamp is in seconds
        long time= mListData.get(position).timeStamp;
        SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm:ss");
        // Seconds are converted to milliseconds and formatted in the device's default time zone.
        // For example, 3661 seconds becomes 3661000 ms, which prints 01:01:01 in UTC.
        String timeStamp = formatter.format(time*1000);
        holder.timeStamp.setText(timeStamp);
        holder.text.setText(mListData.get(position).text);

        return view;
    }

    static class ViewHolder {
        TextView timeStamp;
        TextView text;
    }

}
