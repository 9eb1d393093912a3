/*
 * Shows a photo book as swipeable pages in a ViewPager. Each page is inflated from one of four
 * layouts: the cover at position 0, a title page at position 1, two-image spreads in the middle,
 * and a single left image on the last page. Images come from the `datas` list, where page `p` of a
 * spread reads entries `2p-2` and `2p-1`, and a missing URL shows a placeholder. Each image click
 * reports the page position and the image's view id through `PbCallBack`. `getItemPosition`
 * returns `POSITION_NONE`, so after `setData` or `setPageNum` a `notifyDataSetChanged` rebuilds
 * every page.
 */
package com.velmelio.mimo.handbook;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velmelio.mimo.R;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;

public class PhotoBooksAdapter extends PagerAdapter {
    private static final String TAG = "PhotoBookAdapter";
    /**
     * Slots in order: entry 0 is the cover, entry 1 the title page, and each later pair of entries
     * fills one spread page.
     */
    private ArrayList<PhotoBookBean> datas;
    private LayoutInflater inflater;
    private int width;
    /**
     * Pager page count, not photo count; it is derived from the caller's page total by the formula
     * used in the constructor and in `setPageNum`.
     */
    private int pageNum;
    private double depth_width;

    private PbCallBack mPbcallback;

    private Context context;
    private ViewGroup.LayoutParams para;
    Bitmap mBitmap;

    private int mHidePosition = -1;

    private int mBookType;


    public PhotoBooksAdapter(final Context ctx, final ArrayList<PhotoBookBean> datas,
                             final int pagenum, final PbCallBack pbcallback, final double page_width,
                             final double page_height, final int Width, int bookType) {
        this.context = ctx;
        this.datas = datas;
        // Integer division pairs pages into spreads. For example, 10 pages gives (10-2)/2+3 = 7
        // pager pages, and 11 gives 7 as well.
        this.pageNum = (pagenum - 2) / 2 + 3;
        this.mPbcallback = pbcallback;
        this.inflater = LayoutInflater.from(ctx);
        // Stores the height-to-width ratio of a page. For example, a height of 300 and a width of
        // 200 give 1.5.
        this.depth_width = page_height / page_width;
        Log.i(TAG, "depth_width = " + depth_width);
        this.width = Width;
        Log.i(TAG, "pageNum = " + pagenum);
        this.mBookType = bookType;
    }


    /**
     * Replaces the list reference without redrawing; pages already built keep their old images
     * until the pager re-instantiates them.
     */
    public void setData(final ArrayList<PhotoBookBean> data) {
        this.datas = data;
    }

    /**
     * Applies the same pairing formula as the constructor, so callers pass the raw page total, not
     * the pager count.
     */
    public void setPageNum(final int pageNum) {
        this.pageNum = (pageNum - 2) / 2 + 3;
    }


