/*
 * A serializable brand record filled from a JSON object by parseFrom, with a banner path, logo
 * path, display type, sequence and note.
 */
package com.galvonex.appcenter.entity;

import java.io.Serializable;

import org.json.JSONObject;

/*
 * 品牌
 */
public class LightAppBrand implements Serializable {

    //品牌ID
    public String brandId;
    //品牌名字
    public String brandName;
    //品牌轮播图片地址
    public String bannerPath;
    public int underlineType;
    public int seq;
    public String logoPath;
    public String note;

    /**
     * jObj must be non-null, or the first optString call throws. Missing string keys give empty
     * strings, and missing int keys give 0.
     */
    public static LightAppBrand parseFrom(JSONObject jObj) {
        LightAppBrand brand = new LightAppBrand();
        brand.brandId = jObj.optString("brandId");
        brand.brandName = jObj.optString("brandName");
        brand.bannerPath = jObj.optString("bannerPath");
        brand.underlineType = jObj.optInt("underlineType");
        brand.seq = jObj.optInt("seq");
        brand.logoPath = jObj.optString("logoPath");
        brand.note = jObj.optString("note");
        return brand;
    }
}
