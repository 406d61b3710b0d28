package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.regular.CalendarBlank
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.data.model.UserLogOrderColumn
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.platform.phosphorIconsBoldCaretEnd
import com.garvatia.aino.utils.toDateSlashString
import kotlinx.datetime.LocalDate

// Date range filter row, with the helpers that handle date picker results
// and sort selection.
@Composable
private fun ColumnScope.UserLogDateRangeFilterRow(
    filters: SourceDetailFilterState,
    businessValue: BusinessValue
) {
    // A missing date shows "-". Dates are formatted in the business's calendar type, so the same
    // LocalDate can read differently per business.
    val start = filters.startDate?.toDateSlashString(businessValue.calendarType) ?: "-"
    val end = filters.endDate?.toDateSlashString(businessValue.calendarType) ?: "-"
    Row(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Icon(
            imageVector = PhosphorIcons.Regular.CalendarBlank,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
        // weight(1f) gives the dates only the width left after the icon, so long text ellipsizes
        // instead of overflowing.
        Row(
            modifier = Modifier
                .weight(1f)
                .padding(start = 15.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = start,
                color = MaterialTheme.colorScheme.onSurface,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // Decorative separator between start and end, so it has no content description.
            Icon(
                imageVector = phosphorIconsBoldCaretEnd,
                contentDescription = null,
                modifier = Modifier
                    .padding(horizontal = 8.dp)
                    .size(16.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Text(
                text = end,
                color = MaterialTheme.colorScheme.onSurface,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}

private fun onDateRangeSelected(
    datePickerExpanded: MutableState<Boolean>,
    onFiltersChange: (SourceDetailFilterState) -> Unit,
    filters: SourceDetailFilterState,
    start: LocalDate,
    end: LocalDate,
) {
    // The picker closes before the new filters are published.
    datePickerExpanded.value = false
    // Positional copy sets the first four constructor properties in declaration order: the two
    // dates, then null, then an empty string. Reordering SourceDetailFilterState's properties
    // silently changes what gets reset.
    onFiltersChange(filters.copy(start, end, null, ""))
}

private fun onSortSelected(
    onSortClick: (UserLogOrderColumn) -> Unit,
    selectedOrder: OrderColumn
) {
    // Unchecked cast. Any OrderColumn that is not a UserLogOrderColumn throws ClassCastException
    // here rather than being ignored.
    onSortClick(selectedOrder as UserLogOrderColumn)
}
