/*
 * Shows page-count options, each row giving the page count with a P suffix, a description, and
 * four-colour and six-colour prices. The 32-page option gets an extra label. Tapping a row passes
 * that row's page number to the OnClickPageAdapterCallback set through onClickCallback. Rows reuse
 * their views through a ViewHolder kept in the view tag.
 */
package com.velmelio.mimo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmelio.callback.OnClickPageAdapterCallback;
import com.velmelio.mimo.R;
import com.velmelio.mimo.commom.bean.DePages;

import java.util.ArrayList;

public class PageListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<DePages> dePagesList;
    private OnClickPageAdapterCallback callback;

    /**
     * Must be called before rows are tapped, because the row listener calls callback without
     * checking it.
     */
    public void onClickCallback(OnClickPageAdapterCallback callback){
        this.callback=callback;
    }

    public PageListAdapter(Context context, ArrayList<DePages> dePagesList) {
        this.context = context;
        this.dePagesList = dePagesList;
    }

    @Override
    public int getCount() {
        return dePagesList.size();
    }

    /**
     * getItem always returns null and getItemId always 0, so list-level item lookups give no data;
     * the page number reaches callers only through the callback.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pages, null);
            holder.countPages = convertView.findViewById(R.id.stp_tv);
            holder.recommen=convertView.findViewById(R.id.tj_tv);
            holder.describe = convertView.findViewById(R.id.sfphoto_tv);
            holder.fourColor = convertView.findViewById(R.id.fprice_tv);
            holder.sixColor = convertView.findViewById(R.id.scprice_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.countPages.setText(dePagesList.get(position).getPage() + "P");
        holder.describe.setText(dePagesList.get(position).getDescribe());
        holder.fourColor.setText("四色:" + dePagesList.get(position).getFourColor() + "元");
        holder.sixColor.setText("六色:"+dePagesList.get(position).getSixColor()+"元");
        // Only an entry whose page count is exactly 32 shows the recommen label. The else branch
        // hides it again, so a recycled row from a 32-page entry does not keep the label.
        if (dePagesList.get(position).getPage()==32){
            holder.recommen.setVisibility(View.VISIBLE);
        }else {
            holder.recommen.setVisibility(View.GONE);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.oncliked(dePagesList.get(position).getPage());
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView countPages;
        TextView recommen;
        TextView describe;
        TextView fourColor;
        TextView sixColor;
    }
}
