package com.garvatia.aino.kmp.ui.screen.dashboard.tabs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.garvatia.aino.data.model.FinancialYearItemResponse
import com.garvatia.aino.kmp.LocalBusinessNavController
import com.garvatia.aino.kmp.ui.component.FinancialYearSwitcher
import com.garvatia.aino.kmp.ui.screen.dashboard.widgets.dashboardShortcuts

/** The business tab: the business, its financial year switcher and the non-report shortcuts. */
@Composable
fun BusinessTabScreen(
    businessImageUrl: String?,
    businessName: String?,
    selectedFinancialYear: FinancialYearItemResponse?,
    financialYears: List<FinancialYearItemResponse>?,
    onFinancialYearSelected: (FinancialYearItemResponse) -> Unit,
) {
    ShortcutGroupList(
        shortcuts = dashboardShortcuts.filter { !it.report && it.id != "reports" },
        tabNavController = LocalBusinessNavController.current,
        header = {
            Row(
                modifier = Modifier.padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (!businessImageUrl.isNullOrBlank()) {
                    AsyncImage(
                        model = businessImageUrl,
                        contentDescription = businessName,
                        modifier = Modifier.size(48.dp).clip(CircleShape),
                    )
                }
                Text(
                    text = businessName.orEmpty(),
                    style = MaterialTheme.typography.titleLarge,
                    color = MaterialTheme.colorScheme.onSurface,
                    modifier = Modifier.weight(1f),
                )
                FinancialYearSwitcher(
                    selectedFinancialYear = selectedFinancialYear,
                    financialYears = financialYears.orEmpty(),
                    onFinancialYearSelected = onFinancialYearSelected,
                )
            }
        },
    )
}
