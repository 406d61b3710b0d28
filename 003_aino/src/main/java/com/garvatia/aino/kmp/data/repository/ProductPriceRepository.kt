/*
 * Declares product price operations: a paged price list plus add, edit and delete calls that each
 * emit State results.
 */
package com.garvatia.aino.kmp.data.repository

import androidx.paging.PagingData
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.ProductPriceIdRequest
import com.garvatia.aino.data.model.ProductPriceListItemResponse
import com.garvatia.aino.data.model.ProductPriceListRequest
import com.garvatia.aino.data.model.ProductPriceOperationRequest
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.Flow

interface ProductPriceRepository {
    fun getProductPriceData(productPriceListRequest: ProductPriceListRequest): Flow<PagingData<ProductPriceListItemResponse>>
    fun addProductPrice(request: ProductPriceOperationRequest): Flow<State<IdResponse>>
    /**
     * Add and edit take the same request type and both answer with an IdResponse. Delete takes
     * only an id request and returns a String.
     */
    fun editProductPrice(request: ProductPriceOperationRequest): Flow<State<IdResponse>>
    fun deleteProductPrice(request: ProductPriceIdRequest): Flow<State<String>>
}
