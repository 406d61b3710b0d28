/*
 * Holds three composable lambdas for the document list screen as properties of a singleton object:
 * one that emits nothing, a RowScope header that emits one HeaderColumnContent cell per
 * DocumentColumn, and a sample view that builds one DocumentItemResponse, wraps it in a
 * single-page PagingData flow and passes it to DocumentContent. The lambdas share no state. Each
 * is created once, when the object is first accessed.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.document

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.paging.PagingData
import androidx.paging.compose.collectAsLazyPagingItems

import com.garvatia.aino.data.model.DocumentItemResponse
import com.garvatia.aino.data.model.DocumentType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.model.columns.DocumentColumn
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.utils.now

import io.github.kormium.decimal.Decimal

import kotlinx.coroutines.flow.flowOf

@Suppress("ObjectPropertyName")
object `ComposableSingletons$DocumentScreenKt` {
    /**
     * Invoking this lambda adds no UI.
     */
    internal val `lambda$1598917681` = @Composable {
    }

    /**
     * Inside a Row, cells are placed in call order, so reordering these calls reorders the
     * columns. Only Select passes true as the second argument, and only Project sets isLast =
     * true; moving or adding an end column means moving that flag.
     */
    internal val `lambda$1329357276`: @Composable (RowScope.() -> Unit) = @Composable {
        HeaderColumnContent(DocumentColumn.Select, true)
        HeaderColumnContent(DocumentColumn.Order)
        HeaderColumnContent(DocumentColumn.Lock)
        HeaderColumnContent(DocumentColumn.Number)
        HeaderColumnContent(DocumentColumn.Reference)
        HeaderColumnContent(DocumentColumn.Date)
        HeaderColumnContent(DocumentColumn.Description)
        HeaderColumnContent(DocumentColumn.AmountPrice)
        HeaderColumnContent(DocumentColumn.Status)
        HeaderColumnContent(DocumentColumn.Manual)
        HeaderColumnContent(DocumentColumn.Project, isLast = true)
    }

    // Preview of the document list with a single sample row
    internal val `lambda$-1569023951` = @Composable {
        // Both resolved texts are keys of the remember below. The sample list is rebuilt only when
        // either text changes and is kept across other recompositions.
        val previewName = stringResource(TextKey.description)
        val previewProject = stringResource(TextKey.project)
        val previewDocuments = remember(previewName, previewProject) {
            // The single sample row has id 1, which matches the 1L placed in the state list passed
            // to DocumentContent. Its amount is Decimal.of(1_250_000L).
            mutableListOf(
                DocumentItemResponse(
                    id = 1L,
                    type = DocumentType.AUTOMATIC,
                    number = 1001L,
                    reference = 45645L,
                    date = now,
                    description = previewName,
                    amountPrice = Decimal.of(1_250_000L),
                    lock = false,
                    manual = false,
                    documentName = previewProject
                )
            )
        }
        // flowOf emits exactly one PagingData built from the one-element list, so the lazy items
        // hold that single row and never load another page.
        val items = flowOf(PagingData.from(previewDocuments)).collectAsLazyPagingItems()
        // The same items are passed both directly and through a lambda that returns them. The
        // mutable state list is seeded with 1L, the id of the sample row.
        DocumentContent(
            items,
            { items },
            mutableStateListOf(1L)
        )
    }
}
