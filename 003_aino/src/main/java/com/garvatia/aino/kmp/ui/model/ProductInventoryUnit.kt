/*
 * Lists two inventory units a product can use, a main one and a sub one.
 */
package com.garvatia.aino.kmp.ui.model

enum class ProductInventoryUnit {
    MAIN,
    SUB,
}
