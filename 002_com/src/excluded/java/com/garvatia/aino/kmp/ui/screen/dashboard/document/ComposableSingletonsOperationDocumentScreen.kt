/*
 * Holds four composable lambdas for the operation document screen. The first renders
 * OperationDocumentContent with no arguments. The second is a RowScope header with one cell per
 * DocumentItemColumn, ending with Actions. The third is a RowScope text label for copying the
 * description to all rows. The fourth is a 16 dp six-dot icon whose content description is the
 * move text.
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

@Suppress("ObjectPropertyName")
object `ComposableSingletons$OperationDocumentScreenKt` {
    internal val `lambda$-758255612` = @Composable {
        OperationDocumentContent()
    }

    /**
     * The cells follow the same order as the document view header, plus a trailing Actions column.
     * Only Actions sets isLast, so adding a column after it means moving that flag.
     */
    internal val `lambda$-645787548`: @Composable (RowScope.() -> Unit) = @Composable {
        HeaderColumnContent(DocumentItemColumn.Order)
        HeaderColumnContent(DocumentItemColumn.Account)
        HeaderColumnContent(DocumentItemColumn.Detail)
        HeaderColumnContent(DocumentItemColumn.Description)
        HeaderColumnContent(DocumentItemColumn.Debtor)
        HeaderColumnContent(DocumentItemColumn.Creditor)
        HeaderColumnContent(DocumentItemColumn.Actions, isLast = true)
    }

    /**
     * The RowScope receiver lets this label be passed wherever row-shaped content is expected.
     */
    internal val `lambda$1365058537`: @Composable (RowScope.() -> Unit) = @Composable {
        Text(stringResource(TextKey.copy_description_to_all_rows))
    }

    /**
     * The second argument is the content description that accessibility services read.
     * Modifier.size(16.dp) sets both width and height to 16 dp.
     */
    internal val `lambda$-678391154`: @Composable (RowScope.() -> Unit) = @Composable {
        Icon(
            PhosphorIcons.Regular.DotsSixVertical,
            stringResource(TextKey.move),
            Modifier.size(16.dp),
        )
    }
}
