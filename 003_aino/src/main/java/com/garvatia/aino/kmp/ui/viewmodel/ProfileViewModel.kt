/*
 * Loads the user's profile from the repository into Compose state. Each emitted result replaces
 * userInformation, and success results also seed the four editable field states.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.UserInformationResponse
import com.garvatia.aino.kmp.data.repository.UserRepository
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class ProfileViewModel(
    private val userRepository: UserRepository
) : ViewModel() {
    val userInformation: MutableState<State<UserInformationResponse>> = mutableStateOf(State.Loading)
    var firstName = mutableStateOf("")
    var lastName = mutableStateOf("")
    var countryCode = mutableStateOf("")
    var phone = mutableStateOf("")


    /**
     * Each call starts a new collection without cancelling earlier ones, so overlapping calls can
     * interleave their writes.
     */
    fun getAccountData() {
        viewModelScope.launch {
            userRepository.getUserInformation()
                .onStart { userInformation.value = State.Loading }
                .collect { response ->
                    userInformation.value = response
                    // Only success overwrites the fields, so a Loading or failed result keeps
                    // whatever the fields currently hold.
                    if (response is State.Success) {
                        val data = response.data!!
                        firstName.value = data.firstName
                        lastName.value = data.lastName
                        countryCode.value = data.countryCode
                        phone.value = data.phone
                    }
                }
        }
    }
}
