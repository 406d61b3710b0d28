package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.CashFlowType
import com.garvatia.aino.data.model.ChequeStatus
import com.garvatia.aino.data.model.ContactBalanceType
import com.garvatia.aino.data.model.ContactType
import com.garvatia.aino.data.model.DocumentStatus
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.data.model.GroupType
import com.garvatia.aino.data.model.InventoryType
import com.garvatia.aino.data.model.InvoiceStatus
import com.garvatia.aino.data.model.InvoiceType
import com.garvatia.aino.data.model.ProductType
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.utils.firstDayTime
import com.garvatia.aino.utils.lastDayTime
import com.garvatia.aino.utils.toDate
import com.garvatia.aino.utils.toDecimalOrNull
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime

//region config ************************************************************
private val LocalHorizontalEnable: ProvidableCompositionLocal<Boolean> = compositionLocalOf { false }

inline fun <reified T> Map<String, FilterItem>.getFilterValue(filter: Filter): T? {
    // Items are keyed by filter.toString(). A missing key yields null for every type.
    val filterItem = this[filter.toString()]
    val value = when (T::class) {
        Long::class -> filterItem?.value?.toLongOrNull()
        Decimal::class -> filterItem?.value?.toDecimalOrNull()
        String::class -> filterItem?.value
        Boolean::class -> filterItem?.value?.toBoolean()
        LocalDateTime::class -> filterItem?.value?.toDate()?.let {
            // Start dates snap to firstDayTime, and end dates below snap to lastDayTime, so a
            // range covers whole days at both ends.
            LocalDateTime(it, firstDayTime)
        }

        LocalDate::class -> filterItem?.value?.toDate()

        // valueOf throws on a name that is not an entry of the enum.
        ProductType::class -> filterItem?.value?.let { ProductType.valueOf(it) }
        InventoryType::class -> filterItem?.value?.let { InventoryType.valueOf(it) }
        ContactType::class -> filterItem?.value?.let { ContactType.valueOf(it) }
        ContactBalanceType::class -> filterItem?.value?.let { ContactBalanceType.valueOf(it) }
        SourceType::class -> filterItem?.value?.let { SourceType.valueOf(it) }
        GroupType::class -> filterItem?.value?.let { GroupType.valueOf(it) }
        InvoiceType::class -> filterItem?.value?.let { InvoiceType.valueOf(it) }
        InvoiceStatus::class -> filterItem?.value?.let { InvoiceStatus.valueOf(it) }
        CashFlowType::class -> filterItem?.value?.let { CashFlowType.valueOf(it) }
        CashFlowType::class -> filterItem?.value?.let { CashFlowType.valueOf(it) }
        DocumentStatus::class -> filterItem?.value?.let { DocumentStatus.valueOf(it) }
        ChequeStatus::class -> filterItem?.value?.let { ChequeStatus.valueOf(it) }

        else -> null
    }
    // The when branch matched T, so this cast holds. Unsupported types fall through as null.
    return value as T?
}

inline fun <reified T> Map<String, FilterItem>.getFilterSecondValue(filter: Filter): T? {
    val filterItem = this[filter.toString()]
    val value = when (T::class) {
        Long::class -> filterItem?.secondValue?.toLongOrNull()
        Decimal::class -> filterItem?.secondValue?.toDecimalOrNull()
        LocalDate::class -> filterItem?.secondValue?.toDate()
        LocalDateTime::class -> filterItem?.secondValue?.toDate()?.let {
            LocalDateTime(it, lastDayTime)
        }

        else -> null
    }
    return value as T?
}

fun Map<String, FilterItem>.getFilterType(filter: Filter): FilterType? {
    return this[filter.toString()]?.filterType
}

fun List<TableColumn>.normalizeWidths(): List<Pair<TableColumn, Int>> {
    if (isEmpty()) return emptyList()
    val totalWidth = sumOf { it.width }
    // If every width is zero, no shares can be computed, so each column gets 0.
    if (totalWidth == 0) return map { it to 0 }
    val sorted = sortedByDescending { it.width }
    // Integer division floors each share. Widths 1, 1, 1 give 33 each, summing to 99, so 1 point
    // is left over.
    val normalizedWidths = sorted.map { col -> col to (col.width * 100 / totalWidth) }.toMutableList()
    var currentSum = normalizedWidths.sumOf { it.second }
    // The floored shares never exceed 100, so this starts at zero or above and counts down to
    // zero.
    var difference = 100 - currentSum
    // Hand out the rounding remainder one point at a time, widest columns first
    while (difference != 0) {
        for (i in normalizedWidths.indices) {
            if (difference == 0) break
            normalizedWidths[i] = normalizedWidths[i].copy(second = normalizedWidths[i].second + 1)
            difference--
        }
    }
    // Pairs come back sorted by width, widest first, not in input order.
    return normalizedWidths
}
//endregion config *********************************************************

//region utility ***********************************************************
fun calculateColumnWidthSum(columns: List<TableColumn>): Dp {
    if (columns.isEmpty()) return 0.dp

    val rawSum = columns.sumOf { it.width }.dp

    val dividerRatio = 0.5f
    // Each gap between columns adds 0.5dp. Widths 100, 50 and 50 give 200 + 1 + 2 = 203dp.
    val dividerCompensation = ((columns.size - 1).coerceAtLeast(0) * dividerRatio).dp

    val paddingRatio = 2.dp

    return rawSum + dividerCompensation + paddingRatio
}
//endregion utility ********************************************************

//region config ************************************************************
@Composable
private fun RowScope.tableColumnModifier(columnConfig: TableColumn): Modifier {
    val isHorizontalEnable = LocalHorizontalEnable.current
    val minWidth = columnConfig.width.dp
    // Weighted growth applies only when horizontal mode is off. Otherwise every column keeps its
    // fixed width.
    val widthModifier =
        if (columnConfig.increaseWidth && !isHorizontalEnable) {
            Modifier
                .weight(1f)
                .defaultMinSize(minWidth = minWidth)
        } else {
            Modifier.width(minWidth)
        }
    return widthModifier.fillMaxHeight()
}
//endregion config *********************************************************
