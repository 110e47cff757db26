/*
 * Holds only a reply's status string, null until assigned.
 */
package app.fennetia.sdk.result

class ADIDResult {
    var status: String? = null
}
