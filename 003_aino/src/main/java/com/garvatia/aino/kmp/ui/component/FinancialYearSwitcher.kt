/*
 * Renders a pill-shaped button that shows the chosen financial year and opens a dropdown menu for
 * picking another one. The composable first works out which years it can offer and whether the
 * menu may open at all, then takes sizes and colours from the chosen style. A saveable `expanded`
 * flag links the button click to the menu. Picking an entry closes the menu and reports the year
 * only when its id differs from the current one. Two private extensions build the text:
 * `displayTitle` for the title with its fallbacks, and `dateRangeText` for the start–end line.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.CaretDown
import com.adamglin.phosphoricons.bold.Check
import com.garvatia.aino.data.model.FinancialYearItemResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.utils.toDateSlashString

/**
 * `selectedFinancialYear` may be null and `financialYears` may be empty, and both cases still
 * render. The parent owns the selection: this composable never changes it and only reports a new
 * pick through `onFinancialYearSelected`.
 */
@Composable
fun FinancialYearSwitcher(
    selectedFinancialYear: FinancialYearItemResponse?,
    financialYears: List<FinancialYearItemResponse>,
    onFinancialYearSelected: (FinancialYearItemResponse) -> Unit,
    modifier: Modifier = Modifier,
    style: FinancialYearSwitcherStyle = FinancialYearSwitcherStyle.BusinessTab,
    enabled: Boolean = true,
) {
    // `rememberSaveable` keeps the open or closed state across recreation, such as a configuration
    // change, as well as across recomposition.
    var expanded by rememberSaveable { mutableStateOf(false) }
    // When the list is empty, the menu falls back to the selected year alone. For example, an
    // empty list with a selected year gives one entry. An empty list with no selection gives no
    // entries, which makes `canOpen` false.
    val selectableFinancialYears = when {
        financialYears.isNotEmpty() -> financialYears
        selectedFinancialYear != null -> listOf(selectedFinancialYear)
        else -> emptyList()
    }
    val hasSelectableFinancialYears = selectableFinancialYears.isNotEmpty()
    // This one flag controls the button's enabled state, the hand cursor, whether the menu can
    // show, and the dimming of the text.
    val canOpen = enabled && hasSelectableFinancialYears
    // Enabled text is fully opaque for the title and 0.72 for the label. When the switcher cannot
    // open, both drop to 0.45.
    val titleColor = MaterialTheme.colorScheme.onSurface.copy(alpha = if (canOpen) 1f else 0.45f)
    val labelColor = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = if (canOpen) 0.72f else 0.45f)

    // The menu is already hidden by `expanded && canOpen` below. This effect also clears the
    // stored flag, so the menu does not pop back open by itself when `canOpen` becomes true again.
    LaunchedEffect(canOpen) {
        if (!canOpen) {
            expanded = false
        }
    }

    // `when` covers every style, so adding a style forces a new branch here. In both styles the
    // menu is as wide as the button's maximum width.
    val config = when (style) {
        FinancialYearSwitcherStyle.BusinessTab -> FinancialYearSwitcherConfig(
            buttonHeight = 58.dp,
            minWidth = 185.dp,
            maxWidth = 300.dp,
            menuWidth = 300.dp,
            containerColor = MaterialTheme.colorScheme.surfaceContainer,
            titleSize = 15.sp,
            titleWeight = FontWeight.SemiBold,
            labelSize = 10.5.sp,
            elevation = 2.dp,
            horizontalPadding = 18.dp,
            verticalPadding = 5.dp,
        )
        FinancialYearSwitcherStyle.TopBar -> FinancialYearSwitcherConfig(
            buttonHeight = 46.dp,
            minWidth = 155.dp,
            maxWidth = 240.dp,
            menuWidth = 240.dp,
            containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
            titleSize = 14.sp,
            titleWeight = FontWeight.Normal,
            labelSize = 9.5.sp,
            elevation = 0.dp,
            horizontalPadding = 15.dp,
            verticalPadding = 4.dp,
        )
    }
    val shape = CircleShape

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        // The disabled container colour equals the enabled one, and every elevation state uses the
        // same value. A disabled switcher therefore differs only by its dimmed text, and the
        // button never lifts on press or hover.
        Button(
            modifier = Modifier
                .height(config.buttonHeight)
                .widthIn(min = config.minWidth, max = config.maxWidth)
                .then(if (canOpen) Modifier.pointerHoverIcon(PointerIcon.Hand) else Modifier),
            onClick = { expanded = true },
            enabled = canOpen,
            shape = shape,
            colors = ButtonDefaults.buttonColors(
                containerColor = config.containerColor,
                contentColor = MaterialTheme.colorScheme.onSurface,
                disabledContainerColor = config.containerColor,
                disabledContentColor = titleColor,
            ),
            elevation = ButtonDefaults.buttonElevation(
                defaultElevation = config.elevation,
                pressedElevation = config.elevation,
                focusedElevation = config.elevation,
                hoveredElevation = config.elevation,
                disabledElevation = config.elevation,
            ),
            contentPadding = PaddingValues(
                horizontal = config.horizontalPadding,
                vertical = config.verticalPadding,
            ),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weight gives the text column all the width left beside the caret. This keeps
                // the caret at the trailing edge and lets long titles end in an ellipsis.
                Column(
                    modifier = Modifier.weight(1f),
                ) {
                    Text(
                        text = stringResource(TextKey.current_fiscal_year),
                        color = labelColor,
                        fontSize = config.labelSize,
                        textAlign = TextAlign.Start,
                        maxLines = 1,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // A null selection still shows text, because `displayTitle` falls back to the
                    // generic fiscal-year label.
                    Text(
                        text = selectedFinancialYear.displayTitle(),
                        color = titleColor,
                        textAlign = TextAlign.Start,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = if (config.titleWeight == FontWeight.SemiBold) {
                            MaterialTheme.typography.titleMedium
                        } else {
                            MaterialTheme.typography.bodyLarge
                        }.copy(
                            fontSize = config.titleSize,
                        ),
                    )
                }
                Spacer(modifier = Modifier.width(10.dp))
                Icon(
                    imageVector = PhosphorIcons.Bold.CaretDown,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = labelColor,
                )
            }
        }

        DropdownMenu(
            expanded = expanded && canOpen,
            onDismissRequest = { expanded = false },
            modifier = Modifier.width(config.menuWidth),
            shape = RoundedCornerShape(15.dp),
            containerColor = MaterialTheme.colorScheme.surfaceContainerLowest,
        ) {
            // Entries are matched by `id`, not by object equality. When nothing is selected,
            // `selectedFinancialYear?.id` is null and no entry is marked.
            selectableFinancialYears.forEach { financialYear ->
                val selected = selectedFinancialYear?.id == financialYear.id

                DropdownMenuItem(
                    text = {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Column(
                                modifier = Modifier.weight(1f),
                            ) {
                                Text(
                                    text = financialYear.displayTitle(),
                                    color = MaterialTheme.colorScheme.onSurface,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1,
                                    style = if (selected) {
                                        MaterialTheme.typography.titleSmall
                                    } else {
                                        MaterialTheme.typography.bodyLarge
                                    },
                                )
                                // If neither date formats to a non-blank string, the second line
                                // and its spacer are skipped, so the entry shows only its title.
                                val dateRange = financialYear.dateRangeText()
                                if (dateRange.isNotBlank()) {
                                    Spacer(modifier = Modifier.height(2.dp))
                                    Text(
                                        text = dateRange,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        overflow = TextOverflow.Ellipsis,
                                        maxLines = 1,
                                        style = MaterialTheme.typography.bodySmall,
                                    )
                                }
                            }
                            // The check badge appears only on the matching entry. The background
                            // highlight below marks it as well.
                            if (selected) {
                                Spacer(modifier = Modifier.width(10.dp))
                                Box(
                                    modifier = Modifier
                                        .size(22.dp)
                                        .clip(CircleShape)
                                        .background(LocalColorScheme.current.oliveGreenContainer),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    Icon(
                                        imageVector = PhosphorIcons.Bold.Check,
                                        contentDescription = null,
                                        modifier = Modifier.size(14.dp),
                                        tint = LocalColorScheme.current.onOliveGreenContainer,
                                    )
                                }
                            }
                        }
                    },
                    onClick = {
                        expanded = false
                        if (!selected) {
                            // The menu is closed before this check. Tapping the year that is
                            // already selected just closes the menu without calling back.
                            onFinancialYearSelected(financialYear)
                        }
                    },
                    modifier = Modifier
                        .background(
                            if (selected) {
                                // The selected entry gets a translucent primary-container fill,
                                // and all other entries stay transparent.
                                MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.45f)
                            } else {
                                Color.Transparent
                            },
                        )
                        .pointerHoverIcon(PointerIcon.Hand),
                )
            }
        }
    }
}

