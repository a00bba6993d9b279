/*
 * Maps one line of a 看板内容 in s_advert_content_b, keyed per corp by the content number and the line
 * number. The MediaNature ordinal is stored as an Integer, and MediaNature.getMediaNatureMap turns
 * the natures into number-to-name pairs for a page to offer.
 */
package site.obvoro.common.admin.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.cerc.mis.ado.CustomEntity;
import cn.cerc.mis.ado.EntityKey;

/**
 * 看板内容单身: a text, picture or video, or, for a 配置方案, a data card (its menu code in content_).
 */
@EntityKey(table = "s_advert_content_b", corp = "corp_no_", fields = { "advert_no_", "it_" })
public class AdvertContentBEntity extends CustomEntity {

    // The order of the constants is stored data: 文字 is 0, 图片 is 1 and 视频 is 2, so reordering them
    // or inserting one changes the meaning of lines already saved.
    public enum MediaNature {
        文字, 图片, 视频;

        /** The natures keyed by their stored number, as the pages show and choose them. */
        public static Map<String, String> getMediaNatureMap() {
            // A LinkedHashMap keeps ordinal order, so a choice list reads "0" 文字, "1" 图片, "2" 视频,
            // with the numbers as strings.
            Map<String, String> items = new LinkedHashMap<>();
            for (MediaNature item : values())
                items.put(String.valueOf(item.ordinal()), item.name());
            return items;
        }
    }

    private String corp_no_;
    private String advert_no_;
    // The line number, which forms the key together with advert_no_.
    private Integer it_;
    private Integer sort_;
    // Holds a MediaNature ordinal rather than the enum; String.valueOf of this value matches a key
    // of getMediaNatureMap.
    private Integer media_nature_;
    private String summary_;
    private String content_;
    private String pic_;
    private String video_;

    public String getAdvert_no_() {
        return advert_no_;
    }

    public void setAdvert_no_(String advert_no_) {
        this.advert_no_ = advert_no_;
    }

    public void setIt_(Integer it_) {
        this.it_ = it_;
    }

    public void setSort_(Integer sort_) {
        this.sort_ = sort_;
    }

    public void setMedia_nature_(Integer media_nature_) {
        this.media_nature_ = media_nature_;
    }

    public void setSummary_(String summary_) {
        this.summary_ = summary_;
    }

    public String getContent_() {
        return content_;
    }

    public void setContent_(String content_) {
        this.content_ = content_;
    }

    public void setPic_(String pic_) {
        this.pic_ = pic_;
    }

    public void setVideo_(String video_) {
        this.video_ = video_;
    }
}
