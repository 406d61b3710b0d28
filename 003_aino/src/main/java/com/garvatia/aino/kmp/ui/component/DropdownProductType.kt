/*
 * Three product dropdown choices: all, product, or service.
 */
package com.garvatia.aino.kmp.ui.component

enum class DropdownProductType {
    ALL, PRODUCT, SERVICE
}
