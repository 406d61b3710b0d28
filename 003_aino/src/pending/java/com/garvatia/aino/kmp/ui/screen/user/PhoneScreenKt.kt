package com.garvatia.aino.kmp.ui.screen.user

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garvatia.aino.data.model.Language
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.utils.rememberIconPalette
import com.garvatia.aino.platform.getFontSemiBold

// Round badge with the short code of a language, colored from the icon palette.
@Composable
private fun LanguageBadge(language: Language, modifier: Modifier = Modifier) {
    val code = when (language) {
        Language.EN -> "EN"
        Language.FA -> "FA"
        Language.AR -> "AR"
        // CKB shows "KU" rather than its own name, so badge text cannot be taken from the enum
        // name.
        Language.CKB -> "KU"
    }
    // Each language gets its own fixed palette index from 0 to 3, so badges stay distinct. Both
    // when blocks are exhaustive, so a new Language entry must be added to each of them.
    val badgePalette = rememberIconPalette(
        when (language) {
            Language.EN -> 0
            Language.FA -> 1
            Language.CKB -> 2
            Language.AR -> 3
        },
    )
    Box(
        modifier = modifier
            .size(28.dp)
            .background(
                color = badgePalette.containerColor,
                shape = CircleShape,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = code,
            color = badgePalette.contentColor,
            fontSize = 12.sp,
            fontFamily = getFontSemiBold(true),
        )
    }
}

@Preview
@Composable
private fun Preview() {
    AinoTheme {
        PhoneContent()
    }
}
