package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil3.compose.AsyncImage
import coil3.compose.LocalPlatformContext
import coil3.network.httpHeaders
import coil3.network.NetworkHeaders
import coil3.request.ImageRequest
import coil3.request.crossfade

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.EyeSlash
import com.adamglin.phosphoricons.regular.PushPin
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.data.model.ProductItemResponse
import com.garvatia.aino.data.model.ProductType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.ClickBox
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.utils.stringResourceValue
import com.garvatia.aino.platform.productLogo
import com.garvatia.aino.platform.serviceLogo
import com.garvatia.aino.utils.AppConfig
import com.garvatia.aino.utils.formatDecimal

import io.github.kormium.decimal.Decimal

// Draws one product row with its image, name, accounting code, stock line, selection controls and menu.
@Composable
private fun ProductListItemContent(
    modifier: Modifier,
    businessId: Long,
    financialYearId: Long,
    isSelectScreen: Boolean = false,
    showActionsInSelectScreen: Boolean = false,
    canEditProduct: Boolean = false,
    canDeleteProduct: Boolean = false,
    canPinProduct: Boolean = false,
    showSelectionQuantityControl: Boolean = false,
    showSalePriceBelowStock: Boolean = false,
    selectionQuantity: Decimal = Decimal.ZERO,
    isEditingSelectionQuantity: Boolean = false,
    onEditSelectionQuantity: () -> Unit = {},
    onDismissSelectionQuantity: () -> Unit = {},
    onSelectionQuantityChange: (Decimal) -> Unit = {},
    onIncreaseSelection: () -> Unit = {},
    onDecreaseSelection: () -> Unit = {},
    onImagePreviewClick: () -> Unit = {},
    imagePreviewEnabled: Boolean = true,
    onEditClick: (ProductItemResponse) -> Unit,
    onPinClick: (ProductItemResponse) -> Unit,
    onUnpinClick: (ProductItemResponse) -> Unit,
    onShowClick: (ProductItemResponse) -> Unit = {},
    onHideClick: (ProductItemResponse) -> Unit = {},
    platform: Platform,
    showMenu: MutableState<Boolean>,
    item: ProductItemResponse,
    onCheckBoxClick: () -> Unit,
    onDeleteClick: (ProductItemResponse) -> Unit,
    selectedIds: SnapshotStateList<Long>
) {
    // The outer Box stacks the row and the selection checkbox, so the checkbox can overlay the row
    // without shifting its layout.
    ClickBox(modifier = modifier) {
        Box(modifier = Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Spacer(modifier = Modifier.width(2.dp))

                AsyncImage(
                    modifier = Modifier
                        .size(55.dp)
                        .clip(CircleShape)
                        .then(
                            if (imagePreviewEnabled && item.imageName > 0) {
                                Modifier
                                    .clickable(onClick = onImagePreviewClick)
                                    .pointerHoverIcon(PointerIcon.Hand)
                            } else {
                                Modifier
                            }
                        )
                        .border(
                            width = 3.dp,
                            color = MaterialTheme.colorScheme.outlineVariant,
                            shape = CircleShape
                        ),
                    model = if (item.imageName > 0) {
                        // The request is built only when imageName is positive. The product id and
                        // image name go in the query, while the business and financial year ids
                        // travel as BusinessId and FinancialId headers, so the image is requested
                        // in the same business and year context as the list.
                        ImageRequest.Builder(LocalPlatformContext.current)
                            .data("${AppConfig.API_URL}user/business/financial_year/product/product_image?product_id=${item.id}&image=${item.imageName}")
                            .crossfade(true)
                            .httpHeaders(
                                NetworkHeaders.Builder()
                                    .set("BusinessId", businessId.toString())
                                    .set("FinancialId", financialYearId.toString())
                                    .build()
                            )
                            .build()
                    } else {
                        // With no image name there is nothing to fetch, so a bare object is passed
                        // as the model and the type logo set as placeholder and error is drawn in
                        // place of a network request.
                        Any()
                    },
                    placeholder = if (item.type == ProductType.PRODUCT) productLogo else serviceLogo,
                    contentDescription = null,
                    error = if (item.type == ProductType.PRODUCT) productLogo else serviceLogo
                )

                Spacer(modifier = Modifier.width(14.dp))

                Column(
                    modifier = Modifier
                        .fillMaxHeight()
                        .weight(1f),
                    verticalArrangement = Arrangement.Center
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = item.name,
                            modifier = Modifier.weight(1f),
                            style = MaterialTheme.typography.titleMedium,
                            fontSize = 15.sp,
                            color = MaterialTheme.colorScheme.onSurface
                        )
                        Box(
                            modifier = Modifier
                                .padding(start = 10.dp)
                                .background(
                                    color = MaterialTheme.colorScheme.tertiaryContainer,
                                    shape = CircleShape
                                )
                        ) {
                            // The accounting code is left-padded with zeros to six characters, so
                            // 42 shows as "000042". Codes already six digits or longer are shown
                            // unchanged.
                            Text(
                                text = "${item.accountingCode}".padStart(6, '0'),
                                modifier = Modifier
                                    .offset(y = 1.dp)
                                    .padding(horizontal = 10.dp, vertical = 1.dp),
                                color = MaterialTheme.colorScheme.onTertiaryContainer,
                                textAlign = TextAlign.Center,
                                fontSize = 12.sp
                            )
                        }
                    }

                    // The extra gap between the name and stock lines is added only on the select
                    // screen.
                    Spacer(modifier = Modifier.height(if (isSelectScreen) 10.dp else 0.dp))

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        BasicText(
                            text = if (item.type == ProductType.PRODUCT) {
                                // Only an inventory exactly equal to zero reads as out of stock. A
                                // negative inventory still shows the stock line with its value and
                                // unit, but the colour check below marks it as an error.
                                if (item.inventory != Decimal.ZERO) {
                                    stringResourceValue(
                                        TextKey.stock,
                                        "${item.inventory.formatDecimal()} ${item.mainUnit}",
                                        true
                                    )
                                } else {
                                    stringResource(TextKey.out_of_stock)
                                }
                            } else {
                                stringResource(TextKey.service)
                            },
                            modifier = Modifier.weight(1f),
                            style = MaterialTheme.typography.bodyLarge.copy(
                                color = if (item.type == ProductType.PRODUCT && item.inventory <= Decimal.ZERO) {
                                    MaterialTheme.colorScheme.error
                                } else {
                                    MaterialTheme.colorScheme.onSurfaceVariant
                                },
                                fontSize = 13.sp
                            ),
                            maxLines = if (showSelectionQuantityControl) {
                                3
                            } else {
                                Int.MAX_VALUE
                            },
                            autoSize = if (showSelectionQuantityControl) {
                                TextAutoSize.StepBased(
                                    minFontSize = 8.sp,
                                    maxFontSize = 13.sp
                                )
                            } else {
                                null
                            }
                        )

                        // The pin and hidden markers are left out while any row is selected,
                        // keeping the row clear while selection mode is on.
                        if (item.isPinned && selectedIds.isEmpty()) {
                            Icon(
                                modifier = Modifier.size(16.dp),
                                imageVector = PhosphorIcons.Regular.PushPin,
                                contentDescription = null,
                                tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(.5f)
                            )
                        }

                        if (item.isHidden && selectedIds.isEmpty()) {
                            Icon(
                                modifier = Modifier.size(16.dp),
                                imageVector = PhosphorIcons.Regular.EyeSlash,
                                contentDescription = null,
                                tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(.5f)
                            )
                        }

                        if (showSelectionQuantityControl) {
                            // The sale price appears either inline here or on its own line further
                            // down, chosen by showSalePriceBelowStock. The two conditions exclude
                            // each other, so it is never drawn twice.
                            if (!showSalePriceBelowStock) {
                                ProductSelectionSalePrice(
                                    modifier = Modifier.weight(1.2f),
                                    item = item
                                )
                            }
                            // The quantity control is capped at 144 dp so the weighted stock text
                            // and price keep the rest of the row.
                            ProductSelectionQuantityControl(
                                modifier = Modifier.widthIn(max = 144.dp),
                                selectionQuantity = selectionQuantity,
                                isEditing = isEditingSelectionQuantity,
                                onEdit = onEditSelectionQuantity,
                                onDismiss = onDismissSelectionQuantity,
                                onChange = onSelectionQuantityChange,
                                onIncrease = onIncreaseSelection,
                                onDecrease = onDecreaseSelection,
                                unit = item.mainUnit,
                                platform = platform
                            )
                        }

                        // Outside the select screen the menu is always offered. Inside it, the
                        // menu appears only when actions are allowed, and the checkbox entry is
                        // dropped there.
                        if (!isSelectScreen || showActionsInSelectScreen) {
                            // While any row is selected the menu is hidden, so per-item actions
                            // cannot run during multi-selection.
                            ProductItemMoreMenu(
                                visible = selectedIds.isEmpty(),
                                showMenu = showMenu,
                                menuItems = productPopupMenuItems(
                                    item = item,
                                    selectedIds = selectedIds,
                                    onEditClick = onEditClick,
                                    onDeleteClick = onDeleteClick,
                                    onPinClick = onPinClick,
                                    onUnpinClick = onUnpinClick,
                                    onShowClick = onShowClick,
                                    onHideClick = onHideClick,
                                    canEditProduct = canEditProduct,
                                    canDeleteProduct = canDeleteProduct,
                                    canPinProduct = canPinProduct,
                                    showCheckBox = !isSelectScreen
                                )
                            )
                        }
                    }

                    // This is the below-stock placement of the sale price, used only together with
                    // the quantity control.
                    if (showSelectionQuantityControl && showSalePriceBelowStock) {
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(
                            text = stringResourceValue(
                                key = TextKey.sales_price,
                                value = item.salesPrice.formatCurrency(
                                    canReturnZeroIfValueIfNull = true
                                ),
                                true
                            ),
                            modifier = Modifier.fillMaxWidth(),
                            fontSize = 13.sp,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
            }

            // The checkbox is laid over the row in the outer Box only while at least one id is
            // selected. Selection mode is therefore driven entirely by selectedIds being
            // non-empty.
            if (selectedIds.isNotEmpty()) {
                // Switching off the minimum interactive size stops the checkbox from being padded
                // out to the Material touch-target size, which would push it beyond its place over
                // the row.
                CompositionLocalProvider(
                    LocalMinimumInteractiveComponentSize provides Dp.Unspecified
                ) {
                    ProductListItemCheckBox(
                        boxScope = this@Box,
                        selectedIds = selectedIds,
                        item = item,
                        onCheckBoxClick = onCheckBoxClick
                    )
                }
            }
        }
    }
}
