/*
 * Holds two composable lambdas for the setting screen: one renders SettingContent with its
 * defaults, and the other builds one SettingItem whose click opens the offline settings page
 * through openWebOfflineSettings.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.CloudArrowDown
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.platform.openWebOfflineSettings

internal object ComposableSingletonsSettingScreenKt {
    // Settings content with every argument left at its default
    internal val `lambda$1220843179`: @Composable () -> Unit = {
        SettingContent()
    }

    // Entry that opens the offline settings page
    internal val `lambda$-1733575032`: @Composable LazyItemScope.() -> Unit = {
        run {
            val title = stringResource(TextKey.offline_settings)

            val icon = PhosphorIcons.Duotone.CloudArrowDown

            // Remembered without keys, the function reference is created once and kept across
            // recompositions, so SettingItem gets the same onClick each time.
            val onClick = remember({
                ::openWebOfflineSettings
            }
            )

            SettingItem(
                title = title,
                icon = icon,
                onClick = onClick,
            )
        }
    }
}
