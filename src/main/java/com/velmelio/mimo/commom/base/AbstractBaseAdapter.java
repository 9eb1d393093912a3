package com.velmelio.mimo.commom.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a List of T; subclasses only build the rows in getView.
 */
public abstract class AbstractBaseAdapter<T> extends BaseAdapter {

    protected Context mContext;
    private List<T> mDatas = new ArrayList<T>();

    public AbstractBaseAdapter(Context context) {
        mContext = context;
    }

    /**
     * Shows the given list (kept, not copied) in place of the current one.
     */
    public void setData(List<T> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    public List<T> getDatas() {
        return mDatas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    /** The item at that position, or null where the list has none (an empty list's first item). */
    @Override
    public T getItem(int position) {
        return position < mDatas.size() ? mDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
