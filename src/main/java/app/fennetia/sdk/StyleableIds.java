/*
 * Holds fixed integer constants: two named single values and a two-entry int array.
 */
package app.fennetia.sdk;

public final class StyleableIds {
	public final static int VALUE_ONE = 1;// 0x00000001
	public final static int VALUE_ZERO = 0;// 0x00000000
	public final static int[] styleableValues = {
		2130969449, 2130969450, 
	};	
}
