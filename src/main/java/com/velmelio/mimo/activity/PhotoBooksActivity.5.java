package com.velmelio.mimo.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velmelio.mimo.R;
import com.velmelio.mimo.bean.PhotoBookBean.Page;
import com.velmelio.mimo.bean.PhotoBookBean.PhotoBook;
import com.velmelio.mimo.commom.DBManager;
import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.commom.MIMO;
import com.velmelio.mimo.handbook.PhotoBookBean;
import com.velmelio.mimo.handbook.PhotoBooksAdapter;
import com.velmelio.mimo.handbook.PreviewAdapter;
import com.velmelio.mimo.util.CustomProgress;
import com.velmelio.mimo.util.UploadService;
import com.lidroid.xutils.HttpUtils_2;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Editor screen for a photo book. It shows page thumbnails, switches sort mode and offers page
 * counts, and writes each edit to the "cardstate" row and the server.
 */
public class PhotoBooksActivity extends BaseActivity implements View.OnClickListener, PhotoBooksAdapter.PbCallBack, ViewPager.OnPageChangeListener {

    private String coverType;
    private String paperType;
    private String sizeType;
    private int mPaperType;
    private ArrayList<String> allMD5;
    private ArrayList<String> allPhoto;
    public boolean isSort;
    private TextView addpage_iv;
    private TextView mPreview_iv;
    /**
     * Static, so one value is shared by every instance of this activity and outlives it.
     */
    public static int Sortposition = -1;
    private int mBinding;
    LinearLayout mRight_LL;
    GetApp app;
    private LinearLayout photobookmain;
    private SharedPreferences sp;
    private TextView worksNameText;//作品名称
    int ID;
    String bList;
    private ArrayList<String> bitMapList;
    private String bookName;
    private int bookType;
    private int cover;
    String statuslist;
    private int worksPage;
    private String worksType;

