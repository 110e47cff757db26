/*
 * Holds an announcement URL, a default entry and a list of server entries, where each entry pairs
 * a base URL with a country code. The Gson annotation lets one field take a JSON key that Java
 * can't use as a name.
 */
package app.fennetia.sdk.result;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetServerListResult {
    private String announcement_url;
    /**
     * Gson reads the JSON key "default" into defaultX, because default is a reserved word and
     * can't name a Java field.
     */
    @SerializedName("default")
    private String defaultX;
    private List<ListBean> list;

    public String getAnnouncement_url() {
        return announcement_url;
    }
    public String getDefaultX() {
        return defaultX;
    }
    public List<ListBean> getList() {
        return list;
    }
    public void setAnnouncement_url(String announcement_url) {
        this.announcement_url = announcement_url;
    }
    public void setDefaultX(String defaultX) {
        this.defaultX = defaultX;
    }
    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Describes one server entry; both of its strings stay null until set.
     */
    public static class ListBean {
        private String base_url;
        private String country_code;

        public String getBase_url() {
            return base_url;
        }
        public String getCountry_code() {
            return country_code;
        }
        public void setBase_url(String base_url) {
            this.base_url = base_url;
        }
        public void setCountry_code(String country_code) {
            this.country_code = country_code;
        }
    }
}
