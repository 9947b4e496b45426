/*
 * Holds the content of one share: an image given as a network URL, local file path or resource id,
 * plus a title, link and text, and an optional mini program block. It can travel between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must keep the same field
 * order, with a flag byte telling whether the nested block follows. getThumbnailUrl is a
 * standalone helper that appends a thumbnail parameter to image URLs on two known hosts.
 */
package com.pack.web.basic.umeng;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class ShareInforBean implements Parcelable {


    /**
     * s小程序分享图标，不能为倒三角（记录这些机制纯粹是 脆弱啊）
     */
    public static class ShareMinBean{
        public String miniUserName;/*分享的小程序 原始名 （微信开发团队注册）*/
        public String miniPath;/*分享的小程序 网页 地址 htpps 地址*/
        public String miniImg;/*分享的小程序 右侧图  网络地址或者本地地址*/
        public String imagePath;/*客户端 设置的 缩略图，同时需要设置  miniPath前端界面跳转才能生效 并且miniApp 只支持 download 形式 非 图片暂时*/

    }

    public String umUrl;//网络图片用
    public String umFilepath;//本地图片用
    public int umResId;//资源图片用
    public String shareName, shareUrl, shareContent;//标题、链接、文字描述 wx circle=title+content，其余=content

    public ShareMinBean shareMinBean;/*仅仅分享到微信 再说把，这里起码是分享到小程序使用*/

    public void setShareMinBean( ShareMinBean bean){
        shareMinBean = bean;
    }

    public ShareMinBean getShareMinBean() {
        return shareMinBean;
    }

    /**
     * Leaves shareMinBean null; set it afterwards with setShareMinBean when sharing to a mini
     * program.
     */
    public ShareInforBean(String umUrl, String umFilepath, int umResId, String shareName, String shareUrl, String shareContent) {
        this.umUrl = umUrl;
        this.umFilepath = umFilepath;
        this.umResId = umResId;
        this.shareName = shareName;
        this.shareUrl = shareUrl;
        this.shareContent = shareContent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.umUrl);
        dest.writeString(this.umFilepath);
        dest.writeInt(this.umResId);
        dest.writeString(this.shareName);
        dest.writeString(this.shareUrl);
        dest.writeString(this.shareContent);
        // Writes 1 when the nested bean exists and 0 otherwise. The Parcel constructor reads this
        // byte to decide whether the four nested strings follow, so adding a field to ShareMinBean
        // means changing both sides at the same position.
        dest.writeByte((byte) (this.shareMinBean != null ? 1 : 0));
        if (this.shareMinBean != null) {
            dest.writeString(this.shareMinBean.miniUserName);
            dest.writeString(this.shareMinBean.miniPath);
            dest.writeString(this.shareMinBean.miniImg);
            dest.writeString(this.shareMinBean.imagePath);
        }
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them, since any mismatch would shift
     * every later field. A flag of 0 leaves shareMinBean null.
     */
    protected ShareInforBean(Parcel in) {
        this.umUrl = in.readString();
        this.umFilepath = in.readString();
        this.umResId = in.readInt();
        this.shareName = in.readString();
        this.shareUrl = in.readString();
        this.shareContent = in.readString();
        if (in.readByte() != 0) {
            this.shareMinBean = new ShareMinBean();
            this.shareMinBean.miniUserName = in.readString();
            this.shareMinBean.miniPath = in.readString();
            this.shareMinBean.miniImg = in.readString();
            this.shareMinBean.imagePath = in.readString();
        }
    }

    public static final Creator<ShareInforBean> CREATOR = new Creator<ShareInforBean>() {
        @Override
        public ShareInforBean createFromParcel(Parcel source) {
            return new ShareInforBean(source);
        }

        @Override
        public ShareInforBean[] newArray(int size) {
            return new ShareInforBean[size];
        }
    };

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getShareName() {
        return shareName;
    }

    public void setShareName(String shareName) {
        this.shareName = shareName;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    // 内容图片地址可能含缩略图参数
    public static final String QINIU_IMAGE_HOST1 = "//images.cdn-one.example/";
    public static final String QINIU_IMAGE_HOST2 = "//images.cdn-two.example/";

    public static String getThumbnailUrl(String imageUrl) {
        // Null or empty URLs, and URLs on any other host, are returned unchanged.
        if(!TextUtils.isEmpty(imageUrl) && (imageUrl.contains(QINIU_IMAGE_HOST1) || imageUrl.contains(QINIU_IMAGE_HOST2))) {
            if(!imageUrl.contains("imageView2") && !imageUrl.contains("imageMogr2")) {
                // 该URL中包含imageView2说明其已经设置过带缩略图属性的URL，不需要再设置缩略图属性
                return imageUrl + "?imageMogr2/thumbnail/50000@";

            } else {
                return imageUrl;
            }

        } else {
            return imageUrl;
        }

    }
}
