package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.SlidersHorizontal
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.theme.icon.DotsTwoOutlineVerticalBold
import com.garvatia.aino.kmp.ui.viewmodel.CapitalStatementReportViewModel
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun CapitalStatementScreen(
    screen: SubMenu.CapitalStatement,
    navigateTo: (Screen) -> Unit,
    onBackPress: (item: ScreenType) -> Unit
) {
    val viewModel = koinViewModel<CapitalStatementReportViewModel>()
    val configuration = LocalConfiguration.current
    // Compact layout applies at widths of 600dp and below; exactly 600dp still counts as compact.
    val isCompactWidth = configuration.screenWidthDp <= 600
    val currentSort by viewModel.currentSort.collectAsState()
    val showMenu = remember { mutableStateOf(false) }
    val showCompactFilters = remember { mutableStateOf(false) }
    val datePickerExpanded = remember { mutableStateOf(false) }
    val isExcelLoading = remember { mutableStateOf(false) }
    // A non-null value means a print is in progress; null means idle.
    val isPrintLoading = remember { mutableStateOf<String?>(null) }
    val showFilterSheet = remember { mutableStateOf(false) }
    val showSort = remember { mutableStateOf(false) }
    val topFilters = remember { mutableStateOf<CapitalStatementReportGenericFilter?>(null) }

    // Rebuilt on every recomposition, so each item's isLoading follows the current state values.
    val popupMenuItems = listOf(
        PopUpMenuItem(
            title = stringResource(Res.string.excel),
            textColor = Color.Black,
            contentPadding = PaddingValues(horizontal = 20.dp),
            leadingIcon = PSfImages.imgCsvIcon,
            leadingIconSize = Pair(20, 20),
            itemHeight = 50.dp,
            isLoading = isExcelLoading.value,
            onItemClick = { viewModel.saveStatement() }
        ),
        PopUpMenuItem(
            title = stringResource(Res.string.print),
            textColor = Color.Black,
            contentPadding = PaddingValues(horizontal = 20.dp),
            leadingIcon = PSfDrawableResource.PrintOutline,
            itemHeight = 50.dp,
            isLoading = isPrintLoading.value != null,
            onItemClick = { viewModel.createPrintPdf() }
        )
    )

    // The tooltip needs both the flag and compact width, so a widening screen hides it even while
    // showCompactFilters is still true.
    RightAlignedTooltipMobile(
        showTooltip = showCompactFilters.value && isCompactWidth,
        onDismissRequest = { showCompactFilters.value = false },
        content = {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The filter button and its content exist only in the compact layout; wider
                // layouts show just the menu button.
                if (isCompactWidth) {
                    Box(
                        contentAlignment = Alignment.TopStart
                    ) {
                        AppBarButton(
                            onClick = { showCompactFilters.value = true },
                            imageVector = PhosphorIcons.Bold.SlidersHorizontal,
                            size = 18.dp
                        )
                        // Components in this block that use the theme's extraSmall shape get 20dp
                        // rounded corners; the other shapes are kept from the current theme.
                        MaterialTheme(
                            shapes = MaterialTheme.shapes.copy(
                                extraSmall = RoundedCornerShape(20.dp)
                            )
                        ) {
                            // The mutable state holders are passed as-is so the content can read
                            // and set them directly.
                            CapitalStatementScreenContent(
                                showCompactFilters = showCompactFilters,
                                datePickerExpanded = datePickerExpanded,
                                businessValue = screen.businessValue,
                                viewModel = viewModel,
                                showFilterSheet = showFilterSheet,
                                showSort = showSort,
                                currentSort = currentSort,
                                topFilters = topFilters
                            )
                        }
                    }
                }

                Box(
                    contentAlignment = Alignment.TopStart
                ) {
                    // The menu button shows loading while either the Excel export or a print is in
                    // progress.
                    AppBarButton(
                        onClick = { showMenu.value = true },
                        imageVector = DotsTwoOutlineVerticalBold,
                        size = 20.dp,
                        isLoading = isExcelLoading.value || isPrintLoading.value != null
                    )
                    MyPopupMenu(
                        menuItems = popupMenuItems,
                        expanded = showMenu.value,
                        onDismissRequest = { showMenu.value = false })
                }
            }
        }
    )
}
