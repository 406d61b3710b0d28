package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.SlidersHorizontal
import com.garvatia.aino.data.model.SalarySettingsResponse
import com.garvatia.aino.kmp.ui.component.OperationActionButton
import com.garvatia.aino.kmp.ui.component.OperationViewTypeTabs
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import org.jetbrains.compose.resources.stringResource

/**
 * Stateless salary rows tab: a header with settings and view toggle, then the rows.
 */
@Composable
private fun SalaryItemsTab(
    rows: List<AccountingDocItemEntity>,
    rowKeys: List<AccountingDocItemEntity>,
    settings: SalarySettingsResponse?,
    table: Boolean,
    editable: Boolean,
    horizontalPadding: Dp,
    onViewTypeChanged: (Boolean) -> Unit,
    onSettings: () -> Unit,
    onAdd: () -> Unit,
    onEdit: (AccountingDocItemEntity) -> Unit,
    onDelete: (AccountingDocItemEntity) -> Unit,
    onCopy: (AccountingDocItemEntity) -> Unit,
    onMove: (AccountingDocItemEntity, AccountingDocItemEntity) -> Unit
) {
    // Separate states let the list and table views each keep their own scroll position when the
    // user switches between them.
    val listState = rememberLazyListState()
    val tableState = rememberLazyListState()
    // Read here because stringResource is composable and cannot be called inside the
    // non-composable semantics block below.
    val settingsLabel = stringResource(Res.string.salary_settings_button)
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = horizontalPadding),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Disabled while not editable, so settings cannot be opened for a read-only document.
            OperationActionButton(
                icon = PhosphorIcons.Duotone.SlidersHorizontal,
                containerColor = LocalColorScheme.current.navyBlueContainer,
                contentColor = LocalColorScheme.current.onNavyBlueContainer,
                onClick = onSettings,
                enabled = editable,
                modifier = Modifier.semantics { contentDescription = settingsLabel }
            )
            // Any view type other than TABLE reports false, so the Boolean flag stays the only
            // view state the caller owns.
            OperationViewTypeTabs(
                viewType = if (table) ListViewType.TABLE else ListViewType.LIST,
                onViewTypeChange = { onViewTypeChanged(it == ListViewType.TABLE) },
                modifier = Modifier
                    .width(150.dp)
                    .testTag("salary-view-tabs")
            )
        }
        // weight(1f) gives the rows all height left after the header row, so the lists scroll
        // inside it.
        SalaryRowsContent(
            rows = rows,
            settings = settings,
            isTable = table,
            onEdit = onEdit,
            onDelete = onDelete,
            onCopy = onCopy,
            onMove = onMove,
            listState = listState,
            tableState = tableState,
            rowKeys = rowKeys,
            modifier = Modifier.weight(1f)
        )
    }
}
