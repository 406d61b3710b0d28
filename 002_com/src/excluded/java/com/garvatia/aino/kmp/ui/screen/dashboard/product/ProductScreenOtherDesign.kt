/*
 * Draws one product row inside a ClickBox and changes its layout according to the caller's
 * selectedIds list of product ids. While that list is empty, the row shows the image, the prices,
 * either quantity controls or a discount rate, and the status, and a tap passes the item to
 * onClick. Once any id is in the list, a checkbox appears, the image and the lower detail lines
 * are hidden, and a tap toggles this item's id instead. Every row given the same list switches
 * modes together. Preview renders ProductScreen inside AinoTheme with fixed arguments and no-op
 * callbacks.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

// Left out of the build: ProductScreen.kt's ProductGridItemContent and Preview of another design
// (ProductItemResponse.productName/productPrice, Res strings, ProductScreen(applicationIsTablet …)) that nothing calls.

@Composable
fun ProductGridItemContent(
    item: ProductItemResponse,
    businessId: Long = 0L,
    financialYearId: Long = 0L,
    selectedIds: SnapshotStateList<Long> = mutableStateListOf(),
    onEditClick: (Long) -> Unit = { },
    onDeleteClick: (Long?) -> Unit = { },
    onPinClick: (ProductItemResponse) -> Unit = { },
    onUnpinClick: (ProductItemResponse) -> Unit = { },
    onShowClick: (ProductItemResponse) -> Unit = { },
    onHideClick: (ProductItemResponse) -> Unit = { },
    onClick: (ProductItemResponse) -> Unit = { },
    canEditProduct: Boolean = true,
    canDeleteProduct: Boolean = true,
    canPinProduct: Boolean = true,
    isSelectScreen: Boolean = false,
    showActionsInSelectScreen: Boolean = false,
    showSelectionQuantityControl: Boolean = false,
    selectionQuantity: Decimal = Decimal.ZERO,
    onIncreaseSelection: () -> Unit = {},
    onDecreaseSelection: () -> Unit = {},
    isEditingSelectionQuantity: Boolean = false,
    onEditSelectionQuantity: () -> Unit = {},
    onDismissSelectionQuantity: () -> Unit = {},
    onSelectionQuantityChange: (Decimal?) -> Unit = {},
    platform: Platform = getPlatform(),
    imagePreviewEnabled: Boolean = false,
    onImagePreviewClick: () -> Unit = {}
) {

    // Holds this row's own menu state. ProductOptionsIcon reads it through showMenu and writes it
    // back through onShowMenuClick, so opening one row's menu does not affect other rows.
    val showMenu = remember { mutableStateOf(false) }
    // Toggles by membership. With selectedIds = [3, 7], item id 7 is removed and [3] is left,
    // while item id 9 is appended to give [3, 7, 9]. An id is added only when absent, so it is
    // never stored twice.
    fun onCheckBxClick() {
        if (!selectedIds.contains(item.id)) {
            selectedIds.add(item.id)
        } else {
            selectedIds.remove(item.id)
        }
    }
    // While a selection is active, a click toggles the item's selection instead of opening it.
    fun onItemClick() {
        // The emptiness check runs at tap time, so the first selected id switches this row's next
        // tap from opening to toggling.
        if (selectedIds.isEmpty()) onClick(item) else onCheckBxClick()
    }
    // The whole row is a single click target. The checkbox and the options icon sit inside it and
    // have their own handlers.
    ClickBox(
        modifier = Modifier.fillMaxWidth(),
        onClick = { onItemClick() }
    ) {

        Column {

            Row {


                // Reading selectedIds here means adding the first id shows a checkbox on every row
                // that shares the list, and removing the last id hides all of them.
                if (selectedIds.isNotEmpty()) {
                    Spacer(modifier = Modifier.width(8.dp))

                    // The checked state comes from list membership rather than local state, so it
                    // follows changes made by other rows or by the caller.
                    IconAppCheckBox(
                        modifier = Modifier,
                        checked = selectedIds.contains(item.id), event = {
                            onCheckBxClick()
                        }
                    )
                }

                Spacer(modifier = Modifier.width(8.dp))

                // The image is shown only while nothing is selected and the row is not on a select
                // screen.
                ProductImageStatus(
                    item = item,
                    businessId = businessId,
                    financialYearId = financialYearId,
                    showImage = selectedIds.isEmpty() && !isSelectScreen,
                    imagePreviewEnabled = imagePreviewEnabled,
                    onImagePreviewClick = onImagePreviewClick
                )

                Spacer(modifier = Modifier.width(8.dp))

                Column(
                    modifier = Modifier.fillMaxWidth()
                ) {

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {

                        ProductTextHeader(item.productName)

                        // Actions always appear on the normal screen. On a select screen they
                        // appear only when showActionsInSelectScreen is true.
                        if (!isSelectScreen || showActionsInSelectScreen) {

                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(2.dp)
                            ) {

                                ProductOptionsIcon(
                                    item = item,
                                    showMenu = showMenu.value,
                                    onShowMenuClick = { showMenu.value = it },
                                    onEditClick = onEditClick,
                                    onDeleteClick = onDeleteClick,
                                    onPinClick = onPinClick,
                                    onUnpinClick = onUnpinClick,
                                    onShowClick = onShowClick,
                                    onHideClick = onHideClick,
                                    canEditProduct = canEditProduct,
                                    canDeleteProduct = canDeleteProduct,
                                    canPinProduct = canPinProduct
                                )
                            }
                        }
                    }

                    Spacer(modifier = Modifier.height(2.dp))

                    // The price line is hidden whenever any item is selected, which keeps rows
                    // compact in selection mode.
                    if (selectedIds.isEmpty()) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {

                            // weight(1f) gives this inner row the width the outer row has left,
                            // and spacedBy keeps 16.dp between the two price blocks.
                            Row(
                                modifier = Modifier.weight(1f),
                                horizontalArrangement = Arrangement.spacedBy(16.dp)
                            ) {

                                // Each price block appears only when its value is non-null. When
                                // both are present, their equal weights split the width in half.
                                item.productPrice?.let {
                                    ProductPriceTextItem(
                                        modifier = Modifier.weight(1f),
                                        header = Res.string.product_price_header.getString(),
                                        iconVector = Icons.Default.AttachMoney,
                                        price = it.withThousandSeparator()
                                    )
                                }
                                item.productPurchasedPrice?.let {
                                    ProductPriceTextItem(
                                        modifier = Modifier.weight(1f),
                                        header = Res.string.product_purchased_price_header.getString(),
                                        iconVector = Icons.Default.Inventory,
                                        price = it.withThousandSeparator(false)
                                    )
                                }
                            }
                        }
                    }

                    // Quantity controls take precedence over the discount text. With
                    // showSelectionQuantityControl false, a discount appears only when
                    // isDiscounted is true and the rate string is not exactly "0%".
                    if (selectedIds.isEmpty()) {
                        if (showSelectionQuantityControl) {
                            // The out-of-stock flag is derived here from productStatus, so the
                            // controls receive the stock state without the whole item.
                            ProductSelectionQuantityControls(
                                quantity = selectionQuantity,
                                isOutOfStock = item.productStatus == ProductStatus.OUT_OF_STOCK,
                                isEditingQuantity = isEditingSelectionQuantity,
                                onEditQuantity = onEditSelectionQuantity,
                                onDismissQuantity = onDismissSelectionQuantity,
                                onQuantityChange = onSelectionQuantityChange,
                                onIncreaseQuantity = onIncreaseSelection,
                                onDecreaseQuantity = onDecreaseSelection
                            )
                        } else if (item.isDiscounted && item.productDiscountRate != "0%") {
                            DiscountRateText(rate = item.productDiscountRate, modifier = Modifier.padding(end = 16.dp))
                        }

                    }


                    // Like the price and discount lines, the status text is shown only while the
                    // selection is empty.
                    if (selectedIds.isEmpty()) {
                        ProductStatusText(status = item.productStatus, modifier = Modifier.padding(end = 16.dp))
                    }

                }

                Spacer(modifier = Modifier.width(8.dp))

            }
        }
    }
}

@Preview
@Composable
private fun Preview() {
    AinoTheme {
        // Every callback is a no-op, so interactions in the preview change nothing outside the
        // screen's own state.
        ProductScreen(
            applicationIsTablet = false,
            showNavType = false,
            onShowHide = {},
            changeShowNavType = {},
            openDetail = { _, _ -> },
            onBackClick = {},
            onAddEditClick = { _, _ -> },
            onQr = {},
            onPrintLabelClick = {},
            onPrintInvoiceClick = {},
            onUserPermission = {},
            onInvoicePermission = {},
            localCurrencyCode = "USD",
            localCountryCode = "US",
            localCalenderType = "Iran",
            vatPercent = 0f,
            dataStoreManager = JvmKeyValueManager(),
        )
    }
}
