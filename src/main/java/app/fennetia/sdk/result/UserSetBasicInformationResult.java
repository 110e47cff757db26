/*
 * Holds a status, nickname, avatar_picture, avatar and an ErrorBean carrying two nickname error
 * values, all read through getters.
 */
package app.fennetia.sdk.result;

public class UserSetBasicInformationResult {

    private String status;
    private String nickname;
    private String avatar_picture;
    private String avatar;
    private ErrorBean errors;

    public String getStatus() {
        return status;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar_picture() {
        return avatar_picture;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * Returns null unless errors was filled, since the class has no setter for it.
     */
    public ErrorBean getErrors() {
        return errors;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAvatar_picture(String avatar_picture) {
        this.avatar_picture = avatar_picture;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Here bad_nickname starts null and duplicated_nickname starts false, so an unfilled ErrorBean
     * reads null and false from its getters.
     */
    public static class ErrorBean {

        private String bad_nickname = null;
        private boolean duplicated_nickname;

        public String getBad_nickname() {
            return bad_nickname;
        }

        public boolean isDuplicated_nickname() {
            return duplicated_nickname;
        }
    }
}
