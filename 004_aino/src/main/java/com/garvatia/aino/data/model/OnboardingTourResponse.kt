/*
 * Serializable onboarding tour state: a status plus six task flags. Any JSON key that is absent
 * falls back to its default, DISABLED or false. The two derived properties turn this into tour
 * visibility and progress.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OnboardingTourResponse(
    @SerialName("status") val status: OnboardingTourStatus = OnboardingTourStatus.DISABLED,
    @SerialName("has_contact") val hasContact: Boolean = false,
    @SerialName("has_shareholder") val hasShareholder: Boolean = false,
    @SerialName("has_product_or_service") val hasProductOrService: Boolean = false,
    @SerialName("has_bank_or_cash") val hasBankOrCash: Boolean = false,
    @SerialName("has_opening_balance") val hasOpeningBalance: Boolean = false,
    @SerialName("has_sale_invoice") val hasSaleInvoice: Boolean = false
) {
    /**
     * True only for NOT_STARTED and STARTED, so DISABLED, DISMISSED and COMPLETED all hide the
     * tour.
     */
    val shouldShow: Boolean
        get() = status == OnboardingTourStatus.NOT_STARTED ||
            status == OnboardingTourStatus.STARTED

    /**
     * Counts the true flags among the six, so the result ranges from 0 to 6; for example, only
     * contact and sale invoice set gives 2.
     */
    val completedTaskCount: Int
        get() = listOf(
            hasContact,
            hasShareholder,
            hasProductOrService,
            hasBankOrCash,
            hasOpeningBalance,
            hasSaleInvoice
        ).count { completed -> completed }
}
