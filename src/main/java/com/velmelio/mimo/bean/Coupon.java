/*
 * Holds one coupon record as plain String fields: its identity and code, its validity and use
 * times, its status, its discount, and the pages, print and product types and works it applies to.
 * Every value, including times, counts and the discount, stays text with no parsing or checks, so
 * callers convert values themselves.
 */
package com.velmelio.mimo.bean;

public class Coupon {
    /**
     * No comment marks the meaning of this field; it is only stored and returned.
     */
    private String UserId;
    private String Name; //优惠券名称
    private String PromotionId; //优惠券id
    private String PromotionCode;//优惠券编号
    /**
     * The start and end times are strings, so ordering or expiry checks must first parse them into
     * a date type.
     */
    private String StartTime;//开始时间
    private String EndTime;//过期时间
    private String UseTime;//使用时间
    private String Status;//状态
    private String BackName;//背景图名称
    private String Code;//使用代码
    private String CreaterId;//创建人
    private String CreateTime;//创建时间
    /**
     * Kept as text; any arithmetic needs a parse first, which fails on null or non-numeric text.
     */
    private String Discount;//折扣
    private String Introduce;//简单介绍
    /**
     * Pages and the fields below that hold counts are strings too, and null when never set.
     */
    private String Pages;//页数
    private String PrintType;//打印类型
    private String ProductType;//打印产品
    private String Remark;//概述
    /**
     * Text, not a number; compare or count only after converting it.
     */
    private String Repeat;//重复次数
    private String Type;//优惠券类型
    private String UpdateTime;//更新时间
    private String WorksId;//适用的作品id

    public String getUserId() {
        return UserId;
    }

    /**
     * The fields start with capital letters, so the setters assign them directly without this,
     * because the parameter names differ only in case.
     */
    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getPromotionId() {
        return PromotionId;
    }

    public void setPromotionId(String promotionId) {
        PromotionId = promotionId;
    }

    public String getPromotionCode() {
        return PromotionCode;
    }

    public void setPromotionCode(String promotionCode) {
        PromotionCode = promotionCode;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public String getUseTime() {
        return UseTime;
    }

    public void setUseTime(String useTime) {
        UseTime = useTime;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getBackName() {
        return BackName;
    }

    public void setBackName(String backName) {
        BackName = backName;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getCreaterId() {
        return CreaterId;
    }

    public void setCreaterId(String createrId) {
        CreaterId = createrId;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public String getDiscount() {
        return Discount;
    }

    public void setDiscount(String discount) {
        Discount = discount;
    }

    public String getIntroduce() {
        return Introduce;
    }

    public void setIntroduce(String introduce) {
        Introduce = introduce;
    }

    public String getPages() {
        return Pages;
    }

    public void setPages(String pages) {
        Pages = pages;
    }

    public String getPrintType() {
        return PrintType;
    }

    public void setPrintType(String printType) {
        PrintType = printType;
    }

    public String getProductType() {
        return ProductType;
    }

    public void setProductType(String productType) {
        ProductType = productType;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public String getRepeat() {
        return Repeat;
    }

    public void setRepeat(String repeat) {
        Repeat = repeat;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getUpdateTime() {
        return UpdateTime;
    }

    public void setUpdateTime(String updateTime) {
        UpdateTime = updateTime;
    }

    public String getWorksId() {
        return WorksId;
    }

    public void setWorksId(String worksId) {
        WorksId = worksId;
    }

    /**
     * Writes all 22 fields in declaration order, each quoted; fields that were never set print as
     * null.
     */
    @Override
    public String toString() {
        return "Coupon{" +
                "UserId='" + UserId + '\'' +
                ", Name='" + Name + '\'' +
                ", PromotionId='" + PromotionId + '\'' +
                ", PromotionCode='" + PromotionCode + '\'' +
                ", StartTime='" + StartTime + '\'' +
                ", EndTime='" + EndTime + '\'' +
                ", UseTime='" + UseTime + '\'' +
                ", Status='" + Status + '\'' +
                ", BackName='" + BackName + '\'' +
                ", Code='" + Code + '\'' +
                ", CreaterId='" + CreaterId + '\'' +
                ", CreateTime='" + CreateTime + '\'' +
                ", Discount='" + Discount + '\'' +
                ", Introduce='" + Introduce + '\'' +
                ", Pages='" + Pages + '\'' +
                ", PrintType='" + PrintType + '\'' +
                ", ProductType='" + ProductType + '\'' +
                ", Remark='" + Remark + '\'' +
                ", Repeat='" + Repeat + '\'' +
                ", Type='" + Type + '\'' +
                ", UpdateTime='" + UpdateTime + '\'' +
                ", WorksId='" + WorksId + '\'' +
                '}';
    }
}
