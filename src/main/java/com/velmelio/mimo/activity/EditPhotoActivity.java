/*
 * Lets the user edit the pages of a photo book, or a flat set of photo cards, one page at a time,
 * and hands the result back to the caller. onCreate turns the incoming page snapshots into
 * per-page undo histories: mImageStatus holds the histories and mCurIndexs a cursor for each page.
 * The top adapter chooses the page, the bottom adapter chooses its template from the flat template
 * list mImagePages, and EditImageView shows and edits the current snapshot. Text, pendant, photo
 * and image-detail edits come back through onActivityResult and are followed by a
 * select-neighbour-and-return step that re-renders the edited page's thumbnail. save renders every
 * page to a temporary bitmap file on a worker thread and sets the result; a main-thread Handler
 * then dismisses the progress dialog and finishes. The edit area can only be sized once layout has
 * measured it, so the first draw waits for getMaxLength's layout callback.
 */
package com.velmelio.mimo.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.velmelio.mimo.R;
import com.velmelio.mimo.adapter.BackGroundAdapter;
import com.velmelio.mimo.bean.AllDecoration;
import com.velmelio.mimo.bean.PhotoBookBean.PhotoBook;
import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.commom.ImageAction;
import com.velmelio.mimo.commom.ImageAction.Image;
import com.velmelio.mimo.commom.ImageAction.Input;
import com.velmelio.mimo.commom.ImagePage;
import com.velmelio.mimo.commom.ImagePage.ImageBox;
import com.velmelio.mimo.common.Constants;
import com.velmelio.mimo.common.Utils;
import com.velmelio.mimo.dealimage.EditorImageActivity;
import com.velmelio.mimo.dealimage.EditorTextActivity;
import com.velmelio.mimo.dealimage.util.PendantActivity;
import com.velmelio.mimo.handbook.PhotoBookBean;
import com.velmelio.mimo.util.CustomProgress;
import com.velmelio.mimo.util.PagesJson;
import com.velmelio.mimo.widget.EditImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class EditPhotoActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = "EditPhotoActivity";
	/**
	 * Minimum horizontal travel of a fling, in dp. onCreate multiplies it by the display density,
	 * so at density 2 a fling must cover more than 50 px.
	 */
	private static final int MIN_DISTANCE_FOR_FLING = 25;
	/**
	 * Highest cursor value kept in a page's undo history. addStatus drops the oldest snapshot past
	 * it, so a history holds at most 21 snapshots.
	 */
	public static final int IMAGE_STATUS_INDEX_MAX = 20;
	public static final int IMAGE_PAGE_H_BACK_NUM = 11;
	/**
	 * Request codes for startActivityForResult. onActivityResult switches on them to decide how to
	 * apply the returned data.
	 */
	final int REQUEST_CODE_TEXT = 0;
	final int REQUEST_CODE_PENDANT = 1;
	final int REQUEST_CODE_EDIT_IMAGE = 2;
	final int REQUEST_CODE_ADD_IMAGE = 3;
	final int MSG_SCROLL_BOTTOM_LISTVIEW = 0;

	RelativeLayout mEditImageLayout;
	EditImageView mEditImageView;
	View mEditImageShadowView;
	View mBackBtn;
	LinearLayout mTemplate;
	View llmain;
	LinearLayout mAddPendant;
	LinearLayout ll_background;
	View mSave;
	ImageView mDeleteBtn;
	ImageView mAdd_text_iv;

	/**
	 * Static, so the index of the selected top-list page outlives this instance and can be read
	 * from other classes. It is set on a top-list click, at start-up and after flingLeft or
	 * flingRight.
	 */
	public static int topPosition;
	/**
	 * Read from the book_num extra in onCreate and used there to pick the card render size;
	 * static, so other classes can read it.
	 */
	public static int mBookId = 0;

	/**
	 * Largest width and height the edit view may take, set once by getMaxLength's layout callback.
	 * Until then both are 0 and updateEditImageView does nothing.
	 */
	int mMaxWidth;
	int mMaxHeight;
	/**
	 * Pixel size of the box that getImageUrls renders a page into. onCreate may replace the
	 * default with a size chosen by mBookId.
	 */
	int mCardImageWidth;
	int mCardImageHeight;
	int mDeleteBtnLayoutWidth;
	int mDeleteBtnLayoutHeight;
	int mBottomBarItemImageWidth;
	/**
	 * Height of a top-list item and of its image area in book mode, derived from the first
	 * template's aspect ratio; outside book mode both stay 0.
	 */
	int mBookListHeight;
	int mBookListImageHeight;

	/**
	 * Passed back unchanged in the result outside book mode.
	 */
	ArrayList<Integer> mImageNums;// 各项图片数量
	/**
	 * Indexed by page. An empty string means the page has no rendered thumbnail yet; updateThumb
	 * replaces entries with the paths of new temporary renders.
	 */
	ArrayList<String> mImagePaths;// 各项图片预览缩略图

	/**
	 * Parallel to mImageStatus: entry i is the index of page i's current snapshot in its history.
	 * Entries are replaced by remove followed by add at the same index, which keeps the list
	 * length unchanged.
	 */
	ArrayList<Integer> mCurIndexs; // 各项当前操作指向
	/**
	 * One undo history per page. The snapshot at the cursor is what is shown and what save
	 * returns; snapshots past the cursor are redo states until addStatus discards them.
	 */
	ArrayList<LinkedList<ImageAction>> mImageStatus;

	ArrayList<ImagePage> mImagePages; // 从0开始

	TopListViewAdapter mTopListViewAdapter;
	BottomListViewAdapter mBottomListViewAdapter;

	/**
	 * Image slot handed to EditorImageActivity by goEditDetail, so that the returned image
	 * replaces that same slot.
	 */
	int mCurEditIndex;

	/**
	 * scrollBottomListView only computes its offset while this is true; setFaceFront sets it.
	 */
	boolean mCurFaceFront = true;
	boolean mHasInitValue = false;
	/**
	 * Set by any edit. refreshOnSelectNewPosition clears it when it re-renders the thumbnail of
	 * the page being left.
	 */
	boolean mHasModify = false;
	int mStartPosition = 0;
	boolean mIsBook = false;
	int mBookNum = 0;
	
	/**
	 * Shared by the popups; each show call replaces the reference with a new window.
	 */
	private PopupWindow popupWindow;
	
	/**
	 * Created on the main thread together with the activity, so its messages run there. Message 0
	 * is sent at the end of save from a worker thread, after the result is set; it closes the
	 * progress dialog and finishes the activity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				CustomProgress.disms();
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Runs the usual dispatch first and then acts on the message code itself, so
	 * MSG_SCROLL_BOTTOM_LISTVIEW recomputes the bottom list offset whatever handleMessage does.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG_SCROLL_BOTTOM_LISTVIEW:
				scrollBottomListView();
				break;
			}
		}
	};

	/**
	 * Top-list click: records the page index and switches the editor to that page without
	 * scrolling the list.
	 */
	AdapterView.OnItemClickListener mTopListViewItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			topPosition = position;
			refreshOnSelectNewPosition(position, false);
		}
	};

	/**
	 * Template click. setSelectPosition always returns true, and when the template changes it
	 * loads that template into the edit view and resizes the view, so the body runs on every
	 * click.
	 */
	AdapterView.OnItemClickListener mBottomListViewItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (mBottomListViewAdapter.setSelectPosition(position)) {
				mHasModify = true;
				mBottomListViewAdapter.notifyDataSetChanged();
				int curPosition = mTopListViewAdapter.getSelectPosition();
				LinkedList<ImageAction> statusList = mImageStatus.get(curPosition);
				ImageAction curStatus = statusList.get(mCurIndexs.get(curPosition));
				// 切换版式后只保留当前状态
				statusList.clear();
				curStatus.mPageFront = position;
				statusList.add(curStatus);
				mCurIndexs.remove(curPosition);
				mCurIndexs.add(curPosition, 0);

				// The photos are carried into the new template with the size of its first image
				// box, or 0 by 0 when it has none. The loop expects six image slots in each
				// snapshot.
				int selectPosition = mBottomListViewAdapter.getSelectPosition();
				ImagePage curPage = getCurImagePage(selectPosition);
				double mHeight = 0.0;
				double mWidth = 0.0;
				if (curPage.mImageBoxs.size() != 0) {
					mHeight = curPage.mImageBoxs.get(0).mHeight;
					mWidth = curPage.mImageBoxs.get(0).mWidth;
				}
				for (int i = 0; i < 6; i++) {
					Image image = new Image(statusList.get(0).getmImageList()[i].getmUrl(),
							mHeight, mWidth);
					mEditImageView.updateImage(i, image);
				}
				mEditImageView.updateImageStatus();
				mEditImageView.postInvalidate();
				updateButtonEnable();

				// Selecting a neighbour and coming back makes refreshOnSelectNewPosition see
				// mHasModify and re-render this page's thumbnail. For page 3: select 2, which
				// re-renders the thumbnail of 3, then select 3 again. Page 0 has no left
				// neighbour, so it goes to 1 and back.
				if (mIsBook) {
					if (mTopListViewAdapter.getSelectPosition() == 0) {
						refreshOnSelectNewPosition(
								mTopListViewAdapter.getSelectPosition() + 1, true);
						refreshOnSelectNewPosition(
								mTopListViewAdapter.getSelectPosition() - 1, true);
					} else {
						refreshOnSelectNewPosition(
								mTopListViewAdapter.getSelectPosition() - 1, true);
						refreshOnSelectNewPosition(
								mTopListViewAdapter.getSelectPosition() + 1, true);
					}
				}
			}
		}
	};
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Full-screen window. The layout must be set before initView looks up its views.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_edit_photo);
		
		final float density = getResources().getDisplayMetrics().density;
		final ViewConfiguration configuration = ViewConfiguration
				.get(EditPhotoActivity.this);
		// Fling thresholds for this screen: the system's velocity limits, and
		// MIN_DISTANCE_FOR_FLING converted to pixels.
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		mFlingDistance = (int) (MIN_DISTANCE_FOR_FLING * density);
		gesture_detector = new GestureDetector(this, new MyGestureListener());

		initView();
		// Init Value
		mCardImageWidth = getResources().getDimensionPixelOffset(
				R.dimen.imgsitem_width);
		mCardImageHeight = getResources().getDimensionPixelOffset(
				R.dimen.imgsitem_height);
		mDeleteBtnLayoutWidth = getResources().getDimensionPixelOffset(
				R.dimen.edit_image_act_delete_layout_width);
		mDeleteBtnLayoutHeight = getResources().getDimensionPixelOffset(
				R.dimen.edit_image_act_delete_layout_height);
		mBottomBarItemImageWidth = getResources().getDimensionPixelOffset(
				R.dimen.edit_image_act_bottom_list_item_width);
		// Templates come from the static list on GetApp, not from the intent.
		GetApp application = (GetApp) getApplication();
		mImagePages = GetApp.mCurImagePages;

		Intent it = getIntent();
		if (it != null) {
			// The intent carries one snapshot per page, plus lists of image counts and thumbnail
			// paths that are indexed in parallel with the pages.
			ArrayList<ImageAction> statusList = (ArrayList<ImageAction>) it.getSerializableExtra("status");
			mImageNums = (ArrayList<Integer>) it.getSerializableExtra("nums");
			mImagePaths = (ArrayList<String>) it.getSerializableExtra("imgs");
			// Start page, also published through the static topPosition.
			mStartPosition = it.getIntExtra("position", 0);
			topPosition = mStartPosition;
			mIsBook = it.getBooleanExtra("is_book", false);
			mBookNum = it.getIntExtra("book_num", 1005);
			mBookId = it.getIntExtra("book_num", 1000);
			Log.i(TAG, "书本ID:"+mBookNum);
			Log.i(TAG, "mBookId:"+mBookId);

			mImageStatus = new ArrayList<LinkedList<ImageAction>>();
			mCurIndexs = new ArrayList<Integer>();

			// Each page starts with a one-entry history and its cursor at 0.
			for (int i = 0; i < statusList.size(); i++) {
				LinkedList<ImageAction> list = new LinkedList<ImageAction>();
				list.add(statusList.get(i));
				mImageStatus.add(list);
				mCurIndexs.add(0);
			}

			// An empty path list is padded with one empty string per page, so that lookups by page
			// index succeed.
			if (mImagePaths.size() == 0) {
				for (int i = 0; i < statusList.size(); i++) {
					mImagePaths.add("");
				}
			}
			// In book mode the top-list image height follows the first template's aspect. A
			// template 400 wide and 600 high with a 100 px item width gives 600 * 100 / 400 = 150
			// px; the label height is added to get the whole item.
			if (mIsBook) {
				if (mImagePages != null) {
					ImagePage testPage = mImagePages.get(0);
					int bookListImageWidth = getResources()
							.getDimensionPixelOffset(
									R.dimen.edit_image_act_top_list_item_image_width);
					mBookListImageHeight = testPage.mHeight * bookListImageWidth
							/ testPage.mWidth;
					mBookListHeight = mBookListImageHeight
							+ getResources().getDimensionPixelOffset(
									R.dimen.kk_edit_image_act_book_item_text_height);
				}
			}
		}

		// The top adapter must exist and hold the start page before setBottomData runs, because
		// setBottomData reads its selection.
		mTopListViewAdapter = new TopListViewAdapter();
		mTopListViewAdapter.setSelectPosition(mStartPosition);
		mBottomListViewAdapter = new BottomListViewAdapter();
		setBottomData();

		Log.e(TAG, "mBookId========="+mBookId);
		// Card render size by book id. Ids outside these lists keep the default imgsitem size.
		if(mBookId == 1000 || mBookId == 3100 || mBookId == 3200 || mBookId == 3600 ||mBookId == 3601){
			mCardImageWidth = getResources().getDimensionPixelOffset(
					R.dimen.imgsitem1_width);
			mCardImageHeight = getResources().getDimensionPixelOffset(
					R.dimen.imgsitem1_height);
			
		}else if (mBookId == 1001 || mBookId == 1004 || mBookId == 3102 || mBookId == 1009 || mBookId == 3201){
			mCardImageWidth = getResources().getDimensionPixelOffset(
					R.dimen.imgsitem2_width);
			mCardImageHeight = getResources().getDimensionPixelOffset(
					R.dimen.imgsitem2_height);
		}else if (mBookId == 1005 || mBookId ==3202 || mBookId == 3602){
			mCardImageWidth = getResources().getDimensionPixelOffset(
					R.dimen.imgsitem3_width);
			mCardImageHeight = getResources().getDimensionPixelOffset(
					R.dimen.imgsitem3_height);
		}

		scrollTopListView();
		// Registers the layout callback that sizes the edit view and draws it for the first time.
		getMaxLength();
		
		// A "back" extra of "true" saves at once on a worker thread behind a progress dialog, so
		// the pages are returned without user edits.
		String back = it.getStringExtra("back");
		if(back != null && back.equals("true")){
	        CustomProgress.show(EditPhotoActivity.this, "版式加载中...",
					false, false, null);
			new Thread(new Runnable() {
				@Override
				public void run() {
					save();
				}
			}).start();
		}
		
	}
	
	/**
	 * Waits for the first layout pass to read the edit area's size, since getWidth and getHeight
	 * return 0 before it.
	 */
	public void getMaxLength() {

		mEditImageLayout = this.findViewById(R.id.mid_btn_layout);

		mEditImageLayout.getViewTreeObserver()
				.addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {

							@Override
							public void onGlobalLayout() {
								// 获取控件的高度

								int maxWidth = mEditImageLayout.getWidth();
								int maxHeight = mEditImageLayout.getHeight();

								 Utils.dip2px(EditPhotoActivity.this, 20);

								 // Fixed pixel margins are taken off: a 1080 by 1500 area leaves
								 // 964 by 1458 for the page.
								 mMaxHeight=maxHeight-22-20;
								 mMaxWidth=maxWidth-96-20;
								 
								 // The listener removes itself, so later layout passes do not
								 // reset the page.
								 mEditImageLayout.getViewTreeObserver()
								 .removeOnGlobalLayoutListener(this);

								// 得到宽高后进行绘图，和设置页面变量
								ImageAction curStatus = mImageStatus.get(mStartPosition).get(0);
								// Only the start page's first snapshot exists at this point. Its
								// template is loaded and the view sized now that mMaxWidth and
								// mMaxHeight are set.
								ImagePage curPage = getCurImagePage(curStatus.mPageFront);
								mEditImageView.setImagePage(curPage);
								mEditImageView.setImageAction(curStatus);
								updateEditImageView(curStatus.mPageFront);
								updateButtonEnable();
							}

						});
	}

	/**
	 * Works out how many top-list items fit across the screen, each taking its image width plus a
	 * margin. It then tests whether the list spans two screens with the selection past half a
	 * screen.
	 */
	public void scrollTopListView() {
		// Scroll Top ListView
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int topBarItemImageWidth = getResources().getDimensionPixelOffset(
				R.dimen.edit_image_act_top_list_item_width);
		int topBarItemMargin = getResources().getDimensionPixelOffset(
				R.dimen.edit_image_act_list_item_margin);
		int topBatItemWidth = topBarItemImageWidth + topBarItemMargin;
		int maxItems = screenWidth / topBatItemWidth;

		if (mTopListViewAdapter.getCount() >= maxItems * 2) {
			if (mTopListViewAdapter.getSelectPosition() >= maxItems / 2 + 1) {
			}
		}
	}

	/**
	 * Computes the horizontal offset that would bring the current template into view, and logs it.
	 * With a 1080 px screen and 220 px items, 4 items fit, and template 6 gives (6 - 4 + 1) * 220
	 * - 1080 % 220 = 460.
	 */
	public void scrollBottomListView() {
		if (mCurFaceFront) {
			int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
			int bottomBarItemImageWidth = getResources()
					.getDimensionPixelOffset(
							R.dimen.edit_image_act_bottom_list_item_width);
			int bottomBarItemMargin = getResources().getDimensionPixelOffset(
					R.dimen.edit_image_act_list_item_margin);
			int bottomBatItemWidth = bottomBarItemImageWidth
					+ bottomBarItemMargin;
			int maxItems = screenWidth / bottomBatItemWidth;

			int curPosition = mTopListViewAdapter.getSelectPosition();
			int targetPosition = mImageStatus.get(curPosition)
					.get(mCurIndexs.get(curPosition)).mPageFront;

			if (targetPosition >= maxItems) {
				Log.e("EditPhotoActivity", "cur x = "
						+ ((targetPosition - maxItems + 1) * bottomBatItemWidth - screenWidth
								% bottomBatItemWidth));
			}
		}
	}

		/**
		 * Binds views and click handlers. It must run after setContentView and before anything
		 * reads mEditImageView or mDeleteBtn.
		 */
		@SuppressLint("ClickableViewAccessibility")
		public void initView() {
			// activity_edit_photo is EditPhotoBookActivity's layout too: main, ll_back and ll_save are
			// taken as plain views.
			llmain = findViewById(R.id.main);
		    mEditImageView = findViewById(R.id.edit_image);
			mEditImageShadowView = findViewById(R.id.shadow_view);
			mEditImageLayout = findViewById(R.id.mid_btn_layout);
			mDeleteBtn = findViewById(R.id.delete_btn);
            mAdd_text_iv = findViewById(R.id.add_text_iv);
            mBackBtn = findViewById(R.id.ll_back);
            
            mTemplate = findViewById(R.id.ll_template);
			mAddPendant = findViewById(R.id.ll_add_pendant);
			ll_background = findViewById(R.id.ll_background);
			mSave = findViewById(R.id.ll_save);

            mTemplate.setOnClickListener(this);
			mAddPendant.setOnClickListener(this);
			ll_background.setOnClickListener(this);
			mSave.setOnClickListener(this);
			mBackBtn.setOnClickListener(this);
			mDeleteBtn.setOnClickListener(this);
			mAdd_text_iv.setOnClickListener(this);
			findViewById(R.id.reback).setOnClickListener(this);
			findViewById(R.id.renext).setOnClickListener(this);

			// Touches go to the gesture detector first. Whenever it reports them unhandled, the
			// view's own touch handling gets them.
			mEditImageView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (gesture_detector.onTouchEvent(event))
						// 如果gesture_detector成功地消化了事件
						return true;
					else
						// 否则将事件转给系统来处理
						return v.onTouchEvent(event);
				}
			});
		}

		//判断关于下面的Item 
		private void setFormatDate(int curTopPosition) {
			if (curTopPosition == 0) {
				ArrayList<Integer> integers = new ArrayList<Integer>();
				for (int i = 0; i < ImagePage.coverSize; i++) {
					integers.add(i);
				}
				mBottomListViewAdapter.setData(integers);
			} else if (curTopPosition == mImageStatus.size() - 1) {
				ArrayList<Integer> integers = new ArrayList<Integer>();
				for (int i = 0; i < ImagePage.copyrightSize; i++) {
					integers.add(i);
				}
				mBottomListViewAdapter.setData(integers);
			} else if (curTopPosition % 2 == 1) {
				ArrayList<Integer> integers = new ArrayList<Integer>();
				for (int i = 0; i < ImagePage.rightSize; i++) {
					integers.add(i);
				}
				mBottomListViewAdapter.setData(integers);
			} else {
				ArrayList<Integer> integers = new ArrayList<Integer>();
				for (int i = 0; i < ImagePage.leftSize; i++) {
					integers.add(i);
				}
				mBottomListViewAdapter.setData(integers);
			}
		}

		
		//各个本子BottomItem区域的 item 数量
		public void setBottomData() {
			// Book numbers not listed below leave the adapter's data as it was. In book mode the
			// adapter then selects the current snapshot's template, which loads it into the edit
			// view. setData has just reset the selection to -1, so this always counts as a change.
			int curTopPosition = mTopListViewAdapter.getSelectPosition();
			int curIndex = mCurIndexs.get(curTopPosition);
			ImageAction curStatus = mImageStatus.get(curTopPosition).get(curIndex);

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
				mBottomListViewAdapter.setSelectPosition(curStatus.mPageFront);
			}
			mBottomListViewAdapter.notifyDataSetChanged();
		}

		/**
		 * Shows the front side of the page in the edit view.
		 */
		public void setFaceFront() {
			mCurFaceFront = true;
			mEditImageView.setIsBack(false);
			mEditImageView.postInvalidate();
		}

		/**
		 * Records a new snapshot for the current page: redo entries past the cursor are dropped,
		 * the snapshot is appended and the cursor advances. With the cursor at 20 and 21 entries,
		 * the new snapshot makes 22 and the cursor becomes 21, which exceeds
		 * IMAGE_STATUS_INDEX_MAX. The oldest entry is then removed and the cursor returns to 20.
		 */
		public void addStatus(ImageAction status) {
			mHasModify = true;
			int curPosition = mTopListViewAdapter.getSelectPosition();
			LinkedList<ImageAction> statusList = mImageStatus.get(curPosition);
			// remove(int) takes the Integer out by index, and the add below puts the new value
			// back at the same index.
			int curIndex = mCurIndexs.remove(curPosition);
			for (int i = statusList.size() - 1; i > curIndex; i--) {
				statusList.remove(i);
			}
			statusList.add(status);

			if (++curIndex > IMAGE_STATUS_INDEX_MAX) {
				statusList.remove(0);
				--curIndex;
			}
			mCurIndexs.add(curPosition, curIndex);
			updateButtonEnable();
		}

		/**
		 * Moves the current page's cursor back one snapshot and shows it. At cursor 0 nothing
		 * changes apart from mHasModify.
		 */
		public void undo() {
			mHasModify = true;
			int curPosition = mTopListViewAdapter.getSelectPosition();
			LinkedList<ImageAction> statusList = mImageStatus.get(curPosition);
			int curIndex = mCurIndexs.get(curPosition);

			if (--curIndex >= 0) {
				ImageAction status = statusList.get(curIndex);
				mCurIndexs.remove(curPosition);
				mCurIndexs.add(curPosition, curIndex);
				mEditImageView.setImageAction(status);
				mEditImageView.postInvalidate();
				updateButtonEnable();
			}
		}

		/**
		 * Moves the cursor forward only when a redo snapshot exists, that is, when the history is
		 * longer than the cursor plus one.
		 */
		public void redo() {
			mHasModify = true;
			int curPosition = mTopListViewAdapter.getSelectPosition();
			LinkedList<ImageAction> statusList = mImageStatus.get(curPosition);
			int curIndex = mCurIndexs.get(curPosition);

			if (statusList.size() > ++curIndex) {
				ImageAction status = statusList.get(curIndex);
				mCurIndexs.remove(curPosition);
				mCurIndexs.add(curPosition, curIndex);
				mEditImageView.setImageAction(status);
				mEditImageView.postInvalidate();
				updateButtonEnable();
			}
		}

		/**
		 * Asks SelectPhotosActivity for a single photo. The URL comes back in the image_url extra
		 * under REQUEST_CODE_ADD_IMAGE.
		 */
		public void addImage() {
			Intent it = new Intent(EditPhotoActivity.this,
					SelectPhotosActivity.class);
			it.putExtra("is_single", true);
			startActivityForResult(it, REQUEST_CODE_ADD_IMAGE);
		}

		/**
		 * Sends EditorTextActivity the current page's text box description, built from the
		 * snapshot at the cursor and its template.
		 */
		public void addText() { // 添加文字
			Intent intent = new Intent();
			intent.setClass(EditPhotoActivity.this, EditorTextActivity.class);
			int index = mTopListViewAdapter.getSelectPosition();
			ImageAction status = mImageStatus.get(index).get(mCurIndexs.get(index));
			ImagePage page = getCurImagePage(status.mPageFront);
			// As in EditImageActivity, a template without a text box takes no text.
			if (page.mTextBox == null) {
				return;
			}
			intent.putExtra("page", EditImageActivity.textPage(status, page));
			startActivityForResult(intent, REQUEST_CODE_TEXT);
		}

		/**
		 * PendantActivity returns a pendant id in the pendant extra.
		 */
		public void addPendant() { // 添加挂件
			Intent intent = new Intent();
			intent.setClass(EditPhotoActivity.this, PendantActivity.class);
			startActivityForResult(intent, REQUEST_CODE_PENDANT);
		}

		/**
		 * Each caller shown runs this on a worker thread, and it ends by posting to handler, which
		 * finishes the activity on the main thread. Each page contributes its current snapshot
		 * with its template attached. It also contributes either an empty string, when all six
		 * image URLs and the text are empty, or the path of a new temporary render made by
		 * getImageUrls.
		 */
		public void save() { // 保存
			Intent intent = new Intent();
			ArrayList<ImageAction> resultActions = new ArrayList<ImageAction>();
			ArrayList<String> resultImageUrl = new ArrayList<String>();

			for (int i = 0; i < mImageStatus.size(); i++) {
				ImageAction status = mImageStatus.get(i).get(mCurIndexs.get(i));
				resultActions.add(status);
				status.setImagePage(getCurImagePage(i, status.mPageFront));

				Image[] images = status.getmImageList();
				if (images[0].getmUrl().equals("")
						&& images[1].getmUrl().equals("")
						&& images[2].getmUrl().equals("")
						&& images[3].getmUrl().equals("")
						&& images[4].getmUrl().equals("")
						&& images[5].getmUrl().equals("")
						&& (status.getmInput().getmText() == null || status
								.getmInput().getmText().equals(""))) {
					resultImageUrl.add("");
				} else {
					// Each render goes to a temporary file named from the current time in
					// milliseconds.
					File dir = Constants.getDirByName(this, Constants.tmp);
					String fileName = "mimo_" + System.currentTimeMillis();
					File newNameFile = new File(dir, fileName);
					String path = newNameFile.getAbsolutePath();
					resultImageUrl.add(path);
					getImageUrls(i, status, path);
				}
			}

			intent.putExtra("imgAction", resultActions);
			// imgNum is only returned outside book mode. A book goes back to
			// PhotoBooksActivity.editImgResult, which takes the book, the renders and their
			// thumbnails under these names.
			if (!mIsBook) {
				intent.putExtra("imgNum", mImageNums);
			} else {
				// For a book, PagesJson converts the pages to JSON under the intent's name extra,
				// and Gson parses that back as a PhotoBook.
				intent.putExtra("photoBook", new Gson().fromJson(new PagesJson().bookTrans(this,
						getIntent().getStringExtra("name"), resultActions).toString(), PhotoBook.class));
				intent.putExtra("thumbnaillistbydb", resultImageUrl);
				ArrayList<PhotoBookBean> thumbs = new ArrayList<PhotoBookBean>();
				// Each thumbnail entry takes the list size before it is added as its index, so the
				// entries are numbered 0, 1, 2 in page order.
				for (String url : resultImageUrl) thumbs.add(new PhotoBookBean(url, thumbs.size(), false));
				intent.putExtra("thumbnaillist", thumbs);
			}
			intent.putExtra("imgUrl", resultImageUrl);
			// The result code is 1, not RESULT_OK.
			setResult(1, intent);
			handler.sendEmptyMessage(0);
		}

		/**
		 * Places the delete button centred above the point (x, y), given in edit-view coordinates,
		 * assuming the view is centred in its layout. A 600 by 900 view in an 800 by 1000 layout
		 * sits at (100, 50). For the point (200, 300) and a 60 by 40 button, the margins become
		 * 270 and 310.
		 */
		public void showDeleteIcon(int x, int y) { // 显示删除挂件
			Log.e("kke", "x = " + x + "; y = " + y);

			int editLayoutWidth = mEditImageLayout.getWidth();
			int editLayoutHeight = mEditImageLayout.getHeight();
			int editViewWidth = mEditImageView.getWidth();
			int editViewHeight = mEditImageView.getHeight();
			int editViewX = (editLayoutWidth - editViewWidth) / 2;
			int editViewY = (editLayoutHeight - editViewHeight) / 2;
			Log.e("kke", "editViewX = " + editViewX + "; editViewY = "
					+ editViewY);

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mDeleteBtn
					.getLayoutParams();
			lp.leftMargin = editViewX + x - mDeleteBtnLayoutWidth / 2;
			lp.topMargin = editViewY + y - mDeleteBtnLayoutHeight;
			mDeleteBtn.setLayoutParams(lp);
			mDeleteBtn.setVisibility(View.VISIBLE);
		}

		public void goneDeleteIcon() { // 隐藏删除挂件
			mDeleteBtn.setVisibility(View.GONE);
		}

		/**
		 * Removes the edit view's current pendant, invalidates the view directly rather than
		 * posting, and hides the button.
		 */
		public void deletePandent() { // 删除挂件
			mEditImageView.deletePendant();
			mEditImageView.invalidate();
			goneDeleteIcon();
		}

		/**
		 * Once the activity is gone, deletes the _tmp thumbnail files and has the edit view clear
		 * its bitmaps.
		 */
		@Override
		protected void onDestroy() {
			super.onDestroy();
			clearTmpFile();
			mEditImageView.clearBitmap();
		}

		/**
		 * Save, and the yes button of the back dialog, show a progress dialog and run save on a
		 * worker thread, so the page rendering happens off the UI thread.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.delete_btn: // 删除挂件
				deletePandent();
				break;

			case R.id.add_text_iv: // 添加文字
				addText();
				break;
			case R.id.reback: // 撤销
				undo();
				break;
			case R.id.renext: // 重做
				redo();
				break;

				case R.id.ll_save: // 保存
                   CustomProgress.show(EditPhotoActivity.this, "请稍候...",
							false, false, null);
					new Thread(new Runnable() {
				
						@Override
						public void run() {
							save();
						}
					}).start();
				break;
				
			// Asks whether to save. Yes saves and finishes through save; no finishes without
			// setting a result.
			case R.id.ll_back: // 后退
				AlertDialog dlg_back2 = new AlertDialog.Builder(this).create();
				dlg_back2.show();
				Window window_back2 = dlg_back2.getWindow();
				window_back2.setContentView(R.layout.createdialog2);
				final TextView message_back2 = window_back2
						.findViewById(R.id.message);
				final TextView message2_back2 = window_back2
						.findViewById(R.id.message2);
				final TextView btncancel2 = window_back2
						.findViewById(R.id.btncancel);
				final TextView btnconfirm2 = window_back2
						.findViewById(R.id.btnconfirm);
				LinearLayout cancel_back2 = window_back2
						.findViewById(R.id.cancel);
				LinearLayout confirm_back2 = window_back2
						.findViewById(R.id.confirm);
                message_back2.setVisibility(View.GONE);
				message2_back2.setText("是否保存？");
				btncancel2.setText("否");
				btnconfirm2.setText("是");
				confirm_back2.setOnClickListener(new OnClickListener() {

					@SuppressWarnings("unused")
					@Override
					public void onClick(View v) {
						CustomProgress.show(EditPhotoActivity.this, "请稍候...",
								false, false, null);
						new Thread(new Runnable() {
					
							@Override
							public void run() {

								save();
								
							}
						}).start(); 
						
						dlg_back2.dismiss();
					}
				});
				cancel_back2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg_back2.dismiss();
						finish();
					}
				});
				break;
				
				case R.id.ll_background: // 背景
					showbackgroundPopUp(llmain);
					break;
				
				case R.id.ll_add_pendant: // 添加挂件
					addPendant();
					break;
					
				case R.id.ll_template: // 模版
					showPopUp(llmain);
					break;
					
				default:
					break;
			}
		}

		/**
		 * Shows the template grid, backed by the bottom adapter and its click listener, just right
		 * of the given view, level with its top edge and as tall as it. A background drawable is
		 * set so that touches outside can dismiss the focusable window.
		 */
		private void showPopUp(View v){
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			View view = View.inflate(EditPhotoActivity.this,
					R.layout.template_layout, null);
			GridView template_gridView = view.findViewById(R.id.template_gridView);
			template_gridView.setAdapter(mBottomListViewAdapter);
			template_gridView.setOnItemClickListener(mBottomListViewItemClickListener);

			popupWindow = new PopupWindow(view,LayoutParams.WRAP_CONTENT, v.getHeight());
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth(), location[1]);
		}
		/**
		 * Needs decorations from GetApp's cache or, failing that, from judgePendantDecoration.
		 * With none it shows a toast and no popup.
		 */
		private void showPendantPopUp(View v){
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			View view = View.inflate(EditPhotoActivity.this,
					R.layout.template_layout, null);
			if (GetApp.AllDecoration != null && GetApp.AllDecoration.size() > 0) {
			} else {
				List<AllDecoration> allDecorations = com.velmelio.mimo.util.Utils.judgePendantDecoration(EditPhotoActivity.this);
				if(allDecorations==null||allDecorations.size()==0){
					Toast.makeText(EditPhotoActivity.this, "请检查网络再重试", Toast.LENGTH_LONG).show();
					return;
				}
			}
			popupWindow = new PopupWindow(view,LayoutParams.WRAP_CONTENT, v.getHeight());
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth(), location[1]);
		}
		
		
		/**
		 * Shows a grid of 19 fixed colour strings through BackGroundAdapter, placed like the
		 * template popup.
		 */
		private void showbackgroundPopUp(View v){
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			View view = View.inflate(EditPhotoActivity.this,
					R.layout.background_layout, null);
			GridView background_gridView=view.findViewById(R.id.background_gridView);
			List<String> list=new ArrayList<>();
			list.add("#FFFFFF");
			list.add("#000000");
			list.add("#DD0061");
			list.add("#359CE1");
			list.add("#C2B6A5");
			list.add("#A0B6C0");
			list.add("#F1B5A2");
			list.add("#5E7EA0");
			list.add("#F5BE12");
			list.add("#E98100");
			list.add("#CE0000");
			list.add("#74BA36");
			list.add("#D5EAF4");
			list.add("#674331");
			list.add("#A91B1E");
			list.add("#1A5032");
			list.add("#FBE795");
			list.add("#F6D9A4");
			list.add("#CBDB98");

			BackGroundAdapter bgadapter=new BackGroundAdapter(list,EditPhotoActivity.this);
			background_gridView.setAdapter(bgadapter);
			background_gridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

				}
			});
			popupWindow = new PopupWindow(view,LayoutParams.WRAP_CONTENT, v.getHeight());
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth(), location[1]);
		}

	/**
	 * Deletes the "_tmp" companion of every non-empty thumbnail path. TopListViewAdapter prefers
	 * that file when it exists.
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
	 * Stores the slot index so that the edited image returned under REQUEST_CODE_EDIT_IMAGE
	 * replaces the same slot. The page size and pre-scale are passed to EditorImageActivity as
	 * extras.
	 */
	public void goEditDetail(int index, Image image, float pageWidth,
			float pageHeight, float preScale) { // 编辑图片
		mCurEditIndex = index;
		Intent it = new Intent(this, EditorImageActivity.class);
		it.putExtra("image", image);
		it.putExtra("page_width", pageWidth);
		it.putExtra("page_height", pageHeight);
		it.putExtra("pre_scale", preScale);
		startActivityForResult(it, REQUEST_CODE_EDIT_IMAGE);
	}

	/**
	 * Fits the template into mMaxWidth by mMaxHeight, keeping its aspect and filling the width
	 * first. With 600 by 800 available and a 300 by 500 template, a height of 1000 is too tall, so
	 * the height becomes 800 and the width 300 * 800 / 500 = 480. The shadow view gets 12 px more
	 * each way. It is skipped until getMaxLength has measured the area.
	 */
	public void updateEditImageView(int position) {
		if (mMaxWidth > 0 && mMaxHeight > 0) {
			ImagePage curPage = getCurImagePage(position);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mEditImageView.getLayoutParams();
			RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) mEditImageShadowView.getLayoutParams();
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
	}

	/**
	 * Looks up the current page's snapshot and template, and scans the image slots up to the first
	 * one with no URL. It needs the top adapter and the histories set up, and the snapshot must
	 * have at least as many slots as the template has boxes.
	 */
	public void updateButtonEnable() {
		int curPostion = mTopListViewAdapter.getSelectPosition();
		int curIndex = mCurIndexs.get(curPostion);
		LinkedList<ImageAction> curStatusList = mImageStatus.get(curPostion);
		ImageAction curStatus = curStatusList.get(curIndex);
		ImagePage curPaper = getCurImagePage(curStatus.mPageFront);

		Image[] imgs = curStatus.mImageList;
		for (int i = 0; i < curPaper.mImageBoxs.size(); i++) {
			if (TextUtils.isEmpty(imgs[i].mUrl)) {
				break;
			}
		}
	}

	/**
	 * Shows the current snapshot of page position. When the top selection really changes and there
	 * were edits, the page being left gets a new thumbnail before the list is redrawn. It then
	 * refreshes the bottom templates, which in book mode reloads the page's template into the edit
	 * view.
	 */
	private void refreshOnSelectNewPosition(int position, boolean scrollTop) {
		ImageAction curStatus = mImageStatus.get(position).get(
				mCurIndexs.get(position));
		mEditImageView.setImageAction(curStatus);
		mEditImageView.postInvalidate();
		int prePosition = mTopListViewAdapter.getSelectPosition();
		if (mTopListViewAdapter.setSelectPosition(position)) {
			if (mHasModify) {
				mHasModify = false;
				updateThumb(prePosition);
			}
			if (scrollTop) {
				scrollTopListView();
			}
			mTopListViewAdapter.notifyDataSetChanged();
		}

		if (!mIsBook) {
			setFaceFront();
			int curPosition = mImageNums.get(position);
		}
		goneDeleteIcon();
		mEditImageView.postInvalidate();
		refreshBottomStatus();
	}

	private void refreshBottomStatus() {
		setBottomData();
		updateButtonEnable();
	}

	/**
	 * Re-renders the current snapshot of page position into a new temporary file and puts that
	 * path in mImagePaths at the same index.
	 */
	public void updateThumb(int position) {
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
	 * Sizes the selection frame to the drawable's aspect inside a square of
	 * mBottomBarItemImageWidth. For a 100 px square and a 200 by 300 drawable, scaleW 0.5 is not
	 * below scaleH 0.333, so the frame is 66 by 100.
	 */
	public void reLayoutSelectView(int resId, View selectView) {
		int[] wh = Utils.getBitmapWH(getResources(), resId);
		RelativeLayout.LayoutParams lpSelectView = (RelativeLayout.LayoutParams) selectView.getLayoutParams();
		int width = mBottomBarItemImageWidth;
		int height = mBottomBarItemImageWidth;
		float scaleW = (float) width / wh[0];
		float scaleH = (float) height / wh[1];
		if (scaleW < scaleH) {
			lpSelectView.width = width;
			lpSelectView.height = (int) (wh[1] * scaleW);
		} else {
			lpSelectView.width = (int) (wh[0] * scaleH);
			lpSelectView.height = height;
		}
		selectView.setLayoutParams(lpSelectView);
	}

	/**
	 * Only RESULT_OK results are applied. After a text, an edited image or an added photo, the
	 * select-neighbour-and-return step re-renders the page's thumbnail.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_TEXT:
				if (data != null) {
					Input text = EditImageActivity.readText(data);
					mEditImageView.setText(text);
					mEditImageView.postInvalidate();
				}
				if (mTopListViewAdapter.getSelectPosition() == 0) {
					refreshOnSelectNewPosition(
							mTopListViewAdapter.getSelectPosition() + 1, true);
					refreshOnSelectNewPosition(
							mTopListViewAdapter.getSelectPosition() - 1, true);
				} else {
					refreshOnSelectNewPosition(
							mTopListViewAdapter.getSelectPosition() - 1, true);
					refreshOnSelectNewPosition(
							mTopListViewAdapter.getSelectPosition() + 1, true);
				}
				break;
			case REQUEST_CODE_PENDANT:
				if (data != null) {
					// -1 is the default when the extra is missing and means no pendant was chosen.
					int id = data.getIntExtra("pendant", -1);
					if (id != -1) {
						mEditImageView.addPendant(id);
						mEditImageView.postInvalidate();
					}
				}
				break;
			case REQUEST_CODE_EDIT_IMAGE:
				if (data != null) {
					Image image = (Image) data
							.getSerializableExtra("image");
					mEditImageView.updateImage(mCurEditIndex, image);
					mEditImageView.postInvalidate();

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
				break;
			case REQUEST_CODE_ADD_IMAGE:
				if (data != null) {
					String url = data.getStringExtra("image_url");
					if (!TextUtils.isEmpty(url)) {
						mEditImageView.addImage(url);
						mEditImageView.postInvalidate();
					}
				}

				if (mTopListViewAdapter.getSelectPosition() == 0) {
					refreshOnSelectNewPosition(
							mTopListViewAdapter.getSelectPosition() + 1, true);
					refreshOnSelectNewPosition(
							mTopListViewAdapter.getSelectPosition() - 1, true);
				} else {
					refreshOnSelectNewPosition(
							mTopListViewAdapter.getSelectPosition() - 1, true);
					refreshOnSelectNewPosition(
							mTopListViewAdapter.getSelectPosition() + 1, true);
				}
				break;
			}
			updateButtonEnable();
		}
	}

	/**
	 * Renders a page's snapshot to a bitmap file and returns its path; a null or empty path gets a
	 * new temporary file. The card box is shrunk to the template's aspect. A 300 by 400 card and a
	 * 600 by 600 template give scaleW 0.5 and scaleH 0.667, so the scale is 0.5 and the bitmap 300
	 * by 300. Template coordinates are multiplied by the scale throughout.
	 */
	public String getImageUrls(int position, ImageAction status, String path) {
		ImagePage page = getCurImagePage(position, status.mPageFront);
		Matrix matrix = new Matrix();
		Paint textPaint = new TextPaint(mEditImageView.getTextPaint());
		Paint paint = mEditImageView.getPaint();

		// Attaches the template to the snapshot as a side effect, as save also does.
		status.setImagePage(page);
		int width = mCardImageWidth;
		int height = mCardImageHeight;
		float scaleW = (float) width / page.mWidth;
		float scaleH = (float) height / page.mHeight;
		float scale;
		if (scaleW < scaleH) {
			scale = scaleW;
			height = (int) (height * (scaleW / scaleH));
		} else {
			scale = scaleH;
			width = (int) (width * (scaleH / scaleW));
		}
		final Bitmap bmp = Bitmap
				.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bmp);
		// White background under the photos and text.
		canvas.drawColor(0xffffffff);

		// Box i of the template pairs with image slot i of the snapshot, and empty slots leave the
		// background showing.
		for (int i = 0; i < page.mImageBoxs.size(); i++) {
			ImageBox imageBox = page.mImageBoxs.get(i);
			float left = imageBox.mX * scale;
			float right = (imageBox.mX + imageBox.mWidth) * scale;
			float top = imageBox.mY * scale;
			float bottom = (imageBox.mY + imageBox.mHeight) * scale;
			if (!TextUtils.isEmpty(status.mImageList[i].mUrl)) {
				  Image image = status.mImageList[i];
				  Utils.getBitmapWH(image.mUrl); 
				  // The decoded bitmap may be downsampled, so the scale is taken against its
				  // actual width. The drawn width is then image.mWidth * scale whatever size was
				  // decoded.
				  Bitmap imageBmp = Utils.decodeFile(image.mUrl, mCardImageWidth, mCardImageHeight);
				  float matrixScale = image.mWidth * scale / imageBmp.getWidth();


				  matrix.reset();
				  matrix.postScale(matrixScale, matrixScale);
				  matrix.postTranslate(image.mX * scale, image.mY * scale);
				  // Rotation is about the centre of the scaled photo, after the photo has been
				  // moved to its position.
				  if (image.mAngle != 0) {
					  int midX = (int) (image.mX * scale + imageBmp.getWidth() * matrixScale / 2.0f);
					  int midY = (int) (image.mY * scale + imageBmp.getHeight() * matrixScale / 2.0f); 
					  matrix.postRotate(image.mAngle, midX, midY);

				  }

				  // The canvas is moved to the box origin and clipped to the box, so image.mX and
				  // image.mY are offsets inside the box and anything beyond the box is cut off.
				  // save and restore undo both steps before the next box.
				  canvas.save();
				  canvas.translate(left, top);
				  canvas.clipRect(0f, 0f, (right - left), (bottom - top));
				  canvas.drawBitmap(imageBmp, matrix, paint);
				canvas.restore();
				// Each decoded photo is recycled right after drawing, so only one is held at a
				// time.
				imageBmp.recycle();
			}
		}
		// Text is drawn only when the template has a text box and the snapshot has text.
		if (page.mTextBox != null
				&& !TextUtils.isEmpty(status.mInput.mText)) {
			textPaint.setTextSize(mEditImageView.getRealFontSize(
					page.mTextBox.mFontSize, scale));
			textPaint.setColor(Color.parseColor(status.mInput.mColor));
			float x = page.mTextBox.mX * scale;
			float y = page.mTextBox.mY * scale;
			float w = page.mTextBox.mWidth * scale;

			// Alignment 0 anchors at the box's left edge, 1 moves the anchor to the right edge and
			// 2 to the centre. Other values leave the paint's alignment and x as they were.
			switch (status.mInput.mAlign) {
			case 0:
				textPaint.setTextAlign(Paint.Align.LEFT);
				break;
			case 1:
				textPaint.setTextAlign(Paint.Align.RIGHT);
				x += w;
				break;
			case 2:
				textPaint.setTextAlign(Paint.Align.CENTER);
				x += w / 2f;
				break;
			}

			canvas.save();
			// The layout wraps the text at the scaled box width and is drawn from the anchor
			// point.
			StaticLayout layout = new StaticLayout(status.mInput.mText,
					(TextPaint) textPaint, (int) w, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F,
					true);
			canvas.translate(x, y);
			layout.draw(canvas);
			canvas.restore();
		}
		if (path == null || path.equals("")) {
			File dir = Constants.getDirByName(this, Constants.tmp);
			String fileName = "mimo_" + System.currentTimeMillis();

			path = new File(dir, fileName).getAbsolutePath();
		}
		// The bitmap is written and then recycled, so it cannot be used after this call.
		Utils.saveBmp(this, bmp, path);
		bmp.recycle();

		return path;
	}

	/**
	 * Maps one corner of bmp through matrix, choosing the corner from angle: 0 gives (0, 0), 90
	 * gives (0, height), 180 gives (width, height) and 270 gives (width, 0). Each result is x' =
	 * scaleX*x + skewX*y + transX and y' = skewY*x + scaleY*y + transY. Other angles return (0,
	 * 0).
	 */
	public float[] getCurMargin(Matrix matrix, final Bitmap bmp, int angle) {
		float[] margin = new float[2];
		float[] values = new float[9];

		matrix.getValues(values);
		switch (angle) {
		case 0:
			margin[0] = values[Matrix.MSCALE_X] * 0 + values[Matrix.MSKEW_X] * 0 + values[Matrix.MTRANS_X];
			margin[1] = values[Matrix.MSKEW_Y] * 0 + values[Matrix.MSCALE_Y] * 0 + values[Matrix.MTRANS_Y];
			break;
		case 90:
			margin[0] = values[Matrix.MSCALE_X] * 0 + values[Matrix.MSKEW_X] * bmp.getHeight()
					+ values[Matrix.MTRANS_X];
			margin[1] = values[Matrix.MSKEW_Y] * 0 + values[Matrix.MSCALE_Y] * bmp.getHeight()
					+ values[Matrix.MTRANS_Y];
			break;
		case 180:
			margin[0] = values[Matrix.MSCALE_X] * bmp.getWidth() + values[Matrix.MSKEW_X]
					* bmp.getHeight() + values[Matrix.MTRANS_X];
			margin[1] = values[Matrix.MSKEW_Y] * bmp.getWidth() + values[Matrix.MSCALE_Y]
					* bmp.getHeight() + values[Matrix.MTRANS_Y];
			break;
		case 270:
			margin[0] = values[Matrix.MSCALE_X] * bmp.getWidth() + values[Matrix.MSKEW_X] * 0 + values[Matrix.MTRANS_X];
			margin[1] = values[Matrix.MSKEW_Y] * bmp.getWidth() + values[Matrix.MSCALE_Y] * 0 + values[Matrix.MTRANS_Y];
			break;
		}
		return margin;
	}

	/**
	 * Resolves a template choice for the page selected in the top list.
	 */
	public ImagePage getCurImagePage(int pageFront) {
		int curTopPosition = mTopListViewAdapter.getSelectPosition();
		return getCurImagePage(curTopPosition, pageFront);
	}

	public ImagePage getCurImagePage(int topPosition, int pageFront) {
		int position = pageFront;
		if (mIsBook) {
			switch (mBookNum) {
			case 1000:
				if (topPosition == 0) {
				} else if (topPosition == 1) {
					position += ImagePage.coverSize
							+ ImagePage.copyrightSize + ImagePage.leftSize;
				} else if (topPosition == mImageStatus.size() - 1) {
					position += ImagePage.coverSize;
				} else if (topPosition % 2 == 1) {
					position += ImagePage.coverSize
							+ ImagePage.copyrightSize + ImagePage.leftSize;
				} else {
					position += ImagePage.coverSize
							+ ImagePage.copyrightSize;
				}
				break;
			case 1001:
				if (topPosition == 0) {
				} else if (topPosition == 1) {
					position += ImagePage.coverSize
							+ ImagePage.copyrightSize + ImagePage.leftSize;
				} else if (topPosition == mImageStatus.size() - 1) {
					position += ImagePage.coverSize;
				} else if (topPosition % 2 == 1) {
					position += ImagePage.coverSize
							+ ImagePage.copyrightSize + ImagePage.leftSize;
				} else {
					position += ImagePage.coverSize
							+ ImagePage.copyrightSize;
				}
				break;
			case 1004:
				if (topPosition == 0) {
				} else if (topPosition == 1) {
					position += ImagePage.coverSize
							+ ImagePage.copyrightSize + ImagePage.leftSize;
				} else if (topPosition == mImageStatus.size() - 1) {
					position += ImagePage.coverSize;
				} else if (topPosition % 2 == 1) {
					position += ImagePage.coverSize
							+ ImagePage.copyrightSize + ImagePage.leftSize;
				} else {
					position += ImagePage.coverSize
							+ ImagePage.copyrightSize;
				}
				break;
			case 1005:
				if (topPosition == 0) {
				} else if (topPosition == 1) {
					position += ImagePage.coverSize
							+ ImagePage.copyrightSize + ImagePage.leftSize;
				} else if (topPosition == mImageStatus.size() - 1) {
					position += ImagePage.coverSize;
				} else if (topPosition % 2 == 1) {
					position += ImagePage.coverSize
							+ ImagePage.copyrightSize + ImagePage.leftSize;
				} else {
					position += ImagePage.coverSize
							+ ImagePage.copyrightSize;
				}
				break;
			case 1009:
				if (topPosition == 0) {
				} else if (topPosition == 1) {
					position += ImagePage.coverSize
							+ ImagePage.copyrightSize + ImagePage.leftSize;
				} else if (topPosition == mImageStatus.size() - 1) {
					position += ImagePage.coverSize;
				} else if (topPosition % 2 == 1) {
					position += ImagePage.coverSize
							+ ImagePage.copyrightSize + ImagePage.leftSize;
				} else {
					position += ImagePage.coverSize
							+ ImagePage.copyrightSize;
				}
				break;

			case 3100:
				if (topPosition == 0) {
				} else if (topPosition == 1) {
					position += ImagePage.coverSize
							+ ImagePage.copyrightSize + ImagePage.leftSize;
				} else if (topPosition == mImageStatus.size() - 1) {
					position += ImagePage.coverSize;
				} else if (topPosition % 2 == 1) {
					position += ImagePage.coverSize
							+ ImagePage.copyrightSize + ImagePage.leftSize;
				} else {
					position += ImagePage.coverSize
							+ ImagePage.copyrightSize;
				}
				break;

			case 3102:
				if (topPosition == 0) {
				} else if (topPosition == 1) {
					position += ImagePage.coverSize
							+ ImagePage.copyrightSize + ImagePage.leftSize;
				} else if (topPosition == mImageStatus.size() - 1) {
					position += ImagePage.coverSize;
				} else if (topPosition % 2 == 1) {
					position += ImagePage.coverSize
							+ ImagePage.copyrightSize + ImagePage.leftSize;
				} else {
					position += ImagePage.coverSize
							+ ImagePage.copyrightSize;
				}
				break;
			case 3200:
				if (topPosition == 0) {
				} else if (topPosition == 1) {
					position += ImagePage.coverSize
							+ ImagePage.copyrightSize + ImagePage.leftSize;
				} else if (topPosition == mImageStatus.size() - 1) {
					position += ImagePage.coverSize;
				} else if (topPosition % 2 == 1) {
					position += ImagePage.coverSize
							+ ImagePage.copyrightSize + ImagePage.leftSize;
				} else {
					position += ImagePage.coverSize
							+ ImagePage.copyrightSize;
				}
				break;
			case 3201:
				if (topPosition == 0) {
				} else if (topPosition == 1) {
					position += ImagePage.coverSize
							+ ImagePage.copyrightSize + ImagePage.leftSize;
				} else if (topPosition == mImageStatus.size() - 1) {
					position += ImagePage.coverSize;
				} else if (topPosition % 2 == 1) {
					position += ImagePage.coverSize
							+ ImagePage.copyrightSize + ImagePage.leftSize;
				} else {
					position += ImagePage.coverSize
							+ ImagePage.copyrightSize;
				}
				break;
			case 3202:
				if (topPosition == 0) {
				} else if (topPosition == 1) {
					position += ImagePage.coverSize
							+ ImagePage.copyrightSize + ImagePage.leftSize;
				} else if (topPosition == mImageStatus.size() - 1) {
					position += ImagePage.coverSize;
				} else if (topPosition % 2 == 1) {
					position += ImagePage.coverSize
							+ ImagePage.copyrightSize + ImagePage.leftSize;
				} else {
					position += ImagePage.coverSize
							+ ImagePage.copyrightSize;
				}
				break;

			case 3600:
				if (topPosition == 0) {
				} else if (topPosition == 1) {
					position += ImagePage.coverSize
							+ ImagePage.copyrightSize + ImagePage.leftSize;
				} else if (topPosition == mImageStatus.size() - 1) {
					position += ImagePage.coverSize;
				} else if (topPosition % 2 == 1) {
					position += ImagePage.coverSize
							+ ImagePage.copyrightSize + ImagePage.leftSize;
				} else {
					position += ImagePage.coverSize
							+ ImagePage.copyrightSize;
				}
				break;

			case 3601:
				if (topPosition == 0) {
				} else if (topPosition == 1) {
					position += ImagePage.coverSize
							+ ImagePage.copyrightSize + ImagePage.leftSize;
				} else if (topPosition == mImageStatus.size() - 1) {
					position += ImagePage.coverSize;
				} else if (topPosition % 2 == 1) {
					position += ImagePage.coverSize
							+ ImagePage.copyrightSize + ImagePage.leftSize;
				} else {
					position += ImagePage.coverSize
							+ ImagePage.copyrightSize;
				}
				break;

			case 3602:
				if (topPosition == 0) {
				} else if (topPosition == 1) {
					position += ImagePage.coverSize
							+ ImagePage.copyrightSize + ImagePage.leftSize;
				} else if (topPosition == mImageStatus.size() - 1) {
					position += ImagePage.coverSize;
				} else if (topPosition % 2 == 1) {
					position += ImagePage.coverSize
							+ ImagePage.copyrightSize + ImagePage.leftSize;
				} else {
					position += ImagePage.coverSize
							+ ImagePage.copyrightSize;
				}
				break;
			}
		}
		return mImagePages.get(position);
	}

	// 手势监听
	protected int mMinimumVelocity;
	protected int mMaximumVelocity;
	private GestureDetector gesture_detector = null;
	private int mFlingDistance;

	/**
	 * Gesture callbacks for the edit view. Only onFling examines the gesture, and every callback
	 * returns false.
	 */
	private class MyGestureListener implements OnGestureListener {
		// 必须重写的函数，其中e1为按下事件（ACTION_DOWN），e2为当前事件
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// A fling counts when its horizontal travel beats its vertical travel, exceeds
			// mFlingDistance and is faster than the system minimum. A rightward fling then checks
			// for a previous page, and a leftward one for a next page.
			int deltaX = (int) (e1.getX() - e2.getX());
			int deltaY = (int) (e1.getY() - e2.getY());
			if ((Math.abs(deltaX) > Math.abs(deltaY))
					&& Math.abs(deltaX) > mFlingDistance
					&& Math.abs(velocityX) > mMinimumVelocity) {
				if (velocityX > 0 && deltaX < 0) { // 上一条
					if (mTopListViewAdapter.getSelectPosition() > 0) {
					}
				} else if (velocityX < 0 && deltaX > 0) { // 下一条
					if (mTopListViewAdapter.getSelectPosition() < mImagePaths
							.size() - 1) {
					}
				}
			}
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {

			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {

			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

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
	 * Selects the previous page and records it in topPosition. The current page must not be page
	 * 0.
	 */
	private void flingLeft() {
		refreshOnSelectNewPosition(
				mTopListViewAdapter.getSelectPosition() - 1, true);
		topPosition = mTopListViewAdapter.getSelectPosition();
		scrollTopListView();
	}

	/**
	 * Selects the next page and records it in topPosition. The current page must not be the last.
	 */
	private void flingRight() {
		refreshOnSelectNewPosition(
				mTopListViewAdapter.getSelectPosition() + 1, true);
		topPosition = mTopListViewAdapter.getSelectPosition();
		scrollTopListView();
	}

	/**
	 * Back shows a save-and-exit dialog and consumes the key, so the activity does not close on
	 * its own. Other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			final AlertDialog dlg = new AlertDialog.Builder(
					EditPhotoActivity.this).create();
			dlg.show();
			Window window = dlg.getWindow();
			window.setContentView(R.layout.createdialog2);
			final TextView message = window
					.findViewById(R.id.message);
			final TextView message2 = window
					.findViewById(R.id.message2);
			final TextView btncancel = window
					.findViewById(R.id.btncancel);
			final TextView btnconfirm = window
					.findViewById(R.id.btnconfirm);
			LinearLayout cancel = window
					.findViewById(R.id.cancel);
			LinearLayout confirm = window
					.findViewById(R.id.confirm);
			message.setVisibility(View.GONE);
			message2.setText("是否退出并保存？");
			btncancel.setText("否");
			btnconfirm.setText("是");

			confirm.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CustomProgress.show(EditPhotoActivity.this, "请稍候...",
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
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
					finish();
				}
			});
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * One item per page. getSelectPosition is the page being edited, and setSelectPosition reports
	 * whether the selection changed, which refreshOnSelectNewPosition relies on.
	 */
	public class TopListViewAdapter extends BaseAdapter {
		int mCurSelectPostion;

		public int getSelectPosition() {
			return mCurSelectPostion;
		}

		public boolean setSelectPosition(int position) {
			if (mCurSelectPostion != position) {
				mCurSelectPostion = position;
				return true;
			}
			return false;
		}

		@Override
		public int getCount() {
			// Zero until onCreate builds the histories.
			return mImageStatus != null ? mImageStatus.size() : 0;
		}

		@Override
		public LinkedList<ImageAction> getItem(int position) {
			return mImageStatus != null ? mImageStatus.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ImageAction status = mImageStatus.get(position).get(
					mCurIndexs.get(position));
			View view;
			// Page 0 and the last page use the cover layout, page 1 the title layout, other odd
			// pages the right layout and even pages the left layout. Each item shows its page
			// number, except page 0, which shows "封面".
			if (position == 0 || position == getCount() - 1) {
				view = View.inflate(EditPhotoActivity.this,
						R.layout.layout_edit_photo_image_top_book_cover_item,
						null);
				TextView text = view.findViewById(R.id.text);
				if (position == 0) {
					text.setText("封面");
				} else {
					text.setText(position + "");
				}
			} else if (position == 1) {
				view = View
						.inflate(EditPhotoActivity.this,
								R.layout.layout_edit_photo_image_top_book_title_item,
								null);
				TextView text = view.findViewById(R.id.text);
				text.setText("1(扉页)");
			} else if (position % 2 == 1) {
				int prePosition = position - 1;
				ImageAction preStatus = mImageStatus.get(prePosition).get(
						mCurIndexs.get(prePosition));
				ImagePage page = getCurImagePage(prePosition,
						preStatus.mPageFront);
				view = View.inflate(EditPhotoActivity.this,
						R.layout.layout_edit_photo_image_top_book_right_item,
						null);
				TextView text = view.findViewById(R.id.text);
				text.setText("" + position);
			} else {
				ImagePage page = getCurImagePage(position,
						status.mPageFront);
				view = View
						.inflate(EditPhotoActivity.this,
								R.layout.layout_edit_photo_image_top_book_left_item,
								null);

				TextView text = view.findViewById(R.id.text);
				text.setText("" + position);
			}

			RelativeLayout totalLayout = view
					.findViewById(R.id.total_layout);
			RelativeLayout imageBgLayout = view
					.findViewById(R.id.image_bg_layout);
			FrameLayout imageLayout = view
					.findViewById(R.id.image_layout);
			ImageView imageIv = view.findViewById(R.id.image);
			View selectV = view.findViewById(R.id.select);

			// Heights computed in onCreate for book mode.
			totalLayout.getLayoutParams().height = mBookListHeight;
			if (imageBgLayout != null)
				imageBgLayout.getLayoutParams().height = mBookListImageHeight;
			imageLayout.getLayoutParams().height = mBookListImageHeight;
	
			// With no rendered thumbnail, the snapshot's first photo URL is shown, or nothing if
			// all are empty. Otherwise the "_tmp" companion is preferred when it exists.
			String path = mImagePaths.get(position);
			if (TextUtils.isEmpty(path)) {
				for (int i = 0; i < status.mImageList.length; i++) {
					if (!TextUtils.isEmpty(status.mImageList[i].mUrl)) {
						Glide.with(EditPhotoActivity.this)
								.load(status.mImageList[i].mUrl)
								.into(imageIv);
						break;
					}
				}
			} else {
				String tmpPath = path + "_tmp";
				if (new File(tmpPath).exists()) {
					Glide.with(EditPhotoActivity.this).load(tmpPath).into(imageIv);
				} else {
					Glide.with(EditPhotoActivity.this).load(path).into(imageIv);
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
	 * Lists template indices for the current kind of page, as filled by setFormatDate.
	 */
	public class BottomListViewAdapter extends BaseAdapter {
		int mCurSelectPostion;
		String[] mDatass;
		List<Integer> list;

		/**
		 * Resets the selection to -1, so the next setSelectPosition always loads its template.
		 */
		public void setData(List<Integer> list) {
			this.list = list;
			mCurSelectPostion = -1;
		}

		public int getSelectPosition() {
			return mCurSelectPostion;
		}

		/**
		 * Loads the template into the edit view and resizes the view only when the selection
		 * changes, yet always returns true.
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(EditPhotoActivity.this,
					R.layout.layout_edit_photo_image_bottom_item, null);
			ImageView imageIv = view.findViewById(R.id.image);
			View selectV = view.findViewById(R.id.select);

			int cover = ImagePage.coverSize;
			int copyRight = ImagePage.copyrightSize;
			int left = ImagePage.leftSize;
			int rightSize = ImagePage.rightSize;

			// Finds the thumbnail with the same group offsets as getCurImagePage, read from
			// GetApp's shared template list, and loads the template's thumbnail from a fixed
			// remote host prefix.
			if (mTopListViewAdapter.getSelectPosition() == 0) {
				String thumbImageUrl = GetApp.mCurImagePages
						.get(position).thumbImageUrl;
				Glide.with(getApplicationContext())
						.load("http://www.printshop.example/" + thumbImageUrl)
						.placeholder(null).into(imageIv);
			} else if (mTopListViewAdapter.getSelectPosition() == mTopListViewAdapter
					.getCount() - 1) {
				String thumbImageUrl  = GetApp.mCurImagePages.get(position+cover).
						thumbImageUrl ;
				Glide.with(getApplicationContext())
						.load("http://www.printshop.example/" + thumbImageUrl)
						.placeholder(null).into(imageIv);
			} else if (mTopListViewAdapter.getSelectPosition() % 2 == 1) {
				String thumbImageUrl = GetApp.mCurImagePages.
						get(position+cover+copyRight+ left).thumbImageUrl;
				Glide.with(getApplicationContext())
						.load("http://www.printshop.example/" + thumbImageUrl)
						.placeholder(null).into(imageIv);
			} else {
				String thumbImageUrl = GetApp.mCurImagePages
						.get(position+cover+copyRight).thumbImageUrl;
				Glide.with(getApplicationContext())
						.load("http://www.printshop.example/" + thumbImageUrl)
						.placeholder(null).into(imageIv);
			}

			// 重新布局底部选中框
			 if (mBookNum == 1000) {
			 // For each known book number, the selection frame is shaped by that book's sample
			 // drawable; other book numbers keep the frame's layout size.
			 reLayoutSelectView(R.drawable.book1000_c0, selectV);// 1000系列
			 } else if (mBookNum == 1001) {
			 reLayoutSelectView(R.drawable.book1001_c0, selectV);// 1001系列
			 } else if (mBookNum == 1005) {
			 reLayoutSelectView(R.drawable.book1005_c0, selectV);// 1005系列
			 } else if (mBookNum == 1004) {
			 reLayoutSelectView(R.drawable.book1004_c0, selectV);// 1004系列
			 } else if (mBookNum == 3100) {
			 reLayoutSelectView(R.drawable.book3100_c0, selectV);
			 } else if (mBookNum == 3102) {
			 reLayoutSelectView(R.drawable.book3102_c0, selectV);
			 } else if (mBookNum == 1009) {
			 reLayoutSelectView(R.drawable.book1009_c0, selectV);
			 } else if (mBookNum == 3200) {
			 reLayoutSelectView(R.drawable.book3200_c0, selectV);
			 } else if (mBookNum == 3201) {
			 reLayoutSelectView(R.drawable.book3201_c0, selectV);
			 } else if (mBookNum == 3202) {
			 reLayoutSelectView(R.drawable.book3202_c0, selectV);
			 }else if (mBookNum == 3600) {
				 reLayoutSelectView(R.drawable.book3600_c0, selectV);
			 }else if (mBookNum == 3601) {
				 reLayoutSelectView(R.drawable.book3601_c0, selectV);
			 }else if (mBookNum == 3602) {
				 reLayoutSelectView(R.drawable.book3602_c0, selectV);
			 }

			// Selection is shown through the frame's selected state, not through its visibility as
			// in the top list.
			if (mCurSelectPostion == position) {
				selectV.setSelected(true);
			} else {
				selectV.setSelected(false);
			}

			return view;
		}
	}
}
