package com.garvatia.aino.kmp.ui.screen.dashboard.cheque

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults.SecondaryIndicator
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.ChequeItemResponse
import com.garvatia.aino.data.model.ChequeOrderColumn
import com.garvatia.aino.data.model.ChequeStatus
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.component.RowContent
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.model.columns.PaymentChequeColumn
import com.garvatia.aino.kmp.ui.model.columns.ReceiveChequeColumn
import com.garvatia.aino.kmp.ui.viewmodel.ChequeViewModel
import kotlinx.coroutines.launch

/**
 * These are per-scope display rules for the cheque list: the title source, whether the number
 * segment shows, and which table columns each direction hides.
 */
data class ChequeListDisplayConfig(
    val listTitleMode: ChequeListTitleMode,
    val showListNumberSegment: Boolean,
    val hiddenPaymentColumns: Set<PaymentChequeColumn>,
    val hiddenReceiveColumns: Set<ReceiveChequeColumn>,
) {
    companion object {
        fun from(
            scopeType: ChequeFeatureScopeType,
            selectionMode: ChequeSelectionMode,
        ): ChequeListDisplayConfig {
            // The display rules depend on scopeType first. selectionMode is only consulted for
            // VOUCHER.
            return when (scopeType) {
                // The dashboard drops the instrument and number table columns and turns on the
                // number segment in list view instead.
                ChequeFeatureScopeType.DASHBOARD -> ChequeListDisplayConfig(
                    listTitleMode = ChequeListTitleMode.INSRTUMENT,
                    showListNumberSegment = true,
                    hiddenPaymentColumns = setOf(
                        PaymentChequeColumn.INSTRUMENT,
                        PaymentChequeColumn.NUMBER,
                    ),
                    hiddenReceiveColumns = setOf(
                        ReceiveChequeColumn.INSTRUMENT,
                        ReceiveChequeColumn.NUMBER,
                    ),
                )

                // In voucher scope the list title comes from the voucher number, and the number
                // segment is hidden.
                ChequeFeatureScopeType.VOUCHER -> ChequeListDisplayConfig(
                    listTitleMode = ChequeListTitleMode.VOUCHER_NUMBER,
                    showListNumberSegment = false,
                    hiddenPaymentColumns = if (selectionMode == ChequeSelectionMode.SINGLE_SELECT) {
                        // هنگام انتخاب چک در فرم فاکتور، ستون سند/سررسید نباید نمایش داده شوند
                        setOf(PaymentChequeColumn.VOUCHER_DATE, PaymentChequeColumn.DUE_DATE)
                    } else {
                        // Any selection mode other than SINGLE_SELECT shows every payment column.
                        emptySet()
                    },
                    hiddenReceiveColumns = setOf(ReceiveChequeColumn.VOUCHER_DATE),
                )
            }
        }
    }
}

