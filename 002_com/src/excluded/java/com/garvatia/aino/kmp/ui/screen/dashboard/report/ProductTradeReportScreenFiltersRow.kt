// Left out of the build (README): the top bar and body that ProductTradeReportScreen.kt's screen function held in the
// first commit. They belong to another design (ProductTradeReportTopBar with completeFilters and filterBottomSheet,
// ProductTradeReportFiltersRow, ProductTradeReportDataSection with onNavigateToSourceDetail, and menu items with
// isEnabled, name, textColor, showDivider and onClick are declared nowhere); the screen joins its own
// ProductTradeReportAppBar and ProductTradeReportContent instead, as its sibling report screens do.

// topBar = {
                ProductTradeReportTopBar(
                    title = title,
                    browseNavController = browseNavController,
                    isCompactWidth = isCompactWidth,
                    showCompactFilters = showCompactFilters,
                    datePickerExpanded = datePickerExpanded,
                    businessValue = businessValue,
                    viewModel = viewModel,
                    showSort = showSort,
                    sortOptions = sortOptions,
                    currentSort = currentSort,
                    topFilters = topFilters,
                    displayType = displayType,
                    completeFilters = {
                        ProductTradeReportFiltersRow(
                            businessValue = businessValue,
                            viewModel = viewModel,
                            showFilterSheet = showFilterSheet,
                            showSort = showSort,
                            sortOptions = sortOptions,
                            currentSort = currentSort,
                            topFilters = topFilters,
                            displayType = displayType,
                            datePickerExpanded = datePickerExpanded,
                            trailingActionsContent = {
                                if (isExcelLoading.value) {
                                    // At most one spinner shows. The Excel spinner wins when both
                                    // Excel and print are loading, and the print spinner shows
                                    // only when isPrintLoading holds a non-null value.
                                    CircularProgressIndicator(
                                        modifier = Modifier.size(18.dp),
                                        strokeWidth = 2.3.dp,
                                        color = MaterialTheme.colorScheme.onSurface,
                                    )
                                } else if (isPrintLoading.value != null) {
                                    // isPrintLoading counts as loading whenever it is non-null,
                                    // whatever value it holds.
                                    CircularProgressIndicator(
                                        modifier = Modifier.size(18.dp),
                                        strokeWidth = 2.3.dp,
                                        color = MaterialTheme.colorScheme.onSurface,
                                    )
                                }
                                Box {
                                    // The menu button is disabled while either export is running,
                                    // so no second action can start until isExcelLoading is false
                                    // and isPrintLoading is null.
                                    IconButton(
                                        enabled = isExcelLoading.value.not() && isPrintLoading.value == null,
                                        onClick = { showMenu.value = true },
                                    ) {
                                        Icon(
                                            modifier = Modifier.size(24.dp),
                                            imageVector = PhosphorIcons.Regular.DotsThreeCircleVertical,
                                            contentDescription = null,
                                            tint = MaterialTheme.colorScheme.onSurface,
                                        )
                                    }
                                    // The menu's visibility lives only in showMenu. The button
                                    // sets it to true, and a dismiss or an enabled item's click
                                    // sets it back to false.
                                    DropdownMenu(
                                        expanded = showMenu.value,
                                        onDismissRequest = { showMenu.value = false },
                                    ) {
                                        // isLast is computed from the index so the divider rule
                                        // below can tell the final entry apart.
                                        popupMenuItems.onEachIndexed { index, item ->
                                            val isLast = index == popupMenuItems.lastIndex
                                            // Disabled entries are also guarded inside onClick,
                                            // which runs the action only when isEnabled is true.
                                            DropdownMenuItem(
                                                enabled = item.isEnabled,
                                                text = {
                                                    Column(modifier = Modifier.wrapContentWidth()) {
                                                        // A disabled entry's text and icon both switch to
                                                        // the outline colour, replacing the entry's own
                                                        // textColor and iconColor.
                                                        Text(
                                                            text = item.name,
                                                            color = if (item.isEnabled) item.textColor else MaterialTheme.colorScheme.outline,
                                                        )
                                                        // A divider follows every entry except the last, and
                                                        // the last one too if its showDivider is set. With
                                                        // three entries and no showDivider flags, dividers
                                                        // appear under the first two only.
                                                        if (item.showDivider || !isLast) {
                                                            VerticalDivider(
                                                                modifier = Modifier.fillMaxWidth(),
                                                                thickness = 1.dp,
                                                                color = MaterialTheme.colorScheme.outlineVariant,
                                                            )
                                                        }
                                                    }
                                                },
                                                onClick = {
                                                    if (item.isEnabled) {
                                                        // The menu is closed before the action runs, so an
                                                        // action that starts a loading state finds the menu
                                                        // already hidden.
                                                        showMenu.value = false
                                                        item.onClick()
                                                    }
                                                },
                                                leadingIcon = {
                                                    Icon(
                                                        modifier = Modifier.size(24.dp),
                                                        imageVector = item.icon,
                                                        contentDescription = item.name,
                                                        tint = if (item.isEnabled) item.iconColor else MaterialTheme.colorScheme.outline,
                                                    )
                                                },
                                            )
                                        }
                                    }
                                }
                            },
                        )
                    },
                    filterBottomSheet = {},
                )
// }

// content = { paddingValues ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .background(MaterialTheme.colorScheme.background),
            ) {
                // On compact widths the filters row sits in the body above the data. On wider
                // widths the same row is passed to the top bar as completeFilters, with the
                // loading spinners and the menu as its trailing actions.
                if (isCompactWidth) {
                    // trailingActionsContent is empty here, so the compact body row shows no
                    // spinner and no actions menu.
                    ProductTradeReportFiltersRow(
                        businessValue = businessValue,
                        viewModel = viewModel,
                        showFilterSheet = showFilterSheet,
                        showSort = showSort,
                        sortOptions = sortOptions,
                        currentSort = currentSort,
                        topFilters = topFilters,
                        displayType = displayType,
                        datePickerExpanded = datePickerExpanded,
                        trailingActionsContent = {},
                    )
                }

                // weight(1f) lets the data section fill the height left below the optional filters
                // row. For a route "detail" and entityId 5, the destination is "detail/5".
                // launchSingleTop avoids stacking a second copy when that destination is already
                // on top.
                ProductTradeReportDataSection(
                    modifier = Modifier.weight(1f),
                    totalLabel = totalLabel,
                    contentPadding = PaddingValues(vertical = 12.dp),
                    report = report,
                    columns = columns,
                    displayType = displayType,
                    onNavigateToSourceDetail = { route, entityId ->
                        browseNavController.navigate("$route/$entityId") { launchSingleTop = true }
                    },
                )
            }
// }
