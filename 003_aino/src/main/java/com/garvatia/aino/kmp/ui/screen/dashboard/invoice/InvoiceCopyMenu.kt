/*
 * Builds the copy-invoice submenu. invoiceCopyDestinationTypes sets both which types can be
 * offered and their base order. orderedInvoiceCopyDestinationTypes moves the source type to the
 * front, and invoiceCopySubMenuItems turns each type into a PopUpMenuItem with a label, id and
 * icon, enabling only the types the caller passes in. The other helpers work outside the menu:
 * they look up a destination from its enum name, fall back to the source type when no destination
 * is given, and map a type to its save-permission key.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.ArrowLineDown
import com.adamglin.phosphoricons.duotone.ArrowLineUp
import com.adamglin.phosphoricons.duotone.ArrowULeftDown
import com.adamglin.phosphoricons.duotone.ArrowULeftUp
import com.garvatia.aino.data.model.InvoiceType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.utils.stringResource

// Invoice types an invoice can be copied into.
internal val invoiceCopyDestinationTypes: List<InvoiceType> = listOf(
    InvoiceType.PURCHASE,
    InvoiceType.SALE,
    InvoiceType.RETURN_FROM_PURCHASE,
    InvoiceType.RETURN_FROM_SALE,
)

/**
 * WASTE and INVENTORY share one key because this mapping has only four distinct keys for six
 * types.
 */
internal fun InvoiceType.copyInvoiceSavePermissionKey(): String = when (this) {
    InvoiceType.SALE -> "sale_invoice.save"
    InvoiceType.PURCHASE -> "purchase_invoice.save"
    InvoiceType.RETURN_FROM_SALE -> "sale_return_invoice.save"
    InvoiceType.RETURN_FROM_PURCHASE -> "purchase_return_invoice.save"
    InvoiceType.WASTE,
    InvoiceType.INVENTORY,
    -> "waste_invoice.save"
}

/**
 * A null destination keeps the source type. For example, (SALE, null) gives SALE, while (SALE,
 * PURCHASE) gives PURCHASE.
 */
internal fun copiedInvoiceType(
    sourceType: InvoiceType,
    destinationType: InvoiceType?,
): InvoiceType = destinationType ?: sourceType

// Puts the source type first (when it is a copy destination), followed by the remaining destinations.
internal fun orderedInvoiceCopyDestinationTypes(
    sourceType: InvoiceType,
): List<InvoiceType> = buildList {
    // Source RETURN_FROM_SALE gives RETURN_FROM_SALE, PURCHASE, SALE, RETURN_FROM_PURCHASE. Source
    // WASTE is not in the list, so only the four types come back, in base order.
    if (sourceType in invoiceCopyDestinationTypes) add(sourceType)
    addAll(invoiceCopyDestinationTypes.filterNot { it == sourceType })
}

/**
 * The match is exact and case-sensitive on the enum name. It returns null for a null or unknown
 * name, and also for WASTE or INVENTORY, because only the four destinations are searched.
 */
internal fun resolveCopyInvoiceDestinationType(typeName: String?): InvoiceType? = invoiceCopyDestinationTypes
    .firstOrNull { it.name == typeName }

/**
 * Each item's order is its index in the ordered list, so the source type gets order 0 when it is a
 * destination.
 */
@Composable
internal fun invoiceCopySubMenuItems(
    sourceType: InvoiceType,
    enabledDestinationTypes: Set<InvoiceType>,
    onCopyClick: (InvoiceType) -> Unit,
): List<PopUpMenuItem> {
    // Resolved once and reused as the suffix on the current type's label.
    val currentTypeText = stringResource(TextKey.current_invoice_type)
    // Used for every icon and for the label color of every item except the current type.
    val white = MaterialTheme.colorScheme.onSurface
    return orderedInvoiceCopyDestinationTypes(sourceType)
        .mapIndexed { position, destinationType ->
            val isCurrent = destinationType == sourceType
            // The ordered list holds only the four destination types, so the WASTE and INVENTORY
            // branches exist only to keep this when exhaustive.
            val typeLabel = when (destinationType) {
                InvoiceType.SALE -> stringResource(TextKey.sales_invoice)
                InvoiceType.PURCHASE -> stringResource(TextKey.purchase_invoice)
                InvoiceType.RETURN_FROM_SALE -> stringResource(TextKey.sales_return_invoice)
                InvoiceType.RETURN_FROM_PURCHASE -> stringResource(TextKey.purchase_return_invoice)
                InvoiceType.WASTE,
                InvoiceType.INVENTORY,
                -> ""
            }
            // The current type is primary-colored. Destinations the caller
            // leaves out of enabledDestinationTypes stay visible but disabled.
            PopUpMenuItem(
                order = position,
                id = when (destinationType) {
                    InvoiceType.SALE -> PopUpItem.COPY_AS_SALE_INVOICE
                    InvoiceType.PURCHASE -> PopUpItem.COPY_AS_PURCHASE_INVOICE
                    InvoiceType.RETURN_FROM_SALE -> PopUpItem.COPY_AS_SALE_RETURN_INVOICE
                    InvoiceType.RETURN_FROM_PURCHASE -> PopUpItem.COPY_AS_PURCHASE_RETURN_INVOICE
                    InvoiceType.WASTE,
                    InvoiceType.INVENTORY,
                    -> PopUpItem.COPY_INVOICE
                },
                label = buildString {
                    append(typeLabel)
                    // The source type's item gets the current-type text in parentheses after its
                    // label.
                    if (isCurrent) append(" ($currentTypeText)")
                },
                icon = when (destinationType) {
                    InvoiceType.SALE -> PhosphorIcons.Duotone.ArrowLineUp
                    InvoiceType.PURCHASE -> PhosphorIcons.Duotone.ArrowLineDown
                    InvoiceType.RETURN_FROM_SALE -> PhosphorIcons.Duotone.ArrowULeftDown
                    InvoiceType.RETURN_FROM_PURCHASE -> PhosphorIcons.Duotone.ArrowULeftUp
                    InvoiceType.WASTE,
                    InvoiceType.INVENTORY,
                    -> null
                },
                iconColor = white,
                color = if (isCurrent) MaterialTheme.colorScheme.primary else white,
                enabled = destinationType in enabledDestinationTypes,
                action = { onCopyClick(destinationType) },
            )
        }
}