@Composable
private fun ChequeContent(
    direction: CashFlowDirection,
    activeChequeList: LazyPagingItems<ChequeItemResponse>,
    chequeListForTab: (ChequeStatus) -> List<ChequeItemResponse>,
    chequeType: ChequeStatus,
    onChequeTypeClick: (ChequeStatus) -> Unit,
    listViewType: ListViewType,
    orderColumn: ChequeOrderColumn,
    showFilterBottomSheet: MutableState<Boolean>,
    showPrintBottomSheet: MutableState<Boolean>,
    moreButtonLoading: Boolean,
    canPrintCheque: Boolean,
    canExportExcelCheque: Boolean,
    onViewChangeClick: (ListViewType) -> Unit,
    onSortItemClick: (ChequeOrderColumn) -> Unit,
    onBackClick: () -> Unit,
    onItemClick: (ChequeItemResponse) -> Unit,
    onContactClick: (Long) -> Unit,
    onBankClick: (Long) -> Unit,
    onExportExcelClick: (() -> Unit)?,
    onFutureUpdateClick: (() -> Unit)?,
    bottomSheetContent: @Composable (showFilterBottomSheet: MutableState<Boolean>, chequeType: ChequeStatus) -> Unit,
    displayConfig: ChequeListDisplayConfig,
    platform: Platform,
) {
    // The top bar receives both sheet flags, so its actions can open the filter and print sheets
    // by setting them.
    AppScaffold(
        tooltipTitle = null,
        tooltipBody = null,
        containerColor = MaterialTheme.colorScheme.background,
        topBar = {
            ChequeTopAppBar(
                showFilterBottomSheet = showFilterBottomSheet,
                showPrintBottomSheet = showPrintBottomSheet,
                listViewType = listViewType,
                onViewChangeClick = onViewChangeClick,
                onBackClick = onBackClick,
                moreButtonLoading = moreButtonLoading,
                canPrintCheque = canPrintCheque,
                canExportExcelCheque = canExportExcelCheque,
            )
        },
        containerPadding = PaddingValues(top = LocalSpace.current.extraLarge)
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
        ) {
            TabRow(
                modifier = Modifier
                    .fillMaxWidth(),
                selectedTabIndex = ChequeStatus.entries.indexOf(chequeType),
                containerColor = MaterialTheme.colorScheme.surface,
                contentColor = MaterialTheme.colorScheme.primary,
                indicator = { tabPositions ->
                    SecondaryIndicator(
                        modifier = Modifier
                            .tabIndicatorOffset(tabPositions[ChequeStatus.entries.indexOf(chequeType)])
                            .padding(horizontal = LocalSpace.current.largeMedium)
                            .padding(bottom = LocalSpace.current.small),
                        height = LocalSize.current.tabIndicator,
                        color = MaterialTheme.colorScheme.primary
                    )
                }
            ) {
                ChequeStatus.filterTypesList().forEachIndexed { index, tab ->
                    val isSelected = tab == chequeType
                    Tab(
                        selected = isSelected,
                        onClick = { onChequeTypeClick(tab) },
                        content = {
                            val textColor by animateColorAsState(
                                targetValue = if (isSelected) {
                                    MaterialTheme.colorScheme.primary
                                } else {
                                    MaterialTheme.colorScheme.onSurface
                                }
                            )
                            BaseLabelLarge(
                                text = getString(tab.myCheque(direction).resourceColorInt),
                                color = textColor
                            )
                        }
                    )
                }
            }

            HorizontalPager(
                modifier = Modifier
                    .fillMaxSize(),
                state = rememberPagerState(
                    initialPage = ChequeStatus.entries.indexOf(chequeType)
                ) { 2 },
                beyondViewportPageCount = 0,
                userScrollEnabled = false,
            ) { _ ->
                ChequeListContent(
                    chequeList = activeChequeList,
                    direction = direction,
                    listViewType = listViewType,
                    displayConfig = displayConfig,
                    onRefresh = { chequeType.value },
                    onRetry = { chequeType.value },
                    onItemClick = onItemClick,
                    onContactClick = onContactClick,
                    onBankClick = onBankClick,
                    platform = platform,
                )
            }
        }
    }

    ItemDeleteField { }

    // The filter sheet sits outside the scaffold and gets the MutableState itself, so it can close
    // by setting the value to false.
    if (showFilterBottomSheet.value) {
        bottomSheetContent(showFilterBottomSheet, chequeType)
    }
}

/**
 * This composes the table header and rows for one direction, plus the list-mode item. Columns and
 * cells are filtered by the same display config.
 */
