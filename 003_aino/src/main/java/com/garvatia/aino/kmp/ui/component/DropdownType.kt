/*
 * sendDropdownResultIfNeeded compares these kinds before it delivers a result.
 */
package com.garvatia.aino.kmp.ui.component

enum class DropdownType {
    SIMPLE, ACCOUNTS,
    PRODUCTS, CONTACTS, SOURCES,
    PROJECTS, GROUPS, RECEIVED_CHEQUES
}
