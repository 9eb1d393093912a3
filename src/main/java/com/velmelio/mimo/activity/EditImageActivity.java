/*
 * Edits a photo book or a set of card pages one page at a time, where each page in the top list
 * owns a history of ImageAction snapshots and a cursor that picks the shown one. Choosing a page
 * in the top list or flinging on the canvas moves the selection. The bottom list then offers the
 * layout templates of that page's section, taken from the application's shared ImagePage list, and
 * EditImageView draws the current snapshot on the chosen template. Text, pendant, photo crop and
 * photo pick are done in other activities whose results come back through onActivityResult. Sizes
 * are known only after the first global layout, which draws the start page. Saving renders every
 * page to a file on a worker thread, sets the result, and finishes through a main-thread handler.
 */
package com.velmelio.mimo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velmelio.mimo.R;
import com.velmelio.mimo.bean.PhotoBookBean;
import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.commom.ImageAction;
import com.velmelio.mimo.commom.ImagePage;
import com.velmelio.mimo.common.Constants;
import com.velmelio.mimo.common.Utils;
import com.velmelio.mimo.dealimage.EditorImageActivity;
import com.velmelio.mimo.dealimage.EditorTextActivity;
import com.velmelio.mimo.dealimage.util.PendantActivity;
import com.velmelio.mimo.util.CustomProgress;
import com.velmelio.mimo.widget.EditImageView;
import com.velmelio.mimo.widget.HorizontalListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * The lists mImageStatus, mCurIndexs, mImagePaths and mImageNums are parallel: entry i of each
 * belongs to top-list position i, so they must be changed together and stay the same length.
 */
