/*
 * Holds a user's id, token, Facebook id, nickname, avatar, points, login-day counts, two flags, an
 * event-tab value and an ad info bean typed by UserRegisterV4Result, on top of whatever
 * LoginRegisterConnectResult holds. Each field has a plain accessor, and nothing here computes or
 * checks a value.
 */
package app.fennetia.sdk.result;

public class UserFacebookConnectV4Result extends LoginRegisterConnectResult {

    /**
     * Primitive ints such as points, uid and the day counts read 0 when never set, while the
     * strings and ad_info read null.
     */
    private int current_point;
    private int uid;
    private boolean is_in_jp_server;
    private String token;
    private String facebook_id;
    private String nickname;
    private String avatar;
    private String status;
    /**
     * This is kept as an int rather than a boolean, so its getter hands back the raw number.
     */
    private int enable_event_tab;
    private UserRegisterV4Result.AdInfoBean ad_info;
    /**
     * This is explicitly false, matching the primitive default, so isUtm_medium_needed reports
     * false until set.
     */
    private boolean utm_medium_needed = false;
    private int continuous_login_days;
    private int discontinuous_login_days = 0;

    public UserRegisterV4Result.AdInfoBean getAd_info() {
        return ad_info;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getContinuous_login_days() {
        return continuous_login_days;
    }

    public int getCurrent_point() {
        return current_point;
    }

    public int getDiscontinuous_login_days() {
        return discontinuous_login_days;
    }

    public int getEnable_event_tab() {
        return enable_event_tab;
    }

    public String getFacebook_id() {
        return facebook_id;
    }

    /**
     * Boolean getters follow the field names, giving getIs_in_jp_server here but
     * isUtm_medium_needed for the other flag.
     */
    public boolean getIs_in_jp_server() {
        return is_in_jp_server;
    }

    public String getNickname() {
        return nickname;
    }

    public String getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public int getUid() {
        return uid;
    }

    public boolean isUtm_medium_needed() {
        return utm_medium_needed;
    }

    /**
     * Stores the bean reference without copying, so changes made to that bean show through here.
     */
    public void setAd_info(UserRegisterV4Result.AdInfoBean ad_info) {
        this.ad_info = ad_info;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCurrent_point(int current_point) {
        this.current_point = current_point;
    }

    public void setDiscontinuous_login_days(int discontinuous_login_days) {
        this.discontinuous_login_days = discontinuous_login_days;
    }

    public void setEnable_event_tab(int enable_event_tab) {
        this.enable_event_tab = enable_event_tab;
    }

    public void setFacebook_id(String facebook_id) {
        this.facebook_id = facebook_id;
    }

    public void setIs_in_jp_server(boolean is_in_jp_server) {
        this.is_in_jp_server = is_in_jp_server;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUtm_medium_needed(boolean utm_medium_needed) {
        this.utm_medium_needed = utm_medium_needed;
    }
}
