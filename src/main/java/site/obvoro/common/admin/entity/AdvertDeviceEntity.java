/*
 * Maps a 看板设备 in s_advert_device, keyed per corp by device_no_. The device points at a content
 * head through advert_no_ and holds its sign-in token in bind_token_. Its status is the
 * framework's UsedEnum. Getters exist only for the content number, the token and the status.
 */
package site.obvoro.common.admin.entity;

import cn.cerc.db.core.Datetime;
import cn.cerc.mis.ado.CustomEntity;
import cn.cerc.mis.ado.EntityKey;
import cn.cerc.mis.ado.UsedEnum;

/**
 * 看板设备: a player, known by its device number, bound to a content and a sign-in token.
 */
@EntityKey(table = "s_advert_device", corp = "corp_no_", fields = { "device_no_" })
public class AdvertDeviceEntity extends CustomEntity {
    private String corp_no_;
    private String device_no_;
    private String device_name_;
    // Holds the key of an AdvertContentHEntity; setAdvert_no_ rebinds the device to another
    // content.
    private String advert_no_;
    private String location_;
    // The token the device is bound to, readable and writable so that a device can be matched by
    // its token.
    private String bind_token_;
    private UsedEnum status_;
    private Double scale_;
    private String remark_;
    // Has a setter but no getter, so it can only be written through this class.
    private Datetime last_boot_time_;
    // The create and update fields have no accessors here.
    private String create_user_;
    private Datetime create_time_;
    private String update_user_;
    private Datetime update_time_;

    public void setDevice_no_(String device_no_) {
        this.device_no_ = device_no_;
    }

    public void setDevice_name_(String device_name_) {
        this.device_name_ = device_name_;
    }

    public String getAdvert_no_() {
        return advert_no_;
    }

    public void setAdvert_no_(String advert_no_) {
        this.advert_no_ = advert_no_;
    }

    public void setLocation_(String location_) {
        this.location_ = location_;
    }

    public String getBind_token_() {
        return bind_token_;
    }

    public void setBind_token_(String bind_token_) {
        this.bind_token_ = bind_token_;
    }

    public UsedEnum getStatus_() {
        return status_;
    }

    public void setStatus_(UsedEnum status_) {
        this.status_ = status_;
    }

    public void setScale_(Double scale_) {
        this.scale_ = scale_;
    }

    public void setRemark_(String remark_) {
        this.remark_ = remark_;
    }

    public void setLast_boot_time_(Datetime last_boot_time_) {
        this.last_boot_time_ = last_boot_time_;
    }
}
