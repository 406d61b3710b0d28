// Left out of the build (README): pieces of DebtorCreditorReportScreen.kt in the first commit that belong to another
// design. The top filters' display chips name display types INVOICE and CUSTOMER and a Translation table that don't
// exist (DebtorCreditorReportDisplayType is ALL, DEBTORS, CREDITORS, ZERO: the file's DebtorCreditorDisplayTypeFilter
// shows those); the table's row, totals and empty content name DebtorCreditorReportRow, DebtorCreditorReportTotals,
// EmptyContent, navigateToDebtorCreditorDetails and four total flows that nothing declares (the file's own row and
// totals pieces take their place).

// DebtorCreditorTopFilters:
        additionalContent = {
            FilterChip(
                selected = displayType == DebtorCreditorReportDisplayType.INVOICE,
                onClick = {
                    onDisplayTypeChange(DebtorCreditorReportDisplayType.INVOICE)
                },
                label = {
                    Text(text = Translation.invoiceNumber.string())
                },
                leadingIcon = if (displayType == DebtorCreditorReportDisplayType.INVOICE) {
                    {
                        // The check only marks the selected chip, and the chip label already names
                        // the option, so no content description is given.
                        Icon(
                            imageVector = PhosphorIcons.Bold.Check,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp)
                        )
                    }
                } else {
                    // A null leadingIcon leaves the unselected chip without an icon.
                    null
                }
            )
            FilterChip(
                selected = displayType == DebtorCreditorReportDisplayType.CUSTOMER,
                onClick = {
                    onDisplayTypeChange(DebtorCreditorReportDisplayType.CUSTOMER)
                },
                label = {
                    Text(text = Translation.customer.string())
                },
                leadingIcon = if (displayType == DebtorCreditorReportDisplayType.CUSTOMER) {
                    {
                        Icon(
                            imageVector = PhosphorIcons.Bold.Check,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp)
                        )
                    }
                } else {
                    // Tapping an already selected chip sends the same type again and never
                    // deselects it.
                    null
                }
            )
        }
    )
}

// DebtorCreditorReportScreenContent:
        // Rows are keyed by item.id, so each row stays tied to its item rather than to its
        // position as pages load. Refresh and retry are bound to the current paging items and
        // rebuilt only when report changes. The four total flows are collected inside totalRow, so
        // their state is read there rather than in this function. Collection follows the
        // lifecycle, pausing while the screen is not at least started.
        Table(
            modifier = Modifier.fillMaxSize(),
            tableState = rememberLazyListState(),
            pagingItems = report,
            key = remember { { item: DebtorCreditorReportItemResponse -> item.id } },
            items = DebtorCreditorReportColumn.entries.toMutableList(),
            type = ListViewType.TABLE,
            onRefresh = remember(report) { report::refresh },
            onRetry = remember(report) { report::retry },
            emptyContent = {
                EmptyContent()
            },
            rowBackgroundElse = { _, item ->
                DebtorCreditorReportRow(
                    item = item,
                    onClick = {
                        browseNavController.navigateToDebtorCreditorDetails(it)
                    },
                    modifier = Modifier.fillMaxWidth(),
                )
            },
            totalRow = {
                DebtorCreditorReportTotals(
                    totalLabel = totalLabel,
                    totalCredit = viewModel.debtorCreditorTotalCredit.collectAsStateWithLifecycle().value,
                    totalDebt = viewModel.debtorCreditorTotalDebt.collectAsStateWithLifecycle().value,
                    portionCredit = viewModel.debtorCreditorPortionCredit.collectAsStateWithLifecycle().value,
                    portionDebt = viewModel.debtorCreditorPortionDebt.collectAsStateWithLifecycle().value,
                    modifier = Modifier.fillMaxWidth(),
                )
            },
