/*
 * Shows a grid of decoration images and returns the one tapped to the calling screen. The label
 * text picks which of two drawable arrays, birthday or love, the grid shows. Tapping the label
 * opens a dialog that switches both the label and the adapter's array. Tapping a grid cell reads
 * the same label again to look up the drawable id, sends it back as the "pendant" extra with
 * RESULT_OK, and closes. Both header icons just close the screen without setting a result.
 */
package com.velmelio.mimo.dealimage.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmelio.mimo.R;
import com.velmelio.mimo.activity.BaseActivity;
import com.velmelio.mimo.adapter.PendantAdapter;

//点缀的activity
public class PendantActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mRight_1;
	private ImageView mWrong;
	private TextView mTeView;
	private GridView mPendantGridView;
	private ArrayAdapter<String> adapter;
	private String mPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pendant);

		// 找到控件的id
		mRight_1 = findViewById(R.id.img_right);
		mWrong = findViewById(R.id.img_kill);
		mTeView = findViewById(R.id.spinner);
		// 设置点击事件
		mRight_1.setOnClickListener(this);
		mWrong.setOnClickListener(this);
		mTeView.setOnClickListener(this);

		// 找到GridView控件
		mPendantGridView = findViewById(R.id.pendant_gridview);
		// The starting list depends on whatever text the layout gives the label; any text other
		// than "Birthday" shows the love list.
		if (mTeView.getText().equals("Birthday")) {
			pendantAdapter = new PendantAdapter(this, birthday);
		} else {
			pendantAdapter = new PendantAdapter(this, love);
		}
		mPendantGridView.setAdapter(pendantAdapter);
		mPendantGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The label is read again here rather than cached, so after a switch in the dialog
				// the index maps into the array now shown; for example, position 1 under "Love"
				// returns love[1].
				if (mTeView.getText().equals("Birthday")) {
					intent.putExtra("pendant", birthday[position]);
				} else {
					intent.putExtra("pendant", love[position]);
				}

				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/**
	 * These are drawable resource ids offered by the grid, and the result extra carries one of
	 * these ids, not a bitmap.
	 */
	int[] birthday = { R.drawable.birthday1, R.drawable.birthday2 };

	int[] love = { R.drawable.love1, R.drawable.love2 };
	PendantAdapter pendantAdapter;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_right:
			// 关闭页面
			finish();
			break;
		case R.id.img_kill:
			// 退出页面
			finish();
			break;
		case R.id.spinner:
			// 选择对应的点缀列表
			final String[] items = new String[] { "Birthday", "Love" };
			new AlertDialog.Builder(this).setItems(items,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								mTeView.setText(items[0]);
								// Changing the array alone does not redraw the grid;
								// notifyDataSetChanged makes the adapter rebuild its cells.
								pendantAdapter.change(birthday);
								pendantAdapter.notifyDataSetChanged();
								break;
							case 1:
								mTeView.setText(items[1]);
								pendantAdapter.change(love);
								pendantAdapter.notifyDataSetChanged();
								break;
							default:
								break;
							}
						}
					}).show();

			break;
		}
	}
}
