/*
 * Shows the tracking history of one order, identified by the orderCode extra. getData reads the
 * code and, only when it is non-empty, loads the shared preferences and calls getLogistics, which
 * posts the stored uid and token together with the code. A successful reply is turned by setView
 * into two parallel lists of times and locations, which InnerAdapter binds row by row. Any failure
 * shows tv_fail, and a click on it runs getLogistics again.
 */
package com.velmelio.mimo.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmelio.mimo.R;
import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.commom.MIMO;
import com.velmelio.mimo.util.CustomProgress;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogisticsActivity extends BaseActivity implements View.OnClickListener {

    LinearLayout back;
    TextView rightTV, middleTV,tv_fail;
    RecyclerView recyclerView;

    /**
     * times and locations are filled together, so index i in both lists describes the same
     * tracking step; the adapter depends on their lengths being equal.
     */
    List<String> times;

    List<String> locations;
    SharedPreferences sp;
    InnerAdapter adapter;
    String orderCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics);
        initViews();
        getData();
    }


    private void initViews() {
        back = findViewById(R.id.back);
        rightTV = findViewById(R.id.right_tv);
        middleTV = findViewById(R.id.middle_tv);
        recyclerView = findViewById(R.id.recyclerView);
        middleTV.setText("物流详情");
        tv_fail= findViewById(R.id.tv_fail);
        tv_fail.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    /**
     * sp is assigned only when orderCode is present, and getLogistics reads sp, so a screen opened
     * without the extra makes no request.
     */
    public void getData(){
        orderCode=getIntent().getStringExtra("orderCode");
        if(orderCode!=null&&!"".equals(orderCode)){
            sp=getSharedPreferences("data",MODE_PRIVATE);
            getLogistics();
        }
    }
    private void getLogistics() {
        CustomProgress.show(LogisticsActivity.this, "正在获取物流", true, true, null);
        String path=MIMO.BETAURL+"UserCenter/ExpressDetails";
        RequestParams params=new RequestParams();
        params.addBodyParameter("consumer_key", MIMO.Consumer_key);
        params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
        params.addBodyParameter("oauth_token", sp.getString("token", ""));
        params.addBodyParameter("user_id", sp.getString("uid", ""));
        params.addBodyParameter("versionName", GetApp.versionName);
        params.addBodyParameter("orderCode",orderCode);
        HttpUtils utils=new HttpUtils();
        utils.send(HttpRequest.HttpMethod.POST, path, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The progress dialog is dismissed as soon as any reply arrives, before it is
                // parsed.
                CustomProgress.disms();
                String str=responseInfo.result;
                try {
                    JSONObject job=new JSONObject(str);
                    // getBoolean accepts a JSON boolean or the strings "true" and "false". Any
                    // other value throws into the catch, which shows the failure text.
                    boolean isSuccess=job.getBoolean("Success");
                    if(isSuccess){
                        // The entries are under Data, then in a lowercase "data" array.
                        JSONObject jo=job.getJSONObject("Data");
                        JSONArray jsonArray=jo.getJSONArray("data");
                        setView(jsonArray);
                    }else{
                        String msg=job.getString("Msg");
                        // The server message gets a suffix inviting a retry, which matches the
                        // click listener on tv_fail.
                        tv_fail.setText(msg+"，点击重新获取");
                        tv_fail.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    CustomProgress.disms();
                    e.printStackTrace();
                    // Also reached if setView throws partway through, in which case the list it
                    // had just made visible is hidden again.
                    tv_fail.setText("数据异常，点击重新获取");
                    tv_fail.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                CustomProgress.disms();
                tv_fail.setText("网络异常，请重试");
                tv_fail.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Rebuilds both lists from scratch on each successful load, so a retry does not append to
     * earlier results.
     */
    private void setView(JSONArray jsonArray)throws JSONException {
        tv_fail.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        times=new ArrayList<String>();
        locations=new ArrayList<String>();
        // One entry missing "time" or "context" throws out of the loop, and the caller then shows
        // its data-error text instead of a partial list.
        for (int i=0;i<jsonArray.length();i++){
            JSONObject job=jsonArray.getJSONObject(i);
            times.add(job.getString("time"));
            locations.add(job.getString("context"));
        }
        // The adapter is created only after both lists are complete, so getItemCount is never read
        // while they are still being filled.
        adapter=new InnerAdapter();
        LinearLayoutManager lm=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            // Retries with the same orderCode and stored credentials.
            case R.id.tv_fail:
                getLogistics();
                break;
        }
    }
    /**
     * Reads the activity's times and locations fields directly, so it shows whatever lists the
     * latest setView built.
     */
    class InnerAdapter extends RecyclerView.Adapter<InnerAdapter.MyViewHolder> {
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // The row is inflated without a parent.
            View view = LayoutInflater.from(LogisticsActivity.this).inflate(R.layout.logistics_item, null);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            holder.tv_time.setText(times.get(position));
            holder.tv_location.setText(locations.get(position));
        }
        @Override
        public int getItemCount() {
            // The row count follows times, which has the same length as locations.
            return times.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_time,tv_location;
            public MyViewHolder(View itemView) {
                super(itemView);
                    tv_time= itemView.findViewById(R.id.tv_time);
                    tv_location= itemView.findViewById(R.id.tv_location);
            }
        }
    }
}
