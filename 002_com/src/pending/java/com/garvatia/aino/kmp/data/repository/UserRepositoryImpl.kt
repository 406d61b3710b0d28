package com.garvatia.aino.kmp.data.repository

import androidx.paging.Pager
import androidx.paging.PagingData
import com.garvatia.aino.data.model.BusinessItemResponse
import com.garvatia.aino.data.model.BusinessListDataResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.paging.BusinessPagingSource
import com.garvatia.aino.data.remote.api.UserApiService
import com.garvatia.aino.extetion.unknownError
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.flow.Flow

class UserRepositoryImpl(
    private val userApiService: UserApiService
) : UserRepository {
    companion object {
        private const val BUSINESS_LOOKUP_PAGE_SIZE = 200
    }

    override fun getBusinessData(): Flow<PagingData<BusinessItemResponse>> {
        return Pager(
            config = serverPagingConfig(),
            pagingSourceFactory = { BusinessPagingSource(userApiService) }
        ).flow
    }

    // Walks the business list page by page until the id is found, a page comes back short,
    // or a page brings no business that was not already seen.
    override suspend fun findBusiness(businessId: Long): BusinessItemResponse? {
        // Non-positive ids return null without any request.
        if (businessId <= 0L) return null

        var page = 1
        val seenBusinessIds = mutableSetOf<Long>()
        while (true) {
            val response: HttpResponse = userApiService.getBusinessData(page, BUSINESS_LOOKUP_PAGE_SIZE)
            // Any non-OK status throws instead of returning null, so a failed request is never
            // taken for "not found".
            if (response.status != HttpStatusCode.OK) {
                throw unknownError.toThrowable()
            }

            val data = response.body<BusinessListDataResponse>()
            data.businessList.firstOrNull { it.id == businessId }?.let { return it }

            // Set.add is true only for an unseen id, so this ends the walk when a page adds
            // nothing new, which keeps a server repeating pages from looping forever. An empty
            // page also ends it.
            if (data.businessList.none { seenBusinessIds.add(it.id) } ||
                data.businessList.size < BUSINESS_LOOKUP_PAGE_SIZE
            ) {
                return null
            }

            page++
        }
    }
}
