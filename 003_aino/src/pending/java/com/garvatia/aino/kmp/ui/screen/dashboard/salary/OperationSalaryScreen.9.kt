package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.MathOperations
import com.adamglin.phosphoricons.duotone.Newspaper
import com.adamglin.phosphoricons.duotone.Users
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.MyTab
import com.garvatia.aino.kmp.ui.component.TabOrientation
import com.garvatia.aino.kmp.ui.model.TabItem
import com.garvatia.aino.kmp.ui.utils.stringResource
import kotlin.collections.listOf

@Composable
private fun ColumnScope.salaryOperationAppBar(
    onBackClick: () -> Unit,
    canSave: Boolean,
    isSaving: Boolean,
    isEditing: Boolean,
    onSave: (Any?) -> Unit,
) {
    AppBar(
        title = stringResource(TextKey.salary_document),
        onBackClick = onBackClick,
        modifier = Modifier.testTag("salary-operation-appbar"),
        centerTitle = true
    ) {
        // The save flags and callback reach the action slot unchanged.
        salaryOperationAppBarActions(
            canSave = canSave,
            isSaving = isSaving,
            isEditing = isEditing,
            onSave = onSave,
        )
    }
}

@Composable
private fun ColumnScope.salaryOperationBody(
    content: @Composable ColumnScope.() -> Unit,
) {
    // Fills the space the parent column has left and centres the content on both axes.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .testTag("salary-operation-body"),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
        content = content
    )
}

@Composable
private fun ColumnScope.salaryOperationTabs(
    isTablet: Boolean,
    tab: Int,
    changeTab: Boolean,
    onTabSelected: (Int) -> Unit,
) {
    // TopStart keeps the tabs at the top-left corner of the Box.
    Box(
        modifier = Modifier.testTag("salary-main-tabs"),
        contentAlignment = Alignment.TopStart
    ) {
        // One changeTab flag enables or disables all three tabs together. Tablets get 10 dp of
        // vertical padding around the tabs, and phones get none.
        MyTab(
            modifier = Modifier.padding(
                horizontal = 15.dp, vertical = if (isTablet) 10.dp else 0.dp
            ),
            selected = tab,
            tabs = listOf(
                TabItem(
                    label = stringResource(TextKey.profile),
                    enable = changeTab,
                    icon = PhosphorIcons.Duotone.Newspaper
                ),
                TabItem(
                    label = stringResource(TextKey.payroll),
                    enable = changeTab,
                    icon = PhosphorIcons.Duotone.Users
                ),
                TabItem(
                    label = stringResource(TextKey.sum),
                    enable = changeTab,
                    icon = PhosphorIcons.Duotone.MathOperations
                ),
            ),
            orientation = if (isTablet) {
                TabOrientation.Vertical
            } else {
                TabOrientation.HorizontalNavigationBar
            },
            onTabSelected = onTabSelected
        )
    }
}

@Composable
private fun SalaryOperationLayoutRecompose(
    tab: Int,
    isEditing: Boolean,
    onBackClick: () -> Unit,
    changeTab: Boolean,
    onTabSelected: (Int) -> Unit,
    isSaving: Boolean,
    canSave: Boolean,
    onSave: (Any?) -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Arguments go by position, so they must stay in the parameter order of SalaryOperationLayout;
    // swapping any of the four Booleans still compiles.
    SalaryOperationLayout(
        tab, isEditing, onBackClick, changeTab, onTabSelected, isSaving, canSave, onSave, content
    )
}

// Ignores the entered value and resets the number field to empty text.
private fun salaryDetailsTabNumberChanged(numberField: FieldStates, it: TextFieldValue) {
    salaryDetailsTabOnNumberChanged(numberField, TextFieldValue(""))
}
