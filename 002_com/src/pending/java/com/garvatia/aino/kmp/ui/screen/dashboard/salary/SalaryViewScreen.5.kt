package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.OperationSalaryRequest
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.LoadingView
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.component.PlatformPullToRefreshBox
import com.garvatia.aino.kmp.ui.component.EmptyDetailView
import com.garvatia.aino.kmp.ui.theme.icon.DotsTwoOutlineVerticalBold
import com.garvatia.aino.kmp.ui.utils.stringResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Overflow menu button in the app bar and the popup menu it opens.
@Composable
private fun AppBarMenu(isExporting: Boolean, menuItems: List<Any?>, showMenu: MutableState<Boolean>) {
  // The popup is placed inside this Box so it anchors to the menu button.
  Box(contentAlignment = Alignment.TopStart) {
    // The button shows a loading state while an export runs.
    AppBarButton(
        modifier = Modifier.testTag("salary-view-menu"),
        onClick = { showMenu.value = true },
        icon = DotsTwoOutlineVerticalBold,
        iconSize = 20.dp,
        isLoading = isExporting,
    )
    // Visibility follows showMenu, which the button sets and dismissal clears.
    MyPopupMenu(
        items = menuItems,
        expanded = showMenu.value,
        onDismissRequest = { showMenu.value = false },
    )
  }
}

@Composable
private fun AppBarContent(onBack: () -> Unit, isExporting: Boolean, menuItems: List<Any?>, showMenu: MutableState<Boolean>) {
  // The title joins two localized strings with a space.
  AppBar(
      title = "${stringResource(TextKey.display)} ${stringResource(TextKey.payroll)}",
      showNavigation = true,
      onNavigationClick = onBack,
      actions = { AppBarMenu(isExporting, menuItems, showMenu) },
  )
}

private fun launchPageScroll(coroutineScope: CoroutineScope, pagerState: PagerState, index: Int) {
  // animateScrollToPage suspends, so it runs in the caller's scope and this function returns
  // before the scroll ends.
  coroutineScope.launch { pagerState.animateScrollToPage(index) }
}

private fun selectRow(selectedRow: MutableState<Int?>, row: Int) {
  // Stores the tapped row's index. A null value means no row is selected.
  selectedRow.value = row
}

@Composable
private fun PagerScope.SalaryPagerPage(
    isRefreshing: Boolean,
    onRefresh: () -> Unit,
    record: OperationSalaryRequest?,
    isLoading: Boolean,
    onDocumentClick: (Long) -> Unit,
    selectedRow: MutableState<Int?>,
    page: Int,
) {
  PlatformPullToRefreshBox(
      modifier = Modifier.fillMaxSize(),
      isRefreshing = isRefreshing,
      onRefresh = onRefresh,
  ) {
    // Order matters: a null record shows the spinner only while loading, otherwise the empty view.
    // Page 0 shows details and every other page shows the employee list.
    when {
      record == null && isLoading -> LoadingView()
      record == null -> EmptyDetailView()
      page == 0 ->
          SalaryDetailsContent(record = record, isLoading = isLoading, onDocumentClick = onDocumentClick)
      else ->
          SalaryEmployeesContent(
              record = record,
              onRefresh = onRefresh,
              onRowClick = { row -> selectRow(selectedRow, row) },
          )
    }
  }
}
