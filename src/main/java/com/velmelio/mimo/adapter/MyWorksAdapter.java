/*
 * Shows the signed-in user's saved works as cards in a RecyclerView, with a loading footer after
 * the last card, and runs the actions offered on each card. Binding reads a cover image from the
 * local "cardstate" table and picks the card layout from the work's type and book type. Taps on
 * the card buttons and popup items all go to onClick, which uses the position stored in the view's
 * tag to find the work. Delete, copy and edit first POST to the server, then bring the shared work
 * list and the local tables in line with the server's reply. Print either adds a type 1 work to
 * the local "shopping_cart" table or opens PhotoBooksActivity.
 */
package com.velmelio.mimo.adapter;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.velmelio.mimo.R;
import com.velmelio.mimo.activity.PhotoBooksActivity;
import com.velmelio.mimo.bean.MyWork;
import com.velmelio.mimo.bean.Paper;
import com.velmelio.mimo.commom.DBManager;
import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.commom.MIMO;
import com.velmelio.mimo.fragment.MyWorksFragment;
import com.velmelio.mimo.util.CustomProgress;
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
 * Every action button in a card and both items in the more popup use this adapter as their click
 * listener, so onClick tells them apart by view id and reads the row position back from the string
 * stored in the view's tag.
 */
public class MyWorksAdapter  extends RecyclerView.Adapter<MyWorksAdapter.ViewHolder> implements View.OnClickListener{

    private Context context;
    /**
     * The caller's own list is kept here, not a copy, so removals after a delete and the
     * clear-and-refill after a copy also change the list the caller holds.
     */
    private List<MyWork> mDatas;
    /**
     * Set again from the parent's context each time onCreateViewHolder runs.
     */
    private LayoutInflater mInflater;
    //底部布局
    private static final int TYPE_FOOTER = 1;
    //item类型
    private static final int TYPE_ITEM = 0;
    //是否加载更多
    public boolean isLoading;
    /**
     * Holds the "data" preferences file, the same file whose "token" and "uid" entries the request
     * builders read.
     */
    private SharedPreferences       sp;
    /**
     * Opened once in the constructor and reused for cover lookups while binding, for adding print
     * works to the cart, and for syncing book data in editWorks. The two delete actions and copy
     * use a separate DBManager created in onClick.
     */
    private final DBManager         mDbManager;
    /**
     * Holds the popup last shown by the more button. The copy and popup-delete success handlers
     * dismiss whatever popup this field points to at that time.
     */
    private PopupWindow             popupWindow;
    /**
     * Its setNullData is called when a delete from the popup leaves the list empty.
     */
    private MyWorksFragment         fragment;

    /**
     * The database is opened here, before any binding, because onBindViewHolder queries it for
     * every card.
     */
    public MyWorksAdapter(List<MyWork> mDatas, Context context, MyWorksFragment fragment) {
        this.mDatas = mDatas;
        this.context = context;
        sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        this.fragment = fragment;
        mDbManager = new DBManager(context);
        mDbManager.open();
    }

