/*
 * Names the two screen orientations, landscape and portrait.
 */
package com.garvatia.aino.kmp.ui.model

enum class ScreenOrientation {
    LANDSCAPE,
    PORTRAIT,
}
