/*
 * Holds a user-info check reply as a status and a reply text.
 */
package app.fennetia.sdk.result

class CheckUserInfoResult {
    var status: String? = null
    var reply_string: String = ""
}
