package com.velmelio.mimo.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.velmelio.mimo.R;
import com.velmelio.mimo.bean.PhotoBookBean.Page;
import com.velmelio.mimo.bean.PhotoBookBean.PhotoBook;
import com.velmelio.mimo.commom.DBManager;
import com.velmelio.mimo.commom.MIMO;
import com.velmelio.mimo.handbook.EditBookNameActivity;
import com.velmelio.mimo.handbook.PhotoBookBean;
import com.velmelio.mimo.handbook.PhotoBooksAdapter;
import com.velmelio.mimo.handbook.PreviewAdapter;
import com.velmelio.mimo.util.CustomProgress;
import com.velmelio.mimo.util.UploadService;
import com.velmelio.mimo.util.Utils;
import com.lidroid.xutils.HttpUtils_2;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述： 相册册内页列表的样式
 */
public class PhotoBooksActivity extends BaseActivity implements
        View.OnClickListener, PhotoBooksAdapter.PbCallBack, ViewPager.OnPageChangeListener {
    private ArrayList<PhotoBookBean> list;
    /**
     * MD5 of each photo, index-aligned with allPhoto. Every add or remove on one list must be
     * mirrored on the other.
     */
    private ArrayList<String> allMD5;
    private ArrayList<String> allPhoto;
    private ArrayList<String> bitMapList;
    private ImageView mEditBookName;
    TextView mBookName;
    private Context context = PhotoBooksActivity.this;
    /**
     * 作品id
     */
    int ID;
    private DBManager mDbManager;
    /**
     * 作品类型
     */
    private int bookType;
    /**
     * 可编辑
     */
    private int CANEDIT_TRUE;
    Intent intent;
    AlertDialog alertDialog;
    /**
     * 作品标题
     */
    private TextView worksNameText;
    private TextView workspage;
    /**
     * 作品内页页码
     */
    private int worksPage;
    ArrayList<Page> page;
    ArrayList<Page> page_list;
    private PhotoBook photoBook;

    PreviewAdapter adapter;
    private SharedPreferences sp;
    public boolean isSort;
    public static int Sortposition = -1;
    /**
     * 照片MD5对应的是否已上传
     */
    Map<String, Boolean> isUpload;

    /**
     * Asks the server which photos, keyed by MD5, are already stored. Only the rest are uploaded,
     * and only without further prompt on Wi-Fi. When nothing is left, the screen closes with a
     * success message. isUpload and sp must be set before this is called.
     */
    private void inspectPhoto(JSONArray jar) {
        CustomProgress.show(this, "正在同步数据，请稍后", false, false, null);
        String path = MIMO.BETAURL + "UserInfo/CheckPhotoIsUploaded";
        RequestParams params = new RequestParams();
        params.addBodyParameter("consumer_key", MIMO.Consumer_key);
        params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
        params.addBodyParameter("oauth_token",
                sp.getString("token", ""));
        params.addBodyParameter("user_id",
                sp.getString("uid", ""));
        params.addBodyParameter("photoList", jar.toString());
        HttpUtils_2 http = new HttpUtils_2();
        http.send(HttpRequest.HttpMethod.POST, path, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String s = responseInfo.result;
                        try {
                            JSONObject job = new JSONObject(s);
                            boolean isSuccess = job.getBoolean("Success");
                            job.getString("Msg");
                            Log.e("图片是否上传完毕", s);
                            // If Success is false, the progress dialog stays up and no message is
                            // shown.
                            if (isSuccess) {
                                JSONArray data = job.getJSONArray("Data");
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject jo = data.getJSONObject(i);
                                    String md5 = jo.getString("UniqueValue");
                                    boolean isUploadPhoto = jo
                                            .getBoolean("IsUploaded");

                                    // Later entries for the same MD5 overwrite earlier ones.
                                    // Entries collect in this map across calls.
                                    isUpload.put(md5, isUploadPhoto);
                                }
                                // Walks from the end so that removing index i never shifts an
                                // entry not yet checked. allPhoto and allMD5 are parallel lists,
                                // so both must lose the same index together.
                                for (int i = allMD5.size() - 1; i >= 0; i--) {
                                    if (isUpload.get(allMD5.get(i))) {
                                        allPhoto.remove(i);
                                        allMD5.remove(i);
                                    }
                                }
                                if (allPhoto.size() > 0) {
                                    if (Utils
                                            .isNetworkAvailable(PhotoBooksActivity.this)) {
                                        if (com.velmelio.mimo.common.Utils
                                                .isWifi(PhotoBooksActivity.this)) {
                                            upLoadPhoto();
                                        } else {
                                            CustomProgress.disms();
                                            notWifi();
                                        }
                                    } else {
                                        Toast.makeText(PhotoBooksActivity.this,
                                                "无网络请重试", Toast.LENGTH_LONG)
                                                .show();
                                        CustomProgress.disms();
                                    }
                                } else {
                                    CustomProgress.disms();
                                    Toast.makeText(PhotoBooksActivity.this,
                                            "同步成功！", Toast.LENGTH_LONG).show();
                                    finish();
                                }
                            }
                        } catch (JSONException e) {
                            CustomProgress.disms();
                            Toast.makeText(PhotoBooksActivity.this, "未知错误，请重试",
                                    Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        CustomProgress.disms();
                        Toast.makeText(PhotoBooksActivity.this, "网络错误，请重试",
                                Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void notWifi() {
        // show() must come before getWindow().setContentView. AlertDialog installs its own layout
        // when first shown, which would replace a content view set earlier.
        final AlertDialog dlg = new AlertDialog.Builder(PhotoBooksActivity.this)
                .create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.createdialog4);
        TextView message = (TextView) window.findViewById(R.id.message);
        TextView title = (TextView) window.findViewById(R.id.message_title);

        LinearLayout confirm = (LinearLayout) window.findViewById(R.id.cancel);
        LinearLayout cancel = (LinearLayout) window.findViewById(R.id.confirm);
        title.setText("提示");
        message.setText("当前为非WIFI环境，可能需要消耗一定流量！");
        // The view with id cancel starts the upload and the view with id confirm only closes the
        // dialog. The caller dismissed the progress dialog before asking, so it is shown again
        // here.
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CustomProgress.show(PhotoBooksActivity.this, "正在同步数据，请稍后",
                        false, false, null);
                upLoadPhoto();
                dlg.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

    /**
     * Uploads one photo per request, always the head of the list, and calls itself again from the
     * success callback. Uploads therefore run strictly one after another. The progress dialog the
     * caller showed stays up until the list empties or a request fails. When the list is already
     * empty or there is no network, nothing is sent and the dialog is not dismissed here.
     */
    public void upLoadPhoto() {
        if (allPhoto.size() > 0 && Utils.isNetworkAvailable(this)) {
            String path = MIMO.BETAURL + "UserCenter/UploadPhoto";
            RequestParams params = new RequestParams();
            File file = new File(allPhoto.get(0));
            params.addBodyParameter("path", file);
            params.addBodyParameter("consumer_key", MIMO.Consumer_key);
            params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
            params.addBodyParameter("oauth_token",
                    sp.getString("token", ""));
            params.addBodyParameter("user_id",
                    sp.getString("uid", ""));
            params.addBodyParameter("fileName", allPhoto.get(0));
            params.addBodyParameter("uniqueValue", allMD5.get(0));
            // Sent together with the file's last-modified time as formatted by
            // UploadService.getTime.
            params.addBodyParameter("source", "1");
            params.addBodyParameter("fileLastModifyTime",
                    UploadService.getTime(file.lastModified()));
            HttpUtils_2 http = new HttpUtils_2();
            http.send(HttpRequest.HttpMethod.POST, path, params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String s = responseInfo.result;
                            Log.e("s", s);
                            try {
                                JSONObject job = new JSONObject(s);
                                boolean isSuccess = job.getBoolean("Success");
                                String msg = job.getString("Msg");
                                if (isSuccess) {
                                    // The head is removed from both parallel lists only after the
                                    // server reports Success. On failure, an error reply or bad
                                    // JSON, the chain stops and the unsent photos stay queued in
                                    // the same order.
                                    allPhoto.remove(0);
                                    allMD5.remove(0);
                                    if (allPhoto.size() > 0) {
                                        upLoadPhoto();
                                    } else {
                                        CustomProgress.disms();
                                        Toast.makeText(
                                                PhotoBooksActivity.this, "同步成功",
                                                Toast.LENGTH_LONG).show();
                                        finish();
                                    }
                                } else {
                                    CustomProgress.disms();
                                    Toast.makeText(PhotoBooksActivity.this, msg,
                                            Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                Toast.makeText(PhotoBooksActivity.this,
                                        "未知错误，请重试", Toast.LENGTH_LONG).show();
                                CustomProgress.disms();
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            Toast.makeText(PhotoBooksActivity.this, "网络错误，请重试",
                                    Toast.LENGTH_LONG).show();
                            CustomProgress.disms();
                        }
                    });

        }
    }

    /**
     * 显示存放作品信息的dialog
     *
     * @param bookName    作品名
     * @param cover       封面
     * @param binding      装订
     * @param size        尺寸
     * @param paper       纸张
     * @param bookType_name 相册类型
     */
    private void showInfoDialog(String bookName, String cover, String binding,
                                String size, String paper, String bookType_name)
    {
        View inflate = View.inflate(PhotoBooksActivity.this,
                R.layout.bookinfo_dialog, null);
        mEditBookName = (ImageView) inflate.findViewById(R.id.bookname_layout);
        mEditBookName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editBookName();
            }
        });
        mBookName = (TextView) inflate
                .findViewById(R.id.bookinfo_name);
        mBookName.setText(bookName);
        LinearLayout mCover_ll = (LinearLayout) inflate
                .findViewById(R.id.bookinfo_cover_ll);
        // 以下作品类型不显示封面一项
        if (bookType == 1000 || bookType == 1001 || bookType == 1005
                || bookType == 3600 || bookType == 3601 || bookType == 3602) {
            mCover_ll.setVisibility(View.GONE);
        }
        TextView mCover = (TextView) inflate.findViewById(R.id.bookinfo_cover);
        mCover.setText(cover);
        workspage = (TextView) inflate.findViewById(R.id.workspage);
        // Shows the work's page count, for example 20 as "20页".
        workspage.setText(worksPage + "页");
        TextView mBinding = (TextView) inflate
                .findViewById(R.id.bookinfo_binding);
        mBinding.setText(binding);
        TextView mSize = (TextView) inflate.findViewById(R.id.bookinfo_size);
        mSize.setText(size);
        TextView mPaper = (TextView) inflate.findViewById(R.id.bookinfo_paper);
        mPaper.setText(paper);
        TextView mBookType = (TextView) inflate
                .findViewById(R.id.bookinfo_bookType);
        mBookType.setText(bookType_name);
        Dialog dialog = new Dialog(PhotoBooksActivity.this, R.style.alertDialog);
        dialog.setContentView(inflate);
        dialog.show();
    }

    /**
     * 进入编辑书名的界面
     */
    private void editBookName() {
        Intent intent = new Intent(this, EditBookNameActivity.class);
        intent.putExtra("changeName", worksNameText.getText().toString());
        // Request code 12 marks a return from the name editor, apart from 10 for page editing.
        startActivityForResult(intent, 12);
    }

    /**
     * 点击某一页：排序模式下交换两页，否则进入编辑界面
     *
     * @param current 当前点击的位置
     * @param which   被点击的视图id
     */
    @Override
    public void myClick(int current, int which) {
        String[] strname = { "_workid" };
        String[] str = { ID + "" };
        Log.e("PhotoBooksActivity", "ID: " + ID);
        Log.e("PhotoBooksActivity", "ID: " + ID);
        try {
            // A work is matched to the cart by its _workid column. Any row at all blocks editing.
            Cursor shoppingCart = mDbManager.find("shopping_cart", strname, str, null, null, null);
            if (shoppingCart.getCount() > 0) {
                Toast.makeText(context, "作品已加入购物车，无法编辑", Toast.LENGTH_SHORT)
                        .show();
            } else {
                // 0 allows editing, 1 means an order was already submitted, 2 means the editable
                // state could not be checked over the network. Any other value does nothing.
                if (CANEDIT_TRUE == 0) {
                    Intent intent = new Intent();
                    intent.setClass(context, EditPhotoBookActivity.class);
                    Bundle bundle = new Bundle();
                    intent.putExtra("imgs", bitMapList);
                    intent.putExtra("is_book", true);
                    // 传入的类型
                    intent.putExtra("book_num", bookType);
                    // 传入的页数
                    intent.putExtra("worksPage", worksPage);
                    intent.putExtra("thumbnaillist", list);
                    intent.putExtra("thumbnaillistbydb", bitMapList);
                    intent.putExtra("photoBook", photoBook);
                    intent.putExtra("workid", ID);
                    // For a view id not listed, or an index past the end of list, the intent
                    // carries no position or Page.
                    switch (which) {
                        case R.id.rightImg0:
                            if (current < list.size()) {
                                intent.putExtra("position", current);
                                Page title_page = photoBook.getFront_cover();
                                intent.putExtra("Page", title_page);
                            }
                            break;
                        case R.id.leftImg1:
                            // Spread `current` covers list indices current*2-2 (left) and
                            // current*2-1 (right). For current = 3 that is list entries 4 and 5.
                            if (current * 2 - 2 < list.size()) {
                                intent.putExtra("position", current * 2 - 2);
                                Page copyright = photoBook.getCopyright();
                                intent.putExtra("Page", copyright);
                            }
                            break;
                        case R.id.leftImg2:
                            if (current * 2 - 2 < list.size() && current != 1) {
                                intent.putExtra("position",current * 2 - 2);
                                page_list = photoBook.getPage_list();
                                // page_list sits two entries behind list. For current = 3 the left
                                // page is list index 4 and page_list index 2, and the right page
                                // is list index 5 and page_list index 3.
                                Page page = page_list.get(current * 2 - 4);
                                intent.putExtra("Page", page);
                            } else if (current == 1) {
                                intent.putExtra("position", current * 2 - 1);
                                page_list = photoBook.getPage_list();
                                Page page = page_list.get(current * 2 - 3);
                                intent.putExtra("Page", page);
                            }
                            break;
                        case R.id.rightImg2:
                            if (current * 2 - 1 < list.size()) {
                                intent.putExtra("position", current * 2 - 1);
                                page_list = photoBook.getPage_list();
                                Page page = page_list.get(current * 2 - 3);
                                intent.putExtra("Page", page);
                            }
                            break;
                        case R.id.rightImg3:
                            if (current < list.size()) {
                                intent.putExtra("position", current);
                                Page copyright = photoBook.getTitle_page();
                                intent.putExtra("Page", copyright);
                            }
                            break;
                    }
                    // In sort mode the intent built above is never started. Taps only select and
                    // swap spreads.
                    if (isSort) {
                        // Sortposition is static, so a pending first pick survives across
                        // instances of this screen until a swap succeeds. -1 means no spread is
                        // picked yet.
                        if (Sortposition == -1) {
                            // Spreads 0 and 1 and the last spread (worksPage / 2 + 1) can't be
                            // picked as the first of a swap. For worksPage = 20 that last spread
                            // is 11.
                            if (current == 1 || current == 0 || current == worksPage / 2 + 1) {
                                return;
                            }
                            Sortposition = current;
                        } else {
                            PhotoBookBean newLeft = null;//原来的位置左
                            PhotoBookBean newRight = null;
                            PhotoBookBean oldLeft = null;
                            PhotoBookBean oldRight = null;
                            // Entries at list index 0 and 1 never take part in a swap. The second
                            // tap fetches both halves of the picked spread and of the tapped
                            // spread.
                            if ((Sortposition * 2 - 2)<list.size()&&(Sortposition * 2 - 2)>1) {
                                 newLeft=list.get(Sortposition * 2 - 2) ;
                            }
                            if ((Sortposition * 2 - 1)<list.size()&&(Sortposition * 2 - 1)>1) {
                                newRight=list.get(Sortposition * 2 - 1) ;
                            }
                            if ((current * 2 - 2)<list.size()&&(current * 2 - 2)>1) {
                                oldLeft=list.get(current * 2 - 2);
                            }
                            if ((current * 2 - 1)<list.size()&&(current * 2 - 1)>1) {
                                oldRight=list.get(current * 2 - 1) ;
                            }
                            // Two spreads are swapped only when their left pages are both double
                            // pages or both single pages. Otherwise nothing changes and
                            // Sortposition keeps its value, so the next tap is again taken as the
                            // second pick.
                            if(newLeft!=null&&oldLeft!=null){
                                if (newLeft.isDoublePage()&&oldLeft.isDoublePage()) {
                                    if (newRight!=null&&oldLeft!=null) {
                                        list.set(current * 2 - 2,newLeft) ;
                                        list.set(Sortposition * 2 - 2,oldLeft) ;
                                        list.set(current * 2 - 1,newRight) ;
                                        list.set(Sortposition * 2 - 1,oldRight) ;
                                        // The same swap is handed to setList and changeStatusList,
                                        // and Sortposition is reset only after a successful swap.
                                        setList(list);
                                        changeStatusList(Sortposition,current,list);
                                        Sortposition=-1;
                                    }
                                } else if (!newLeft.isDoublePage()&&!oldLeft.isDoublePage()) {
                                    if (newRight!=null&&oldRight!=null) {
                                        list.set(current * 2 - 2,newLeft) ;
                                        list.set(Sortposition * 2 - 2,oldLeft) ;
                                        list.set(current * 2 - 1,newRight) ;
                                        list.set(Sortposition * 2 - 1,oldRight) ;
                                        setList(list);
                                        changeStatusList(Sortposition,current,list);
                                        Sortposition=-1;
                                    }
                                }
                            }

                        }
                        adapter.notifyDataSetChanged() ;
                    } else {
                        intent.putExtras(bundle);
                        // Request code 10 marks a return from the page editor. The name editor
                        // uses 12.
                        startActivityForResult(intent, 10);
                    }
                } else if (CANEDIT_TRUE == 1) {
                    Toast.makeText(context, "已提交订单，无法编辑", Toast.LENGTH_SHORT).show();
                } else if (CANEDIT_TRUE == 2) {
                    Toast.makeText(context, "请检查网络再试试", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void finish() {
        super.finish();
        int mm = 0;
        for (int i = 0; i < bitMapList.size(); i++) {
            if (bitMapList.get(i) != null && !bitMapList.get(i).equals("")) {
                mm += 1;
            }
        }

    }

    /**
     * super.onKeyDown is never called, so the system's default back handling does not run. Back
     * always sets result 0 and goes through saveAndBack. Every key, back included, is reported as
     * not handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            setResult(0);

            saveAndBack();

        }

        return false;
    }

    private void delete(String table_name) {
        try {
            // Rows are matched on _id equal to this work's ID.
            mDbManager.delete(table_name, "_id", ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // mDbManager is closed whether or not the delete threw.
        mDbManager.close();
    }

    protected void onDestroy() {
        super.onDestroy();
        int nn = 0;
        for (int i = 0; i < bitMapList.size(); i++) {
            if (bitMapList.get(i) != null && !bitMapList.get(i).equals("")) {
                nn += 1;
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
}