public class EditImageActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Highest cursor value addStatus keeps. Going past it drops the oldest snapshot, so a page's
	 * history holds at most 21 entries.
	 */
	public final static int IMAGE_STATUS_INDEX_MAX = 20;
	public final static int IMAGE_PAGE_H_BACK_NUM = 11;

	private final static String TAG = "EditImageActivity";

	GetApp application;

	Tracker mTracker;
	HorizontalListView mTopListView;
	HorizontalListView mBottomListView;
	HorizontalListView mBottomBackListView;
	TextView mMiddleTv;
	TextView mRightTv;
	LinearLayout mBackBtn;
	ImageView mDeleteBtn;
	/**
	 * Static mirror of the selected top position. It is written on start, on top-list clicks and
	 * after flings, so it can be read without an instance.
	 */
	public static int topPosition;
	/**
	 * The delete button's size, used by showDeleteIcon to centre the button horizontally on a
	 * point and place it just above that point.
	 */
	int mDeleteBtnLayoutWidth;
	int mDeleteBtnLayoutHeight;
	/**
	 * Side of the square each bottom item's select frame is fitted into, doubled in width for
	 * two-page templates in reLayoutSelectView.
	 */
	int mBottomBarItemImageWidth;
	/**
	 * When false, scrollBottomListView does nothing. setFaceFront is the only method shown that
	 * sets it, and it sets it to true.
	 */
	boolean mCurFaceFront = true;

	TopListViewAdapter mTopListViewAdapter;
	BottomListViewAdapter mBottomListViewAdapter;
	Button mUndoBtn;
	Button mRedoBtn;
	Button mAddImageBtn;
	Button mAddTextBtn;
	Button mAddPendantBtn;
	Button mFaceBtn;
	Button mAddBtn;
	Button mMinusBtn;
	TextView mNumTv;
	EditImageView mEditImageView;
	View mEditImageShadowView;
	RelativeLayout mEditImageLayout;

	/**
	 * Receives every touch on EditImageView before the view does, so a horizontal fling can switch
	 * pages.
	 */
	private GestureDetector gesture_detector = null;
	/**
	 * Minimum horizontal travel in pixels for a fling to count: MIN_DISTANCE_FOR_FLING times the
	 * screen density. For example, at density 2.0 this is 25 × 2 = 50 px.
	 */
	private int mFlingDistance;

	protected int mMaximumVelocity;
	/**
	 * Platform minimum fling speed. Slower horizontal swipes are ignored by onFling even when they
	 * travel far enough.
	 */
	private int mMinimumVelocity;

	// 保存页面的数据
	ArrayList<ImageAction> statusList;

	// 保存真实的图片数据
	ArrayList<LinkedList<ImageAction>> mImageStatus;
	/**
	 * mImageStatus holds one snapshot history per page, and mCurIndexs holds the index of the
	 * shown snapshot in each history. Every cursor must stay below its history's size, because
	 * most methods read mImageStatus.get(i).get(mCurIndexs.get(i)) without checking.
	 */
	ArrayList<Integer> mCurIndexs;

	// 保存编辑作品时对应位置显示的图片路径
	ArrayList<String> mImagePaths;
	/**
	 * Per-page count shown in mNumTv when not in book mode. It is returned in save's result only
	 * for that mode.
	 */
	ArrayList<Integer> mImageNums;

	/**
	 * Set by addStatus, undo, redo and a template pick. Cleared by refreshOnSelectNewPosition,
	 * which re-renders the thumbnail of the page being left.
	 */
	boolean mHasInitValue = false;
	// 判断作品是否被修改过（如果只是翻页，而未进行编辑,则不进行滑动刷新）
	boolean mHasModify = false;
	/**
	 * Measured in dip and converted to pixels in onCreate.
	 */
	private static final int MIN_DISTANCE_FOR_FLING = 25; // dip
	// 判断当前编辑的是那一张图
	int mCurEditIndex;
	/**
	 * Top-list position selected on entry, from the "position" extra (0 if missing). getMaxLength
	 * draws this page first.
	 */
	int mStartPosition = 0;

	/**
	 * Box that EditImageView is fitted into, in pixels. It stays 0 until the first global layout,
	 * and updateEditImageView does nothing while either value is 0.
	 */
	int mMaxWidth;
	int mMaxHeight;

	/**
	 * Book mode switches on template offsets per page section, the top-list height and the
	 * bottom-list template thumbnails.
	 */
	boolean mIsBook = false;

	// 书本相对应的编辑页ID
	int mBookNum = 0;

	/**
	 * Target size of rendered page bitmaps in getImageUrls. onCreate picks it by mBookId, and it
	 * stays 0 for ids not listed there.
	 */
	int mCardImageWidth;
	int mCardImageHeight;

	/**
	 * Top-list item height: the thumbnail height scaled from the first template's aspect ratio,
	 * plus room for the page label.
	 */
	int mBookListHeight;
	int mBookListImageHeight;

	ArrayList<ImagePage> mImagePages;

	/**
	 * Read from the same "book_num" extra as mBookNum but with a different default. It chooses the
	 * card render size.
	 */
	public static int mBookId;

	/**
	 * Order matters here: initView must create the adapters before the intent is read, because the
	 * selection is set on the top adapter. The histories must exist before setBottomData, and the
	 * canvas is drawn only later, from getMaxLength's layout callback.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate");
		setContentView(R.layout.activity_edit_image);
		application = (GetApp) getApplicationContext();
		mTracker = application.getDefaultTracker();
		initView();
		float densityScale = getResources().getDisplayMetrics().density;
		final ViewConfiguration configuration = ViewConfiguration
				.get(EditImageActivity.this);
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		// Truncated to int, so at density 1.5 this gives 37 px, not 37.5.
		mFlingDistance = (int) (MIN_DISTANCE_FOR_FLING * densityScale);
		gesture_detector = new GestureDetector(this, new MyGestureListener());
		mDeleteBtnLayoutWidth = getResources().getDimensionPixelOffset(
				R.dimen.edit_image_act_delete_layout_width);
		mDeleteBtnLayoutHeight = getResources().getDimensionPixelOffset(
				R.dimen.edit_image_act_delete_layout_height);
		mBottomBarItemImageWidth = getResources().getDimensionPixelOffset(
				R.dimen.edit_image_act_bottom_list_item_width);
		// Uses the application's list itself, not a copy, so template objects are shared with the
		// rest of the app.
		GetApp g = (GetApp)getApplication();
		mImagePages = g.mCurImagePages;
		Intent it = getIntent();
		if (it != null) {
			statusList = (ArrayList<ImageAction>) it
					.getSerializableExtra("status");
			mImageNums = (ArrayList<Integer>) it.getSerializableExtra("nums");
			mImagePaths = (ArrayList<String>) it.getSerializableExtra("imgs");
			mStartPosition = it.getIntExtra("position", 0);
			topPosition = mStartPosition;
			mIsBook = it.getBooleanExtra("is_book", false);
			// Both fields read "book_num". mBookNum falls back to 1005 and drives the template
			// offsets and drawables, while mBookId falls back to 1000 and drives the render size.
			mBookNum = it.getIntExtra("book_num", 1005);
			mBookId=it.getIntExtra("book_num",1000);
			Log.i(TAG, "书本ID:" + mBookNum);
			Log.i(TAG, "mBookId:" + mBookId);

			// Each page starts with a one-entry history holding its incoming snapshot, with the
			// cursor at 0.
			mImageStatus = new ArrayList<LinkedList<ImageAction>>();
			mCurIndexs = new ArrayList<Integer>();
			for (int i = 0; i < statusList.size(); i++) {
				LinkedList<ImageAction> list = new LinkedList<ImageAction>();
				list.add(statusList.get(i));
				mImageStatus.add(list);
				mCurIndexs.add(0);
			}
			// 兼容本地编辑过来（没有本地路径）
			if (mImagePaths.size() == 0) {
				// Adds one empty path per page so mImagePaths stays aligned with the pages. An
				// empty path makes the top list show the page's first photo instead of a rendered
				// thumbnail.
				for (int i = 0; i < statusList.size(); i++) {
					mImagePaths.add("");
				}
			}

			if (mIsBook) {
				// 调整edit区域布局
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mEditImageLayout
						.getLayoutParams();
				// In book mode the edit area is placed below the top bar instead of its default
				// position.
				lp.addRule(RelativeLayout.BELOW, R.id.top_layout);
				mEditImageLayout.setLayoutParams(lp);
				if (g.mCurImagePages != null) {
					// The first template's aspect ratio sizes every top-list thumbnail. For
					// example, a 600×400 template and an item width of 120 give 400 × 120 / 600 =
					// 80 px.
					ImagePage testPage = g.mCurImagePages.get(0);
					int bookListImageWidth = getResources()
							.getDimensionPixelOffset(
									R.dimen.edit_image_act_top_list_item_image_width);
					mBookListImageHeight = testPage.mHeight * bookListImageWidth
							/ testPage.mWidth;
					mBookListHeight = mBookListImageHeight
							+ getResources()
									.getDimensionPixelOffset(
											R.dimen.kk_edit_image_act_book_item_text_height);
					mTopListView.getLayoutParams().height = mBookListHeight;
				}
			}
			// The start page must be selected before scrolling, because scrollTopListView reads
			// the selection.
			mTopListViewAdapter.setSelectPosition(mStartPosition);
			scrollTopListView();
		}
	
		Log.e(TAG, "mBookId=========" + mBookId);
		// Groups of book ids share a card size. An id outside these groups leaves both sizes at 0.
		if (mBookId==1000||mBookId==3100||mBookId==3200||mBookId==3600||mBookId==3601) {
			mCardImageWidth = getResources().getDimensionPixelOffset(
					R.dimen.imgsitem1_width);
			mCardImageHeight = getResources().getDimensionPixelOffset(
					R.dimen.imgsitem1_height);
			
		} else if (mBookId==1001||mBookId==1004||mBookId==3102||mBookId==1009||mBookId==3201) {
			mCardImageWidth = getResources().getDimensionPixelOffset(
					R.dimen.imgsitem2_width);
			mCardImageHeight = getResources().getDimensionPixelOffset(
					R.dimen.imgsitem2_height);
			
		} else if (mBookId==1005||mBookId==3202||mBookId==3602) {
			mCardImageWidth = getResources().getDimensionPixelOffset(
					R.dimen.imgsitem3_width);
			mCardImageHeight = getResources().getDimensionPixelOffset(
					R.dimen.imgsitem3_height);
		}
		// Fills the bottom list for the start page. The canvas waits for getMaxLength, because
		// view sizes are still 0 here.
		setBottomData();
		getMaxLength();
		// A "back" extra equal to "true" saves at once and closes the screen without waiting for
		// the user.
		String back = it.getStringExtra("back");
		if (back != null && back.equals("true")) {
			CustomProgress.show(EditImageActivity.this, "版式加载中...", false, false,
					null);
			// save reads files and renders bitmaps, so it runs off the main thread. It reports
			// back only through handler messages, which finish the activity or show the
			// missing-photo dialog.
			new Thread(new Runnable() {

				@Override
				public void run() {
					save();
				}
			}).start();
		}
	}

	@Override
	public void onResume() {
		Log.e(TAG, "onResume");
		super.onResume();
		// Sends an analytics screen view each time the screen comes to the front, not only on
		// first creation.
		mTracker.setScreenName("编辑作品选择模板页");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Waits for the edit area's first global layout, because getWidth and getHeight return 0
	 * before it. The callback then sizes the canvas and shows the start page.
	 */
	public void getMaxLength() {
		mEditImageLayout = findViewById(R.id.mid_btn_layout);
		// 设置ebook尺寸
		ViewTreeObserver vto2 = mEditImageLayout.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int w = mEditImageLayout.getWidth();
				int h = mEditImageLayout.getHeight();
				Utils.dip2px(EditImageActivity.this, 20);
				Log.e(TAG, "w = " + w);
				Log.e(TAG, "h = " + h);
				// Fixed pixel margins are taken off the measured area: 42 px in height and 116 px
				// in width. For example, a 1080×1200 area gives mMaxWidth 964 and mMaxHeight 1158.
				mMaxHeight = h - 20 - 2 - 20;
				mMaxWidth = w - 96 - 20;

				Log.e(TAG, "mMaxHeight = " + mMaxHeight);
				Log.e(TAG, "mMaxWidth = " + mMaxWidth);

				// 防止进入editImageActivity的时候Wwidth还未加载出来
				mEditImageLayout.getViewTreeObserver()
						.removeOnGlobalLayoutListener(this);
				// Entry 0 is the only snapshot at this point, so it is the start page's current
				// one. Template, action and size are set before updateButtonEnable reads them.
				ImageAction status = mImageStatus.get(mStartPosition).get(0);
				ImagePage curPage = getCurImagePage(status.mPageFront);
				mEditImageView.setImagePage(curPage);
				mEditImageView.setImageAction(status);
				updateEditImageView(status.mPageFront);
				updateButtonEnable();
			}

		});
	}

	/**
	 * 自动滚动TopListView
	 */
	public void scrollTopListView() {
		// Scrolls so the selected page sits near mid-screen. count is how many whole items fit
		// across the screen. For example, with width 1080 and 150+10 px items, count is 6, and
		// selection 10 scrolls to 160 × 5 − 120 + 540 = 1220. Lists shorter than two screens, and
		// selections before count/2+1 (position 4 here), stay where they are.
		int w = getWindowManager().getDefaultDisplay().getWidth();
		int itemWidth = getResources().getDimensionPixelOffset(
				R.dimen.edit_image_act_top_list_item_width);
		int marginWidth = getResources().getDimensionPixelOffset(
				R.dimen.edit_image_act_list_item_margin);
		int size = (itemWidth + marginWidth);
		int count = w / size;

		if (mTopListViewAdapter.getCount() < count * 2
				|| mTopListViewAdapter.getSelectPosition() < count / 2 + 1) {
			return;
		}
		mTopListView.scrollTo(size * (mTopListViewAdapter.getSelectPosition() - count + 1)
				- w % size + w / 2);
	}

	/**
	 * Scrolls the bottom list so the current template is near the right edge. With width 1080, 160
	 * px items (count 6) and template 8, it scrolls to 160 × 3 − 120 = 360. Templates below count
	 * scroll to 0.
	 */
	public void scrollBottomListView() {
		if (!mCurFaceFront) {
			return;
		}
		int w = getWindowManager().getDefaultDisplay().getWidth();
		int itemWidth = getResources().getDimensionPixelOffset(
				R.dimen.edit_image_act_bottom_list_item_width);
		int marginWidth = getResources().getDimensionPixelOffset(
				R.dimen.edit_image_act_list_item_margin);
		int size = (itemWidth + marginWidth);
		int count = w / size;

		int index = mTopListViewAdapter.getSelectPosition();
		int position = mImageStatus.get(index)
				.get(mCurIndexs.get(index)).mPageFront;
		if (position < count) {
			mBottomListView.scrollTo(0);
			return;
		}
		Log.e(TAG, "cur x = " + (size * (position - count + 1)
				- w % size));
		mBottomListView.scrollTo(size * (position - count + 1)
				- w % size);
	}

	/**
	 * Finds the views, attaches the adapters and click listeners, and routes canvas touches
	 * through the gesture detector.
	 */
	public void initView() {
		mTopListView = findViewById(R.id.top_listview);
		mBottomListView = findViewById(R.id.bottom_listview);
		mUndoBtn = findViewById(R.id.undo_btn);
		mRedoBtn = findViewById(R.id.redo_btn);
		mAddImageBtn = findViewById(R.id.add_image_btn);
		mAddTextBtn = findViewById(R.id.add_text_btn);
		mAddPendantBtn = findViewById(R.id.add_pendant_btn);
		mNumTv = findViewById(R.id.num);
		mEditImageView = findViewById(R.id.edit_image);
		mEditImageShadowView = findViewById(R.id.shadow_view);
		mEditImageLayout = findViewById(R.id.mid_btn_layout);
		mMiddleTv = findViewById(R.id.middle_tv);
		mBackBtn = findViewById(R.id.back);
		mRightTv = findViewById(R.id.right_tv);
		mDeleteBtn = findViewById(R.id.delete_btn);
		mMiddleTv.setText("编辑作品");
		mRightTv.setVisibility(View.VISIBLE);
		mRightTv.setText("保存");

		mTopListViewAdapter = new TopListViewAdapter();
		mTopListView.setAdapter(mTopListViewAdapter);
		mTopListView.setOnItemClickListener(mTopListViewItemClickListener);

		mBottomListViewAdapter = new BottomListViewAdapter();
		mBottomListView.setAdapter(mBottomListViewAdapter);
		mBottomListView.setOnItemClickListener(mBottomListViewItemClickListener);

		mUndoBtn.setOnClickListener(this);
		mRedoBtn.setOnClickListener(this);
		mAddImageBtn.setOnClickListener(this);
		mAddTextBtn.setOnClickListener(this);
		mAddPendantBtn.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
		mRightTv.setOnClickListener(this);
		mDeleteBtn.setOnClickListener(this);
		// A fling the detector consumes switches pages. Every other event still goes to the view's
		// own onTouchEvent, so drags and taps on the canvas keep working.
		mEditImageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (gesture_detector.onTouchEvent(event)) {
					return true;
				} else {
					return v.onTouchEvent(event);
				}
			}
		});		
	}

	private void setFormatDate(int curTopPosition) {
		if (curTopPosition == 0) {
			ArrayList<Integer> list = new ArrayList<Integer>();
			for (int i = 0; i < ImagePage.coverSize; i++) {
				list.add(i);
			}
			mBottomListViewAdapter.setData(list);
		} else if (curTopPosition == mImageStatus.size() - 1) {
			ArrayList<Integer> list = new ArrayList<Integer>();
			for (int i = 0; i < ImagePage.copyrightSize; i++) {
				list.add(i);
			}
			mBottomListViewAdapter.setData(list);
		} else {
			if (curTopPosition % 2 == 1) {
				ArrayList<Integer> list = new ArrayList<Integer>();
				for (int i = 0; i < ImagePage.rightSize; i++) {
					list.add(i);
				}
				mBottomListViewAdapter.setData(list);
			} else {
				ArrayList<Integer> list = new ArrayList<Integer>();
				for (int i = 0; i < ImagePage.leftSize; i++) {
					list.add(i);
				}
				mBottomListViewAdapter.setData(list);
			}
		}
	}

	/**
	 * In book mode each listed id reloads the section's templates. The current snapshot's template
	 * is then selected, which, because setData reset the selection to −1, re-points and resizes
	 * EditImageView. Outside book mode only the list is redrawn.
	 */
	public void setBottomData() {
		int curTopPosition = mTopListViewAdapter.getSelectPosition();
		int index = mCurIndexs.get(curTopPosition);
		ImageAction status = mImageStatus.get(curTopPosition).get(index);
		if (mIsBook) {
			switch (mBookNum) {
			case 1000:
				setFormatDate(curTopPosition);
				break;
			case 1001:
				setFormatDate(curTopPosition);
				break;
			case 1004:
				setFormatDate(curTopPosition);
				break;
			case 1005:
				setFormatDate(curTopPosition);
				break;
			case 1009:
				setFormatDate(curTopPosition);
				break;
			case 3100:
				setFormatDate(curTopPosition);
				break;
			case 3102:
				setFormatDate(curTopPosition);
				break;
			case 3200:
				setFormatDate(curTopPosition);
				break;
			case 3201:
				setFormatDate(curTopPosition);
				break;
			case 3202:
				setFormatDate(curTopPosition);
				break;
			case 3600:
				setFormatDate(curTopPosition);
				break;
			case 3601:
				setFormatDate(curTopPosition);
				break;
			case 3602:
				setFormatDate(curTopPosition);
				break;
			default:
				break;
			}
			mBottomListViewAdapter.setSelectPosition(status.mPageFront);
		}
		mBottomListViewAdapter.notifyDataSetChanged();
	}

	/**
	 * Shows the bottom list and switches the canvas to drawing the front side.
	 */
	public void setFaceFront() {
		mCurFaceFront = true;
		mBottomListView.setVisibility(View.VISIBLE);
		mEditImageView.setIsBack(false);
		mEditImageView.postInvalidate();

	}

	/**
	 * Raises the current page's count by one. remove and add at the same index replace the boxed
	 * value in place.
	 */
	public void add() {
		int index = mTopListViewAdapter.getSelectPosition();
		int n = mImageNums.get(index);
		n++;
		mImageNums.remove(index);
		mImageNums.add(index, n);
		mNumTv.setText(n + "");
		mMinusBtn.setEnabled(true);
		mTopListViewAdapter.notifyDataSetChanged();
	}

	/**
	 * Records a new snapshot for the current page. Redo entries past the cursor are removed first,
	 * then the snapshot is appended and the cursor advanced. For example, history [a,b,c] at
	 * cursor 0 becomes [a,s] at cursor 1. With cursor 20 and 21 entries, appending makes 22, and
	 * the oldest is dropped to keep cursor 20.
	 */
	public void addStatus(ImageAction status) {
		mHasModify = true;
		int index = mTopListViewAdapter.getSelectPosition();
		LinkedList<ImageAction> list = mImageStatus.get(index);
		// remove(int) takes the cursor out and returns it. The add below re-inserts it at the same
		// index, keeping the list aligned.
		int curIndex = mCurIndexs.remove(index);
		for (int i = list.size() - 1; i > curIndex; i--) {
			list.remove(i);
		}

		list.add(status);
		curIndex++;
		if (curIndex > IMAGE_STATUS_INDEX_MAX) {
			list.remove(0);
			curIndex = IMAGE_STATUS_INDEX_MAX;
		}
		mCurIndexs.add(index, curIndex);
		updateButtonEnable();

	}

	/**
	 * Steps the cursor back one snapshot and shows it. At cursor 0 nothing changes on screen,
	 * though mHasModify is still set.
	 */
	public void undo() {
		mHasModify = true;
		int index = mTopListViewAdapter.getSelectPosition();
		LinkedList<ImageAction> list = mImageStatus.get(index);
		int curIndex = mCurIndexs.get(index);
		curIndex--;
		if (curIndex >= 0) {
			ImageAction status2 = list.get(curIndex);
			mCurIndexs.remove(index);
			mCurIndexs.add(index, curIndex);
			mEditImageView.setImageAction(status2);
			mEditImageView.postInvalidate();
			updateButtonEnable();
		}
	}

	/**
	 * Steps the cursor forward when a later snapshot exists. At the end of the history nothing
	 * changes on screen, though mHasModify is still set.
	 */
	public void redo() {
		mHasModify = true;
		int index = mTopListViewAdapter.getSelectPosition();
		LinkedList<ImageAction> list = mImageStatus.get(index);
		int curIndex = mCurIndexs.get(index);
		curIndex++;
		if (list.size() > curIndex) {
			ImageAction status2 = list.get(curIndex);
			mCurIndexs.remove(index);
			mCurIndexs.add(index, curIndex);
			mEditImageView.setImageAction(status2);
			mEditImageView.postInvalidate();
			updateButtonEnable();
		}
	}

	/**
	 * Opens single photo selection. The picked path comes back as "image_url" under
	 * REQUEST_CODE_ADD_IMAGE.
	 */
	public void addImage() {
		Intent it = new Intent(EditImageActivity.this,
				SelectPhotosActivity.class);
		it.putExtra("is_single", true);
		startActivityForResult(it, REQUEST_CODE_ADD_IMAGE);
	}

	/**
	 * Sends the current page's text to the text editor. The template's text box is dereferenced
	 * without a check; updateButtonEnable disables the add-text button when the template has no
	 * text box.
	 */
	public void addText() {
		int index = mTopListViewAdapter.getSelectPosition();
		int curIndex = mCurIndexs.get(index);
		ImageAction status = mImageStatus.get(index).get(curIndex);
		ImagePage mImagePage = getCurImagePage(status.mPageFront);
		Intent intent = new Intent();
		intent.setClass(EditImageActivity.this, EditorTextActivity.class);
		intent.putExtra("page", textPage(status, mImagePage));
		Log.e("EditImageActivity", "pt====" + mImagePage.mTextBox.mFontSize);
		Log.e("EditImageActivity", "width====" + mImagePage.mTextBox.mWidth);
		Log.e("EditImageActivity",
				"heigth====" + mImagePage.mTextBox.mHeight);
		startActivityForResult(intent, REQUEST_CODE_TEXT);
	}

	/**
	 * The page's text as the one-box page EditorTextActivity edits (extras page, position 0). The
	 * box height is the room from the text box top to the page bottom minus 5, not the box's own
	 * height. For example, page height 800 and box Y 600 give 195.0.
	 */
	static PhotoBookBean.Page textPage(ImageAction status, ImagePage page) {
		// Content, colour and alignment come from the snapshot's text layer. Font size and width
		// come from the template box.
		PhotoBookBean.Textbox box = new PhotoBookBean.Textbox();
		box.setContent(status.mInput.mText);
		box.setColor(status.mInput.mColor);
		box.setAlign(status.mInput.getAlign());
		box.setPt(page.mTextBox.mFontSize);
		box.setWidth(page.mTextBox.mWidth);
		box.setHeight(page.mHeight - page.mTextBox.mY - 5.0);
		PhotoBookBean.Page textPage = new PhotoBookBean.Page();
		textPage.setTextbox_list(new ArrayList<PhotoBookBean.Textbox>(Arrays.asList(box)));
		return textPage;
	}

	/** The text layer for the edited box EditorTextActivity returns in its page extra. */
	static ImageAction.Input readText(Intent data) {
		// Reads only the first text box of the returned page.
		PhotoBookBean.Textbox box = ((PhotoBookBean.Page) data.getSerializableExtra("page")).getTextbox_list().get(0);
		ImageAction.Input text = new ImageAction.Input(box.getContent());
		text.mColor = box.getColor();
		// The list index is the alignment code that getImageUrls switches on: 0 left, 1 right, 2
		// centre. Any other string gives −1, which sets no alignment there.
		text.mAlign = Arrays.asList("left", "right", "center").indexOf(box.getAlign());
		return text;
	}

	/**
	 * Opens the pendant picker. The chosen drawable id comes back as the "pendant" extra.
	 */
	public void addPendant() {
		Intent intent = new Intent();
		intent.setClass(EditImageActivity.this, PendantActivity.class);
		startActivityForResult(intent, REQUEST_CODE_PENDANT);
	}

	/**
	 * Runs on a worker thread. For each page it takes the snapshot at the cursor. If any non-empty
	 * photo path no longer exists, it posts message 1 and returns without setting a result. Pages
	 * with six empty photo slots and no text get an empty url; every other page is rendered to a
	 * new file in the tmp directory. Result code 1 carries actions, urls and, outside book mode,
	 * counts, then message 0 closes the screen.
	 */
	public void save() {
		Intent intent = new Intent();
		ArrayList<ImageAction> actions = new ArrayList<ImageAction>();
		ArrayList<String> urls = new ArrayList<String>();
		for (int i = 0; i < mImageStatus.size(); i++) {
			ImageAction preStatus = mImageStatus.get(i).get(mCurIndexs.get(i));
			ImageAction status = preStatus;
			actions.add(status);
			ImageAction.Image[] arr = status.getmImageList();
			for (int j = 0; j < arr.length; j++) {
				if (arr[j].getmUrl() != null
						&& !arr[j].getmUrl().equals("")) {
					boolean hasExist = com.velmelio.mimo.util.Utils
							.checkFileExists(arr[j].getmUrl());
					if (!hasExist) {
						handler.sendEmptyMessage(1);
						return;
					}
				}
			}

			// Reads slots 0–5 directly, so every snapshot's image array must have at least six
			// entries.
			if (arr[0].getmUrl().equals("") && arr[1].getmUrl().equals("")
					&& arr[2].getmUrl().equals("")
					&& arr[3].getmUrl().equals("")
					&& arr[4].getmUrl().equals("")
					&& arr[5].getmUrl().equals("")
					&& (status.getmInput().getmText() == null || status
					.getmInput().getmText().equals(""))) {
				urls.add("");
			} else {
				File tmpDir = Constants.getDirByName(
						EditImageActivity.this, Constants.tmp);
				String name = "mimo_" + System.currentTimeMillis();
				File newNameFile = new File(tmpDir, name);
				String newFilePath = newNameFile.getAbsolutePath();
				urls.add(newFilePath);
				getImageUrls(i, status, newFilePath);
			}
		}
		intent.putExtra("imgAction", actions);
		if (!mIsBook) {
			intent.putExtra("imgNum", mImageNums);
		}
		intent.putExtra("imgUrl", urls);
		// Result code 1 is not RESULT_OK, so the caller must check for 1.
		setResult(1, intent);
		handler.sendEmptyMessage(0);
	}

	//Handler 处理消息
	private Handler handler = new Handler() {
		// Created on the main thread as a field, so messages posted from save's worker are handled
		// on the main thread. Message 0 dismisses the progress dialog and finishes. Message 1
		// shows a dialog and a toast about missing photos, and keeps the screen open for editing.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				CustomProgress.disms();
				finish();
				break;
			case 1:
				AlertDialog.Builder dialog = new AlertDialog.Builder(EditImageActivity.this);
				dialog.setTitle("有照片在相册丢失,请检查");
				dialog.setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog.show();
				Toast.makeText(EditImageActivity.this, "有照片在相册丢失,请检查", Toast.LENGTH_LONG).show();
				CustomProgress.disms();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * x and y are in EditImageView coordinates. The view is centred in the layout, so its offset
	 * is added. For example, a 1000 px wide layout and an 800 px view give an offset of 100; a
	 * touch at x 300 with a 60 px button gives left margin 100 + 300 − 30 = 370. The top margin
	 * puts the button's bottom edge at the touch point.
	 */
	public void showDeleteIcon(int x, int y) {
		int w = mEditImageLayout.getWidth();
		int h = mEditImageLayout.getHeight();
		int ew = mEditImageView.getWidth();
		int eh = mEditImageView.getHeight();
		int x2 = (w - ew) / 2;
		int y2 = (h - eh) / 2;
		Log.e(TAG, "editViewX = " + x2 + "; editViewY = " + y2);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mDeleteBtn
				.getLayoutParams();
		lp.leftMargin = x2 + x - mDeleteBtnLayoutWidth / 2;
		lp.topMargin = y2 + y - mDeleteBtnLayoutHeight;
		mDeleteBtn.setLayoutParams(lp);
		mDeleteBtn.setVisibility(View.VISIBLE);
	}

	public void goneDeleteIcon() {
		mDeleteBtn.setVisibility(View.GONE);
	}

	/**
	 * Removes the pendant chosen on the canvas, redraws, and hides the delete button.
	 */
	public void deletePandent() {
		mEditImageView.deletePendant();
		mEditImageView.invalidate();
		goneDeleteIcon();
	}

	/**
	 * Deletes the "_tmp" files next to each page's path and releases the canvas bitmaps.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearTmpFile();
		mEditImageView.clearBitmap();
	}

	/**
	 * Both the back button and the save text ask for confirmation, and "yes" saves on a worker
	 * thread. "No" on the back dialog finishes without a result, while cancel on the save dialog
	 * only closes it. Undo, redo and add-photo clicks also send analytics events.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			final AlertDialog dlg_back = new AlertDialog.Builder(this).create();
			dlg_back.show();
			Window window_back = dlg_back.getWindow();
			window_back.setContentView(R.layout.createdialog2);
			TextView message_back = window_back
					.findViewById(R.id.message);
			TextView message2_back = window_back
					.findViewById(R.id.message2);
			TextView btncancel = window_back
					.findViewById(R.id.btncancel);
			TextView btnconfirm = window_back
					.findViewById(R.id.btnconfirm);

			LinearLayout cancel_back = window_back
					.findViewById(R.id.cancel);

			LinearLayout confirm_back = window_back
					.findViewById(R.id.confirm);

			message_back.setVisibility(View.GONE);
			message2_back.setText("是否保存？");
			btncancel.setText("否");
			btnconfirm.setText("是");

			confirm_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CustomProgress.show(EditImageActivity.this, "请稍候...",
							false, false, null);
					new Thread(new Runnable() {

						@Override
						public void run() {
							save();
						}
					}).start();
					dlg_back.dismiss();
				}
			});

			cancel_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dlg_back.dismiss();
					finish();
				}
			});
			break;
		case R.id.undo_btn:
			mTracker.send(new HitBuilders.EventBuilder().setCategory("编辑回退")
					.setAction("点击").setLabel("编辑回退").build());
			undo();
			break;
		case R.id.redo_btn:
			mTracker.send(new HitBuilders.EventBuilder().setCategory("编辑前进")
					.setAction("点击").setLabel("编辑前进").build());
			redo();
			break;
		case R.id.add_image_btn:
			mTracker.send(new HitBuilders.EventBuilder().setCategory("编辑添加照片")
					.setAction("点击").setLabel("编辑添加照片").build());
			addImage();
			break;
		case R.id.add_text_btn:
			addText();
			break;
		case R.id.add_pendant_btn:
			addPendant();
			break;
		case R.id.delete_btn:
			deletePandent();
			break;
		case R.id.right_tv:
			final AlertDialog dlg = new AlertDialog.Builder(this).create();
			dlg.show();
			Window window = dlg.getWindow();
			window.setContentView(R.layout.createdialog2);
			TextView message = window.findViewById(R.id.message);
			TextView message2 = window.findViewById(R.id.message2);

			LinearLayout cancel = window.findViewById(R.id.cancel);
			LinearLayout confirm = window.findViewById(R.id.confirm);

			message.setVisibility(View.GONE);
			message2.setText("是否保存？");

			confirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					CustomProgress.show(EditImageActivity.this, "请稍候...",
							false, false, null);
					new Thread(new Runnable() {

						@Override
						public void run() {
							save();
						}
					}).start();
					dlg.dismiss();
				}
			});

			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
			break;
		}
	}

	/**
	 * Only the "_tmp" sibling of each non-empty path is removed; the rendered files themselves
	 * stay.
	 */
	public void clearTmpFile() {
		for (int i = 0; i < mImagePaths.size(); i++) {
			String path = mImagePaths.get(i);
			if (!TextUtils.isEmpty(path)) {
				path = path + "_tmp";
				File file = new File(path);
				if (file.exists()) {
					file.delete();
				}
			}
		}
	}

	/**
	 * Remembers the photo slot so onActivityResult can write the edited image back to that same
	 * slot.
	 */
	public void goEditDetail(int index, ImageAction.Image image, float pageW,
			float pageH, float scale) {
		mCurEditIndex = index;
		Intent it = new Intent(EditImageActivity.this, EditorImageActivity.class);
		it.putExtra("image", image);
		it.putExtra("page_width", pageW);
		it.putExtra("page_height", pageH);
		it.putExtra("pre_scale", scale);
		startActivityForResult(it, REQUEST_CODE_EDIT_IMAGE);
	}

	/**
	 * Fits the template's aspect ratio into the mMaxWidth×mMaxHeight box using integer pixels. For
	 * example, box 964×1158 with a 600×400 template gives 964×642. A 400×800 template would be
	 * 1928 tall, so it becomes 579×1158. The shadow view is 12 px larger each way.
	 */
	public void updateEditImageView(int position) {
		if (mMaxWidth <= 0 || mMaxHeight <= 0) {
			return;
		}
		ImagePage curPage = getCurImagePage(position);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mEditImageView
				.getLayoutParams();
		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) mEditImageShadowView
				.getLayoutParams();
		lp.width = mMaxWidth;
		lp.height = curPage.mHeight * mMaxWidth / curPage.mWidth;
		if (lp.height > mMaxHeight) {
			lp.height = mMaxHeight;
			lp.width = curPage.mWidth * mMaxHeight / curPage.mHeight;
		}
		lp2.width = lp.width + 12;
		lp2.height = lp.height + 12;
		mEditImageView.setLayoutParams(lp);
		mEditImageShadowView.setLayoutParams(lp2);
		mEditImageView.postInvalidate();
	}

	/**
	 * Undo is enabled when the cursor is above 0, redo when snapshots follow the cursor, add-photo
	 * when any template image box has an empty slot in the snapshot, and add-text when the
	 * template has a text box.
	 */
	public void updateButtonEnable() {
		int curPostion = mTopListViewAdapter.getSelectPosition();
		int curIndex = mCurIndexs.get(curPostion);
		LinkedList<ImageAction> curStatusList = mImageStatus.get(curPostion);
		ImageAction curStatus = curStatusList.get(curIndex);
		ImagePage curPaper = getCurImagePage(curStatus.mPageFront);

		if (curIndex > 0) {
			mUndoBtn.setEnabled(true);
		} else {
			mUndoBtn.setEnabled(false);
		}
		if (curStatusList.size() > curIndex + 1) {
			mRedoBtn.setEnabled(true);
		} else {
			mRedoBtn.setEnabled(false);
		}
		ImageAction.Image[] imgs = curStatus.mImageList;
		boolean addImageEnable = false;
		// Snapshot slots are matched to template boxes by index, so the image array must be at
		// least as long as the template's box list.
		for (int i = 0; i < curPaper.mImageBoxs.size(); i++) {
			if (TextUtils.isEmpty(imgs[i].mUrl)) {
				addImageEnable = true;
				break;
			}
		}
		if (addImageEnable) {
			mAddImageBtn.setEnabled(true);
		} else {
			mAddImageBtn.setEnabled(false);
		}
		if (curPaper.mTextBox != null) {
			mAddTextBtn.setEnabled(true);
		} else {
			mAddTextBtn.setEnabled(false);
		}

	}

	// 上面的listView点击切换页面
	AdapterView.OnItemClickListener mTopListViewItemClickListener = new AdapterView.OnItemClickListener() {

		// Records the tapped page in the static topPosition, then switches to it without
		// auto-scrolling the top list.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			topPosition = position;
			Log.e("EditImageActivity", "topPosition====="+topPosition);
			refreshOnSelectNewPosition(position, false);
		}

	};

	/**
	 * Shows the page's current snapshot, then moves the selection. When the selection actually
	 * changes and edits were made, the page being left is re-rendered as its thumbnail. Outside
	 * book mode the count and minus button are updated. The bottom list and buttons are refreshed
	 * last, which also points the canvas at the page's template.
	 */
	private void refreshOnSelectNewPosition(int position, boolean scrollTop) {
		ImageAction status = mImageStatus.get(position).get(
				mCurIndexs.get(position));
		mEditImageView.setImageAction(status);
		mEditImageView.postInvalidate();
		int prePosition = mTopListViewAdapter.getSelectPosition();
		if (mTopListViewAdapter.setSelectPosition(position)) {
			// 变更了当前页，更新上一个page的封面
			if (mHasModify) {
				mHasModify = false;
				updateThumb(prePosition);
			}
			if(scrollTop){
				scrollTopListView();
			}
			mTopListViewAdapter.notifyDataSetChanged();
		}

		if (!mIsBook) {
			setFaceFront();
			int n = mImageNums.get(position);
			mNumTv.setText(n + "");
			if (n <= 1) {
				mMinusBtn.setEnabled(false);
			} else {
				mMinusBtn.setEnabled(true);
			}
		}
		goneDeleteIcon();
		mEditImageView.postInvalidate();
		refreshBottomStatus();
	}

	// 更新下方底版图
	private void refreshBottomStatus() {
		// setBottomData must run first, because updateButtonEnable reads the template it selects.
		setBottomData();
		updateButtonEnable();
	}

	/**
	 * 更新指定page的缩略图：按当前状态重新生成图片，并替换该位置保存的路径
	 *
	 * @param position
	 *            页位置
	 */
	public void updateThumb(int position) {
		// Renders the page's current snapshot to a new tmp file, since the path argument is null,
		// and stores that path at the same index.
		String path = mImagePaths.get(position);
		ImageAction preStatus = mImageStatus.get(position).get(
				mCurIndexs.get(position));
		if (!TextUtils.isEmpty(path)) {
		}
		mImagePaths.remove(position);
		path = getImageUrls(position, preStatus, null);
		mImagePaths.add(position, path);
	}

	/**
	 * Scales the bottom item's select frame to the background drawable's aspect ratio inside a
	 * square of the item width, or a double-width box for spreads. For example, a 200×100 drawable
	 * in a 100×100 box gives 100×50. In a 200×100 double box it gives 200×100.
	 */
	public void reLayoutSelectView(boolean isDouble, int bgImageRes,
			View outlayView, View selectView) {
		int[] sizes = Utils.getBitmapWH(getResources(), bgImageRes);
		RelativeLayout.LayoutParams lpSelectView = (RelativeLayout.LayoutParams) selectView
				.getLayoutParams();
		int dstWidth = mBottomBarItemImageWidth;
		int dstHeight = mBottomBarItemImageWidth;
		if (isDouble) {
			dstWidth = mBottomBarItemImageWidth * 2;
			RelativeLayout.LayoutParams lpOutlayView = (RelativeLayout.LayoutParams) outlayView
					.getLayoutParams();
			lpOutlayView.width = dstWidth;
			outlayView.setLayoutParams(lpOutlayView);
		}
		float scaleW = ((float) dstWidth) / sizes[0];
		float scaleH = ((float) dstHeight) / sizes[1];
		if (scaleW < scaleH) {
			lpSelectView.width = dstWidth;
			lpSelectView.height = (int) (sizes[1] * scaleW);
		} else {
			lpSelectView.width = (int) (sizes[0] * scaleH);
			lpSelectView.height = dstHeight;
		}
		selectView.setLayoutParams(lpSelectView);
	}

	/**
	 * Request codes for the four sub-activities. onActivityResult tells the results apart by these
	 * values.
	 */
	final int REQUEST_CODE_TEXT = 0;
	final int REQUEST_CODE_PENDANT = 1;
	final int REQUEST_CODE_EDIT_IMAGE = 2;
	final int REQUEST_CODE_ADD_IMAGE = 3;

	/**
	 * Handles only RESULT_OK results. Each one applies the returned data to the canvas, and the
	 * edit button states are re-checked after the switch.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_TEXT:
				if (data != null) {
					ImageAction.Input text = readText(data);
					mEditImageView.setText(text);
					mEditImageView.postInvalidate();
				}
				// Selects a neighbouring page and then comes back, so the selection ends where it
				// started, while leaving the page re-renders its thumbnail when mHasModify is set.
				// The first page goes to page 1 and back; any other page goes to the previous one
				// and back.
				if(mTopListViewAdapter.getSelectPosition()==0)
				{
					refreshOnSelectNewPosition(mTopListViewAdapter.getSelectPosition()+1, true);
					refreshOnSelectNewPosition(mTopListViewAdapter.getSelectPosition()-1, true);
				}else{
					refreshOnSelectNewPosition(mTopListViewAdapter.getSelectPosition()-1, true);
					refreshOnSelectNewPosition(mTopListViewAdapter.getSelectPosition()+1, true);
				}
				break;
			case REQUEST_CODE_PENDANT:
				if (data != null) {
					// −1 is the default when the extra is missing, and then no pendant is added.
					int id = data.getIntExtra("pendant", -1);
					if (id != -1) {
						mEditImageView.addPendant(id);
						mEditImageView.postInvalidate();
					}
				}
				break;
			case REQUEST_CODE_EDIT_IMAGE:
				if (data != null) {
					ImageAction.Image image = (ImageAction.Image) data
							.getSerializableExtra("image");
					// Writes the edited photo back to the slot saved in mCurEditIndex by
					// goEditDetail.
					mEditImageView.updateImage(mCurEditIndex, image);
					mEditImageView.postInvalidate();
					if(mTopListViewAdapter.getSelectPosition()==0)
					{
						refreshOnSelectNewPosition(mTopListViewAdapter.getSelectPosition()+1, true);
						refreshOnSelectNewPosition(mTopListViewAdapter.getSelectPosition()-1, true);
					}else{
						refreshOnSelectNewPosition(mTopListViewAdapter.getSelectPosition()-1, true);
						refreshOnSelectNewPosition(mTopListViewAdapter.getSelectPosition()+1, true);
					}
				}
				break;
			case REQUEST_CODE_ADD_IMAGE:
				if (data != null) {
					String url = data.getStringExtra("image_url");
					if (!TextUtils.isEmpty(url)) {
						mEditImageView.addImage(url);
						mEditImageView.postInvalidate();
					}
				}
				if(mTopListViewAdapter.getSelectPosition()==0)
				{
					refreshOnSelectNewPosition(mTopListViewAdapter.getSelectPosition()+1, true);
					refreshOnSelectNewPosition(mTopListViewAdapter.getSelectPosition()-1, true);
				}else{
					refreshOnSelectNewPosition(mTopListViewAdapter.getSelectPosition()-1, true);
					refreshOnSelectNewPosition(mTopListViewAdapter.getSelectPosition()+1, true);
				}
				break;

			default:
				break;
			}
			updateButtonEnable();
		}
	}

	/**
	 * Message code that makes mHandler scroll the bottom list.
	 */
	final int MSG_SCROLL_BOTTOM_LISTVIEW = 0;

	//Handler 滚动
	public Handler mHandler = new Handler() {
		// The default dispatch, which runs any posted callback, happens first; then a scroll
		// message moves the bottom list to the current template.
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG_SCROLL_BOTTOM_LISTVIEW:
				scrollBottomListView();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Renders a page snapshot onto a white bitmap fitted inside the card size and saves it,
	 * returning the path. The template comes from the given page position, not the selection.
	 * docScale maps template units to pixels. For example, card 300×400 with a 600×400 template
	 * gives scaleW 0.5 and scaleH 1.0, so docScale is 0.5 and the bitmap is 300×200. Photos, then
	 * text, then pendants are drawn in that order, so later layers cover earlier ones.
	 */
	public String getImageUrls(int position, ImageAction action, String path) {
		ImagePage curPage = getCurImagePage(position, action.mPageFront);
		Matrix matrix = new Matrix();
		Paint textPaint = null;
		Paint imagePaint = null;
		// A copy of the view's text paint is used, so the size, colour, typeface and alignment set
		// below do not change the canvas's own paint.
		textPaint = new TextPaint(mEditImageView.getTextPaint());
		imagePaint = mEditImageView.getPaint();

		// Stores the template on the action itself, which changes the snapshot passed in.
		action.setImagePage(curPage);

		int w = mCardImageWidth;
		int h = mCardImageHeight;
		float scaleW = (float) w / curPage.mWidth;
		float scaleH = (float) h / curPage.mHeight;
		float docScale = scaleH;
		if (scaleW < scaleH) {
			docScale = scaleW;
			h = (int) (h * (scaleW / scaleH));
		} else {
			w = (int) (w * (scaleH / scaleW));
		}
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.WHITE);
		/**
		 * 画照片
		 */
		for (int i = 0; i < curPage.mImageBoxs.size(); i++) {
			// Each photo is clipped to its template box, scaled to docScale, positioned by its own
			// offset inside the box, and rotated about its scaled centre when mAngle is non-zero.
			ImagePage.ImageBox imageBox = curPage.mImageBoxs.get(i);
			float vl = imageBox.mX * docScale;
			float vr = (imageBox.mX + imageBox.mWidth) * docScale;
			float vt = imageBox.mY * docScale;
			float vb = (imageBox.mY + imageBox.mHeight) * docScale;
			if (!TextUtils.isEmpty(action.mImageList[i].mUrl)) {
				ImageAction.Image image = action.mImageList[i];
				Utils.getBitmapWH(image.mUrl);
				Bitmap bmpSrc = Utils.decodeFile(image.mUrl,mCardImageWidth,mCardImageHeight);
				// 缩放src，居中裁剪dst(FIT_CENTER)
				if (bmpSrc != null) {
					// The photo's width is stored in template units, so multiplying by docScale
					// and dividing by the decoded width gives the draw scale regardless of the
					// size it was decoded at.
					float scale = (image.mWidth * docScale)
							/ bmpSrc.getWidth();
					matrix.reset();
					matrix.postScale(scale, scale);
					matrix.postTranslate(image.mX * docScale, image.mY
							* docScale);
					if (image.mAngle != 0) {
						int cX = (int) (image.mX * docScale + bmpSrc
								.getWidth() * scale / 2);
						int cY = (int) (image.mY * docScale + bmpSrc
								.getHeight() * scale / 2);
						matrix.postRotate(image.mAngle, cX, cY);
					}
					canvas.save();
					canvas.translate(vl, vt);
					canvas.clipRect(0, 0, vr - vl, vb - vt);
					canvas.drawBitmap(bmpSrc, matrix, imagePaint);
					canvas.restore();
					bmpSrc.recycle();
				}
			}
		}
		/**
		 * 画text
		 */
		if (curPage.mTextBox != null
				&& !TextUtils.isEmpty(action.mInput.mText)) {
			// Text is drawn only when the template has a text box and the snapshot has text.
			// mColor must be a colour string Color.parseColor accepts, and mTypeFace an asset path
			// for a font file.
			textPaint.setTextSize(mEditImageView.getRealFontSize(
					curPage.mTextBox.mFontSize, docScale));
			textPaint.setColor(Color.parseColor(action.mInput.mColor));
			textPaint.setTypeface(Typeface.createFromAsset(getAssets(),
					action.mInput.mTypeFace));
			float x = curPage.mTextBox.mX * docScale;
			float y = curPage.mTextBox.mY * docScale;
			float w2 = curPage.mTextBox.mWidth * docScale;
			// With right or centre paint alignment, the anchor x is moved to the box's right edge
			// or centre. Codes outside 0–2 keep the paint's current alignment and the box's left
			// edge.
			switch (action.mInput.mAlign) {
			case 0: {
				textPaint.setTextAlign(Paint.Align.LEFT);
				break;
			}
			case 1: {
				textPaint.setTextAlign(Paint.Align.RIGHT);
				x += w2;
				break;
			}
			case 2: {
				textPaint.setTextAlign(Paint.Align.CENTER);
				x += w2 / 2;
				break;
			}
			default:
				break;
			}

			canvas.save();
			StaticLayout layout = new StaticLayout(action.mInput.mText,
					(TextPaint) textPaint, (int) w2, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F,
					true);

			canvas.translate(x, y);
			Log.e(TAG, "X" + x + "---Y" + y);
			layout.draw(canvas);
			canvas.restore();
		}
		/**
		 * 画吊坠
		 */
		for (int i = 0; i < action.mPendantList.size(); i++) {
			// mId is a drawable resource id. Pendants are scaled and rotated like photos but are
			// not clipped to any box.
			ImageAction.Pendant pd = action.mPendantList.get(i);
			Bitmap bmp2 = BitmapFactory.decodeResource(getResources(), pd.mId);
			matrix.reset();
			float scale = (pd.mWidth * docScale) / bmp2.getWidth();
			matrix.postScale(scale, scale);
			matrix.postTranslate(pd.mX * docScale, pd.mY * docScale);
			if (pd.mAngle != 0) {
				int cX = (int) (pd.mX * docScale + bmp2.getWidth() * scale / 2);
				int cY = (int) (pd.mY * docScale + bmp2.getHeight() * scale / 2);
				matrix.postRotate(pd.mAngle, cX, cY);
			}
			canvas.drawBitmap(bmp2, matrix, imagePaint);
			bmp2.recycle();
		}

		// A null or empty path gets a new file named from the current time in the tmp directory;
		// otherwise the given path is overwritten.
		if (path == null || path.equals("")) {
			File tmpDir = Constants.getDirByName(EditImageActivity.this,
					Constants.tmp);
			String name = "mimo_" + System.currentTimeMillis();
			File newNameFile = new File(tmpDir, name);
			path = newNameFile.getAbsolutePath();
		}
		Utils.saveBmp(EditImageActivity.this, bmp, path);
		bmp.recycle();
		return path;
	}

	/**
	 * Returns the transformed position of one bitmap corner: 0 is (0,0), 90 is (0,h), 180 is (w,h)
	 * and 270 is (w,0). Any other angle returns (0,0).
	 */
	public float[] getCurMargin(Matrix matrix, Bitmap bmp, int angle) {
		// The point is a new zeroed array, which is why unlisted angles return (0,0).
		float[] point = new float[2];
		float[] f = new float[9];
		matrix.getValues(f);
		// 图片顶点的变换后坐标
		float x0, y0;
		// Only the affine terms of the 3×3 matrix are read; the perspective row is ignored.
		switch (angle) {
		case 0:
			x0 = f[Matrix.MSCALE_X] * 0 + f[Matrix.MSKEW_X] * 0
					+ f[Matrix.MTRANS_X];
			y0 = f[Matrix.MSKEW_Y] * 0 + f[Matrix.MSCALE_Y] * 0
					+ f[Matrix.MTRANS_Y];
			point[0] = x0;
			point[1] = y0;
			break;
		case 90:
			x0 = f[Matrix.MSCALE_X] * 0 + f[Matrix.MSKEW_X] * bmp.getHeight()
					+ f[Matrix.MTRANS_X];
			y0 = f[Matrix.MSKEW_Y] * 0 + f[Matrix.MSCALE_Y] * bmp.getHeight()
					+ f[Matrix.MTRANS_Y];
			point[0] = x0;
			point[1] = y0;
			break;
		case 180:
			x0 = f[Matrix.MSCALE_X] * bmp.getWidth() + f[Matrix.MSKEW_X]
					* bmp.getHeight() + f[Matrix.MTRANS_X];
			y0 = f[Matrix.MSKEW_Y] * bmp.getWidth() + f[Matrix.MSCALE_Y]
					* bmp.getHeight() + f[Matrix.MTRANS_Y];
			point[0] = x0;
			point[1] = y0;
			break;
		case 270:
			x0 = f[Matrix.MSCALE_X] * bmp.getWidth() + f[Matrix.MSKEW_X] * 0
					+ f[Matrix.MTRANS_X];
			y0 = f[Matrix.MSKEW_Y] * bmp.getWidth() + f[Matrix.MSCALE_Y] * 0
					+ f[Matrix.MTRANS_Y];
			point[0] = x0;
			point[1] = y0;
			break;
		default:
			break;
		}
		return point;
	}

	/**
	 * Looks up a template in the section of the selected page.
	 */
	public ImagePage getCurImagePage(int index) {
		int curTopPosition = mTopListViewAdapter.getSelectPosition();
		return getCurImagePage(curTopPosition, index);
	}

	public ImagePage getCurImagePage(int topPosition, int index) {
		int position = index;
		if(mIsBook){
			switch (mBookNum) {
			case 1000:
				if (topPosition == 0) {
					// 封面
					position += 0;
				} else if (topPosition == mImageStatus.size() - 1) {
					// 封底
					position += ImagePage.coverSize;
				} else if (topPosition % 2 == 1) {
					// 右侧
					position += ImagePage.coverSize + ImagePage.copyrightSize
							+ ImagePage.leftSize;
				} else {
					// 左侧
					position += ImagePage.coverSize + ImagePage.copyrightSize;
				}
				break;
			case 1001:
				if (topPosition == 0) {
					// 封面
					position += 0;
				} else if (topPosition == mImageStatus.size() - 1) {
					// 封底
					position += ImagePage.coverSize;
				} else if (topPosition % 2 == 1) {
					// 右侧
					position += ImagePage.coverSize + ImagePage.copyrightSize
							+ ImagePage.leftSize;
				} else {
					// 左侧
					position += ImagePage.coverSize + ImagePage.copyrightSize;
				}
				break;
			case 1004:
				if (topPosition == 0) {
					// 封面
					position += 0;
				} else if (topPosition == mImageStatus.size() - 1) {
					// 封底
					position += ImagePage.coverSize;
				} else if (topPosition % 2 == 1) {
					// 右侧
					position += ImagePage.coverSize + ImagePage.copyrightSize
							+ ImagePage.leftSize;
				} else {
					// 左侧
					position += ImagePage.coverSize + ImagePage.copyrightSize;
				}
				break;
			case 1005:
				if (topPosition == 0) {
					// 封面
					position += 0;
				} else if (topPosition == mImageStatus.size() - 1) {
					// 封底
					position += ImagePage.coverSize;
				} else if (topPosition % 2 == 1) {
					// 右侧
					position += ImagePage.coverSize + ImagePage.copyrightSize
							+ ImagePage.leftSize;
				} else {
					// 左侧
					position += ImagePage.coverSize + ImagePage.copyrightSize;
				}
				break;
			case 1009:
				if (topPosition == 0) {
					// 封面
					position += 0;
				} else if (topPosition == mImageStatus.size() - 1) {
					// 封底
					position += ImagePage.coverSize;
				} else if (topPosition % 2 == 1) {
					// 右侧
					position += ImagePage.coverSize + ImagePage.copyrightSize
							+ ImagePage.leftSize;
				} else {
					// 左侧
					position += ImagePage.coverSize + ImagePage.copyrightSize;
				}
				break;
			case 3100:
				if (topPosition == 0) {
					// 封面
					position += 0;
				} else if (topPosition == mImageStatus.size() - 1) {
					// 封底
					position += ImagePage.coverSize;
				} else if (topPosition % 2 == 1) {
					// 右侧
					position += ImagePage.coverSize + ImagePage.copyrightSize
							+ ImagePage.leftSize;
				} else {
					// 左侧
					position += ImagePage.coverSize + ImagePage.copyrightSize;
				}
				break;
			case 3102:
				if (topPosition == 0) {
					// 封面
					position += 0;
				} else if (topPosition == mImageStatus.size() - 1) {
					// 封底
					position += ImagePage.coverSize;
				} else if (topPosition % 2 == 1) {
					// 右侧
					position += ImagePage.coverSize + ImagePage.copyrightSize
							+ ImagePage.leftSize;
				} else {
					// 左侧
					position += ImagePage.coverSize + ImagePage.copyrightSize;
				}
				break;
			case 3200:
				if (topPosition == 0) {
					// 封面
					position += 0;
				} else if (topPosition == mImageStatus.size() - 1) {
					// 封底
					position += ImagePage.coverSize;
				} else if (topPosition % 2 == 1) {
					// 右侧
					position += ImagePage.coverSize + ImagePage.copyrightSize
							+ ImagePage.leftSize;
				} else {
					// 左侧
					position += ImagePage.coverSize + ImagePage.copyrightSize;
				}
				break;
			case 3201:
				if (topPosition == 0) {
					// 封面
					position += 0;
				} else if (topPosition == mImageStatus.size() - 1) {
					// 封底
					position += ImagePage.coverSize;
				} else if (topPosition % 2 == 1) {
					// 右侧
					position += ImagePage.coverSize + ImagePage.copyrightSize
							+ ImagePage.leftSize;
				} else {
					// 左侧
					position += ImagePage.coverSize + ImagePage.copyrightSize;
				}
				break;
			case 3202:
				if (topPosition == 0) {
					// 封面
					position += 0;
				} else if (topPosition == mImageStatus.size() - 1) {
					// 封底
					position += ImagePage.coverSize;
				} else if (topPosition % 2 == 1) {
					// 右侧
					position += ImagePage.coverSize + ImagePage.copyrightSize
							+ ImagePage.leftSize;
				} else {
					// 左侧
					position += ImagePage.coverSize + ImagePage.copyrightSize;
				}
				break;
			case 3600:
				if (topPosition == 0) {
					// 封面
					position += 0;
				} else if (topPosition == mImageStatus.size() - 1) {
					// 封底
					position += ImagePage.coverSize;
				} else if (topPosition % 2 == 1) {
					// 右侧
					position += ImagePage.coverSize + ImagePage.copyrightSize
							+ ImagePage.leftSize;
				} else {
					// 左侧
					position += ImagePage.coverSize + ImagePage.copyrightSize;
				}
				break;
			case 3601:
				if (topPosition == 0) {
					// 封面
					position += 0;
				} else if (topPosition == mImageStatus.size() - 1) {
					// 封底
					position += ImagePage.coverSize;
				} else if (topPosition % 2 == 1) {
					// 右侧
					position += ImagePage.coverSize + ImagePage.copyrightSize
							+ ImagePage.leftSize;
				} else {
					// 左侧
					position += ImagePage.coverSize + ImagePage.copyrightSize;
				}
				break;
			case 3602:
				if (topPosition == 0) {
					// 封面
					position += 0;
				} else if (topPosition == mImageStatus.size() - 1) {
					// 封底
					position += ImagePage.coverSize;
				} else if (topPosition % 2 == 1) {
					// 右侧
					position += ImagePage.coverSize + ImagePage.copyrightSize
							+ ImagePage.leftSize;
				} else {
					// 左侧
					position += ImagePage.coverSize + ImagePage.copyrightSize;
				}
				break;
			default:
				break;
			}
		}
		return mImagePages.get(position);
	}

	/**
	 * Only onFling acts; every other callback reports the event as not handled.
	 */
	private class MyGestureListener implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			int dx = (int) (e1.getX() - e2.getX());
			int dy = (int) (e1.getY() - e2.getY());
			if (Math.abs(dx) <= Math.abs(dy)) {
				return false;
			}
			if (Math.abs(dx) <= mFlingDistance
					|| Math.abs(velocityX) <= mMinimumVelocity) {
				return false;
			}
			if (velocityX > 0 && dx < 0) {
				if (mTopListViewAdapter.getSelectPosition() < 1) {
					return false;
				}
				flingLeft();
				return true;
			} else if (velocityX < 0 && dx > 0) {
				if (mTopListViewAdapter.getSelectPosition() >= mImagePaths.size() - 1) {
					return false;
				}
				flingRight();
				return true;
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	}

	/**
	 * Selects the previous page, syncs the static topPosition, and scrolls the top list to it.
	 */
	private void flingLeft() {
		refreshOnSelectNewPosition(mTopListViewAdapter.getSelectPosition() - 1, true);
		topPosition = mTopListViewAdapter.getSelectPosition();
		scrollTopListView();
	}

	/**
	 * Selects the next page, syncs the static topPosition, and scrolls the top list to it.
	 */
	private void flingRight() {
		refreshOnSelectNewPosition(mTopListViewAdapter.getSelectPosition() + 1, true);
		topPosition = mTopListViewAdapter.getSelectPosition();
		scrollTopListView();
	}

	// 下方listview点击触发事件
	AdapterView.OnItemClickListener mBottomListViewItemClickListener = new AdapterView.OnItemClickListener() {

		// The bottom adapter's setSelectPosition returns true in every case, so this block runs on
		// each click, even when the same template is picked again.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			if (mBottomListViewAdapter.setSelectPosition(position)) {
				mHasModify = true;
				mBottomListViewAdapter.notifyDataSetChanged();
				// 更新mImageStatus
				int curTopPosition = mTopListViewAdapter.getSelectPosition();

				// The current snapshot object is changed in place to the new template and becomes
				// the page's only history entry at cursor 0, so undo cannot go back past a
				// template change.
				LinkedList<ImageAction> list = mImageStatus.get(curTopPosition);
				int curIndex = mCurIndexs.get(curTopPosition);
				ImageAction preAction = list.get(curIndex);
				list.clear();
				ImageAction action = preAction;
				action.mPageFront = position;
				list.add(action);
				mCurIndexs.remove(curTopPosition);
				mCurIndexs.add(curTopPosition, 0);

				int index2 = mBottomListViewAdapter.getSelectPosition();
				ImagePage cPage = getCurImagePage(index2);
				double height = 0;
				double width = 0;
				if(cPage.mImageBoxs.size()!=0){
					height = cPage.mImageBoxs.get(0).mHeight;
					width = cPage.mImageBoxs.get(0).mWidth;
				}
				// 替换图片路径
				ImageAction.Image image = new ImageAction.Image(list.get(0).getmImageList()[0].getmUrl(),height,width);
				mEditImageView.updateImage(0,image);

				image = new ImageAction.Image(list.get(0).getmImageList()[1].getmUrl(),height,width);
				mEditImageView.updateImage(1,image);

				image = new ImageAction.Image(list.get(0).getmImageList()[2].getmUrl(),height,width);
				mEditImageView.updateImage(2,image);

				image = new ImageAction.Image(list.get(0).getmImageList()[3].getmUrl(),height,width);
				mEditImageView.updateImage(3,image);

				image = new ImageAction.Image(list.get(0).getmImageList()[4].getmUrl(),height,width);
				mEditImageView.updateImage(4,image);

				image = new ImageAction.Image(list.get(0).getmImageList()[5].getmUrl(),height,width);
				mEditImageView.updateImage(5,image);

				mEditImageView.updateImageStatus();


				updateButtonEnable();

				// In book mode, goes to a neighbouring page and back, the same way
				// onActivityResult does, so the page's thumbnail is re-rendered with the new
				// template.
				if (mIsBook) {
					if (mTopListViewAdapter.getSelectPosition() == 0) {
						refreshOnSelectNewPosition(
								mTopListViewAdapter.getSelectPosition() + 1,
								true);
						refreshOnSelectNewPosition(
								mTopListViewAdapter.getSelectPosition() - 1,
								true);
					} else {
						refreshOnSelectNewPosition(
								mTopListViewAdapter.getSelectPosition() - 1,
								true);
						refreshOnSelectNewPosition(
								mTopListViewAdapter.getSelectPosition() + 1,
								true);
					}
				}
			}
		}
	};

	/**
	 * Lists template indices for the selected page's section. The selection is −1 after setData,
	 * so the next setSelectPosition always counts as a change.
	 */
	public class BottomListViewAdapter extends BaseAdapter {
		List<Integer> list;
		int mCurSelectPostion;

		public BottomListViewAdapter() {

		}

		public void setData(List<Integer> list) {
			this.list = list;
			mCurSelectPostion = -1;
		}

		public int getSelectPosition() {
			return mCurSelectPostion;
		}

		/**
		 * A changed selection points EditImageView at that template and refits its size. The
		 * return value is true in every case, unlike the top adapter's.
		 */
		public boolean setSelectPosition(int position) {
			if (mCurSelectPostion != position) {
				mCurSelectPostion = position;

				ImagePage curPage = getCurImagePage(position);
				mEditImageView.setImagePage(curPage);

				updateEditImageView(position);
			}
			return true;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Integer getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates a new row on each call without reusing convertView.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// In book mode, a template of type 2 marks a two-page item, which widens its frame.
			View view = View.inflate(EditImageActivity.this,
					R.layout.layout_edit_image_bottom_item, null);
			ImageView imageIv = view.findViewById(R.id.image);
			View outlayView = view.findViewById(R.id.outlay);
			View selectV = view.findViewById(R.id.select);

			boolean isDouble = false;
			if (mIsBook) {
				int index = mTopListViewAdapter.getSelectPosition();
				int pagePosition = ImagePage.getRealPagePosition(mBookNum,index,position,statusList.size());
				int type = mImagePages.get(pagePosition).mType;
				isDouble = type == 2 ? true : false;
			}

			int coverSize = ImagePage.coverSize;
			int copyrightSize = ImagePage.copyrightSize;
			int leftSize = ImagePage.leftSize;
			int rightSize = ImagePage.rightSize;
			// The thumbnail index uses the same section offsets as getCurImagePage. The image is
			// loaded by Glide from a fixed remote base address plus the template's thumbImageUrl,
			// with no placeholder.
			if (mTopListViewAdapter.getSelectPosition() == 0) {
				// 封面
				String imageUrl = GetApp.mCurImagePages.get(position)
						.thumbImageUrl;
				// Each listed book id has its own background drawable for sizing the select frame;
				// other ids keep the layout's size.
				Glide.with(getApplicationContext())
						.load("http://www.photobook.example/" + imageUrl)
						.placeholder(null)
						.into(imageIv);
			} else if (mTopListViewAdapter.getSelectPosition() == mTopListViewAdapter
					.getCount() - 1) {
				// 封底
				String imageUrl = GetApp.mCurImagePages
						.get(position + coverSize)
						.thumbImageUrl;
				Glide.with(getApplicationContext())
						.load("http://www.photobook.example/" + imageUrl)
						.placeholder(null)
						.into(imageIv);
			} else if (mTopListViewAdapter.getSelectPosition() % 2 == 1) {
				// 右侧
				String imageUrl = GetApp.mCurImagePages
						.get(position + coverSize + copyrightSize + leftSize)
						.thumbImageUrl;
				Glide.with(getApplicationContext())
						.load("http://www.photobook.example/" + imageUrl)
						.placeholder(null)
						.into(imageIv);
			} else {
				// 左侧
				String imageUrl = GetApp.mCurImagePages
						.get(position + coverSize + copyrightSize)
						.thumbImageUrl;
				Glide.with(getApplicationContext())
						.load("http://www.photobook.example/" + imageUrl)
						.placeholder(null)
						.into(imageIv);
			}
			if (mBookNum == 1000) {
				reLayoutSelectView(isDouble, R.drawable.book1000_c0, outlayView, selectV);
			} else if (mBookNum == 1001) {
				reLayoutSelectView(isDouble, R.drawable.book1001_c0, outlayView, selectV);
			} else if (mBookNum == 1005) {
				reLayoutSelectView(isDouble, R.drawable.book1005_c0, outlayView, selectV);
			} else if (mBookNum == 1004) {
				reLayoutSelectView(isDouble, R.drawable.book1004_c0, outlayView, selectV);
			} else if (mBookNum == 3100) {
				reLayoutSelectView(isDouble, R.drawable.book3100_c0, outlayView, selectV);
			} else if (mBookNum == 3102) {
				reLayoutSelectView(isDouble, R.drawable.book3102_c0, outlayView, selectV);
			} else if (mBookNum == 1009) {
				reLayoutSelectView(isDouble, R.drawable.book1009_c0, outlayView, selectV);
			} else if (mBookNum == 3200) {
				reLayoutSelectView(isDouble, R.drawable.book3200_c0, outlayView, selectV);
			} else if (mBookNum == 3201) {
				reLayoutSelectView(isDouble, R.drawable.book3201_c0, outlayView, selectV);
			} else if (mBookNum == 3202) {
				reLayoutSelectView(isDouble, R.drawable.book3202_c0, outlayView, selectV);
			} else if (mBookNum == 3600) {
				reLayoutSelectView(isDouble, R.drawable.book3600_c0, outlayView, selectV);
			} else if (mBookNum == 3601) {
				reLayoutSelectView(isDouble, R.drawable.book3601_c0, outlayView, selectV);
			} else if (mBookNum == 3602) {
				reLayoutSelectView(isDouble, R.drawable.book3602_c0, outlayView, selectV);
			}
			if (mCurSelectPostion == position) {
				selectV.setSelected(true);
			} else {
				selectV.setSelected(false);
			}
			return view;
		}
	}

	/**
	 * Holds the selected page. setSelectPosition reports whether the value changed, which
	 * refreshOnSelectNewPosition uses to decide whether to re-render a thumbnail.
	 */
	public class TopListViewAdapter extends BaseAdapter {
		int mCurSelectPostion;

		public int getSelectPosition() {
			return mCurSelectPostion;
		}

		public boolean setSelectPosition(int position) {
			boolean isChanged = false;
			if (mCurSelectPostion != position) {
				isChanged = true;
				mCurSelectPostion = position;
			}
			return isChanged;
		}

		@Override
		public int getCount() {
			if (mImageStatus != null) {
				return mImageStatus.size();
			} else {
				return 0;
			}
		}

		@Override
		public LinkedList<ImageAction> getItem(int position) {
			if (mImageStatus != null) {
				return mImageStatus.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The first and last positions use the cover layout, position 1 the title layout, odd
			// positions a right-page layout, and other even positions a left or two-page layout.
			ImageAction status = mImageStatus.get(position).get(
					mCurIndexs.get(position));
			View view = null;
			if (position == 0 || position == getCount() - 1) {
				view = View.inflate(EditImageActivity.this,
						R.layout.layout_edit_image_top_book_cover_item, null);
				TextView tv = view.findViewById(R.id.text);
				if (position == 0) {
					tv.setText("封面");
				} else {
					tv.setText(position + "" + "");
				}
			} else if (position == 1) {
				view = View.inflate(EditImageActivity.this,
						R.layout.layout_edit_image_top_book_title_item, null);
				TextView tv = view.findViewById(R.id.text);
				tv.setText("1(扉页)");
			} else if (position % 2 == 1) {
				// A right page whose preceding left page uses a type 2 template is covered by that
				// spread. It shows an empty placeholder and returns early, skipping sizing,
				// thumbnail and selection marker.
				int selectP = position - 1;
				ImageAction selectAction = mImageStatus.get(selectP).get(
						mCurIndexs.get(selectP));
				ImagePage cPage = getCurImagePage(selectP,
						selectAction.mPageFront);
				if (cPage.mType == 2) {
					// 右侧已被前一页的跨页占用
					view = View
							.inflate(EditImageActivity.this,
									R.layout.layout_edit_image_top_book_right_empty_item,
									null);
					return view;
				} else {
					view = View.inflate(EditImageActivity.this,
							R.layout.layout_edit_image_top_book_right_item,
							null);
					TextView tv = view.findViewById(R.id.text);
					tv.setText("" + position);
				}

			} else {
				ImagePage cPage = getCurImagePage(position,
						status.mPageFront);
				
				// A type 2 template on a left page shows both page numbers, for example 4 and 5
				// for position 4.
				if (cPage.mType == 2) {
					// 左右两页
					view = View
							.inflate(EditImageActivity.this,
									R.layout.layout_edit_image_top_book_two_page_item,
									null);
					TextView tvLeft = view
							.findViewById(R.id.left_text);
					TextView tvRight = view
							.findViewById(R.id.right_text);
					tvLeft.setText(position + "");
					tvRight.setText((position + 1) + "");
				} else {
					// 左侧
					view = View
							.inflate(EditImageActivity.this,
									R.layout.layout_edit_image_top_book_left_item,
									null);
					TextView tv2 = view.findViewById(R.id.text);
					tv2.setText(position + "" + "");
				}
			}

			RelativeLayout totalLayout = view
					.findViewById(R.id.total_layout);
			RelativeLayout imageBgLayout = view
					.findViewById(R.id.image_bg_layout);
			FrameLayout imageLayout = view
					.findViewById(R.id.image_layout);
			ImageView imageIv = view.findViewById(R.id.image);
			View selectV = view.findViewById(R.id.select);

			totalLayout.getLayoutParams().height = mBookListHeight;
			if (imageBgLayout != null) {
				imageBgLayout.getLayoutParams().height = mBookListImageHeight;
			}
			imageLayout.getLayoutParams().height = mBookListImageHeight;

			// With no rendered path, the first non-empty photo of the current snapshot is shown,
			// or nothing if every slot is empty. Otherwise a "_tmp" file next to the path takes
			// priority over the path itself.
			String path = mImagePaths.get(position);
			if (TextUtils.isEmpty(path)) {
				for (int i = 0; i < status.mImageList.length; i++) {
					if (!TextUtils.isEmpty(status.mImageList[i].mUrl)) {
						Glide.with(EditImageActivity.this)
								.load(status.mImageList[i].mUrl).into(imageIv);
						break;
					}
				}
			} else {
				String tmpPath = path + "_tmp";
				File file = new File(tmpPath);
				if (file.exists()) {
					Glide.with(EditImageActivity.this).load(tmpPath)
							.into(imageIv);
				} else {
					Glide.with(EditImageActivity.this).load(path).into(imageIv);
				}
			}
			if (mCurSelectPostion == position) {
				selectV.setVisibility(View.VISIBLE);
			} else {
				selectV.setVisibility(View.GONE);
			}
			return view;
		}

	}

	/**
	 * The back key asks whether to save. "Yes" saves on a worker thread, and "no" finishes without
	 * a result. The event is consumed so the default back action does not also close the screen;
	 * other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			final AlertDialog dlg5 = new AlertDialog.Builder(EditImageActivity.this).create();
			dlg5.show();
			Window window5 = dlg5.getWindow();
			window5.setContentView(R.layout.createdialog2);
			TextView message5 = window5.findViewById(R.id.message);
			TextView message6 = window5.findViewById(R.id.message2);
			TextView btncancel = window5.findViewById(R.id.btncancel);
			TextView btnconfirm = window5.findViewById(R.id.btnconfirm);

			LinearLayout cancel = window5.findViewById(R.id.cancel);

			LinearLayout confirm = window5.findViewById(R.id.confirm);

			message5.setVisibility(View.GONE);
			message6.setText("是否退出并保存？");
			btncancel.setText("否");
			btnconfirm.setText("是");

			confirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CustomProgress.show(EditImageActivity.this, "请稍候...",
							false, false, null);
					new Thread(new Runnable() {

						@Override
						public void run() {
							save();
						}
					}).start();
					dlg5.dismiss();
				}
			});

			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dlg5.dismiss();
					finish();
				}
			});
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;

	}

}
