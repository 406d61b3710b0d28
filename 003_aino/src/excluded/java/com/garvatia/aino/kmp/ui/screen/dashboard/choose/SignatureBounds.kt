/*
 * Pairs a float left and top position with an integer width and height.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

private data class SignatureBounds(
    val left: Float,
    val top: Float,
    val width: Int,
    val height: Int,
)
