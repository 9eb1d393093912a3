/*
 * Edits one textbox of a photobook page: the caller passes a serialized Page under "page" and the
 * box index under "position". initView copies the box's text, pt size, size, alignment and color
 * into the EditText and caps input length from the box area and font size. The size, color and
 * alignment buttons write straight into that same Page object as they are pressed. Only the save
 * button sends the Page back as the result; undo finishes with no result. A touch outside the
 * focused EditText hides the soft keyboard.
 */
package com.velmelio.mimo.dealimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velmelio.mimo.R;
import com.velmelio.mimo.activity.BaseActivity;
import com.velmelio.mimo.bean.PhotoBookBean.Page;
import com.velmelio.mimo.bean.PhotoBookBean.Textbox;
import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.widget.ColorPadItemView;
import com.velmelio.mimo.widget.HorizontalListView;

public class EditorTextActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "EditorTextActivity";
	private EditText mText_edt;
	private Page mPage;	
	private RelativeLayout mRootLayout;

	private LinearLayout color_pad_ll;

	private RelativeLayout mBtnLayout;
	
	private boolean mIsKeyboardShown = true;
	/**
	 * Set by showColorPad and cleared by goneColorPad; the font color button reads it to toggle
	 * the pad.
	 */
	private boolean mIsColorPadShown = false;
	private boolean mIsTypeFaceShown = false;
	private boolean mIsEditTextClick = false;
	private int mKeyboardHeight = -1;

	private HorizontalListView mInputPad;
	private ColorPadAdapter mColorPadAdapter;

	private int mColorSelected = 0;
	/**
	 * mColorSelected is an index into this array. initSelected matches the box color against these
	 * strings with exact equals, so the case of the hex digits must agree.
	 */
	private String[] COLOR = new String[] { "#000000", "#FFFFFF", "#424142", "#ded8d3", "#fac6c6", "#de8396", "#d65859",
			"#f7e252", "#e99709", "#ba9756", "#925948", "#9092ad", "#86a5d1", "#5e75b9", "#9bd3cd", "#49a1a0",
			"#98cf3e", "#60b534", "#648029" };

	private int mTypeFaceSelected = 0;

	String align;
	RadioButton alignLeft, alignCenter, alignRight;


	/**
	 * google analytics
	 */
	GetApp application;
	Tracker mTracker;
	/**
	 * Width and height are read once from the textbox and are not changed while editing; both feed
	 * the maxTextCount formula.
	 */
	Double mEdtiorTextWidth;//当前文本框的宽度
	Double mEdtiorTextHeigth; ////当前文本框的高度
	int mEdtiorTextPt;  // 文字大小，单位是"pt"
	int maxTextCount = 0;  //最大可输入字数
	String mEdtiorTextText;
	TextView textcount; //显示字数的TextView
	/**
	 * Index of the edited box in mPage's textbox list; it defaults to 0 when the extra is absent.
	 */
	int position;
    /**
     * Latest EditText text, refreshed by the TextWatcher; updateMaxTextCount reads it to redraw
     * the counter.
     */
    String content;
	Integer pt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edittexrt_activity);
		application = (GetApp) getApplicationContext();
		mTracker = application.getDefaultTracker();
		// initView must run first: it creates mColorPadAdapter and defaults a missing color, and
		// initSelected uses both.
		initView();
		initSelected();
	}

	// 收集google-analytics
	@Override
	public void onResume() {
		super.onResume();
		// Set again on every resume, so each return to this screen is sent as its own screen view.
		mTracker.setScreenName("编辑文字");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		mText_edt = findViewById(R.id.text_edt);
		ImageView mSave_1 = findViewById(R.id.save_1);
		ImageView mWrong = findViewById(R.id.undo);
		ImageView input_font_size_down = findViewById(R.id.input_font_size_down);
		ImageView input_font_size_up = findViewById(R.id.input_font_size_up);
		ImageView input_font_color = findViewById(R.id.input_font_color);
		alignLeft = findViewById(R.id.alignleft);
		alignCenter = findViewById(R.id.aligncenter);
		alignRight = findViewById(R.id.alignright);
		ImageView mGoneColorPad = findViewById(R.id.colorpad_gone);
		textcount = findViewById(R.id.text_count);
		mSave_1.setOnClickListener(this);
		mWrong.setOnClickListener(this);
		input_font_size_down.setOnClickListener(this);
		input_font_size_up.setOnClickListener(this);
		input_font_color.setOnClickListener(this);
		alignLeft.setOnClickListener(this);
		alignCenter.setOnClickListener(this);
		alignRight.setOnClickListener(this);
		mGoneColorPad.setOnClickListener(this);

		//获取点击的文本框的位置position
		Intent intent = getIntent();
		// If the "page" extra is missing, mPage is null and the next lookup throws.
		mPage = (Page) intent.getSerializableExtra("page");
		position = intent.getIntExtra("position",0);
		//获取当前文本框的文字
		mEdtiorTextText = mPage.getTextbox_list().get(position).getContent();
		//获取字体大小
		mEdtiorTextPt = mPage.getTextbox_list().get(position).getPt(); // 单位是"pt"
		//获取文本框宽度
		mEdtiorTextWidth = mPage.getTextbox_list().get(position).getWidth();
		//获取文本框的高度
		mEdtiorTextHeigth = mPage.getTextbox_list().get(position).getHeight();
		//获取对齐方式
		align = mPage.getTextbox_list().get(position).getAlign();
		Log.e(TAG,  "align_oncreat = " + align);
		//获取文字大小
		pt = mPage.getTextbox_list().get(position).getPt();// 单位是"pt"
		Log.e(TAG, "pt = " + pt);
		//设置文字大小
		mText_edt.setTextSize(pt);
		//设置选择了对应得对齐方式
		setAlignRB();
	   //计算最多可输入的字数
		maxTextCount = (int) (  mEdtiorTextWidth * mEdtiorTextHeigth / (mEdtiorTextPt*0.35146  * mEdtiorTextPt*0.35146  ) * 0.78);
		//设置EditText文字
		if (mEdtiorTextText != null && !mEdtiorTextText.equals("")) {
			mText_edt.setText(mEdtiorTextText);
		}
		//获取当前文本框的内容
        content = mText_edt.getText().toString();

		//设置文本框颜色
		if (mPage.getTextbox_list().get(position).getColor() != null){
			mText_edt.setTextColor(Color.parseColor(mPage.getTextbox_list().get(position).getColor()));
		}else{
			mPage.getTextbox_list().get(position).setColor("#000000");
			mText_edt.setTextColor(Color.parseColor(mPage.getTextbox_list().get(position).getColor()));
			}
		//设置光标到末尾
		mText_edt.setSelection(mText_edt.getText().length());
		//设置最多可输入的文字
		mText_edt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxTextCount)});
		//设置提示文字
		mText_edt.setHint("最多输入"+ maxTextCount +"个字");

		//设置当前字数和最大字数TextView的内容
		textcount.setText(content.length()+"/"+maxTextCount);
		float f = mText_edt.getHeight();
		//监听输入事件（主要是emoji键盘监听）
		mText_edt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//获取当前EditText的内容
				content = mText_edt.getText().toString();
				//设置当前字数的TextView的内容
				textcount.setText(content.length()+"/"+ maxTextCount);

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				// Checks only the one character just before the cursor. The delete below calls
				// this method again. For an emoji, the low surrogate is removed first and then the
				// high surrogate on the next pass, so the toast appears twice.
				int selectEnd = mText_edt.getSelectionStart()-1;
				if(selectEnd>= 0&&!isChinese(s.charAt(selectEnd))) {
					Editable edit = mText_edt.getText();
					edit.delete(selectEnd, selectEnd + 1);
					Toast.makeText(EditorTextActivity.this, "不支持输入Emoji表情符号", Toast.LENGTH_SHORT).show();
				}
			}

		});

		color_pad_ll = findViewById(R.id.color_pad_ll);
		mBtnLayout = findViewById(R.id.btn_layout);
		mInputPad = findViewById(R.id.input_pad);
		mColorPadAdapter = new ColorPadAdapter();

	}
	/**
	 *判断emoji
	 */
	private static boolean isEmojiCharacter(char codePoint) {
		return (codePoint != 0x0) && (codePoint != 0x9) && (codePoint != 0xA) &&
				(codePoint != 0xD) && ((codePoint < 0x20) || (codePoint > 0xD7FF)) ||
				((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000)
				&& (codePoint <= 0x10FFFF));
	}

	/**
	 * Returns true only for the seven listed blocks. BASIC_LATIN is among them, so ASCII letters,
	 * digits and punctuation pass along with CJK text. Any other block, including surrogate
	 * halves, returns false.
	 */
	public boolean isChinese(char c) {
		     Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
		      if (
			          ub ==Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| ub ==Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| ub ==Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| ub ==Character.UnicodeBlock.GENERAL_PUNCTUATION
				|| ub ==Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| ub ==Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
				|| ub == Character.UnicodeBlock.BASIC_LATIN) { //英文字符和英文标点字符
			               return true;
		                 }
		       return false;
	}





	/**
	 * When several entries match, the last one wins. When none matches, mColorSelected keeps its
	 * value, which starts at 0, so black is marked.
	 */
	public void initSelected() {
		for (int i = 0; i < COLOR.length; i++) {
			if (mPage.getTextbox_list().get(position).getColor().equals(COLOR[i])) {
				mColorSelected = i;
			}
		}
		mColorPadAdapter.notifyDataSetChanged();
	}

	/**
	 * Swaps the color pad and the button row, the reverse of showColorPad.
	 */
	public void goneColorPad() {
		mIsColorPadShown = false;
		color_pad_ll.setVisibility(View.GONE);
		mBtnLayout.setVisibility(View.VISIBLE);
	}

	public void showColorPad() {
		// The adapter and click listener are set again on each opening; this is harmless because
		// both are the same objects or equivalent ones.
		mInputPad.setAdapter(mColorPadAdapter);
		mInputPad.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int positions, long id) {
				mColorSelected = positions;
				// positions is the tapped color index, while position is still the textbox index.
				// The color is written into the Page at once, and notifyDataSetChanged moves the
				// selection marker.
				mPage.getTextbox_list().get(position).setColor(COLOR[positions]);
				mText_edt.setTextColor(Color.parseColor(COLOR[positions]));
				mColorPadAdapter.notifyDataSetChanged();
			}
		});


		 mIsColorPadShown = true;
		 color_pad_ll.setVisibility(View.VISIBLE);
		 mBtnLayout.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.undo:
			this.finish();
			break;
		case R.id.save_1:
			Intent intent = new Intent();
			// Trimmed text is what is checked and stored. Whitespace-only input counts as empty: a
			// toast is shown and the activity stays open.
			String text = mText_edt.getText().toString().trim();
			int lineCount = mText_edt.getLineCount();
			double after_height = mPage.getTextbox_list().get(position).getHeight()/3.0;
			if (TextUtils.isEmpty(text)) {
				Toast.makeText(this, "内容为空，无法保存", Toast.LENGTH_SHORT).show();
			} else {
				intent.putExtra("text", text);
                Log.e(TAG, "text==" + text);
				mPage.getTextbox_list().get(position).setContent(text);
				Bundle bundle = new Bundle();
				// The whole Page is returned, so the caller also receives the size, color and
				// alignment changes made earlier on this screen.
				bundle.putSerializable("page", mPage);
				intent.putExtras(bundle);
				setResult(Activity.RESULT_OK, intent);
				this.finish();
			}
			break;
		case R.id.input_font_size_down:  //减小文字
		  // Each press lowers pt by exactly one, with no bound applied here, and the new value
		  // drives both the display size and the character limit.
		  Integer before_pt_down = mPage.getTextbox_list().get(position).getPt();
		   mPage.getTextbox_list().get(position).setPt(before_pt_down-1);
		   Integer afterpt1 = mPage.getTextbox_list().get(position).getPt();
		   mText_edt.setTextSize(afterpt1);
		   // Existing text longer than the new limit is not trimmed, so the counter can read, for
		   // example, 90/78.
		   updateMaxTextCount(afterpt1);
		   Log.e(TAG,"after_pt_down="+afterpt1);
			break;
		case R.id.input_font_size_up: //增加文字
			Integer before_pt_up = mPage.getTextbox_list().get(position).getPt();
			mPage.getTextbox_list().get(position).setPt(before_pt_up+1);
			Integer afterpt = mPage.getTextbox_list().get(position).getPt();
			mText_edt.setTextSize(afterpt);
			updateMaxTextCount(afterpt);
			Log.e(TAG,"after_pt_up="+afterpt);
			break;
		case R.id.input_font_color:
			if (mIsColorPadShown) {
				goneColorPad();

			} else {
				showColorPad();
			}
			break;

		//设置文本框对齐方式
		case R.id.alignleft:
			// The strings "left", "center" and "right" must match the comparisons in setAlignRB.
			mPage.getTextbox_list().get(position).setAlign("left");
			Log.e(TAG, "alignleft is click=" + mPage.getTextbox_list().get(position).getAlign());
			setAlignRB();
			break;

		case R.id.aligncenter:
			mPage.getTextbox_list().get(position).setAlign("center");
			Log.e(TAG, "aligncenter is click=" +mPage.getTextbox_list().get(position).getAlign());
			setAlignRB();
			break;

		case R.id.alignright:
			mPage.getTextbox_list().get(position).setAlign("right");
			Log.e(TAG, "alignright is click=" +mPage.getTextbox_list().get(position).getAlign());
			setAlignRB();
			break;

		//隐藏颜色器
		case R.id.colorpad_gone:
			goneColorPad();
			break;

		default:
			break;
		}
	}

	/**
	 * 按文字大小重新计算最多可输入的字数
	 */
	private void updateMaxTextCount(int pt) {
		maxTextCount = (int) (  mEdtiorTextWidth * mEdtiorTextHeigth / (pt*0.35146  * pt*0.35146  ) * 0.78);
		mText_edt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxTextCount)});
		mText_edt.setHint("最多输入"+ maxTextCount +"个字");
		textcount.setText(content.length()+"/"+maxTextCount);
	}

	/**
	 * 设置对齐方式
	 */
	private void setAlignRB() {
		// Reads the alignment back from the Page so the radio buttons reflect the stored value.
		// Any value other than the three known strings leaves the buttons unchanged.
		align = mPage.getTextbox_list().get(position).getAlign();
		if (align.equals("left")){
			alignLeft.setChecked(true);
			alignCenter.setChecked(false);
			alignRight.setChecked(false);
		}else if (align.equals("center")){
			alignLeft.setChecked(false);
			alignCenter.setChecked(true);
			alignRight.setChecked(false);
		}else if (align.equals("right")){
			alignCenter.setChecked(false);
			alignLeft.setChecked(false);
			alignRight.setChecked(true);
		}
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Works only on ACTION_DOWN and before the normal dispatch, so the touch still reaches its
		// target after the keyboard is hidden.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	/**
	 * 根据触摸位置，隐藏输入法
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		boolean flag = false;
		// Returns true only when the focused view is an EditText and the touch falls outside its
		// on-window rectangle. The comparisons are strict, so a touch exactly on an edge counts as
		// outside.
		if (v != null && (v instanceof EditText)) {

			int[] leftTop = {0, 0};
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// 点击EditText的事件，忽略它。
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				flag = false;
			} else {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 根据IBinder, 隐藏键盘
	 */
	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS hides the keyboard unless it was opened explicitly, for example with
			// SHOW_FORCED.
			imm.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Supplies one swatch per COLOR entry to the color pad. getView inflates a new item view on
	 * every call without reusing convertView, and shows the selection marker only at
	 * mColorSelected. Callers change mColorSelected and then call notifyDataSetChanged to redraw
	 * the marker.
	 */
	public class ColorPadAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return COLOR.length;
		}

		@Override
		public Object getItem(int position) {
			return COLOR[position];
		}

		@Override
		public long getItemId(int id) {
			// Every item reports id 0; click handling relies on the position, not the id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(EditorTextActivity.this,
					R.layout.layout_color_pad_item, null);
			View selectView = view.findViewById(R.id.select);
			if (position == mColorSelected) {
				selectView.setVisibility(View.VISIBLE);
			} else {
				selectView.setVisibility(View.GONE);
			}
			ColorPadItemView imageView = view.findViewById(R.id.image);
			imageView.setColor(COLOR[position]);
			return view;
		}
	}

}
