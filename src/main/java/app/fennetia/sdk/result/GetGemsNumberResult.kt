/*
 * Holds a gem-count reply made of a status string, a gem count and a reason code.
 */
package app.fennetia.sdk.result

public data class GetGemsNumberResult(
        val status: String = "",
        val gems: Int = 0,
        val reason: Int = 0)
