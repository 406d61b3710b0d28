/*
 * Declares description operations as Flows: listing comes either as a paged stream or as one
 * State-wrapped response, while add and delete each return a single State result.
 */
package com.garvatia.aino.kmp.data.repository

import androidx.paging.PagingData
import com.garvatia.aino.data.model.DescriptionIdRequest
import com.garvatia.aino.data.model.DescriptionItemResponse
import com.garvatia.aino.data.model.DescriptionListDataResponse
import com.garvatia.aino.data.model.DescriptionListRequest
import com.garvatia.aino.data.model.DescriptionOperationRequest
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.Flow

interface DescriptionRepository {
    /**
     * Both list calls use a default DescriptionListRequest() when the caller passes none.
     */
    fun getDescriptionData(request: DescriptionListRequest = DescriptionListRequest()): Flow<PagingData<DescriptionItemResponse>>
    fun getDescriptionList(request: DescriptionListRequest = DescriptionListRequest()): Flow<State<DescriptionListDataResponse>>
    fun addDescription(request: DescriptionOperationRequest): Flow<State<IdResponse>>
    fun deleteDescription(request: DescriptionIdRequest): Flow<State<String>>
}
