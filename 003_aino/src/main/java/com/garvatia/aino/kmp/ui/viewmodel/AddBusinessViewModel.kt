/*
 * Holds Compose-observable state for adding a business: the business types fetched from
 * UserRepository and the result of submitting a new business. Each call launches a coroutine in
 * viewModelScope. That coroutine sets its state to Loading when the repository flow starts, then
 * mirrors every emitted State. addBusinessData stays Empty until addBusiness runs and goes back to
 * Empty through clearBusinessOperations.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garvatia.aino.data.model.AddBusinessRequest
import com.garvatia.aino.data.model.BusinessTypeDataResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.data.repository.UserRepository
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class AddBusinessViewModel(
    private val userRepository: UserRepository
) : ViewModel() {

    val businessTypeData = mutableStateOf<State<BusinessTypeDataResponse>>(State.Loading)
    val businessTypeList = mutableStateListOf<SimpleListItem>()

    val addBusinessData = mutableStateOf<State<String>>(State.Empty)

    fun clearBusinessOperations() {
        addBusinessData.value = State.Empty
    }

    fun getBusinessTypeData() {
        viewModelScope.launch {

            userRepository.getBusinessTypeData().onStart {
                businessTypeData.value = State.Loading
            }.collect {
                businessTypeData.value = it
                // Only a Success rebuilds businessTypeList, replacing its old entries, so a
                // Loading or error emission leaves the previously loaded list in place.
                if (it is State.Success) {
                    businessTypeList.clear()
                    it.data!!.businessTypeList.forEach { item ->
                        businessTypeList.add(SimpleListItem(id = item.id, name = item.name))
                    }
                }
            }
        }
    }

    fun addBusiness(image: ByteArray?, addBusinessRequest: AddBusinessRequest) {
        viewModelScope.launch {
            userRepository.addBusiness(image, addBusinessRequest).onStart {
                addBusinessData.value = State.Loading
            }.collect {
                addBusinessData.value = it
            }
        }
    }

}
