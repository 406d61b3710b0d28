package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import coil3.network.NetworkHeaders
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.data.model.ProductItemResponse
import com.garvatia.aino.kmp.ui.component.RowContent
import com.garvatia.aino.kmp.ui.model.InvoiceProductSelectionItem
import com.garvatia.aino.utils.AppConfig
import io.github.kormium.decimal.Decimal
import sh.calvin.reorderable.ReorderableCollectionItemScope

// Table row for one product, built from its position in the list.
@Composable
private fun ReorderableCollectionItemScope.ProductTableRowItem(
    selectedIds: SnapshotStateList<Long>,
    businessId: Long,
    financialYearId: Long,
    onItemClick: (ProductItemResponse) -> Unit,
    isInvoiceSelectionMode: Boolean,
    openProductImagePreview: (ProductItemResponse) -> Unit,
    index: Int,
    item: ProductItemResponse
) {
    // selectedIds is a snapshot list, so this row recomposes whenever its id is added to or
    // removed from the selection.
    val isSelected = selectedIds.contains(item.id)
    // The image request identifies the product by id and passes its image name as a query
    // parameter.
    val url =
        "${AppConfig.API_URL}user/business/financial_year/product/product_image?product_id=${item.id}&image=${item.imageName}"
    // These headers scope the image request to one business and financial year, with both ids sent
    // as decimal strings, e.g. 42 becomes "42".
    val headers = NetworkHeaders.Builder()
        .set("BusinessId", businessId.toString())
        .set(
            "FinancialId",
            financialYearId.toString()
        ).build()

    // The click lambda is remembered per handler and item, so RowContent gets a new lambda only
    // when one of them changes.
    RowContent(
        isSelected,
        onClick = remember(
            onItemClick,
            item
        ) {
            { onItemClick(item) }
        }) {
        ProductTableRowContent(
            isSelected,
            selectedIds,
            item,
            index,
            url,
            headers,
            isInvoiceSelectionMode,
            openProductImagePreview,
            onItemClick
        )
    }
}

// List row for one product, including its invoice selection quantity controls.
@Composable
private fun ReorderableCollectionItemScope.ProductListRowItem(
    invoiceSelectionItems: Map<Long, InvoiceProductSelectionItem>,
    isInvoiceSelectionMode: Boolean,
    businessId: Long,
    financialYearId: Long,
    selectedIds: SnapshotStateList<Long>,
    onEditClick: (ProductItemResponse) -> Unit,
    onDeleteClick: (ProductItemResponse) -> Unit,
    onPinClick: (ProductItemResponse) -> Unit,
    onUnpinClick: (ProductItemResponse) -> Unit,
    onShowClick: (ProductItemResponse) -> Unit,
    onHideClick: (ProductItemResponse) -> Unit,
    onItemClick: (ProductItemResponse) -> Unit,
    canEditProduct: Boolean,
    canDeleteProduct: Boolean,
    canSaveProduct: Boolean,
    onIncreaseInvoiceSelection: (ProductItemResponse) -> Unit,
    onDecreaseInvoiceSelection: (ProductItemResponse) -> Unit,
    onInvoiceSelectionQuantityChange: (ProductItemResponse, Decimal) -> Unit,
    platform: Platform,
    openProductImagePreview: (ProductItemResponse) -> Unit,
    editingQuantityProductId: MutableState<Long?>,
    item: ProductItemResponse
) {
    // A product with no entry in invoiceSelectionItems shows a quantity of zero.
    val quantity = invoiceSelectionItems[item.id]?.quantity
        ?: Decimal.ZERO
    // Editing state holds a single product id, so at most one row edits its quantity at a time;
    // null means none.
    val isEditingQuantity = editingQuantityProductId.value == item.id
    // Outside invoice selection mode a row is never selectable, whatever its imageName.
    val isSelectable =
        isInvoiceSelectionMode && item.imageName > 0L

    ProductListItemContent(
        item,
        businessId,
        financialYearId,
        selectedIds,
        onEditClick,
        onDeleteClick,
        onPinClick,
        onUnpinClick,
        onShowClick,
        onHideClick,
        onItemClick,
        canEditProduct,
        canDeleteProduct,
        canSaveProduct,
        isInvoiceSelectionMode,
        isInvoiceSelectionMode,
        isInvoiceSelectionMode,
        quantity,
        remember(
            onIncreaseInvoiceSelection,
            item
        ) {
            {
                onIncreaseInvoiceSelection(
                    item
                )
            }
        },
        remember(
            onDecreaseInvoiceSelection,
            item
        ) {
            {
                onDecreaseInvoiceSelection(
                    item
                )
            }
        },
        isEditingQuantity,
        remember(item) {
            {
                // Starting an edit here replaces whichever product was being edited before.
                editingQuantityProductId.value = item.id
            }
        },
        // Only clears the editing state if this product is the one being edited.
        remember(item) {
            {
                if (editingQuantityProductId.value == item.id) {
                    editingQuantityProductId.value = null
                }
            }
        },
        remember(
            onInvoiceSelectionQuantityChange,
            item
        ) {
            { nextQuantity: Decimal ->
                onInvoiceSelectionQuantityChange(
                    item,
                    nextQuantity
                )
            }
        },
        platform,
        isSelectable,
        remember(
            openProductImagePreview,
            item
        ) {
            { openProductImagePreview(item) }
        }
    )
}
