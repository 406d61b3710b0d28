/*
 * Zeroes the view model's other-section debtor and creditor totals, then streams the paged
 * other-item list for the request into the receiving collector.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.paging.PagingData
import com.garvatia.aino.data.model.ContactOtherItemResponse
import com.garvatia.aino.data.model.ContactOtherListRequest
import io.github.kormium.decimal.Decimal
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal suspend fun FlowCollector<PagingData<ContactOtherItemResponse>>.contactOtherListLatest(
    viewModel: ContactViewModel, request: ContactOtherListRequest
) {
    // copy keeps the transaction and product totals and zeroes only the two other-section sums, so
    // sums from an earlier request are cleared before any new page arrives.
    viewModel.viewTotals.value = viewModel.viewTotals.value.copy(
        otherDebtor = Decimal.ZERO, otherCreditor = Decimal.ZERO
    )
    emitAll(
        viewModel.contactRepository
            .getContactOtherList(
                request, ContactViewModelContactOtherDataPaging2_1(viewModel)
            )
    )
}
