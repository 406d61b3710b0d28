package com.garvatia.aino.kmp.navigation

import kotlinx.serialization.Serializable

@Serializable
sealed interface Routes {
    @Serializable
    data object Splash : Routes

    /**
     * All three strings are serialized with the route, so any change to these fields changes its
     * encoded form.
     */
    @Serializable
    data class SignUp(val regMobile: String, val usrMobile: String, val password: String) : Routes

    @Serializable
    data object Dashboard : Routes

    @Serializable
    data object InventoryReport : Routes

    @Serializable
    data object SalesByProductReport : Routes

    @Serializable
    data object PurchasesByProductReport : Routes

    @Serializable
    data object SalesByInvoiceReport : Routes

    @Serializable
    data object PurchasesByInvoiceReport : Routes

    @Serializable
    data object InvoiceSummaryByContactReport : Routes

    @Serializable
    data object DebtorCreditorReport : Routes

    @Serializable
    data object IncomeStatement : Routes

    @Serializable
    data object UserLogs : Routes

    @Serializable
    data object AddBusiness : Routes

    @Serializable
    data object AppearanceSetting : Routes

    @Serializable
    data object SecurityLockSetting : Routes
}
