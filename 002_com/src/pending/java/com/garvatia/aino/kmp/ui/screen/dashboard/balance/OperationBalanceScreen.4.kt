package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.MagnifyingGlass
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.columns.BalanceOperationColumn
import com.garvatia.aino.kmp.ui.utils.stringResource

@Composable
private fun BalanceTransactionsContent(
    itemKey: BalanceItemKey,
    rows: List<BalanceOperationRow>,
    columns: List<BalanceOperationColumn>,
    listViewType: ListViewType,
    isLoading: Boolean,
    error: Throwable?,
    enableRowActions: Boolean,
    enableCreateAction: Boolean,
    onRetry: () -> Unit,
    onListViewTypeChange: (ListViewType) -> Unit,
    onAddRowClick: () -> Unit,
    onEditRowClick: (Long) -> Unit,
    onDeleteRowClick: (Long) -> Unit,
    horizontalPadding: Dp = 20.dp
) {
    // The list and table layouts keep separate scroll states, so switching the view type keeps
    // each one's position.
    val rowListState = rememberLazyListState()
    val rowTableState = rememberLazyListState()
    val searchTextField = rememberTextField()
    // Reading the state value here recomposes this screen on every keystroke, which feeds the
    // filter below.
    val searchQuery = searchTextField.textField.value.text
    // Cached per item, row list and query, so the filter reruns only when one of them changes and
    // not on unrelated recompositions.
    val visibleRows = remember(itemKey, rows, searchQuery) {
        rows.filterByBalanceSearch(itemKey, searchQuery)
    }

    // Clear the search whenever another balance item is shown.
    LaunchedEffect(itemKey) {
        // This also runs on first display, and it runs after composition. The first frame for a
        // new item is filtered with the previous query until this reset recomposes.
        searchTextField.textField.value = TextFieldValue("")
    }

    // The button is given the unfiltered rows, while the body shows only the rows matching the
    // search.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        containerColor = Color.Transparent,
        floatingActionButton = {
            balanceTransactionsContentFab(
                enableCreateAction = enableCreateAction,
                isLoading = isLoading,
                error = error,
                listViewType = listViewType,
                rowListState = rowListState,
                rowTableState = rowTableState,
                rows = rows,
                onAddRowClick = onAddRowClick
            )
        }
    ) { scaffoldPadding ->
        balanceTransactionsContentBody(
            horizontalPadding = horizontalPadding,
            searchTextField = searchTextField,
            itemKey = itemKey,
            visibleRows = visibleRows,
            columns = columns,
            listViewType = listViewType,
            rowListState = rowListState,
            rowTableState = rowTableState,
            isLoading = isLoading,
            error = error,
            enableRowActions = enableRowActions,
            onRetry = onRetry,
            onEditRowClick = onEditRowClick,
            onDeleteRowClick = onDeleteRowClick,
            onListViewTypeChange = onListViewTypeChange,
            paddingValues = scaffoldPadding
        )
    }
}

@Composable
private fun BalanceSearchField(
    modifier: Modifier = Modifier,
    inputValue: TextFieldValue,
    focusRequester: FocusRequester,
    errorMessage: String?,
    onValueChanged: (TextFieldValue) -> Unit,
    onClearInput: (TextFieldValue) -> Unit
) {
    // Queries are capped at 50 characters, and the field always reports focus.
    CustomTextField(
        modifier = modifier,
        modifierTextField = Modifier.heightIn(min = 55.dp),
        textFieldShape = RoundedCornerShape(16.dp),
        textFieldContainerColor = MaterialTheme.colorScheme.surfaceContainerLowest,
        leadingIcon = PhosphorIcons.Duotone.MagnifyingGlass,
        hasFocus = true,
        input = inputValue,
        placeholder = TextKey.search.stringResource(),
        maxLength = 50,
        focusRequester = focusRequester,
        errorMessage = errorMessage,
        onClearInput = onClearInput,
        onValueChanged = onValueChanged
    )
}
