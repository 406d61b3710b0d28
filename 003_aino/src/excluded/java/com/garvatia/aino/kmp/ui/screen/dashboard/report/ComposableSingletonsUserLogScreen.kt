/*
 * Holds reusable composable lambdas for the user log table. One lays out seven column headers, one
 * turns a log entry and its position into matching cells, and one hands the entry to
 * UserLogListItem for the list layout. The header and the row must list columns in the same order,
 * with Description last and taking the fill weight, so that each cell lines up under its title.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.UserLogItemResponse
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import com.garvatia.aino.kmp.ui.component.RowContent
import com.garvatia.aino.kmp.ui.model.columns.UserLogColumn
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.utils.DateTimeFormat
import com.garvatia.aino.utils.getTimeFormat
import sh.calvin.reorderable.ReorderableCollectionItemScope

internal object ComposableSingletonsUserLogScreen {
    // Singleton composable lambdas for the user log table header, rows and list items
    val tableHeaderLambda: @Composable (RowScope.() -> Unit) = {
        HeaderColumnContent(
            scope = this,
            column = UserLogColumn.Order
        )
        HeaderColumnContent(
            scope = this,
            column = UserLogColumn.Date
        )
        HeaderColumnContent(
            scope = this,
            column = UserLogColumn.Time
        )
        HeaderColumnContent(
            scope = this,
            column = UserLogColumn.User,
        )
        HeaderColumnContent(
            scope = this,
            column = UserLogColumn.Operation,
        )
        HeaderColumnContent(
            scope = this,
            column = UserLogColumn.Title,
        )
        HeaderColumnContent(
            scope = this,
            column = UserLogColumn.Description,
            isFillWeight = true,
        )
    }

    /**
     * Renders one table row, called with the entry's zero-based index. Each cell gets the same
     * UserLogColumn as its header so the widths match.
     */
    val tableItemLambda: @Composable ReorderableCollectionItemScope.(Int, UserLogItemResponse) -> Unit =
        { index, item ->
            RowContent {
                // Shows a one-based position, so index 0 displays "1" and index 9 displays "10".
                RowColumnTextContent(
                    scope = this,
                    value = "${index + 1}",
                    column = UserLogColumn.Order
                )
                // The date and time cells are both derived from item.date. A blank formatted
                // result shows "-" instead of an empty cell.
                val date = getDateFormatCompose(item.date, DateTimeFormat.YYYY_MM_DD)
                RowColumnTextContent(
                    scope = this,
                    value = date.ifBlank { "-" },
                    column = UserLogColumn.Date
                )
                val time = getTimeFormat(item.date)
                RowColumnTextContent(
                    scope = this,
                    value = time.ifBlank { "-" },
                    column = UserLogColumn.Time
                )
                RowColumnTextContent(
                    scope = this,
                    value = item.userName.ifBlank { "-" },
                    column = UserLogColumn.User,
                )
                // Unlike the other text cells, the operation text is passed through as-is, with no
                // "-" fallback for blank values.
                RowColumnTextContent(
                    scope = this,
                    value = operationText(item),
                    column = UserLogColumn.Operation
                )
                RowColumnTextContent(
                    scope = this,
                    value = item.title.ifBlank { "-" },
                    column = UserLogColumn.Title,
                )
                // As the last column, Description takes the remaining width through isFillWeight,
                // matching the last header cell.
                RowColumnTextContent(
                    scope = this,
                    value = item.description.ifBlank { "-" },
                    column = UserLogColumn.Description,
                    isFillWeight = true
                )
            }
        }

    /**
     * Used for the list layout. It receives no index and hands the entry straight to
     * UserLogListItem.
     */
    val listItemLambda: @Composable ReorderableCollectionItemScope.(UserLogItemResponse) -> Unit =
        { item ->
            UserLogListItem(item = item)
        }
}
