/*
 * Provides two fixed composables: one that draws nothing, and a sample that builds one invoice
 * from localized labels and shows it through InvoiceContent. The sample puts a one-element list
 * into a paging flow that emits once and collects it as lazy paging items. It passes those items
 * to InvoiceContent with a selection list that already holds id 1, the first value of the sample
 * invoice.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.paging.PagingData
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import com.garvatia.aino.data.model.InvoiceItemResponse
import com.garvatia.aino.data.model.InvoiceStatus
import com.garvatia.aino.data.model.InvoiceType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.utils.now
import io.github.kormium.decimal.Decimal
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

internal object ComposableSingletonsInvoiceScreenKt {
  /**
   * Renders nothing.
   */
  internal val `lambda_-1777358555`: @Composable () -> Unit = {
  }

  /**
   * Only the invoice list and the position lambda are kept across recompositions by remember,
   * while the paging flow and the selection list are created again on each run. The position
   * lambda ignores its Int argument and always returns the same items.
   */
  internal val lambda_1236798347: @Composable () -> Unit = {
    val sampleName: String = stringResource(TextKey.Name)
    val sampleGroup: String = stringResource(TextKey.Group)
    val sampleCountry: String = stringResource(TextKey.Country)
    val sampleCity: String = stringResource(TextKey.City)
    val sampleAddress: String = stringResource(TextKey.Address)
    val sampleProject: String = stringResource(TextKey.Project)
    val sampleDescription: String = stringResource(TextKey.Description)
    val list: MutableList<InvoiceItemResponse> = remember(
      sampleName, sampleGroup, sampleCountry, sampleCity, sampleAddress, sampleProject, sampleDescription
    ) {
      // The remember block is keyed on all seven strings, so the list is rebuilt only when one of
      // them changes. sampleCity fills two arguments in a row, and now is passed twice.
      mutableListOf(
        InvoiceItemResponse(1L, InvoiceType.SALE, 12345L, sampleName, sampleGroup, 5L, sampleCountry, sampleCity, sampleCity, sampleAddress, "+1 310-555-0123", "+1 310-555-6789", "90001", "", InvoiceStatus.DRAFT, 100L, 1001L, 5001L, now, "REF-2025-001", Decimal.of(1000L), Decimal.of(950L), Decimal.of(50L), Decimal.of(50L), Decimal.of(100L), Decimal.of(20L), Decimal.of(10L), now, sampleProject, sampleDescription, true, false, false)
      )
    }
    val pagingData: Flow<PagingData<InvoiceItemResponse>> = flowOf(PagingData.from(list))
    val items: LazyPagingItems<InvoiceItemResponse> = pagingData.collectAsLazyPagingItems()
    val position: (Int) -> LazyPagingItems<InvoiceItemResponse> = remember(items) {
      { items }
    }
    val selectedInvoiceIds: SnapshotStateList<Long> = mutableStateListOf(1L)
    InvoiceContent(items, position, selectedInvoiceIds)
  }
}
