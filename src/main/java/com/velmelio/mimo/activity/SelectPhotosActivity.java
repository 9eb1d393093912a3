/*
 * Builds an in-memory folder index of image paths, taken from the media store and from the app's
 * external files folder. The user then browses from folder list to grid and selects paths. Folders
 * are created the first time they are seen and keep that order. The selection list drives both the
 * counter and the grid's marks. The finish button passes the selection to onPhotosSelected, which
 * subclasses override to store the paths instead. Back steps from the grid to the folder list
 * before it leaves the screen.
 */
package com.velmelio.mimo.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velmelio.mimo.R;
import com.velmelio.mimo.commom.base.AbstractBaseAdapter;
import com.velmelio.mimo.commom.bean.ImageFolder;
import com.velmelio.mimo.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Picks photos, folder by folder: the device's pictures (MediaStore) grouped by folder, and the
 * pictures kept in the app's files folder ("已使用于作品"), as SelectSinglePhotosActivity lists them.
 * With "is_single" a tap returns RESULT_OK with "image_url". Otherwise taps select up to "restNum"
 * photos (no limit when 0) and 完成 hands them on: "isPrint" to PrintPreviewActivity, "isBook" to
 * PhotoBooksActivity ("files"), else back to the caller as RESULT_OK with "files". For prints a photo
 * of 640 x 800 pixels or less is refused, as SelectSinglePhotosActivity refuses it.
 */
public class SelectPhotosActivity extends BaseActivity implements View.OnClickListener {

    TextView mTitle;
    TextView mNumTv;
    ListView mImageFolderLv;
    GridView mImageGv;
    ImageFolderAdapter mFolderAdapter;
    ImageListAdapter mImageAdapter;

    /**
     * Maps a folder key to its index in imageFolderList, so the list keeps first-seen order while
     * each lookup is direct. Both are filled only in onCreate.
     */
    ArrayList<ImageFolder> imageFolderList = new ArrayList<ImageFolder>();
    HashMap<String, Integer> imageFolderSet = new HashMap<String, Integer>();
    /**
     * Column order matters: the query loop reads the file path as column 1.
     */
    final String[] mImageProjections = {Media._ID, Media.DATA};
    /**
     * Holds file paths in tap order; it is handed unchanged to onPhotosSelected.
     */
    ArrayList<String> mSelectImageIdList = new ArrayList<String>();

