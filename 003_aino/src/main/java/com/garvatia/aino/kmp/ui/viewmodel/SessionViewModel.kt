/*
 * Exposes a user's sessions to Compose UI: a paged session list, the current session's status and
 * the result of signing out another session. Each method launches a collection in viewModelScope
 * that copies every State the repository emits into an observable MutableState.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn

import com.garvatia.aino.data.model.CurrentSessionStatusResponse
import com.garvatia.aino.data.model.SessionIdRequest
import com.garvatia.aino.data.model.SessionItemResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.data.repository.UserRepository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class SessionViewModel(
    private val userRepository: UserRepository
) : ViewModel() {

    /**
     * cachedIn keeps loaded pages in viewModelScope, so collecting again after recomposition
     * reuses them instead of refetching.
     */
    val sessionDataPaging: Flow<PagingData<SessionItemResponse>> =
        userRepository.getSessionData().cachedIn(viewModelScope)

    /**
     * Starts as Loading, so the UI shows progress before loadCurrentSessionStatus is first called.
     */
    val currentSessionStatusData: MutableState<State<CurrentSessionStatusResponse>> =
        mutableStateOf<State<CurrentSessionStatusResponse>>(State.Loading)

    fun loadCurrentSessionStatus() {
        viewModelScope.launch {
            // onStart sets Loading before the first emission, so a reload replaces the previous
            // result.
            userRepository.getCurrentSessionStatus().onStart {
                currentSessionStatusData.value = State.Loading
            }.collect {
                currentSessionStatusData.value = it
            }
        }
    }

    /**
     * Starts as Empty rather than Loading, since no sign-out has been requested yet.
     */
    val signOutSessionData: MutableState<State<String>> = mutableStateOf<State<String>>(State.Empty)

    fun signOutSession(sessionIdRequest: SessionIdRequest) {
        viewModelScope.launch {
            userRepository.signOutOtherSession(sessionIdRequest).onStart {
                signOutSessionData.value = State.Loading
            }.collect {
                signOutSessionData.value = it
            }
        }
    }
}
