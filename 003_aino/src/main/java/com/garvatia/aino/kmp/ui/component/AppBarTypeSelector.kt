/*
 * Shows a clickable app-bar title that combines an action label with the label of the selected
 * type, and opens a dropdown of all types to pick from. The component keeps only its own open or
 * closed state. A pick is reported through onTypeSelected, so the caller must pass the new value
 * back as selectedType before the title and checkmark will change. The title string comes from
 * appBarTypeSelectorTitle, which leaves out blank labels.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.saveable.rememberSaveable

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.Fill
import com.adamglin.phosphoricons.bold.Check
import com.adamglin.phosphoricons.fill.CaretDown
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme

/**
 * T values are compared with == to decide which menu row gets the checkmark, so T needs meaningful
 * equality, and duplicate entries in types would each show a checkmark. typeTitle is composable,
 * so it can read theme or resource values, while typeIcon is a plain function.
 */
@Composable
fun <T> AppBarTypeSelector(
    selectedType: T,
    actionTitle: String,
    types: List<T>,
    changeable: Boolean,
    onTypeSelected: (T) -> Unit,
    modifier: Modifier = Modifier,
    menuWidth: Dp = 200.dp,
    typeTitle: @Composable (T) -> String,
    typeIcon: (T) -> ImageVector,
) {
    // rememberSaveable keeps the open state of the menu across recreation, such as a configuration
    // change, not just across recompositions.
    var expanded by rememberSaveable { mutableStateOf(false) }
    val selectedTypeTitle = typeTitle(selectedType)
    val title = appBarTypeSelectorTitle(
        actionTitle = actionTitle,
        typeTitle = selectedTypeTitle,
    )
    // With zero or one types there is nothing to switch to, so the selector is fixed even when
    // changeable is true; for example, changeable = true with types.size = 1 gives false.
    val isChangeable = changeable && types.size > 1

    // The DropdownMenu is not composed while isChangeable is false, so a saved expanded = true
    // would otherwise linger and pop the menu open as soon as changeability returns. This effect
    // clears it whenever the selector becomes fixed.
    LaunchedEffect(isChangeable) {
        if (!isChangeable) expanded = false
    }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // The disabled content color matches the enabled one, so a fixed title looks the same as a
        // changeable one and only the caret and hand cursor differ. Zero content padding leaves
        // all spacing to the Row's own padding.
        TextButton(
            onClick = {
                expanded = true
            },
            modifier =
                if (isChangeable) Modifier.pointerHoverIcon(PointerIcon.Hand) else Modifier,
            enabled = isChangeable,
            colors = ButtonDefaults.textButtonColors(
                contentColor = MaterialTheme.colorScheme.onSurface,
                disabledContentColor = MaterialTheme.colorScheme.onSurface,
            ),
            contentPadding = PaddingValues(0.dp)
        ) {
            Row(
                Modifier.padding(
                    horizontal = 10.dp,
                    vertical = 2.dp,
                ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A fixed 40dp height with wrapContentHeight centres the text vertically, which
                // keeps the button the same height whether or not the caret is present.
                Text(
                    text = title,
                    modifier = Modifier
                        .height(40.dp)
                        .wrapContentHeight(Alignment.CenterVertically),
                    color = MaterialTheme.colorScheme.onSurface,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleMedium,
                )
                // The caret badge appears only when the menu can actually open, so it serves as
                // the visible cue that the title is a selector.
                if (isChangeable) {
                    Spacer(Modifier.width(10.dp))
                    Box(
                        modifier = Modifier
                            .size(25.dp)
                            .background(
                                color = MaterialTheme.colorScheme.primaryContainer,
                                shape = CircleShape
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = PhosphorIcons.Fill.CaretDown,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = MaterialTheme.colorScheme.onPrimaryContainer
                        )
                    }
                }
            }
        }
        // Leaving the menu out entirely when fixed means a stray expanded flag cannot show it.
        if (isChangeable) {
            DropdownMenu(
                expanded = expanded,
                onDismissRequest = { expanded = false },
                shape = RoundedCornerShape(15.dp),
                containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
            ) {
                // Rows follow the order of types. Clicking a row first closes the menu and then
                // reports the type, even if it equals the current selection, so callers receive
                // repeat selections too.
                types.forEach { type ->
                    DropdownMenuItem(
                        text = {
                            Row(
                                modifier = Modifier.width(menuWidth),
                                horizontalArrangement = Arrangement.spacedBy(10.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Icon(
                                    imageVector = typeIcon(type),
                                    contentDescription = null,
                                    modifier = Modifier.size(22.dp),
                                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                                )
                                // weight(1f) fills the space left in the fixed menuWidth row,
                                // which pushes the checkmark to the right edge and lines it up
                                // across all rows.
                                Text(
                                    text = typeTitle(type),
                                    modifier = Modifier.weight(1f),
                                    color = MaterialTheme.colorScheme.onSurface,
                                    style = MaterialTheme.typography.bodyLarge
                                )
                                if (type == selectedType) {
                                    Box(
                                        modifier = Modifier
                                            .size(22.dp)
                                            .clip(CircleShape)
                                            .background(LocalColorScheme.current.oliveGreenContainer),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        Icon(
                                            imageVector = PhosphorIcons.Bold.Check,
                                            contentDescription = null,
                                            modifier = Modifier.size(14.dp),
                                            tint = LocalColorScheme.current.onOliveGreenContainer
                                        )
                                    }
                                }
                            }
                        },
                        onClick = {
                            expanded = false
                            onTypeSelected(type)
                        },
                        modifier = Modifier.pointerHoverIcon(PointerIcon.Hand)
                    )
                }
            }
        }
    }
}

/**
 * Keeps only the non-blank labels and joins them with one space, for example "Add" and "Expense"
 * give "Add Expense", "" and "Expense" give "Expense", and two blank labels give "". The labels
 * themselves are not trimmed, so "Add " and "Expense" give "Add  Expense" with two spaces.
 */
fun appBarTypeSelectorTitle(
    actionTitle: String,
    typeTitle: String,
): String {
    return listOf(
        actionTitle,
        typeTitle,
    ).filter { it.isNotBlank() }.joinToString(" ")
}
