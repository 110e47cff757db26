/*
 * Holds a status and theme names; themes starts as an empty list.
 */
package app.fennetia.sdk.result

class AvailableThemeResult {
    var status: String? = null
    var themes: List<String> = emptyList()
}
