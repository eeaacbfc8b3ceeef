/*
 * Base list adapter for choice lists. It keeps a reference to the caller's list, so addData and
 * clear change that same list and refresh the view. Each row inflates one shared layout and shows
 * the text that the subclass's getName returns for that item.
 */
package com.brivenia.company.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivenia.company.R;

import java.util.List;

/**
 * 选择列表（职位、招聘会）；直接持有调用方的列表，addData和clear改的就是它；子类给出每行的名称
 */
public abstract class ItemChooseAdapter<T> extends BaseAdapter {
    /**
     * This is the caller's own list, not a copy, so outside changes show up after the next
     * notifyDataSetChanged.
     */
    private List<T> mListData;

    ItemChooseAdapter(List<T> data) {
        // The list must be non-null, because every other method uses it directly.
        mListData = data;
    }

    public void addData(List<T> data) {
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
        // The row position is used as the id, so ids are not stable across addData or clear.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused and only its text is replaced.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_choose, null);
        }
        ((TextView) view.findViewById(R.id.item_txt_name)).setText(getName(mListData.get(position)));
        return view;
    }

    protected abstract String getName(T item);
}
