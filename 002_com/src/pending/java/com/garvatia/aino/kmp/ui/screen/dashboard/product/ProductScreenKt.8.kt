package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import coil3.compose.LocalPlatformContext
import coil3.network.NetworkHeaders
import coil3.network.httpHeaders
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
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.utils.stringResourceValue
import com.garvatia.aino.platform.getProductLogo
import com.garvatia.aino.platform.getServiceLogo
import com.garvatia.aino.utils.AppConfig
import com.garvatia.aino.utils.formatDecimal
import io.github.kormium.decimal.Decimal

/**
 * Content of a product grid item: the product image, the name and accounting code,
 * the stock label with status icons, the selection controls and the selection checkbox.
 */
@Composable
private fun ColumnScope.ProductGridItemContentBody(
    selectedIds: SnapshotStateList<Long>,
    item: ProductItemResponse,
    onCheckBoxClick: () -> Unit,
    businessId: Long,
    financialYearId: Long,
    imagePreviewEnabled: Boolean,
    onImagePreviewClick: () -> Unit,
    isSelectScreen: Boolean,
    showSelectionQuantityControl: Boolean,
    selectionQuantity: Decimal,
    isEditingSelectionQuantity: Boolean,
    onEditSelectionQuantity: () -> Unit,
    onDismissSelectionQuantity: () -> Unit,
    onSelectionQuantityChange: (Decimal) -> Unit,
    onIncreaseSelection: () -> Unit,
    onDecreaseSelection: () -> Unit,
    platform: Platform,
    showActionsInSelectScreen: Boolean,
    showMenu: MutableState<Boolean>,
    onEditClick: (ProductItemResponse) -> Unit,
    onDeleteClick: (ProductItemResponse?) -> Unit,
    onPinClick: (ProductItemResponse) -> Unit,
    onUnpinClick: (ProductItemResponse) -> Unit,
    onShowClick: (ProductItemResponse) -> Unit,
    onHideClick: (ProductItemResponse) -> Unit,
    canEditProduct: Boolean,
    canDeleteProduct: Boolean,
    canPinProduct: Boolean
) {
    // The outer Box exists so the selection checkbox can be layered over the content column.
    Box(modifier = Modifier.fillMaxSize()) {
        // قرار دادن تصویر بالای باکس
        Column(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The path is appended straight after API_URL with no separator, so API_URL must end
            // with a slash. imageName is numeric here, and the URL is only requested when it is
            // above zero.
            val imageUrl = "${AppConfig.API_URL}user/business/financial_year/product/product_image" +
                    "?product_id=${item.id}&image=${item.imageName}"
            // The business and financial year ids go in as request headers rather than in the URL.
            // The builder runs on every recomposition of this item.
            val headers = NetworkHeaders.Builder()
                .set("BusinessId", businessId.toString())
                .set("FinancialId", financialYearId.toString())
                .build()

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(200.dp)
            ) {
                AsyncImage(
                    modifier = Modifier.fillMaxSize(),
                    model = if (item.imageName > 0) {
                        ImageRequest.Builder(LocalPlatformContext.current)
                            .data(imageUrl)
                            .httpHeaders(headers)
                            .crossfade(true)
                            .build()
                    } else {
                        Any()
                    },
                    contentScale = ContentScale.Crop,
                    error = if (item.type == ProductType.PRODUCT) getProductLogo() else getServiceLogo(),
                    placeholder = if (item.type == ProductType.PRODUCT) getProductLogo() else getServiceLogo(),
                    contentDescription = null
                )

                // The preview button needs both the flag and a real image, so it never opens a
                // preview of the fallback logo.
                if (imagePreviewEnabled && item.imageName > 0) {
                    ProductImagePreviewButton(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(10.dp),
                        onClick = onImagePreviewClick
                    )
                }

            }

            // باکس پایین برای متن‌ها و آیکون‌ها
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) lets a long name take the free width and wrap, so the code badge
                    // stays at the end of the row.
                    Text(
                        text = item.name,
                        modifier = Modifier.weight(1f),
                        fontSize = 15.sp,
                        style = MaterialTheme.typography.titleMedium,
                        color = MaterialTheme.colorScheme.onSurface
                    )

                    Box(
                        modifier = Modifier.background(
                            color = MaterialTheme.colorScheme.tertiaryContainer,
                            shape = CircleShape
                        )
                    ) {
                        // Codes shorter than six digits are zero-padded, for example 42 becomes
                        // "000042". Longer codes are shown unchanged.
                        Text(
                            text = item.accountingCode.toString().padStart(6, '0'),
                            modifier = Modifier
                                .offset(y = 1.dp)
                                .padding(horizontal = 10.dp, vertical = 1.dp),
                            textAlign = TextAlign.Center,
                            color = MaterialTheme.colorScheme.onTertiaryContainer,
                            fontSize = 12.sp
                        )

                    }

                }
                // The select screen uses a larger gap under the name than the regular list.
                if (isSelectScreen) {
                    Spacer(Modifier.height(10.dp))
                } else {
                    Spacer(Modifier.height(5.dp))
                }

                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // The error color applies when inventory is zero or below, so a negative stock
                    // amount is shown in red. When the quantity control shares this row, the text
                    // is limited to three lines and shrinks from 14 sp down to 8 sp instead of
                    // pushing the control out.
                    BasicText(
                        text = buildString {
                            // For a product, any non-zero inventory, including a negative one, is
                            // shown as a stock amount with its main unit. Only exactly zero shows
                            // the out-of-stock text. Services never show stock.
                            if (item.type == ProductType.PRODUCT) {
                                if (item.inventory != Decimal.ZERO)
                                    append(
                                        stringResourceValue(
                                            TextKey.stock,
                                            "${formatDecimal(item.inventory)} ${item.mainUnit}",
                                            true
                                        )
                                    )
                                else
                                    append(stringResource(TextKey.out_of_stock))
                            } else {
                                append(stringResource(TextKey.service))
                            }
                        },
                        modifier = Modifier
                            .weight(1f),
                        maxLines = if (showSelectionQuantityControl) 3 else Int.MAX_VALUE,
                        style = MaterialTheme.typography.bodyLarge.copy(
                            color = if (item.type == ProductType.PRODUCT && item.inventory <= Decimal.ZERO)
                                MaterialTheme.colorScheme.error
                            else
                                MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 14.sp
                        ),
                        autoSize = if (showSelectionQuantityControl) {
                            TextAutoSize.StepBased(
                                minFontSize = 8.sp,
                                maxFontSize = 14.sp
                            )
                        } else {
                            null
                        }
                    )

                    // The pin and hidden markers are left out while any item is selected, which
                    // keeps the row clear during multi-selection.
                    if (item.isPinned && selectedIds.isEmpty()) {
                        Icon(
                            imageVector = PhosphorIcons.Regular.PushPin,
                            modifier = Modifier.size(16.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f),
                            contentDescription = null
                        )
                    }

                    if (item.isHidden && selectedIds.isEmpty()) {
                        Icon(
                            imageVector = PhosphorIcons.Regular.EyeSlash,
                            modifier = Modifier.size(16.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f),
                            contentDescription = null
                        )
                    }

                    // The quantity control is capped at 144 dp so the stock text, which takes the
                    // remaining weight, keeps some width.
                    if (showSelectionQuantityControl) {
                        ProductSelectionQuantityControl(
                            Modifier.widthIn(max = 144.dp),
                            selectionQuantity,
                            isEditingSelectionQuantity,
                            onEditSelectionQuantity,
                            onDismissSelectionQuantity,
                            onSelectionQuantityChange,
                            onIncreaseSelection,
                            onDecreaseSelection,
                            item.mainUnit,
                            platform
                        )
                    }


                    // Outside the select screen the menu is always composed. Inside it, the menu
                    // appears only when showActionsInSelectScreen is set. It is hidden while any
                    // item is selected.
                    if (!isSelectScreen || showActionsInSelectScreen) {
                        ProductItemMoreMenu(
                            visible = selectedIds.isEmpty(),
                            showMenu = showMenu,
                            menuItems = productPopupMenuItems(
                                item,
                                selectedIds,
                                onEditClick,
                                onDeleteClick,
                                onPinClick,
                                onUnpinClick,
                                onShowClick,
                                onHideClick,
                                canEditProduct,
                                canDeleteProduct,
                                canPinProduct,
                                !isSelectScreen
                            )
                        )
                    }
                }
                // The sales price line is only shown alongside the quantity control.
                if (showSelectionQuantityControl) {
                    Spacer(Modifier.height(4.dp))
                    Text(
                        text = stringResourceValue(
                            TextKey.sales_price,
                            "${item.salesPrice.formatCurrency(showUnit = true)}",
                            true
                        ),
                        modifier = Modifier.fillMaxWidth(),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 13.sp
                    )
                }
            }
        }
        // The checkbox only appears once at least one item is selected. It is drawn in the outer
        // Box so it overlays the top-start corner of the image.
        if (selectedIds.isNotEmpty()) {
            // The new checked value is ignored and onCheckBoxClick decides the toggle. The checked
            // state always comes from selectedIds membership. The lambda is remembered per
            // onCheckBoxClick so it stays the same object across recompositions.
            Checkbox(
                checked = selectedIds.contains(item.id),
                onCheckedChange = remember(onCheckBoxClick) {
                    { it: Boolean -> onCheckBoxClick() }
                },
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .pointerHoverIcon(PointerIcon.Hand)
            )
        }
    }
}
