/*
 * Selects what a cheque list title shows: contact name or number.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cheque

enum class ChequeListTitleMode {
    CONTACT_NAME,
    NUMBER
}
