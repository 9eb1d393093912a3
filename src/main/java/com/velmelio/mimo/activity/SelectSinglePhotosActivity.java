/*
 * Lets the user pick one photo for a work and hands its path back to the calling screen. Each
 * resume groups every file in the app's external files directory into one folder entry for the
 * folder list, and loads the work's cached paths from the "photocache" table into the grid.
 * Tapping a folder puts its images in the grid. Tapping a grid image, when the "is_single" extra
 * is true, checks its pixel size, returns the path as "image_url" with RESULT_OK, copies the file
 * into the app directory and finishes. initView must run in onCreate before onResume fills the
 * adapters, and the DBManager opened there serves the onResume query.
 */
package com.velmelio.mimo.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.Tracker;
import com.velmelio.mimo.R;
import com.velmelio.mimo.commom.DBManager;
import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.commom.base.AbstractBaseAdapter;
import com.velmelio.mimo.commom.bean.ImageFolder;
import com.velmelio.mimo.commom.bean.TimeLine;
import com.velmelio.mimo.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class SelectSinglePhotosActivity extends BaseActivity implements View.OnClickListener{

    private final static String TAG = "SelectPhotosActivity";
    // 返回
    ImageView mBackBtn;
    TextView right_tv_name;

    TextView mPhotoChose;

    ListView mImageFolderLv;
    GridView mImageGv;
    TextView mNumTv;

    // list view adapter
    ImageFolderAdapter mFolderAdapter;
    ImageListAdapter mImageAdapter;

    // 用于存放图片的路径List
    ArrayList<String> mImagePathList;
    List<String> mSelectImageIdList;
    List<RelativeLayout> mSelectImageItemList;
    List<View> mDelBtnList;

    GetApp application;
    Tracker mTracker;

    //圈子添加的时间轴list
    List<TimeLine> timeLines = new ArrayList<TimeLine>();
    // 屏幕宽度
    int mWidth = 0;

    /**
     * 文件夹列表
     */
    ArrayList<ImageFolder> imageFolderList = new ArrayList<ImageFolder>(0);

    /**
     * 文件夹路径与Image索引
     */
    HashMap<String, Integer> imageFolderSet = new HashMap<String, Integer>(0);

    /**
     * 图片属性
     */
    final String [] mImageProjections = {
            Media._ID,
            Media.DATA
    };

    /**
     * 图片的宽高
     */

    int[] bitmapWH ;

    /**
     * Set from the "isBook" extra; only when true is product_type read from the intent.
     */
    boolean isBook = false;
    //是否是提选单张照片的
    boolean mIsSingle = false;

    /**
     * Comes from the "restNum" extra, with 0 when the extra is absent.
     */
    int restNum = 0;

    int product_type;
    //workid
    private int workid;

    /**
     * Opened in onCreate and queried in onResume for the cached photo list of the current workid.
     */
    DBManager dbManager;

    String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_select_single_image);
        dbManager = new DBManager(this);
        dbManager.open();
        application = (GetApp) getApplicationContext();
        mTracker=application.getDefaultTracker();

        // Creates both adapters; the runnable posted from onResume calls setData on them, so this
        // must come first.
        initView();

        mImagePathList = new ArrayList<String>();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mWidth = dm.widthPixels;
        Intent it = getIntent();
        if (it != null) {
            restNum=it.getIntExtra("restNum",0);
            isBook = it.getBooleanExtra("isBook", false);
            if(isBook){
                restNum=it.getIntExtra("restNum",0);
                product_type=it.getIntExtra("product_type",0);
            }
            mIsSingle = it.getBooleanExtra("is_single",false);
            workid=it.getIntExtra("workid",0);
            type=it.getStringExtra("type");

                // These lists are only created when the activity has a launching intent.
                mSelectImageItemList = new ArrayList<RelativeLayout>();
                mDelBtnList = new ArrayList<View>();
                mSelectImageIdList = new ArrayList<String>();
        }
    }

    /**
     * 收集应用目录中的图片，并显示该作品缓存的照片列表
     */
    @Override
    public void onResume() {
        super.onResume();
        File sdfile = getExternalFilesDir(null);

        ArrayList<File> files = Utils.getFiles(sdfile.getAbsolutePath());
        // With no files, the folder list and index map are not cleared, so they keep entries from
        // an earlier resume.
        if (files.size() > 0) {
            String addedPath = "已使用于作品";
            imageFolderList.clear();
            imageFolderSet.clear();
            //将应用目录中的图片归入同一个文件夹
            for (int i = 0; i < files.size(); i++) {
                //包括则添加
                if (imageFolderSet.containsKey(addedPath)) {
                    imageFolderList.get(imageFolderSet.get(addedPath)).subImageLists
                            .add(sdfile.getAbsolutePath()+"/"+files.get(i).getName());
                } else {
                    ImageFolder tempImageFolder = new ImageFolder();
                    tempImageFolder.folderPath = addedPath;
                    tempImageFolder.subImageLists.add(sdfile.getAbsolutePath()+"/"+files.get(i).getName());
                    imageFolderList.add(tempImageFolder);
                    imageFolderSet.put(addedPath, imageFolderList.size() - 1);
                }
            }
        }
        // onResume already runs on the main thread, so runOnUiThread runs this block at once
        // rather than queuing it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                ArrayList<String> path=new ArrayList<String>();
                Cursor photocache = null;
                try{
                    photocache = dbManager.find("photocache",new String[]{"workid"},new String[]
                            {""+workid},null,null,null);
                    // The "photolist" column holds a JSON array, and each element's string form
                    // becomes one grid cell; ["/a.jpg","/b.jpg"] gives two cells.
                    if(photocache.getCount()>0){
                        String photolist=photocache.getString(photocache.getColumnIndex("photolist"));
                        JSONArray jsonArray=new JSONArray(photolist);
                        for(int i=0;i<jsonArray.length();i++){
                            path.add(jsonArray.get(i).toString());
                        }

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    if (photocache != null) {
                        photocache.close();
                    }
                }

                // The folder list gets the app-directory folder, while the grid shows the work's
                // cached paths, not that folder's images.
                mFolderAdapter.setData(imageFolderList);
                ImageFolder item = mFolderAdapter.getItem(0);
                mImageAdapter.setData(path);
                mImageAdapter.notifyDataSetChanged();
                mImageGv.setVisibility(View.VISIBLE);
                mImageFolderLv.setVisibility(View.GONE);
            }
        });
    }

    public void initView() {
        mBackBtn = findViewById(R.id.back);
        right_tv_name = findViewById(R.id.right_tv_name);
        mNumTv = findViewById(R.id.num);
        mPhotoChose=findViewById(R.id.photochoose);

        mImageFolderLv = findViewById(R.id.folder_list);
        mImageGv = findViewById(R.id.image_list);

        mFolderAdapter = new ImageFolderAdapter(this);
        mImageAdapter = new ImageListAdapter(this);

        mImageFolderLv.setAdapter(mFolderAdapter);
        mImageGv.setAdapter(mImageAdapter);

        // 选择相册
        mImageFolderLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The grid title is the text after the last '/', and lastIndexOf gives -1 when
                // there is no slash; the fixed label used in onResume has no slash, so the whole
                // label is shown.
                ImageFolder imageFolder = mFolderAdapter.getItem(position);

                // 替换选中的图片
                mImageAdapter.setData(imageFolder.subImageLists);
                right_tv_name.setText(imageFolder.folderPath
                        .substring(imageFolder.folderPath.lastIndexOf("/") + 1));

                mImageAdapter.notifyDataSetChanged();
                mImageGv.setVisibility(View.VISIBLE);
                mImageFolderLv.setVisibility(View.GONE);
            }
        });

        mImageGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String iamgePath = mImageAdapter.getItem(position);

                // When the "is_single" extra was false, a tap on an image does nothing.
                if (mIsSingle){

                    // Both values must be over their limits: 1080x1920 passes, while 640x1000 is
                    // rejected because 640 is not over 640. The same limits decide the low-quality
                    // marker in ImageListAdapter.
                    int[] bitmapWH = com.velmelio.mimo.common.Utils.getBitmapWH(iamgePath);
                    //对选中的图片做下像素的尺寸限制

                        if(bitmapWH[0]>640 && bitmapWH[1]>800){
                            Intent it= new Intent();
                            Log.i(TAG, "iamgePath:" + iamgePath);
                            it.putExtra("image_url", iamgePath);
                            // The result is set before finish so that the caller receives
                            // "image_url".
                            setResult(RESULT_OK, it);
                            mImagePathList.add(iamgePath);
                            String fileName=Utils.getFileName(iamgePath);
                            File sdfile = getExternalFilesDir(null);
                            // The copy lands in the directory that onResume scans, so the picked
                            // photo appears in the app-directory folder on the next resume.
                            Utils.copyFile(iamgePath,sdfile.getAbsolutePath()+"/"+fileName);
                            finish();
                        }else{
                            Toast.makeText(SelectSinglePhotosActivity.this,"照片精度（像素）不够，请重新选择",Toast.LENGTH_SHORT).show();
                        }

                }



            }

        });
        // listener
        mBackBtn.setOnClickListener(this);
        right_tv_name.setOnClickListener(this);

        // The grid starts hidden and is made visible by the block posted from onResume.
        mImageGv.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.right_tv_name:
                // Logs an analytics event, then opens AddPhotoToMyWorkActivity with the same
                // workid. The new images can show up when this screen resumes.
                MobclickAgent.onEvent(this,"Editor_Click_AddPhoto");
                Intent intent=new Intent();
                intent.setClass(this, AddPhotoToMyWorkActivity.class);
                intent.putExtra("workid",workid);
                startActivity(intent);
                break;
        }
    }

    /**
     * Steps from the grid back to the folder list and resets the title. When the folder list is
     * already showing, it finishes.
     */
    public void back() {
        if (mImageGv.getVisibility() == View.VISIBLE) {
            mImageGv.setVisibility(View.GONE);
            mImageFolderLv.setVisibility(View.VISIBLE);
            right_tv_name.setText("相册名");
        } else {
            finish();
        }
    }

    class ImageFolderViewHolder {
        ImageView mSampleImageIv;
        TextView mNameTv;
    }

    /**
     * 文件夹列表Adapter
     *
     */
    class ImageFolderAdapter extends AbstractBaseAdapter<ImageFolder> {


        public ImageFolderAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates the row only for a new view and keeps its child views in the tag, so
            // recycled rows skip findViewById.
            if (convertView == null) {
                convertView = View.inflate(SelectSinglePhotosActivity.this, R.layout.image_folder_item_layout, null);
                ImageFolderViewHolder viewHolder = new ImageFolderViewHolder();
                viewHolder.mSampleImageIv = convertView.findViewById(R.id.sample_image);
                viewHolder.mNameTv = convertView.findViewById(R.id.name);
                convertView.setTag(viewHolder);
            }
            ImageFolderViewHolder viewHolder = (ImageFolderViewHolder) convertView.getTag();

            ImageFolder folder = getItem(position);
            int num = folder.subImageLists.size();
            // The label is the folder's last path segment plus its image count, for example a
            // label followed by "(3)" for three images.
            viewHolder.mNameTv.setText(folder.folderPath.substring(folder.folderPath.lastIndexOf("/") + 1) + "(" + num + ")");
            // Every folder built in onResume holds at least one path, so index 0 exists and serves
            // as the sample thumbnail.
            String imagePath = folder.subImageLists.get(0);

            Glide.with(mContext).load(imagePath).placeholder(R.drawable.download_image_icon).into(viewHolder.mSampleImageIv);
            return convertView;
        }

    }

    /**
     * 图片列表ViewHolder
     */
    class ImageFileViewHolder {
        ImageView mSampleImageIv;
        View mLowImageIv;
        TextView date;
        View line_top,line_bottom;
    }

    /**
     * 图片列表Adapter
     *
     */
    class ImageListAdapter extends AbstractBaseAdapter<String> {


        public ImageListAdapter(Context context) {
            super(context);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(SelectSinglePhotosActivity.this, R.layout.single_image_file_item_layout, null);
                ImageFileViewHolder viewHolder = new ImageFileViewHolder();
                viewHolder.mSampleImageIv = convertView.findViewById(R.id.sample_image);
                viewHolder.mLowImageIv =  convertView.findViewById(R.id.low_image);
                convertView.setTag(viewHolder);
            }

            ImageFileViewHolder viewHolder = (ImageFileViewHolder) convertView.getTag();
                String imagePath = getItem(position);

                Glide.with(mContext).load(imagePath).into(viewHolder.mSampleImageIv);

            // 像素不足的图片显示提示
            viewHolder.mLowImageIv.setVisibility(View.GONE);
            // This writes to the activity-level bitmapWH field, so the field holds the size of the
            // last cell that was bound.
            bitmapWH = com.velmelio.mimo.common.Utils.getBitmapWH(imagePath);
            // Shows the marker when either value is at or below its limit; 1080x700 is marked
            // because 700 ≤ 800.
            if(bitmapWH[0]<=640 || bitmapWH[1]<=800){
                viewHolder.mLowImageIv.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity; every key, back included, then returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }
}
