package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import coil3.network.NetworkHeaders
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.bold.Check
import com.adamglin.phosphoricons.regular.X
import com.garvatia.aino.data.model.ProductItemResponse
import com.garvatia.aino.data.model.ProductType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.RowColumnCheckBoxContent
import com.garvatia.aino.kmp.ui.component.RowColumnIconContent
import com.garvatia.aino.kmp.ui.component.RowColumnImageContent
import com.garvatia.aino.kmp.ui.component.RowColumnLinkContent
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.model.columns.ProductColumn
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.platform.productLogo
import com.garvatia.aino.platform.serviceLogo
import com.garvatia.aino.utils.formatDecimal
import io.github.kormium.decimal.Decimal

@Composable
private fun RowScope.productRowContent(
    isSelected: Boolean,
    selectedIds: SnapshotStateList<Long>,
    item: ProductItemResponse,
    index: Int,
    url: String,
    headers: NetworkHeaders,
    isInvoiceSelectionMode: Boolean,
    openProductImagePreview: (ProductItemResponse) -> Unit,
    onItemClick: (ProductItemResponse) -> Unit
) {
    RowColumnCheckBoxContent(
        isChecked = isSelected,
        onCheckedChange = remember(selectedIds, item) {
            { checked: Boolean ->
                if (checked) selectedIds.add(item.id) else selectedIds.remove(item.id)
                // add and remove return Boolean, so the explicit Unit keeps the lambda's type
                // (Boolean) -> Unit.
                Unit
            }
        },
        data = ProductColumn.Select
    )
    RowColumnTextContent(
        data = ProductColumn.Order,
        title = (index + 1).toString()
    )
    RowColumnImageContent(
        data = ProductColumn.Picture,
        url = url,
        headers = headers,
        imageName = item.imageName,
        tint = if (item.type == ProductType.PRODUCT) productLogo else serviceLogo,
        placeholder = if (item.type == ProductType.PRODUCT) productLogo else serviceLogo,
        // The image preview opens only in invoice selection mode and when the product has an image.
        onImageClick = if (isInvoiceSelectionMode && item.imageName > 0) {
            remember(openProductImagePreview, item) {
                { openProductImagePreview(item) }
            }
        } else {
            null
        }
    )
    RowColumnTextContent(
        data = ProductColumn.AccountingCode,
        title = item.accountingCode.toString().padStart(6, '0')
    )
    RowColumnTextContent(
        data = ProductColumn.Group,
        title = item.groupName
    )
    RowColumnLinkContent(
        data = ProductColumn.Name,
        title = item.name,
        onClick = remember(onItemClick, item) {
            { onItemClick(item) }
        }
    )
    RowColumnTextContent(
        data = ProductColumn.ProductCode,
        title = item.code
    )
    RowColumnTextContent(
        data = ProductColumn.Barcode,
        title = item.barcode
    )
    RowColumnTextContent(
        data = ProductColumn.MainUnit,
        title = item.mainUnit
    )
    RowColumnTextContent(
        data = ProductColumn.SubUnit,
        title = item.subUnit
    )
    RowColumnTextContent(
        data = ProductColumn.SalesPrice,
        title = item.salesPrice.formatCurrency()
    )
    RowColumnTextContent(
        data = ProductColumn.PurchasePrice,
        title = item.purchasePrice.formatCurrency()
    )
    RowColumnTextContent(
        data = ProductColumn.Amount,
        title = if (item.type != ProductType.PRODUCT) {
            stringResource(TextKey.service)
        } else if (item.inventory != Decimal.ZERO) {
            item.inventory.formatDecimal()
        } else {
            stringResource(TextKey.out_of_stock)
        },
        textColor = if (item.type != ProductType.PRODUCT || item.inventory > Decimal.ZERO) {
            MaterialTheme.colorScheme.onSurface
        } else {
            MaterialTheme.colorScheme.error
        }
    )
    RowColumnTextContent(
        data = ProductColumn.ProductType,
        title = when (item.type) {
            ProductType.PRODUCT -> stringResource(TextKey.product)
            ProductType.SERVICE -> stringResource(TextKey.service)
        }
    )
    RowColumnIconContent(
        data = ProductColumn.Active,
        icon = if (item.isActive) PhosphorIcons.Bold.Check else PhosphorIcons.Regular.X,
        iconColor = if (item.isActive) LocalColorScheme.current.onOliveGreenContainer else LocalColorScheme.current.onRosewoodContainer,
        containerColor = if (item.isActive) LocalColorScheme.current.oliveGreenContainer else LocalColorScheme.current.rosewoodContainer
    )
    RowColumnTextContent(
        data = ProductColumn.Description,
        title = item.description,
        isLastColumn = true
    )
}
