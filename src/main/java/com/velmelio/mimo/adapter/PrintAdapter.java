/*
 * Builds a photo book preview grid in which each item shows one or two pages from datas. Item 0
 * shows the cover (datas[0]) on its right half, and item 1 shows datas[1] on its right half. The
 * final item shows one page on its left half, and every item between shows datas[2p-2] and
 * datas[2p-1] side by side. The constructor turns the page count into an item count and the page
 * proportions into a height/width ratio, which getView combines with width to size each item. A
 * missing or empty URL gets a placeholder picked by mBookType; a present one is loaded with Glide.
 */
package com.velmelio.mimo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velmelio.mimo.R;
import com.velmelio.mimo.handbook.PhotoBookBean;

import java.util.ArrayList;

public class PrintAdapter extends BaseAdapter {
    private static final String TAG = "PreviewAdapter";
    private int mHidePosition = -1;
    private ArrayList<PhotoBookBean> datas;

    private LayoutInflater inflater;
    private Context context;
    /**
     * This is the number of grid items, not pages; the constructor sets it once and setData leaves
     * it unchanged.
     */
    private int pageNum;

    private double depth_width;//高/宽
    /**
     * Base width in pixels: single-page halves are sized to width / 2 and spreads to width * 2.
     */
    private int width;
    /**
     * Book type code that selects which placeholder an empty page shows.
     */
    private int  mBookType ;
    private ViewGroup.LayoutParams para;

