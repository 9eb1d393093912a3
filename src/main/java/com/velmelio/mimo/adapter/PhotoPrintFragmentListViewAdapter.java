/*
 * Lists photo-print paper products and, when one is tapped, creates a print work on the server
 * before opening photo selection. getView fills each row with the product image, its name split
 * onto two lines and the price. It then attaches a click listener that checks the stored login and
 * posts an order built by getOrderInfosJSON to the CreateWork endpoint. On success it opens
 * SelectPhotosActivity after a notice dialog. The success path also reads the template list held
 * by PhotoPrintActivity.photoPrintActivity, so that activity must exist and hold its templates
 * first.
 */
package com.velmelio.mimo.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.velmelio.mimo.R;
import com.velmelio.mimo.activity.PhotoPrintActivity;
import com.velmelio.mimo.activity.SelectPhotosActivity;
import com.velmelio.mimo.bean.Paper;
import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.commom.MIMO;
import com.velmelio.mimo.order.LoginActivity;
import com.velmelio.mimo.util.CustomProgress;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoPrintFragmentListViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Paper> entityList;
	private Context context;

	public PhotoPrintFragmentListViewAdapter(List<Paper> entityList, Context context) {
		this.entityList = entityList;
		this.context = context;
		inflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		return entityList.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.fragemtn_photoprint_listview_item, null);
			viewHolder.tvPrice = convertView.findViewById(R.id.tvPrice);
			viewHolder.tvSize = convertView.findViewById(R.id.tvSize);
			viewHolder.imageView = convertView.findViewById(R.id.image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final Paper paper = entityList.get(position);
		// A missing or empty picture url clears any image Glide placed in a recycled row and uses
		// the titlecolor background; otherwise the image is loaded and the row gets the
		// clickselectionphoto background.
		if ("".equals(paper.getPictureUrl()) || paper.getPictureUrl() == null) {
			Glide.clear(viewHolder.imageView);
			convertView.setBackgroundResource(R.color.titlecolor);
		} else {
			Glide.with(context).load(paper.getPictureUrl()).into(viewHolder.imageView);
			convertView.setBackgroundResource(R.color.clickselectionphoto);
		}

		// A name containing a dash shows its first two dash-separated parts on separate lines, so
		// "A-B-C" displays "A" and "B" and drops "C". A name without a dash is shown whole.
		if (paper.getProductName().contains("-")) {
			String size = paper.getProductName().split("-")[0];
			String chichun = paper.getProductName().split("-")[1];
			viewHolder.tvSize.setText(size + "\n" + chichun);
		} else {
			viewHolder.tvSize.setText(paper.getProductName());
		}

		viewHolder.tvPrice.setText("￥" + paper.getPrice());
		// 创建作品后跳转到选择照片页面
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SharedPreferences sp = context.getSharedPreferences(
						"data", Context.MODE_PRIVATE);

				// The uid is read from the data preferences with an empty default. A blank or
				// whitespace-only uid counts as logged out: it sends the user to LoginActivity and
				// stops before any request.
				if (sp.getString("uid", "") == null
						|| sp.getString("uid", "").trim().equals("")) {
					Toast.makeText(context, "未登录，请进行登录！",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(context,
							LoginActivity.class);
					context.startActivity(intent);
					return;
				}
				String path = MIMO.BETAURL + "UserCenter/CreateWork";

				// The work array holds one object with this product's id and an empty PhotoList. A
				// JSONException here leaves the array without that object, and the request is
				// still sent.
				JSONArray work = new JSONArray();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("ProductId",
							paper.getProductId());
					JSONArray jsonArray = new JSONArray();
					jsonObject.put("PhotoList",
							jsonArray);
					work.put(jsonObject);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// The order wrapper carries an empty remark and promo code, and "0" for both
				// delivery type and address id.
				String orderItemsStr = getOrderInfosJSON("",
                        "", "0", "0", work).toString();

				// The POST body adds the consumer credentials from MIMO plus the stored token and
				// uid, so the request depends on the same preferences checked above.
				RequestParams params = new RequestParams();
				params.addBodyParameter("consumer_key",
						MIMO.Consumer_key);
				params.addBodyParameter("consumer_secret",
						MIMO.Consumer_secret);
				params.addBodyParameter("oauth_token",
						sp.getString("token", ""));
				params.addBodyParameter("user_id", sp.getString("uid", ""));
				params.addBodyParameter("OrderInfos", orderItemsStr);
				params.addBodyParameter("versionName",GetApp.versionName);
                params.addBodyParameter("mobileType", "1");
				HttpUtils http = new HttpUtils();
				// 创建作品Id
				http.send(HttpRequest.HttpMethod.POST, path, params,
                        new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						CustomProgress.show(context,
								"正在拉取模板...", false, true, null);
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							// The response must hold a Data object with integer WorkId and
							// PrintWorkId. A missing field throws JSONException, which is reported
							// as a server error.
							JSONObject data = new JSONObject(result)
									.getJSONObject("Data");
							int WorkId = data.getInt("WorkId");
							int PrintWorkId = data
									.getInt("PrintWorkId");
							Log.e("作品id", result);
							final Intent intent = new Intent(
									context,
									SelectPhotosActivity.class);
							intent.putExtra("workid", WorkId);
							intent.putExtra("printworkid", PrintWorkId);
							intent.putExtra("paper", (Serializable) entityList.get(position));
							// Each template whose product id matches this paper is put under the
							// same Template key. If several match, the last one wins; with no
							// match the extra is absent.
							for (int i = 0; i < PhotoPrintActivity.photoPrintActivity.photoPrintTemplates.size(); i++) {
								if (paper.getProductId() == PhotoPrintActivity.photoPrintActivity.photoPrintTemplates.get(i).getProduct_id()) {
									intent.putExtra("Template", PhotoPrintActivity.photoPrintActivity.photoPrintTemplates.get(i));
									Log.e("Template", PhotoPrintActivity.photoPrintActivity.photoPrintTemplates.get(i).toString());
								}
							}

							CustomProgress.disms();
							intent.putExtra("restNum", 100);
							intent.putExtra("isPrint", true);
							// 弹出提醒，转至选择照片页面
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setTitle("冲印提示:");
							builder.setCancelable(false);
							builder.setMessage("为保证冲印照片不出现白边，比例不完全吻合的照片，系统会自动缩放，部分边缘有可能被裁切。请注意！");
							// The dialog cannot be cancelled and its only button starts
							// SelectPhotosActivity, so the user must acknowledge the cropping
							// notice before choosing photos.
							builder.setNegativeButton("我知道了",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
								
									context.startActivity(intent);
								}
							});
							builder.show();
							Log.e("adapter", entityList.get(position).getPaperName());

						} catch (JSONException e) {
							e.printStackTrace();
							CustomProgress.disms();
							Toast.makeText(context, "服务器错误",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(
							HttpException error, String msg) {
						// On failure the progress dialog is closed and a short message is shown.
						Log.e("xxxx", "msg" + msg);
						CustomProgress.disms();
						Toast.makeText(context, "网络错误，请稍后重试",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		return convertView;
	}

	static class ViewHolder {

		TextView tvPrice;
		TextView tvSize;
		ImageView imageView;
	}

    /**
     * 订单数据
     */
    public static JSONObject getOrderInfosJSON(String remark,
                                               String promoCode, String deliveryType, String addressId,JSONArray work) {
        // Builds the OrderInfos object from the works array plus remark, promo code, delivery type
        // and address id. A failure while putting is printed, and the partly filled object is
        // still returned.
        JSONObject orderInfos = new JSONObject();
        try {
            orderInfos.put("Works", work);
            // 确认订单部分
            orderInfos.put("Remark", remark);
            orderInfos.put("PromoCode", promoCode);
            orderInfos.put("deliveryType", deliveryType);
            orderInfos.put("addressId", addressId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return orderInfos;
    }

}
