/*
 * Holds a user's status, id, avatar picture, nickname, points, login-day counts, promo and refill
 * values, and several lists of UserRegisterV4Result beans for strings, drawables, configs, forms,
 * document URLs and other configs. It extends LoginResult, so it also carries unread_lucky. Its
 * accessors only store or return values; nothing is checked or derived.
 */
package app.fennetia.sdk.result;

import java.util.List;

public class UserFacebookLoginV4Result extends LoginResult {

    private String status;
    private int uid;
    private String avatar_picture;
    private String nickname;
    private int current_point;
    private boolean is_in_jp_server;
    /**
     * This starts false, as does is_in_jp_server, and discontinuous_login_days is likewise set to
     * its primitive default of 0.
     */
    private boolean utm_medium_needed = false;
    private int continuous_login_days;
    private int discontinuous_login_days = 0;

    /**
     * These promo values expose getters only, so code holding this object can read them but not
     * set them.
     */
    private String promo_code;
    private boolean promo_code_entered;
    private boolean promo_code_event;

    private int invitation_count;

    /**
     * Every list field holds a stored reference that is null until its setter runs, so callers
     * must check for null before iterating.
     */
    private UserRegisterV4Result.AdInfoBean ad_info;
    private List<UserRegisterV4Result.StringsBean> strings;
    private List<UserRegisterV4Result.DrawablesBean> drawables;
    private List<UserRegisterV4Result.ConfigsBean> configs;
    private List<UserRegisterV4Result.FormsBean> forms;
    private List<UserRegisterV4Result.InAppDocsUrlsBean> in_app_docs_urls;
    private List<UserRegisterV4Result.StinkyTannerConfigsBean> stinky_tanner_configs;

    /**
     * The refill values are primitive ints and read 0 when never set.
     */
    private int refill_period;
    private int remain_refill_time;

    private boolean scratchoff = false;

    public UserRegisterV4Result.AdInfoBean getAd_info() {
        return ad_info;
    }

    public void setAd_info(UserRegisterV4Result.AdInfoBean ad_info) {
        this.ad_info = ad_info;
    }

    public String getStatus() {
        return status;
    }

    public int getUid() {
        return uid;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * This class uses avatar_picture, where UserFacebookConnectV4Result uses a field named avatar.
     */
    public String getAvatar_picture() {
        return avatar_picture;
    }

    public void setAvatar_picture(String avatar_picture) {
        this.avatar_picture = avatar_picture;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getCurrent_point() {
        return current_point;
    }

    public void setCurrent_point(int current_point) {
        this.current_point = current_point;
    }

    /**
     * Returns the same list object that was stored, not a copy, so a caller's edits change this
     * result.
     */
    public List<UserRegisterV4Result.StringsBean> getStrings() {
        return strings;
    }

    public void setStrings(List<UserRegisterV4Result.StringsBean> strings) {
        this.strings = strings;
    }

    public List<UserRegisterV4Result.DrawablesBean> getDrawables() {
        return drawables;
    }

    public void setDrawables(List<UserRegisterV4Result.DrawablesBean> drawables) {
        this.drawables = drawables;
    }

    public List<UserRegisterV4Result.ConfigsBean> getConfigs() {
        return configs;
    }

    public void setConfigs(List<UserRegisterV4Result.ConfigsBean> configs) {
        this.configs = configs;
    }

    public List<UserRegisterV4Result.InAppDocsUrlsBean> getIn_app_docs_urls() {
        return in_app_docs_urls;
    }

    public void setIn_app_docs_urls(List<UserRegisterV4Result.InAppDocsUrlsBean> in_app_docs_urls) {
        this.in_app_docs_urls = in_app_docs_urls;
    }

    public boolean getIs_in_jp_server() {
        return is_in_jp_server;
    }

    public void setIs_in_jp_server(boolean is_in_jp_server) {
        this.is_in_jp_server = is_in_jp_server;
    }

    public boolean isUtm_medium_needed() {
        return utm_medium_needed;
    }

    public void setUtm_medium_needed(boolean utm_medium_needed) {
        this.utm_medium_needed = utm_medium_needed;
    }

    public int getContinuous_login_days() {
        return continuous_login_days;
    }


    public int getDiscontinuous_login_days() {
        return discontinuous_login_days;
    }


    public void setDiscontinuous_login_days(int discontinuous_login_days) {
        this.discontinuous_login_days = discontinuous_login_days;
    }

    public List<UserRegisterV4Result.FormsBean> getForms() {
        return forms;
    }

    public void setForms(List<UserRegisterV4Result.FormsBean> forms) {
        this.forms = forms;
    }


    public void setStinky_tanner_configs(List<UserRegisterV4Result.StinkyTannerConfigsBean> stinky_tanner_configs) {
        this.stinky_tanner_configs = stinky_tanner_configs;
    }

    public List<UserRegisterV4Result.StinkyTannerConfigsBean> getStinky_tanner_configs() {
        return stinky_tanner_configs;
    }

    public String getPromo_code() {
        return promo_code;
    }

    /**
     * This is a primitive boolean, so it reads false both when never set and when stored as false.
     */
    public boolean getPromo_code_entered() {
        return promo_code_entered;
    }

    public boolean getPromo_code_event() {
        return promo_code_event;
    }

    /**
     * Reads 0 until filled, since the field is a primitive int.
     */
    public int getInvitation_count() {
        return invitation_count;
    }

    public int getRefill_period() {
        return refill_period;
    }

    public int getRemain_refill_time() {
        return remain_refill_time;
    }

    /**
     * The setter and getter come before the field's declaration, which Java allows; the field is
     * still null until this setter runs.
     */
    public void setCcr_configs(List<UserRegisterV4Result.CcrConfigsBean> ccr_configs) {
        this.ccr_configs = ccr_configs;
    }

    public List<UserRegisterV4Result.CcrConfigsBean> getCcr_configs() {
        return ccr_configs;
    }

    /**
     * Holds CcrConfigsBean entries, the same nested UserRegisterV4Result type family as the other
     * config lists.
     */
    private List<UserRegisterV4Result.CcrConfigsBean> ccr_configs;
}