@Composable
private fun ChequeListContent(
    chequeList: LazyPagingItems<ChequeItemResponse>,
    direction: CashFlowDirection,
    listViewType: ListViewType,
    displayConfig: ChequeListDisplayConfig,
    onRefresh: () -> Unit,
    onRetry: () -> Unit,
    onItemClick: (ChequeItemResponse) -> Unit = {},
    onContactClick: (Long) -> Unit = {},
    onBankClick: (Long) -> Unit = {},
    platform: Platform,
) {
    val columnSize = LocalSize.current.dp100
    // The columns are rebuilt only when direction changes. A different displayConfig with the same
    // direction reuses the column list already built.
    val columns = remember(direction) {
        when (direction) {
            CashFlowDirection.PAYMENT -> PaymentChequeColumn.entries
                .filterNot { displayConfig.hiddenPaymentColumns.contains(it) }
                .map { column ->
                    TableColumn(
                        text = resourceRepository.getString(column.title),
                        size = columnSize,
                        isWeight = column.isWeight,
                        weight = column.weight,
                        minWidth = column.minWidth,
                        maxWidth = column.maxWidth,
                    )
                }

            CashFlowDirection.RECEIVE -> ReceiveChequeColumn.entries
                .filterNot { displayConfig.hiddenReceiveColumns.contains(it) }
                .map { column ->
                    TableColumn(
                        text = resourceRepository.getString(column.title),
                        size = columnSize,
                        isWeight = column.isWeight,
                        weight = column.weight,
                        minWidth = column.minWidth,
                        maxWidth = column.maxWidth,
                    )
                }
        }
    }
    Table(
        lazyPagingItems = chequeList,
        key = { it.id },
        listViewType = listViewType,
        platform = platform,
        onRefresh = onRefresh,
        onRetry = onRetry,
        headerContent = {
            columns.forEachIndexed { index, column ->
                HeaderColumnContent(
                    column,
                    isLast = index == columns.lastIndex,
                )
            }
        },
        rowContent = { index, item ->
            RowContent(onClick = { onItemClick(item) }) {
                when (direction) {
                    CashFlowDirection.PAYMENT -> {
                        val visibleColumnList = PaymentChequeColumn.entries
                            .filterNot { displayConfig.hiddenPaymentColumns.contains(it) }
                        // isLast compares against columns.lastIndex from the header. This list
                        // must be filtered by the same hidden set, so the last cell lines up with
                        // the last header column. For example, with 14 payment columns and 2
                        // hidden, both sides end at index 11.
                        visibleColumnList.forEachIndexed { colIndex, column ->
                            PaymentChequeTableCell(
                                column = column,
                                item = item,
                                order = index + 1,
                                isLast = colIndex == columns.lastIndex,
                                onItemClick = { onItemClick(item) },
                                onContactClick = onContactClick,
                                onBankClick = onBankClick
                            )
                        }
                    }

                    CashFlowDirection.RECEIVE -> {
                        val visibleColumnList = ReceiveChequeColumn.entries
                            .filterNot { displayConfig.hiddenReceiveColumns.contains(it) }
                        // This list must be filtered by the same hidden set as the header columns,
                        // so that isLast marks the same final column in rows and header.
                        visibleColumnList.forEachIndexed { colIndex, column ->
                            ReceiveChequeTableCell(
                                column = column,
                                item = item,
                                order = index + 1,
                                isLast = colIndex == columns.lastIndex,
                                onItemClick = { onItemClick(item) },
                                onContactClick = onContactClick,
                            )
                        }
                    }
                }
            }
        },
        itemContent = { item ->
            ChequeListItemContent(
                item = item,
                direction = direction,
                listTitleMode = displayConfig.listTitleMode,
                showListNumberSegment = displayConfig.showListNumberSegment,
                onContactClick = onContactClick,
                onItemClick = onItemClick,
            )
        },
    )
}

/**
 * This is a receive-cheque picker bound to one viewModelKey. Query and filter changes are scoped
 * to that key.
 */
@Composable
private fun ChequeChooseScreen(
    modifier: Modifier = Modifier,
    expanded: Boolean,
    searchText: String,
    refreshTrigger: Int,
    onChequeSelected: (ChequeItemResponse) -> Unit,
    viewModelKey: String,
    viewModel: ChequeViewModel,
) {
    val scope = rememberCoroutineScope()
    val chequeList = viewModel.chequeList(viewModelKey).collectAsLazyPagingItems()
    // Back clears this key's query; it does not pop anything itself.
    BackHandler {
        viewModel.onQueryChange(viewModelKey, null)
    }
    // This runs once on entry and pushes the incoming searchText into this key's query.
    LaunchedEffect(Unit) {
        scope.launch {
            viewModel.onQueryChange(viewModelKey, searchText)
        }
    }
    // Every pinned-cheque emission is reported back for this viewModelKey. The collector lives
    // until this screen leaves composition.
    LaunchedEffect(Unit) {
        viewModel.scrollToPinnedCheque.collect { _ ->
            viewModel.onPinnedChequeHandled(viewModelKey)
        }
    }
    // This also runs on first composition, alongside the searchText effect above. After that it
    // clears the query each time expanded flips.
    LaunchedEffect(expanded) {
        scope.launch {
            viewModel.onQueryChange(viewModelKey, null)
        }
    }
    LaunchedEffect(refreshTrigger) {
        // The starting value of zero does nothing here. Only a raised trigger clears the query and
        // resets the filter to All.
        if (refreshTrigger > 0) {
            scope.launch {
                viewModel.onQueryChange(viewModelKey, null)
                viewModel.applyFilter(viewModelKey, ChequeFilterType.All())
            }
        }
    }

    // On leaving composition, the query is cleared and the filter goes back to ByDate, so later
    // users of this viewModelKey do not see the chooser's search.
    DisposableEffect(Unit) {
        onDispose {
            scope.launch {
                viewModel.onQueryChange(viewModelKey, null)
                viewModel.applyFilter(viewModelKey, ChequeFilterType.ByDate())
            }
        }
    }

    Table(
        modifier = modifier,
        lazyPagingItems = chequeList,
        key = { it.id },
        listViewType = ListViewType.LIST,
        itemContent = { item ->
            ChequeListItemContent(
                item = item,
                direction = CashFlowDirection.RECEIVE,
                onItemClick = onChequeSelected,
            )
        },
    )
}

