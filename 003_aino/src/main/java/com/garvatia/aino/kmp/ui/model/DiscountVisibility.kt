/*
 * Three mutually exclusive states for the discount input: text field, button or hidden.
 */
package com.garvatia.aino.kmp.ui.model

enum class DiscountVisibility {
    SHOW_TEXT_FIELD, SHOW_BUTTON, HIDE
}
