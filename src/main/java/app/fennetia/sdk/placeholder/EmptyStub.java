/*
 * Declares an empty public class carrying no state or behaviour.
 */
package app.fennetia.sdk.placeholder;

public class EmptyStub {
}
