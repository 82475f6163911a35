/*
 * Carries a device's editable profile between screens as a Parcelable, with all twelve values
 * stored as Strings. writeToParcel writes the fields in a fixed order, and the Parcel constructor
 * reads them back in exactly that order; CREATOR uses that constructor to rebuild the object on
 * the receiving side. Adding, removing or moving a field needs the same change in both places, or
 * values shift into the wrong fields.
 */
package com.bj.jhwlkj.ytzc.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 设备详细信息，编辑界面之间通过 Parcelable 传递
 */
public class DeviceinfoEntity implements Parcelable {
    /**
     * IMEI号
     */
    private String IMEI;

    /**
     * 设备名称
     */
    private String TerName;

    /**
     * 设备类型
     */
    private String TerTypeCode;

    /**
     * SIM卡号
     */
    private String Mobile;

    /**
     * 车主
     */
    private String Contact;

    /**
     * 车主电话
     */
    private String Tel;

    /**
     * 车牌号码
     */
    private String PlateNo;

    /**
     * 安装日期
     */
    private String SetupTime;

    /**
     * 购买日期
     */
    private String BuyTime;

    /**
     * 入网日期
     */
    private String InNetTime;

    /**
     * 到期日期
     */
    private String ExpireTime;

    /**
     * 备注
     */
    private String Remark;

    /**
     * Empty constructor for building an instance and then filling it through setters; every field
     * starts as null.
     */
    public DeviceinfoEntity() {
    }

    /**
     * Reads in the same order writeToParcel writes, IMEI first and Remark last. writeString and
     * readString carry null through, so an unset field comes back as null.
     */
    protected DeviceinfoEntity(Parcel in) {
        IMEI = in.readString();
        TerName = in.readString();
        TerTypeCode = in.readString();
        Mobile = in.readString();
        Contact = in.readString();
        Tel = in.readString();
        PlateNo = in.readString();
        SetupTime = in.readString();
        BuyTime = in.readString();
        InNetTime = in.readString();
        ExpireTime = in.readString();
        Remark = in.readString();
    }

    /**
     * Required by the Parcelable contract; the platform calls createFromParcel when it unpacks an
     * extra of this type.
     */
    public static final Creator<DeviceinfoEntity> CREATOR = new Creator<DeviceinfoEntity>() {
        @Override
        public DeviceinfoEntity createFromParcel(Parcel in) {
            return new DeviceinfoEntity(in);
        }

        @Override
        public DeviceinfoEntity[] newArray(int size) {
            // Allocates an array of nulls of the requested size, used when a typed array of these
            // objects is unpacked.
            return new DeviceinfoEntity[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order below is the parcel format that the Parcel constructor relies on. flags is
        // ignored since every field is a plain String.
        dest.writeString(IMEI);
        dest.writeString(TerName);
        dest.writeString(TerTypeCode);
        dest.writeString(Mobile);
        dest.writeString(Contact);
        dest.writeString(Tel);
        dest.writeString(PlateNo);
        dest.writeString(SetupTime);
        dest.writeString(BuyTime);
        dest.writeString(InNetTime);
        dest.writeString(ExpireTime);
        dest.writeString(Remark);
    }

    public String getIMEI() {
        return IMEI;
    }

    public void setIMEI(String imei) {
        IMEI = imei;
    }

    public String getTerName() {
        return TerName;
    }

    public void setTerName(String terName) {
        TerName = terName;
    }

    public String getTerTypeCode() {
        return TerTypeCode;
    }

    public void setTerTypeCode(String terTypeCode) {
        TerTypeCode = terTypeCode;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getContact() {
        return Contact;
    }

    public void setContact(String contact) {
        Contact = contact;
    }

    public String getTel() {
        return Tel;
    }

    public void setTel(String tel) {
        Tel = tel;
    }

    public String getPlateNo() {
        return PlateNo;
    }

    public void setPlateNo(String plateNo) {
        PlateNo = plateNo;
    }

    public String getSetupTime() {
        return SetupTime;
    }

    public void setSetupTime(String setupTime) {
        SetupTime = setupTime;
    }

    public String getBuyTime() {
        return BuyTime;
    }

    public void setBuyTime(String buyTime) {
        BuyTime = buyTime;
    }

    public String getInNetTime() {
        return InNetTime;
    }

    public void setInNetTime(String inNetTime) {
        InNetTime = inNetTime;
    }

    public String getExpireTime() {
        return ExpireTime;
    }

    public void setExpireTime(String expireTime) {
        ExpireTime = expireTime;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }
}
