/*
 * A serializable record with public fields for one print order line. It holds the work's XML, name
 * and thumbnail, its photo lists, product options stored as int codes, the purchase count, total
 * price and the linked Paper. The constructor stores the id and sets defaults for count, colour,
 * optimisation flag and user id. Every other field keeps the Java default until a caller fills it.
 */
package com.velmelio.mimo.commom.bean;

import com.velmelio.mimo.bean.Paper;

import java.io.Serializable;

public class OrderItem implements Serializable{

    public int mId;
    public String mXmlText; // 作品的xml
    public String mName; // 作品名
    public String mThumbnail; // 缩略图
    public String mPhotoList; // 照片名列表
    public String mAllPhotoList; // 所有照片名列表
    public int mType; // 产品类型
    public int mPage; // 页数
    public int mBinding; // 装订方式
    public int mCover; // 封面材质
    public int mPaperType; // 打印纸张
    public int mCount; // 购买数量
    public int mIsOptimize; // 是否需要光线优化
    public int mColor; // 色彩搭配
    public int mUserid;
    public double mPrice; // 总价
    public int mPrintWorkid;
    public int mWorkid;
    public String mPhotoPath; // 打印时照片的地址

    public int mr_type;
    public String print_photo_count;
    public Paper paper;


    @Override
    public String toString() {
        // The text leaves out mPrintWorkid, mr_type, print_photo_count and paper, so those values
        // never show up in output built from toString.
        return "OrderItem{" +
                "mId=" + mId +
                ", mXmlText='" + mXmlText + '\'' +
                ", mName='" + mName + '\'' +
                ", mThumbnail='" + mThumbnail + '\'' +
                ", mPhotoList='" + mPhotoList + '\'' +
                ", mAllPhotoList='" + mAllPhotoList + '\'' +
                ", mType=" + mType +
                ", mPage=" + mPage +
                ", mBinding=" + mBinding +
                ", mCover=" + mCover +
                ", mPaperType=" + mPaperType +
                ", mCount=" + mCount +
                ", mIsOptimize=" + mIsOptimize +
                ", mColor=" + mColor +
                ", mUserid=" + mUserid +
                ", mPrice=" + mPrice +
                ", mWorkid=" + mWorkid +
                ", mPhotoPath='" + mPhotoPath + '\'' +
                '}';
    }

    public OrderItem(int id) {
        mId = id;
        // A new item starts at one copy. The colour code and the zero flag and user id are only
        // starting values for callers to overwrite.
        mCount = 1;
        mColor = 6;
        mIsOptimize = 0;
        mUserid = 0;
    }
}
