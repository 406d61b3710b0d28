package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Shared, stateless composable bodies used by the group tree filter row.
 */
internal object ComposableSingletonsGroupTreeFilterRow {
    /** Trailing `regularCaretEnd` icon of the tonal trailing button. */
    val lambda338333690: @Composable RowScope.() -> Unit = {
        Icon(regularCaretEnd(), null, Modifier.size(14.dp))
    }

    /** `Spacer(Modifier.width(15.dp))` list item. */
    val lambda1283479858: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.width(15.dp))
    }
}
