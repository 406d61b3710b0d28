/*
 * Splits one combined contact-operation response into two view-model states. The contact goes to
 * contactDetailData and the product price list goes to productPriceListData, and both are tagged
 * with the response status. Error and Empty are copied to both states, while Loading only changes
 * contactDetailData.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.ContactOperationDataResponse
import com.garvatia.aino.data.model.ProductPriceListDataResponse
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

internal class ContactOperationDataCollector(
    private val viewModel: ContactViewModel
) : FlowCollector<State<ContactOperationDataResponse>> {
    override suspend fun emit(value: State<ContactOperationDataResponse>) {
        when (value) {
            is State.Success -> {
                // A Success whose data is null changes neither state, so both keep whatever they
                // held before.
                value.data?.let { data ->
                    viewModel.contactDetailData.value = State.Success(data.contact, value.status)
                    viewModel.productPriceListData.value = State.Success(
                        data = ProductPriceListDataResponse(data.productPriceList),
                        status = value.status
                    )
                    // The same price list is also passed to setProductPriceListItems, after both
                    // states have been set.
                    viewModel.setProductPriceListItems(data.productPriceList)
                }
            }
            is State.Error -> {
                viewModel.contactDetailData.value = State.Error(value.error)
                viewModel.productPriceListData.value = State.Error(value.error)
            }
            is State.Empty -> {
                viewModel.contactDetailData.value = State.Empty
                viewModel.productPriceListData.value = State.Empty
            }
            is State.Loading -> viewModel.contactDetailData.value = State.Loading
        }
    }
}
