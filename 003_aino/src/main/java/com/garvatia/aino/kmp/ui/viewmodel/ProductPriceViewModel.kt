/*
 * Holds the product price screen's state: a paged list flow and one Compose-observable state for
 * each write operation. Each add, edit or delete call launches a coroutine in viewModelScope and
 * builds a request. It then copies the repository flow into its state, first Loading, then each
 * emitted value. clearOperations puts all three states back to Empty.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.ProductPriceIdRequest
import com.garvatia.aino.data.model.ProductPriceListItemResponse
import com.garvatia.aino.data.model.ProductPriceListRequest
import com.garvatia.aino.data.model.ProductPriceOperationRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.data.repository.ProductPriceRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class ProductPriceViewModel(private val productPriceRepository: ProductPriceRepository) :
    ViewModel() {

    /**
     * Built once, when the view model is created, from a request with both arguments null.
     * cachedIn keeps loaded pages in viewModelScope, so new collectors reuse them instead of
     * reloading.
     */
    val productPriceDataPaging: Flow<PagingData<ProductPriceListItemResponse>> =
        productPriceRepository.getProductPriceData(ProductPriceListRequest(null, null))
            .cachedIn(viewModelScope)

    /**
     * Starts Empty and is written only by addProductPrice and clearOperations.
     */
    val addProductPriceData: MutableState<State<IdResponse>> = mutableStateOf<State<IdResponse>>(State.Empty)

    val editProductPriceData: MutableState<State<IdResponse>> = mutableStateOf<State<IdResponse>>(State.Empty)

    val deleteProductPriceData: MutableState<State<String>> = mutableStateOf<State<String>>(State.Empty)

    /**
     * Each call launches its own coroutine, so two quick calls collect at the same time and the
     * state shows whichever flow emits last.
     */
    fun addProductPrice(name: String) {
        viewModelScope.launch {
            val request = ProductPriceOperationRequest(
                name = name.trim()
            )
            productPriceRepository.addProductPrice(request)
                .onStart {
                    addProductPriceData.value = State.Loading
                }.collect {
                    addProductPriceData.value = it
                }
        }
    }

    fun editProductPrice(productPriceId: Long, name: String) {
        viewModelScope.launch {
            // Uses the same request type as add, with productPriceId also set.
            val request = ProductPriceOperationRequest(
                productPriceId = productPriceId,
                name = name.trim()
            )
            productPriceRepository.editProductPrice(request)
                .onStart {
                    editProductPriceData.value = State.Loading
                }.collect {
                    editProductPriceData.value = it
                }
        }
    }

    fun deleteProductPrice(productPriceId: Long) {
        viewModelScope.launch {
            val request = ProductPriceIdRequest(productPriceId)
            productPriceRepository.deleteProductPrice(request)
                .onStart {
                    deleteProductPriceData.value = State.Loading
                }.collect {
                    deleteProductPriceData.value = it
                }
        }
    }

    /**
     * Only resets the states. Coroutines that are still collecting keep running, so a later
     * emission can replace Empty.
     */
    fun clearOperations() {
        addProductPriceData.value = State.Empty
        editProductPriceData.value = State.Empty
        deleteProductPriceData.value = State.Empty
    }
}