    /**
     * Callback for taps and long taps on a row at a given position. The listener is stored through
     * setOnItemClickListener.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }



    /**
     * 创建ViewHolder
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the parent's context so the inflated views take the RecyclerView's theme.
        mInflater = LayoutInflater.from(parent.getContext());
        // 根据布局文件myworks_cardview.xml生成视图对象
        //进行判断显示类型，来创建返回不同的View
        if (viewType == TYPE_ITEM) {
            return new ViewHolder(mInflater.inflate(R.layout.myworks_cardview, parent,false));
        } else if (viewType == TYPE_FOOTER) {
            return new ViewHolder(mInflater.inflate(R.layout.item_loading, parent,false));
        }

        // Reached only for a view type other than the two that getItemViewType returns.
        return null;
    }

    /**
     * 绑定ViewHolder
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int i) {
        // Positions 0 to size-1 are works. The single position after them is the footer that
        // getItemCount adds.
        if (i <= mDatas.size() - 1) {
            final MyWork category = mDatas.get(i);
            String coverImage = null;
            Cursor cur = null;
            try {
                // Looks up the local state row for this work by _workid. Its _cropimg column holds
                // a JSON array whose first entry is used as the cover. Any failure, such as a
                // missing row, bad JSON or an empty array, is caught and leaves coverImage null.
                cur = mDbManager.find("cardstate", new String[]{"_workid"}, new String[]{String.valueOf("" + category.getWorkId())}, null, null, null);
                if (cur.getCount() > 0) {
                    String bitmapStr = cur.getString(cur.getColumnIndex("_cropimg"));
                    JSONArray jar = new JSONArray(bitmapStr);
                    coverImage = jar.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
            // With no usable cover, Glide gets a null or empty source and shows the "none"
            // drawable through error(). The frame image behind the cover is hidden in that case.
            if (coverImage!=null && !coverImage.equals("")) {
                Glide.with(context).load(coverImage).into(holder.bookCover);
                holder.bookcoverbg.setVisibility(View.VISIBLE);
            }else{
                Glide.with(context).load(coverImage).error(R.drawable.none).into(holder.bookCover);
                holder.bookcoverbg.setVisibility(View.INVISIBLE);
            }
            // Works of type 1 get the stacked background, the portrait size and a print label
            // before the book type. Only delete and print are shown; edit and more are hidden.
            if (category.getType()==1){
                try {

                    ViewGroup.LayoutParams bookCoverpara = holder.bookCover.getLayoutParams();
                    holder.bookcoverbg.setBackgroundResource(R.mipmap.diejia);
                    bookCoverpara.width = context.getResources().getDimensionPixelOffset(R.dimen.shubg_width);
                    bookCoverpara.height = context.getResources().getDimensionPixelOffset(R.dimen.shubg_height);
                    holder.bookCover.setLayoutParams(bookCoverpara);
                    holder.bookName.setText(category.getBookName());
                    holder.bookType.setText("冲印-"+category.getBookType());
                    holder.paperCount.setText(category.getPaperCount());
                    holder.ll_edit.setVisibility(View.GONE);
                    holder.ll_more.setVisibility(View.GONE);
                    holder.ll_del.setVisibility(View.VISIBLE);
                    holder.editleftview.setVisibility(View.GONE);
                    holder.moreleftview.setVisibility(View.GONE);
                    // The position is stored as a string tag so onClick can get the MyWork back
                    // with Integer.parseInt. ll_more is tagged even though it is hidden here.
                    holder.ll_more.setTag(i + "");
                    holder.ll_print.setTag(i + "");
                    holder.ll_del.setTag(i + "");
                    // For type 1 works the count label reads as a photo count instead of a page
                    // count.
                    holder.paper_tv.setText("  照片数量：");
                    // Only delete and print get listeners for type 1, matching the buttons left
                    // visible.
                    holder.ll_del.setOnClickListener(this);
                    holder.ll_print.setOnClickListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else {
                // Other works pick a frame and cover size from a marker character in the book
                // type. indexOf(...) > 0 means the marker must come after the first character: for
                // a type such as "X方", indexOf gives 1 and the square frame is used, while for
                // "方X" it gives 0 and that branch is skipped. The checks run in a fixed order:
                // square, then landscape, then portrait.
                ViewGroup.LayoutParams bookCoverpara = holder.bookCover.getLayoutParams();
                if (category.getBookType().indexOf("方") > 0) {
                    holder.bookcoverbg.setBackgroundResource(R.mipmap.fangbg);
                    bookCoverpara.width = context.getResources().getDimensionPixelOffset(R.dimen.fangbg_width);
                    bookCoverpara.height = context.getResources().getDimensionPixelOffset(R.dimen.fangbg_height);
                } else if (category.getBookType().indexOf("横") > 0) {
                    holder.bookcoverbg.setBackgroundResource(R.mipmap.hengbg);
                    bookCoverpara.width = context.getResources().getDimensionPixelOffset(R.dimen.hengbg_width);
                    bookCoverpara.height = context.getResources().getDimensionPixelOffset(R.dimen.hengbg_height);
                } else if (category.getBookType().indexOf("竖") > 0) {
                    holder.bookcoverbg.setBackgroundResource(R.mipmap.shubg);
                    bookCoverpara.width = context.getResources().getDimensionPixelOffset(R.dimen.shubg_width);
                    bookCoverpara.height = context.getResources().getDimensionPixelOffset(R.dimen.shubg_height);
                }
                // Unlike type 1, no print prefix is added here, so the book type is shown as
                // stored.
                holder.bookName.setText(category.getBookName());
                holder.bookType.setText(category.getBookType());
                holder.paperCount.setText(category.getPaperCount());
                // These works show edit, more and print but hide delete; deleting them goes
                // through the more popup instead.
                holder.ll_edit.setVisibility(View.VISIBLE);
                holder.ll_more.setVisibility(View.VISIBLE);
                holder.ll_del.setVisibility(View.GONE);
                holder.editleftview.setVisibility(View.VISIBLE);
                holder.moreleftview.setVisibility(View.GONE);
                // ll_del is not tagged or given a listener here, because it is hidden for this
                // kind of work.
                holder.ll_edit.setTag(i + "");
                holder.ll_more.setTag(i + "");
                holder.ll_print.setTag(i + "");
                holder.ll_more.setOnClickListener(this);
                holder.ll_print.setOnClickListener(this);
                holder.ll_edit.setOnClickListener(this);
            }
        }else {
            //显示加载更多
            if(isLoading){
                // The footer's loading row follows the public isLoading flag, which is read each
                // time the footer is bound.
                holder.ll_loading.setVisibility(View.VISIBLE);
            }else{
                holder.ll_loading.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // An empty list gives 0, so no footer is shown at all. For n works the count is n + 1, and
        // the extra slot is the footer.
        if (mDatas.size()==0){
            return 0;
        }
        return mDatas.size()+1;
    }

    @Override
    public void onClick(final View v) {
        // A separate DBManager for the delete and copy actions. Each of those branches opens it
        // itself before use.
        final DBManager db = new DBManager(context);
        switch (v.getId()) {
            // Delete button shown only on type 1 cards. It asks for confirmation in a custom
            // dialog and then asks the server to remove the work.
            case R.id.ll_del:
                final String cydeltag = (String) v.getTag();
                final MyWork cydelmyWork = mDatas.get(Integer.parseInt(cydeltag));
                db.open();
                final AlertDialog dlg1 = new AlertDialog.Builder(context).create();
                dlg1.show();
                Window window1 = dlg1.getWindow();
                window1.setContentView(R.layout.createdialog2);
                TextView message1=window1.findViewById(R.id.message);
                TextView message21=window1.findViewById(R.id.message2);
                LinearLayout cancel1=window1.findViewById(R.id.cancel);
                LinearLayout confirm1=window1.findViewById(R.id.confirm);
                message1.setText("删除作品后无法恢复");
                message21.setText("是否继续？");
                confirm1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SharedPreferences datasp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
                        RequestParams params = new RequestParams();
                        params.addBodyParameter("consumer_key", MIMO.Consumer_key);
                        params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
                        params.addBodyParameter("oauth_token", datasp.getString("token", ""));
                        params.addBodyParameter("WorkId", ""+cydelmyWork.getWorkId());
                        params.addBodyParameter("user_id", datasp.getString("uid", ""));
                        params.addBodyParameter("versionName", GetApp.versionName);
                        params.addBodyParameter("mobileType", "1");
                        HttpUtils utils = new HttpUtils();
                        utils.send(HttpRequest.HttpMethod.POST, MIMO.BETAURL + "UserCenter/RemoveWorkById", params, new RequestCallBack<String>() {
                            @Override
                            public void onStart() {
                                super.onStart();
                                CustomProgress.show(context, "请稍候...", false, false, null);
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> msg) {
                                try {
                                    JSONObject jsonObject = new JSONObject(msg.result);
                                    boolean success = jsonObject.getBoolean("Success");
                                    if (success) {
                                        Toast.makeText(context, jsonObject.getString("Msg"), Toast.LENGTH_LONG).show();
                                        EventBus.getDefault().post("Refresh");
                                        dlg1.dismiss();
                                        try {
                                            if (db.delete("print_photo", "_id", cydelmyWork.getId()) >= 1) {
                                                Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                                                mDatas.remove(Integer.parseInt((String) v.getTag()));
                                                MyWorksAdapter.this.notifyDataSetChanged();
                                                EventBus.getDefault().post("Refresh");
                                            } else {
                                                Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }else {
                                        // A reply with Success false shows the server's message
                                        // and leaves the dialog open so the user can cancel.
                                        Toast.makeText(context, jsonObject.getString("Msg"), Toast.LENGTH_LONG).show();
                                    }
                                    // Skipped if parsing the reply throws, because the catch below
                                    // only logs.
                                    CustomProgress.disms();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            @Override
                            public void onFailure(HttpException exception, String msg) {
                                // Network failures show the library's message text and close the
                                // progress dialog, but leave the confirmation dialog open.
                                Toast.makeText(context, msg.toString(), Toast.LENGTH_LONG).show();
                                CustomProgress.disms();
                            }
                        });
                    }
                });
                cancel1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg1.dismiss();
                    }
                });
                break;
            // Edit needs external storage read and write access on API 23 and above. If either
            // permission is missing, a toast asks the user to grant it in system settings and
            // nothing is requested.
            case R.id.ll_edit:
                String tag = (String) v.getTag();
                final MyWork myWork = mDatas.get(Integer.parseInt(tag));
                //判断Android 6.0以上版本的权限
                if(Build.VERSION.SDK_INT>=23){
                    boolean isAllGranted = checkPermissionAllGranted(
                            new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            }
                    );
                    if(isAllGranted){
                        editWorks(myWork);
                    }else{
                        Toast.makeText(context,"请前往手机设置，应用列表开启读写内存权限！",Toast.LENGTH_LONG).show();
                    }
                }else{
                    editWorks(myWork);
                }
                break;
            // Copy item from the more popup. Its tag was copied from the more button, so it holds
            // the same row position.
            case R.id.copy:
                String copytag = (String) v.getTag();
                final MyWork copymyWork = mDatas.get(Integer.parseInt(copytag));
                final SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
                RequestParams copyparams = new RequestParams();
                copyparams.addBodyParameter("consumer_key", MIMO.Consumer_key);
                copyparams.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
                copyparams.addBodyParameter("oauth_token", sp.getString("token", ""));
                copyparams.addBodyParameter("WorkId", ""+copymyWork.getWorkId());
                copyparams.addBodyParameter("user_id", sp.getString("uid", ""));
                copyparams.addBodyParameter("versionName", GetApp.versionName);
                copyparams.addBodyParameter("mobileType", "1");
                HttpUtils utilss = new HttpUtils();
                // The server copies the work first and returns NewWorkId in Data. Only then is the
                // local state row duplicated under that id.
                utilss.send(HttpRequest.HttpMethod.POST, MIMO.BETAURL + "UserCenter/CopyWork", copyparams, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        CustomProgress.show(context, "请稍候...", false, false, null);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> msg) {
                        try {
                            JSONObject jsonObject = new JSONObject(msg.result);
                            boolean success = jsonObject.getBoolean("Success");
                            if (success) {
                                int newWorkid = jsonObject.getJSONObject("Data").getInt("NewWorkId");
                                db.open();
                                // The local source row is looked up by its _workid. Only a result of
                                // exactly one row is copied, so zero or several matches end in the
                                // "sorry" toast with nothing inserted.
                                Cursor cs = db.findById("cardstate", "_workid", copymyWork.getWorkId(), null);
                                if (cs.getCount() == 1) {
                                    ContentValues value = new ContentValues();
                                    // Runs once, since exactly one row was matched. All state
                                    // columns are carried over, a suffix is added to _cardname and
                                    // _workid is replaced with the server's new id.
                                    while (cs.moveToNext()) {
                                        value.put("_statuslist", cs.getString(cs.getColumnIndex("_statuslist")));
                                        value.put("_cropimg", cs.getString(cs.getColumnIndex("_cropimg")));
                                        value.put("_numlist", cs.getString(cs.getColumnIndex("_numlist")));
                                        value.put("_cardname", cs.getString(cs.getColumnIndex("_cardname")) + "-附件");
                                        value.put("_type", cs.getInt(cs.getColumnIndex("_type")));
                                        value.put("_binding", cs.getInt(cs.getColumnIndex("_binding")));
                                        value.put("_cover", cs.getInt(cs.getColumnIndex("_cover")));
                                        value.put("_papertype", cs.getInt(cs.getColumnIndex("_papertype")));
                                        value.put("_workid", newWorkid);
                                    }

                                    // After a successful insert the whole list is reloaded from
                                    // Utils.GetAllMyWork for the stored uid, not patched in place,
                                    // so the copy shows up wherever that query places it.
                                    if (db.insert("cardstate", null, value) >= 1) {
                                        mDatas.clear();
                                        mDatas.addAll(Utils.GetAllMyWork(context, sp.getString("uid", "")));
                                        MyWorksAdapter.this.notifyDataSetChanged();
                                        popupWindow.dismiss();
                                        Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(context, "复制失败", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(context, "抱歉！！！！", Toast.LENGTH_SHORT).show();
                                }
                                cs.close();
                            }
                            // A Success false reply only closes the progress dialog, with no
                            // message to the user.
                            CustomProgress.disms();
                        } catch (Exception e) {
                            e.printStackTrace();
                            CustomProgress.disms();
                            Toast.makeText(context, "请重试！！！！", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        CustomProgress.disms();
                        Toast.makeText(context, msg.toString(), Toast.LENGTH_LONG).show();
                    }
                });
                break;
            // Print button. Type 1 works are copied straight into the shopping cart from the local
            // print_photo row. Other works open the book editor in print mode.
            case R.id.ll_print:
                String printtag = (String) v.getTag();
                final MyWork printmyWork = mDatas.get(Integer.parseInt(printtag));
                if (printmyWork.getType() == 1) {
                    Cursor cursor = null;
                    try {
                        // Type 1 cart rows are found by the server work id in the workid column.
                        // The delete path above removes print_photo rows by their _id instead.
                        cursor = mDbManager.find("print_photo", new String[]{"workid"}, new String[]{String.valueOf(printmyWork.getWorkId())}, null, null, null);
                        if (cursor.getCount() > 0) {
                            Gson gson = new Gson();
                            String strPaper = cursor.getString(cursor.getColumnIndex("paper"));
                            // The paper column holds JSON for a Paper. Its paper id and product id
                            // become the cart row's papertype and type.
                            Paper paper = gson.fromJson(strPaper, Paper.class);
                            ContentValues values = new ContentValues();
                            // photo_list_md5 and photo_list are both copied. The cart row's page
                            // count is the number of entries in the photo_list JSON array; for
                            // example, an array of 24 paths gives page 24.
                            values.put("photo_list", cursor.getString(cursor.getColumnIndex("photo_list_md5")));
                            values.put("xml_text", cursor.getString(cursor.getColumnIndex("xml_text")));
                            values.put("allphoto_list", cursor.getString(cursor.getColumnIndex("photo_list")));
                            JSONArray jar = new JSONArray(cursor.getString(cursor.getColumnIndex("photo_list")));
                            values.put("papertype", paper.getPaperId());
                            values.put("type", paper.getProductId());
                            // Print cart rows always use binding 10.
                            values.put("binding", 10);
                            values.put("_printworkid", cursor.getInt(cursor.getColumnIndex("printworkid")));
                            values.put("page", jar.length());
                            values.put("print_photo_count", cursor.getString(cursor.getColumnIndex("photo_count")));
                            values.put("_workid", printmyWork.getWorkId());
                            values.put("name", "我的冲印" + printmyWork.getWorkId());
                            mDbManager.insert("shopping_cart", null, values);
                            Toast.makeText(context, "加入购物车成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "加入购物车失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } else {
                    Intent printintent = new Intent(context, PhotoBooksActivity.class);
                    printintent.putExtra("id", printmyWork.getWorkId());
                    printintent.putExtra("print", "print");
                    // getType turns the numeric paper type into a name. Unknown ids become an
                    // empty string.
                    printintent.putExtra("paperType", getType(printmyWork.getPaperType()));
                    context.startActivity(printintent);
                }
                break;
            // Builds a fresh popup with copy and delete items each time. Both items get this
            // button's position tag and use this adapter as their listener, so their taps return
            // to onClick.
            case R.id.ll_more:
                View popview = View.inflate(context, R.layout.morepop, null);
                TextView tv_copy = popview.findViewById(R.id.copy);
                tv_copy.setOnClickListener(this);
                tv_copy.setTag((String) v.getTag());
                TextView tv_del = popview.findViewById(R.id.del);
                tv_del.setTag((String) v.getTag());
                tv_del.setOnClickListener(this);
                popupWindow = new PopupWindow(popview);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                // Setting a background lets the popup be closed by an outside touch or the back
                // key on older platform versions. Focusable lets it take key events.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                WindowManager systemService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

                popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
                popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);


                // measure(0, 0) passes UNSPECIFIED specs, so the popup's natural size is known
                // before it is shown and can be used to place it.
                popview.measure(0,0);
                int popupWidth = popview.getMeasuredWidth();
                int popupHeight = popview.getMeasuredHeight();

                int[] location = new int[2];
                // Screen coordinates of the more button. The popup is placed from these, not
                // relative to the button's parent.
                v.getLocationOnScreen(location);

                // 弹窗显示在按钮正上方并水平居中
                popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, (location[0] + v.getWidth() / 2)-popupWidth/2,
                        location[1]-popupHeight);
                break;
            // Delete item from the more popup. It shares the dialog and request with the card
            // delete button, but only changes the in-memory list and does not touch any local
            // table.
            case R.id.del:
                final String deltag = (String) v.getTag();
                final MyWork delmyWork = mDatas.get(Integer.parseInt(deltag));
                final AlertDialog dlg = new AlertDialog.Builder(context).create();
                dlg.show();
                Window window = dlg.getWindow();
                window.setContentView(R.layout.createdialog2);
                TextView message=window.findViewById(R.id.message);
                TextView message2=window.findViewById(R.id.message2);
                LinearLayout cancel=window.findViewById(R.id.cancel);
                LinearLayout confirm=window.findViewById(R.id.confirm);
                message.setText("删除作品后无法恢复");
                message2.setText("是否继续？");
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SharedPreferences datasp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
                        RequestParams params = new RequestParams();
                        params.addBodyParameter("consumer_key", MIMO.Consumer_key);
                        params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
                        params.addBodyParameter("oauth_token", datasp.getString("token", ""));
                        params.addBodyParameter("WorkId", ""+delmyWork.getWorkId());
                        params.addBodyParameter("user_id", datasp.getString("uid", ""));
                        params.addBodyParameter("versionName", GetApp.versionName);
                        params.addBodyParameter("mobileType", "1");
                        HttpUtils utils = new HttpUtils();
                        utils.send(HttpRequest.HttpMethod.POST, MIMO.BETAURL + "UserCenter/RemoveWorkById", params, new RequestCallBack<String>() {
                            @Override
                            public void onStart() {
                                super.onStart();
                                CustomProgress.show(context, "请稍后...", false, false, null);
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> msg) {
                                try {
                                    JSONObject jsonObject = new JSONObject(msg.result);
                                    boolean success = jsonObject.getBoolean("Success");
                                    // The removed position comes from the tag set when the popup
                                    // was built. Both the dialog and the popup are closed, and the
                                    // fragment is told once the last work is gone.
                                    if (success) {
                                        Toast.makeText(context, jsonObject.getString("Msg"), Toast.LENGTH_LONG).show();
                                        EventBus.getDefault().post("Refresh");
                                        String position = (String) v.getTag();
                                        mDatas.remove(Integer.parseInt(position));
                                        MyWorksAdapter.this.notifyDataSetChanged();
                                        dlg.dismiss();
                                        popupWindow.dismiss();
                                        if (mDatas.size()==0){
                                            fragment.setNullData();
                                        }
                                    }else {
                                        Toast.makeText(context, jsonObject.getString("Msg"), Toast.LENGTH_LONG).show();
                                        // The server's refusal closes the dialog here, unlike the
                                        // card delete button, which keeps its dialog open.
                                        dlg.dismiss();
                                    }
                                    CustomProgress.disms();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A reply that cannot be parsed closes the dialog but leaves
                                    // the progress indicator up, because disms comes after the
                                    // throwing code.
                                    dlg.dismiss();
                                }
                            }
                            @Override
                            public void onFailure(HttpException exception, String msg) {
                                Toast.makeText(context, msg.toString(), Toast.LENGTH_LONG).show();
                                CustomProgress.disms();
                                dlg.dismiss();
                            }
                        });
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg.dismiss();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the work's book data from the server and opens PhotoBooksActivity for it. When the
     * server holds XML content, the local cardstate row is first inserted or refreshed. This body
     * leaves out the versionName and mobileType fields that the other requests send.
     */
    private void editWorks(final MyWork myWork) {
        SharedPreferences datasp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        RequestParams param = new RequestParams();
        param.addBodyParameter("consumer_key", MIMO.Consumer_key);
        param.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
        param.addBodyParameter("oauth_token", datasp.getString("token", ""));
        param.addBodyParameter("user_id", datasp.getString("uid", ""));
        param.addBodyParameter("WorkId", ""+myWork.getWorkId());
        HttpUtils util = new HttpUtils();
        util.send(HttpRequest.HttpMethod.POST, MIMO.BETAURL + "UserCenter/AcquireBookData", param, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        CustomProgress.show(context, "请稍后...", false, false, null);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> msg) {
                        try {
                            JSONObject jsonObject = new JSONObject(msg.result);
                            boolean success = jsonObject.getBoolean("Success");
                            String msgdata = jsonObject.getString("Msg");
                            if (!success) {
                                Toast.makeText(context, msgdata,  Toast.LENGTH_LONG).show();
                            }else {
                                JSONObject data = jsonObject.getJSONObject("Data");
                                String xmlText = data.getString("XmlText");
                                long updateTime = data.getLong("UpdateTime");
                                String binding = data.getString("OptionBinding");
                                String cover = data.getString("OptionCover");
                                String type = data.getString("ProductType");
                                String paperType = data.getString("OptionPaper");
                                // An empty XmlText means the server has no saved layout. The
                                // editor is then opened without any database change.
                                if (!xmlText.equals("")) {
                                    JSONArray photos = data.getJSONArray("photos");
                                    ArrayList<String> paths = new ArrayList<>();
                                    for (int i = 0; i < photos.length(); i++) {
                                        JSONObject photo = (JSONObject) photos.get(i);
                                        // The photo paths are built and turned into JSON only for
                                        // the log line below. They are not stored in cValues.
                                        paths.add("http://www.printshop.example/"+photo.getString("src"));
                                    }
                                    Gson gson = new Gson();
                                    String s = gson.toJson(paths);
                                    Log.e("xxxx",s);
                                    ContentValues cValues=new ContentValues();
                                    cValues.put("_statuslist", xmlText);
                                    // _updatetime is set from Utils.getdate(), not from the
                                    // server's UpdateTime. Later comparisons read this column back
                                    // as a long.
                                    String updatetime = Utils.getdate();
                                    cValues.put("_updatetime", updatetime);
                                    cValues.put("_workid", myWork.getWorkId());
                                    cValues.put("_cardname", myWork.getBookName());
                                    cValues.put("_binding", binding);
                                    cValues.put("_cover",cover);
                                    cValues.put("_type", type);
                                    cValues.put("_papertype", paperType);
                                    Intent intent = new Intent(context,PhotoBooksActivity.class);
                                    Cursor cr = null;
                                    try {
                                        cr = mDbManager.find("cardstate", new String[]{"_workid"}, new String[]{String.valueOf(myWork.getWorkId())}, null, null, null);
                                        if (cr != null && cr.getCount() > 0) {
                                            String _updatetime = cr.getString(cr.getColumnIndex("_updatetime"));
                                            long time;
                                            // A missing or empty local time counts as 1, so any
                                            // server UpdateTime above 1 forces an update. If the
                                            // stored text is not a number, the parse throws and
                                            // the catch below skips the update, but the editor
                                            // still opens.
                                            if (_updatetime!=null&&!"".equals(_updatetime)){
                                                time = Long.parseLong(_updatetime);
                                            }else {
                                                time=1;
                                            }
                                            // 服务端数据较新时更新本地记录
                                            if (updateTime > time) {
                                                boolean update = mDbManager.update("cardstate", new String[]{"_workid"}, new String[]{String.valueOf(myWork.getWorkId())}, cValues);
                                                if (!update) {
                                                    CustomProgress.disms();
                                                    // A failed update stops here without opening the
                                                    // editor.
                                                    return;
                                                } else {
                                                    intent.putExtra("isUpData", true);
                                                }
                                            }
                                        } else {
                                            // With no local row, the server data is inserted as a
                                            // new row. The result is only logged, and the editor
                                            // opens either way.
                                            long insert = mDbManager.insert("cardstate", null, cValues);
                                            Log.e("xxxx",insert + "");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        if (cr != null) {
                                            cr.close();
                                        }
                                    }
                                    intent.putExtra("id",myWork.getWorkId());
                                    intent.putExtra("paperType",getType(myWork.getPaperType()));
                                    // product_type carries the server's ProductType.
                                    intent.putExtra("product_type",Integer.parseInt(type));
                                    context.startActivity(intent);
                                } else {
                                    Intent intent = new Intent(context,PhotoBooksActivity.class);
                                    intent.putExtra("id",myWork.getWorkId());
                                    intent.putExtra("paperType",getType(myWork.getPaperType()));
                                    intent.putExtra("product_type",Integer.parseInt(type));
                                    context.startActivity(intent);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The progress dialog is dismissed after JSON errors too.
                        CustomProgress.disms();
                    }

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        Toast.makeText(context, "网络连接失败，请检查网络", Toast.LENGTH_LONG).show();
                        CustomProgress.disms();
                    }
                });
    }

    /**
     * Maps the three known paper ids, 3, 11 and 13, to their display names. Any other id gives an
     * empty string, and that empty string is what print and edit pass as the paperType extra.
     */
    public String getType(int type) {
        String strtype = "";
        if (type == 3) {
            strtype = "德国古楼纸";
        } else if (type == 11) {
            strtype = "触感艺术纸";
        } else if (type == 13) {
            strtype = "厚磅艺术纸";
        }
        return strtype;
    }


    /**
     * With 3 works getItemCount is 4, so position 3 is the footer and positions 0 to 2 are cards.
     * For an empty list there are no positions, so this is never asked.
     */
    @Override
    public int getItemViewType(int position) {
        //最后一个item设置为footerView
        return position + 1 == getItemCount() ? TYPE_FOOTER : TYPE_ITEM;
    }

    /**
     * 检查是否已经授予权限集合中的所有权限
     */
    private boolean checkPermissionAllGranted(String[] permissions) {
        // An empty array passes the loop and counts as all granted. The first missing permission
        // ends the check.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                // 只要有一个权限没有被授予, 则直接返回 false
                return false;
            }
        }
        return true;
    }

    /**
     * Holds views from either layout. On a footer only ll_loading and pb are found, and on a card
     * ll_loading is null, which is why binding touches ll_loading only for the footer position.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView bookCover;
        ImageView bookcoverbg;
        TextView bookName;
        TextView bookType;
        TextView paperCount;
        TextView paper_tv;
        View editleftview;
        /**
         * Looked up but not changed by any binding code in this adapter.
         */
        View printleftview;
        View moreleftview;
        LinearLayout ll_edit,ll_more,ll_print,ll_del;
        ProgressBar pb;
        LinearLayout ll_loading;

        public ViewHolder(View itemView) {
            super(itemView);
            bookCover = itemView.findViewById(R.id.bookcover);
            bookcoverbg = itemView.findViewById(R.id.bookcoverbg);
            bookName = itemView.findViewById(R.id.bookName);
            bookType = itemView.findViewById(R.id.bookType);
            paper_tv = itemView.findViewById(R.id.paper_tv);
            paperCount=itemView.findViewById(R.id.papercount);
            ll_edit = itemView.findViewById(R.id.ll_edit);
            ll_more = itemView.findViewById(R.id.ll_more);
            ll_print = itemView.findViewById(R.id.ll_print);
            ll_del = itemView.findViewById(R.id.ll_del);
            editleftview = itemView.findViewById(R.id.editleftview);
            printleftview = itemView.findViewById(R.id.printleftview);
            moreleftview = itemView.findViewById(R.id.moreleftview);
            pb = itemView.findViewById(R.id.progressBar);
            // Footer row whose visibility follows isLoading.
            ll_loading  = itemView.findViewById(R.id.ll_loading);
        }
    }
}
