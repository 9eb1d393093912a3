/*
 * Shows the signed-in user's photo book works in a pull-to-refresh list that joins one server page
 * of books with locally saved photo prints. Each resume or swipe calls init(1): getAllWorks
 * fetches page 1 and merges it by work id into the shared datas list, getPhotoPrint appends the
 * print_photo rows, and setRecyclerView then shows the list or the empty placeholder. Scrolling to
 * the last item calls loadData for pageIndex, while the isLoading flag holds back further page
 * loads. A header popup filters datas by book type from the local cardstate table and keeps the
 * chosen type in tv_header's tag; its clear button reloads every local work.
 */
package com.velmelio.mimo.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.velmelio.mimo.R;
import com.velmelio.mimo.adapter.MyWorksAdapter;
import com.velmelio.mimo.bean.MyWork;
import com.velmelio.mimo.bean.Paper;
import com.velmelio.mimo.commom.DBManager;
import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.commom.MIMO;
import com.velmelio.mimo.order.LoginActivity;
import com.velmelio.mimo.order.address.CartActivity;
import com.velmelio.mimo.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的作品页面
 */
public class MyWorksFragment extends Fragment implements View.OnClickListener{
    private SwipeRefreshLayout swiperefreshlayout;
    private ImageView mAddWorks;
    private ImageView jiantou;
    private View view;
    private RecyclerView mRecyclerView;
    private MyWorksAdapter mAdatper;
    /**
     * Set true when a server load starts and cleared by setRecyclerView and by each loadData
     * callback; the scroll listener starts no new page while it is true.
     */
    private boolean isLoading;
    /**
     * Read once in onCreateView and used only by the filter reset; the network requests read uid
     * from sp again each time.
     */
    private String uid;
    SharedPreferences sp;
    private TextView tv_header;
    private LinearLayout notmywork;
    private GetApp application;
    /**
     * The one list instance handed to the adapter; every load and filter clears and refills it in
     * place, so notifyDataSetChanged is enough to show new contents.
     */
    private List<MyWork> datas;
    private Tracker mTracker;
    private DBManager mDbManager;
    private Handler handler;
    /**
     * Static so it can be set from outside this fragment; onResume then drops the adapter so the
     * next setRecyclerView builds a new one.
     */
    public static boolean isCancellation;
    private RadioGroup mPhotoBook;
    private RadioButton mRp_book;
    private RadioButton mJz_book;
    private RadioButton mDb_book;
    private View inflate;
    private PopupWindow popupWindow;
    private boolean ishow;
    private LinearLayout edit_btn;
    private Button popup_confirm;
    private Button popup_del;
    /**
     * Next server page for loadData: getAllWorks(n) sets it to n + 1 and each successful loadData
     * adds one, so after a refresh of page 1 the first scroll load asks for page 2.
     */
    private int pageIndex=1;
    int islogin=0;
    /**
     * Builds the view and the helpers later steps rely on: sp, uid, the empty datas list, the
     * database manager and the Handler used for the delayed page load. No data is loaded here;
     * that waits for onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_myworks, container, false);
        application = (GetApp) getActivity().getApplicationContext();
        mTracker = application.getDefaultTracker();
        sp = getActivity().getSharedPreferences("data", getActivity().MODE_PRIVATE);
        uid=sp.getString("uid","");
        datas=new ArrayList<>();
        mDbManager=new DBManager(getActivity());
        handler=new Handler();
        initview();
        return view;
    }
    @Override
    public void onResume(){
        super.onResume();
        sp = getActivity().getSharedPreferences("data", getActivity().MODE_PRIVATE);
        // Dropping the adapter makes the coming setRecyclerView create a fresh adapter and scroll
        // listener instead of notifying the old one.
        if ( isCancellation) {
            mAdatper=null;
            isCancellation=false;
        }
        // A screen view hit is sent on every resume, not once per fragment.
        mTracker.setScreenName("我的作品");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // The reload is posted to the SwipeRefreshLayout's queue so the spinner is set once the
        // view is attached; each resume starts again from page 1.
        swiperefreshlayout.post(new Runnable() {
            @Override
            public void run() {
                swiperefreshlayout.setRefreshing(true);
                init(1);
            }
        });
    }
    /**
     * LoginActivity is started from onClick with request code 1, but nothing is read from the
     * result here; the list reloads in onResume when the fragment comes back.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    /**
     * Must run after onCreateView has inflated view, since every lookup goes through it;
     * pull-to-refresh reloads page 1 the same way onResume does.
     */
    public void initview() {
        mAddWorks= view.findViewById(R.id.addworks);
        swiperefreshlayout= view.findViewById(R.id.swiperefreshlayout);
        mAddWorks.setOnClickListener(this);
        swiperefreshlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swiperefreshlayout.setRefreshing(true);
                init(1);
            }
        });
        mRecyclerView = view.findViewById(R.id.recyclerview);
        tv_header= view.findViewById(R.id.tv_header);
        tv_header.setOnClickListener(this);
        jiantou= view.findViewById(R.id.jiantou);
        notmywork= view.findViewById(R.id.notmywork);
        edit_btn= view.findViewById(R.id.edit_btn);
        edit_btn.setOnClickListener(this);
    }
    /**
     * isLoading is set before the request so the scroll listener cannot start a second load; a
     * logged-out user gets the placeholder and no request is sent.
     */
    private void init(int pageIndex){
        if (Utils.isLogin(getActivity())) {
            isLoading=true;
            getAllWorks(pageIndex);
        }else {
            swiperefreshlayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            notmywork.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches the host activity's static tab host to its first tab, which must already be set up
     * when edit_btn is tapped.
     */
    private void startIntent(){
        MimoActivity.mTabhost.setCurrentTab(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // A logged-in user is sent to the first tab; otherwise a toast asks for login and
            // LoginActivity opens with request code 1.
            case R.id.edit_btn:
                if (Utils.isLogin(getActivity())) {
                    startIntent();
                }else {
                    Toast.makeText(getActivity(), "请先登录",Toast.LENGTH_SHORT).show();
                    Intent intent1=new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent1, 1);
                }
                break;
            case R.id.tv_header:
                    // A new popup is built on each tap, so the confirm and delete buttons,
                    // mPhotoBook and inflate always refer to the popup currently shown.
                    inflate = View.inflate(getActivity(), R.layout.popup_dialog, null);
                    mPhotoBook= inflate.findViewById(R.id.booktype_rg);
                    final RadioButton jz_book= inflate.findViewById(R.id.jz_book);
                    final RadioButton rp_book= inflate.findViewById(R.id.rp_book);
                    final RadioButton  db_book= inflate.findViewById(R.id.db_book);
                    // The tag is "1", "2" or "3" after a filter from screen and "0" after a reset,
                    // so the popup opens with the last chosen type checked. tv_header must carry a
                    // tag before the first tap, since toString is called on it.
                    if (tv_header.getTag().toString().equals("1")){
                        rp_book.setChecked(true);
                    }
                   else if (tv_header.getTag().toString().equals("2")){
                        jz_book.setChecked(true);
                    }
                    else if (tv_header.getTag().toString().equals("3")){
                        db_book.setChecked(true);
                    }
                    else {
                        rp_book.setChecked(false);
                        jz_book.setChecked(false);
                        db_book.setChecked(false);
                    }
                    popup_confirm= inflate.findViewById(R.id.popup_confirm);
                    popup_del= inflate.findViewById(R.id.popup_del);
                    popup_confirm.setOnClickListener(this);
                    popup_del.setOnClickListener(this);
                    popupWindow = new PopupWindow(inflate);
                    popupWindow.setFocusable(true);
                    // Focusable and outside-touchable with a background drawable lets a tap
                    // outside the popup dismiss it.
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    WindowManager systemService = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                    popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.setAnimationStyle(R.anim.umeng_socialize_shareboard_animation_in);
                    // The arrow points up while the popup is open and turns back down on any
                    // dismissal, whether by a button or an outside tap.
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            jiantou.setImageResource(R.drawable.jiantoubottom);
                        }
                    });
                    popupWindow.showAsDropDown(tv_header, 0, 30);
                    jiantou.setImageResource(R.drawable.jiantoutop);
                break;
            case R.id.addworks:
                //创建作品
                Intent intent=new Intent(getActivity(), CartActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.popup_del:
                // Tag "0" matches no radio button, so the next popup opens with none checked;
                // datas is then replaced with every local work for uid.
                tv_header.setTag("0");
                datas.clear();
                datas.addAll(Utils.GetAllMyWork(getActivity(), uid));
                if (mAdatper != null) {
                    mAdatper.notifyDataSetChanged();
                }
                popupWindow.dismiss();
                // Only this branch updates the empty state; a filter that matches nothing leaves
                // the list visible with no rows.
                Myworkisnull();
                break;
            case R.id.popup_confirm:
                // getCheckedRadioButtonId returns -1 when nothing is checked, so the positive test
                // means the user chose a type.
                int currentBookType = mPhotoBook.getCheckedRadioButtonId();
                if (currentBookType > 0) {
                    RadioButton currentBookBtn = inflate.findViewById(currentBookType);
                    // The button's label decides the filter in screen, so the three labels in
                    // popup_dialog must match the strings compared there.
                    String currentBooktype = currentBookBtn.getText().toString();
                    Toast.makeText(getActivity(), "当前选择"+currentBooktype,Toast.LENGTH_SHORT).show();
                    datas.clear();
                    datas.addAll(screen(currentBooktype));
                    if (mAdatper != null) {
                        mAdatper.notifyDataSetChanged();
                    }
                    popupWindow.dismiss();
                }else {
                    Toast.makeText(getActivity(),"请选择筛选条件",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
    /**
     * Maps a type label to its product type codes and sets the tag that preselects the popup next
     * time; for example "对折写真本" sets tag "3" and queries codes 3600, 3601 and 3602. An unknown
     * label returns an empty list and leaves the tag unchanged.
     */
    private List<MyWork> screen(String Name){
        List<MyWork> datas=new ArrayList<>();
        if (Name.equals("软皮映画本")){
            tv_header.setTag("1");
            String[] strings={"1000","1001","1005"};
            datas=select(strings);
        }else if (Name.equals("精装摄影集")){
            tv_header.setTag("2");
           String[] strings={"1004","3100","3102","1009","3200","3201","3202"};
            datas=select(strings);
        }else if (Name.equals("对折写真本")){
            tv_header.setTag("3");
           String[] strings={"3600","3601","3602"};
            datas=select(strings);
        }
        return datas;
    }

    /**
     * Runs one cardstate query per code on the _type column and joins the rows in code order. An
     * exception, such as bad JSON in SetData, stops the remaining codes but keeps the rows already
     * added; the database is closed in finally in every case.
     */
    private List<MyWork> select(String[] Type){
        List<MyWork> datas=new ArrayList<>();
        DBManager dbManager=new DBManager(getActivity());
        dbManager.open();
        try {
            for (int i = 0; i < Type.length; i++) {
                Cursor cardstate = dbManager.find("cardstate", new String[]{"_type"}, new String[]{Type[i]}, null, null, null);
                // moveToFirst adds the first row and the moveToNext loop the rest, so each row is
                // added exactly once.
                if (cardstate.getCount()!=0){
                if(cardstate.moveToFirst())
                        SetData(datas,cardstate);
                     while (cardstate.moveToNext()){
                         SetData(datas,cardstate);
                     }
   }
                cardstate.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            dbManager.close();
        }
        return datas;
    }

    /**
     * Builds one local MyWork from the current cardstate row, reading the type through
     * Utils.gettype. Throws JSONException when _statuslist is not JSON or has no page_count, which
     * select catches.
     */
    private void SetData(List<MyWork> datas, Cursor cs) throws JSONException {
        String type = Utils.gettype(cs);
        String status = cs.getString(cs.getColumnIndex("_statuslist"));
        // The page label is the book's page_count, e.g. "20P".
        int worksPage=  new JSONObject(status).getInt("page_count");
        MyWork category=new MyWork(cs.getString(cs.getColumnIndex("_cropimg")),cs.getString(cs.getColumnIndex("_cardname")),
                type,worksPage+"P",cs.getInt(cs.getColumnIndex("_papertype")),cs.getInt(cs.getColumnIndex("_id")),cs.getInt(cs.getColumnIndex("_workid")),cs.getLong(cs.getColumnIndex("_updatetime")));
        datas.add(category);
    }

    /**
     * With items, only the list and placeholder are switched; the refresh layout keeps whatever
     * visibility it had.
     */
    private void Myworkisnull(){
        if (datas.size()==0){
            swiperefreshlayout.setVisibility(View.GONE);
            notmywork.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }else {
            notmywork.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        //事件unregister
        EventBus.getDefault().unregister(this);
    }
//获取网络作品
public void getAllWorks(int index) {
    // Posts one request for ten works on the given page. datas is cleared as soon as any response
    // arrives, so a page-1 refresh drops earlier pages and local prints before they are added
    // again.
    HttpUtils http = new HttpUtils();
    RequestParams params = new RequestParams();
    String path = MIMO.BETAURL + "UserCenter/AcquireWorksList";
    params.addBodyParameter("consumer_key", MIMO.Consumer_key);
    params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
    // The token and uid are read from sp at call time, so a login made after onCreateView is used.
    params.addBodyParameter("oauth_token", sp.getString("token", ""));
    params.addBodyParameter("user_id", sp.getString("uid", ""));
    params.addBodyParameter("pageIndex", index+"");
    params.addBodyParameter("pageCount", "10");
    params.addBodyParameter("workFrom", 3 + "");
    http.send(HttpRequest.HttpMethod.POST, path, params, new RequestCallBack<String>() {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            try {
                datas.clear();
                String body = responseInfo.result;
                JSONObject obc = new JSONObject(body);
                boolean isSuccess = obc.getBoolean("Success");
                String msg = obc.getString("Msg");
                if (isSuccess) {
                    JSONObject data = obc.getJSONObject("Data");
                    JSONArray photoBooks = data.getJSONArray("bookList");


                    for (int i = 0; i < photoBooks.length(); i++) {
                        JSONObject work = (JSONObject) photoBooks.get(i);

                        MyWork category = new MyWork();
                        String coverImgUrl = work.getString("CoverImgUrl");
                        // A non-empty CoverImgUrl is a relative path joined to the fixed host; an
                        // empty one leaves the cover as "".
                        if (coverImgUrl!=null&&!coverImgUrl.equals("")){
                            category.setBookCover("http://www.photobook.example/" + coverImgUrl);
                        }else{
                            category.setBookCover("");
                        }
                        category.setBookName(work.getString("Name"));
                        category.setPaperCount(work.getString("PageCount"));
                        category.setWorkId(work.getInt("WorkId"));
                        category.setUpdatetime(Long.parseLong(work.getString("UpdateTime")));
                        category.setBookType(work.getString("ProductName"));
                        category.setPaperType(work.getInt("PaperType"));
                        category.setId(work.getInt("ProductType"));
                        category.setProductName(work.getString("ProductName"));
                        // Type 0 marks a server work; getPhotoPrint uses 1 for local prints.
                        category.setType(0);
                        // Any entry with the same WorkId is removed first, walking backwards so
                        // removals do not shift indexes not yet checked. For ids [5, 7, 5] and a
                        // new 5, indexes 2 and 0 are removed, leaving [7], and the new 5 is
                        // appended.
                        for (int j = datas.size()-1; j>=0; j--) {
                            if (datas.get(j).getWorkId()==(category.getWorkId())){
                                datas.remove(j);
                            }
                        }
                        datas.add(category);
                    }

                    // After the server page is merged, local prints are appended and getPhotoPrint
                    // calls setRecyclerView. The list is only shown once both sources are in
                    // datas. The next page for loadData follows the one just loaded.
                    pageIndex = index + 1;
                    getPhotoPrint();
                } else {
                    // When the server reports failure, its message is shown and getPhotoPrint is
                    // not called, so the local prints are not added either.
                    swiperefreshlayout.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                swiperefreshlayout.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }
        @Override
        public void onFailure(HttpException e, String s) {
            // On a network failure the local prints are still shown: datas is emptied and
            // getPhotoPrint refills it and sets up the view. pageIndex keeps its old value.
            swiperefreshlayout.setRefreshing(false);
            swiperefreshlayout.setVisibility(View.GONE);
            datas.clear();
            getPhotoPrint();
        }
    });
}

    /**
     * Appends each print_photo row to datas without clearing it, so it must follow a step that has
     * already emptied or filled datas. The paper JSON is read with Gson, the cover is the first
     * entry of photo_list, and an exception on any row stops the remaining rows while
     * setRecyclerView still shows those already added.
     */
    private void getPhotoPrint() {
        mDbManager.open();
        Cursor cr = null;
        try {
            cr = mDbManager.findAll("print_photo", null);
            if (cr != null && cr.getCount() > 0) {
                Gson gson = new Gson();
                cr.moveToFirst();
                while (!cr.isAfterLast()) {
                    MyWork category=new MyWork();
                    category.setType(1);
                    String pa = cr.getString(cr.getColumnIndex("paper"));
                    Paper paper=gson.fromJson(pa,Paper.class);
                    category.setBookName(cr.getString(cr.getColumnIndex("name")));
                    category.setBookType(paper.getPaperName());
                    category.setWorkId(cr.getInt(cr.getColumnIndex("workid")));
                    String photo_list = cr.getString(cr.getColumnIndex("photo_list"));
                    String photo_count = cr.getString(cr.getColumnIndex("photo_count"));
                    JSONArray jar = new JSONArray(photo_count);
                    JSONArray jar1 = new JSONArray(photo_list);
                    category.setBookCover(jar1.getString(0));
                    int count = 0;
                    for (int i = 0; i < jar.length(); i++) {
                        // The photo counts are summed into the paper count, for example [2, 3, 1]
                        // gives "6". Each element must be an integer, or the cast throws and the
                        // outer catch ends the whole loop.
                        count += (Integer) jar.get(i);
                    }
                    category.setPaperCount(count + "");
                    datas.add(category);
                    cr.moveToNext();
                }
            }
            cr.close();
            isLoading=false;
            setRecyclerView();
        }catch (Exception e){
            e.printStackTrace();
            if (cr != null) {
                cr.close();
            }
            setRecyclerView();
        }
    }

    /**
     * With items, the spinner is stopped and the list shown; the adapter is made once and later
     * only notified. With no items, the adapter is dropped and the placeholder shown, so the next
     * non-empty load builds a new adapter.
     */
    private void setRecyclerView() {
        isLoading=false;
        if (datas.size() > 0) {
            swiperefreshlayout.setRefreshing(false);
            mRecyclerView.setVisibility(View.VISIBLE);
            notmywork.setVisibility(View.GONE);
            swiperefreshlayout.setVisibility(View.VISIBLE);
            if (mAdatper != null) {
                mAdatper.notifyDataSetChanged();
            }else {
                // The adapter is given the datas instance itself, so later in-place changes appear
                // after a notify.
                mAdatper = new MyWorksAdapter(datas,getActivity(), this);
                final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                mRecyclerView.setLayoutManager(linearLayoutManager);
                mRecyclerView.setAdapter(mAdatper);
                // Old listeners are cleared first so a rebuilt adapter does not stack a second
                // listener that would load pages twice.
                mRecyclerView.clearOnScrollListeners();
                mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                        // Fires when the final item is visible, no load is running and the list is
                        // scrolling down by more than 3 pixels. With 10 items, a last visible
                        // position of 9 gives 9 + 1 == 10 and a page load starts.
                        if (lastVisibleItemPosition + 1 == mAdatper.getItemCount() && !isLoading && dy > 3) {
                            // Swipe refresh is disabled so a page-1 reload cannot overlap the page
                            // load; isLoading is set now so scroll events during the one-second
                            // delay start nothing.
                            swiperefreshlayout.setEnabled(false);
                            mAdatper.isLoading=true;
                            mAdatper.notifyDataSetChanged();
                            isLoading=true;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Swipe refresh is enabled again as soon as the request is
                                    // sent, and again in each loadData callback.
                                    loadData();
                                    swiperefreshlayout.setEnabled(true);
                                }
                            },1000);
                        }

                    }
                });
            }
        }else {
            mAdatper=null;
            swiperefreshlayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            notmywork.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Sends the same request as getAllWorks but for pageIndex, and appends to datas without
     * clearing it, so local prints stay and a work already listed moves to the end with the
     * server's data. Each callback path resets isLoading and the adapter's flag; mAdatper must be
     * non-null, which holds when the call comes from the scroll listener.
     */
    private void loadData() {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        String path = MIMO.BETAURL + "UserCenter/AcquireWorksList";
        params.addBodyParameter("consumer_key", MIMO.Consumer_key);
        params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
        params.addBodyParameter("oauth_token", sp.getString("token", ""));
        params.addBodyParameter("user_id", sp.getString("uid", ""));
        params.addBodyParameter("pageIndex", pageIndex+"");
        params.addBodyParameter("pageCount", "10");
        params.addBodyParameter("workFrom", 3 + "");
        http.send(HttpRequest.HttpMethod.POST, path, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {

                    String body = responseInfo.result;
                    JSONObject obc = new JSONObject(body);
                    boolean isSuccess = obc.getBoolean("Success");
                    String msg = obc.getString("Msg");
                    if (isSuccess) {
                        JSONObject data = obc.getJSONObject("Data");
                        JSONArray photoBooks = data.getJSONArray("bookList");


                        for (int i = 0; i < photoBooks.length(); i++) {
                            JSONObject work = (JSONObject) photoBooks.get(i);

                            MyWork category = new MyWork();
                            String coverImgUrl = work.getString("CoverImgUrl");
                            if (coverImgUrl!=null&&!coverImgUrl.equals("")){
                                category.setBookCover("http://www.photobook.example/" + coverImgUrl);
                            }else{
                                category.setBookCover("");
                            }
                            category.setBookName(work.getString("Name"));
                            category.setPaperCount(work.getString("PageCount"));
                            category.setWorkId(work.getInt("WorkId"));
                            category.setUpdatetime(Long.parseLong(work.getString("UpdateTime")));
                            category.setBookType(work.getString("ProductName"));
                            category.setPaperType(work.getInt("PaperType"));
                            category.setId(work.getInt("ProductType"));
                            category.setProductName(work.getString("ProductName"));
                            category.setType(0);
                            for (int j = datas.size()-1; j>=0; j--) {
                                if (datas.get(j).getWorkId()==(category.getWorkId())){
                                    datas.remove(j);
                                }
                            }
                            datas.add(category);
                        }
                        mAdatper.isLoading=false;
                        swiperefreshlayout.setEnabled(true);
                        // pageIndex moves on only after a successful page, so a failed load asks
                        // for the same page on the next scroll.
                        pageIndex++;
                        isLoading=false;
                        setRecyclerView();
                    } else {
                        // On a refused request datas is left as it was; the flags are reset and
                        // the adapter notified so its loading state is cleared.
                        isLoading=false;
                        mAdatper.isLoading=false;
                        swiperefreshlayout.setEnabled(true);
                        mAdatper.notifyDataSetChanged();
                        Toast.makeText(getActivity(), msg,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    isLoading=false;
                    mAdatper.isLoading=false;
                    swiperefreshlayout.setEnabled(true);
                    mAdatper.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure resets the same state as a refused request and keeps the
                // current rows.
                isLoading=false;
                mAdatper.isLoading=false;
                swiperefreshlayout.setEnabled(true);
                mAdatper.notifyDataSetChanged();
            }
        });
    }

    /**
     * Shows the empty placeholder and drops the adapter without touching datas; the next non-empty
     * setRecyclerView then creates a new adapter.
     */
    public void setNullData(){
        mAdatper=null;
        swiperefreshlayout.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        notmywork.setVisibility(View.VISIBLE);
    }

}
