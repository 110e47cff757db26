/*
 * Holds a nullable status and a reply string that defaults to empty.
 */
package app.fennetia.sdk.result

class UpdateUserInfoResult {
    var status: String? = null
    var reply_string: String = ""
}