    boolean mIsSingle;
    /**
     * 0, the default, means there is no limit.
     */
    int restNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photos);
        mIsSingle = getIntent().getBooleanExtra("is_single", false);
        restNum = getIntent().getIntExtra("restNum", 0);
        mTitle = findViewById(R.id.middle_tv);
        mTitle.setText("相册");
        mNumTv = findViewById(R.id.num);
        TextView done = findViewById(R.id.right_tv);
        done.setText("完成");
        // Single mode has no counter and no finish button, because a tap returns at once.
        done.setVisibility(mIsSingle ? View.GONE : View.VISIBLE);
        mNumTv.setVisibility(mIsSingle ? View.GONE : View.VISIBLE);
        done.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        mImageFolderLv = findViewById(R.id.folder_list);
        mImageGv = findViewById(R.id.image_list);
        mFolderAdapter = new ImageFolderAdapter(this);
        mImageAdapter = new ImageListAdapter(this);
        mImageFolderLv.setAdapter(mFolderAdapter);
        mImageGv.setAdapter(mImageAdapter);

        // Each picture's folder key is the parent directory of its path, e.g. /sdcard/DCIM/Camera
        // for /sdcard/DCIM/Camera/a.jpg.
        Cursor c = getContentResolver().query(Media.EXTERNAL_CONTENT_URI, mImageProjections, null, null, null);
        // The query can return null; then no media store pictures are listed.
        if (c != null) {
            while (c.moveToNext()) {
                String path = c.getString(1);
                addImage(new File(path).getParent(), path);
            }
            c.close();
        }
        // getExternalFilesDir returns null when shared storage is unavailable, and then the app's
        // own pictures are skipped. When present, they are grouped under one fixed folder name
        // placed after the media store folders.
        File sdfile = getExternalFilesDir(null);
        if (sdfile != null) {
            for (File file : Utils.getFiles(sdfile.getAbsolutePath())) {
                addImage("已使用于作品", file.getAbsolutePath());
            }
        }
        mFolderAdapter.setData(imageFolderList);
        updateNum();

        mImageFolderLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageFolder folder = mFolderAdapter.getItem(position);
                mImageAdapter.setData(folder.subImageLists);
                mImageAdapter.notifyDataSetChanged();
                // The title is the part after the last slash, e.g. "Camera" for a device folder.
                // For "已使用于作品" lastIndexOf returns -1, so substring(0) keeps the whole name.
                mTitle.setText(folder.folderPath.substring(folder.folderPath.lastIndexOf("/") + 1));
                mImageGv.setVisibility(View.VISIBLE);
                mImageFolderLv.setVisibility(View.GONE);
            }
        });
        mImageGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = mImageAdapter.getItem(position);
                int[] wh = com.velmelio.mimo.common.Utils.getBitmapWH(path);
                // The checks run in this order. Single mode returns at once. A selected photo is
                // always deselected, even at the limit or below the resolution. Only then come the
                // print resolution test and the limit.
                if (mIsSingle) {
                    setResult(RESULT_OK, new Intent().putExtra("image_url", path));
                    finish();
                } else if (mSelectImageIdList.contains(path)) {
                    mSelectImageIdList.remove(path);
                } else if (getIntent().getBooleanExtra("isPrint", false) && (wh[0] <= 640 || wh[1] <= 800)) {
                    // Either side too small refuses the photo: 1000 x 700 fails on its height even
                    // though its width passes.
                    showToast("照片精度（像素）不够，请重新选择");
                } else if (restNum > 0 && mSelectImageIdList.size() >= restNum) {
                    // Reached at the limit: with restNum 3 and three selected, a fourth tap is
                    // refused, and deselecting one makes room again.
                    showToast("最多选择" + restNum + "张照片");
                } else {
                    mSelectImageIdList.add(path);
                }
                updateNum();
                // Redraws the grid so that each cell's mark follows the selection list.
                mImageAdapter.notifyDataSetChanged();
            }
        });
        // The grid starts hidden, so the folder list is shown first.
        mImageGv.setVisibility(View.GONE);
    }

    private void addImage(String folderPath, String path) {
        // A folder is created with the first picture seen in it, so every folder holds at least
        // one path; ImageFolderAdapter relies on this for its sample image.
        if (!imageFolderSet.containsKey(folderPath)) {
            ImageFolder folder = new ImageFolder();
            folder.folderPath = folderPath;
            imageFolderList.add(folder);
            imageFolderSet.put(folderPath, imageFolderList.size() - 1);
        }
        imageFolderList.get(imageFolderSet.get(folderPath)).subImageLists.add(path);
    }

    private void updateNum() {
        mNumTv.setText("已选" + mSelectImageIdList.size() + "张");
    }

    @Override
    public void onClick(View v) {
        // Only back and the finish button use this listener, so any other id is the finish button.
        if (v.getId() == R.id.back) {
            back();
        } else if (mSelectImageIdList.isEmpty()) {
            // The finish button does nothing beyond this toast while the selection is empty.
            showToast("请选择照片");
        } else {
            onPhotosSelected(mSelectImageIdList);
        }
    }

    /**
     * Hands the picked paths on. The print flow renames "printworkid" to the "printWorkId" that
     * PrintPreviewActivity reads, and the book flow "workid" to PhotoBooksActivity's "workId".
     */
    protected void onPhotosSelected(ArrayList<String> paths) {
        Intent intent = getIntent();
        // isPrint is checked before isBook, so an intent that carries both goes to the print
        // preview.
        if (intent.getBooleanExtra("isPrint", false)) {
            Intent it = new Intent(this, PrintPreviewActivity.class);
            it.putExtras(intent);
            // A missing printworkid becomes 0.
            it.putExtra("printWorkId", intent.getIntExtra("printworkid", 0));
            Bundle bundle = new Bundle();
            // The paths travel inside a nested bundle under "mImage".
            bundle.putStringArrayList("mSelectImageIdList", paths);
            it.putExtra("mImage", bundle);
            startActivity(it);
        } else if (intent.getBooleanExtra("isBook", false)) {
            Intent it = new Intent(this, PhotoBooksActivity.class);
            it.putExtras(intent);
            it.putExtra("workId", intent.getIntExtra("workid", 0));
            it.putStringArrayListExtra("files", paths);
            startActivity(it);
        } else {
            // Without either flag, the caller receives the paths as this activity's result.
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("files", paths));
        }
        // Every branch closes the picker, so back from the next screen does not return here.
        finish();
    }

    /** From a folder's pictures back to the folder list, from there out. */
    public void back() {
        if (mImageGv.getVisibility() == View.VISIBLE) {
            mImageGv.setVisibility(View.GONE);
            mImageFolderLv.setVisibility(View.VISIBLE);
            mTitle.setText("相册");
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through back(), so it leaves the grid before the screen; the event is
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    class ImageFolderAdapter extends AbstractBaseAdapter<ImageFolder> {

        public ImageFolderAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.image_folder_item_layout, null);
            }
            // The label reads e.g. "Camera(120)": the last path segment and the folder's picture
            // count.
            ImageFolder folder = getItem(position);
            ((TextView) convertView.findViewById(R.id.name)).setText(
                    folder.folderPath.substring(folder.folderPath.lastIndexOf("/") + 1)
                            + "(" + folder.subImageLists.size() + ")");
            // get(0) cannot fail, because addImage gives each folder its first path when it
            // creates the folder.
            Glide.with(mContext).load(folder.subImageLists.get(0))
                    .into((ImageView) convertView.findViewById(R.id.sample_image));
            return convertView;
        }
    }

    class ImageListAdapter extends AbstractBaseAdapter<String> {

        public ImageListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell keeps its view; its picture and mark are set again on every call.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.select_photos_item, null);
            }
            String path = getItem(position);
            Glide.with(mContext).load(path).into((ImageView) convertView.findViewById(R.id.sample_image));
            // The mark follows list membership, so a deselected photo loses its mark on the next
            // redraw.
            convertView.findViewById(R.id.selected_mark).setVisibility(
                    mSelectImageIdList.contains(path) ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