/**
 * This extension is composable because its fallbacks read localized strings. A null receiver gives
 * the generic fiscal-year label. A non-blank title is used as it is. A blank title with an end
 * date that formats to, say, a slash date yields the "fiscal year ending" text with that date. A
 * missing or blank end date falls back to the generic label again.
 */
@Composable
private fun FinancialYearItemResponse?.displayTitle(): String {
    return this?.let {
        it.title.ifBlank {
            it.endDate?.date
                ?.toDateSlashString(it.calendarType)
                ?.takeIf { endDate -> endDate.isNotBlank() }
                ?.let { endDate -> stringResource(TextKey.fiscal_year_ending_value, endDate) }
                ?: stringResource(TextKey.fiscal_year)
        }
    } ?: stringResource(TextKey.fiscal_year)
}

/**
 * Dates are formatted with the item's own `calendarType`. Nulls and blank strings are dropped
 * before joining, so there is never a dangling separator. With both dates the result is "start -
 * end", with only one it is that date alone, and with none it is the empty string that the caller
 * checks.
 */
private fun FinancialYearItemResponse.dateRangeText(): String {
    val start = startDate?.date?.toDateSlashString(calendarType)
    val end = endDate?.date?.toDateSlashString(calendarType)
    return listOfNotNull(start, end)
        .filter { it.isNotBlank() }
        .joinToString(" - ")
}
