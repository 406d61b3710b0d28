/*
 * Seven window size classes; their declared order, XS first, fixes their ordinal and comparison
 * order.
 */
package com.garvatia.aino.kmp.ui.model

enum class WindowType {
    XS, SM, MD, LG, XL, XXL, UL
}
