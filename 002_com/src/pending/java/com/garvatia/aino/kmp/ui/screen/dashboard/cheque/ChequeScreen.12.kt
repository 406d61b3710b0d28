package com.garvatia.aino.kmp.ui.screen.dashboard.cheque

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Alarm
import com.adamglin.phosphoricons.regular.Hash
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.ChequeItemResponse
import com.garvatia.aino.data.model.ChequeStateType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.ListItemInfoFlowRow
import com.garvatia.aino.kmp.ui.component.ListItemInfoSegment
import com.garvatia.aino.kmp.ui.component.ListItemLinkText
import com.garvatia.aino.kmp.ui.component.contactDisplayName
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.utils.getDaysUntil
import com.garvatia.aino.kmp.ui.utils.stringResourceValue
import com.garvatia.aino.platform.getBankDetails
import com.garvatia.aino.utils.isBeforeNow

// Clickable body of one cheque list row: bank logo, title, status and info segments, and amount.
@Composable
fun ChequeListItemClickBoxContent(
    item: ChequeItemResponse,
    titleMode: ChequeListTitleMode,
    direction: CashFlowDirection,
    onContactClick: (Long) -> Unit,
    showNumberSegment: Boolean
) {
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {


        // The logo is drawn before the Column, so it sits behind the text in the top-end corner,
        // faded to 20% alpha. Rows without a bankImage show no logo.
        item.bankImage?.let { bankId ->
            Icon(
                painter = getBankDetails(bankId).image,
                contentDescription = null,
                modifier = Modifier
                    .size(40.dp)
                    .offset(x = (-2).dp, y = 5.dp)
                    .align(Alignment.TopEnd),
                tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.2f),
            )
        }

        Column(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            val title = when (titleMode) {
                ChequeListTitleMode.CONTACT_NAME -> item.contactName.contactDisplayName(item.contactAccountingCode)
                ChequeListTitleMode.NUMBER -> item.number
            }
            ListItemLinkText(
                text = title,
                fontSize = 15.sp,
                style = MaterialTheme.typography.titleMedium,
                onClick = if (titleMode == ChequeListTitleMode.CONTACT_NAME) {
                    // The title is clickable only when a contact id exists. Otherwise it gets no
                    // click handler. remember, keyed on the callback and id, keeps the same lambda
                    // across recompositions until either changes.
                    item.contactId?.let { contactId ->
                        remember(onContactClick, contactId) { { onContactClick(contactId) } }
                    }
                } else {
                    // In NUMBER mode the title is plain text.
                    null
                },
            )

            // The status label and colors depend on both the cheque state and the cash flow
            // direction.
            val (statusLabel, statusBgColor, statusColors) = getStatusDetails(item.status, direction)

            // Segments appear in a fixed order. Status always comes first, then the optional
            // number, then the optional due date.
            val segments = buildList<ListItemInfoSegment> {
                add(
                    ListItemInfoSegment(
                        label = statusLabel,
                        textColor = statusBgColor,
                        backgroundColor = statusColors
                    )
                )

                if (showNumberSegment) {
                    add(
                        ListItemInfoSegment(
                            label = if (item.sayyadNumber.isNotBlank()) "#${item.sayyadNumber}" else item.number,
                            startPhosphorIcon = PhosphorIcons.Regular.Hash
                        )
                    )
                }

                // Cheques without a date get no due-date segment.
                item.date?.let { chequeDate ->
                    // Overdue regular cheques are highlighted with the error color
                    val overdueColor: Color? = if (item.status == ChequeStateType.REGULAR && chequeDate.date.isBeforeNow()) MaterialTheme.colorScheme.error else null
                    add(
                        ListItemInfoSegment(
                            label = chequeDate.getDaysUntil(),
                            startPhosphorIcon = PhosphorIcons.Regular.Alarm,
                            textColor = overdueColor,
                            iconTint = overdueColor,
                        )
                    )
                }
            }

            ListItemInfoFlowRow(
                items = segments,
            )

            // The amount is formatted with its currency symbol inside the localized amount string.
            Text(
                text = stringResourceValue(TextKey.amount, item.amountPrice.formatCurrency(withCurrency = true)),
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.onSurface,
            )
        }
    }
}
