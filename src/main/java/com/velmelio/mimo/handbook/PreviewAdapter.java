/*
 * Feeds a draggable grid that previews a photo book as spreads, built from one list of
 * PhotoBookBean entries. In that list, index 0 is the cover, index 1 is the first page, and each
 * middle cell p shows indices 2p-2 and 2p-1. getCount derives the number of cells from a page
 * total. getView picks one of four layouts by cell position and fills it with Glide images or
 * placeholders chosen by book type, and taps on images go to the callback with the cell position
 * and the tapped view's id. reorderItems swaps the beans behind two middle cells in that list and
 * then hands the list back to the activity.
 */
package com.velmelio.mimo.handbook;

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
import com.velmelio.mimo.activity.PhotoBooksActivity;
import com.velmelio.mimo.adapter.DragGridBaseAdapter;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;

/**
 * Implements DragGridBaseAdapter through reorderItems and setHideItem, so a dragging grid can move
 * cells and redraw.
 */
public class PreviewAdapter extends BaseAdapter implements DragGridBaseAdapter {

    private static final String TAG = "PreviewAdapter";
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<PhotoBookBean> datas;
    /**
     * Count of grid cells, not pages. Every constructor and setPageNum turn a page total n into (n
     * - 2) / 2 + 3 using integer division, so 22 pages give 13 cells and 21 pages give 12.
     */
    private int pageNum;
    /**
     * Set only by the nine-argument constructor; the other two constructors leave it null, and
     * every click listener in getView calls it.
     */
    private PhotoBooksAdapter.PbCallBack pbcallback;
    /**
     * Page height divided by page width; getView multiplies it by width to get each cell's height.
     */
    private double depth_width;
    private int width;
    private ViewGroup.LayoutParams para;
    /**
     * Left null by the first constructor; reorderItems calls it after every swap it performs.
     */
    private PhotoBooksActivity activity;
    /**
     * Set only by the nine-argument constructor. With the other constructors it stays 0, which
     * matches none of the codes tested in getView, so no placeholder image is set there.
     */
    private int mBookType;

    /**
     * Keeps the list and sizing values but no activity, callback or book type.
     */
    public PreviewAdapter(Context context, ArrayList<PhotoBookBean> datas, int pageNum, double page_width, double page_height, int width) {
        this.context = context;
        this.datas = datas;
        this.pageNum = (pageNum - 2) / 2 + 3;
        this.inflater = LayoutInflater.from(context);
        this.depth_width = page_height / page_width;
        this.width = width;
    }

    /**
     * Like the first constructor but also keeps the activity, which reorderItems needs.
     */
    public PreviewAdapter(PhotoBooksActivity activity, Context context, ArrayList<PhotoBookBean> datas, int pageNum, double page_width, double page_height, int width) {
        this.activity = activity;
        this.context = context;
        this.datas = datas;
        this.pageNum = (pageNum - 2) / 2 + 3;
        this.inflater = LayoutInflater.from(context);
        this.depth_width = page_height / page_width;
        this.width = width;
    }

    /**
     * The only constructor that sets the click callback and the book-type code; the logs print the
     * derived ratio, the raw page total and the type.
     */
    public PreviewAdapter(PhotoBooksActivity activity, Context context, ArrayList<PhotoBookBean> datas, int pageNum, PhotoBooksAdapter.PbCallBack pbcallback, double page_width, double page_height, int width, int bookType) {
        this.activity = activity;
        this.context = context;
        this.datas = datas;
        this.pageNum = (pageNum - 2) / 2 + 3;
        this.pbcallback = pbcallback;
        this.inflater = LayoutInflater.from(context);
        this.depth_width = page_height / page_width;
        Log.i(TAG, "depth_width = " + depth_width);
        this.width = width;
        Log.i(TAG, "pageNum = " + pageNum);
        this.mBookType = bookType;
        Log.e(TAG, "mBookType: " + mBookType);
    }


    /**
     * Replaces the list reference only. The count still comes from pageNum and no redraw is
     * requested here.
     */
    public void setData(ArrayList<PhotoBookBean> data) {
        this.datas = data;
    }


