/*
 * Holds a single nullable status string that callers may set.
 */
package app.fennetia.sdk.result

class UtmUpdateResult {
    var status: String? = null
}
