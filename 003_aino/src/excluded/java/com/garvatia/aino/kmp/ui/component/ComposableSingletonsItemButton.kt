package com.garvatia.aino.kmp.ui.component

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Shared, stateless composable body used by the item button.
 */
internal object ComposableSingletonsItemButton {
    /** Sample `ItemButton` with placeholder texts. */
    val lambda624809581: @Composable () -> Unit = {
        ItemButton(
            title = stringResource(TextKey.name),
            subtitle = stringResource(TextKey.name),
            label = stringResource(TextKey.description),
            enable = true,
        )
    }
}
