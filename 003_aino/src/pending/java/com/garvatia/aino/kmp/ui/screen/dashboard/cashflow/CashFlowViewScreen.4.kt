package com.garvatia.aino.kmp.ui.screen.dashboard.cashflow

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garvatia.aino.data.model.CashFlowDetailsDataResponse
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.CashFlowType
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource
import androidx.navigation.NavOptionsBuilder

// Title of a cash flow entry, chosen by its direction and type.
@Composable
private fun cashFlowTypeTitle(
    direction: CashFlowDirection,
    type: CashFlowType,
) = when (direction) {
    // Only INCOME reads as income here; every other type falls back to receipt.
    CashFlowDirection.RECEIVE -> if (type == CashFlowType.INCOME) stringResource(TextKey.income) else stringResource(
        TextKey.receipt
    )

    // Only COST reads as expense; every other type falls back to payment.
    CashFlowDirection.PAYMENT -> if (type == CashFlowType.COST) stringResource(TextKey.expense) else stringResource(
        TextKey.payment
    )
}

@Composable
private fun cashFlowNumberTitle(
    direction: CashFlowDirection,
    type: CashFlowType,
) = stringResource(TextKey.number) + " " + cashFlowTypeTitle(direction, type)

private val cashFlowDetailState: (
    MutableState<State<CashFlowDetailsDataResponse>>,
) -> State<CashFlowDetailsDataResponse> = { it.value }

private val cashFlowReceiptPrintState: (
    MutableState<State<FileResult>>,
) -> State<FileResult> = { it.value }

// Tab 0 shows the details, tab 1 the transactions; other tabs are not refreshed.
internal fun refreshTab(
    refreshDetails: () -> Unit,
    refreshTransactions: () -> Unit,
    tab: Int,
) = when (tab) {
    0 -> refreshDetails()
    1 -> refreshTransactions()
    else -> Unit
}

/**
 * The tab value is read when the click happens, not when the lambda is built, so the refresh
 * always follows the tab selected at that moment.
 */
private val tabRefreshClick: (
    MutableState<Int>,
    refreshDetails: () -> Unit,
    refreshTransactions: () -> Unit,
) -> Unit = { tab, refreshDetails, refreshTransactions ->
    refreshTab(
        refreshDetails = refreshDetails,
        refreshTransactions = refreshTransactions,
        tab = tab.value,
    )
}

/**
 * With launchSingleTop, navigating to a destination already on top of the back stack reuses it
 * instead of stacking a second copy.
 */
private val navigateSingleTopTrue: NavOptionsBuilder.() -> Unit = {
    launchSingleTop = true
    Unit
}
