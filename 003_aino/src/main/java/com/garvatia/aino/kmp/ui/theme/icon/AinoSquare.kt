package com.garvatia.aino.kmp.ui.theme.icon

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector

/** The window icon: the square Aino logo that IcAinoLogo draws. */
val AinoSquare: ImageVector
    @Composable
    get() = IcAinoLogo
