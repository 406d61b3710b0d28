package com.garvatia.aino.kmp.ui.screen.dashboard.cashflow

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Copy
import com.adamglin.phosphoricons.regular.PencilSimple
import com.adamglin.phosphoricons.regular.Printer
import com.adamglin.phosphoricons.regular.Trash
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.CashFlowItemResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.theme.icon.DotsTwoOutlineVerticalBold
import com.garvatia.aino.kmp.ui.utils.stringResource

// Menu box for a cash flow: an overflow button and the popup menu with its four actions.
@Composable
private fun CashFlowViewMenu(
    cashFlowData: CashFlowItemResponse?,
    canSaveCashFlow: Boolean,
    canEditCashFlow: Boolean,
    canDeleteCashFlow: Boolean,
    canPrintCashFlow: Boolean,
    direction: CashFlowDirection,
    cashFlowId: Long,
    mainNavController: NavHostController,
    showMenu: MutableState<Boolean>,
    showDeleteDialog: MutableState<Boolean>,
    showReceiptPrintBottomSheet: MutableState<Boolean>
) {
    // The Box anchors the popup to the overflow button so the menu opens next to it.
    Box {
        AppBarButton(
            icon = DotsTwoOutlineVerticalBold,
            onClick = { showMenu.value = true },
            iconSize = 20.dp,
        )

        // Menu visibility lives in the caller's state: the button only sets it to true and
        // dismissal sets it back to false.
        MyPopupMenu(
            listMenuItem = mutableListOf(
                PopUpMenuItem(
                    id = 1,
                    item = PopUpItem.PRINT_RECEIPT,
                    text = TextKey.print_receipt.stringResource(),
                    leadingIcon = PhosphorIcons.Regular.Printer,
                    textColor = MaterialTheme.colorScheme.onSurface,
                    iconColor = MaterialTheme.colorScheme.onSurface,
                    addDivider = true,
                    enable = canPrintCashFlow,
                    onClick = {
                        cashFlowData?.let {
                            // Nothing opens while cashFlowData is still null, even when printing
                            // is enabled.
                            showReceiptPrintBottomSheet.value = true
                        }
                    }
                ),
                PopUpMenuItem(
                    id = 2,
                    item = PopUpItem.COPY_INVOICE,
                    text = TextKey.copy_row.stringResource(),
                    leadingIcon = PhosphorIcons.Regular.Copy,
                    textColor = MaterialTheme.colorScheme.onSurface,
                    iconColor = MaterialTheme.colorScheme.onSurface,
                    enable = canSaveCashFlow,
                    onClick = {
                        if (direction == CashFlowDirection.RECEIVE) {
                            // The copy passes the id as cashFlowId, so the form starts from this
                            // row's data instead of editing it. Any direction other than RECEIVE
                            // falls through to the payment form.
                            mainNavController.navigate(
                                route = Routes.OperationReceive(
                                    cashFlowId = cashFlowId
                                )
                            ) {
                                // Entries above CashFlow, including this view, are popped before
                                // the form is pushed. CashFlow itself stays (inclusive = false),
                                // so going back from the copy lands on the list.
                                popUpTo(Routes.CashFlow) {
                                    inclusive = false
                                }
                            }
                        } else {
                            mainNavController.navigate(
                                route = Routes.OperationPayment(
                                    cashFlowId = cashFlowId
                                )
                            ) {
                                // Same back stack rule as for a receive copy.
                                popUpTo(Routes.CashFlow) {
                                    inclusive = false
                                }
                            }
                        }
                    }
                ),
                PopUpMenuItem(
                    id = 3,
                    item = PopUpItem.EDIT,
                    text = TextKey.edit.stringResource(),
                    leadingIcon = PhosphorIcons.Regular.PencilSimple,
                    textColor = MaterialTheme.colorScheme.onSurface,
                    iconColor = MaterialTheme.colorScheme.onSurface,
                    enable = canEditCashFlow,
                    onClick = {
                        if (direction == CashFlowDirection.RECEIVE) {
                            // Editing passes editCashFlowId and keeps the back stack, so going
                            // back returns to this view.
                            mainNavController.navigate(
                                route = Routes.OperationReceive(
                                    editCashFlowId = cashFlowId
                                )
                            )
                        } else {
                            mainNavController.navigate(
                                route = Routes.OperationPayment(
                                    editCashFlowId = cashFlowId
                                )
                            )
                        }
                    }
                ),
                PopUpMenuItem(
                    id = 4,
                    item = PopUpItem.DELETE,
                    text = TextKey.delete.stringResource(),
                    leadingIcon = PhosphorIcons.Regular.Trash,
                    textColor = MaterialTheme.colorScheme.error,
                    iconColor = MaterialTheme.colorScheme.error,
                    enable = canDeleteCashFlow,
                    onClick = { showDeleteDialog.value = true }
                ),
            ),
            showMenu = showMenu.value,
            onDismissRequest = { showMenu.value = false }
        )
    }
}
