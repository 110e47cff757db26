package app.fennetia.sdk.control;

import app.fennetia.sdk.result.IndividualPageRemoteButton;

import kotlin.coroutines.Continuation;
import retrofit2.http.POST;

interface IndividualPageRemoteButtonControl$Service {
    /**
     * A suspend-style method: the Continuation parameter means Kotlin callers use it as a suspend
     * call.
     */
    @POST("config/get_remote_button_configs")
    Object result(
            Continuation<? super IndividualPageRemoteButton> continuation
    );
}
