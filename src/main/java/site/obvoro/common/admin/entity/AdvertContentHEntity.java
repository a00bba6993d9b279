/*
 * Maps the head of a 看板内容 in s_advert_content_h, keyed per corp by advert_no_, the same number
 * that its AdvertContentBEntity lines carry in their own key. The head stores its kind and status
 * as enums, and it holds a device number, a name and texts that the setters fill.
 */
package site.obvoro.common.admin.entity;

import cn.cerc.db.core.Datetime;
import cn.cerc.mis.ado.CustomEntity;
import cn.cerc.mis.ado.EntityKey;

/**
 * 看板内容单头
 */
@EntityKey(table = "s_advert_content_h", corp = "corp_no_", fields = { "advert_no_" })
public class AdvertContentHEntity extends CustomEntity {

    // 配置方案 is the kind whose lines hold a data card's menu code in content_, as
    // AdvertContentBEntity describes.
    public enum AdvertContentType {
        广告, 看板, 配置方案
    }

    public enum AdvertContentStatus {
        未生效, 生效中
    }

    private String corp_no_;
    private String advert_no_;
    private String advert_name_;
    private AdvertContentType type_;
    private AdvertContentStatus status_;
    private String summary_;
    private String remark_;
    private Integer play_interval_;
    // Has the same name as AdvertDeviceEntity's key field.
    private String device_no_;
    // The create and update fields have no accessors in this class, so nothing here reads or sets
    // them.
    private String create_user_;
    private Datetime create_time_;
    private String update_user_;
    private Datetime update_time_;

    public String getAdvert_no_() {
        return advert_no_;
    }

    public void setAdvert_no_(String advert_no_) {
        this.advert_no_ = advert_no_;
    }

    public String getAdvert_name_() {
        return advert_name_;
    }

    public void setAdvert_name_(String advert_name_) {
        this.advert_name_ = advert_name_;
    }

    public void setType_(AdvertContentType type_) {
        this.type_ = type_;
    }

    public void setStatus_(AdvertContentStatus status_) {
        this.status_ = status_;
    }

    public void setSummary_(String summary_) {
        this.summary_ = summary_;
    }

    public void setRemark_(String remark_) {
        this.remark_ = remark_;
    }

    public void setPlay_interval_(Integer play_interval_) {
        this.play_interval_ = play_interval_;
    }

    public void setDevice_no_(String device_no_) {
        this.device_no_ = device_no_;
    }
}
