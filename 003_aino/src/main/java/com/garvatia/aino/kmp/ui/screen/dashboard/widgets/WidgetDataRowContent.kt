/*
 * Draws one dashboard widget row in Compose: a 44dp icon tile, then a weighted column of text
 * lines, tags and a date. The flags and the widget type decide which fields of item appear and
 * where. document makes the detail the title and moves the label beside the amount. cheque moves
 * the date into the amount row and can add a collection tag. INVENTORY puts the stock tag in the
 * amount row and can add a reorder-point warning. Blank strings are treated as absent throughout.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Light
import com.adamglin.phosphoricons.light.Bank
import com.adamglin.phosphoricons.light.CaretLeft
import com.adamglin.phosphoricons.light.CaretRight
import com.adamglin.phosphoricons.light.Hash
import com.adamglin.phosphoricons.light.Package
import com.adamglin.phosphoricons.light.PencilSimple
import com.adamglin.phosphoricons.light.SquaresFour
import com.garvatia.aino.data.model.ChequeStateType
import com.garvatia.aino.data.model.DashboardBalanceSide
import com.garvatia.aino.data.model.DashboardDatum
import com.garvatia.aino.data.model.DashboardWidgetType
import com.garvatia.aino.data.model.DocumentType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * The row keeps no state of its own. rtl only chooses the caret direction. type supplies the
 * fallback icon and selects the inventory-specific tags.
 */
@Composable
fun widgetDataRowContent(
    item: DashboardDatum,
    document: Boolean,
    type: DashboardWidgetType,
    cheque: Boolean,
    rtl: Boolean
) {
    Row(
        modifier = Modifier.padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(44.dp)
                .clip(RoundedCornerShape(13.dp))
                .background(MaterialTheme.colorScheme.surfaceContainerHighest),
            contentAlignment = Alignment.Center
        ) {
            // The bank is read into a local so the null check can smart-cast it. A bank icon takes
            // precedence over both the pencil and the type icon.
            val bank = item.bank
            if (bank != null) {
                WidgetBankIcon(bank)
            } else {
                // Only a manual document gets a spoken description. The type's list icon is
                // decorative, so its contentDescription is null.
                val manualDocument = document && item.documentType == DocumentType.MANUAL
                Icon(
                    imageVector = if (manualDocument) PhosphorIcons.Light.PencilSimple else getListIcon(type),
                    contentDescription = if (manualDocument) stringResource(TextKey.manual_document) else null,
                    modifier = Modifier.size(24.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
            }
        }
        // weight(1f) gives this column all the width left after the 44dp tile and the 12dp
        // spacing.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(7.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                // For documents the detail is the headline, falling back to the label when the
                // detail is blank. Otherwise the label is the headline.
                Text(
                    text = if (document) item.detail.ifBlank { item.label } else item.label,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleSmall,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
                // The caret points toward the end of the reading direction: right in left-to-right
                // layouts and left when rtl is set.
                Icon(
                    imageVector = if (rtl) PhosphorIcons.Light.CaretLeft else PhosphorIcons.Light.CaretRight,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // Documents already showed the detail as the title, so the detail line appears here
            // only for other rows.
            if (item.detail.isNotBlank() && !document) {
                Text(
                    text = item.detail,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
            }
            // The code keeps its natural width, and the weighted category takes the remaining
            // space. A row with only a category still gets the full width.
            if (item.category.isNotBlank() || item.code.isNotBlank()) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                    if (item.code.isNotBlank()) {
                        WidgetInlineValue(value = item.code, icon = PhosphorIcons.Light.Hash)
                    }
                    if (item.category.isNotBlank()) {
                        WidgetInlineValue(
                            modifier = Modifier.weight(1f),
                            value = item.category,
                            icon = PhosphorIcons.Light.SquaresFour
                        )
                    }
                }
            }
            // The amount is weighted and limited to one line, so the tags after it keep their
            // space. The test tag is keyed by item.key so tests can find each row's amount.
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    modifier = Modifier
                        .weight(1f)
                        .testTag("widget-amount-${item.key}"),
                    text = item.value.formatCurrency(currency = true),
                    style = MaterialTheme.typography.titleSmall,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                if (document) {
                    // The label is repeated here only when the detail took the title. When the
                    // detail is blank, the label is already the headline, so it is not shown
                    // twice.
                    if (item.detail.isNotBlank()) {
                        Text(
                            text = item.label,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelMedium
                        )
                    }
                    if (item.isDraft) {
                        WidgetRowTag(stringResource(TextKey.draft), color = MaterialTheme.colorScheme.tertiary)
                    }
                }
                // Cheque rows show their date as a primary element in the amount row. Other rows
                // show it at the bottom of the column instead.
                if (cheque) {
                    WidgetRowDate(item, primary = true)
                }
                // For inventory the stock tag sits beside the amount and carries a keyed test tag.
                // A null quantity shows nothing.
                if (type == DashboardWidgetType.INVENTORY) {
                    item.quantity?.let { quantity ->
                        WidgetRowTag(
                            label = stringResource(
                                TextKey.stock_value,
                                dashboardQuantityText(quantity),
                                item.unit
                            ),
                            icon = PhosphorIcons.Light.Package,
                            modifier = Modifier.testTag("widget-stock-${item.key}")
                        )
                    }
                }
            }
            // DEBTOR shows a debit tag in the primary color. Any other side shows a credit tag in
            // tertiary.
            item.balanceSide?.let { side ->
                WidgetRowTag(
                    stringResource(if (side == DashboardBalanceSide.DEBTOR) TextKey.debit else TextKey.credit),
                    color = if (side == DashboardBalanceSide.DEBTOR) {
                        MaterialTheme.colorScheme.primary
                    } else {
                        MaterialTheme.colorScheme.tertiary
                    }
                )
            }
            // An inventory row's secondary value is the product's reorder point: stock come down to it is marked.
            if (type == DashboardWidgetType.INVENTORY && item.quantity?.let { quantity -> item.secondaryValue?.let { quantity <= it } } == true) {
                // The tag needs both quantity and secondaryValue. For example, quantity 5 with
                // secondaryValue 5 gives 5 <= 5, which is true, so the tag shows; a quantity of 6
                // hides it. A null on either side makes the let chain null, which fails == true.
                WidgetRowTag(stringResource(TextKey.reorder_point), color = MaterialTheme.colorScheme.error)
            }
            // Non-inventory rows with a quantity show the stock tag below the amount row, without
            // a test tag.
            if (type != DashboardWidgetType.INVENTORY) {
                item.quantity?.let { quantity ->
                    WidgetRowTag(
                        stringResource(TextKey.stock_value, dashboardQuantityText(quantity), item.unit),
                        PhosphorIcons.Light.Package
                    )
                }
            }
            // The collection tag applies only to cheque rows whose status is IN_COLLECTION.
            if (cheque && item.chequeStatus == ChequeStateType.IN_COLLECTION) {
                WidgetRowTag(stringResource(TextKey.in_collection), PhosphorIcons.Light.Bank)
            }
            // The date closes the column for every row except cheque rows, which showed it beside
            // the amount.
            if (!cheque) {
                WidgetRowDate(item)
            }
        }
    }
}
