/*
 * Lists the two kinds of data update, each naming a document set.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.setting

internal enum class DataUpdateAction {
    INVOICE_DOCUMENTS,
    CONTACT_CASH_FLOW_DOCUMENTS,
}
