/*
 * Holds fixed composable blocks for the operation document screen. They cover a call to
 * OperationDocumentContent with no arguments and the seven-cell header row of the item table. They
 * also include a small icon block and a text block whose strings come from stringResource lookups.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.document

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.DotsSixVertical
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.utils.stringResource

object ComposableSingletonsOperationDocumentScreenKt {
    /**
     * Calls OperationDocumentContent with no arguments, so that function's own defaults decide
     * what is shown.
     */
    @JvmField
    internal val lambda758255612: @Composable (() -> Unit) = {
        OperationDocumentContent()
    }


    /**
     * Cell order here sets the visible column order. Actions comes last and is the only cell given
     * resize = true.
     */
    @JvmField
    internal val lambda645787548: @Composable (RowScope.() -> Unit) = {
        HeaderColumnContent(column = DocumentItemColumn.Order)
        HeaderColumnContent(column = DocumentItemColumn.Account)
        HeaderColumnContent(column = DocumentItemColumn.Detail)
        HeaderColumnContent(column = DocumentItemColumn.Description)
        HeaderColumnContent(column = DocumentItemColumn.Debtor)
        HeaderColumnContent(column = DocumentItemColumn.Creditor)
        HeaderColumnContent(column = DocumentItemColumn.Actions, resize = true)
    }

    /**
     * Draws the DotsSixVertical icon at a fixed 16 dp size. Its content description is the
     * localized TextKey.move string, not null.
     */
    @JvmField
    internal val lambda678391154: @Composable (RowScope.() -> Unit) =
        {
            Icon(
                modifier = Modifier.size(16.dp),
                imageVector = PhosphorIcons.Regular.DotsSixVertical,
                contentDescription = stringResource(TextKey.move)
            )
        }

    /**
     * Shows the localized TextKey.copy_description_to_all_rows string as a single Text within the
     * row scope.
     */
    @JvmField
    internal val lambda1365058537: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(TextKey.copy_description_to_all_rows))
    }
}
