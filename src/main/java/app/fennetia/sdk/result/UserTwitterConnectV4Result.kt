/*
 * Extends LoginRegisterConnectResult with a status, profile and login-streak data, Twitter
 * credentials, ad and refill settings, and nested quiz and group objects. Every field has a
 * default except the two lateinit ones.
 */
package app.fennetia.sdk.result

class UserTwitterConnectV4Result : LoginRegisterConnectResult() {
    var status: String = ""
    var nickname: String = ""
    /**
     * Stays -1 unless it is assigned.
     */
    var age: Int = -1
    var avatar: String = ""
    var continuous_login_days: Int = 0
    var discontinuous_login_days: Int = 0
    var continuous_login_completed: Boolean = false
    var continuous_login_days_pic: List<String> = listOf()

    /**
     * Twitterアイディ
     */
    var twitter_id: String = ""
    /**
     * Twitterのトークン
     */
    var twitter_token: String = ""

    var interstitial_prob: Int = 100
    /**
     * 自分のユーザーIDが返ってくる
     */
    var uid: Int = 0
    /**
     * インストールしたクイズの報酬が利用可能かどうか
     */
    var quiz_installed_reward_avail: Boolean = true
    /**
     * インストールしたクイズの報酬画像
     */
    var quiz_installed_reward_pic: String = ""

    var refill_period: Int = 120
    /**
     * 再充填できるまでの時間
     */
    var remain_refill_time: Int? = null

    /**
     * quiz and group are lateinit and throw UninitializedPropertyAccessException if read before
     * they are assigned.
     */
    lateinit var quiz: UserRegisterV4Result.QuizBean

    /**
     * A nullable Boolean, so null, true and false are three distinct states.
     */
    var first_time_connect: Boolean? = null

    lateinit var group: UserRegisterV4Result.QuizGroupAdsExpBean

    var utm_medium_needed: Boolean = false
}
