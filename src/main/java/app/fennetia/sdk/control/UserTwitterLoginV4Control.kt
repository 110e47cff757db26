/*
 * Posts the stored Twitter id and token as a form to the login endpoint, with the app version,
 * package name and stored campaign fields. requestLogin runs the start task, builds the call and
 * enqueues it. ResultCallback then takes the response and runs the finish task.
 */
package app.fennetia.sdk.control

import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.AppPrefs
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.result.UserTwitterLoginV4Result
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * 傳送 twitter 的 id 以及 token 到後台進行登入。
 */
internal object UserTwitterLoginV4Control {
	
	/**
	 * The fully qualified class name is kept here so that ResultCallback can put it at the start
	 * of its error log.
	 */
	private val className = UserTwitterLoginV4Control::class.java.name
	
	private interface Service {
		@FormUrlEncoded
		@POST("user/twitter_login_v4")
		fun getResult(
			@Field("twitter_token") twitterToken: String,
			@Field("twitter_id") twitterId: String,
			@Field("version") version: Int,
			@Field("ios") ios: Boolean,
			@Field("package_name") packageName: String,
			@Field("utm_campaign") campaignName: String,
			@Field("utm_source") sourceName: String,
			@Field("utm_medium") mediumName: String,
		): Call<UserTwitterLoginV4Result>
	}
	
	fun getClassName(): String = className
	
	fun requestLogin(
		activity: MainPageV4Activity,
		retrofit: Retrofit,
		onStart: Task?,
		onFinish: Task?,
	) {
		// onStart runs at once, on the calling thread, before the request is built. onFinish is
		// passed to the callback and runs only when that callback finishes.
		onStart?.run()
		val twitterId = AppPrefs.getTwitterId(activity)
		val twitterToken = AppPrefs.getTwitterToken(activity)
		val campaignName = AppPrefs.getCampaignName(activity)
		val sourceName = AppPrefs.getSourceName(activity)
		val mediumName = AppPrefs.getMediumName(activity)
		val service = retrofit.create(Service::class.java)
		// The ios field is sent as false on every call made here.
		val call = service.getResult(
			twitterToken = twitterToken,
			twitterId = twitterId,
			version = ViewUtils.getVersionCode(),
			ios = false,
			packageName = ViewUtils.getPackageName(activity),
			campaignName = campaignName,
			sourceName = sourceName,
			mediumName = mediumName,
		)
		val callback = ResultCallback(activity, call, onFinish)
		// enqueue returns at once, and the response arrives later through the callback.
		call.enqueue(callback)
	}
}
