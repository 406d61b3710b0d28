// Left out of the build (README): the top bar and body that InventoryReportScreen.kt's screen function held in the
// first commit. They belong to another design (ListScreenHeader, PageHeaderBackButton, AppNavigator, Dashboard1,
// ItemDetailRoute, InventoryReportList, FullReportActionButton and the other names here are declared nowhere, and
// SourceDetailFilterState and InventoryReportItemResponse have no searchQuery, itemId or status); the screen joins its
// own InventoryReportTopBar and InventoryReportContent instead, as its sibling report screens do.

// topBar = {
                Box(modifier = Modifier.widthIn(max = 503.dp).padding(horizontal = 12.dp, vertical = 10.dp), contentAlignment = Alignment.Center) {
                    // Every filter edit here, whether search text, the date range apply or the
                    // clear, goes through viewModel.updateFilters with a copy of topFilters.value,
                    // so the fields it does not touch keep their current values. The export and
                    // print buttons take their onClick from popupMenuItems[1] and
                    // popupMenuItems[0], so reordering popupMenuItems changes which action each
                    // button runs. Excel loading is a Boolean, while print loading counts as
                    // active whenever isPrintLoading holds any non-null value.
                    ListScreenHeader(
                        title = stringResource(TextKey.inventory_report),
                        subtitle = FinancialYearHeaderSubtitle(financialYearStartDate = businessValue.financialYearStartDate),
                        createPermission = Unit,
                        leadingContent = {
                            PageHeaderBackButton(
                                onBack = unsafeLambda {
                                    // With nothing on the app stack there is no screen to return
                                    // to, so this goes to the dashboard instead. launchSingleTop
                                    // prevents stacking a second dashboard entry.
                                    if (AppNavigator.appStack.isEmpty()) {
                                        browseNavController.navigate(Dashboard1) { navOptions { launchSingleTop = true } }
                                    } else AppNavigator.goBack()
                                }
                            )
                        },
                        searchQuery = topFilters.value.searchQuery,
                        onSearchChange = { query ->
                            viewModel.updateFilters(topFilters.value.copy(searchQuery = query))
                        },
                        searchContent = {
                            ListScreenSearchContent(
                                isCompact = isCompactWidth,
                                createButtonText = null,
                                collapsedControlText = stringResource(TextKey.filter),
                                expanded = showCompactFilters.value,
                                onExpandedChange = { showCompactFilters.value = it },
                                onFilterClick = unsafeLambda {
                                    // Opening the filter sheet also sets showSort, which flips the
                                    // trailing caret to point up.
                                    showFilterSheet.value = true
                                    // InventoryReportFilterControls can also write showSort
                                    // through onSortMenuExpandedChange. The caret therefore shows
                                    // whichever of the two last set it, and closing the sort menu
                                    // turns the caret back down even if the filter sheet is still
                                    // open.
                                    showSort.value = true
                                },
                                leadingIcon = PhosphorIcons.Regular.FunnelSimple,
                                trailingIcon = if (showSort.value) PhosphorIcons.Regular.CaretUp else PhosphorIcons.Regular.CaretDown,
                                customControls = {
                                    InventoryReportFilterControls(
                                        viewModel = viewModel,
                                        showFilterSheet = showFilterSheet,
                                        showSort = showSort.value,
                                        onSortMenuExpandedChange = { showSort.value = it },
                                        sortItems = reportSorts,
                                        currentSort = currentSort,
                                    )
                                },
                                leadingContentFull = {
                                    KeepManufacturingDateRangeToggle(
                                        displayType = displayType,
                                        onToggleSourceChanged = { _, value ->
                                            viewModel.setDisplayType(if (value) DisplayType.CARD else DisplayType.LIST)
                                        }
                                    )
                                },
                                leadingContentCompact = {
                                    KeepManufacturingDateRangeToggle(
                                        displayType = displayType,
                                        onToggleSourceChanged = { _, value ->
                                            viewModel.setDisplayType(if (value) DisplayType.CARD else DisplayType.LIST)
                                        }
                                    )
                                },
                                rowTrailing = {
                                    ListScreenLayoutQuickActions(
                                        layoutContent = {
                                            FullDateRangePicker(
                                                expanded = datePickerExpanded.value,
                                                onExpandedChange = { datePickerExpanded.value = it },
                                                title = stringResource(TextKey.date_range),
                                                canClear = true,
                                                startDate = topFilters.value.startDate,
                                                endDate = topFilters.value.endDate,
                                                onRangeApply = { start, end ->
                                                    viewModel.updateFilters(
                                                        topFilters.value.copy(
                                                            startDate = start,
                                                            endDate = end
                                                        )
                                                    )
                                                },
                                                onClear = unsafeLambda {
                                                    // Clearing sets both dates to null, which also drops
                                                    // the financial-year range applied on first launch.
                                                    viewModel.updateFilters(
                                                        topFilters.value.copy(
                                                            startDate = null,
                                                            endDate = null
                                                        )
                                                    )
                                                }
                                            )
                                        },
                                        exportContent = {
                                            FullReportActionButton(
                                                icon = PhosphorIcons.Regular.MicrosoftExcelLogo,
                                                text = stringResource(TextKey.export_to_excel),
                                                isLoading = isExcelLoading.value,
                                                onClick = popupMenuItems[1].onClick
                                            )
                                        },
                                        printContent = {
                                            FullReportActionButton(
                                                icon = PhosphorIcons.Regular.Printer,
                                                text = stringResource(TextKey.export_and_print),
                                                isLoading = isPrintLoading.value != null,
                                                onClick = popupMenuItems[0].onClick
                                            )
                                        }
                                    )
                                }
                            )
                        },
                        modifier = Modifier.fillMaxWidth()
                    )
                }
