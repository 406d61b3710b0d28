/*
 * Holds the dashboard screen's fixed composable content as shared lambda instances. There are two
 * empty bodies, a plus icon for a row, a plus icon with a localized new-entry label, and a block
 * that shows DashboardContent under the localized accounting title. Each is made by
 * composableLambdaInstance with a fixed key and tracked = false. It is then cast to the plain
 * function type that takes a Composer and an Int, with a RowScope first where the content goes
 * into a row.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Plus
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource

// Composable lambdas of the dashboard screen that capture nothing, created once and shared.
@Suppress("UNCHECKED_CAST")
internal object ComposableSingletonsDashboardScreenKt {
    /**
     * Draws nothing when invoked.
     */
    internal val lambda808503459: (Composer, Int) -> Unit = composableLambdaInstance(
        key = 808503459,
        tracked = false,
        block = @Composable {
        },
    ) as (Composer, Int) -> Unit

    /**
     * A second empty body, differing from the first only by its key.
     */
    internal val lambda125402529: (Composer, Int) -> Unit = composableLambdaInstance(
        key = 125402529,
        tracked = false,
        block = @Composable {
        },
    ) as (Composer, Int) -> Unit

    /**
     * The key is negative while the field name has no sign. The RowScope receiver is unused, so
     * the icon is simply emitted into the caller's row.
     */
    internal val lambda90104877: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(
        key = -90104877,
        tracked = false,
        block = @Composable { _: RowScope ->
            Icon(
                imageVector = PhosphorIcons.Regular.Plus,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = MaterialTheme.colorScheme.onSurface,
            )
        },
    ) as (RowScope, Composer, Int) -> Unit

    /**
     * Draws the same 24 dp icon as the previous lambda, followed by a text label, and its key is
     * also negative.
     */
    internal val lambda465766032: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(
        key = -465766032,
        tracked = false,
        block = @Composable { _: RowScope ->
            Icon(
                imageVector = PhosphorIcons.Regular.Plus,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = MaterialTheme.colorScheme.onSurface,
            )
            // Keeps a 10 dp gap between the icon and the label inside the row.
            Spacer(Modifier.width(10.dp))
            // Uses the same onSurface color as the icon so label and icon match.
            Text(
                text = stringResource(TextKey.new_entry),
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 14.sp,
            )
        },
    ) as (RowScope, Composer, Int) -> Unit

    internal val lambda1316191877: (Composer, Int) -> Unit = composableLambdaInstance(
        key = 1316191877,
        tracked = false,
        block = @Composable {
            // Only this lambda renders the screen's main content, and its title string is looked
            // up while composing.
            DashboardContent(title = stringResource(TextKey.aino_accounting))
        },
    ) as (Composer, Int) -> Unit
}
