/*
 * Declares a serializable record that pairs a type string with optional add or edit requests for
 * receives and payments.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cashflow

import com.garvatia.aino.data.model.AddPaymentRequest
import com.garvatia.aino.data.model.AddReceiveRequest
import com.garvatia.aino.data.model.EditPaymentRequest
import com.garvatia.aino.data.model.EditReceiveRequest
import kotlinx.serialization.Serializable

/**
 * Every request field defaults to null, so a snapshot can hold any combination of them, and
 * private keeps it inside this file.
 */
@Serializable
private data class CashFlowBaselineSnapshot(
    val type: String,
    val addReceiveRequest: AddReceiveRequest? = null,
    val editReceiveRequest: EditReceiveRequest? = null,
    val addPaymentRequest: AddPaymentRequest? = null,
    val editPaymentRequest: EditPaymentRequest? = null,
)
