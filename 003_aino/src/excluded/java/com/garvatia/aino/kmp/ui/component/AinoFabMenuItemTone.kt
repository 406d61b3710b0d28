/*
 * Lists the tones a menu item can take, with Auto among them.
 */
package com.garvatia.aino.kmp.ui.component

enum class AinoFabMenuItemTone {
    Auto,
    Amber,
    OliveGreen,
    NavyBlue,
    Plum,
    Mauve,
    Rosewood,
    ForestGreen,
    GoldenBrown,
    Primary
}
