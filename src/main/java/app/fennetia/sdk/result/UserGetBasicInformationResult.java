/*
 * Carries a user's status, nickname, age and gender, all read-only; nickname starts non-null, age
 * at -1 and gender at 0.
 */
package app.fennetia.sdk.result;

public class UserGetBasicInformationResult {
    private String status;
    private String nickname = "";
    /**
     * -1 when the user gave no age.
     */
    private int age = -1;
    private int gender;

    public String getStatus() {
        return status;
    }

    public String getNickname() {
        return nickname;
    }

    public int getAge() {
        return age;
    }

    public int getGender() {
        return gender;
    }
}