    private DBManager mDbManager;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                saveAndBack();
                break;
            case R.id.right_ll://确定
                MobclickAgent.onEvent(this, "Editor_Click_Joinshoppingcar");
                print();
                break;
            case R.id.addpage_iv://添加页数
                // Allowed page counts for the current book and paper type, in ascending order.
                // When no branch matches, date stays null and changePage receives null.
                int[] date = null;
                if (bookType == 1000) {
                    date = new int[3];
                    date[0] = 24;
                    date[1] = 36;
                    date[2] = 48;
                } else if (bookType == 1001 && mPaperType == 11) {
                    date = new int[10];
                    date[0] = 24;
                    date[1] = 32;
                    date[2] = 40;
                    date[3] = 48;
                    date[4] = 56;
                    date[5] = 64;
                    date[6] = 72;
                    date[7] = 80;
                    date[8] = 88;
                    date[9] = 96;
                } else if (bookType == 1001 && mPaperType == 3) {
                    date = new int[6];
                    date[0] = 24;
                    date[1] = 32;
                    date[2] = 40;
                    date[3] = 48;
                    date[4] = 56;
                    date[5] = 64;
                } else if (bookType == 1005 && mPaperType == 11) {
                    date = new int[10];
                    date[0] = 24;
                    date[1] = 32;
                    date[2] = 40;
                    date[3] = 48;
                    date[4] = 56;
                    date[5] = 64;
                    date[6] = 72;
                    date[7] = 80;
                    date[8] = 88;
                    date[9] = 96;
                } else if (bookType == 1004 || bookType == 1009 || bookType == 3202) {
                    if (mPaperType == 13) {
                        date = new int[8];
                        date[0] = 20;
                        date[1] = 24;
                        date[2] = 28;
                        date[3] = 32;
                        date[4] = 36;
                        date[5] = 40;
                        date[6] = 44;
                        date[7] = 48;
                    } else if (mPaperType == 11 || mPaperType == 4 || mPaperType == 3 || mPaperType == 21) {
                        date = new int[20];
                        date[0] = 20;
                        date[1] = 24;
                        date[2] = 28;
                        date[3] = 32;
                        date[4] = 36;
                        date[5] = 40;
                        date[6] = 44;
                        date[7] = 48;
                        date[8] = 52;
                        date[9] = 56;
                        date[10] = 60;
                        date[11] = 64;
                        date[12] = 68;
                        date[13] = 72;
                        date[14] = 76;
                        date[15] = 80;
                        date[16] = 84;
                        date[17] = 88;
                        date[18] = 92;
                        date[19] = 96;
                    }
                } else if (bookType == 3100 || bookType == 3102) {
                    date = new int[15];
                    date[0] = 20;
                    date[1] = 22;
                    date[2] = 24;
                    date[3] = 26;
                    date[4] = 28;
                    date[5] = 30;
                    date[6] = 32;
                    date[7] = 34;
                    date[8] = 36;
                    date[9] = 38;
                    date[10] = 40;
                    date[11] = 42;
                    date[12] = 44;
                    date[13] = 46;
                    date[14] = 48;
                } else if (bookType == 3201 || bookType == 3200) {
                    if (mPaperType == 13) {
                        date = new int[15];
                        date[0] = 20;
                        date[1] = 22;
                        date[2] = 24;
                        date[3] = 26;
                        date[4] = 28;
                        date[5] = 30;
                        date[6] = 32;
                        date[7] = 34;
                        date[8] = 36;
                        date[9] = 38;
                        date[10] = 40;
                        date[11] = 42;
                        date[12] = 44;
                        date[13] = 46;
                        date[14] = 48;
                    } else if (mPaperType == 11 || mPaperType == 21) {
                        date = new int[39];
                        date[0] = 20;
                        date[1] = 22;
                        date[2] = 24;
                        date[3] = 26;
                        date[4] = 28;
                        date[5] = 30;
                        date[6] = 32;
                        date[7] = 34;
                        date[8] = 36;
                        date[9] = 38;
                        date[10] = 40;
                        date[11] = 42;
                        date[12] = 44;
                        date[13] = 46;
                        date[14] = 48;
                        date[15] = 50;
                        date[16] = 52;
                        date[17] = 54;
                        date[18] = 56;
                        date[19] = 58;
                        date[20] = 60;
                        date[21] = 62;
                        date[22] = 64;
                        date[23] = 66;
                        date[24] = 68;
                        date[25] = 70;
                        date[26] = 72;
                        date[27] = 74;
                        date[28] = 76;
                        date[29] = 78;
                        date[30] = 80;
                        date[31] = 82;
                        date[32] = 84;
                        date[33] = 86;
                        date[34] = 88;
                        date[35] = 90;
                        date[36] = 92;
                        date[37] = 94;
                        date[38] = 96;
                    }
                } else if (bookType == 3600 || bookType == 3601 || bookType == 3602 && mPaperType == 11) {
                    if (mPaperType == 11) {
                        if (bookType == 3601) {
                            date = new int[8];
                            date[0] = 12;
                            date[1] = 16;
                            date[2] = 20;
                            date[3] = 24;
                            date[4] = 28;
                            date[5] = 32;
                            date[6] = 36;
                            date[7] = 40;
                        } else {
                            date = new int[6];
                            date[0] = 20;
                            date[1] = 24;
                            date[2] = 28;
                            date[3] = 32;
                            date[4] = 36;
                            date[5] = 40;
                        }

                    } else if (mPaperType == 3) {
                        if (bookType == 3601) {
                            date = new int[5];
                            date[0] = 12;
                            date[1] = 16;
                            date[2] = 20;
                            date[3] = 24;
                            date[4] = 28;
                        } else {
                            date = new int[3];
                            date[0] = 20;
                            date[1] = 24;
                            date[2] = 28;
                        }
                    }
                }
                changePage(date);
                break;
            case R.id.book_info:
                String binding = null;
                // Only binding codes 1, 2 and 4 have a label. Any other code passes null to the
                // dialog.
                if (mBinding == 1) {
                    binding = "书籍胶装";
                } else if (mBinding == 2) {
                    binding = "完全平摊";
                } else if (mBinding == 4) {
                    binding = "PVC对裱";
                }
                showInfoDialog(bookName, coverType, binding, sizeType, paperType, worksType);
                Log.e("PhotoBooksActivity", "worksType======" + worksType);
                break;
            case R.id.preview_btn://排序
                // Sort mode hides the add-page and confirm controls, and leaving it restores them.
                // Sortposition is reset to -1 on both switches.
                if (isSort) {
                    isSort = false;
                    mPreview_iv.setText("排序");
                    addpage_iv.setVisibility(View.VISIBLE);
                    mRight_LL.setVisibility(View.VISIBLE);
                    Sortposition = -1;
                    adapter.notifyDataSetChanged();
                } else {
                    isSort = true;
                    mPreview_iv.setText("完成");
                    addpage_iv.setVisibility(View.GONE);
                    mRight_LL.setVisibility(View.GONE);
                    Sortposition = -1;
                    adapter.notifyDataSetChanged();
                    // The tip appears each time sort mode is entered until the user taps it, which
                    // stores "false" under "is".
                    final SharedPreferences sharedPreferences = getSharedPreferences("photobooksortisfirst", Context.MODE_PRIVATE);
                    String is = sharedPreferences.getString("is", "");
                    if (is.equals("") || is == null) {
                        //第一次进来弹出操作提示
                        View view = View.inflate(this, R.layout.firstcover, null);
                        ImageView preview = (ImageView) view.findViewById(R.id.preview);
                        preview.setImageBitmap(com.velmelio.mimo.common.Utils.readBitMap(this, R.drawable.photobookssort));
                        final PopupWindow popupWindow = new PopupWindow(view);
                        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                        popupWindow.setFocusable(true);
                        popupWindow.setAnimationStyle(android.R.style.Animation);
                        ColorDrawable dw = new ColorDrawable(0xb0000000);
                        popupWindow.setBackgroundDrawable(dw);
                        LinearLayout operationtips = (LinearLayout) view.findViewById(R.id.operationtips);
                        operationtips.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SharedPreferences.Editor edit = sharedPreferences.edit();
                                edit.putString("is", "false");
                                edit.commit();
                                popupWindow.dismiss();
                            }
                        });
                        popupWindow.showAtLocation(photobookmain, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                }
                break;
        }
    }

    /**
     * 保存并退出
     */
    private void saveAndBack() {
        // Three choices. Sync runs synchronizationData, the exit button finishes the activity with
        // a "saved" toast, and cancel only closes the dialog.
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialog).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.photobooks_popupwindow);
        TextView tv_synchronization = (TextView) window.findViewById(R.id.tv_synchronization);
        TextView tv_sign_out = (TextView) window.findViewById(R.id.tv_sign_out);
        TextView tv_cancel = (TextView) window.findViewById(R.id.tv_cancel);
        tv_sign_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showToast("已保存");
                PhotoBooksActivity.this.finish();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_synchronization.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synchronizationData();
                dialog.dismiss();
            }
        });
    }

    private void synchronizationData() {
        // Cleared first so repeated syncs do not pile up entries.
        allMD5.clear();
        allPhoto.clear();
        for (int j = 0; j < photoBook.getFront_cover().getImagebox_list().size(); j++) {
            if (photoBook.getFront_cover().getImagebox_list().get(j).getImage() != null && !photoBook.getFront_cover().getImagebox_list().get(j).getImage().equals("")) {
                String fileName = photoBook.getFront_cover().getImagebox_list().get(j).getImage().getFileName();
                allPhoto.add(fileName);
            }
        }
        for (int j = 0; j < photoBook.getTitle_page().getImagebox_list().size(); j++) {
            if (photoBook.getTitle_page().getImagebox_list().get(j).getImage() != null && !photoBook.getTitle_page().getImagebox_list().get(j).getImage().equals("")) {
                String fileName = photoBook.getTitle_page().getImagebox_list().get(j).getImage().getFileName();
                allPhoto.add(fileName);
            }
        }
        for (int j = 0; j < photoBook.getPage_list().size(); j++) {
            for (int k = 0; k < photoBook.getPage_list().get(j).getImagebox_list().size(); k++) {
                if (photoBook.getPage_list().get(j).getImagebox_list().get(k).getImage() != null && !photoBook.getPage_list().get(j).getImagebox_list().get(k).getImage().equals("")) {
                    String fileName = photoBook.getPage_list().get(j).getImagebox_list().get(k).getImage().getFileName();
                    allPhoto.add(fileName);
                }
            }
        }
        for (int j = 0; j < photoBook.getCopyright().getImagebox_list().size(); j++) {
            if (photoBook.getCopyright().getImagebox_list().get(j).getImage() != null && !photoBook.getCopyright().getImagebox_list().get(j).getImage().equals("")) {

                String fileName = photoBook.getCopyright().getImagebox_list().get(j).getImage().getFileName();
                allPhoto.add(fileName);
            }
        }
        JSONArray jar = new JSONArray();
        // allMD5 and jar stay index-aligned with allPhoto, so jar[i] is the MD5 of allPhoto[i].
        for (int i = 0; i < allPhoto.size(); i++) {
            allMD5.add(UploadService.getMd5ByFile(new File(allPhoto.get(i))));
            try {
                jar.put(i, allMD5.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        inspectPhoto(jar);
    }

    private ArrayList<PhotoBookBean> list;
    PreviewAdapter adapter;
    TextView mBookName;
    ArrayList<String> mMd5list;
    /**
     * 编辑完成回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (resultCode == 1) {
            switch (requestCode) {
                case 10:
                    //编辑完成回调
                    if (data != null) {
                        // The editor result is processed off the UI thread while the progress
                        // dialog is up.
                        CustomProgress.show(this, "请稍候...", false, false, null);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                editImgResult(data, 1);
                            }
                        }).start();
                    }
                    break;
                case 12:
                    if (data != null) {
                        // Runs on the UI thread. Both title views and the model are renamed before
                        // the database write.
                        String changeName = data.getStringExtra("changeName");//修改后的书名
                        worksNameText.setText(changeName);
                        mBookName.setText(changeName);
                        photoBook.setName(changeName);

                        //更新数据库
                        ContentValues cValues = new ContentValues();
                        cValues.put("_cardname", changeName);
                        try {
                            // Rows are matched on "_workid", stored as text built from ID. The
                            // data-change flag is raised only if this update does not throw.
                            mDbManager.update("cardstate", new String[]{"_workid"}, new String[]{"" + ID}, cValues);
                            //更新全局变量, 为了数据刷新
                            app.setDataChange(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.i("PhotoBooksActivity", "changeName=====" + changeName);

                    }
                    break;
                case 13:
                    if (data != null) {
                        CustomProgress.show(this, "保存中...", false, false, null);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                previewResult(data);
                            }
                        }).start();
                    }
                    break;
            }
        } else if (resultCode == 2) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    editImgResult(data, 2);
                }
            }).start();
        }
    }

    public void previewResult(Intent data) {
        try {
            Cursor cur = check();
            if (cur.moveToLast()) {
                String checkJSON = cur.getString(cur.getColumnIndex("_statuslist"));
                String cropimg = cur.getString(cur.getColumnIndex("_cropimg"));
                Log.e("PhotoBooksActivity","checkJSON="+checkJSON);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        statuslist = data.getStringExtra("swapNewJson");
        bList = data.getStringExtra("newCropImg");
        bitMapList = (ArrayList<String>) data.getSerializableExtra("bitMapList");
        // Falls back to 24 pages when the preview did not return "pageCount".
        worksPage = data.getIntExtra("pageCount", 24);
        photoBook = (PhotoBook) data.getSerializableExtra("photoBook");
        Log.e("PhotoBooksActivity","photoBook"+photoBook);

        // The thumbnail list is rebuilt with each bean's index equal to its position. A missing
        // bitMapList leaves the list empty.
        list.clear();
        if (bitMapList != null) {
            for (int i = 0; i < bitMapList.size(); i++) {
                list.add(new PhotoBookBean(bitMapList.get(i), i, false));
            }
        }
        // Message 4 hands the refresh back to the handler after the background work.
        handler.sendEmptyMessage(4);

    }

    ArrayList<Page> page_list;
    private PhotoBook photoBook;
    String photoBookJson;

    /**
     * 编辑完成回调处理
     */
    public void editImgResult(Intent data, int type) {
        Page page = (Page) data.getSerializableExtra("page");
        int index = data.getIntExtra("position", 0);
        photoBook = (PhotoBook) data.getSerializableExtra("photoBook");
        getMd5List();
        list = (ArrayList<PhotoBookBean>) data.getSerializableExtra("thumbnaillist");
        bitMapList = (ArrayList<String>) data.getSerializableExtra("thumbnaillistbydb");
        Log.e("PhotoBooksActivity", ",bitMapList.size(): " + bitMapList.size());
        String path = data.getStringExtra("path");
        Gson gson = new Gson();
        photoBookJson = gson.toJson(photoBook);
        // Must run after photoBookJson is built and before it is stored in "_statuslist" and sent
        // as XmlText, so both carry the filled-in null images.
        setImage();
        //更新数据库
        ContentValues cValues = new ContentValues();
        cValues.put("_statuslist", photoBookJson);
        //将新的图片路径拼成json串
        JSONArray js = new JSONArray(bitMapList);
        bList = js.toString();
        cValues.put("_cropimg", bList);
        // The local row is written before the upload starts, so a failed request still leaves the
        // edit saved in "cardstate".
        try {
            mDbManager.update("cardstate", new String[]{"_workid"}, new String[]{"" + ID}, cValues);
            //更新全局变量, 为了数据刷新
            app.setDataChange(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams();
        params.addBodyParameter("consumer_key", MIMO.Consumer_key);
        params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
        params.addBodyParameter("oauth_token", sp.getString("token", ""));
        params.addBodyParameter("user_id", sp.getString("uid", ""));
        params.addBodyParameter("mobileType", "1");
        params.addBodyParameter("OrderInfos", getOrderInfosJSON().toString());
        params.addBodyParameter("versionName", GetApp.versionName);
        HttpUtils_2 httpUtils = new HttpUtils_2();
        // The reply is only logged. Nothing is retried or undone on failure.
        httpUtils.send(HttpRequest.HttpMethod.POST, MIMO.BETAURL + "UserCenter/UpdateXmlText", params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> msg) {
                Log.e("PhotoBooksActivity", "onSuccess: " + msg.result);
            }

            @Override
            public void onFailure(HttpException exception, String msg) {
                Log.e("PhotoBooksActivity", "onFailure: " + msg);
            }
        });
        // Sent right after the request is queued, without waiting for the server reply.
        handler.sendEmptyMessage(2);
    }

    /**
     * 为没有image的图片框补上空的image
     */
    private void setImage() {
        try {
            JSONObject data = new JSONObject(photoBookJson);
            JSONArray front_cover_ib = data.getJSONObject("front_cover").getJSONArray("imagebox_list");
            for (int i = 0; i < front_cover_ib.length(); i++) {
                JSONObject ib = front_cover_ib.getJSONObject(i);
                if (!ib.has("image")) {
                    ib.put("image", JSONObject.NULL);
                }
            }

            JSONArray title_page_ib = data.getJSONObject("title_page").getJSONArray("imagebox_list");
            for (int i = 0; i < title_page_ib.length(); i++) {
                JSONObject ib = title_page_ib.getJSONObject(i);
                if (!ib.has("image")) {
                    ib.put("image", JSONObject.NULL);
                }
            }

            JSONArray page_list = data.getJSONArray("page_list");
            for (int i = 0; i < page_list.length(); i++) {
                JSONArray ibs = page_list.getJSONObject(i).getJSONArray("imagebox_list");
                for (int j = 0; j < ibs.length(); j++) {
                    JSONObject ib = ibs.getJSONObject(j);
                    if (!ib.has("image")) {
                        ib.put("image", JSONObject.NULL);
                    }
                }
            }
            // photoBookJson is only replaced once every section has been handled. If
            // "front_cover", "title_page" or "page_list" is missing, the JSONException leaves the
            // plain Gson output in place.
            photoBookJson = data.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the works array as {"Works": [...]}. If building it throws, the object is returned as
     * far as it got.
     */
    public JSONObject getOrderInfosJSON() {
        JSONObject OrderInfos = new JSONObject();
        try {
            OrderInfos.put("Works", getWorksJSON());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return OrderInfos;
    }

    //Works
    public JSONArray getWorksJSON() {
        JSONArray works = new JSONArray();
        JSONObject item;
        try {
            item = new JSONObject();
            //已经编辑过的实物
            item.put("ProductId", bookType);
            item.put("Count", 1);
            item.put("Size", "");
            item.put("Color", 6);
            item.put("Cover", cover);
            item.put("Paper", mPaperType);
            item.put("Binding", mBinding);
            item.put("Page", worksPage);
            // WorkId is sent as a string, while ProductId, Paper and Binding go as numbers.
            item.put("WorkId", "" + ID);
            JSONArray photolist = new JSONArray(mMd5list);
            item.put("PhotoList", photolist);
            // XmlText carries the photo book JSON as a string, not as a nested object.
            item.put("XmlText", photoBookJson);
            item.put("Name", "" + photoBook.getName());
            item.put("IsOptimize", 0);

            works.put(item);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return works;
    }

}
