/*
 * Shows a list of Shadings items in an AdapterView, with one row per list element. Each row shows
 * a thumbnail that Glide loads from MIMO.ASSETS plus the item's url. Rows are inflated once and
 * reused through a MyViewHolder kept in the view's tag. The public map, keyed by position, decides
 * whether a row's progress bar is visible; getView reads it on every bind, so a changed entry
 * shows on the next redraw, such as after notifyDataSetChanged.
 */
package com.velmelio.mimo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velmelio.mimo.R;
import com.velmelio.mimo.bean.PhotoBookBean.Shadings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShandingAdapter extends BaseAdapter {

    private Context context;
    private List<Shadings> shadingses;
    LayoutInflater inflater;
    /**
     * Per-position flag that getView turns into progress-bar visibility; it is public, so code
     * outside the adapter can set entries to true.
     */
    public Map<Integer, Boolean> map;

    public ShandingAdapter(Context context, List<Shadings> shadingses) {
        this.context = context;
        this.shadingses = shadingses;
        inflater = LayoutInflater.from(context);
        map = new HashMap<Integer, Boolean>();
        // Starts every position as false, so all progress bars are hidden until an entry is
        // changed.
        for (int i = 0; i <= shadingses.size(); i++) {
            map.put(i, false);
        }
    }

    @Override
    public int getCount() {
        // The row count comes from the list alone, not from the map.
        return shadingses.size();
    }

    @Override
    public Shadings getItem(int position) {
        return shadingses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an item's id changes whenever its place in the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder holder = null;
        if (convertView == null) {
            // Because the parent is null, the root layout parameters from the XML are not applied
            // when inflating.
            convertView = inflater.inflate(R.layout.alldecoration_item, null);
            holder = new MyViewHolder();
            holder.tv_type = convertView.findViewById(R.id.tv_type);
            holder.item_bg = convertView.findViewById(R.id.item_bg);
            holder.pb = convertView.findViewById(R.id.pb);
            // Keeping the holder in the tag lets recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }
        // The Boolean from the map is unboxed here, so a position needs an entry to be read.
        if (map.get(position)) {
            holder.pb.setVisibility(View.VISIBLE);
        } else {
            holder.pb.setVisibility(View.GONE);
        }
        // The type label is hidden on every row in this adapter.
        holder.tv_type.setVisibility(View.GONE);
        final Shadings shadings = shadingses.get(position);
        // A solid colour fills the image view while Glide loads the picture, and stays visible if
        // the load fails.
        holder.item_bg.setBackgroundResource(R.color.shading_bg);
        // Thumbnail resized to 200px wide by the OSS image service
        Glide.with(context).load(com.velmelio.mimo.commom.MIMO.ASSETS + shadings.getUrl() + "?x-oss-process=image/resize,w_200").into(holder.item_bg);
        return convertView;
    }


    class MyViewHolder {
        public ImageView item_bg;
        public TextView tv_type;
        public ProgressBar pb;
    }
}
