/*
 * Holds a single nullable status string, settable by any caller.
 */
package app.fennetia.sdk.result

class ModifyCashOutShippingAddressResult {
    var status: String? = null
}