    public PrintAdapter(Context context, ArrayList<PhotoBookBean> datas, int pageNum, double page_width, double page_height, int width,int bookType) {
        this.context = context;

        this.datas = datas;
        // The grid has one item for the cover, one for the first page, one for the last page and
        // one per two pages between. For example, pageNum 20 gives (20-2)/2+3 = 12 items:
        // positions 2..10 cover pages 2..19 and position 11 shows page 20.
        this.pageNum=(pageNum-2)/2+3;
        inflater = LayoutInflater.from(context);
        // With page_width 200 and page_height 300 this ratio is 1.5.
        depth_width=page_height/page_width;
        this.width = width;
        this.mBookType = bookType;

    }
    /**
     * Only the list is swapped; the item count keeps the value the constructor derived, and this
     * method does not call notifyDataSetChanged.
     */
    public void setData(ArrayList<PhotoBookBean> data){
        this.datas=data;
    }
    @Override
    public int getCount() {
        // This returns the derived item count, not datas.size(), so positions can run past the end
        // of datas; the index checks in getView guard against that.
        return pageNum;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        /** 用convertview为null,来确定第一次进入 */
        if (convertView == null) {
            // The layout is chosen by position in the same order as the chain below: cover first,
            // then the last item, then position 1 when datas has at least two entries, then the
            // spread layout.
            if (position == 0) {
                convertView = inflater.inflate(R.layout.preview_gridview_item0, null);
                ImageFileViewHolder holder = new ImageFileViewHolder();
                holder.imglayout0 = convertView.findViewById(R.id.imglayout0);
                holder.layout_itemr0 = convertView.findViewById(R.id.layout_itemr0);
                holder.leftImg0 = convertView.findViewById(R.id.leftImg0);
                holder.rightImg0 = convertView.findViewById(R.id.rightImg0);
                holder.leftTxt0 = convertView.findViewById(R.id.leftTxt0);
                holder.rightTxt0 = convertView.findViewById(R.id.rightTxt0);
                holder.rl_left = convertView.findViewById(R.id.rl_left);
                holder.rl_right = convertView.findViewById(R.id.rl_right);
                convertView.setTag(holder);
            } else if (position == (getCount() - 1)) {
                convertView = inflater.inflate(R.layout.preview_gridview_item1, null);
                ImageFileViewHolder holder = new ImageFileViewHolder();
                holder.imglayout1 = convertView.findViewById(R.id.imglayout1);
                holder.rl_left = convertView.findViewById(R.id.rl_left);
                holder.layout_itemr1 = convertView.findViewById(R.id.layout_itemr1);
                holder.leftImg1 = convertView.findViewById(R.id.leftImg1);
                holder.rightImg1 = convertView.findViewById(R.id.rightImg1);
                holder.leftTxt1 = convertView.findViewById(R.id.leftTxt1);
                holder.rl_right = convertView.findViewById(R.id.rl_right);
                convertView.setTag(holder);
            } else if (position == 1&&  position < datas.size()) {
                convertView = inflater.inflate(R.layout.preview_gridview_item3, null);
                ImageFileViewHolder holder = new ImageFileViewHolder();
                holder.imglayout3 = convertView.findViewById(R.id.imglayout3);
                holder.rl_left = convertView.findViewById(R.id.rl_left);
                holder.layout_itemr3 = convertView.findViewById(R.id.layout_itemr3);
                holder.leftImg3 = convertView.findViewById(R.id.leftImg3);
                holder.rightImg3 = convertView.findViewById(R.id.rightImg3);
                holder.rightTxt3 = convertView.findViewById(R.id.rightTxt3);
                holder.rl_right = convertView.findViewById(R.id.rl_right);
                convertView.setTag(holder);
            } else {
                convertView = inflater.inflate(R.layout.preview_gridview_item2, null);
                ImageFileViewHolder holder = new ImageFileViewHolder();
                holder.ll_item = convertView.findViewById(R.id.ll_item);
                holder.imglayout2 = convertView.findViewById(R.id.imglayout2);
                holder.txtlayout2 = convertView.findViewById(R.id.txtlayout2);
                holder.leftImg2 = convertView.findViewById(R.id.leftImg2);
                holder.rightImg2 = convertView.findViewById(R.id.rightImg2);
                holder.leftTxt2 = convertView.findViewById(R.id.leftTxt2);
                holder.rightTxt2 = convertView.findViewById(R.id.rightTxt2);
                holder.layout_item2 = convertView.findViewById(R.id.layout_item2);
                holder.ll_left = convertView.findViewById(R.id.ll_left);
                holder.ll_right = convertView.findViewById(R.id.ll_right);
                convertView.setTag(holder);
            }
        } else {
            ImageFileViewHolder holder = (ImageFileViewHolder) convertView.getTag();
        }
        // Each branch below inflates its layout again and builds a fresh holder, replacing the
        // view set up above. The returned view is therefore always newly inflated and never the
        // recycled convertView.
        if (position == 0) {
            convertView = inflater.inflate(R.layout.preview_gridview_item0, null);
            ImageFileViewHolder holder = new ImageFileViewHolder();
            holder.imglayout0 = convertView.findViewById(R.id.imglayout0);
            holder.layout_itemr0 = convertView.findViewById(R.id.layout_itemr0);
            holder.leftImg0 = convertView.findViewById(R.id.leftImg0);
            holder.rightImg0 = convertView.findViewById(R.id.rightImg0);
            holder.leftTxt0 = convertView.findViewById(R.id.leftTxt0);
            holder.rightTxt0 = convertView.findViewById(R.id.rightTxt0);
            holder.rl_left = convertView.findViewById(R.id.rl_left);
            holder.rl_right = convertView.findViewById(R.id.rl_right);
            convertView.setTag(holder);
            // Both halves get width / 2 by (int)(ratio * width) / 2 - 3; ratio 1.5 and width 400
            // give 200 by 297. rl_right receives the very same LayoutParams object as rl_left.
            ViewGroup.LayoutParams para = holder.rl_left.getLayoutParams();
            para.width = width / 2;
            para.height =  (int)(depth_width * width) / 2-3;
            holder.rl_left.setLayoutParams(para);

            holder.rl_right.setLayoutParams(para);


            // Since position is 0 here, the size check only requires datas to be non-empty; the
            // cover always comes from datas[0].
            if (position < datas.size() && datas.get(0).getUrl() != null &&!datas.get(0).getUrl().equals("") ) {
                holder.rightTxt0.setText("封面");

                Glide.with(context).load( datas.get(0).getUrl()).into(holder.rightImg0);

            } else {
                // FIT_XY stretches the placeholder to the view. A book type outside the three code
                // groups leaves the image as the layout sets it. Either way, the right half gets
                // the book_bg frame with 2px padding.
                holder.rightImg0.setScaleType(ImageView.ScaleType.FIT_XY);
                // Three groups of book type codes each map to one placeholder; the same grouping
                // recurs for every empty page below.
                if (mBookType == 1000 || mBookType == 3100 || mBookType == 3200 || mBookType == 3600 || mBookType == 3601) {
                    holder.rightImg0.setImageResource(R.mipmap.noimg_fang_bg);
                } else
                if (mBookType == 1001 || mBookType == 1004 ||mBookType == 3102 || mBookType == 1009 || mBookType == 3201) {
                    holder.rightImg0.setImageResource(R.mipmap.noimg_chang_bg);
                } else
                if (mBookType == 1005 || mBookType == 3202 || mBookType == 3602) {
                    holder.rightImg0.setImageResource(R.mipmap.noimg_shu_bg);
                }
                holder.rl_right.setBackgroundResource(R.drawable.book_bg);
                holder.rl_right.setPadding(2, 2, 2, 2);

            }
        } else if (position == getCount() - 1) {
            convertView = inflater.inflate(R.layout.preview_gridview_item1, null);
            ImageFileViewHolder holder = new ImageFileViewHolder();
            holder.imglayout1 = convertView.findViewById(R.id.imglayout1);
            holder.layout_itemr1 = convertView.findViewById(R.id.layout_itemr1);
            holder.leftImg1 = convertView.findViewById(R.id.leftImg1);
            holder.rightImg1 = convertView.findViewById(R.id.rightImg1);
            holder.leftTxt1 = convertView.findViewById(R.id.leftTxt1);
            holder.rl_left = convertView.findViewById(R.id.rl_left);
            holder.rl_right = convertView.findViewById(R.id.rl_right);
            convertView.setTag(holder);
            // Sized exactly like the cover halves.
            ViewGroup.LayoutParams para = holder.rl_left.getLayoutParams();
            para.width = width / 2;
            para.height =  (int)(depth_width * width) / 2-3;
            holder.rl_left.setLayoutParams(para);
            holder.rl_right.setLayoutParams(para);

            // The last item shows page position*2-2: with 12 items, position 11 shows datas[20],
            // and the label below reads 20.
            if (position * 2 - 2 < datas.size() && datas.get(position * 2 - 2).getUrl() != null &&!datas.get(position * 2 - 2).getUrl().equals("") ) {
                Glide.with(context).load( datas.get(position * 2 - 2).getUrl()).into(holder.leftImg1);

            } else {
                holder.leftImg1.setScaleType(ImageView.ScaleType.FIT_XY);
                if (mBookType == 1000 || mBookType == 3100 || mBookType == 3200 || mBookType == 3600 || mBookType == 3601) {
                    holder.leftImg1.setImageResource(R.mipmap.noimg_fang_bg);
                } else
                if (mBookType == 1001 || mBookType == 1004 ||mBookType == 3102 || mBookType == 1009|| mBookType == 3201) {
                    holder.leftImg1.setImageResource(R.mipmap.noimg_chang_bg);
                } else
                if (mBookType == 1005 || mBookType == 3202 || mBookType == 3602) {
                    holder.leftImg1.setImageResource(R.mipmap.noimg_shu_bg);
                }
            }

            holder.leftTxt1.setText(String.valueOf(position * 2 - 2));

        } else if (position == 1&& position <datas.size()) {
            convertView = inflater.inflate(R.layout.preview_gridview_item3, null);
            ImageFileViewHolder holder = new ImageFileViewHolder();
            holder.imglayout3 = convertView.findViewById(R.id.imglayout3);
            holder.rl_left = convertView.findViewById(R.id.rl_left);
            holder.layout_itemr3 = convertView.findViewById(R.id.layout_itemr3);
            holder.leftImg3 = convertView.findViewById(R.id.leftImg3);
            holder.rightImg3 = convertView.findViewById(R.id.rightImg3);
            holder.rightTxt3 = convertView.findViewById(R.id.rightTxt3);
            holder.rl_right = convertView.findViewById(R.id.rl_right);
            convertView.setTag(holder);
            ViewGroup.LayoutParams para = holder.rl_left.getLayoutParams();
            para.width = width / 2;
            para.height =  (int)(depth_width * width) / 2-3;
            holder.rl_left.setLayoutParams(para);
            holder.rl_right.setLayoutParams(para);

            // Position 1 shows datas[1] alone on the right half; its label 1 is set only when that
            // entry has a URL.
            if (position < datas.size() && datas.get(1).getUrl() != null &&!datas.get(1).getUrl().equals("") ) {
                holder.rightTxt3.setText("1");


                Glide.with(context).load( datas.get(1).getUrl()).into(holder.rightImg3);
            } else {
                holder.rightImg3.setScaleType(ImageView.ScaleType.FIT_XY);
                if (mBookType == 1000 || mBookType == 3100 || mBookType == 3200 || mBookType == 3600 || mBookType == 3601) {
                    holder.rightImg3.setImageResource(R.mipmap.noimg_fang_bg);
                } else
                if (mBookType == 1001 || mBookType == 1004 || mBookType == 3102 || mBookType == 1009|| mBookType == 3201) {
                    holder.rightImg3.setImageResource(R.mipmap.noimg_chang_bg);
                } else
                if (mBookType == 1005 || mBookType == 3202 || mBookType == 3602) {
                    holder.rightImg3.setImageResource(R.mipmap.noimg_shu_bg);
                }
            }

        } else {
            convertView = inflater.inflate(R.layout.preview_gridview_item2, null);
            ImageFileViewHolder holder = new ImageFileViewHolder();
            holder.ll_item = convertView.findViewById(R.id.ll_item);
            holder.imglayout2 = convertView.findViewById(R.id.imglayout2);
            holder.txtlayout2 = convertView.findViewById(R.id.txtlayout2);
            holder.leftImg2 = convertView.findViewById(R.id.leftImg2);
            holder.rightImg2 = convertView.findViewById(R.id.rightImg2);
            holder.leftTxt2 = convertView.findViewById(R.id.leftTxt2);
            holder.rightTxt2 = convertView.findViewById(R.id.rightTxt2);
            holder.layout_item2 = convertView.findViewById(R.id.layout_item2);
            holder.ll_left = convertView.findViewById(R.id.ll_left);
            holder.ll_right = convertView.findViewById(R.id.ll_right);
            convertView.setTag(holder);
            // imglayout2's LayoutParams are set to width * 2 by (int)(ratio * width) / 2, and the
            // same object is handed to layout_item2; width 400 and ratio 1.5 give 800 by 300.
            ViewGroup.LayoutParams para1 = holder.imglayout2.getLayoutParams();
            para1.width = width * 2;
            para1.height =  (int)(depth_width * width) / 2;
            holder.layout_item2.setLayoutParams(para1);

            // A spread needs position >= 2 and position < datas.size(); otherwise the right half
            // just shows noimg_bg2, cropped to fill.
            if (position >= 2 && position < datas.size()) {

                // The flag is read from the left page, datas[2p-2]; position 3, for example, uses
                // datas[4] and datas[5]. When the flag is false, each half loads its own page or a
                // framed placeholder.
                if (position * 2 - 2 < datas.size() && datas.get(position * 2 - 2).isDoublePage() == false ) {
                    holder.rightImg2.setVisibility(View.VISIBLE);

                    if (position * 2 - 2 < datas.size() && datas.get(position * 2 - 2).getUrl() != null &&!datas.get(position * 2 - 2).getUrl().equals("") ) {
                        Glide.with(context).load( datas.get(position * 2 - 2).getUrl()).into(holder.leftImg2);

                    } else {
                        holder.leftImg2.setScaleType(ImageView.ScaleType.FIT_XY);
                        if (mBookType == 1000 || mBookType == 3100 || mBookType == 3200 || mBookType == 3600 || mBookType == 3601) {
                            holder.leftImg2.setImageResource(R.mipmap.noimg_fang_bg);
                        } else
                        if (mBookType == 1001 || mBookType == 1004 ||mBookType == 3102 || mBookType == 1009|| mBookType == 3201) {
                            holder.leftImg2.setImageResource(R.mipmap.noimg_chang_bg);
                        } else
                        if (mBookType == 1005 || mBookType == 3202 || mBookType == 3602) {
                            holder.leftImg2.setImageResource(R.mipmap.noimg_shu_bg);
                        }
                        holder.ll_left.setBackgroundResource(R.drawable.book_bg);
                        holder.ll_left.setPadding(2, 2, 2, 2);
                    }
                    if (position * 2 - 1 < datas.size() && datas.get(position * 2 - 1).getUrl() != null &&!datas.get(position * 2 - 1).getUrl().equals("") ) {
                        Glide.with(context).load( datas.get(position * 2 - 1).getUrl()).into(holder.rightImg2);
                    } else {
                        holder.rightImg2.setScaleType(ImageView.ScaleType.FIT_XY);
                        if (mBookType == 1000 || mBookType == 3100 || mBookType == 3200 || mBookType == 3600 || mBookType == 3601) {
                            holder.rightImg2.setImageResource(R.mipmap.noimg_fang_bg);
                        } else
                        if (mBookType == 1001 || mBookType == 1004 ||mBookType == 3102 || mBookType == 1009|| mBookType == 3201) {
                            holder.rightImg2.setImageResource(R.mipmap.noimg_chang_bg);
                        } else
                        if (mBookType == 1005 || mBookType == 3202 || mBookType == 3602) {
                            holder.rightImg2.setImageResource(R.mipmap.noimg_shu_bg);
                        }
                        holder.ll_right.setBackgroundResource(R.drawable.book_bg);
                        holder.ll_right.setPadding(2, 2, 2, 2);
                    }
                } else if (position * 2 - 2 < datas.size() && datas.get(position * 2 - 2).isDoublePage() == true) {
                    if (position * 2 - 2 < datas.size() && datas.get(position * 2 - 2).getUrl() != null &&!datas.get(position * 2 - 2).getUrl().equals("") ) {
                        holder.rightImg2.setVisibility(View.VISIBLE);
                        Glide.with(context).load( datas.get(position * 2 - 2).getUrl()).into(holder.leftImg2);
                    } else {
                        holder.leftImg2.setImageDrawable(null);
                    }
                    if (position * 2 - 1 < datas.size() && datas.get(position * 2 - 1).getUrl() != null &&!datas.get(position * 2 - 1).getUrl().equals("") ) {
                        Glide.with(context).load( datas.get(position * 2 - 1).getUrl()).into(holder.rightImg2);
                    } else {
                        holder.rightImg2.setImageDrawable(null);
                    }
                    holder.rightImg2.setVisibility(View.GONE);
                } else {
                    holder.rightImg2.setImageResource(R.drawable.noimg_bg2);
                    holder.rightImg2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            } else {
                holder.rightImg2.setImageResource(R.drawable.noimg_bg2);
                holder.rightImg2.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            // The loop body does not use i, so its effect equals a single assignment; position 3,
            // for example, labels the halves 4 and 5. The last position is handled earlier, so
            // here position < pageNum-1 and the body runs at least once.
            for (int i = position; i < pageNum-1; i++) {
                int leftint = position*2 - 2;
                int rightInt = position*2 - 1;
                holder.leftTxt2.setText(String.valueOf(leftint));
                holder.rightTxt2.setText(String.valueOf(rightInt));
            }

        }
        return convertView;
    }


    /**
     * One holder type serves all four layouts; each branch fills only the fields its layout has
     * and leaves the rest null.
     */
    class ImageFileViewHolder {
        ImageView rightImg2, leftImg2;
        RelativeLayout imglayout0, imglayout1, imglayout2, imglayout3;
        LinearLayout layout_itemr0, layout_itemr1, layout_itemr3;
        ImageView leftImg0, rightImg0, leftImg1, rightImg1, leftImg3, rightImg3;
        TextView leftTxt0, rightTxt0, leftTxt1, rightTxt2, rightTxt3, leftTxt2, leftTxt3;
        RelativeLayout rl_left, rl_right, ll_left, ll_right;
        LinearLayout ll_item, layout_item2, txtlayout2;
    }
}
