package com.garvatia.aino.kmp.ui.screen.dashboard.cheque

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.navigation.NavHostController
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.ChequeItemResponse
import com.garvatia.aino.data.model.ChequeOrderColumn
import com.garvatia.aino.data.model.ChequeStateType
import com.garvatia.aino.data.model.ChequeStatus
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.ChequeViewModel
import com.garvatia.aino.platform.PreferencesHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Label, content colour and container colour for a cheque state. */
@Composable
fun getStatusDetails(status: ChequeStateType, direction: CashFlowDirection): Triple<String, Color, Color> {
    // This when is used as a value and has no else branch, so every ChequeStateType constant needs
    // its own entry here.
    return when (status) {
        ChequeStateType.REGULAR -> Triple(
            stringResource(TextKey.normal),
            LocalColorScheme.current.onNavyBlueContainer,
            LocalColorScheme.current.navyBlueContainer
        )

        // Only the label depends on direction: PAYMENT shows "cleared" and every other direction
        // shows "collected". The colours are the same for both.
        ChequeStateType.COLLECTED -> Triple(
            stringResource(if (direction == CashFlowDirection.PAYMENT) TextKey.cleared else TextKey.collected),
            LocalColorScheme.current.onOliveGreenContainer,
            LocalColorScheme.current.oliveGreenContainer
        )

        ChequeStateType.IN_COLLECTION -> Triple(
            stringResource(TextKey.in_collection),
            LocalColorScheme.current.onOrangeContainer,
            LocalColorScheme.current.orangeContainer
        )

        ChequeStateType.SPENT -> Triple(
            stringResource(TextKey.endorsed),
            LocalColorScheme.current.onRosewoodContainer,
            LocalColorScheme.current.rosewoodContainer
        )

        ChequeStateType.RETURNED -> Triple(
            stringResource(TextKey.returned),
            LocalColorScheme.current.onGoldenBrownContainer,
            LocalColorScheme.current.goldenBrownContainer
        )
    }
}

/** Picks the paging list of the given tab; any index past 5 falls back to the last tab. */
private fun chequeListForTab(
    tab0ChequeList: LazyPagingItems<ChequeItemResponse>,
    tab1ChequeList: LazyPagingItems<ChequeItemResponse>,
    tab2ChequeList: LazyPagingItems<ChequeItemResponse>,
    tab3ChequeList: LazyPagingItems<ChequeItemResponse>,
    tab4ChequeList: LazyPagingItems<ChequeItemResponse>,
    tab5ChequeList: LazyPagingItems<ChequeItemResponse>,
    tab6ChequeList: LazyPagingItems<ChequeItemResponse>,
    tab: Int
): LazyPagingItems<ChequeItemResponse> = when (tab) {
    // Negative indexes also reach the else branch, so they get the last tab's list as well.
    0 -> tab0ChequeList
    1 -> tab1ChequeList
    2 -> tab2ChequeList
    3 -> tab3ChequeList
    4 -> tab4ChequeList
    5 -> tab5ChequeList
    else -> tab6ChequeList
}

private fun onChequeTypeSelected(
    viewModel: ChequeViewModel,
    direction: CashFlowDirection,
    type: ChequeStatus
) {
    viewModel.setChequeType(direction, type)
}

/** Stores the chosen list view type under the screen's preference key. */
private fun CoroutineScope.onViewTypeSelected(
    preferencesHelper: PreferencesHelper,
    viewTypePreferenceKey: String,
    viewType: ListViewType
) = launch {
    // The enum name is what gets stored, so renaming a ListViewType constant leaves previously
    // saved values unmatched.
    preferencesHelper.putString(viewTypePreferenceKey, viewType.name)
}

/** Stores the chosen sort column under the screen's preference key. */
private fun CoroutineScope.onSortSelected(
    preferencesHelper: PreferencesHelper,
    sortPreferenceKey: String,
    sort: ChequeOrderColumn
) = launch {
    // Like the view type, the sort is saved by constant name, so renaming a ChequeOrderColumn
    // constant orphans saved values.
    preferencesHelper.putString(sortPreferenceKey, sort.name)
}

private fun onChequeClick(
    navController: NavHostController,
    direction: CashFlowDirection,
    cheque: ChequeItemResponse
) {
    // The direction is passed as its enum name string, not as the enum itself.
    navController.navigate(Routes.ChequeView(cheque.id, direction.name))
}

private fun onContactClick(
    navController: NavHostController,
    contactId: Long,
) {
    navController.navigate(Routes.ContactView(contactId))
}

private fun onSourceClick(
    navController: NavHostController,
    sourceId: Long,
) {
    navController.navigate(Routes.SourceView(sourceId))
}

private fun Map<Filter, FilterMutableItem>.applyFilterValues(filterValues: Map<Filter, FilterMutableItem>) {
    // Filters in filterValues that the receiver lacks are skipped. Values are written into the
    // receiver's existing state holders, so its entries stay the same objects and anything
    // observing them sees the change.
    filterValues.forEach { (filter, value) ->
        this[filter]?.value?.value = value.value.value
        this[filter]?.secondValue?.value = value.secondValue.value
        this[filter]?.filterType?.value = value.filterType.value
    }
}

private fun onPrint(
    printType: MutableState<PrintType>,
    pageType: MutableState<PageType>,
    viewModel: ChequeViewModel,
    type: PrintType,
    pType: PageType,
    printColumnList: List<String>
) {
    // Both states are set before the print request, so they already hold the chosen types when
    // chequePrint runs.
    printType.value = type
    pageType.value = pType
    viewModel.chequePrint(pType, printColumnList)
}

@Preview
@Composable
private fun Preview() {
    AinoTheme {
    }
}
