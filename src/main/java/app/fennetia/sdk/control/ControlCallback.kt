package app.fennetia.sdk.control

/** What a control runs when its request has finished. */
typealias ControlCallback = Task
