/*
 * Two kinds of dropdown group, product and contact, as enum constants.
 */
package com.garvatia.aino.kmp.ui.component

enum class DropdownGroupType {
    PRODUCT,
    CONTACT,
}
