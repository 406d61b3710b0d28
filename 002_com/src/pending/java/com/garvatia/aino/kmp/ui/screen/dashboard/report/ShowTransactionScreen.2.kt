package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.theme.icon.DotsTwoOutlineVerticalBold

@Composable
private fun AccountTransactionsMoreMenu(
    showMenu: MutableState<Boolean>,
    popupItems: List<PopUpMenuItem>,
    isLoading: Boolean,
) {
    Box(contentAlignment = Alignment.TopStart) {
        // Remembering the lambdas per showMenu keeps the same instance across recompositions, so
        // the button and menu don't receive a new callback each time.
        AppBarButton(
            onClick = remember(showMenu) { { showMenu.value = true } },
            isLoading = isLoading,
            icon = DotsTwoOutlineVerticalBold,
            iconSize = 20.dp,
        )

        // Visibility is driven only by showMenu, which the caller owns: the button opens the menu
        // and dismissing closes it.
        MyPopupMenu(
            items = popupItems,
            expanded = showMenu.value,
            onDismiss = remember(showMenu) { { showMenu.value = false } },
        )
    }
}
