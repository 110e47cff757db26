/*
 * Handles the reply to the Twitter login request. A successful body is passed to the activity,
 * failures are logged, and the parent class then handles the call. The finish task runs before the
 * parent's finish.
 */
package app.fennetia.sdk.control

import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.result.UserTwitterLoginV4Result
import retrofit2.Call
import retrofit2.Response

internal class ResultCallback(
	private val activity: MainPageV4Activity,
	call: Call<UserTwitterLoginV4Result>,
	private val task: Task?,
) : RetryCallback<UserTwitterLoginV4Result>(activity, call, true) {
	
	override fun finish() {
		task?.run()
		super.finish()
	}
	
	override fun onFailure(
		call: Call<UserTwitterLoginV4Result>,
		t: Throwable,
	) {
		ViewUtils.logException(Exception(t.message))
		super.onFailure(call, t)
	}
	
	override fun onResponse(
		call: Call<UserTwitterLoginV4Result>,
		response: Response<UserTwitterLoginV4Result>,
	) {
		try {
			if (response.isSuccessful) {
				activity.onTwitterLoginResult(response.body())
			}
		}
		catch (e: IllegalStateException) {
			// An IllegalStateException from handing the body to the activity is logged, not
			// rethrown, so super.onResponse below still runs.
			ViewUtils.logException(Exception(UserTwitterLoginV4Control.getClassName() + " start. " + e.message))
		}
		super.onResponse(call, response)
	}
}
