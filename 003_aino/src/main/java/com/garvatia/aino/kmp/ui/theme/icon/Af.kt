package com.garvatia.aino.kmp.ui.theme.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Placeholder for the country flag the phone and sign-in screens show beside this dialling code
 * (the art did not come with the program): one solid 4:3 shape, the size and viewport of Iq.
 */
val Af: ImageVector by lazy {
    ImageVector.Builder(
        name = "Af",
        defaultWidth = 100.dp,
        defaultHeight = 75.dp,
        viewportWidth = 640f,
        viewportHeight = 480f,
    ).apply {
        path(fill = SolidColor(Color(0xFF000000))) {
            moveTo(0f, 0f)
            horizontalLineTo(640f)
            verticalLineTo(480f)
            horizontalLineTo(0f)
            close()
        }
    }.build()
}