    @Override
    public int getCount() {
        return pageNum;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void startUpdate(View container) {
    }

    /**
     * Chooses the layout by position in this order: 0, then the last page, then 1, then everything
     * else. With 7 pages, position 6 takes the last-page layout and positions 2 to 5 are spreads.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View view = null;

        mBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.noimg_bg);
        if (container != null) {
            // The cover checks the size bound before reading entry 0, so an empty list shows the
            // placeholder instead of throwing.
            if (position == 0) {
                view = inflater.inflate(R.layout.photobook_gridview_item0, null);
                imglayout0 = view.findViewById(R.id.imglayout0);
                rightTxt0 = view.findViewById(R.id.rightTxt0);
                rightImg0 = view.findViewById(R.id.rightImg0);
                if (position < datas.size() && datas.get(0).getUrl() != null
                        && !datas.get(0).getUrl().equals("")) {
                    rightTxt0.setText("封面");
                    Glide.with(context).load(datas.get(0).getUrl()).into(rightImg0);
                } else {
                    rightImg0.setImageResource(R.mipmap.noimg_bg);
                }
                // The view id tells the callback which image was tapped, because several layouts
                // share one `myClick` signature.
                final int rightbtn0 = rightImg0.getId();
                rightImg0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPbcallback.myClick(position, rightbtn0);
                    }
                });

            } else if (position == getCount() - 1) {
                // The last page shows only a left image, taken from entry `2p-2`. With 7 pages
                // that is position 6 and entry 10.
                view = inflater.inflate(R.layout.photobook_gridview_item1, null);
                imglayout1 = view.findViewById(R.id.imglayout1);

                leftImg1 = view.findViewById(R.id.leftImg1);
                leftTxt1 = view.findViewById(R.id.leftTxt1);

                // If the list is shorter than this index, the placeholder is shown and the label
                // still shows the index.
                if ((position * 2 - 2) < datas.size() && datas.get(position * 2 - 2).getUrl() != null
                        && !datas.get(position * 2 - 2).getUrl().equals("")) {
                    Glide.with(context).load(datas.get(position * 2 - 2).getUrl()).into(leftImg1);
                } else {
                    leftImg1.setImageResource(R.mipmap.noimg_bg);
                }
                final int leftInt = position * 2 - 2;
                leftTxt1.setText(String.valueOf(leftInt));
                final int leftbtn1 = leftImg1.getId();
                leftImg1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPbcallback.myClick(position, leftbtn1);
                    }
                });

            } else if (position == 1 && position < datas.size()) {
                // The title-page layout is used only when the list has at least two entries;
                // otherwise position 1 falls through to the spread layout with the labels 0 and 1.
                view = inflater.inflate(R.layout.photobook_gridview_item3, null);
                imglayout3 = view.findViewById(R.id.imglayout3);

                rightTxt3 = view.findViewById(R.id.rightTxt3);
                rightImg3 = view.findViewById(R.id.rightImg3);

                if ((position) < datas.size() && datas.get(1).getUrl() != null
                        && !datas.get(1).getUrl().equals("")) {
                    rightTxt3.setText("1(扉页)");
                    Glide.with(context).load(datas.get(1).getUrl()).into(rightImg3);

                } else {
                    rightImg3.setImageResource(R.mipmap.noimg_bg);
                }

                final int rightbtn3 = rightImg3.getId();
                rightImg3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPbcallback.myClick(position, rightbtn3);
                    }
                });

            } else {

                // Spread page: the left image reads entry `2p-2` and the right image reads entry
                // `2p-1`. For example, position 3 reads entries 4 and 5.
                view = inflater.inflate(R.layout.photobook_gridview_item2, null);
                imglayout2 = view.findViewById(R.id.imglayout2);
                txtlayout2 = view.findViewById(R.id.txtlayout2);
                leftImg2 = view.findViewById(R.id.leftImg2);
                rightImg2 = view.findViewById(R.id.rightImg2);
                leftTxt2 = view.findViewById(R.id.leftTxt2);
                rightTxt2 = view.findViewById(R.id.rightTxt2);
                layout_item2 = view.findViewById(R.id.layout_item2);

                // The guard compares the position, not `2p-2`, against the list size; when it
                // fails only the right image gets the placeholder.
                if (position >= 2 && position < datas.size()) {
                    // Single-page entry: both images stay visible and each falls back to the
                    // placeholder when its URL is null or empty.
                    if ((position * 2 - 2) < datas.size() &&
                            !datas.get(position * 2 - 2).isDoublePage()) {
                        rightImg2.setVisibility(View.VISIBLE);

                        if ((position * 2 - 2) < datas.size()
                                && datas.get(position * 2 - 2).getUrl() != null
                                && !datas.get(position * 2 - 2).getUrl().equals("")) {
                            Glide.with(context).load(datas.get(position * 2 - 2).getUrl()).into(leftImg2);
                        } else {
                            leftImg2.setImageResource(R.mipmap.noimg_bg);
                        }


                        if ((position * 2 - 1) < datas.size()
                                && datas.get(position * 2 - 1).getUrl() != null
                                && !datas.get(position * 2 - 1).getUrl().equals("")) {
                            Glide.with(context).load(datas.get(position * 2 - 1).getUrl()).into(rightImg2);
                        } else {
                            rightImg2.setImageResource(R.mipmap.noimg_bg);
                        }

                    } else if ((position * 2 - 2) < datas.size()
                            && datas.get(position * 2 - 2).isDoublePage()) {
                        // Double-page entry: a missing URL clears the image rather than showing
                        // the placeholder.
                        if ((position * 2 - 2) < datas.size()
                                && datas.get(position * 2 - 2).getUrl() != null
                                && !datas.get(position * 2 - 2).getUrl().equals("")) {
                            rightImg2.setVisibility(View.VISIBLE);
                            Glide.with(context).load(datas.get(position * 2 - 2).getUrl()).into(leftImg2);
                        } else {
                            leftImg2.setImageDrawable(null);
                        }

                        if ((position * 2 - 1) < datas.size()
                                && datas.get(position * 2 - 1).getUrl() != null
                                && !datas.get(position * 2 - 1).getUrl().equals("")) {
                            Glide.with(context).load(datas.get(position * 2 - 1).getUrl()).into(rightImg2);
                        } else {
                            rightImg2.setImageDrawable(null);
                        }
                        // Hides the right image in the double-page branch, whether or not the
                        // visibility was set to visible above, so the left image alone shows the
                        // spread.
                        rightImg2.setVisibility(View.GONE);
                    }
                } else {
                    rightImg2.setImageResource(R.mipmap.noimg_bg);
                }

                // Sets the labels to the two entry indexes of this spread. For position 2 that is
                // 2 and 3. Spread positions are always below `pageNum - 1`, so the labels get set.
                for (int i = position; i < pageNum - 1; i++) {
                    final int leftint = position * 2 - 2;
                    final int rightInt = position * 2 - 1;
                    leftTxt2.setText(String.valueOf(leftint));
                    rightTxt2.setText(String.valueOf(rightInt));
                }

                // Both click handlers pass this page's position with the tapped image's id.
                final int leftbtn = leftImg2.getId();
                leftImg2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPbcallback.myClick(position, leftbtn);
                    }
                });

                final int rithtbtn = rightImg2.getId();
                rightImg2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPbcallback.myClick(position, rithtbtn);
                    }
                });
            }
        }

        ((ViewPager) container).addView(view);
        // The returned view is the key that `isViewFromObject` and `destroyItem` later receive.
        return view;
    }

    @Override
    public void finishUpdate(View container) {

    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // Removes the same view that `instantiateItem` added.
        View view = (View) object;
        ((ViewPager) container).removeView(view);
    }

    @Override
    public Parcelable saveState() {
        // No pager state is saved, so pages are rebuilt from `datas` after recreation.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Each call to `instantiateItem` overwrites these views, so they refer only to the most
     * recently built page of each layout.
     */
    RelativeLayout imglayout1;
    LinearLayout imglayout0;
    LinearLayout imglayout3;
    RelativeLayout imglayout2;

    LinearLayout txtlayout2;
    RelativeLayout layout_item2;

    ImageView leftImg1;
    ImageView rightImg0;
    ImageView rightImg2;
    ImageView leftImg2;
    ImageView rightImg3;

    TextView leftTxt1;
    TextView rightTxt0;
    TextView leftTxt2;
    TextView rightTxt2;
    TextView rightTxt3;

    /**
     * The host implements this to react to image taps; `btnID` is the tapped view's resource id.
     */
    public interface PbCallBack {

        void myClick(int itemPosition, int btnID);

    }


}
