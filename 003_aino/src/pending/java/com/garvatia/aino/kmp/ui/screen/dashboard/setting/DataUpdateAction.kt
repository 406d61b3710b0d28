package com.garvatia.aino.kmp.ui.screen.dashboard.setting

/**
 * Reordering constants changes their ordinals and natural compareTo order.
 */
private enum class DataUpdateAction {
    INVOICE_DOCUMENTS,
    CONTACT_CASH_FLOW_DOCUMENTS,
}
