/*
 * Shows an editing screen for one chosen image. onCreate reads the "img" path and an optional
 * "mText" caption from the launch extras, decodes a downsampled bitmap into the preview and a
 * small thumbnail, and pushes the caption onto a stack used for undo. initUI fills an upper strip
 * with image paths read from the card table and a lower strip with fixed layout drawables. Tapping
 * the upper strip swaps the preview and records the selected path, which later clicks pass to
 * other activities as the "postion" extra. The remaining buttons share one MyOnClick, which opens
 * other editors, changes a page counter, switches the background panels or pops the caption stack.
 */
package com.velmelio.mimo.dealimage;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmelio.mimo.R;
import com.velmelio.mimo.activity.BaseActivity;
import com.velmelio.mimo.adapter.HorizontalListViewAdapter;
import com.velmelio.mimo.adapter.HorizontalListViewLowAdapter;
import com.velmelio.mimo.commom.SQLDataBaseHelper;
import com.velmelio.mimo.dealimage.util.BitmapCompressor;
import com.velmelio.mimo.dealimage.util.ImageTools;
import com.velmelio.mimo.dealimage.util.ImgFileListActivity;
import com.velmelio.mimo.dealimage.util.MyArrayStack;
import com.velmelio.mimo.dealimage.util.PendantActivity;
import com.velmelio.mimo.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class DealImgActivity extends BaseActivity {
	private static String TAG="DealImgActivity";
	/**
	 * Divisor for both dimensions of a bitmap picked from the upper strip: a 2000x1500 file is
	 * shown at 400x300.
	 */
	private static final int SCALE = 5;
    public static final int REQUSET = 1;
	private Button mWhite,mZipcode,add,remove,changeBack;
	private HorizontalListView hListView;
	private HorizontalListViewAdapter hListViewAdapter;
	private TextView Nums;
	private Context mContext=this;
	private ImageView mText,mGuajian,mChexiao,mSecondadd,mLeftTop,mLeftButtom,mRight;
	private LinearLayout mImageLayout1,mImageLayout2;
	/**
	 * Caption history: inputstack pushes onto it and removeStack pops from it.
	 */
	private MyArrayStack<String> mStack;
	private MyOnClick mMyOnClick;
	private String str,mT;
    private TextView middle_tv,right_tv,mImgText;
    private LinearLayout mBack,mLls,mLowll,mBacktype;
    ImageView previewImg;
	HorizontalListViewLowAdapter LowAdater;
	List<String> list;
	HorizontalListView lowListview;
	/**
	 * Stays null until an upper-strip item is tapped; the guajian, text and changeBack clicks then
	 * fall back to the launch path in str.
	 */
	private String currentPositionFileName;
	private RelativeLayout mImgLayout;
	private int position;
	private ArrayList<String> mFileList;
	/**
	 * Set together with currentPositionFileName, but the right and leftButtom clicks pass it
	 * without any fallback, so before a tap they send a null "postion".
	 */
	private String mCurrentPositition;
	View olderSelectView = null;
	/**
	 * Holds the latest undo thread; each undo click interrupts it and replaces it, and onDestroy
	 * interrupts it.
	 */
	private Thread mUndoThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Before BaseActivity.onCreate, which already installs the window's content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dealimg);
		// getExtras returns null when the activity is started without extras; in that case nothing
		// is decoded and the views keep their layout content.
		Bundle bunde = this.getIntent().getExtras();
		// initUI must run before the extras block, because that block writes to mImgText,
		// previewImg and mLeftTop, which initUI assigns.
		initUI();
		if (bunde != null) {
			str = bunde.getString("img");
			mT= bunde.getString("mText");
			if (mT != null) {
				mImgText.setText(mT);
				inputstack(mT);
			}
		  // The preview and the mLeftTop thumbnail share this one decoded bitmap.
		  Bitmap mBitmap  =BitmapCompressor.decodeSampledBitmapFromFile(str, 100,100);
			previewImg.setScaleType(ScaleType.FIT_XY);
			previewImg.setImageBitmap(mBitmap);
	        mLeftTop.setImageBitmap(mBitmap);
		}
	}

	private void initUI() {
		middle_tv = findViewById(R.id.middle_tv);
		right_tv = findViewById(R.id.right_tv);
		mLls = findViewById(R.id.lls);
		mLowll = findViewById(R.id.lowll);		
		mBacktype = findViewById(R.id.backtype);
		mZipcode = findViewById(R.id.zipcode);
		mWhite = findViewById(R.id.white);
		mStack= new MyArrayStack<String>();
		mMyOnClick= new MyOnClick();
		hListView=findViewById(R.id.horizon_listview);
		lowListview=findViewById(R.id.horizon_listview_low);
		previewImg=findViewById(R.id.image_preview);
		add= findViewById(R.id.add);
		remove= findViewById(R.id.remove);
		changeBack= findViewById(R.id.changeBack);
		Nums= findViewById(R.id.nums);
		mText= findViewById(R.id.text);
		mImgText=findViewById(R.id.img_tv);
		mGuajian= findViewById(R.id.guajian);
		mChexiao= findViewById(R.id.qiexiao);
		mSecondadd=findViewById(R.id.secondadd);
		mLeftTop=findViewById(R.id.leftTop);
		mLeftButtom=findViewById(R.id.leftButtom);
		mRight=findViewById(R.id.right);  
		mBack=findViewById(R.id.back);      
        mImgLayout=findViewById(R.id.imgll);      
        mImageLayout1=findViewById(R.id.imageLayout1);    
        mImageLayout2=findViewById(R.id.imageLayout2);    
		previewImg.setOnClickListener(mMyOnClick);
		mLeftButtom.setOnClickListener(mMyOnClick);
		mRight.setOnClickListener(mMyOnClick);
		mText.setOnClickListener(mMyOnClick);
		changeBack.setOnClickListener(mMyOnClick);
		add.setOnClickListener(mMyOnClick);
		remove.setOnClickListener(mMyOnClick);
		mGuajian.setOnClickListener(mMyOnClick);
		mChexiao.setOnClickListener(mMyOnClick);
		mSecondadd.setOnClickListener(mMyOnClick);
		mZipcode.setOnClickListener(mMyOnClick);
		mWhite.setOnClickListener(mMyOnClick);
		middle_tv.setText("编辑作品");
		
		right_tv.setText("印刷");
		
		right_tv.setVisibility(View.VISIBLE);
		
		mBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DealImgActivity.this.finish();
			}
		});
		

		// The lower strip's positions index this array, so reordering it changes what each item
		// does. The four _bj entries match no case below, so tapping them changes nothing here.
		final int id[] = {
				R.drawable.sycenter,
				R.drawable.pmcenter,
				R.drawable.puman,
				R.drawable.right,
				R.drawable.third,
				R.drawable.sycenter_bj,
				R.drawable.pmcenter_bj,
				R.drawable.right_bj,
				R.drawable.puman_bj};
		
		LowAdater = new HorizontalListViewLowAdapter(getApplicationContext(), id);
		lowListview.setAdapter(LowAdater);
		lowListview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long ids) {
				// The branch is chosen by drawable id, not by position. Padding is in pixels:
				// pmcenter insets the image 100 px on every side, and right insets only the left
				// edge.
				switch (id[position]) {
				case R.drawable.sycenter:
					mImageLayout1.setVisibility(View.VISIBLE);
					mImageLayout2.setVisibility(View.GONE);
					mImageLayout1.setPadding(30, 30, 30, 30);
					previewImg.setScaleType(ScaleType.FIT_XY);
					break;
				case R.drawable.pmcenter:
					mImageLayout1.setVisibility(View.VISIBLE);
					mImageLayout2.setVisibility(View.GONE);
					mImageLayout1.setPadding(100, 100, 100, 100);
					previewImg.setScaleType(ScaleType.FIT_XY);
					break;
				case R.drawable.puman:
					mImageLayout1.setVisibility(View.VISIBLE);
					mImageLayout2.setVisibility(View.GONE);
					mImageLayout1.setPadding(0, 0, 0, 0);
					previewImg.setScaleType(ScaleType.FIT_XY);
					break;
				case R.drawable.right:
					mImageLayout1.setVisibility(View.VISIBLE);
					mImageLayout2.setVisibility(View.GONE);
					mImageLayout1.setPadding(100, 0, 0, 0);
					previewImg.setScaleType(ScaleType.FIT_XY);
					break;
				// Shows the second layout in place of the first and leaves the padding and scale
				// type as they were.
				case R.drawable.third:
					mImageLayout1.setVisibility(View.GONE);
					mImageLayout2.setVisibility(View.VISIBLE);
					
				default:
					break;
				}
				if (id[position]==id[0]) {
					Log.i(TAG, "sycenter");
				}
			}
		});
		// The list is read once, when the screen is built, so rows added to the table later do not
		// appear until the activity is recreated.
		list= readFileList();
		hListViewAdapter = new HorizontalListViewAdapter(getApplicationContext(), list);
		hListView.setAdapter(hListViewAdapter);
		hListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Decodes the file at full size first and only then scales it down by SCALE. The
				// source is recycled right after zoomBitmap, so the views only hold newBitmap.
				Bitmap bitmap = BitmapFactory.decodeFile(list.get(position));
				Bitmap newBitmap = ImageTools.zoomBitmap(bitmap, bitmap.getWidth() / SCALE, bitmap.getHeight() / SCALE);
				bitmap.recycle();
				previewImg.setImageBitmap(newBitmap);
		        mLeftTop.setImageBitmap(newBitmap);
				previewImg.setScaleType(ScaleType.FIT_XY);
				// The adapter must be notified after setSelectIndex, or the strip will not redraw
				// the highlight.
				hListViewAdapter.setSelectIndex(position);
				hListViewAdapter.notifyDataSetChanged();
				currentPositionFileName = list.get(position);
				mCurrentPositition = list.get(position);
			}
		});
	}

	/**
	 * Opens MIMO.db at schema version 4 through the helper and collects the card_img column of
	 * every card row, in cursor order. The cursor and the database are closed before returning. An
	 * empty table gives an empty list.
	 */
	private List<String> readFileList() {
		List<String> List1 = new ArrayList<String>();
		/*
		 * 读取数据库
		 */
		SQLDataBaseHelper helper = new SQLDataBaseHelper(this, "MIMO.db", null, 4);
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from card", null);
		List1.clear();
		while (cursor.moveToNext()) {
			Log.i("DealImgActivity", cursor.getString(cursor.getColumnIndex("card_img")));
			String imgurl=cursor.getString(cursor.getColumnIndex("card_img"));
			List1.add(imgurl);
		}	
		cursor.close();
		db.close();
		
		
		return List1;
		
	}


	/**
	 * Adds a caption to the undo history. The println is only logging.
	 */
	public void inputstack(String str) {
		    mStack.push(str);
		    System.out.println(mStack.search("aa")+"inputstack");
	}

	 /**
	   * 在堆栈中删除图片上的文字;
	   */
	  private void removeStack() {
		  
	    // A pop only happens when at least two entries exist; the remaining entry from getFirst is
	    // then shown. With one entry, or none, the text is cleared and the stack is left
	    // unchanged.
	    if(mStack.size() >= 2) {
	    	mStack.pop();
	    	String s = mStack.getFirst();
		    showToast("");
		    mImgText.setText(s);
	    } else {
		    mImgText.setText("");
	    }
	  }
	  
	  /**
	   * Sleeps in 100 ms steps until it is interrupted. An interrupt that arrives during sleep
	   * clears the flag, so the catch sets it again to make the loop condition end the thread.
	   */
	  class UndoThread implements Runnable {
		    public void run() {
		      while (!Thread.currentThread().isInterrupted()) {
		        try {
		          Thread.sleep(100);
		        } catch (InterruptedException e) {
		          Thread.currentThread().interrupt();
		        }
		      }
		    }
		  }

	@Override
	protected void onDestroy() {
		// Stops the last undo thread so that it ends together with the activity.
		if (mUndoThread != null) {
			mUndoThread.interrupt();
		}
		super.onDestroy();
	}

	/**
	 * One Intent is shared by every click. Its target class and extras carry over from earlier
	 * clicks.
	 */
	public class MyOnClick implements OnClickListener {
		Intent intent = new Intent();
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.qiexiao:
				removeStack();
				// The previous thread is interrupted before a new one starts, so at most one stays
				// alive.
				if (mUndoThread != null) {
					mUndoThread.interrupt();
				}
				mUndoThread = new Thread(new UndoThread());
				mUndoThread.start();
 				 System.out.println("撤销");
				break;
			case R.id.guajian:
				if (currentPositionFileName==null) {
					intent.putExtra("postion", str);
				}else {
					intent.putExtra("postion", currentPositionFileName);
				}
				intent.setClass(DealImgActivity.this, PendantActivity.class);
				startActivity(intent);
				break;
			case R.id.add:
				// Nums must hold a decimal integer, or parseInt throws. The count has no upper
				// bound.
				String N=Nums.getText().toString();
				int i= Integer.parseInt(N);
				N= Integer.toString(i+1);
				Nums.setText(N);	
				break;
			case R.id.remove:
				String n=Nums.getText().toString();
				int y= Integer.parseInt(n);
				// Keeps the page count at 1 or more: at 1, a toast is shown and the value is left
				// as it is.
				if (y<=1) {
					showToast("页数不能小于1");
				}else {
					y=y-1;
					n= Integer.toString(y);
					Nums.setText(n);
				}
			
				break;
			case R.id.text:
				// 文字选项
				intent.setClass(DealImgActivity.this, EditorTextActivity.class);
				if (currentPositionFileName==null) {
					intent.putExtra("postion", str);
				}else {
					intent.putExtra("postion", currentPositionFileName);
				}

				startActivity(intent);
				break;
			case R.id.secondadd:
				intent.setClass(DealImgActivity.this, ImgFileListActivity.class);
				startActivity(intent);
			
				break;
			case R.id.right:
				intent.setClass(DealImgActivity.this, ImgFileListActivity.class);
				intent.putExtra("postion", mCurrentPositition);
				intent.putExtra("type", "card");
				intent.putExtra("Numbers", "1");
				startActivity(intent);		
				break;
			case R.id.leftButtom:
				intent.setClass(DealImgActivity.this, ImgFileListActivity.class);
				intent.putExtra("postion", mCurrentPositition);
				intent.putExtra("type", "card");
				intent.putExtra("Numbers", "1");
				startActivity(intent);
			
				break;
			case R.id.changeBack:
				/*
				 * 切换背景
				 */
					mImageLayout1.setVisibility(View.VISIBLE);
					mImageLayout2.setVisibility(View.GONE);
				// Switches between two panel sets. When the main panels are hidden, the image is
				// also reloaded into both the preview and the thumbnail.
				if (mLls.getVisibility()==View.VISIBLE) {
					mLls.setVisibility(View.GONE);
					mLowll.setVisibility(View.GONE);
					mBacktype.setVisibility(View.VISIBLE);
				}else {
                	// Reloads from currentPositionFileName, which is only set by tapping the top
                	// strip, or else from the launch "img" path, at the same 100x100 target size.
                	Bitmap Bitmap=BitmapCompressor.decodeSampledBitmapFromFile(currentPositionFileName==null ? str : currentPositionFileName,100,100);
    				previewImg.setImageBitmap(Bitmap);
    		        mLeftTop.setImageBitmap(Bitmap);
					mLls.setVisibility(View.VISIBLE);
					mLowll.setVisibility(View.VISIBLE);
					mBacktype.setVisibility(View.GONE);
				}
				break;
			// No "image" extra is ever put on the shared intent, so EditorImageActivity receives a
			// null image and immediately opens its photo picker. It is started without a result,
			// so its saved result does not come back here.
			case R.id.image_preview:
				intent.setClass(DealImgActivity.this, EditorImageActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}


}
