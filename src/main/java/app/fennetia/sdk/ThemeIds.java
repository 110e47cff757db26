/*
 * Holds one fixed integer constant, appTheme, with no logic.
 */
package app.fennetia.sdk;

public final class ThemeIds {
	public final static int appTheme = 2131952102;
}
