/*
 * Defines three composable lambdas for a user log table, each kept as a fixed value inside one
 * object. The header lambda lays out the seven UserLogColumn headings, and the row lambda renders
 * one UserLogItemResponse as cells in the same column order. Description is marked isLast in both,
 * so the headings and cells line up. The third lambda draws an entry as a list item by delegating
 * to UserLogListItem.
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

object `ComposableSingletons$UserLogScreenKt` {
    // Header row of the user log table
    internal val `lambda$-385513589`: @Composable (RowScope.() -> Unit) = {
        HeaderColumnContent(this, UserLogColumn.Order)
        HeaderColumnContent(this, UserLogColumn.Date)
        HeaderColumnContent(this, UserLogColumn.Time)
        HeaderColumnContent(this, UserLogColumn.User)
        HeaderColumnContent(this, UserLogColumn.Operation)
        HeaderColumnContent(this, UserLogColumn.Title)
        HeaderColumnContent(this, UserLogColumn.Description, isLast = true)
    }

    // Table row of a log entry; blank values are shown as "-"
    internal val `lambda$817113098`: @Composable (ReorderableCollectionItemScope.(Int, UserLogItemResponse) -> Unit) =
        { index: Int, item: UserLogItemResponse ->
            RowContent {
                // The Order cell shows a 1-based position rather than the entry's own data, so
                // index 0 is shown as "1" and index 4 as "5".
                RowColumnTextContent(this, (index + 1).toString(), column = UserLogColumn.Order)
                // The Date cell here and the Time cell below both come from item.date. This cell
                // formats it with the YYYY_MM_DD pattern.
                RowColumnTextContent(
                    this,
                    getDateFormatCompose(
                        item.date,
                        DateTimeFormat.YYYY_MM_DD
                    ).ifBlank { "-" },
                    column = UserLogColumn.Date
                )
                RowColumnTextContent(this, getTimeFormat(item.date).ifBlank { "-" }, column = UserLogColumn.Time)
                RowColumnTextContent(this, item.userName.ifBlank { "-" }, column = UserLogColumn.User)
                // The Operation text is built by operationText(item), not read from a field, and
                // this call adds no "-" fallback.
                RowColumnTextContent(
                    this,
                    text = operationText(item), column = UserLogColumn.Operation,
                )
                RowColumnTextContent(
                    this,
                    item.title.ifBlank { "-" },
                    column = UserLogColumn.Title
                )
                // isLast = true here matches the Description header, so the last cell and the last
                // heading stay paired.
                RowColumnTextContent(
                    this,
                    item.description.ifBlank { "-" },
                    column = UserLogColumn.Description,
                    isLast = true
                )
            }
        }

    // List item of a log entry
    internal val `lambda$-253401973`: @Composable (ReorderableCollectionItemScope.(UserLogItemResponse) -> Unit) =
        { item: UserLogItemResponse -> UserLogListItem(item) }
}
