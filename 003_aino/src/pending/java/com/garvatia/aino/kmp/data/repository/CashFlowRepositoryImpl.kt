package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.CashFlowDirection

private val CashFlowDirection.storagePrefix: String
    get() = when (this) {
        CashFlowDirection.RECEIVE -> "receive"
        CashFlowDirection.PAYMENT -> "payment"
    }
