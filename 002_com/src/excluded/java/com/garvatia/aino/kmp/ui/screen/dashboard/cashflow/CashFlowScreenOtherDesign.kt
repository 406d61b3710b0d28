package com.garvatia.aino.kmp.ui.screen.dashboard.cashflow

// Left out of the build: CashFlowScreen.kt's pieces of another design that nothing calls: the public
// CashFlowListItemContent (ListItemContent, theme, CashFlowItemResponse.transaction, DEBTOR/CREDITOR),
// CashFlowPage (SourceCashFlowTableItem, CashFlowTableItem, CashFlowTableMenu, uuid, selection by item) and
// invokeCashFlowContent (a positional bridge whose callback types CashFlowContent does not take).
// The list rows, pages and table the screen shows are CashFlowScreen.kt's private forms over
// cashFlowListItemClickBox, cashFlowSelectableRow, cashFlowListItem and tableHeader.

// Draws a single cash flow list row with its selection checkbox, title, menu and amount.
@Composable
fun CashFlowListItemContent(
    item: CashFlowItemResponse,
    titleText: String? = null,
    onTitleClick: (() -> Unit)? = null,
    enableSelection: Boolean = true,
    selectedIds: SnapshotStateList<Long> = remember { mutableStateListOf() },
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
                    title = titleText ?: item.transaction?.title?.toString().orEmpty(),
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
                        text = item.transaction?.price?.toPriceTitleComma()?.toString().orEmpty(),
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

// Content of one pager page: the cash flow table of the tab at [page].
@Composable
private fun PagerScope.CashFlowPage(
    cashFlowListForTab: (Int) -> LazyPagingItems<CashFlowItemResponse>?,
    cashFlowType: CashFlowType,
    direction: CashFlowDirection,
    selectedIds: SnapshotStateList<CashFlowItemResponse>,
    listViewType: ListViewType,
    platform: Platform,
    onItemClick: (CashFlowItemResponse) -> Unit,
    onDocumentClick: (CashFlowItemResponse) -> Unit,
    onContactClick: (CashFlowItemResponse) -> Unit,
    onInvoiceClick: (CashFlowItemResponse) -> Unit,
    onDeleteClick: (CashFlowItemResponse) -> Unit,
    onEditClick: (CashFlowItemResponse) -> Unit,
    onCopyClick: (CashFlowItemResponse) -> Unit,
    canEditCashFlow: Boolean,
    canSaveCashFlow: Boolean,
    canDeleteCashFlow: Boolean,
    page: Int
) {
    // May be null, and then refresh and retry do nothing.
    val cashFlowList = cashFlowListForTab(page)
    val listType = cashFlowListTypeForTab(page)
    val isAllTab = listType == CashFlowListType.ALL
    val isItemsTab = listType == CashFlowListType.ITEMS
    // True only for the ALL tab of the CONTACT type, so an ALL tab for INCOME still uses the Other
    // columns and header.
    val isContactAllTable = isAllTab && cashFlowType == CashFlowType.CONTACT
    // List view and table view each keep their own remembered scroll state, so switching
    // listViewType does not share a scroll position.
    val lazyListState = rememberLazyListState()
    val lazyTableState = rememberLazyListState()

    // Each branch must match the header branch in onHeaderContent, or the column titles will not
    // line up with the cells.
    val columns = if (isItemsTab) {
        SourceCashFlowColumn.entries.toMutableList()
    } else if (isContactAllTable) {
        ContactCashFlowColumn.entries.toMutableList()
    } else {
        OtherCashFlowColumn.entries.toMutableList()
    }

    // Returns the item itself on every tab except ITEMS, where it returns null. It is rebuilt only
    // when isItemsTab changes.
    val itemKey = remember(isItemsTab) {
        { item: CashFlowItemResponse ->
            if (!isItemsTab) {
                item
            } else null
        }
    }
    // Keyed on the paging items instance, so a new list for the tab gets fresh refresh and retry
    // lambdas.
    val onRefresh: () -> Unit = remember(cashFlowList) {
        { cashFlowList?.refresh() }
    }
    val onRetry: () -> Unit = remember(cashFlowList) {
        { cashFlowList?.retry() }
    }
    val onHeaderContent: @Composable RowScope.() -> Unit = {
        when {
            isItemsTab -> {
                SourceCashFlowTableHeader()
            }
            isContactAllTable -> {
                ContactCashFlowTableHeader()
            }
            else -> {
                OtherCashFlowTableHeader()
            }
        }
    }
    // Selection is tested with contains, so the equality of CashFlowItemResponse decides whether a
    // row shows as selected.
    val onItemContent: @Composable ReorderableCollectionItemScope.(Int, CashFlowItemResponse) -> Unit =
        { position, item ->
            if (isItemsTab) {
                SourceCashFlowTableItem(
                    position = position,
                    sourceCashFlow = item,
                )
            } else {
                CashFlowTableItem(
                    position = position,
                    cashFlow = item,
                    isSelectable = isAllTab,
                    isSelected = selectedIds.contains(item),
                    isDashboard = isAllTab,
                    isContactTable = isContactAllTable,
                    onSelect = {
                        if (it) selectedIds.add(item) else selectedIds.remove(item)
                    },
                    onDocumentClick = onDocumentClick,
                    onContactClick = onContactClick,
                    onInvoiceClick = onInvoiceClick
                )
            }
        }

    // ITEMS rows get no menu. Copy is invoked only when the item has a non-null id, while edit and
    // delete are invoked for any item.
    val onReorderContent: @Composable ReorderableCollectionItemScope.(CashFlowItemResponse) -> Unit =
        { item ->
            if (!isItemsTab) {
                CashFlowTableMenu(
                    cashFlowId = item.id,
                    uuid = item.uuid,
                    cashFlowType = cashFlowType,
                    withReorder = false,
                    isSelectable = isAllTab,
                    isDashboard = isAllTab,
                    canEditCashFlow = canEditCashFlow,
                    canSaveCashFlow = canSaveCashFlow,
                    canDeleteCashFlow = canDeleteCashFlow,
                    onClick = { onItemClick.invoke(item) },
                    onEditClick = { onEditClick.invoke(item) },
                    onDeleteClick = { onDeleteClick.invoke(item) },
                    onCopyClick = { item.id?.let { onCopyClick.invoke(item) } }
                )
            }
        }
    // Reports false outside the ALL tab even when selectedIds contains the item, which matches
    // isSelectable being false there.
    val isSelectedItem = remember(isAllTab, selectedIds) {
        { item: CashFlowItemResponse? -> isAllTab && selectedIds.contains(item) }
    }
    // Changes the same list as the onSelect passed to CashFlowTableItem, so a selection made
    // through Table or through a row both appear in selectedIds.
    val onSelect: (CashFlowItemResponse, Boolean) -> Unit = remember(selectedIds) {
        { item: CashFlowItemResponse, selected: Boolean ->
            if (selected) selectedIds.add(item) else selectedIds.remove(item)
        }
    }
    Table(
        listViewType = listViewType,
        lazyListState = lazyListState,
        lazyTableState = lazyTableState,
        platform = platform,
        columns = columns,
        items = cashFlowList,
        selectedItemsCount = if (isAllTab) selectedIds.count() else 0,
        onRefresh = onRefresh,
        onRetry = onRetry,
        onHeaderContent = onHeaderContent,
        itemKey = itemKey,
        onItemContent = onItemContent,
        onReorderContent = onReorderContent,
        isSelectedItem = isSelectedItem,
        onSelect = onSelect,
        noItemsFoundTextId = when (cashFlowType) {
            // INCOME and COST have fixed texts. Any other type picks its text by direction, so
            // CONTACT with RECEIVE shows no_receipt_found and with any other direction shows
            // no_payment_found.
            CashFlowType.INCOME -> stringResource(TextKey.no_income_found)
            CashFlowType.COST -> stringResource(TextKey.no_expense_found)
            else -> if (direction == CashFlowDirection.RECEIVE) stringResource(TextKey.no_receipt_found) else stringResource(TextKey.no_payment_found)
        },
        conditionTextId = if (direction == CashFlowDirection.RECEIVE) stringResource(TextKey.receipts) else stringResource(TextKey.payment)
    )
}

// Forwards all cash flow content arguments to CashFlowContent.
@Composable
private fun invokeCashFlowContent(
    activeCashFlowList: LazyPagingItems<CashFlowItemResponse>,
    cashFlowListForTab: (CashFlowType) -> LazyPagingItems<CashFlowItemResponse>?,
    direction: CashFlowDirection,
    selectedIds: SnapshotStateList<Long>,
    cashFlowType: CashFlowType,
    cashFlowListType: CashFlowListType,
    onCashFlowListTypeClick: (CashFlowListType) -> Unit,
    listViewType: ListViewType,
    orderColumn: CashFlowOrderColumn,
    showFilterBottomSheet: MutableState<Boolean>,
    showPrintBottomSheet: MutableState<Boolean>,
    showReceiptPrintBottomSheet: MutableState<Boolean>,
    moreButtonLoading: Boolean,
    canSaveCashFlow: Boolean,
    canEditCashFlow: Boolean,
    canDeleteCashFlow: Boolean,
    canPrintCashFlow: Boolean,
    canExportExcelCashFlow: Boolean,
    onViewChangeClick: (ListViewType) -> Unit,
    onSortItemClick: (CashFlowOrderColumn) -> Unit,
    onBackClick: () -> Unit,
    onItemClick: (cashFlow: CashFlowItemResponse) -> Unit,
    onDocumentClick: (cashFlow: CashFlowItemResponse) -> Unit,
    onInvoiceClick: (cashFlow: CashFlowItemResponse) -> Unit,
    onContactClick: (cashFlow: CashFlowItemResponse) -> Unit,
    onDeleteClick: (selectedIds: SnapshotStateList<Long>) -> Unit,
    onEditClick: (cashFlowId: Long) -> Unit,
    onCopyClick: (cashFlowId: Long) -> Unit,
    onExportExcelClick: () -> Unit,
    onFutureUpdateClick: () -> Unit,
    bottomSheetContent: @Composable () -> Unit,
    platform: Platform
) {
    // The arguments are passed by position, so their order must match CashFlowContent's parameters
    // exactly. Swapping neighbours of the same type would still compile but route the wrong value:
    // the three MutableState<Boolean> sheet flags, the five permission Booleans, or the four
    // per-item CashFlowItemResponse callbacks.
    CashFlowContent(activeCashFlowList, cashFlowListForTab, direction, selectedIds, cashFlowType, cashFlowListType, onCashFlowListTypeClick, listViewType, orderColumn, showFilterBottomSheet, showPrintBottomSheet, showReceiptPrintBottomSheet, moreButtonLoading, canSaveCashFlow, canEditCashFlow, canDeleteCashFlow, canPrintCashFlow, canExportExcelCashFlow, onViewChangeClick, onSortItemClick, onBackClick, onItemClick, onDocumentClick, onInvoiceClick, onContactClick, onDeleteClick, onEditClick, onCopyClick, onExportExcelClick, onFutureUpdateClick, bottomSheetContent, platform)
}
