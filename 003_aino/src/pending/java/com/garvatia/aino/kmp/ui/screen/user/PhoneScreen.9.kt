package com.garvatia.aino.kmp.ui.screen.user

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.Language
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.platform.getFontRegular

// Menu items of the language dropdown: each offered language is shown with its
// badge and its name; picking one closes the menu and reports the choice.
@Composable
private fun ColumnScope.LanguageDropdownItems(
    onSelected: (Language) -> Unit,
    expanded: MutableState<Boolean>
) {
    // Only Persian and English are offered. Filtering the enum keeps its declaration order, not
    // the order of this list.
    val options = Language.entries.filter { it in listOf(Language.FA, Language.EN) }

    options.forEach { lang ->
        DropdownMenuItem(
            text = {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    LanguageBadge(lang)
                    // The font depends on the item's own language, not on the current interface
                    // language.
                    Text(
                        stringResource(
                            when (lang) {
                                Language.FA -> TextKey.Persian
                                Language.EN -> TextKey.English
                                Language.AR -> TextKey.Arabic
                                Language.CKB -> TextKey.Kurdish
                            }
                        ),
                        color = MaterialTheme.colorScheme.onSurface,
                        fontFamily = getFontRegular(lang == Language.EN)
                    )
                }
            },
            onClick = {
                expanded.value = false
                onSelected(lang)
            },
            modifier = Modifier.pointerHoverIcon(PointerIcon.Hand)
        )
    }
}
