/*
 * Declares a single action with no arguments and no result.
 */
package app.fennetia.sdk.control;

public interface Task {
    public void run();
}
