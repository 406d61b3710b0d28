/*
 * Declares reading the shareholder list and editing shareholders, each returned as a Flow of
 * State.
 */
package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.EditShareholderRequest
import com.garvatia.aino.data.model.ShareholderListDataResponse
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.Flow

interface ShareholderRepository {
    fun getShareholderList(): Flow<State<ShareholderListDataResponse>>
    fun editShareholders(request: EditShareholderRequest): Flow<State<String>>
}
