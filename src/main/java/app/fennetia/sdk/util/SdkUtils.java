/*
 * A static utility holding a delay method that takes a duration in milliseconds.
 */
package app.fennetia.sdk.util;

public class SdkUtils {
    public static void delay(int ms) {}
}
