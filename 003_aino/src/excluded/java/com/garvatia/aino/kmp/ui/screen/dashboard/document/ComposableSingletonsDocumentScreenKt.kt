/*
 * Holds fixed composable blocks for the document screen: an empty content block, the header row of
 * the document table, and a sample rendering of DocumentContent. The sample builds one
 * DocumentItemResponse from localized strings and wraps it in a single-page paging flow. It
 * collects that flow as lazy paging items and passes them to DocumentContent together with a
 * starting selection.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.document

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateListOf
import androidx.paging.PagingData
import androidx.paging.compose.collectAsLazyPagingItems
import com.garvatia.aino.data.model.DocumentItemResponse
import com.garvatia.aino.data.model.DocumentType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.model.columns.DocumentColumn
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.utils.getNow
import io.github.kormium.decimal.Decimal
import kotlinx.coroutines.flow.flowOf

object ComposableSingletonsDocumentScreenKt {
    /**
     * Renders nothing; it serves wherever an empty composable slot is expected.
     */
    @JvmField
    internal val lambda1598917681: @Composable (() -> Unit) = { }

    /**
     * Emits the header cells left to right in this fixed order, so any reordering here changes the
     * visible column order. Select is the only cell given allSelected = true, and Project, the
     * last cell, is the only one given resize = true.
     */
    @JvmField
    internal val lambda1329357276: @Composable (RowScope.() -> Unit) = {
        HeaderColumnContent(
            column = DocumentColumn.Select,
            allSelected = true
        )

        HeaderColumnContent(column = DocumentColumn.Order)
        HeaderColumnContent(column = DocumentColumn.Lock)
        HeaderColumnContent(column = DocumentColumn.Number)
        HeaderColumnContent(column = DocumentColumn.Reference)
        HeaderColumnContent(column = DocumentColumn.Date)
        HeaderColumnContent(column = DocumentColumn.Description)
        HeaderColumnContent(column = DocumentColumn.AmountPrice)
        HeaderColumnContent(column = DocumentColumn.Status)
        HeaderColumnContent(column = DocumentColumn.Manual)
        HeaderColumnContent(column = DocumentColumn.Project, resize = true)
    }

    /**
     * Keying remember on the two localized strings rebuilds the item list when either string
     * changes. The nested remember calls then cascade: a new list gives a new flow, and new lazy
     * items give a new items lambda.
     */
    @JvmField
    internal val lambda1569023951: @Composable (() -> Unit) = {
        val description = stringResource(TextKey.description)
        val project = stringResource(TextKey.project)

        val items = remember(description, project) {
            // The list holds exactly one item. Its date comes from getNow at the time the list is
            // built, so it stays fixed until the strings change. The selection passed below starts
            // with the single value 1L.
            mutableListOf(
                DocumentItemResponse(
                    id = 1,
                    noId = 1001L,
                    type = DocumentType.AUTOMATIC,
                    language = 45645,
                    description = description,
                    amount = Decimal.of(1250000L),
                    inquiry = false,
                    isLock = false,
                    date = getNow(),
                    name = project
                )
            )
        }

        val lazyItems = remember(items) { flowOf(
            PagingData.from(items)
        ) }.collectAsLazyPagingItems()

        DocumentContent(
            paging = lazyItems,
            items = remember(lazyItems) { { lazyItems } },
            selected = remember { mutableStateListOf(1L) }
        )
    }
}
