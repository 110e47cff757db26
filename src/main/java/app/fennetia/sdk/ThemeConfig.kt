/*
 * Holds one theme's colours, border width and name as values fixed at construction and read
 * through getters. The four palette colours are gathered into one array.
 */
package app.fennetia.sdk

class ThemeConfig(
    paletteColor1: Int,
    paletteColor2: Int,
    paletteColor3: Int,
    paletteColor4: Int,
    private val primaryColor: Int,
    private val secondaryColor: Int,
    textPrimaryColor: Int,
    textSecondaryColor: Int,
    textHintColor: Int,
    _themeName: String,
    private val borderWidth: Int
) {

    fun getPrimaryColor(): Int {
        return primaryColor
    }

    fun getSecondaryColor(): Int {
        return secondaryColor
    }

    fun getBorderWidth(): Int {
        return borderWidth
    }

    /**
     * getPalette hands out this array itself, so a caller writing to it changes the palette for
     * every reader.
     */
    private val palette = intArrayOf(paletteColor1, paletteColor2, paletteColor3, paletteColor4)

    private val themeName: String = _themeName

    fun getPalette(): IntArray {
        return palette
    }

    fun getThemeName(): String {
        return themeName
    }

}