/**
 * The title mode and number segment default to off. Only callers that pass a display config show
 * them.
 */
@Composable
fun ChequeListItemContent(
    item: ChequeItemResponse,
    direction: CashFlowDirection,
    listTitleMode: ChequeListTitleMode? = null,
    showListNumberSegment: Boolean = false,
    onContactClick: (Long) -> Unit = {},
    onItemClick: (ChequeItemResponse) -> Unit = {},
) {
    ListItemContent(
        item = item,
        direction = direction,
        listTitleMode = listTitleMode,
        showListNumberSegment = showListNumberSegment,
        onItemClick = { onItemClick(it) },
        onContactClick = onContactClick,
    )
}

/**
 * This maps one payment column to its cell. Every branch forwards isLast and the row click.
 */
@Composable
internal fun RowScope.PaymentChequeTableCell(
    column: PaymentChequeColumn,
    item: ChequeItemResponse,
    order: Int,
    isLast: Boolean,
    onItemClick: () -> Unit,
    onContactClick: (Long) -> Unit,
    onBankClick: (Long) -> Unit,
) {
    // Every payment column must have a branch here, because the when has no else. Adding a column
    // without a branch breaks compilation.
    when (column) {
        PaymentChequeColumn.ORDER -> OrderColumnContent(
            order = order,
            isLast = isLast,
            onClick = onItemClick,
        )

        // The shown status depends on both the raw status and whether the document is outgoing.
        PaymentChequeColumn.STATUS -> StatusColumnContent(
            status = item.status.paymentChequeStatus(item.isOutgoingDocument),
            isLast = isLast,
            onClick = onItemClick,
        )

        PaymentChequeColumn.INSTRUMENT -> InstrumentColumnContent(
            label = item.instrumentLabel,
            isLast = isLast,
            onClick = onItemClick,
        )

        PaymentChequeColumn.NUMBER -> NumberColumnContent(
            number = item.number,
            isLast = isLast,
            onClick = onItemClick,
        )

        PaymentChequeColumn.VOUCHER_CODE -> VoucherCodeColumnContent(
            voucherCode = item.voucherCode,
            isLast = isLast,
            onClick = onItemClick,
        )

        PaymentChequeColumn.VOUCHER_DATE -> DateColumnContent(
            persianDate = item.voucherDate.fromMillisToPersianDateWithSlash(),
            isLast = isLast,
            onClick = onItemClick,
        )

        PaymentChequeColumn.DOCUMENT_CODE -> DocumentCodeColumnContent(
            documentCode = item.documentCode,
            isLast = isLast,
            onClick = onItemClick,
        )

        PaymentChequeColumn.DUE_DATE -> DueDateColumnContent(
            daysLeft = item.daysLeftReceive,
            dueDate = item.dueDate.fromMillisToPersianDateWithSlash(),
            isLast = isLast,
            onClick = onItemClick,
        )

        PaymentChequeColumn.AMOUNT -> AmountColumnContent(
            amount = item.amount.decimal2(),
            isLast = isLast,
            onClick = onItemClick,
        )

        PaymentChequeColumn.CONTACT -> ContactColumnContent(
            name = item.displayTitle(ChequeListTitleMode.INSRTUMENT),
            nationalCode = "0000000000",
            canEdit = false,
            isLast = isLast,
            isActive = item.isDetailable ?: true,
            onEditClick = { onContactClick(item.id) },
            onClick = onItemClick,
        )

        PaymentChequeColumn.BANK -> BankColumnContent(
            name = item.bankName,
            accountNumber = item.bankAccountNumber,
            imageInfo = item.bankImage(),
            canEdit = item.canUpdateBank,
            isLast = isLast,
            onEditClick = { onBankClick(item.id) },
            onClick = onItemClick,
        )

        PaymentChequeColumn.BRANCH -> BranchColumnContent(
            branchCode = item.branchCode,
            isLast = isLast,
            onClick = onItemClick,
        )

        PaymentChequeColumn.ACCOUNT_TYPE -> AccountTypeColumnContent(
            accountType = item.accountType.chequeAccountType(),
            isLast = isLast,
            onClick = onItemClick,
        )

        PaymentChequeColumn.CURRENCY -> CurrencyColumnContent(
            currency = item.currency,
            currencyExchangeFactor = item.exchangeFactor.decimal4(),
            isLast = isLast,
            onClick = onItemClick,
        )

        PaymentChequeColumn.DESCRIPTION -> DescriptionColumnContent(
            description = item.description,
            isLast = isLast,
            onClick = onItemClick,
        )
    }
}

