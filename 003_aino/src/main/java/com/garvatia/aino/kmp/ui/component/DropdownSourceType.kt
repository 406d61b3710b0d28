/*
 * Four source kinds: ALL, plus BANK, CASH and WALLET.
 */
package com.garvatia.aino.kmp.ui.component

enum class DropdownSourceType {
    ALL, BANK, CASH, WALLET
}
