package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.SalaryRowRequest
import com.garvatia.aino.data.model.SalarySettingsResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.ScrollColumn
import com.garvatia.aino.kmp.ui.utils.stringResource

@Composable
private fun SalaryEmployeeDetails(
    row: SalaryRowRequest,
    settings: SalarySettingsResponse,
    onBack: () -> Unit,
    onContactClick: (Long) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 10.dp)
            .testTag("salary-view-employee-details"),
    ) {
        // The left icon calls onBack.
        AppBar(
            title = stringResource(TextKey.payroll),
            elevation = false,
            onLeftIconClick = onBack,
        )
        // weight with fill = false lets the scroll area take at most the height left under the app
        // bar without stretching to fill it, so the bar stays fixed while only this part scrolls.
        ScrollColumn(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f, fill = false),
            rememberScrollState(),
            Modifier.padding(vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            salaryEmployeeDetailsScrollContent(
                row = row,
                onContactClick = onContactClick,
                settings = settings,
            )
        }
    }
}
