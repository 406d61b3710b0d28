package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.ProductItemResponse
import com.garvatia.aino.data.model.ProductOperationDataResponse
import com.garvatia.aino.data.model.ProductOperationRequest
import com.garvatia.aino.data.model.ProductPriceListDataResponse
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

// Splits the combined operation response into the detail, price list and unit states.
private class ProductOperationCollector(private val viewModel: ProductViewModel) :
    FlowCollector<State<ProductOperationDataResponse>> {
    override suspend fun emit(value: State<ProductOperationDataResponse>) {
        when (value) {
            is State.Success -> {
                // A success without data writes nothing, so all three states keep their previous
                // values, including Loading.
                value.data?.let { data ->
                    viewModel.productDetailData.value = State.Success(data.product, value.status)
                    viewModel.productPriceListData.value =
                        State.Success(ProductPriceListDataResponse(data.productPriceList), value.status)
                    viewModel.productUnitData.value = State.Success(data.productUnits, value.status)
                    // The raw lists are also kept on the view model, apart from the wrapped states
                    // above.
                    viewModel.productPriceListItems = data.productPriceList
                    viewModel.productUnitSuggestions = data.productUnits
                }
            }

            is State.Error -> {
                // The same error goes to all three states, so every part of the screen fed by this
                // request shows the failure.
                viewModel.productDetailData.value = State.Error(value.error)
                viewModel.productPriceListData.value = State.Error(value.error)
                viewModel.productUnitData.value = State.Error(value.error)
            }

            is State.Loading -> {
                // Only the detail state is set here; the price list and unit states keep whatever
                // they last held.
                viewModel.productDetailData.value = State.Loading
            }

            is State.Empty -> {
                viewModel.productDetailData.value = State.Empty
                viewModel.productPriceListData.value = State.Empty
                viewModel.productUnitData.value = State.Empty
            }
        }
    }
}

private class ProductOperationLoading(private val viewModel: ProductViewModel) {
    suspend operator fun invoke(
        collector: FlowCollector<State<ProductOperationDataResponse>>
    ) {
        // All three states turn to Loading together, matching the three states the operation
        // collector later fills. The collector passed in receives nothing.
        viewModel.productDetailData.value = State.Loading
        viewModel.productPriceListData.value = State.Loading
        viewModel.productUnitData.value = State.Loading
    }
}

private class ProductDetailCollector(private val viewModel: ProductViewModel) :
    FlowCollector<State<ProductOperationRequest>> {
    override suspend fun emit(value: State<ProductOperationRequest>) {
        // Every state passes through unchanged, with no mapping of Success data.
        viewModel.productDetailData.value = value
    }
}

private class ProductDetailLoading(private val viewModel: ProductViewModel) {
    suspend operator fun invoke(
        collector: FlowCollector<State<ProductOperationRequest>>
    ) {
        viewModel.productDetailData.value = State.Loading
    }
}

// Keeps only the product part of the response; a success without data counts as empty.
private class ProductImagePreviewCollector(
    private val viewModel: ProductViewModel
) : FlowCollector<State<ProductOperationDataResponse>> {
    override suspend fun emit(value: State<ProductOperationDataResponse>) {
        // Error and Loading are rebuilt rather than passed on because the state type changes from
        // the full response to its product part.
        val mappedValue = when (value) {
            is State.Success -> value.data?.let {
                State.Success(it.product, value.status)
            } ?: State.Empty

            is State.Error -> State.Error(value.error)
            is State.Loading -> State.Loading
            is State.Empty -> State.Empty
        }
        viewModel.productImagePreviewData.value = mappedValue
    }
}

private class ProductImagePreviewLoading(private val viewModel: ProductViewModel) {
    suspend operator fun invoke(
        collector: FlowCollector<State<ProductOperationDataResponse>>
    ) {
        viewModel.productImagePreviewData.value = State.Loading
    }
}

private class ProductItemCollector(private val viewModel: ProductViewModel) :
    FlowCollector<State<ProductItemResponse>> {
    override suspend fun emit(value: State<ProductItemResponse>) {
        // Writes go to the backing field.
        viewModel._productItemData.value = value
    }
}

private class ProductItemLoading(private val viewModel: ProductViewModel) {
    suspend operator fun invoke(
        collector: FlowCollector<State<ProductItemResponse>>
    ) {
        viewModel._productItemData.value = State.Loading
    }
}

private class AddProductCollector(private val viewModel: ProductViewModel) :
    FlowCollector<State<IdResponse>> {
    override suspend fun emit(value: State<IdResponse>) {
        viewModel.addProductData.value = value
    }
}

private class AddProductLoading(private val viewModel: ProductViewModel) {
    suspend operator fun invoke(
        collector: FlowCollector<State<IdResponse>>
    ) {
        viewModel.addProductData.value = State.Loading
    }
}

private class EditProductCollector(private val viewModel: ProductViewModel) :
    FlowCollector<State<IdResponse>> {
    override suspend fun emit(value: State<IdResponse>) {
        viewModel.editProductData.value = value
    }
}

private class EditProductLoading(private val viewModel: ProductViewModel) {
    suspend operator fun invoke(
        collector: FlowCollector<State<IdResponse>>
    ) {
        viewModel.editProductData.value = State.Loading
    }
}

private class DeleteProductCollector(private val viewModel: ProductViewModel) :
    FlowCollector<State<String>> {
    override suspend fun emit(value: State<String>) {
        viewModel.deleteProductData.value = value
    }
}

private class DeleteProductLoading(private val viewModel: ProductViewModel) {
    suspend operator fun invoke(
        collector: FlowCollector<State<String>>
    ) {
        viewModel.deleteProductData.value = State.Loading
    }
}