// }

// content = { paddingValues ->
            Column(modifier = Modifier.fillMaxSize().padding(paddingValues), horizontalAlignment = Alignment.CenterHorizontally) {
                // InventoryReportList gets weight(1f), so it takes all the height the footer below
                // leaves free. A card tap opens the item detail with isFromDashboard set to true.
                // The status is upper-cased on the way, for example "pending" becomes "PENDING",
                // and a null status stays null through the safe call.
                InventoryReportList(
                    report = report,
                    columns = reportColumns,
                    displayType = displayType,
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    onCardClick = { item ->
                        AppNavigator.navigateTo(ItemDetailRoute(detailArgs = ItemDetailArgs(
                            itemId = item.itemId,
                            itemStatus = item.status?.uppercase(),
                            isFromDashboard = true
                        )), browseNavController)
                    }
                )

                // The footer, with the back button and total, is shown only while the snapshot
                // holds at least one item.
                if (report.itemCount > 0) {
                    // The footer adds 10.dp above and below its content, outside the list's
                    // weighted area, so it stays pinned under the list.
                    Column(modifier = Modifier.fillMaxWidth().paddingBottom(bottom = 10.dp, top = 10.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        // When canViewSupplier is false, an extra 20.dp gap is put above the
                        // button-and-total row. With supplier viewing allowed, no gap is added.
                        if (!canViewSupplier) {
                            VerticalSpace(20.dp)
                        }
                        // The row is capped at 503.dp with 12.dp side insets, the same width and
                        // horizontal padding as the header box. This keeps the footer aligned with
                        // the header on wide screens. SpaceBetween puts the button at the start
                        // and the total at the end, and both align to the bottom.
                        Row(modifier = Modifier.widthIn(max = 503.dp).fillMaxWidth().paddingStart(12.dp).paddingEnd(12.dp), Arrangement.SpaceBetween, Alignment.Bottom) {
                            Box(modifier = Modifier, contentAlignment = Alignment.BottomCenter) {
                                // This button repeats the header back button's branch on
                                // AppNavigator.appStack, so the two must be changed together. Its
                                // icon follows the same check through AnimatedContent and
                                // crossfades over 1000 ms. An empty stack shows the house icon,
                                // which matches the dashboard navigation, and otherwise it shows
                                // the back arrow, which matches goBack.
                                BaseFloatingActionButton(onClick = {
                                    if (AppNavigator.appStack.isEmpty()) {
                                        // As in the header, launchSingleTop keeps a repeated tap
                                        // from stacking another dashboard entry when no app-stack
                                        // screen is left.
                                        browseNavController.navigate(Dashboard1) {
                                            navOptions {
                                                launchSingleTop = true
                                            }
                                        }
                                    } else {
                                        // This branch runs only when appStack has at least one
                                        // entry, so goBack always has a screen to return to.
                                        AppNavigator.goBack()
                                    }
                                }, icon = {
                                    AnimatedContent(AppNavigator.appStack.isEmpty(), modifier = Modifier, transitionSpec = { fadeIn(tween(1000)) togetherWith fadeOut(tween(1000)) }, label = "fab_icon_tween") { targetIsHome ->
                                        Icon(if (targetIsHome) PhosphorIcons.Regular.House else Icons.AutoMirrored.Filled.ArrowBack, null, modifier = Modifier.size(18.dp), tint = colorScheme.background)
                                    }
                                }, modifier = Modifier, containerColor = colorScheme.primary, shape = CircleShape)
                            }
                            // The label and the count are centred vertically against each other.
                            // The count text keeps to a single line and is cut with an ellipsis if
                            // it does not fit.
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // totalLabel is framed by spaces and a colon, so a label of
                                // "Items" renders as " Items : ", followed by the count in bold.
                                Text(" $totalLabel : ", color = colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.W600, fontFamily = fontCustomFamily())
                                // This is the count in the current paging snapshot, not
                                // necessarily the full report size, so it can change as further
                                // pages load.
                                Text(text = report.itemCount.toString(), color = colorScheme.onSurface, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis, fontFamily = fontCustomFamily())
                            }
                        }
                    }
                }
            }
// }
