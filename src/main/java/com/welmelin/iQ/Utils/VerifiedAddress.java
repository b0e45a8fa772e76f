/*
 * Mutable data holder whose private fields are each read and written through one getter and
 * setter, with no validation or other logic. Each field holds exactly what was last set; object
 * fields start as null and the numeric ones as 0.
 */
package com.welmelin.iQ.Utils;

public class VerifiedAddress {
    private String KEY_ID;
    private String KEY_Address;
    /**
     * Coordinates are strings here, so any numeric use needs parsing by the reader.
     */
    private String KEY_Latitude;
    private String KEY_Longitude;
    /**
     * Stored separately from the four image fields; nothing in this type keeps the count in step
     * with how many of them are set.
     */
    private int KEY_ImgCount;
    private String KEY_dt;
    private String KEY_Search_Text;
    /**
     * Up to four image values fit, one field each; this type has no place for a fifth.
     */
    private String KEY_Image_One;
    private String KEY_Image_Two;
    private String KEY_Image_Three;
    private String KEY_Image_Four;

    public double getNearImg() {
        return nearImg;
    }

    public void setNearImg(double nearImg) {
        this.nearImg = nearImg;
    }

    /**
     * A double, unlike the int count, so fractional values are kept.
     */
    private double nearImg;
    /**
     * TIRE and Type are strings here, while RecentSearchModel keeps its tier and type as int, so
     * moving values between the two needs a conversion.
     */
    private String TIRE;
    private String Type;

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getTIRE() {
        return TIRE;
    }

    public void setTIRE(String TIRE) {
        this.TIRE = TIRE;
    }

    public String getKEY_ID() {
        return KEY_ID;
    }

    public void setKEY_ID(String KEY_ID) {
        this.KEY_ID = KEY_ID;
    }

    public String getKEY_Address() {
        return KEY_Address;
    }

    public void setKEY_Address(String KEY_Address) {
        this.KEY_Address = KEY_Address;
    }

    public String getKEY_Latitude() {
        return KEY_Latitude;
    }

    public void setKEY_Latitude(String KEY_Latitude) {
        this.KEY_Latitude = KEY_Latitude;
    }

    public String getKEY_Longitude() {
        return KEY_Longitude;
    }

    public void setKEY_Longitude(String KEY_Longitude) {
        this.KEY_Longitude = KEY_Longitude;
    }

    public int getKEY_ImgCount() {
        return KEY_ImgCount;
    }

    public void setKEY_ImgCount(int KEY_ImgCount) {
        this.KEY_ImgCount = KEY_ImgCount;
    }

    public String getKEY_dt() {
        return KEY_dt;
    }

    public void setKEY_dt(String KEY_dt) {
        this.KEY_dt = KEY_dt;
    }

    public String getKEY_Search_Text() {
        return KEY_Search_Text;
    }

    public void setKEY_Search_Text(String KEY_Search_Text) {
        this.KEY_Search_Text = KEY_Search_Text;
    }

    public String getKEY_Image_One() {
        return KEY_Image_One;
    }

    public void setKEY_Image_One(String KEY_Image_One) {
        this.KEY_Image_One = KEY_Image_One;
    }

    public String getKEY_Image_Two() {
        return KEY_Image_Two;
    }

    public void setKEY_Image_Two(String KEY_Image_Two) {
        this.KEY_Image_Two = KEY_Image_Two;
    }

    public String getKEY_Image_Three() {
        return KEY_Image_Three;
    }

    public void setKEY_Image_Three(String KEY_Image_Three) {
        this.KEY_Image_Three = KEY_Image_Three;
    }

    public String getKEY_Image_Four() {
        return KEY_Image_Four;
    }

    public void setKEY_Image_Four(String KEY_Image_Four) {
        this.KEY_Image_Four = KEY_Image_Four;
    }
}
