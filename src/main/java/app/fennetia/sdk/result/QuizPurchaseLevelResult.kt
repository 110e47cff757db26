/*
 * Holds a level-purchase reply: a status and lateinit quiz state.
 */
package app.fennetia.sdk.result

class QuizPurchaseLevelResult {
    var status: String? = null
    lateinit var quiz: UserRegisterV4Result.QuizBean
}