/**
 * This maps one receive column to its cell. Every branch forwards isLast and the row click.
 */
@Composable
internal fun RowScope.ReceiveChequeTableCell(
    column: ReceiveChequeColumn,
    item: ChequeItemResponse,
    order: Int,
    isLast: Boolean,
    onItemClick: () -> Unit,
    onContactClick: (Long) -> Unit,
) {
    // Every receive column must have a branch here, because the when has no else. Adding a column
    // without a branch breaks compilation.
    when (column) {
        ReceiveChequeColumn.ORDER -> OrderColumnContent(
            order = order,
            isLast = isLast,
            onClick = onItemClick,
        )

        // The receive mapping of status differs from the payment one, but both take the
        // outgoing-document flag.
        ReceiveChequeColumn.STATUS -> StatusColumnContent(
            status = item.status.receiveChequeStatus(item.isOutgoingDocument),
            isLast = isLast,
            onClick = onItemClick,
        )

        ReceiveChequeColumn.INSTRUMENT -> InstrumentColumnContent(
            label = item.instrumentLabel,
            isLast = isLast,
            onClick = onItemClick,
        )

        ReceiveChequeColumn.NUMBER -> NumberColumnContent(
            number = item.number,
            isLast = isLast,
            onClick = onItemClick,
        )

        ReceiveChequeColumn.VOUCHER_CODE -> VoucherCodeColumnContent(
            voucherCode = item.voucherCode,
            isLast = isLast,
            onClick = onItemClick,
        )

        ReceiveChequeColumn.DOCUMENT_CODE -> DocumentCodeColumnContent(
            documentCode = item.documentCode,
            isLast = isLast,
            onClick = onItemClick,
        )

        ReceiveChequeColumn.VOUCHER_DATE -> DateColumnContent(
            persianDate = item.voucherDate.fromMillisToPersianDateWithSlash(),
            isLast = isLast,
            onClick = onItemClick,
        )

        ReceiveChequeColumn.DUE_DATE -> DueDateColumnContent(
            daysLeft = item.daysLeftReceive,
            dueDate = item.dueDate.fromMillisToPersianDateWithSlash(),
            isLast = isLast,
            onClick = onItemClick,
        )

        ReceiveChequeColumn.AMOUNT -> AmountColumnContent(
            amount = item.amount.decimal2(),
            isLast = isLast,
            onClick = onItemClick,
        )

        ReceiveChequeColumn.CONTACT -> ContactColumnContent(
            name = item.displayTitle(ChequeListTitleMode.INSRTUMENT),
            nationalCode = "1234567891",
            canEdit = false,
            isLast = isLast,
            isActive = item.isDetailable ?: true,
            onEditClick = { onContactClick(item.id) },
            onClick = onItemClick,
        )

        ReceiveChequeColumn.BANK -> BankColumnContent(
            name = item.bankName,
            accountNumber = item.bankAccountNumber,
            imageInfo = item.bankImage(),
            canEdit = false,
            isLast = isLast,
            onEditClick = { },
            onClick = onItemClick,
        )

        ReceiveChequeColumn.BRANCH -> BranchColumnContent(
            branchCode = item.branchCode,
            isLast = isLast,
            onClick = onItemClick,
        )

        ReceiveChequeColumn.ACCOUNT_TYPE -> AccountTypeColumnContent(
            accountType = item.accountType.chequeAccountType(),
            isLast = isLast,
            onClick = onItemClick,
        )

        ReceiveChequeColumn.CURRENCY -> CurrencyColumnContent(
            currency = item.currency,
            currencyExchangeFactor = item.exchangeFactor.decimal4(),
            isLast = isLast,
            onClick = onItemClick,
        )

        ReceiveChequeColumn.DESCRIPTION -> DescriptionColumnContent(
            description = item.description,
            isLast = isLast,
            onClick = onItemClick,
        )
    }
}
