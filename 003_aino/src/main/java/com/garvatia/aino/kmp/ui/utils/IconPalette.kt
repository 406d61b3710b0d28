/*
 * Picks a container and content color pair for an icon from the current theme, chosen by an index.
 * The eight pairs are built from LocalColorScheme on each call, so the result follows the active
 * theme. Consecutive indexes step through the pairs in order and wrap around.
 */
package com.garvatia.aino.kmp.ui.utils

import androidx.compose.ui.graphics.Color
import androidx.compose.runtime.Composable
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme

/**
 * The container color fills the icon's background and the content color draws the icon on top of
 * it, so the two come from one matching container and on-container pair.
 */
data class IconPalette(
    val containerColor: Color,
    val contentColor: Color,
)

@Composable
fun rememberIconPalette(index: Int): IconPalette {
    /**
     * Reading the composition local makes this a composable function, so it can only be called
     * during composition.
     */
    val colorScheme = LocalColorScheme.current

    /**
     * List order decides which index gets which colors. Index 0 is lavender, and index 10 gives 10
     * % 8 = 2, which is navy blue. Reordering or adding entries changes the colors for existing
     * indexes.
     */
    val paletteList = listOf(
        IconPalette(
            containerColor = colorScheme.lavenderContainer,
            contentColor = colorScheme.onLavenderContainer,
        ),
        IconPalette(
            containerColor = colorScheme.oliveGreenContainer,
            contentColor = colorScheme.onOliveGreenContainer,
        ),
        IconPalette(
            containerColor = colorScheme.navyBlueContainer,
            contentColor = colorScheme.onNavyBlueContainer,
        ),
        IconPalette(
            containerColor = colorScheme.amberContainer,
            contentColor = colorScheme.onAmberContainer,
        ),
        IconPalette(
            containerColor = colorScheme.rosewoodContainer,
            contentColor = colorScheme.onRosewoodContainer,
        ),
        IconPalette(
            containerColor = colorScheme.goldenBrownContainer,
            contentColor = colorScheme.onGoldenBrownContainer,
        ),
        IconPalette(
            containerColor = colorScheme.plumContainer,
            contentColor = colorScheme.onPlumContainer,
        ),
        IconPalette(
            containerColor = colorScheme.mauveContainer,
            contentColor = colorScheme.onMauveContainer,
        ),
    )

    if (paletteList.isEmpty()) {
        return IconPalette(
            containerColor = Color.Transparent,
            contentColor = colorScheme.navyBlue,
        )
    }
    // Cycles through the palettes by index.
    return paletteList[index % paletteList.size]
}
