package com.garvatia.aino.kmp.ui.screen.dashboard.cheque

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.MicrosoftExcelLogo
import com.adamglin.phosphoricons.regular.Printer
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.theme.icon.DotsTwoOutlineVerticalBold
import com.garvatia.aino.kmp.ui.utils.stringResource

// Menu of the cheque list: the print and Excel export entries, the more button
// and the popup that holds them.
@Composable
private fun ChequeMoreActions(
    canPrintCheque: Boolean,
    showPrintBottomSheet: MutableState<Boolean>,
    currentChequeList: LazyPagingItems<ChequeModel>?,
    mySnackBar: StackedSnakbarHostState,
    emptyListExportWarning: String,
    canExportExcelCheque: Boolean,
    onExportExcelClick: () -> Unit,
    moreButtonLoading: Boolean,
    showMenu: MutableState<Boolean>,
) {
    // Kept with remember so the offset survives recomposition; starting at 0f leaves the button at
    // its normal place.
    val offsetX = remember { Animatable(0f) }

    // Both items are rebuilt on every recomposition, so titles and colours follow the current
    // language and theme.
    val more = PopUpMenuItem(
        id = 1,
        action = PopUpItem.EXPORT_AND_PRINT,
        title = stringResource(TextKey.export_and_print),
        icon = PhosphorIcons.Regular.Printer,
        contentColor = MaterialTheme.colorScheme.onSurface,
        backgroundColor = MaterialTheme.colorScheme.onSurface,
        disable = canPrintCheque,
        onClick = {
            if ((currentChequeList?.itemCount ?: 0) == 0) {
                // A null paging list counts as zero items, so a missing list and an empty one both
                // get the same short warning.
                mySnackBar.showWarningSnackbar(
                    message = emptyListExportWarning,
                    duration = StackedSnackbarDuration.Short
                )
            } else {
                // The print sheet opens only when at least one item is in the list.
                showPrintBottomSheet.value = true
            }
        }
    )

    val export = PopUpMenuItem(
        id = 2,
        action = PopUpItem.EXPORT_TO_EXCEL,
        title = stringResource(TextKey.export_to_excel),
        icon = PhosphorIcons.Regular.MicrosoftExcelLogo,
        contentColor = MaterialTheme.colorScheme.onSurface,
        backgroundColor = MaterialTheme.colorScheme.onSurface,
        disable = canExportExcelCheque,
        onClick = {
            if ((currentChequeList?.itemCount ?: 0) == 0) {
                mySnackBar.showWarningSnackbar(
                    message = emptyListExportWarning,
                    duration = StackedSnackbarDuration.Short
                )
            } else {
                // Same guard as the print entry: the export callback never runs on an empty or
                // null list.
                onExportExcelClick()
            }
        }
    )

    val menuItems = mutableListOf(
        more,
        export,
    )

    Box {
        // The button only sets showMenu; closing it is left to the popup's dismiss callback.
        AppBarButton(
            modifier = Modifier.offset(x = offsetX.value.dp),
            containerColor = MaterialTheme.colorScheme.surfaceContainer,
            contentColor = MaterialTheme.colorScheme.onSurface,
            onClick = {
                showMenu.value = true
            },
            icon = DotsTwoOutlineVerticalBold,
            iconSize = 20.dp,
            isLoading = moreButtonLoading,
        )

        // Visibility is driven by showMenu, which the caller owns, so the caller can also close
        // the menu.
        MyPopupMenu(
            items = menuItems,
            expanded = showMenu.value,
            onDismissRequest = {
                showMenu.value = false
            }
        )
    }
}
