/*
 * Renders one cash flow list row whose selection lives in a SnapshotStateList of ids supplied by
 * the caller. Every entry point that changes selection calls one toggle lambda that edits that
 * list. Once the list is non-empty and selection is enabled, a tap anywhere on the row toggles its
 * id instead of calling onClick. A local flag opens the row's dropdown menu, which passes on the
 * edit, copy and delete callbacks and their permission flags. Below the title, a status label and
 * the amount are coloured from the transaction's isCashFlow and isOptional flags.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cashflow

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garvatia.aino.data.model.CashFlowItemResponse
import com.garvatia.aino.kmp.ui.component.ClickBox

// Draws a single cash flow list row with its selection checkbox, title, menu and amount.
@Composable
fun CashFlowListItemContent(
    item: CashFlowItemResponse,
    titleText: String? = null,
    onTitleClick: (() -> Unit)? = null,
    enableSelection: Boolean = true,
    selectedIds: SnapshotStateList<Long> = mutableStateListOf(),
    onDeleteClick: (Long) -> Unit = {},
    onEditClick: (Long) -> Unit = {},
    onCopyClick: (Long) -> Unit = {},
    canEditCashFlow: Boolean = true,
    canCopyCashFlow: Boolean = true,
    canDeleteCashFlow: Boolean = true,
    onClick: (CashFlowItemResponse) -> Unit = {},
) {
    // Local to this row, not shared through selectedIds. The menu button sets it to true, the
    // menu's onClose flips it, and its value feeds the dropdown's expended parameter.
    val isRowSelected = remember { mutableStateOf(false) }
    // Toggles this item's id in the current selection.
    val onCheckBoxClick = remember(selectedIds, item) {
        {
            // Toggle by membership. With selectedIds = [3, 7], item id 7 is removed, leaving [3].
            // Item id 9 is appended, giving [3, 7, 9]. An id is added only when it is absent, so
            // this toggle never stores an id twice.
            if (selectedIds.contains(item.id).not()) {
                selectedIds.add(item.id)
            } else {
                selectedIds.remove(item.id)
            }
        }
    }


    // Both shape and onClick read selectedIds. Adding the first id, or removing the last one,
    // moves every row reading that list between selection mode and plain click mode.
    ClickBox(
        modifier = Modifier.fillMaxWidth(),
        shape = if (enableSelection && selectedIds.isNotEmpty()) {
            // In selection mode the shape has three rounded corners and a square bottom end.
            // Otherwise null is passed.
            RoundedCornerShape(
                topStart = 22.dp,
                topEnd = 22.dp,
                bottomStart = 22.dp,
                bottomEnd = 0.dp,
            )
        } else {
            null
        },
        onClick = {
            if (enableSelection && selectedIds.isNotEmpty()) {
                // In selection mode a tap toggles this row's id, and onClick is not called.
                onCheckBoxClick()
            } else {
                onClick(item)
            }
        },
    )
    {
        Row(
            modifier = Modifier.fillMaxWidth()
                .padding(horizontal = 8.dp)
                .padding(vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The checkbox block animates in and out with enableSelection. When selection is
            // disabled, the shape and click logic above also ignore selectedIds.
            AnimatedVisibility(visible = enableSelection) {
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(4.dp))
                        .clickable {
                            // The checkbox and its spacer form one clickable area that calls the
                            // same toggle as the checkbox. Tapping the gap therefore gives the
                            // same result.
                            onCheckBoxClick()
                        },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The checked state comes from list membership, not local state. It follows
                    // changes made by other rows or by the caller.
                    Checkbox(
                        checked = selectedIds.contains(item.id),
                        onCheckedChange = { onCheckBoxClick() },
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                }
            }
            Spacer(modifier = Modifier.width(8.dp))
            // weight(1f) gives this column the width left after the checkbox and spacers.
            Column(
                modifier = Modifier.fillMaxWidth().weight(1f),
            ) {
                // A non-null titleText overrides the transaction's title. A date is passed only
                // when dateModified is present.
                ListItemContent(
                    title = titleText ?: item.transaction?.title.toString(),
                    date = item.transaction?.dateModified?.toJalaliDate(),
                    onTitleClick = onTitleClick,
                    onMenuClick = {
                        isRowSelected.value = true
                    },
                ) {
                    CashFlowItemDropDownMenu(
                        item = item,
                        expended = isRowSelected.value,
                        canEditCashFlow = canEditCashFlow,
                        onEditClick = onEditClick,
                        canDeleteCashFlow = canDeleteCashFlow,
                        onDeleteClick = onDeleteClick,
                        canCopyCashFlow = canCopyCashFlow,
                        onCopyClick = onCopyClick,
                        onClose = {
                            isRowSelected.value = !isRowSelected.value
                        }
                    )
                }
                Row(
                    modifier = Modifier.fillMaxWidth()
                        .padding(horizontal = theme.dimenSpacing4x),
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // isCashFlow true gives DEBTOR in Red. False or a missing transaction gives
                    // CREDITOR in the primary colour.
                    val cashFlowStatusText = if (item.transaction?.isCashFlow == true) {
                        DEBTOR
                    } else {
                        CREDITOR
                    }
                    val cashFlowStatusTextColor = if (item.transaction?.isCashFlow == true) {
                        Red
                    } else {
                        theme.motionColor.ColorPrimary
                    }

                    Text(
                        text = cashFlowStatusText,
                        style = theme.typographyLabel.XSMedium,
                        lineHeight = 12.sp,
                        color = cashFlowStatusTextColor,
                    )
                    // The amount stays on one line. It turns gray when isOptional is true;
                    // otherwise it takes the status label's colour.
                    Text(
                        maxLines = 1,
                        textAlign = TextAlign.Center,
                        text = item.transaction?.price?.toPriceTitleComma().toString(),
                        style = theme.typographyLabel.XSMedium,
                        lineHeight = 12.sp,
                        color = if (item.transaction?.isOptional == true) {
                            theme.grayColor.Gray3
                        } else {
                            cashFlowStatusTextColor
                        },
                    )

                }
            }
        }
    }
}
