package com.garvatia.aino.kmp.ui.viewmodel

import androidx.paging.PagingData
import com.garvatia.aino.data.model.ContactTransactionItemResponse
import com.garvatia.aino.data.model.ContactTransactionListRequest
import io.github.kormium.decimal.Decimal
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class ContactTransactionFlow(private val viewModel: ContactViewModel) {

    /**
     * Clears only transactionDebtor and transactionCreditor; copy leaves the product trade totals intact.
     */
    suspend operator fun invoke(
        collector: FlowCollector<PagingData<ContactTransactionItemResponse>>,
        request: ContactTransactionListRequest
    ) {
        // Reset the transaction totals before a new request is loaded
        viewModel.viewTotals.value = viewModel.viewTotals.value.copy(
            transactionDebtor = Decimal.ZERO, transactionCreditor = Decimal.ZERO
        )
        // emitAll suspends until the repository flow ends, so the reset must stay above it.
        return collector.emitAll(
            viewModel.contactRepository.getContactTransactionList(
                request,
                ContactViewModelContactTransactionDataPaging2_1(viewModel)
            )
        )
    }
}
