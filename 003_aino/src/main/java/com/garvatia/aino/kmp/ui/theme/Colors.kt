/*
 * Defines top-level Compose colors: one standalone primary color, then eleven hue groups. Each
 * group has a light set and a dark set, and each set has the same four roles: the base color, the
 * color drawn on it, a container color, and the color drawn on that container. Nothing here picks
 * light or dark. These are plain values, and only their names tie each group together.
 */
package com.garvatia.aino.kmp.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Unlike every group below, this color has no Light, Dark or On counterpart in this file.
 */
val colorPrimary = Color(0xFF6C538C)

/**
 * Color(Long) reads its argument as ARGB. The leading 0xFF byte, shared by every value here, makes
 * each color fully opaque.
 */
val GreenColorLight = Color(0xFF1F6A4E)
/**
 * Every On…ColorLight value in this file is the same 0xFFFFFFFF.
 */
val OnGreenColorLight = Color(0xFFFFFFFF)
val GreenContainerColorLight = Color(0xFFA8F2CE)
val OnGreenContainerColorLight = Color(0xFF002115)

/**
 * The dark set keeps the light set's role order, so code that maps one set to a theme can map the
 * other the same way.
 */
val GreenColorDark = Color(0xFF8DD5B3)
val OnGreenColorDark = Color(0xFF003826)
val GreenContainerColorDark = Color(0xFF005139)
/**
 * In every group, the dark On…Container value equals that group's light Container value (A8F2CE
 * here). Editing one without the other breaks that match.
 */
val OnGreenContainerColorDark = Color(0xFFA8F2CE)

val OrangeColorLight = Color(0xFF825513)
val OnOrangeColorLight = Color(0xFFFFFFFF)
val OrangeContainerColorLight = Color(0xFFFFDDB8)
val OnOrangeContainerColorLight = Color(0xFF2B1700)

val OrangeColorDark = Color(0xFFF8BB71)
val OnOrangeColorDark = Color(0xFF472A00)
val OrangeContainerColorDark = Color(0xFF653E00)
val OnOrangeContainerColorDark = Color(0xFFFFDDB8)

val OliveGreenColorLight = Color(0xFF516527)
val OnOliveGreenColorLight = Color(0xFFFFFFFF)
val OliveGreenContainerColorLight = Color(0xFFD3EC9E)
val OnOliveGreenContainerColorLight = Color(0xFF141F00)

val OliveGreenColorDark = Color(0xFFB8CF84)
val OnOliveGreenColorDark = Color(0xFF253600)
val OliveGreenContainerColorDark = Color(0xFF3A4D10)
val OnOliveGreenContainerColorDark = Color(0xFFD3EC9E)

val RosewoodColorLight = Color(0xFF904A46)
val OnRosewoodColorLight = Color(0xFFFFFFFF)
val RosewoodContainerColorLight = Color(0xFFFFDAD7)
val OnRosewoodContainerColorLight = Color(0xFF3B0809)

val RosewoodColorDark = Color(0xFFFFB3AE)
val OnRosewoodColorDark = Color(0xFF571E1C)
val RosewoodContainerColorDark = Color(0xFF733330)
val OnRosewoodContainerColorDark = Color(0xFFFFDAD7)

val NavyBlueColorLight = Color(0xFF3C608F)
val OnNavyBlueColorLight = Color(0xFFFFFFFF)
val NavyBlueContainerColorLight = Color(0xFFD4E3FF)
val OnNavyBlueContainerColorLight = Color(0xFF001C3A)

val NavyBlueColorDark = Color(0xFFA5C8FF)
val OnNavyBlueColorDark = Color(0xFF00315E)
val NavyBlueContainerColorDark = Color(0xFF214876)
val OnNavyBlueContainerColorDark = Color(0xFFD4E3FF)

/**
 * Amber's Container and OnContainer values differ from Orange's only slightly (FFDDB3 against
 * FFDDB8), so check the names when swapping them.
 */
val AmberColorLight = Color(0xFF7F5610)
val OnAmberColorLight = Color(0xFFFFFFFF)
val AmberContainerColorLight = Color(0xFFFFDDB3)
val OnAmberContainerColorLight = Color(0xFF291800)

val AmberColorDark = Color(0xFFF4BD6F)
val OnAmberColorDark = Color(0xFF452B00)
val AmberContainerColorDark = Color(0xFF624000)
val OnAmberContainerColorDark = Color(0xFFFFDDB3)

val PlumColorLight = Color(0xFF814C77)
val OnPlumColorLight = Color(0xFFFFFFFF)
val PlumContainerColorLight = Color(0xFFFFD7F3)
val OnPlumContainerColorLight = Color(0xFF340830)

val PlumColorDark = Color(0xFFF3B2E4)
val OnPlumColorDark = Color(0xFF4D1F47)
val PlumContainerColorDark = Color(0xFF67355F)
val OnPlumContainerColorDark = Color(0xFFFFD7F3)

val LavenderColorLight = Color(0xFF5D5891)
val OnLavenderColorLight = Color(0xFFFFFFFF)
val LavenderContainerColorLight = Color(0xFFE4DFFF)
val OnLavenderContainerColorLight = Color(0xFF19124A)

val LavenderColorDark = Color(0xFFC6C0FF)
val OnLavenderColorDark = Color(0xFF2E295F)
val LavenderContainerColorDark = Color(0xFF454078)
val OnLavenderContainerColorDark = Color(0xFFE4DFFF)

/**
 * GoldenBrown follows the same eight-value layout.
 */
val GoldenBrownColorLight = Color(0xFF6F5D0D)
val OnGoldenBrownColorLight = Color(0xFFFFFFFF)
val GoldenBrownContainerColorLight = Color(0xFFFBE186)
val OnGoldenBrownContainerColorLight = Color(0xFF221B00)

val GoldenBrownColorDark = Color(0xFFDEC56E)
val OnGoldenBrownColorDark = Color(0xFF3B2F00)
val GoldenBrownContainerColorDark = Color(0xFF554500)
val OnGoldenBrownContainerColorDark = Color(0xFFFBE186)

val MauveColorLight = Color(0xFF784F83)
val OnMauveColorLight = Color(0xFFFFFFFF)
val MauveContainerColorLight = Color(0xFFFAD7FF)
val OnMauveContainerColorLight = Color(0xFF2F0A3B)

val MauveColorDark = Color(0xFFE7B6F1)
val OnMauveColorDark = Color(0xFF462151)
val MauveContainerColorDark = Color(0xFF5E3869)
val OnMauveContainerColorDark = Color(0xFFFAD7FF)

// ForestGreen
val ForestGreenColorLight = Color(0xFF406835)
/**
 * The ForestGreen group, marked by the comment above, starts one line earlier and uses the same
 * four roles.
 */
val OnForestGreenColorLight = Color(0xFFFFFFFF)
val ForestGreenContainerColorLight = Color(0xFFC1EFAF)
val OnForestGreenContainerColorLight = Color(0xFF012200)

val ForestGreenColorDark = Color(0xFFA6D395)
val OnForestGreenColorDark = Color(0xFF12380B)
val ForestGreenContainerColorDark = Color(0xFF294F20)
/**
 * This is the last group. A new hue needs all eight values to keep the light and dark sets
 * parallel.
 */
val OnForestGreenContainerColorDark = Color(0xFFC1EFAF)
