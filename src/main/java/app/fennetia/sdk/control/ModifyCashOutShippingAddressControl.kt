/*
 * Sends an edited shipping address for one cash-out record to the server and shows the outcome as
 * a toast. start launches a main-dispatcher coroutine and runs onStart. It posts the history id
 * and five address fields as form data through the private Service, then shows a toast based on
 * the returned status. Exceptions are logged and do not produce a toast. onFinish runs in finally
 * in every case.
 */
package app.fennetia.sdk.control

import android.widget.Toast
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.StringIds
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.result.ModifyCashOutShippingAddressResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

internal object ModifyCashOutShippingAddressControl {

    private val className = ModifyCashOutShippingAddressControl::class.java.name

    /**
     * Parameters are passed to the service by position, so their order here must match the order
     * in Service.getResult.
     */
    fun start(activity: MainPageV4Activity,
                       retrofit: Retrofit,
                       onStart: ControlCallback?,
                       onFinish: ControlCallback?,
                       cashOutHistoryId: Int,
                       fullName: String,
                       streetAddress: String,
                       phone: String,
                       zip: String,
                       mail: String
    ) =
            GlobalScope.launch(Dispatchers.Main) {
                try {
                    onStart?.run()
                    val service = retrofit.create(Service::class.java)
                    val result: ModifyCashOutShippingAddressResult = service.getResult(
                            cashOutHistoryId, fullName, streetAddress, phone, zip, mail)
                    // The check is an exact, case-sensitive match. Any other value, including
                    // "success" or null, falls through to the failure toast.
                    if(result.status == "SUCCESS") {
                        Toast.makeText(activity, "Success", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(activity, activity.getString(StringIds.shippingAddressUpdateFailed), Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    // On a network or parsing error, the user gets no toast at all; only the error
                    // report is made.
                    ViewUtils.logException(Exception("$className start. ${e.message}"))
                } finally {
                    onFinish?.run()
                }
            }

    private interface Service {
        /**
         * The field names in the annotations are the server's form keys. Renaming the Kotlin
         * parameters does not change what is sent.
         */
        @FormUrlEncoded
        @POST("quiz/update_cash_out_shipping_address")
        suspend fun getResult(
            @Field("cash_out_history_id") cashOutHistoryId: Int,
            @Field("full_name") fullName: String,
            @Field("street_address") streetAddress: String,
            @Field("phone") phone: String,
            @Field("zip") zip: String,
            @Field("mail") mail: String) : ModifyCashOutShippingAddressResult
    }

}
