/*
 * Shows the image paths of one folder, passed in as the "data" parcelable, in a grid where each
 * tap toggles a pick. A pick shows its check button, adds a thumbnail to the bottom strip, and
 * adds its path to filelist. Unpicking from the grid or tapping the thumbnail undoes all three, so
 * the strip child count and filelist stay in step. The count label always shows the strip's child
 * count. Sending writes one row per picked path to the database and opens the next editor.
 */
package com.velmelio.mimo.dealimage.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmelio.mimo.R;
import com.velmelio.mimo.adapter.ImgsAdapter;
import com.velmelio.mimo.commom.SQLDataBaseHelper;
import com.velmelio.mimo.dealimage.DealImgActivity;
import com.velmelio.mimo.handbook.EditorHandlerBookActivity;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lets the user pick images from one folder's file list. Picks are shown in a bottom strip, and
 * their paths are written to the handlerbook table (card, for a card) before the editor opens.
 */
public class handlerBookImageActivity extends Activity {
	private static final String TAG = "PrintActivity";
	private TextView mMaxMinPages;
	private TextView mCount;
	private LinearLayout mAction;
	private LinearLayout mBack;
	private TextView mMiddle;
	GridView imgGridView;
	ImgsAdapter imgsAdapter;
	LinearLayout select_layout;
	RelativeLayout rrl;
	HashMap<Integer, ImageView> hashImage;

	SQLDataBaseHelper sqldatabase;
	ArrayList<String> filelist;
	FileTraversal fileTraversal;
	/**
	 * 自定一个异步加载图片的工具类
	 */
	Util util;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.handlergrally);
		// Opens MIMO.db at schema version 4 through the app's helper; sendfiles writes to it.
		sqldatabase = new SQLDataBaseHelper(this, "MIMO.db", null, 4);
		mMaxMinPages = findViewById(R.id.minmax);
		mCount = findViewById(R.id.count);
		mAction = findViewById(R.id.action);
		mBack = findViewById(R.id.back);
		mMiddle = findViewById(R.id.middle_tv);
		mMiddle.setText("选择相片");
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		imgGridView = findViewById(R.id.gridView1);
		bundle = this.getIntent().getExtras();
		// The launching intent must carry a "data" FileTraversal; its filecontent list backs the
		// grid and maps grid positions to paths.
		fileTraversal = bundle.getParcelable("data");

		imgsAdapter = new ImgsAdapter(this, fileTraversal.filecontent,
				onItemClickClass);
		imgGridView.setAdapter(imgsAdapter);

		select_layout = findViewById(R.id.selected_image_layout);
		rrl = findViewById(R.id.rrl);
		hashImage = new HashMap<Integer, ImageView>();
		filelist = new ArrayList<String>();
		util = new Util(this);
	}

	Bundle bundle;

	/**
	 * Grid cell taps arrive here with the cell's position and its check button; the position
	 * indexes fileTraversal.filecontent.
	 */
	ImgsAdapter.OnItemClickClass onItemClickClass = new ImgsAdapter.OnItemClickClass() {

		@Override
		public void OnItemClick(View v, int Position, ImageButton imgbtn) {
			String filapath = fileTraversal.filecontent.get(Position);
			// The check button's visibility is the pick state, so a tap on a picked cell unpicks
			// it.
			if (imgbtn.getVisibility() == View.VISIBLE) {
				// 取消选中
				imgbtn.setVisibility(View.GONE);
				// hashImage finds the thumbnail made for this grid position; an entry left behind
				// by a strip tap is simply replaced on the next pick.
				select_layout.removeView(hashImage.get(Position));
				filelist.remove(filapath);
				mCount.setText(select_layout.getChildCount() + "张");
			} else {
				// 选中
				try {
					imgbtn.setVisibility(View.VISIBLE);
					Log.i(TAG, "img choise position->" + Position);
					ImageView imageView = iconImage(filapath, Position, imgbtn);
					if (imageView != null) {
						hashImage.put(Position, imageView);
						filelist.add(filapath);
						select_layout.addView(imageView);
						mCount.setText(select_layout.getChildCount() + "张");
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

			}

		}
	};

	@SuppressLint("NewApi")
	public ImageView iconImage(String filepath, int index, ImageButton imgbtn)
			throws FileNotFoundException {
		// Thumbnails are square, with a side equal to the strip container's measured height minus
		// 10 pixels.
		LinearLayout.LayoutParams Params_left = new LinearLayout.LayoutParams(
				rrl.getMeasuredHeight() - 10, rrl.getMeasuredHeight() - 10);
		ImageView imageView = new ImageView(this);
		imageView.setLayoutParams(Params_left);
		imageView.setBackgroundResource(R.drawable.imgbg);
		imageView.setAlpha(100f);
		// The bitmap arrives later through imgCallBack, which sets it on this same view; until
		// then only the imgbg background shows.
		util.imgExcute(imageView, imgCallBack, filepath);
		imageView.setOnClickListener(new ImgOnclick(filepath, imgbtn));
		return imageView;
	}

	ImgCallBack imgCallBack = new ImgCallBack() {
		@Override
		public void resultImgCall(ImageView imgFile, Bitmap bitmap) {
			imgFile.setImageBitmap(bitmap);
		}
	};

	/**
	 * Click handler for a strip thumbnail; it holds the path and the grid check button so that one
	 * tap can unpick the image in both places.
	 */
	class ImgOnclick implements View.OnClickListener {
		String filepath;
		ImageButton imgbtn;

		public ImgOnclick(String filepath, ImageButton imgbtn) {
			this.filepath = filepath;
			this.imgbtn = imgbtn;
		}

		@Override
		public void onClick(View view) {
			// Unpicking from the strip hides the grid check and removes the path, but keeps the
			// hashImage entry.
			imgbtn.setVisibility(View.GONE);
			select_layout.removeView(view);
			mCount.setText(select_layout.getChildCount() + "张");
			filelist.remove(filepath);
		}
	}

	public void tobreak(View view) {
		finish();
	}

	class BottomImgIcon implements AdapterView.OnItemClickListener {
		int index;

		public BottomImgIcon(int index) {
			this.index = index;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

		}

	}

	public void sendfiles(View view) {
		// A card pick ("type" card, from DealImgActivity) goes to table card and back to that editor.
		boolean card = "card".equals(getIntent().getStringExtra("type"));
		// Clear-top brings an existing DealImgActivity to the front and closes the screens above
		// it; the handbook editor is started with no extra flags.
		Intent intent = new Intent(this, card ? DealImgActivity.class : EditorHandlerBookActivity.class)
				.addFlags(card ? Intent.FLAG_ACTIVITY_CLEAR_TOP : 0);
		// This count is taken before inserting and is used only to decide whether to leave; with
		// nothing picked, the screen stays open.
		int mNum = select_layout.getChildCount();
		SQLiteDatabase sqlDB = sqldatabase.getWritableDatabase();
		for (int i = 0; i < filelist.size(); i++) {
			ContentValues values = new ContentValues();
			// toArray returns the whole list whatever the size of the array passed in, so
			// strings[i] is the i-th picked path in pick order.
			String strings[] = filelist.toArray(new String[i]);

			values.put(card ? "card_img" : "handler_img", strings[i]);
			// Each picked image is stored as its own row, with pages set to 1.
			values.put("pages", 1);
			sqlDB.insert(card ? "card" : "handlerbook", null, values);

		}
		if (mNum != 0) {
			startActivity(intent);
			finish();
		}
	}
}
