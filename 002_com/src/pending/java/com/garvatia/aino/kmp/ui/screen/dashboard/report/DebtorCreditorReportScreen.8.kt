package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garvatia.aino.data.model.DebtorCreditorReportDisplayType
import com.garvatia.aino.kmp.ui.component.Spinner
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import kotlin.enums.EnumEntries
import kotlinx.datetime.LocalDate

// This file holds part of the debtor and creditor report screen's helpers: the filter
// change callbacks, the top filter display-type section, and the selector content.
// Members used here and declared elsewhere:
//   private fun DebtorCreditorDisplaySelector(modifier: Modifier, selected: DebtorCreditorReportDisplayType, onSelected: (DebtorCreditorReportDisplayType) -> Unit)

private fun debtorCreditorDateRangeChange(
    onFiltersChange: (SourceDetailFilterState) -> Unit,
    topFilters: SourceDetailFilterState,
    start: LocalDate,
    end: LocalDate,
) = onFiltersChange(topFilters.copy(start = start, end = end))

/**
 * Id and name change in one copy, so the filter never pairs one party's id with another's name.
 * Dates and other fields carry over unchanged.
 */
private fun debtorCreditorPartyChange(
    onFiltersChange: (SourceDetailFilterState) -> Unit,
    topFilters: SourceDetailFilterState,
    id: Long,
    name: String,
) = onFiltersChange(topFilters.copy(id = id, name = name))

/**
 * Holds no state. The caller owns the display type, and every pick goes straight back through
 * onDisplayTypeChange.
 */
@Composable
private fun DebtorCreditorDisplayTypeFilter(
    modifier: Modifier,
    displayType: DebtorCreditorReportDisplayType,
    onDisplayTypeChange: (DebtorCreditorReportDisplayType) -> Unit,
) {
    DebtorCreditorDisplaySelector(
        modifier = modifier,
        selected = displayType,
        onSelected = onDisplayTypeChange,
    )
}

private fun debtorCreditorListViewTypeChanged(viewType: ListViewType) = Unit

/**
 * selectedIndex is a position in items, which lists the enum constants in declaration order, so an
 * entry's ordinal is its index here.
 */
@Composable
private fun DebtorCreditorDisplaySelectorContent(
    items: EnumEntries<DebtorCreditorReportDisplayType>,
    selectedIndex: Int,
    onSelected: (DebtorCreditorReportDisplayType) -> Unit,
) {
    // The trigger fills the row less 14dp on each side, but the popup is fixed at 270dp, so long
    // item labels are cut to one line with an ellipsis instead of widening it.
    Spinner(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp),
        popupWidth = Modifier.width(270.dp),
        items = items,
        selectedIndex = selectedIndex,
        // The spinner reports the index too; only the item is forwarded.
        onSelected = remember(onSelected) { { item: DebtorCreditorReportDisplayType, _: Int -> onSelected(item) } },
        label = { Text("خلاصه", fontSize = 10.sp, fontWeight = FontWeight.Bold, modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.End) },
        itemLabel = { Text(it.label, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis) },
    )
}
