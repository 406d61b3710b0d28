/*
 * Holds reusable composable pieces for the operation cash flow screen: a bank icon, a label for
 * copying a description to all rows, and an empty-state grid item shown when no transaction
 * exists. Each is a singleton property, so its lambda is created once and shared. The receiver
 * types limit where the label and grid item can be invoked.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cashflow

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Bank
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.EmptyView
import com.garvatia.aino.kmp.ui.utils.stringResource

internal object OperationCashFlowScreenSingletons {
    /**
     * The modifiers apply a 34.dp size, then the circular clip and background, then 6.dp inner
     * padding, leaving the glyph about 22.dp inside a filled circle. The null content description
     * marks it decorative.
     */
    val bankIcon: @Composable () -> Unit =
        {
            Icon(
                PhosphorIcons.Duotone.Bank,
                null,
                Modifier.size(34.dp).clip(CircleShape).background(MaterialTheme.colorScheme.surfaceContainer).padding(6.dp),
                MaterialTheme.colorScheme.onSurface,
            )
        }

    /**
     * The RowScope receiver means this can only be called inside a row content slot.
     */
    val copyDescriptionText: @Composable RowScope.() -> Unit =
        {
            Text(stringResource(TextKey.copy_description_to_all_rows))
        }

    /**
     * The fixed 500.dp height at full width reserves a stable area in the grid. The trailing false
     * is positional after named arguments, so it binds to the EmptyView parameter that follows
     * modifier.
     */
    val emptyTransactionsItem: @Composable LazyGridItemScope.() -> Unit =
        {
            EmptyView(
                title = stringResource(TextKey.no_transaction_added),
                description = stringResource(TextKey.tap_plus_to_add_a_transaction),
                modifier = Modifier.fillMaxWidth().height(500.dp),
                false,
            )
        }
}
