/*
 * Holds a user's status, id, avatar picture, nickname, points, login-streak data, a timestamp,
 * quiz and group beans, an ad info bean and lists of UserRegisterV4Result beans. It extends
 * LoginResult, so it also carries unread_lucky. Compared with UserFacebookLoginV4Result, it adds
 * setters for the streak count, a completion flag, a list of streak pictures and a timestamp, but
 * has no promo or refill fields. Its accessors only store and return references, with no checks.
 */
package app.fennetia.sdk.result;

import java.util.List;

public class UserLoginV4Result extends LoginResult {

    private String status;
    private int uid;
    private String avatar_picture;
    private String nickname;
    private int current_point;
    private boolean is_in_jp_server;
    /**
     * The fields utm_medium_needed and discontinuous_login_days start at false and 0, their
     * primitive defaults written out, and continuous_login_completed likewise reads false until
     * set.
     */
    private boolean utm_medium_needed = false;
    private int continuous_login_days;
    private int discontinuous_login_days = 0;
    private boolean continuous_login_completed;
    /**
     * This stays null until setContinuous_login_days_pic runs.
     */
    private List<String> continuous_login_days_pic;
    /**
     * This is a boxed Long, so it stays null until set, and unboxing it before then throws a
     * NullPointerException.
     */
    private Long timestamp;

    /**
     * These two fields are public, so code can write them directly or through setQuiz and
     * setGroup; both paths change the same field.
     */
    public UserRegisterV4Result.QuizBean quiz;
    public UserRegisterV4Result.QuizGroupAdsExpBean group;

    private UserRegisterV4Result.AdInfoBean ad_info;
    private List<UserRegisterV4Result.StringsBean> strings;
    private List<UserRegisterV4Result.DrawablesBean> drawables;
    private List<UserRegisterV4Result.ConfigsBean> configs;
    private List<UserRegisterV4Result.FormsBean> forms;
    private List<UserRegisterV4Result.InAppDocsUrlsBean> in_app_docs_urls;
    private List<UserRegisterV4Result.StinkyTannerConfigsBean> stinky_tanner_configs;
    /**
     * This field has a getter but no setter here, so it cannot be assigned through this class's
     * methods.
     */
    private List<UserRegisterV4Result.CcrConfigsBean> ccr_configs;

    /**
     * Returns the public field, so a direct write to quiz is seen here too.
     */
    public UserRegisterV4Result.QuizBean getQuiz() {
        return quiz;
    }

    public void setQuiz(UserRegisterV4Result.QuizBean quiz) {
        this.quiz = quiz;
    }

    public UserRegisterV4Result.QuizGroupAdsExpBean getGroup() {
        return group;
    }

    public void setGroup(UserRegisterV4Result.QuizGroupAdsExpBean group) {
        this.group = group;
    }

    /**
     * This may return null, so callers that compare it or do arithmetic with it must check before
     * unboxing.
     */
    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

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
     * Returns the stored list reference, not a copy, and null if setStrings never ran.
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

    /**
     * Getter names follow the fields, giving getIs_in_jp_server for one flag and
     * isUtm_medium_needed for the other.
     */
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

    public void setContinuous_login_days(int continuous_login_days) {
        this.continuous_login_days = continuous_login_days;
    }

    /**
     * This is a primitive boolean that reads false both when unset and when set to false, so the
     * two cases can't be told apart.
     */
    public boolean isContinuous_login_completed() {
        return continuous_login_completed;
    }

    public void setContinuous_login_completed(boolean continuous_login_completed) {
        this.continuous_login_completed = continuous_login_completed;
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

    /**
     * Returns the stored list as is, so edits through it change this object.
     */
    public List<String> getContinuous_login_days_pic() {
        return continuous_login_days_pic;
    }

    /**
     * Keeps the caller's list reference, so later changes made by the caller show here.
     */
    public void setContinuous_login_days_pic(List<String> continuous_login_days_pic) {
        this.continuous_login_days_pic = continuous_login_days_pic;
    }

    public List<UserRegisterV4Result.CcrConfigsBean> getCcr_configs() {
        return ccr_configs;
    }
}
