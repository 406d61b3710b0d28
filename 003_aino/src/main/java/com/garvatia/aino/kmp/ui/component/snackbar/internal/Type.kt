/*
 * Defines the four snackbar kinds and maps each one to an icon, a container background and a
 * content color. Info, Warning and Success read their colors from the app's LocalColorScheme,
 * while Error uses MaterialTheme's error container pair. Each lookup is composable, so it must run
 * during composition under the themes that provide those values.
 */
package com.garvatia.aino.kmp.ui.component.snackbar.internal

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Check
import com.adamglin.phosphoricons.regular.Info
import com.adamglin.phosphoricons.regular.Warning
import com.adamglin.phosphoricons.regular.WarningCircle
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme

@Stable
enum class Type {
    Info,
    Warning,
    Error,
    Success;

    @Composable
    fun icon(): ImageVector {
        return when (this) {
            Info -> PhosphorIcons.Regular.Info
            Warning -> PhosphorIcons.Regular.Warning
            Error -> PhosphorIcons.Regular.WarningCircle
            Success -> PhosphorIcons.Regular.Check
        }
    }

    /**
     * Each branch picks a container color whose matching on-container color comes from color(), so
     * text and icons keep their intended contrast.
     */
    @Composable
    fun background(): Color {
        return when (this) {
            Info -> LocalColorScheme.current.navyBlueContainer
            Warning -> LocalColorScheme.current.orangeContainer
            Error -> MaterialTheme.colorScheme.errorContainer
            Success -> LocalColorScheme.current.greenContainer
        }
    }

    /**
     * Mirrors background() branch for branch; changing one without the other breaks the color
     * pairing.
     */
    @Composable
    fun color(): Color {
        return when (this) {
            Info -> LocalColorScheme.current.onNavyBlueContainer
            Warning -> LocalColorScheme.current.onOrangeContainer
            Error -> MaterialTheme.colorScheme.onErrorContainer
            Success -> LocalColorScheme.current.onGreenContainer
        }
    }
}
