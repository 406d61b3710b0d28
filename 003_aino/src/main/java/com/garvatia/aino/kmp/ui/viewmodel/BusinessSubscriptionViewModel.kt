/*
 * Drives a business subscription flow through four Compose state holders, each fed by collecting a
 * repository Flow in viewModelScope. Each request method cancels its own previous job before
 * launching a new one, so only the latest call per operation writes its state. onStart sets
 * Loading before the first emission. resetPaymentState clears the three payment-related states but
 * leaves subscriptionData alone.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garvatia.aino.data.model.AddSubscriptionRequest
import com.garvatia.aino.data.model.BusinessSubscriptionDataResponse
import com.garvatia.aino.data.model.CheckDiscountRequest
import com.garvatia.aino.data.model.DiscountResultResponse
import com.garvatia.aino.data.model.Gateway
import com.garvatia.aino.data.model.MarketPaymentRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.SubscriptionOrderResponse
import com.garvatia.aino.kmp.data.repository.UserRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.onStart

class BusinessSubscriptionViewModel(
    private val userRepository: UserRepository
) : ViewModel() {

    /**
     * Starts as Loading rather than Empty, so it reads as Loading even before loadSubscriptions is
     * first called.
     */
    val subscriptionData = mutableStateOf<State<BusinessSubscriptionDataResponse>>(State.Loading)
    val addSubscribeData = mutableStateOf<State<SubscriptionOrderResponse>>(State.Empty)
    val checkDiscountData = mutableStateOf<State<DiscountResultResponse>>(State.Empty)
    val marketPaymentData = mutableStateOf<State<String>>(State.Empty)

    /**
     * Each job is paired with one state field; keeping it lets a later call cancel the earlier
     * collection.
     */
    private var subscriptionJob: Job? = null
    private var addSubscriptionJob: Job? = null
    private var checkDiscountJob: Job? = null
    private var marketPaymentJob: Job? = null

    fun loadSubscriptions(businessId: Long) {
        // Calling loadSubscriptions(1) then loadSubscriptions(2) quickly cancels the first
        // collection, so business 1's result never overwrites business 2's.
        subscriptionJob?.cancel()
        subscriptionJob = viewModelScope.launch {
            userRepository.getBusinessSubscriptions(businessId)
                .onStart { subscriptionData.value = State.Loading }
                .collect { subscriptionData.value = it }
        }
    }

    fun addSubscription(businessId: Long, addSubscribeRequest: AddSubscriptionRequest) {
        addSubscriptionJob?.cancel()
        addSubscriptionJob = viewModelScope.launch {
            userRepository.addSubscription(businessId, addSubscribeRequest)
                .onStart { addSubscribeData.value = State.Loading }
                .collect { addSubscribeData.value = it }
        }
    }

    fun checkDiscount(businessId: Long, checkDiscountRequest: CheckDiscountRequest) {
        checkDiscountJob?.cancel()
        checkDiscountJob = viewModelScope.launch {
            userRepository.checkDiscount(businessId, checkDiscountRequest)
                .onStart { checkDiscountData.value = State.Loading }
                .collect { checkDiscountData.value = it }
        }
    }

    /**
     * The gateway is passed to the repository unchanged; this call is cancelled by both a repeat
     * call and resetPaymentState.
     */
    fun verifyMarketPayment(gateway: Gateway, marketPaymentRequest: MarketPaymentRequest) {
        marketPaymentJob?.cancel()
        marketPaymentJob = viewModelScope.launch {
            userRepository.verifyMarketPayment(gateway, marketPaymentRequest)
                .onStart { marketPaymentData.value = State.Loading }
                .collect { marketPaymentData.value = it }
        }
    }

    fun resetPaymentState() {
        // Jobs are cancelled before the states are cleared, so a pending collect cannot write a
        // result back over Empty after the reset.
        addSubscriptionJob?.cancel()
        checkDiscountJob?.cancel()
        marketPaymentJob?.cancel()
        addSubscribeData.value = State.Empty
        checkDiscountData.value = State.Empty
        marketPaymentData.value = State.Empty
    }
}
