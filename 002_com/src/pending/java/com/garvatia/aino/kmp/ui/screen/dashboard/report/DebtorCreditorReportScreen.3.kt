package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.DebtorCreditorReportDisplayType
import com.garvatia.aino.data.model.DebtorCreditorReportOrderColumn
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.ViewTabActionButtons
import com.garvatia.aino.kmp.ui.component.ViewTabActionConfig
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.columns.DebtorCreditorReportSort
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Sort and filter buttons for the report. The layout is fixed to the table view.
 */
@Composable
private fun DebtorCreditorActionButtons(
    dropdownMenu: Boolean,
    showFilters: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: DebtorCreditorReportOrderColumn,
    onSortChange: (OrderColumn) -> Unit,
) {
    ViewTabActionButtons(
        dropdownMenu = dropdownMenu,
        config = ViewTabActionConfig(
            showFilters = showFilters,
            showSort = showSort,
            sortEntries = DebtorCreditorReportSort.entries.toMutableList(),
            currentSort = currentSort,
            currentViewType = ListViewType.TABLE,
            onSortChange = onSortChange,
            // Only the table view is offered, so view type changes are ignored
            onViewTypeChange = remember { { _: ListViewType -> } },
            listSwitchVisibility = mutableListOf(ListViewType.TABLE),
        )
    )
}

/**
 * Segmented picker for which balances the report shows. Tapping an option only reports it through
 * onSelected; the caller owns the selected state.
 */
@Composable
private fun DebtorCreditorDisplaySelector(
    modifier: Modifier,
    selected: DebtorCreditorReportDisplayType,
    onSelected: (DebtorCreditorReportDisplayType) -> Unit,
) {
    val items = DebtorCreditorReportDisplayType.entries
    // If selected is somehow not among the entries, indexOf gives -1; coercing it to 0 highlights
    // the first option rather than none.
    val selectedIndex = items.indexOf(selected).coerceAtLeast(0)
    Surface(
        modifier = modifier.heightIn(min = 58.dp),
        shape = RoundedCornerShape(15.dp),
        color = MaterialTheme.colorScheme.surfaceContainer,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(6.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // Options are laid out two per row, so the entries list is split into chunks of two.
            items.chunked(2).forEachIndexed { rowIndex, rowItems ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    rowItems.forEachIndexed { indexInRow, item ->
                        val index = rowIndex * 2 + indexInRow
                        val active = index == selectedIndex
                        // The selected option uses the lighter surface colour, so it stands out
                        // against the container behind it.
                        Surface(
                            modifier = Modifier.weight(1f),
                            onClick = { onSelected(item) },
                            shape = RoundedCornerShape(12.dp),
                            color = if (active) {
                                MaterialTheme.colorScheme.surface
                            } else {
                                MaterialTheme.colorScheme.surfaceContainer
                            },
                        ) {
                            Row(
                                modifier = Modifier.padding(vertical = 9.dp, horizontal = 6.dp),
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text(
                                    modifier = Modifier.padding(horizontal = 3.dp),
                                    text = item.title(),
                                    style = MaterialTheme.typography.labelMedium.copy(
                                        fontWeight = if (active) FontWeight.Bold else FontWeight.Normal,
                                    ),
                                    color = if (active) {
                                        MaterialTheme.colorScheme.onSurface
                                    } else {
                                        MaterialTheme.colorScheme.onSurfaceVariant
                                    },
                                )
                            }
                        }
                    }
                    // With an odd number of entries, the last row holds one option. The weighted
                    // spacer keeps that option at half width instead of letting it stretch across
                    // the row.
                    if (rowItems.size == 1) {
                        Spacer(Modifier.weight(1f))
                    }
                }
            }
        }
    }
}

@Composable
private fun DebtorCreditorReportDisplayType.title(): String {
    // This when is used as the return value, so it must cover every constant. A new display type
    // will not compile until it is given a title here.
    return when (this) {
        DebtorCreditorReportDisplayType.ALL -> stringResource(TextKey.all)
        DebtorCreditorReportDisplayType.DEBTORS -> stringResource(TextKey.debtors)
        DebtorCreditorReportDisplayType.CREDITORS -> stringResource(TextKey.creditors)
        DebtorCreditorReportDisplayType.ZERO -> stringResource(TextKey.zero_balance)
    }
}
