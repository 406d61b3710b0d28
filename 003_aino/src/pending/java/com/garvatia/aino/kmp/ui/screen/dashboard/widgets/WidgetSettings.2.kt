package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.model.SimpleListItem

@Composable
private fun WidgetSettingsLabel(
    label: String,
    icon: ImageVector,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

@Composable
fun <T> WidgetSelect(
    label: String,
    value: T,
    choices: List<T>,
    title: @Composable (T) -> String,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    onSelect: (T) -> Unit,
) {
    // Keep the current value selectable even when it is not among the choices,
    // so its label is still shown.
    val displayedChoices = if (value in choices) choices else listOf(value) + choices

    // Titles are built here because title is composable. They also key the remember below, so the
    // option list is rebuilt when a title changes, not only when the choices do.
    val labels = displayedChoices.map { title(it) }

    // Search is offered only above 15 choices, counted before value is prepended.
    CustomDropdownMenuBox(
        modifier = modifier.fillMaxWidth(),
        label = label,
        leadingIcon = icon,
        optionList = remember(displayedChoices, labels) {
            // Ids are 1-based positions in displayedChoices, so id 1 is the first entry.
            // selectedOptionId adds 1 and the onSelect handler subtracts 1 to map back. Because
            // value is always in displayedChoices, its id is never 0.
            mutableStateListOf(
                *labels.mapIndexed { index, name ->
                    SimpleListItem(
                        id = index + 1L,
                        title = name,
                    )
                }.toTypedArray()
            )
        },
        selectedOptionId = displayedChoices.indexOf(value) + 1L,
        selectedTitle = title(value),
        onSelect = remember(displayedChoices, onSelect) {
            { id, _, _, _, _ ->
                onSelect(displayedChoices[id.toInt() - 1])
            }
        },
        isSearchAllowed = choices.size > 15,
    )
}
