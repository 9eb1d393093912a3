/*
 * Receives WeChat payment results. It creates the SDK API object on creation and passes both the
 * launching intent and any later intent to handleIntent, which calls back onResp. For a payment
 * response with code 0, -1 or -2, it shows a toast, opens PaySuccessActivity with a success flag,
 * and finishes.
 */
package com.velmelio.mimo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.velmelio.mimo.order.PaySuccessActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery, so later reads see this
        // intent rather than the first one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

	/**
	 * Requests from WeChat are ignored; only responses are acted on.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
        Log.e("xxxx","WXPayEntryActivityonResp"+resp.errCode);
		// 5: pay-by-WeChat response type
		if (resp.getType() == 5) {
            Intent intent=new Intent();
            // Only code 0 sets Success to true, while -1 and -2 both pass false; any other code
            // opens nothing and leaves this activity running.
            if (resp.errCode==0){
                Toast.makeText(this, "支付成功", Toast.LENGTH_LONG).show();
                intent.putExtra("activity", "OrderPayActivity");
                intent.putExtra("Success", true);
                intent.setClass(this, PaySuccessActivity.class);
                startActivity(intent);
                this.finish();
            }else if (resp.errCode==-1){
                Toast.makeText(this,"支付错误，可能的原因：签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等。", Toast.LENGTH_LONG).show();
                intent.putExtra("activity", "OrderPayActivity");
                intent.putExtra("Success", false);
                intent.setClass(this, PaySuccessActivity.class);
                startActivity(intent);
                this.finish();
            }else if (resp.errCode==-2){
                Toast.makeText(this, "支付取消", Toast.LENGTH_LONG).show();
                intent.putExtra("activity", "OrderPayActivity");
                intent.putExtra("Success", false);
                intent.setClass(this, PaySuccessActivity.class);
                startActivity(intent);
                this.finish();
            }
		}
	}
}
