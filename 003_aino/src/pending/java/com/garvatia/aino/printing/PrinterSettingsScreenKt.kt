package com.garvatia.aino.printing

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.EmptyView
import com.garvatia.aino.kmp.ui.component.LoadingView
import com.garvatia.aino.kmp.ui.component.ScrollLazyVerticalGrid
import com.garvatia.aino.kmp.ui.utils.stringResource
import kotlinx.coroutines.CoroutineScope

// Pager page body: page 0 shows the printer grid, any other page the default printer choices.
@Suppress("FunctionName", "KotlinRedundantDiagnosticSuppress")
@Composable
private fun printerPage(
  loadFailure: String?,
  catalog: DevicePrinters?,
  listColumns: Int,
  listState: LazyGridState,
  onEditPrinterClick: (DevicePrinter) -> Unit,
  defaultColumns: Int,
  scope: CoroutineScope,
  store: DevicePrinterStore,
  result: State<Result<DevicePrinters>?>,
  saving: MutableState<Boolean>,
  deleteVisible: MutableState<Boolean>,
  deleting: MutableState<Boolean>,
  error: MutableState<String?>,
  pagerScope: PagerScope,
  page: Int,
) {
  Column(
  modifier = Modifier.fillMaxSize(),
  verticalArrangement = Arrangement.Top,
  horizontalAlignment = Alignment.Start,
) {
  if (page == 0) {
    when {
      // A null result means loading has not finished, so this check must come before the failure
      // check.
      result.value == null -> LoadingView()
      // A failed load leaves this page blank.
      loadFailure != null -> {}
      catalog == null || catalog.printers.isEmpty() ->
        EmptyView(stringResource(TextKey.printer_empty))
      else -> ScrollLazyVerticalGrid(
        modifier = Modifier.fillMaxSize().testTag("printer-list"),
        columns = GridCells.Fixed(listColumns),
        state = listState,
        contentPadding = PaddingValues(start = 15.dp, top = 10.dp, end = 15.dp, bottom = 100.dp),
        horizontalArrangement = Arrangement.spacedBy(15.dp),
        verticalArrangement = Arrangement.spacedBy(15.dp),
        content = remember<LazyGridScope.() -> Unit>(catalog, onEditPrinterClick) {
          {
            // Keys come from printer ids, so row state follows a printer rather than its position;
            // ids must be unique, since a lazy grid rejects duplicate keys. idx + 1 is the 1-based
            // row number.
            items(catalog.printers.size, key = { i -> catalog.printers[i].id.id }) { idx ->
              PrinterRow(
                catalog.printers[idx],
                idx + 1,
                onEditPrinterClick,
                saving.value,
                deleteVisible.value,
                deleting.value,
                {
                  // One shared flag, so toggling from any row switches delete mode for every row.
                  deleteVisible.value = !deleteVisible.value
                },
              )
            }
          }
      },
      )
    }
  } else {
    when {
      result.value == null -> LoadingView()
      loadFailure != null -> {}
      // Unlike the grid page, an empty printer list still reaches PrinterDefaults; only a null
      // catalog shows nothing.
      catalog == null -> {}
      else -> {
        // Remembered on scope and store so PrinterDefaults gets the same callback across
        // recompositions; a null id is passed through unchanged.
        val onPrinterChange =
          remember(scope, store) {
          { usage: PrinterUsage, id: String? ->
            act(scope, saving, error) { store.setDefaultPrinter(usage, id) }
          }
        }
        PrinterDefaults(catalog, defaultColumns, saving.value, onPrinterChange)
      }
    }
  }
}
}
