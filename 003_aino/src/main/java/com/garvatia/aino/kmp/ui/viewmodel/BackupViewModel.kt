/*
 * Exposes one business's backups as three paged lists, one per backup type, and runs create,
 * delete and restore requests, publishing each outcome as Compose state. Every list watches
 * businessId through snapshotFlow, so assigning a new id restarts all three repository queries,
 * flatMapLatest drops the query for the old id, and cachedIn keeps loaded pages in viewModelScope.
 * Each action launches a coroutine, sets its state to Loading when the repository flow starts,
 * then stores each State it emits. The actions take their own business id and do not read
 * businessId.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.garvatia.aino.data.model.BackupIdRequest
import com.garvatia.aino.data.model.BackupItemResponse
import com.garvatia.aino.data.model.BackupType
import com.garvatia.aino.data.model.RestoreBackupRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.data.repository.UserRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class BackupViewModel(private val userRepository: UserRepository) : ViewModel() {

    /**
     * Starts at 0, and snapshotFlow emits the current value on first collection, so every list
     * first queries with id 0 until a real id is assigned.
     */
    val businessId: MutableState<Long> = mutableLongStateOf(0)


    // ============================================================================
    // Pageable Data Fetching
    // ============================================================================
    val userBackupDataPaging: Flow<PagingData<BackupItemResponse>> =
        snapshotFlow { businessId.value }
            .flatMapLatest { userRepository.getBackupData(businessId.value, BackupType.USER) }
            .cachedIn(viewModelScope)

    /**
     * Works like the user list but requests BackupType.DAILY for the same id.
     */
    val dailyBackupDataPaging: Flow<PagingData<BackupItemResponse>> =
        snapshotFlow { businessId.value }
            .flatMapLatest { userRepository.getBackupData(businessId.value, BackupType.DAILY) }
            .cachedIn(viewModelScope)

    val financialBackupDataPaging: Flow<PagingData<BackupItemResponse>> =
        snapshotFlow { businessId.value }
            .flatMapLatest { userRepository.getBackupData(businessId.value, BackupType.FINANCIAL) }
            .cachedIn(viewModelScope)

    // ============================================================================
    // Actions & Mutations
    // ============================================================================

    fun deleteBackup(businessId: Long, backupIdRequest: BackupIdRequest) {
        viewModelScope.launch {
            // Writes deleteBackupData, which is declared below but initialized when the object is
            // built, so it exists before any call.
            userRepository.deleteBackup(businessId, backupIdRequest)
                .onStart { deleteBackupData.value = State.Loading }
                .collect { deleteBackupData.value = it }
        }
    }

    // State for user backup creation
    val createBackupData = mutableStateOf<State<String>>(State.Empty)

    fun userBackup(businessId: Long) {
        // A second call while one is running launches another coroutine, and both write
        // createBackupData, so whichever emits last sets the final state.
        viewModelScope.launch {
            userRepository.userBackup(businessId)
                .onStart { createBackupData.value = State.Loading }
                .collect { createBackupData.value = it }
        }
    }

    val deleteBackupData = mutableStateOf<State<String>>(State.Empty)

    // State for restore backup
    val restoreBackupData = mutableStateOf<State<String>>(State.Empty)

    fun restoreBackup(businessId: Long, restoreBackupRequest: RestoreBackupRequest) {
        viewModelScope.launch {
            // Loading shows only once this flow is collected; the repository's emitted States then
            // replace it in order.
            userRepository.restoreBackup(businessId, restoreBackupRequest)
                .onStart { restoreBackupData.value = State.Loading }
                .collect { restoreBackupData.value = it }
        }
    }
}
