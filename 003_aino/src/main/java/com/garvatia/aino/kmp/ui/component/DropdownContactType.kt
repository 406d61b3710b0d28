/*
 * Two contact dropdown choices: all contacts, or shareholders only.
 */
package com.garvatia.aino.kmp.ui.component

enum class DropdownContactType {
    ALL, SHAREHOLDER
}
