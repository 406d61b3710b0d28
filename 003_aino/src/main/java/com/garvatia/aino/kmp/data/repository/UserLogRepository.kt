/*
 * Declares the paged user log listing, built from a UserLogListRequest and returned as a Flow of
 * PagingData.
 */
package com.garvatia.aino.kmp.data.repository

import androidx.paging.PagingData

import com.garvatia.aino.data.model.UserLogItemResponse
import com.garvatia.aino.data.model.UserLogListRequest

import kotlinx.coroutines.flow.Flow

interface UserLogRepository {
    fun getUserLogData(userLogListRequest: UserLogListRequest): Flow<PagingData<UserLogItemResponse>>
}
