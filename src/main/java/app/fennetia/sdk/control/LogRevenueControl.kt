/*
 * Reports an ad revenue amount to an analytics collect endpoint as one JSON request carrying two
 * events. start launches a main-dispatcher coroutine and runs onStart. It creates the Service from
 * the analytics Retrofit instance built by RetrofitProvider, then posts the body. Failures are
 * sent to ViewUtils.logException, and onFinish runs in finally.
 */
package app.fennetia.sdk.control

import android.content.Context
import app.fennetia.sdk.ViewUtils
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

internal object LogRevenueControl {

    private val className = LogRevenueControl::class.java.name

    fun start(context: Context, appInstanceId: String, revenue: Float, onStart: ControlCallback?, onFinish: ControlCallback?) =
            GlobalScope.launch(Dispatchers.Main) {
                try {
                    onStart?.run()
                    // A new RetrofitProvider and service proxy are built on every call, rather
                    // than reusing a shared Retrofit as the other controls do.
                    val service: Service = RetrofitProvider().getAnalyticsRetrofit().create(Service::class.java)
                    // The body has this shape: {"app_instance_id": id, "events": [{"name":
                    // "Total_Ads_Revenue_001", "params": {"currency": "USD", "value": v}},
                    // {"name": "Revenue_001_Check", "params": {"packageName": pkg, "value": v}}]}.
                    // Both events carry the same revenue.
                    service.logEventBody(JsonObject().apply {
                        addProperty("app_instance_id", appInstanceId)
                        add("events", JsonArray().apply {
                            add(JsonObject().apply {
                                addProperty("name", "Total_Ads_Revenue_001")
                                add("params", JsonObject().apply {
                                    addProperty("currency", "USD")
                                    // The conversion from Float to Double widens the binary value
                                    // rather than the decimal text. For example, 0.1f is sent as
                                    // 0.10000000149011612.
                                    addProperty("value", revenue.toDouble())
                                })
                            })
                            add(JsonObject().apply {
                                addProperty("name", "Revenue_001_Check")
                                add("params", JsonObject().apply {
                                    addProperty("packageName", context.packageName)
                                    addProperty("value", revenue.toDouble())
                                })
                            })
                        })
                    })
                } catch (e: Exception) {
                    ViewUtils.logException(Exception("$className start. ${e.message}"))
                } finally {
                    onFinish?.run()
                }
            }

    private interface Service {
        @Headers("Content-Type: application/json",
                "Accept: charset=utf-8")
        @POST("collect?api_secret=YOUR_API_SECRET&firebase_app_id=YOUR_FIREBASE_APP_ID")
        suspend fun logEventBody(@Body body: JsonObject): Response<Unit>
        @Headers("Content-Type: application/json",
                "Accept: charset=utf-8")
        @POST("collect?api_secret=YOUR_API_SECRET&firebase_app_id=YOUR_FIREBASE_APP_ID")
        suspend fun logEventBodyForDebugURL(@Body body: JsonObject): Any
    }

}
