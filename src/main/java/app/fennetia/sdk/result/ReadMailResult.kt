/*
 * Holds a status and coin, dollar and gem amounts, with Gson reading gem from the key "entry".
 */
package app.fennetia.sdk.result

import com.google.gson.annotations.SerializedName

class ReadMailResult {
    var status: String = ""
    var coin: Int = 0
    var dollar: Float = 0.0f
    @SerializedName("entry")
    var gem: Int = 0
}
