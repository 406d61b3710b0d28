package com.garvatia.aino.kmp.ui.viewmodel

import androidx.paging.PagingData
import com.garvatia.aino.data.model.ContactProductTradeItemResponse
import com.garvatia.aino.data.model.ContactProductTradeListRequest
import io.github.kormium.decimal.Decimal
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class ContactProductTradeFlow(private val viewModel: ContactViewModel) {

    /**
     * Clears only productTradePurchase and productTradeSale; copy leaves the transaction totals intact.
     */
    suspend operator fun invoke(
        collector: FlowCollector<PagingData<ContactProductTradeItemResponse>>,
        request: ContactProductTradeListRequest
    ) {
        // Reset the product trade totals before a new request is loaded
        viewModel.viewTotals.value = viewModel.viewTotals.value.copy(
            productTradePurchase = Decimal.ZERO, productTradeSale = Decimal.ZERO
        )
        // emitAll suspends until the repository flow ends, so the reset must stay above it.
        return collector.emitAll(
            viewModel.contactRepository.getContactProductTradeList(
                request,
                ContactViewModelContactProductTradeDataPaging2_1(viewModel)
            )
        )
    }
}
