package com.velmelio.mimo.activity;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velmelio.mimo.R;
import com.velmelio.mimo.bean.PhotoBookBean.Decoration;
import com.velmelio.mimo.bean.PhotoBookBean.Imagebox;
import com.velmelio.mimo.bean.PhotoBookBean.Page;
import com.velmelio.mimo.bean.PhotoBookBean.PhotoBook;
import com.velmelio.mimo.bean.PhotoBookBean.Shading;
import com.velmelio.mimo.bean.PhotoBookBean.Textbox;
import com.velmelio.mimo.commom.DBManager;
import com.velmelio.mimo.commom.MIMO;
import com.velmelio.mimo.commom.bean.Image;
import com.velmelio.mimo.common.Constants;
import com.velmelio.mimo.common.Utils;
import com.velmelio.mimo.handbook.PhotoBookBean;
import com.velmelio.mimo.handbook.PhotoBooksAdapter;
import com.velmelio.mimo.handbook.PreviewAdapter;
import com.lidroid.xutils.HttpUtils_2;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Editor screen for one photo book. page_list, list and bitMapList are changed in step, one entry
 * at a time, so the page at an index matches its preview image.
 */
public class PhotoBooksActivity extends BaseActivity implements View.OnClickListener, PhotoBooksAdapter.PbCallBack,
        ViewPager.OnPageChangeListener {

    int ID;
    PreviewAdapter adapter;
    private TextView addpage_iv;
    private ArrayList<String> bitMapList;
    private int bookType;
    private Gson gson;
    private ArrayList<PhotoBookBean> list;
    ArrayList<String> mAllPhotos;
    private int mBinding;// 载体类型
    private DBManager mDbManager;
    ArrayList<String> mMd5list;// 图片的MD5
    private int mPaperType;// 纸张类型
    String newCropImg;
    ArrayList<Page> page;
    ArrayList<Page> page_list;
    private PhotoBook photoBook;
    ArrayList<PhotoBook> photoBookArrayList;
    String price_six;
    private TextView right_tv_price;
    private SharedPreferences sp;
    private int targetHeight;
    private int targetWidth;
    private int workId;
    private int worksPage;
    /**
     * 判断是否可以编辑
     */
    private int CANEDIT_TRUE;


    private void pageChange(int pagenum) {
        // The target size has to be set before any page is drawn below.
        getTarget_WH();
        page_list = photoBook.getPage_list();
        worksPage = pagenum;
        addpage_iv.setText(worksPage + " 页");

        if (photoBook.getPage_count() > worksPage) {
            try {
                for (int i = photoBook.getPage_count(); i > worksPage + 1; i--) {
                    Log.e("xxxx", "减少i====" + i);
                    photoBook.getPage_list().remove(photoBook.getPage_list().size() - 1);
                    list.remove(list.size() - 1);

                    bitMapList.remove(bitMapList.size() - 1);
                }
                Page lastpage = (Page) photoBook.getPage_list().get(photoBook.getPage_list().size() - 1).deepCopy();
                lastpage.setNum("copyright");
                lastpage.setType(8);
                photoBook.setCopyright(lastpage);
                photoBook.getPage_list().remove(photoBook.getPage_list().size() - 1);
                list.remove(list.size() - 1);

                bitMapList.remove(bitMapList.size() - 1);
                photoBook.setPage_count(pagenum);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Growing. This also runs when pagenum equals page_count, and then it adds one page.
            try {

                Page page = (Page) photoBook.getCopyright().deepCopy();
                page.setType(1);
                page.setNum("" + (photoBook.getPage_list().size() - 1));
                photoBook.getPage_list().add(page);
                for (int i = photoBook.getPage_count(); i < worksPage - 1; i++) {
                    Log.e("xxxx", "增加i====" + i);
                    ArrayList<Imagebox> imageboxes = new ArrayList<>();
                    ArrayList<Textbox> textboxes = new ArrayList<>();
                    Page page1 = new Page();
                    ArrayList<Decoration> decoration = new ArrayList<>();
                    ArrayList<com.velmelio.mimo.bean.PhotoBookBean.Color> color = new ArrayList<>();
                    ArrayList<Shading> shading = new ArrayList<>();
                    // New pages take the size of the first body page.
                    page1.setHeight(page_list.get(0).getHeight());
                    page1.setWidth(page_list.get(0).getWidth());
                    page1.setImagebox_list(imageboxes);
                    page1.setTextbox_list(textboxes);
                    page1.setDecoration_list(decoration);
                    page1.setColorbox_list(color);
                    page1.setShadingbox_list(shading);

                    page1.setType(1);
                    page1.setNum("" + i);
                    page1.setBackground_color("#fff");
                    // An even number gets the left-page template and an odd number the right-page
                    // template.
                    if (i % 2 == 0) {
                        page1.setTemplate_name("page.left.default");
                    } else {
                        page1.setTemplate_name("page.right.default");
                    }

                    photoBook.getPage_list().add(page1);
                    File dir = Constants.getDirByName(this, Constants.tmp);
                    String fileName = "mimo_" + System.currentTimeMillis();
                    String path = new File(dir, fileName).getAbsolutePath();

                    String imageUrls = getImageUrls(page1, path, targetWidth, targetHeight);

                    list.add(new PhotoBookBean(imageUrls, list.size(), false));
                    bitMapList.add(imageUrls);
                }

                ArrayList<Imagebox> imageboxes = new ArrayList<>();
                ArrayList<Textbox> textboxes = new ArrayList<>();
                Page page1 = new Page();
                ArrayList<Decoration> decoration = new ArrayList<>();
                ArrayList<com.velmelio.mimo.bean.PhotoBookBean.Color> color = new ArrayList<>();
                ArrayList<Shading> shading = new ArrayList<>();
                page1.setHeight(page_list.get(0).getHeight());
                page1.setWidth(page_list.get(0).getWidth());
                page1.setImagebox_list(imageboxes);

                page1.setTextbox_list(textboxes);
                page1.setDecoration_list(decoration);
                page1.setColorbox_list(color);
                page1.setShadingbox_list(shading);

                page1.setTemplate_name("copyright.default");
                page1.setNum("copyright");
                page1.setBackground_color("#fff");
                page1.setType(8);
                photoBook.setCopyright(page1);

                File dir = Constants.getDirByName(this, Constants.tmp);
                String fileName = "mimo_" + System.currentTimeMillis();
                String path = new File(dir, fileName).getAbsolutePath();

                String imageUrls = getImageUrls(page1, path, targetWidth, targetHeight);

                list.add(new PhotoBookBean(imageUrls, list.size(), false));
                bitMapList.add(imageUrls);
                photoBook.setPage_count(pagenum);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // The preview paths are stored as a JSON array next to the serialized book. The row is
        // matched on _workid = ID.
        newCropImg = new JSONArray(bitMapList).toString();
        String newJson = gson.toJson(photoBook);
        ContentValues values = new ContentValues();
        values.put("_statuslist", newJson);
        values.put("_cropimg", newCropImg);

        try {
            boolean update = mDbManager.update("cardstate", new String[]{"_workid"},
                    new String[]{"" + ID}, values);
            Log.e("PhotoBooksActivity", "update: " + update);
        } catch (Exception e) {
            e.printStackTrace();
        }

        adapter.setPageNum(worksPage);
        price_six = getPrice(bookType, mPaperType, mBinding, worksPage, 6);
        right_tv_price.setText("￥" + price_six);
        adapter.notifyDataSetChanged();

    }

    public void newPage() {

    }

    /**
     * Draws the page to a file and returns its path. The bitmap is scaled to fit inside the target
     * size without changing the page's aspect ratio.
     */
    public String getImageUrls(Page page, String path, int mCardImageWidth, int mCardImageHeight) {
        page.getImagebox_list();
        Matrix matrix = new Matrix();
        TextPaint textPaint = new TextPaint();
        Paint paint = new Paint();
        int width = mCardImageWidth;
        int height = mCardImageHeight;
        float scaleW = (float) width / page.getWidth();
        float scaleH = (float) height / page.getHeight();
        float scale;
        // The smaller scale wins, and the other side is shrunk to match. Example: a 600x800 target
        // and a 300x300 page give scaleW 2 and scaleH 2.67. The scale is 2 and the height becomes
        // 800*(2/2.67) = 600, so the bitmap is 600x600.
        if (scaleW < scaleH) {
            scale = scaleW;
            height = (int) (height * (scaleW / scaleH));
        } else {
            scale = scaleH;
            width = (int) (width * (scaleH / scaleW));
        }

        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);


        if (page.getBackground_color() == null) {
            canvas.drawColor(Color.WHITE);
        } else {
            // "#fff" is handled here because Color.parseColor accepts only the #RRGGBB and
            // #AARRGGBB forms and names, so the 3-digit form would throw.
            if (page.getBackground_color().equals("#fff")) {
                canvas.drawColor(Color.WHITE);
            } else {
                canvas.drawColor(Color.parseColor(page.getBackground_color()));
            }
        }
        // one-pixel grey frame around the page: right, left, top and bottom edges
        canvas.save();
        // Each frame edge is one page unit thick after scaling, so it is thicker than one pixel
        // when scale > 1.
        float rInitLeft = (page.getWidth() - 1) * scale;
        float rInitTop = 0.0f;
        float rInitRight = page.getWidth() * scale;
        float rInitBottom = page.getHeight() * scale;
        textPaint.setColor(getResources().getColor(R.color.gray_rbnull));
        textPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rInitLeft, rInitTop, rInitRight, rInitBottom, textPaint);
        canvas.restore();

        canvas.save();
        float lInitLeft = 0.0f;
        float lInitTop = 0.0f;
        float lInitRight = 1 * scale;
        float lInitBottom = page.getHeight() * scale;
        textPaint.setColor(getResources().getColor(R.color.gray_rbnull));
        textPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(lInitLeft, lInitTop, lInitRight, lInitBottom, textPaint);
        canvas.restore();

        canvas.save();
        float tInitLeft = 0.0f;
        float tInitTop = 0.0f;
        float tInitRight = page.getWidth() * scale;
        float tInitBottom = 1 * scale;
        textPaint.setColor(getResources().getColor(R.color.gray_rbnull));
        textPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(tInitLeft, tInitTop, tInitRight, tInitBottom, textPaint);
        canvas.restore();


        canvas.save();
        float bInitLeft = 0.0f;
        float bInitTop = (page.getHeight() - 1) * scale;
        float bInitRight = page.getWidth() * scale;
        float bInitBottom = page.getHeight() * scale;
        textPaint.setColor(getResources().getColor(R.color.gray_rbnull));
        textPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(bInitLeft, bInitTop, bInitRight, bInitBottom, textPaint);
        canvas.restore();


        // Images are drawn after the frame and text after the images, so later layers cover
        // earlier ones.
        for (int i = 0; i < page.getImagebox_list().size(); i++) {
            Imagebox imageBox = page.getImagebox_list().get(i);
            float left = (float) imageBox.getX() * scale;
            float right = (float) (imageBox.getX() + imageBox.getWidth()) * scale;
            float top = (float) imageBox.getY() * scale;
            float bottom = (float) (imageBox.getY() + imageBox.getHeight()) * scale;

            if (imageBox.getImage() != null && !TextUtils.isEmpty(imageBox.getImage().getFileName())) {
                Image image = imageBox.getImage();
                Bitmap imageBmp = Utils.decodeFile(image.getFileName(), mCardImageWidth, mCardImageHeight);
                // Maps the decoded bitmap's width to the image width in page units. Placement then
                // does not depend on the size it was decoded at. The height follows the bitmap's
                // own aspect ratio.
                float matrixScale = (float) image.getWidth() * scale / (float) imageBmp.getWidth();
                matrix.reset();
                matrix.postScale(matrixScale, matrixScale);
                // The image x and y are relative to the image box, because the canvas is moved to
                // the box corner before drawing.
                matrix.postTranslate((float) image.getX() * scale, (float) image.getY() * scale);
                // Rotation is in degrees, about the centre of the scaled bitmap. The centre is
                // truncated to whole pixels.
                if (image.getRotation() != 0.0d) {
                    int midX = (int) (image.getX() * scale + ((float) imageBmp.getWidth() * matrixScale) / 2.0f);
                    int midY = (int) (image.getY() * scale + ((float) imageBmp.getHeight() * matrixScale) / 2.0f);
                    matrix.postRotate((float) image.getRotation(), midX, midY);
                }
                canvas.save();
                canvas.translate(left, top);
                // Anything outside the box is clipped.
                canvas.clipRect(0.0f, 0.0f, right - left, bottom - top);
                canvas.drawBitmap(imageBmp, matrix, paint);
                canvas.restore();
                // Each decoded bitmap is freed after use and is never reused.
                imageBmp.recycle();
            }
        }

        for (int i = 0; i < page.getTextbox_list().size(); i++) {
            Textbox textbox = page.getTextbox_list().get(i);
            if (textbox != null && !TextUtils.isEmpty(textbox.getContent())) {

                // intValue drops any fractional point size before scaling.
                textPaint.setTextSize(textbox.getPt().intValue() * scale);
                textPaint.setColor(Color.parseColor(textbox.getColor()));

                float x = (float) (textbox.getX() * scale);
                float y = (float) (textbox.getY() * scale);
                float w = (float) (textbox.getWidth() * scale);

                canvas.save();

                // Text wraps at the box width. Its height is not clipped to the box.
                StaticLayout layout =
                        new StaticLayout(textbox.getContent(), textPaint, (int) w, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
                canvas.translate(x, y);
                layout.draw(canvas);
                canvas.restore();
            }
        }


        // An empty or null path gets a new time-based name in the tmp directory.
        if (path == null || path.equals("")) {
            File dir = Constants.getDirByName(this, Constants.tmp);
            String fileName = "mimo_" + System.currentTimeMillis();
            path = new File(dir, fileName).getAbsolutePath();
        }

        Utils.saveBmp(this, bmp, path);
        bmp.recycle();
        return path;
    }

    /**
     * 判断当前的登录账户是否对本作品具有可编辑权
     */
    public void getIsCanEdit() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("consumer_key", MIMO.Consumer_key);
        params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
        params.addBodyParameter("oauth_token", sp.getString("token", ""));
        Log.e("PhotoBooksActivity", "oauth_token: " + sp.getString("token", ""));
        params.addBodyParameter("user_id", sp.getString("uid", ""));
        params.addBodyParameter("workId", String.valueOf(workId));

        HttpUtils_2 utils = new HttpUtils_2();
        utils.send(HttpRequest.HttpMethod.POST, MIMO.BETAURL + "UserCenter/AcquireWorkIsEdit", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject json;
                        Log.e("PhotoBooksActivity", "onSuccess: " + responseInfo.result);
                        try {
                            json = new JSONObject(responseInfo.result);
                            // getString turns a JSON boolean into "true", so both a boolean and a
                            // string value match. CANEDIT_TRUE is 0 when editing is allowed and 1
                            // when the server refuses. It stays unchanged if the body is not valid
                            // JSON.
                            if (json.getString("Success").equals("true")) {
                                CANEDIT_TRUE = 0;
                            } else {
                                CANEDIT_TRUE = 1;
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // 2 means the request itself failed.
                        CANEDIT_TRUE = 2;
                    }
                });


    }

    private void getMd5List() {
        page.clear();

        photoBookArrayList.add(photoBook);
        for (int i = 0; i < photoBookArrayList.size(); i++) {
            Page front_cover = photoBookArrayList.get(i).getFront_cover();
            page.add(front_cover);
            for (int j = 0; j < photoBookArrayList.get(i).getFront_cover().getImagebox_list().size(); j++) {

                if (photoBookArrayList.get(i).getFront_cover().getImagebox_list().get(j).getImage() != null && !photoBookArrayList.get(i).getFront_cover().getImagebox_list().get(j).getImage().equals("")) {

                    String fileName = photoBookArrayList.get(i).getFront_cover().getImagebox_list().get(j).getImage().getFileName();
                    mAllPhotos.add(fileName);
                    // The image id is what is stored in mMd5list.
                    mMd5list.add(photoBookArrayList.get(i).getFront_cover().getImagebox_list().get(j).getImage().getId());

                }
            }
        }

        for (int i = 0; i < photoBookArrayList.size(); i++) {
            Page front_cover = photoBookArrayList.get(i).getTitle_page();
            page.add(front_cover);
            for (int j = 0; j < photoBookArrayList.get(i).getTitle_page().getImagebox_list().size(); j++) {

                if (photoBookArrayList.get(i).getTitle_page().getImagebox_list().get(j).getImage() != null && !photoBookArrayList.get(i).getTitle_page().getImagebox_list().get(j).getImage().equals("")) {


                    String fileName = photoBookArrayList.get(i).getTitle_page().getImagebox_list().get(j).getImage().getFileName();
                    mAllPhotos.add(fileName);
                    mMd5list.add(photoBookArrayList.get(i).getTitle_page().getImagebox_list().get(j).getImage().getId());

                }
            }
        }

        for (int i = 0; i < photoBookArrayList.size(); i++) {

            for (int j = 0; j < photoBookArrayList.get(i).getPage_list().size(); j++) {
                page.add(photoBookArrayList.get(i).getPage_list().get(j));

                for (int k = 0; k < photoBookArrayList.get(i).getPage_list().get(j).getImagebox_list().size(); k++) {

                    if (photoBookArrayList.get(i).getPage_list().get(j).getImagebox_list().get(k).getImage() != null && !photoBookArrayList.get(i).getPage_list().get(j).getImagebox_list().get(k).getImage().equals("")) {

                        String fileName = photoBookArrayList.get(i).getPage_list().get(j).getImagebox_list().get(k).getImage().getFileName();

                        mAllPhotos.add(fileName);
                        mMd5list.add(photoBookArrayList.get(i).getPage_list().get(j).getImagebox_list().get(k).getImage().getId());
                    }
                }
            }

        }
        for (int i = 0; i < photoBookArrayList.size(); i++) {
            Page copyright = photoBookArrayList.get(i).getCopyright();
            page.add(copyright);

            for (int j = 0; j < photoBookArrayList.get(i).getCopyright().getImagebox_list().size(); j++) {

                if (photoBookArrayList.get(i).getCopyright().getImagebox_list().get(j).getImage() != null && !photoBookArrayList.get(i).getCopyright().getImagebox_list().get(j).getImage().equals("")) {


                    String fileName = photoBookArrayList.get(i).getCopyright().getImagebox_list().get(j).getImage().getFileName();
                    mAllPhotos.add(fileName);
                    mMd5list.add(photoBookArrayList.get(i).getCopyright().getImagebox_list().get(j).getImage().getId());

                }
            }
        }

    }

}
