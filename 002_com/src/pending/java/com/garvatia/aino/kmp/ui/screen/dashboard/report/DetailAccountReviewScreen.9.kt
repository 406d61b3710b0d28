package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.DetailAccountReviewAccountItemResponse
import com.garvatia.aino.data.model.DetailType
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.viewmodel.DetailAccountReviewViewModel
import com.garvatia.aino.utils.decimalAbs
import kotlinx.datetime.LocalDate

/**
 * Selection changes only the text colours; the row still calls onSelect when already selected.
 */
@Composable
private fun DetailAccountRow(
    account: DetailAccountReviewAccountItemResponse,
    selected: Boolean,
    onSelect: () -> Unit
) {
    Surface(
        onClick = onSelect,
        modifier = Modifier.fillMaxWidth()
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 9.dp),
            verticalArrangement = Arrangement.spacedBy(3.dp)
        ) {
            Text(
                text = account.name,
                color = if (selected) MaterialTheme.colorScheme.onPrimaryContainer else MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyMedium
            )
            // The path is only shown when it adds something beyond the account name.
            if (account.path != account.name) {
                // Long paths are cut to two lines with an ellipsis.
                Text(
                    text = account.path,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
            }
            // The sign is dropped and the diagnosis text carries the direction instead, so
            // balances of -1500 and 1500 show the same amount and differ only in diagnosis.
            Text(
                text = "${account.balance.decimalAbs().formatCurrency()} ${account.diagnosis}",
                color = if (selected) MaterialTheme.colorScheme.onPrimaryContainer else MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelMedium
            )
        }
    }
}


private fun detailAccountTopFiltersDateSelected(
    viewModel: DetailAccountReviewViewModel,
    topFilters: SourceDetailFilterState,
    start: LocalDate,
    end: LocalDate
) {
    // Both dates are replaced together from the given snapshot, keeping every other filter field
    // as it was.
    viewModel.updateFilters(topFilters.copy(dateStart = start, dateEnd = end))
}


private fun detailAccountTopFiltersAccountSelected(
    viewModel: DetailAccountReviewViewModel,
    topFilters: SourceDetailFilterState,
    id: Long,
    name: String
) {
    // Id and name are set together so the shown account label always matches the filtered id.
    viewModel.updateFilters(topFilters.copy(accountId = id, accountName = name))
}


/**
 * Only the item's key decides the type; a non-SimpleListItem or null item changes nothing.
 */
private fun detailAccountTopFiltersTypeSelected(
    viewModel: DetailAccountReviewViewModel,
    id: Long,
    title: String,
    subtitle: String,
    item: Any?,
    isSelected: Boolean
) {
    // Keys that do not name a DetailType are ignored.
    ((item as? SimpleListItem)?.key)
        ?.let { key -> runCatching { DetailType.valueOf(key) }.getOrNull() }
        ?.let(viewModel::selectDetailType)
}
