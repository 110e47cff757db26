/*
 * Carries one mutable status string, which starts as null.
 */
package app.fennetia.sdk.result

class BannerLogResult {
    var status: String? = null
}
