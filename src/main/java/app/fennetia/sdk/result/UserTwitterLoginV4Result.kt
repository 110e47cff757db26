/*
 * Holds the fields of a login result, with default values for the plain fields, while each
 * lateinit field throws UninitializedPropertyAccessException if it is read before being assigned.
 */
package app.fennetia.sdk.result

class UserTwitterLoginV4Result : LoginResult() {
    var uid: Int = 0
    var status: String = ""
    var age: Int = -1
    lateinit var quiz: UserRegisterV4Result.QuizBean
    lateinit var group: UserRegisterV4Result.QuizGroupAdsExpBean
    lateinit var in_app_docs_urls: List<UserRegisterV4Result.InAppDocsUrlsBean>
    var avatar_picture = ""
    var continuous_login_days_pic = emptyList<String>()
    var nickname = ""
    /**
     * Nullable, so an absent refill time stays distinguishable from 0.
     */
    var remain_refill_time: Int? = null
    var discontinuous_login_days: Int = 0
    var continuous_login_days: Int = 0
    lateinit var forms: List<UserRegisterV4Result.FormsBean>
    var refill_period: Int = 120
    var is_in_jp_server = false
    lateinit var strings: List<UserRegisterV4Result.StringsBean>
    lateinit var stinky_tanner_configs: List<UserRegisterV4Result.StinkyTannerConfigsBean>
    var interstitial_prob = 100
    lateinit var drawables: List<UserRegisterV4Result.DrawablesBean>
    var continuous_login_completed: Boolean = false
    lateinit var configs: List<UserRegisterV4Result.ConfigsBean>
    var utm_medium_needed = false
}
