package com.garvatia.aino.kmp.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp

import com.garvatia.aino.platform.getFontRegular
import com.garvatia.aino.platform.getFontSemiBold

/**
 * Display, headline and title styles take the semi-bold family; body and label styles take the
 * regular one. en picks which font set both getters return. No fontWeight is set, so weight comes
 * only from the chosen family. Title line heights are loose next to their sizes: titleLarge is
 * 18sp on 32sp, about 1.8 times, while displayLarge is 57sp on 64sp. labelLarge repeats
 * bodyLarge's 14sp on 22sp.
 */
@Composable
internal fun typography(en: Boolean): Typography = Typography(
    // Display Styles: Used for large, significant headline texts.
    displayLarge = TextStyle(
        fontFamily = getFontSemiBold(en),
        fontSize = 57.sp,
        lineHeight = 64.sp,
    ),
    displayMedium = TextStyle(
        fontFamily = getFontSemiBold(en),
        fontSize = 45.sp,
        lineHeight = 52.sp,
    ),
    displaySmall = TextStyle(
        fontFamily = getFontSemiBold(en),
        fontSize = 36.sp,
        lineHeight = 44.sp
    ),
    // Headline Styles: Ideal for secondary headings that follow display styles.
    headlineLarge = TextStyle(
        fontFamily = getFontSemiBold(en),
        fontSize = 32.sp,
        lineHeight = 40.sp
    ),
    headlineMedium = TextStyle(
        fontFamily = getFontSemiBold(en),
        fontSize = 28.sp,
        lineHeight = 36.sp
    ),
    headlineSmall = TextStyle(
        fontFamily = getFontSemiBold(en),
        fontSize = 24.sp,
        lineHeight = 32.sp
    ),
    // title Styles: Smaller than headline styles, used for short, medium-emphasis texts.
    titleLarge = TextStyle(
        fontFamily = getFontSemiBold(en),
        fontSize = 18.sp,
        lineHeight = 32.sp
    ),
    titleMedium = TextStyle(
        fontFamily = getFontSemiBold(en),
        fontSize = 15.sp,
        lineHeight = 28.sp
    ),
    titleSmall = TextStyle(
        fontFamily = getFontSemiBold(en),
        fontSize = 14.sp,
        lineHeight = 24.sp
    ),
    // Body Styles: For longer text levels, paragraphs, and content.
    bodyLarge = TextStyle(
        fontFamily = getFontRegular(en),
        fontSize = 14.sp,
        lineHeight = 22.sp
    ),
    bodyMedium = TextStyle(
        fontFamily = getFontRegular(en),
        fontSize = 13.sp,
        lineHeight = 18.sp
    ),
    bodySmall = TextStyle(
        fontFamily = getFontRegular(en),
        fontSize = 12.sp,
        lineHeight = 16.sp
    ),
    // Label Styles: Utilized where smaller, utilitarian text is needed, like button labels and captions
    labelLarge = TextStyle(
        fontFamily = getFontRegular(en),
        fontSize = 14.sp,
        lineHeight = 22.sp
    ),
    labelMedium = TextStyle(
        fontFamily = getFontRegular(en),
        fontSize = 13.sp,
        lineHeight = 20.sp
    ),
    labelSmall = TextStyle(
        fontFamily = getFontRegular(en),
        fontSize = 12.sp,
        lineHeight = 18.sp
    ),
)
