package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.SlidersHorizontal
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.InvoiceSummaryByContactOrderColumn
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.theme.icon.DotsTwoOutlineVerticalBold
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceSummaryByContactViewModel

// Action row: an optional compact filter button with its filter content,
// and a menu button with its popup menu.
@Composable
private fun InvoiceSummaryByContactScreenTopBar(
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<Pair<PrintDocType, PrintFormat>?>,
    popupMenuItems: List<PopUpMenuItem>,
    showMenu: MutableState<Boolean>,
    isCompactWidth: Boolean,
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: InvoiceSummaryByContactViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    sortOptions: List<InvoiceSummaryByContactOrderColumn>,
    currentSort: InvoiceSummaryByContactOrderColumn,
    topFilters: MutableState<TopFiltersInvoiceSummaryByContactContactResponse?>,
    invoiceType: MutableState<DocumentType>,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {

        // The filter button appears only on compact widths.
        if (isCompactWidth) {
            Box(contentAlignment = Alignment.TopStart) {
                // The click lambda is remembered with no keys, so it keeps the state object from
                // the first composition and stays the same instance across recompositions.
                AppBarButton(
                    icon = PhosphorIcons.Bold.SlidersHorizontal,
                    size = 18.dp,
                    onClick = remember { { showCompactFilters.value = true } }
                )

                // Material 3 dropdown menus take their shape from extraSmall, so this override
                // gives any such menu inside the filter content 20dp corners, while the outer
                // theme stays unchanged.
                MaterialTheme(
                    shapes = MaterialTheme.shapes.copy(extraSmall = RoundedCornerShape(20.dp))
                ) {
                    InvoiceSummaryByContactScreenFilterContent(
                        showCompactFilters,
                        datePickerExpanded,
                        businessValue,
                        viewModel,
                        showFilterSheet,
                        showSort,
                        sortOptions,
                        currentSort,
                        topFilters,
                        invoiceType
                    )
                }
            }
        }

        // Putting the button and popup in one Box anchors the popup to the button.
        Box(contentAlignment = Alignment.TopStart) {
            // The button shows loading while an Excel export runs or while a print is pending,
            // which is when isPrintLoading holds a document type and format pair.
            AppBarButton(
                icon = DotsTwoOutlineVerticalBold,
                size = 20.dp,
                isLoading = isExcelLoading.value || isPrintLoading.value != null,
                onClick = remember {
                    {
                        showMenu.value = true
                    }
                }
            )
            // The menu shows while showMenu is true. Dismissing clears it, so the next click can
            // open the menu again.
            MyPopupMenu(
                popupMenuItems = popupMenuItems,
                isShowMenu = showMenu.value,
                onDismiss = remember {
                    {
                        showMenu.value = false
                    }
                },
            )
        }
    }
}
