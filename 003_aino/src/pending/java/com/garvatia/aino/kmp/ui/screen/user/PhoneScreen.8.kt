package com.garvatia.aino.kmp.ui.screen.user

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Fill
import com.adamglin.phosphoricons.fill.CaretDown
import com.garvatia.aino.data.model.Language
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.platform.getFontRegular

// Body of the language dropdown's button: a row with a language badge, and,
// when a title is shown, the localized language name and a caret icon.
@Composable
private fun RowScope.LanguageDropdownButtonContent(
    showTitle: Boolean,
    selected: Language,
) {
    // With the title hidden, padding and spacing drop to zero so the badge alone fills the button.
    Row(
        modifier = Modifier.padding(horizontal = if (showTitle) 12.dp else 0.dp),
        horizontalArrangement = Arrangement.spacedBy(if (showTitle) 10.dp else 0.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        LanguageBadge(language = selected)
        if (showTitle) {
            // No else branch, so adding a Language value stops this from compiling until it gets a
            // title here.
            val languageTitle = when (selected) {
                Language.FA -> stringResource(TextKey.Persian)
                Language.EN -> stringResource(TextKey.English)
                Language.AR -> stringResource(TextKey.Arabic)
                Language.CKB -> stringResource(TextKey.Kurdish)
            }
            Text(
                text = languageTitle,
                color = MaterialTheme.colorScheme.onSurface,
                fontFamily = if (selected == Language.EN) getFontRegular(true) else getFontRegular(false)
            )
            // The caret is decorative, so it has no content description; the language name beside
            // it carries the meaning.
            Icon(
                imageVector = PhosphorIcons.Fill.CaretDown,
                contentDescription = null,
                modifier = Modifier.size(12.dp),
                tint = MaterialTheme.colorScheme.onSurface
            )
        }
    }
}
