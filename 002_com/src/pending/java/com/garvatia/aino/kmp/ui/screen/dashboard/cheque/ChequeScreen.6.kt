package com.garvatia.aino.kmp.ui.screen.dashboard.cheque

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.ChequeItemResponse
import com.garvatia.aino.data.model.ChequeStateType
import com.garvatia.aino.kmp.ui.component.ClickBox
import com.garvatia.aino.kmp.ui.component.RowColumnLinkContent
import com.garvatia.aino.kmp.ui.component.RowColumnStatusContent
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import com.garvatia.aino.kmp.ui.component.contactDisplayName
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.component.sourceDisplayName
import com.garvatia.aino.kmp.ui.model.columns.ReceiveChequeColumn
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.utils.DateTimeFormat
import com.garvatia.aino.utils.isBeforeNow

/**
 * Renders one table cell for the given column of a received cheque row.
 */
@Composable
private fun RowScope.ReceiveChequeTableCell(
    column: ReceiveChequeColumn,
    item: ChequeItemResponse,
    order: Int,
    isLast: Boolean,
    onItemClick: () -> Unit,
    onContactClick: (Long) -> Unit,
) {
    // The when covers ReceiveChequeColumn one value per branch, so each new column needs a branch
    // here.
    when (column) {
        // The row position comes from the caller and is shown as given.
        ReceiveChequeColumn.Order -> RowColumnTextContent(content = order.toString(), column = column, isLast = isLast)

        ReceiveChequeColumn.Number -> RowColumnLinkContent(content = item.number, column = column, onClick = onItemClick, isLast = isLast)

        ReceiveChequeColumn.SayyadNumber -> RowColumnTextContent(content = item.sayyadNumber, column = column, isLast = isLast)

        ReceiveChequeColumn.Date -> {
            // Overdue regular cheques are shown in the error color
            val textColor = when {
                // The date is checked for null first, so the !! cannot throw here. Only REGULAR
                // cheques count as overdue; any other status keeps the normal color even when the
                // date has passed.
                item.date != null && item.status == ChequeStateType.REGULAR && item.date!!.date.isBeforeNow() -> MaterialTheme.colorScheme.error
                else -> MaterialTheme.colorScheme.onSurface
            }

            RowColumnTextContent(
                content = item.date.getDateFormatCompose(DateTimeFormat.YYYY_MM_DD),
                column = column,
                textColor = textColor,
                isLast = isLast
            )
        }

        ReceiveChequeColumn.AmountPrice -> RowColumnTextContent(
            content = item.amountPrice.formatCurrency(),
            column = column,
            isLast = isLast
        )

        ReceiveChequeColumn.ContactName -> RowColumnLinkContent(
            content = contactDisplayName(item.contactName, item.contactAccountingCode),
            column = column,
            onClick = item.contactId?.let { id -> remember(id, onContactClick) { { onContactClick(id) } } },
            isLast = isLast
        )

        ReceiveChequeColumn.Bank -> RowColumnTextContent(
            content = sourceDisplayName(item.bankName, item.bankAccountingCode),
            column = column,
            isLast = isLast
        )

        ReceiveChequeColumn.Branch -> RowColumnTextContent(content = item.bankBranch, column = column, isLast = isLast)

        ReceiveChequeColumn.Status -> {
            // The direction is fixed to RECEIVE because every row in this table is a received
            // cheque.
            val (title, color, textColor) = getStatusDetails(item.status, CashFlowDirection.RECEIVE)

            RowColumnStatusContent(
                statusColor = color,
                title = title,
                textColor = textColor,
                column = column,
                isLast = isLast
            )
        }

        ReceiveChequeColumn.RecordDate -> RowColumnTextContent(
            content = item.recordDate.getDateFormatCompose(DateTimeFormat.YYYY_MM_DD),
            column = column,
            isLast = isLast
        )

        ReceiveChequeColumn.Project -> RowColumnTextContent(content = item.project, column = column, isLast = isLast)
    }
}

/**
 * List item for a cheque. The title follows [titleMode]; tapping the item calls [onClick] with [item].
 */
@Composable
private fun ChequeListItemContent(
    item: ChequeItemResponse,
    direction: CashFlowDirection,
    titleMode: ChequeListTitleMode = ChequeListTitleMode.CONTACT_NAME,
    showNumberSegment: Boolean = true,
    onContactClick: (Long) -> Unit = {},
    onClick: (ChequeItemResponse) -> Unit = {},
) {
    // Keyed on item and onClick, so a new lambda is built only when the row's cheque or the
    // callback changes.
    val onClickAll = remember(item, onClick) { { onClick(item) } }

    ClickBox(
        modifier = Modifier.fillMaxWidth(),
        onClick = onClickAll
    ) {
        Column(
            modifier = Modifier
                .padding(horizontal = 8.dp, vertical = 8.dp),
        ) {
            val contactId = item.contactId

            DataListRow(
                leading = {
                    AutoResizeableErrorTitleTypography(
                        text = item.number.orEmpty(),
                        hasError = !item.isValidNumber
                    )
                },
                value1 = {
                    AutoSizeListRowStartText(
                        text = when (titleMode) {
                            ChequeListTitleMode.CONTACT_NAME -> contactDisplayName(item.contactName, item.contactAccountingCode)
                            // A null article name shows as an empty title.
                            ChequeListTitleMode.ARTICLE_NAME -> item.articleName.orEmpty()
                        },
                        size = 13.sp,
                        highEmphasis = true,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        onClick = contactId?.let { id -> remember(id, onContactClick) { { onContactClick(id) } } }
                    )
                }
            ) {
                LabeledValueRow(
                    label = label(ResourceStringKey.DATE),
                    value = item.date.getDateFormatCompose(DateTimeFormat.YYYY_MM_DD),
                    labelMetrics = validRequiredMetrics,
                    valueAlignEnd = false,
                    ltrValue = true,
                    color = if (item.isValidDate) {
                        LocalContentColor.current
                    } else {
                        MaterialTheme.colorScheme.error
                    }
                )

                VerticalDivider(color = LocalContentColor.current.copy(alpha = .08f))

                LabeledValueRow(
                    label = label(ResourceStringKey.AMOUNT),
                    value = item.amountPrice.formatCurrency(),
                    labelMetrics = validRequiredMetrics,
                    valueAlignEnd = false
                )
            }

            // When this is false, both the divider and the bank/status row are left out.
            if (showNumberSegment) {
                VerticalDivider(color = LocalContentColor.current.copy(alpha = .08f))

                // Only the title and text color are used here. The status color from
                // getStatusDetails is dropped in the list item.
                val (statusTitle, _, textColor) = getStatusDetails(item.status, direction)

                LabeledValueRow(
                    label = "${label(ResourceStringKey.LABEL)} - ${item.bankName}",
                    value = statusTitle,
                    linkColor = textColor,
                    labelMetrics = validRequiredMetrics,
                    valueAlignEnd = false
                )
            }
        }
    }
}
