package com.garvatia.aino.kmp.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface Routes {

    /**
     * The "printer_id" key survives renaming printerId; the null default lets this route open
     * without a printer.
     */
    @Serializable
    data class OperationPrinter(
        @SerialName("printer_id")
        val printerId: String? = null
    ) : Routes

    @Serializable
    data class DialogOperationPrinter(
        @SerialName("printer_id")
        val printerId: String? = null
    ) : Routes

    @Serializable
    data object FinancialSetting : Routes

    @Serializable
    data object NotificationSetting : Routes

    @Serializable
    data object CloseFinancialYear : Routes

    @Serializable
    data object Shareholder : Routes
}