    /**
     * Same formula as the constructors. For example, a new total of 30 gives 14 / 1 → (28 / 2) + 3
     * = 17 cells.
     */
    public void setPageNum(int newPageNum) {
        this.pageNum = ((newPageNum - 2) / 2) + 3;
    }

    @Override
    public int getCount() {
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ImageFileViewHolder holder;
        // Creates a holder for a new view using the same layout choice as below; when a view is
        // recycled, only its holder object is taken from the tag.
        if (view == null) {
            if (position == 0) {
                view = inflater.inflate(R.layout.preview_gridview_item0, null);
                holder = new ImageFileViewHolder();
                holder.imglayout0 = view.findViewById(R.id.imglayout0);
                holder.layout_itemr0 = view.findViewById(R.id.layout_itemr0);
                holder.leftImg0 = view.findViewById(R.id.leftImg0);
                holder.rightImg0 = view.findViewById(R.id.rightImg0);
                holder.leftTxt0 = view.findViewById(R.id.leftTxt0);
                holder.rightTxt0 = view.findViewById(R.id.rightTxt0);
                holder.rl_left = view.findViewById(R.id.rl_left);
                holder.rl_right = view.findViewById(R.id.rl_right);
                view.setTag(holder);
            } else if (position == getCount() - 1) {
                view = inflater.inflate(R.layout.preview_gridview_item1, null);
                holder = new ImageFileViewHolder();
                holder.imglayout1 = view.findViewById(R.id.imglayout1);
                holder.rl_left = view.findViewById(R.id.rl_left);
                holder.layout_itemr1 = view.findViewById(R.id.layout_itemr1);
                holder.leftImg1 = view.findViewById(R.id.leftImg1);
                holder.rightImg1 = view.findViewById(R.id.rightImg1);
                holder.leftTxt1 = view.findViewById(R.id.leftTxt1);
                holder.rl_right = view.findViewById(R.id.rl_right);
                view.setTag(holder);
            } else if (position == 1 && position < datas.size()) {
                view = inflater.inflate(R.layout.preview_gridview_item3, null);
                holder = new ImageFileViewHolder();
                holder.imglayout3 = view.findViewById(R.id.imglayout3);
                holder.rl_left = view.findViewById(R.id.rl_left);
                holder.layout_itemr3 = view.findViewById(R.id.layout_itemr3);
                holder.leftImg3 = view.findViewById(R.id.leftImg3);
                holder.rightImg3 = view.findViewById(R.id.rightImg3);
                holder.rightTxt3 = view.findViewById(R.id.rightTxt3);
                holder.rl_right = view.findViewById(R.id.rl_right);
                view.setTag(holder);
            } else {
                view = inflater.inflate(R.layout.preview_gridview_item2, null);
                holder = new ImageFileViewHolder();
                holder.ll_item = view.findViewById(R.id.ll_item);
                holder.imglayout2 = view.findViewById(R.id.imglayout2);
                holder.txtlayout2 = view.findViewById(R.id.txtlayout2);
                holder.leftImg2 = view.findViewById(R.id.leftImg2);
                holder.rightImg2 = view.findViewById(R.id.rightImg2);
                holder.leftTxt2 = view.findViewById(R.id.leftTxt2);
                holder.rightTxt2 = view.findViewById(R.id.rightTxt2);
                holder.layout_item2 = view.findViewById(R.id.layout_item2);
                holder.ll_left = view.findViewById(R.id.ll_left);
                holder.ll_right = view.findViewById(R.id.ll_right);
                view.setTag(holder);
            }
        } else {
            holder = (ImageFileViewHolder) view.getTag();
        }

        // Each branch inflates a fresh layout even when a view was recycled, and rebinds the
        // holder's fields to it. This way the returned view always matches its position's layout,
        // and the holder object is reused as the new view's tag.
        if (position == 0) {
            view = inflater.inflate(R.layout.preview_gridview_item0, null);
            holder.imglayout0 = view.findViewById(R.id.imglayout0);
            holder.layout_itemr0 = view.findViewById(R.id.layout_itemr0);
            holder.leftImg0 = view.findViewById(R.id.leftImg0);
            holder.rightImg0 = view.findViewById(R.id.rightImg0);
            holder.leftTxt0 = view.findViewById(R.id.leftTxt0);
            holder.rightTxt0 = view.findViewById(R.id.rightTxt0);
            holder.rl_left = view.findViewById(R.id.rl_left);
            holder.rl_right = view.findViewById(R.id.rl_right);
            view.setTag(holder);
            // Both side containers share one LayoutParams object. The width is doubled, and the
            // height is (int)(depth_width * width) halved with integer division. For pages 200
            // wide and 300 high with width 100, depth_width is 1.5, which gives 200 by 75.
            ViewGroup.LayoutParams para = holder.rl_left.getLayoutParams();
            para.width = width * 2;
            para.height = (int) (depth_width * width) / 2;
            holder.rl_left.setLayoutParams(para);
            holder.rl_right.setLayoutParams(para);

            // Here position < datas.size() only means the list is non-empty. A non-empty URL at
            // index 0 is loaded and labelled; a null or empty URL takes the placeholder path.
            if (position < datas.size() && datas.get(0).getUrl() != null && !datas.get(0).getUrl().equals("")) {
                holder.rightTxt0.setText("封面");
                Glide.with(context).load(datas.get(0).getUrl()).into(holder.rightImg0);
            } else {
                holder.rightImg0.setScaleType(ImageView.ScaleType.FIT_XY);
                // Three groups of book-type codes each select one placeholder. A code in none of
                // the groups leaves the image as inflated, but the frame background and 2 px
                // padding below are still applied.
                if (mBookType == 1000
                        || mBookType == 3100
                        || mBookType == 3200
                        || mBookType == 3600
                        || mBookType == 3601) {
                    holder.rightImg0.setImageResource(R.mipmap.noimg_fang_bg);
                } else if (mBookType == 1001
                        || mBookType == 1004
                        || mBookType == 3102
                        || mBookType == 1009
                        || mBookType == 3201) {
                    holder.rightImg0.setImageResource(R.mipmap.noimg_chang_bg);
                } else if (mBookType == 1005
                        || mBookType == 3202
                        || mBookType == 3602) {
                    holder.rightImg0.setImageResource(R.mipmap.noimg_shu_bg);
                }
                holder.rl_right.setBackgroundResource(R.drawable.book_bg);
                holder.rl_right.setPadding(2, 2, 2, 2);
            }
            // The id is captured so the callback learns which image in the cell was tapped,
            // together with the cell position.
            int rightbtn0 = holder.rightImg0.getId();
            holder.rightImg0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pbcallback.myClick(position, rightbtn0);
                }
            });

        } else if (position == getCount() - 1) {
            view = inflater.inflate(R.layout.preview_gridview_item1, null);
            holder.imglayout1 = view.findViewById(R.id.imglayout1);
            holder.layout_itemr1 = view.findViewById(R.id.layout_itemr1);
            holder.leftImg1 = view.findViewById(R.id.leftImg1);
            holder.rightImg1 = view.findViewById(R.id.rightImg1);
            holder.leftTxt1 = view.findViewById(R.id.leftTxt1);
            holder.rl_left = view.findViewById(R.id.rl_left);
            holder.rl_right = view.findViewById(R.id.rl_right);
            view.setTag(holder);
            // Same sizing as the cover cell: shared params, doubled width, half of the
            // ratio-scaled width as height.
            ViewGroup.LayoutParams para = holder.rl_left.getLayoutParams();
            para.width = width * 2;
            para.height = (int) (depth_width * width) / 2;
            holder.rl_left.setLayoutParams(para);
            holder.rl_right.setLayoutParams(para);

            // The back-cover cell reads index 2p-2. For the 13-cell example, position 12 reads
            // index 22, so a list of 22 or fewer entries shows the placeholder instead.
            if (position * 2 - 2 < datas.size() && datas.get(position * 2 - 2).getUrl() != null && !datas.get(position * 2 - 2).getUrl().equals("")) {
                Glide.with(context).load(datas.get(position * 2 - 2).getUrl()).into(holder.leftImg1);
            } else {
                holder.leftImg1.setScaleType(ImageView.ScaleType.FIT_XY);
                if (mBookType == 1000
                        || mBookType == 3100
                        || mBookType == 3200
                        || mBookType == 3600
                        || mBookType == 3601) {
                    holder.leftImg1.setImageResource(R.mipmap.noimg_fang_bg);
                } else if (mBookType == 1001
                        || mBookType == 1004
                        || mBookType == 3102
                        || mBookType == 1009
                        || mBookType == 3201) {
                    holder.leftImg1.setImageResource(R.mipmap.noimg_chang_bg);
                } else if (mBookType == 1005
                        || mBookType == 3202
                        || mBookType == 3602) {
                    holder.leftImg1.setImageResource(R.mipmap.noimg_shu_bg);
                }
            }
            // Reports a tap on the left image with this cell's position; the log line records the
            // tap.
            int leftbtn1 = holder.leftImg1.getId();
            holder.leftImg1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pbcallback.myClick(position, leftbtn1);
                    android.util.Log.e(TAG, "onClick: leftImg1");
                }
            });
            // The label is the bare index, without the page suffix used in middle cells; position
            // 12 shows 22.
            int leftInt = position * 2 - 2;
            holder.leftTxt1.setText(String.valueOf(leftInt));
        } else if (position == 1 && position < datas.size()) {
            view = inflater.inflate(R.layout.preview_gridview_item3, null);
            holder.imglayout3 = view.findViewById(R.id.imglayout3);
            holder.rl_left = view.findViewById(R.id.rl_left);
            holder.layout_itemr3 = view.findViewById(R.id.layout_itemr3);
            holder.leftImg3 = view.findViewById(R.id.leftImg3);
            holder.rightImg3 = view.findViewById(R.id.rightImg3);
            holder.rightTxt3 = view.findViewById(R.id.rightTxt3);
            holder.rl_right = view.findViewById(R.id.rl_right);
            view.setTag(holder);
            ViewGroup.LayoutParams para = holder.rl_left.getLayoutParams();
            para.width = width * 2;
            para.height = (int) (depth_width * width) / 2;
            holder.rl_left.setLayoutParams(para);
            holder.rl_right.setLayoutParams(para);
            // Index 1 is always in range here, because this branch is only reached when datas has
            // at least two entries. Only the URL check decides between loading with the 1-page
            // label and the placeholder.
            if (position < datas.size() && datas.get(1).getUrl() != null && !datas.get(1).getUrl().equals("")) {
                holder.rightTxt3.setText("1页");
                Glide.with(context).load(datas.get(1).getUrl()).into(holder.rightImg3);
            } else {
                holder.rightImg3.setScaleType(ImageView.ScaleType.FIT_XY);
                if (mBookType == 1000
                        || mBookType == 3100
                        || mBookType == 3200
                        || mBookType == 3600
                        || mBookType == 3601) {
                    holder.rightImg3.setImageResource(R.mipmap.noimg_fang_bg);
                } else if (mBookType == 1001
                        || mBookType == 1004
                        || mBookType == 3102
                        || mBookType == 1009
                        || mBookType == 3201) {
                    holder.rightImg3.setImageResource(R.mipmap.noimg_chang_bg);
                } else if (mBookType == 1005
                        || mBookType == 3202
                        || mBookType == 3602) {
                    holder.rightImg3.setImageResource(R.mipmap.noimg_shu_bg);
                }
            }
            int rightbtn3 = holder.rightImg3.getId();
            holder.rightImg3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pbcallback.myClick(position, rightbtn3);
                }
            });
        } else {
            view = inflater.inflate(R.layout.preview_gridview_item2, null);
            holder.ll_item = view.findViewById(R.id.ll_item);
            holder.imglayout2 = view.findViewById(R.id.imglayout2);
            holder.txtlayout2 = view.findViewById(R.id.txtlayout2);
            holder.leftImg2 = view.findViewById(R.id.leftImg2);
            holder.rightImg2 = view.findViewById(R.id.rightImg2);
            holder.leftTxt2 = view.findViewById(R.id.leftTxt2);
            holder.rightTxt2 = view.findViewById(R.id.rightTxt2);
            holder.layout_item2 = view.findViewById(R.id.layout_item2);
            holder.ll_left = view.findViewById(R.id.ll_left);
            holder.ll_right = view.findViewById(R.id.ll_right);
            view.setTag(holder);
            // Sortposition is a static field on the activity; the cell at that position gets the
            // sort highlight background.
            if (position == PhotoBooksActivity.Sortposition) {
                holder.ll_item.setBackgroundResource(R.drawable.sortbook_bg);
            }
            // The size is read from imglayout2's params but applied to layout_item2. It uses the
            // same formula as the end cells, so the params object of imglayout2 is shared with
            // layout_item2 afterwards.
            ViewGroup.LayoutParams para1 = holder.imglayout2.getLayoutParams();
            para1.width = width * 2;
            para1.height = (int) (depth_width * width) / 2;
            holder.layout_item2.setLayoutParams(para1);

            // Only cells from 2 upward with a position below the list size get bean content. Any
            // other cell that reaches this layout gets the centre-cropped noimg_bg2 on its right
            // image.
            if (position >= 2 && position < datas.size()) {
                // A single-page bean on the left means both halves are shown. Each half gets its
                // own image, or a placeholder plus frame when its URL is missing or empty.
                if (position * 2 - 2 < datas.size() && !datas.get(position * 2 - 2).isDoublePage()) {
                    holder.rightImg2.setVisibility(View.VISIBLE);
                    if (position * 2 - 2 < datas.size() && datas.get(position * 2 - 2).getUrl() != null && !datas.get(position * 2 - 2).getUrl().equals("")) {
                        // The tag on ll_left holds the last URL loaded into the left image. Glide
                        // is called only when the URL differs, and the tag is then updated;
                        // toString requires the tag to be non-null.
                        if (!datas.get(position * 2 - 2).getUrl().equals(holder.ll_left.getTag().toString())) {
                            Glide.with(context).load(datas.get(position * 2 - 2).getUrl()).into(holder.leftImg2);
                            holder.ll_left.setTag(datas.get(position * 2 - 2).getUrl());
                        } else {
                            android.util.Log.e("xxxx", "相同");
                        }
                    } else {
                        holder.leftImg2.setScaleType(ImageView.ScaleType.FIT_XY);
                        if (mBookType == 1000
                                || mBookType == 3100
                                || mBookType == 3200
                                || mBookType == 3600
                                || mBookType == 3601) {
                            holder.leftImg2.setImageResource(R.mipmap.noimg_fang_bg);
                        } else if (mBookType == 1001
                                || mBookType == 1004
                                || mBookType == 3102
                                || mBookType == 1009
                                || mBookType == 3201) {
                            holder.leftImg2.setImageResource(R.mipmap.noimg_chang_bg);
                        } else if (mBookType == 1005
                                || mBookType == 3202
                                || mBookType == 3602) {
                            holder.leftImg2.setImageResource(R.mipmap.noimg_shu_bg);
                        }
                        holder.ll_left.setBackgroundResource(R.drawable.book_bg);
                        holder.ll_left.setPadding(2, 2, 2, 2);
                    }
                    // The right half reads index 2p-1, so position 2 pairs indices 2 and 3 and
                    // position 5 pairs 8 and 9. The same tag comparison on ll_right skips repeat
                    // loads.
                    if (position * 2 - 1 < datas.size() && datas.get(position * 2 - 1).getUrl() != null && !datas.get(position * 2 - 1).getUrl().equals("")) {
                        if (!datas.get(position * 2 - 1).getUrl().equals(holder.ll_right.getTag().toString())) {
                            Glide.with(context).load(datas.get(position * 2 - 1).getUrl()).into(holder.rightImg2);
                            holder.ll_right.setTag(datas.get(position * 2 - 1).getUrl());
                        } else {
                            android.util.Log.e("xxxx", "相同");
                        }

                    } else {
                        holder.rightImg2.setScaleType(ImageView.ScaleType.FIT_XY);
                        if (mBookType == 1000
                                || mBookType == 3100
                                || mBookType == 3200
                                || mBookType == 3600
                                || mBookType == 3601) {
                            holder.rightImg2.setImageResource(R.mipmap.noimg_fang_bg);
                        } else if (mBookType == 1001
                                || mBookType == 1004
                                || mBookType == 3102
                                || mBookType == 1009
                                || mBookType == 3201) {
                            holder.rightImg2.setImageResource(R.mipmap.noimg_chang_bg);
                        } else if (mBookType == 1005
                                || mBookType == 3202
                                || mBookType == 3602) {
                            holder.rightImg2.setImageResource(R.mipmap.noimg_shu_bg);
                        }
                        holder.ll_right.setBackgroundResource(R.drawable.book_bg);
                        holder.ll_right.setPadding(2, 2, 2, 2);
                    }
                } else if (position * 2 - 2 < datas.size() && datas.get(position * 2 - 2).isDoublePage()) {

                    if (position * 2 - 2 < datas.size() && datas.get(position * 2 - 2).getUrl() != null && !datas.get(position * 2 - 2).getUrl().equals("")) {
                        holder.rightImg2.setVisibility(View.VISIBLE);
                        if (!datas.get(position * 2 - 2).getUrl().equals(holder.ll_left.getTag().toString())) {
                            Glide.with(context).load(datas.get(position * 2 - 2).getUrl()).into(holder.leftImg2);
                            holder.ll_left.setTag(datas.get(position * 2 - 2).getUrl());
                        } else {
                            android.util.Log.e("xxxx", "相同");
                        }
                    } else {
                        // With no URL, the left image is cleared rather than given a placeholder,
                        // and no frame is applied.
                        holder.leftImg2.setImageDrawable(null);
                    }
                    if (position * 2 - 1 < datas.size() && datas.get(position * 2 - 1).getUrl() != null && !datas.get(position * 2 - 1).getUrl().equals("")) {
                        if (!datas.get(position * 2 - 1).getUrl().equals(holder.ll_right.getTag().toString())) {
                            Glide.with(context).load(datas.get(position * 2 - 1).getUrl()).into(holder.rightImg2);
                            holder.ll_right.setTag(datas.get(position * 2 - 1).getUrl());
                        } else {
                            android.util.Log.e("xxxx", "相同");
                        }
                    } else {
                        holder.rightImg2.setImageDrawable(null);
                    }
                    holder.rightImg2.setVisibility(View.GONE);
                }
            } else {
                // Fallback for cells outside the range with content: a fixed centre-cropped image
                // on the right, with the left image left as inflated.
                holder.rightImg2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.rightImg2.setImageResource(R.drawable.noimg_bg2);
            }
            // Labels the two halves with indices 2p-2 and 2p-1, so position 2 shows 2页 and 3页.
            // Each iteration writes the same values, so when position < pageNum - 1 the result
            // equals a single pass; otherwise the loop body does not run.
            for (int i = position; i < pageNum - 1; i++) {
                int leftint = position * 2 - 2;
                int rightInt = position * 2 - 1;
                holder.leftTxt2.setText(String.valueOf(leftint) + "页");
                holder.rightTxt2.setText(String.valueOf(rightInt) + "页");
            }

            // Both halves report taps with the same cell position and their own view id, so the
            // receiver tells left from right by id.
            int leftbtn = holder.leftImg2.getId();
            holder.leftImg2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pbcallback.myClick(position, leftbtn);
                }
            });
            int rithtbtn = holder.rightImg2.getId();
            holder.rightImg2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pbcallback.myClick(position, rithtbtn);
                }
            });

        }
        return view;

    }


    @Override
    public void reorderItems(int oldPosition, int newPosition) {
        PhotoBookBean temp1;
        PhotoBookBean temp2;
        PhotoBookBean temp3;
        PhotoBookBean temp4;
        temp1 = null;
        temp2 = null;
        temp3 = null;
        temp4 = null;
        if (oldPosition * 2 - 2 < datas.size() && oldPosition * 2 - 2 > 1)
            temp1 = datas.get(oldPosition * 2 - 2);
        if (oldPosition * 2 - 1 < datas.size() && oldPosition * 2 - 1 > 1)
            temp2 = datas.get(oldPosition * 2 - 1);
        if (newPosition * 2 - 2 < datas.size() && newPosition * 2 - 2 > 1)
            temp3 = datas.get(newPosition * 2 - 2);
        if (newPosition * 2 - 1 < datas.size() && newPosition * 2 - 1 > 1)
            temp4 = datas.get(newPosition * 2 - 1);
        // A swap happens only when both cells have left and right beans, and their left beans
        // agree on isDoublePage. A mixed pair or a missing bean leaves the list unchanged and the
        // activity is not called. For example, moving cell 2 to cell 4 swaps indices 2↔6 and 3↔7.
        if (temp1 != null && temp3 != null) {
            if (temp1.isDoublePage() && temp3.isDoublePage()) {
                if (temp2 != null && temp4 != null) {
                    datas.set(newPosition * 2 - 2, temp1);
                    datas.set(oldPosition * 2 - 2, temp3);
                    datas.set(newPosition * 2 - 1, temp2);
                    datas.set(oldPosition * 2 - 1, temp4);

                    // After the swap, the activity receives the same list object and both
                    // positions; no redraw is requested from inside this adapter.
                    activity.setList(datas);
                    activity.changeStatusList(oldPosition, newPosition, datas);
                }
            } else if (!temp1.isDoublePage() && !temp3.isDoublePage() && temp2 != null && temp4 != null) {
                datas.set(newPosition * 2 - 2, temp1);
                datas.set(oldPosition * 2 - 2, temp3);
                datas.set(newPosition * 2 - 1, temp2);
                datas.set(oldPosition * 2 - 1, temp4);

                activity.setList(datas);
                activity.changeStatusList(oldPosition, newPosition, datas);
            }
        }
    }

    @Override
    public void setHideItem(int hidePosition) {
        this.mHidePosition = hidePosition;
        notifyDataSetChanged();
    }

    private int mHidePosition = -1;

    /**
     * Callback contract: the grid cell position and the id of the tapped image view inside that
     * cell.
     */
    public interface PbCallBack {
        public void myClick(int position, int id);
    }


    /**
     * Holds view references for all four cell layouts in one type. Each getView branch fills only
     * its own layout's fields, so fields for the other layouts may still point into an earlier
     * view or be null. rl_left and rl_right are shared by the cover, back-cover and page-one
     * layouts.
     */
    class ImageFileViewHolder {
        LinearLayout ll_item;
        RelativeLayout imglayout0;
        RelativeLayout imglayout1;
        RelativeLayout imglayout2;
        RelativeLayout imglayout3;
        //封面
        LinearLayout layout_itemr0;
        ImageView leftImg0;
        ImageView rightImg0;
        TextView leftTxt0;
        TextView rightTxt0;
        RelativeLayout rl_left;
        RelativeLayout rl_right;
        //封底
        LinearLayout layout_itemr1;
        ImageView leftImg1;
        ImageView rightImg1;
        TextView leftTxt1;
        //内页
        LinearLayout layout_item2;
        RelativeLayout ll_left;
        RelativeLayout ll_right;
        LinearLayout txtlayout2;
        ImageView leftImg2;
        ImageView rightImg2;
        TextView leftTxt2;
        TextView rightTxt2;
        //封面下一页
        LinearLayout layout_itemr3;
        ImageView leftImg3;
        ImageView rightImg3;
        TextView leftTxt3;
        TextView rightTxt3;


    }


}
