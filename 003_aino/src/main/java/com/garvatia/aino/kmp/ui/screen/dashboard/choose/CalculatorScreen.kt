/*
 * Renders a dropdown calculator that lets the user build an arithmetic expression and returns its
 * non-negative value, rounded to a set number of decimal places. CalculatorDropdownMenu owns the
 * text and cursor as a TextFieldValue and passes them to the stateless CalculatorContent. Keypad
 * taps go through withInsertedToken or withBackspace, and hardware-keyboard edits go through the
 * field's InputTransformation and withKeyboardEdit. All three funnel into withFilteredCandidate,
 * which runs filterCalculatorExpression to normalize, reformat or reject the edit, then places the
 * cursor with filteredPrefixLength. The result is recomputed from the text and shown with comma
 * grouping, and those commas are stripped again before any filtering.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.input.InputTransformation
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularWavyProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.Backspace
import com.adamglin.phosphoricons.bold.Check
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.rememberBoundTextFieldState
import com.garvatia.aino.kmp.ui.component.setFilteredText
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import com.garvatia.aino.kmp.ui.utils.isMobileUiPlatform
import com.garvatia.aino.kmp.ui.utils.rememberStroke
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.platform.platform as defaultPlatform
import com.garvatia.aino.utils.getResult

import io.github.kormium.decimal.Decimal
import io.github.kormium.decimal.RoundingMode

/**
 * The caller shares popupShow: dismissing sets it to false, and each reopen resets the text to
 * defaultNumber. Done calls onDoneClick only when the current result is non-null, meaning
 * non-negative, and it leaves popupShow unchanged.
 */
@Composable
fun CalculatorDropdownMenu(
    popupShow: MutableState<Boolean> = mutableStateOf(false),
    defaultNumber: Decimal = Decimal.ZERO,
    maxIntegerDigits: Int = DEFAULT_MAX_INTEGER_DIGITS,
    maxDecimalPlaces: Int = DEFAULT_MAX_FRACTION_DIGITS,
    fixedDecimalPlaces: Boolean = false,
    isLoadingButton: Boolean = false,
    platform: Platform = defaultPlatform,
    onDoneClick: (Decimal) -> Unit = {},
) {
    // TextFieldValue.Saver keeps both text and cursor across recreation. The initializer runs only
    // once, so later changes to defaultNumber reach the field only through the effect below.
    var inputValue by rememberSaveable(stateSaver = TextFieldValue.Saver) {
        mutableStateOf(defaultNumber.toCalculatorTextFieldValue(maxDecimalPlaces, fixedDecimalPlaces))
    }

    // The reset happens only while the popup is shown, so closing it keeps the last text until the
    // next open. Example: defaultNumber 12.5 with 4 places and fixedDecimalPlaces false gives
    // "12.5" with the cursor at 4; with fixedDecimalPlaces true it gives "12.5000".
    LaunchedEffect(popupShow.value, defaultNumber, maxDecimalPlaces, fixedDecimalPlaces) {
        if (popupShow.value) {
            inputValue = defaultNumber.toCalculatorTextFieldValue(maxDecimalPlaces, fixedDecimalPlaces)
        }
    }

    // The key is the text rather than the whole TextFieldValue, so moving the cursor does not
    // re-evaluate the expression.
    val result = remember(inputValue.text, maxDecimalPlaces) {
        inputValue.text.toPositiveCalculatorResult(maxDecimalPlaces)
    }

    // Every editing lambda replaces inputValue with a new value built from the current one. Clear
    // uses the unscaled default, which always yields "0" with the cursor at 1.
    CalculatorContent(
        expanded = popupShow.value,
        inputValue = inputValue,
        maxIntegerDigits = maxIntegerDigits,
        result = result,
        maxDecimalPlaces = maxDecimalPlaces,
        fixedDecimalPlaces = fixedDecimalPlaces,
        isLoadingButton = isLoadingButton,
        platform = platform,
        onDismiss = { popupShow.value = false },
        onInputChange = { inputValue = it },
        onTokenClick = { token -> inputValue = inputValue.withInsertedToken(token, maxIntegerDigits, maxDecimalPlaces) },
        onBackspaceClick = { inputValue = inputValue.withBackspace(maxIntegerDigits, maxDecimalPlaces) },
        onClearClick = { inputValue = Decimal.ZERO.toCalculatorTextFieldValue() },
        onDoneClick = {
            result?.let(onDoneClick)
        },
    )
}

/**
 * Stateless renderer. The backspace, clear and token handlers are wrapped so focus returns to the
 * field after each tap, but only where the field is editable.
 */
@Composable
internal fun CalculatorContent(
    expanded: Boolean,
    inputValue: TextFieldValue,
    maxIntegerDigits: Int = DEFAULT_MAX_INTEGER_DIGITS,
    result: Decimal?,
    maxDecimalPlaces: Int,
    fixedDecimalPlaces: Boolean,
    isLoadingButton: Boolean,
    platform: Platform,
    onDismiss: () -> Unit,
    onInputChange: (TextFieldValue) -> Unit,
    onTokenClick: (String) -> Unit,
    onBackspaceClick: () -> Unit,
    onClearClick: () -> Unit,
    onDoneClick: () -> Unit,
) {
    // Replacing the extraSmall slot gives the menu surface 20dp corners, because DropdownMenu
    // takes its default shape from that slot.
    MaterialTheme(
        shapes = MaterialTheme.shapes.copy(
            extraSmall = RoundedCornerShape(20.dp),
        ),
    ) {
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = onDismiss,
            modifier = Modifier
                .widthIn(min = 300.dp, max = 340.dp)
                .background(MaterialTheme.colorScheme.surface),
        ) {
            // The requester lives inside the menu content, so it is recreated together with the
            // popup's content.
            val focusRequester = remember { FocusRequester() }
            // On mobile UI platforms the field is read-only and cannot take focus, so text changes
            // only through the keypad.
            val isInputEditable = !platform.isMobileCalculatorPlatform()

            // Opening the menu on an editable platform focuses the field. Closing it on any
            // platform frees focus. When the menu is open on a mobile platform, nothing happens.
            LaunchedEffect(expanded, isInputEditable) {
                if (expanded && isInputEditable) {
                    focusRequester.requestFocus()
                } else if (!expanded) {
                    focusRequester.freeFocus()
                }
            }

            // Forcing left-to-right keeps the expression, the result and the keypad columns in the
            // same order under right-to-left locales.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(20.dp),
                    verticalArrangement = Arrangement.spacedBy(20.dp),
                ) {
                    CalculatorInputField(
                        value = inputValue,
                        maxIntegerDigits = maxIntegerDigits,
                        maxDecimalPlaces = maxDecimalPlaces,
                        isEditable = isInputEditable,
                        focusRequester = focusRequester,
                        onValueChange = onInputChange,
                    )

                    CalculatorResultRow(
                        result = result,
                        maxDecimalPlaces = maxDecimalPlaces,
                        fixedDecimalPlaces = fixedDecimalPlaces,
                        onBackspaceClick = {
                            onBackspaceClick()
                            if (isInputEditable) {
                                // Requested after the edit so the field stays the focus target
                                // once the button tap is handled.
                                focusRequester.requestFocus()
                            }
                        },
                    )

                    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.28f))

                    CalculatorKeypad(
                        maxDecimalPlaces = maxDecimalPlaces,
                        isLoadingButton = isLoadingButton,
                        onClearClick = {
                            onClearClick()
                            if (isInputEditable) {
                                focusRequester.requestFocus()
                            }
                        },
                        onDoneClick = onDoneClick,
                        onTokenClick = {
                            onTokenClick(it)
                            if (isInputEditable) {
                                focusRequester.requestFocus()
                            }
                        },
                    )
                }
            }
        }
    }
}

/**
 * The field is bound to the hoisted TextFieldValue through rememberBoundTextFieldState. Typed
 * input is checked by the same rules as keypad input, through withKeyboardEdit.
 */
@Composable
private fun CalculatorInputField(
    value: TextFieldValue,
    maxIntegerDigits: Int,
    maxDecimalPlaces: Int,
    isEditable: Boolean,
    focusRequester: FocusRequester,
    onValueChange: (TextFieldValue) -> Unit,
) {
    val state = rememberBoundTextFieldState(value, onValueChange)

    // Rebuilt only when the limits change. The filter compares the buffer before this edit
    // (originalText and originalSelection) with the buffer after it.
    val inputTransformation = remember(maxIntegerDigits, maxDecimalPlaces) {
        InputTransformation {
            // Example: previous "12" with the cursor at 2 and typed "a" gives input "12a". The
            // filter drops the letter and returns "12", equal to previous, so the whole edit is
            // reverted.
            val previous = TextFieldValue(originalText.toString(), originalSelection)
            val input = TextFieldValue(asCharSequence().toString(), selection)
            val filtered = previous.withKeyboardEdit(input, maxIntegerDigits, maxDecimalPlaces)
            // A filtered value equal to previous, while the input differs, means the edit was
            // rejected. Reverting restores the buffer and the original cursor exactly.
            if (filtered == previous && input != previous) {
                revertAllChanges()
            } else if (filtered.text != input.text || filtered.selection != input.selection) {
                // Example: typing "(" after "12" gives input "12(". The filter returns "12×(" with
                // the cursor at 4, and both are written back into the buffer.
                setFilteredText(filtered.text)
                selection = filtered.selection
            }
        }
    }

    val customColorScheme = LocalColorScheme.current
    val colorScheme = MaterialTheme.colorScheme
    // Remembered per pair of color schemes, so a theme change builds a new transformation.
    val outputTransformation = remember(customColorScheme, colorScheme) {
        CalculatorOutputTransformation(customColorScheme, colorScheme)
    }

    // Non-editable mode combines readOnly with canFocus = false. Text may wrap to at most two
    // visible lines.
    TextField(
        state = state,
        modifier = Modifier
            .fillMaxWidth()
            .then(
                if (isEditable) {
                    Modifier.focusRequester(focusRequester)
                } else {
                    // A non-editable input never takes focus.
                    Modifier.focusProperties { canFocus = false }
                },
            ),
        textStyle = MaterialTheme.typography.bodyLarge
            .copy(fontSize = 18.sp),
        inputTransformation = inputTransformation,
        lineLimits = TextFieldLineLimits.MultiLine(maxHeightInLines = 2),
        readOnly = !isEditable,
        colors = TextFieldDefaults.colors(
            focusedContainerColor = MaterialTheme.colorScheme.surfaceContainer,
            unfocusedContainerColor = MaterialTheme.colorScheme.surfaceContainer,
            disabledContainerColor = MaterialTheme.colorScheme.surfaceContainer,
            errorContainerColor = MaterialTheme.colorScheme.surfaceContainer,
            cursorColor = MaterialTheme.colorScheme.onSurface,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
        ),
        shape = RoundedCornerShape(18.dp),
        outputTransformation = outputTransformation,
    )
}

/**
 * Decides whether the input field is read-only (true) or editable by keyboard.
 */
private fun Platform.isMobileCalculatorPlatform(): Boolean {
    return isMobileUiPlatform(this)
}

/**
 * Shows the evaluated value next to a backspace button. A null result, meaning a negative value,
 * shows as an empty row rather than hiding the row.
 */
@Composable
private fun CalculatorResultRow(
    result: Decimal?,
    maxDecimalPlaces: Int,
    fixedDecimalPlaces: Boolean,
    onBackspaceClick: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Formatting rounds to maxDecimalPlaces and inserts grouping commas, for example 1234567.5
        // becoming "1,234,567.5".
        Text(
            text = result?.formatCalculatorResult(maxDecimalPlaces, fixedDecimalPlaces).orEmpty(),
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.headlineSmall.copy(
                color = MaterialTheme.colorScheme.onSurface,
                textAlign = TextAlign.Start,
                textDirection = TextDirection.Ltr,
            ),
        )

        IconButton(
            onClick = onBackspaceClick,
            modifier = Modifier.pointerHoverIcon(PointerIcon.Hand),
        ) {
            Icon(
                imageVector = PhosphorIcons.Bold.Backspace,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = MaterialTheme.colorScheme.onSurface,
            )
        }
    }
}

/**
 * Builds a four-row by five-column key grid. Only the Done key reacts to isLoadingButton: it is
 * disabled and shows a spinner while loading, and every other key stays enabled.
 */
@Composable
private fun CalculatorKeypad(
    maxDecimalPlaces: Int,
    isLoadingButton: Boolean,
    onClearClick: () -> Unit,
    onDoneClick: () -> Unit,
    onTokenClick: (String) -> Unit,
) {
    // The clear key's label is localized, so it is part of the remember key below.
    val clearLabel = TextKey.c.stringResource()
    // The slot next to "0" holds "." only when decimals are allowed. Otherwise it holds "00",
    // because any "." would be rejected by the validation when maxDecimalPlaces is 0 or less.
    val keys = remember(clearLabel, maxDecimalPlaces) {
        val decimalOrDoubleZeroKey = if (maxDecimalPlaces > 0) {
            CalculatorKey(label = ".")
        } else {
            CalculatorKey(label = "00")
        }

        // The minus key displays "−" but inserts ASCII "-". The displayed sign is not among the
        // allowed characters, so inserting it would be filtered away.
        listOf(
            listOf(
                CalculatorKey(
                    label = clearLabel,
                    type = CalculatorKeyType.Error,
                    action = CalculatorKeyAction.Clear,
                ),
                CalculatorKey(label = "7"),
                CalculatorKey(label = "8"),
                CalculatorKey(label = "9"),
                CalculatorKey(label = "÷", type = CalculatorKeyType.Operator),
            ),
            listOf(
                CalculatorKey(label = "("),
                CalculatorKey(label = "4"),
                CalculatorKey(label = "5"),
                CalculatorKey(label = "6"),
                CalculatorKey(label = "×", type = CalculatorKeyType.Operator),
            ),
            listOf(
                CalculatorKey(label = ")"),
                CalculatorKey(label = "1"),
                CalculatorKey(label = "2"),
                CalculatorKey(label = "3"),
                CalculatorKey(label = "−", token = "-", type = CalculatorKeyType.Operator),
            ),
            listOf(
                CalculatorKey(
                    icon = PhosphorIcons.Bold.Check,
                    type = CalculatorKeyType.Primary,
                    action = CalculatorKeyAction.Done,
                ),
                decimalOrDoubleZeroKey,
                CalculatorKey(label = "0"),
                CalculatorKey(label = "000"),
                CalculatorKey(label = "+", type = CalculatorKeyType.Operator),
            ),
        )
    }

    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Each row fills the width, and every CalculatorButton takes weight 1, so the five keys in
        // a row share the width equally.
        keys.forEach { rowKeys ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                rowKeys.forEach { key ->
                    val colors = key.buttonColors()
                    // enabled and isLoadingButton are both tied to the Done action. While loading,
                    // Done is disabled and its icon becomes a spinner.
                    CalculatorButton(
                        text = key.label,
                        icon = key.icon,
                        background = colors.container,
                        color = colors.content,
                        enabled = key.action != CalculatorKeyAction.Done || !isLoadingButton,
                        isLoadingButton = key.action == CalculatorKeyAction.Done && isLoadingButton,
                        onClick = {
                            when (key.action) {
                                CalculatorKeyAction.Clear -> onClearClick()
                                CalculatorKeyAction.Done -> onDoneClick()
                                // Insert uses token when it is present and label otherwise. In
                                // this grid, every Insert key has a label.
                                CalculatorKeyAction.Insert -> onTokenClick(key.token ?: key.label.orEmpty())
                            }
                        },
                    )
                }
            }
        }
    }
}

/**
 * Maps each key type to a container and content color from the current Material scheme. Number
 * keys share the input field's surfaceContainer color.
 */
@Composable
private fun CalculatorKey.buttonColors(): CalculatorKeyColors {
    val colorScheme = MaterialTheme.colorScheme
    return when (type) {
        CalculatorKeyType.Error -> CalculatorKeyColors(
            container = colorScheme.errorContainer,
            content = colorScheme.onErrorContainer,
        )
        CalculatorKeyType.Number -> CalculatorKeyColors(
            container = colorScheme.surfaceContainer,
            content = colorScheme.onSurface,
        )
        CalculatorKeyType.Operator -> CalculatorKeyColors(
            container = colorScheme.secondaryContainer,
            content = colorScheme.onSecondaryContainer,
        )
        CalculatorKeyType.Primary -> CalculatorKeyColors(
            container = colorScheme.primary,
            content = colorScheme.onPrimary,
        )
    }
}

private data class CalculatorKeyColors(
    val container: Color,
    val content: Color,
)

/**
 * A key shows label, icon or both. token overrides the inserted text. The defaults make a plain
 * digit key that inserts its label.
 */
private data class CalculatorKey(
    val label: String? = null,
    val token: String? = null,
    val icon: ImageVector? = null,
    val type: CalculatorKeyType = CalculatorKeyType.Number,
    val action: CalculatorKeyAction = CalculatorKeyAction.Insert,
)

private enum class CalculatorKeyType {
    Number,
    Operator,
    Error,
    Primary,
}

/**
 * Insert sends text to the editing pipeline. Clear and Done call their own handlers.
 */
private enum class CalculatorKeyAction {
    Insert,
    Clear,
    Done,
}

/**
 * The limit applies to each number in the expression separately, and the counter resets after
 * every operator or parenthesis.
 */
private const val DEFAULT_MAX_INTEGER_DIGITS = 16
/**
 * The maximum number of digits after the point in each number. It also sets the default rounding
 * of the result.
 */
private const val DEFAULT_MAX_FRACTION_DIGITS = 4

/**
 * Passes input and oldText straight through, so the default limits of 16 integer and 4 fraction
 * digits apply.
 */
fun filters(input: String, oldText: String): String = filterCalculatorExpression(
    input = input,
    oldText = oldText,
)

/**
 * Same call as filters, with the same default limits.
 */
fun applyFiltersRaw(input: String, oldText: String): String = filterCalculatorExpression(
    input = input,
    oldText = oldText,
)

/**
 * Public access to the allowed-character check: digits, + - × ÷, parentheses and ".".
 */
fun Char.isAllowedChar(): Boolean = isAllowedCalculatorChar()

/**
 * Converts a number into the raw editing text with the cursor at the end. The default
 * Int.MAX_VALUE skips rounding entirely. Trailing fractional zeros are dropped unless
 * fixedDecimalPlaces is set or no decimals are allowed. Example: 3.10 with 4 places gives
 * "3.1000", trimmed to "3.1".
 */
private fun Decimal.toCalculatorTextFieldValue(
    maxDecimalPlaces: Int = Int.MAX_VALUE,
    fixedDecimalPlaces: Boolean = false,
): TextFieldValue {
    val decimalPlaces = maxDecimalPlaces.coerceAtLeast(0)
    val scaledValue = scaleForCalculator(decimalPlaces)
    val plainText = if (fixedDecimalPlaces || decimalPlaces == 0) {
        scaledValue.toPlainString()
    } else {
        scaledValue.toPlainString().trimTrailingDecimalZeros()
    }
        .removeGroupingSeparators()
        .ifBlank { "0" }
    return TextFieldValue(
        text = plainText,
        selection = TextRange(plainText.length),
    )
}

/**
 * Replaces the selection, or inserts at the cursor, with the token. Selection ends are ordered
 * first because a selection can run backward. Example: "12+" with the cursor at 3 and token "-"
 * gives "12+-", which becomes "12-" with the cursor at 3.
 */
internal fun TextFieldValue.withInsertedToken(
    token: String,
    maxIntegerDigits: Int,
    maxFractionDigits: Int,
): TextFieldValue {
    val start = minOf(selection.start, selection.end).coerceIn(0, text.length)
    val end = maxOf(selection.start, selection.end).coerceIn(0, text.length)

    return withFilteredCandidate(
        candidateText = text.replaceRange(start, end, token),
        candidateCursor = start + token.length,
        previousPrefix = text.take(start),
        maxIntegerDigits = maxIntegerDigits,
        maxFractionDigits = maxFractionDigits,
    )
}

/**
 * Commas are removed from the typed value first, and the cursor is moved to the same digit. The
 * text before the old cursor becomes the prefix used for operator replacement.
 */
private fun TextFieldValue.withKeyboardEdit(
    newValue: TextFieldValue,
    maxIntegerDigits: Int,
    maxFractionDigits: Int,
): TextFieldValue {
    val normalizedInput = newValue.withoutGroupingSeparators()

    return withFilteredCandidate(
        candidateText = normalizedInput.text,
        candidateCursor = normalizedInput.selection.end,
        previousPrefix = text.take(selection.end.coerceIn(0, text.length)),
        maxIntegerDigits = maxIntegerDigits,
        maxFractionDigits = maxFractionDigits,
    )
}

/**
 * A selection is deleted as a whole. Otherwise the character before the cursor is deleted, and at
 * position 0 only the cursor collapses. The deletion is then validated: "(5)" with the cursor at 1
 * would leave "5)", which has an unmatched ")", so the text stays unchanged.
 */
internal fun TextFieldValue.withBackspace(
    maxIntegerDigits: Int,
    maxFractionDigits: Int,
): TextFieldValue {
    val start = minOf(selection.start, selection.end).coerceIn(0, text.length)
    val end = maxOf(selection.start, selection.end).coerceIn(0, text.length)

    return when {
        start != end -> withFilteredCandidate(
            candidateText = text.removeRange(start, end),
            candidateCursor = start,
            previousPrefix = text.take(start),
            maxIntegerDigits = maxIntegerDigits,
            maxFractionDigits = maxFractionDigits,
        )

        start > 0 -> withFilteredCandidate(
            candidateText = text.removeRange(start - 1, start),
            candidateCursor = start - 1,
            previousPrefix = text.take(start - 1),
            maxIntegerDigits = maxIntegerDigits,
            maxFractionDigits = maxFractionDigits,
        )

        else -> copy(selection = TextRange(0))
    }
}

/**
 * Shared final step for every edit. The candidate is filtered against the current text, and the
 * cursor is placed by filtering only the part before it, so inserted "×" signs or removed zeros
 * shift the cursor correctly. Example: old "0" and candidate "05" with the cursor at 2 produce "5"
 * with the cursor at 1.
 */
private fun TextFieldValue.withFilteredCandidate(
    candidateText: String,
    candidateCursor: Int,
    previousPrefix: String,
    maxIntegerDigits: Int,
    maxFractionDigits: Int,
): TextFieldValue {
    val old = text.removeGroupingSeparators()
    val candidate = candidateText.removeGroupingSeparators()
    val next = filterCalculatorExpression(
        input = candidate,
        oldText = old,
        maxIntegerDigits = maxIntegerDigits,
        maxFractionDigits = maxFractionDigits,
    )
    // The filter returns the old text when it rejects an edit. The old selection is kept, clamped
    // in case removing commas shortened the text.
    if (next == old && candidate != old) {
        return copy(
            text = old,
            selection = selection.clamp(old.length),
        )
    }
    val candidateCursorInRaw = candidateCursor.coerceIn(0, candidate.length)
    val cursorFromEnd = (candidate.length - candidateCursorInRaw).coerceAtLeast(0)
    val filteredPrefixLength = candidate.filteredPrefixLength(
        cursor = candidateCursorInRaw,
        oldText = previousPrefix.removeGroupingSeparators(),
        maxIntegerDigits = maxIntegerDigits,
        maxFractionDigits = maxFractionDigits,
    )
    // When the prefix cannot be formatted on its own, the cursor keeps its distance from the end.
    // Example: candidate "a12" with the cursor at 1 filters to "12" with the cursor at 0.
    val nextCursor = filteredPrefixLength
        ?.coerceIn(0, next.length)
        ?: (next.length - cursorFromEnd).coerceIn(0, next.length)

    return TextFieldValue(
        text = next,
        selection = TextRange(nextCursor),
    )
}

/**
 * Counts the non-comma characters before the cursor so it stays beside the same digit. Example:
 * "1,234" with the cursor at 3 becomes "1234" with the cursor at 2.
 */
private fun TextFieldValue.withoutGroupingSeparators(): TextFieldValue {
    if (',' !in text) return this

    val cursor = selection.end.coerceIn(0, text.length)
    var rawCursor = 0
    text.take(cursor).forEach { char ->
        if (char != ',') {
            rawCursor++
        }
    }

    val rawText = text.removeGroupingSeparators()
    return copy(
        text = rawText,
        selection = TextRange(rawCursor.coerceIn(0, rawText.length)),
    )
}

/**
 * Keeps both ends within [0, textLength] and preserves their order and direction.
 */
private fun TextRange.clamp(textLength: Int) = TextRange(
    start = start.coerceIn(0, textLength),
    end = end.coerceIn(0, textLength),
)

/**
 * Blank text counts as "0". The value from getResult is rounded HALF_UP to maxDecimalPlaces, so
 * 2.34565 at 4 places becomes 2.3457. Negative values give null, which blocks Done and blanks the
 * result row.
 */
internal fun String.toPositiveCalculatorResult(maxDecimalPlaces: Int): Decimal? {
    return getResult(ifBlank { "0" }).scaleForCalculator(maxDecimalPlaces).takeIf { it >= Decimal.ZERO }
}

/**
 * Normalizes "*" and "/" to "×" and "÷", drops other disallowed characters, swaps a directly
 * appended operator, trims leading zeros and inserts implicit "×". Any result that cannot become a
 * valid expression is replaced by oldText.
 */
private fun filterCalculatorExpression(
    input: String,
    oldText: String,
    maxIntegerDigits: Int = DEFAULT_MAX_INTEGER_DIGITS,
    maxFractionDigits: Int = DEFAULT_MAX_FRACTION_DIGITS,
): String {
    val old = oldText.removeGroupingSeparators().normalizeOperators()
    val normalizedInput = input.removeGroupingSeparators().normalizeOperators()
    val allowed = normalizedInput.filter { char -> char.isAllowedCalculatorChar() }
    // Fully empty input, such as select-all then delete, clears the field to "". Input made only
    // of disallowed characters, such as a pasted "abc", keeps the old text.
    if (allowed.isEmpty()) {
        return if (normalizedInput.isEmpty()) "" else old
    }

    val formatted = allowed
        .replaceAppendedOperator(old)
        .trimLeadingZeroesInNumbers()
        .insertImplicitMultiplication()

    // Example with 4 fraction digits: "12.3456" passes, but "12.34567" fails and returns old.
    return if (formatted.isPotentialCalculatorExpression(maxIntegerDigits, maxFractionDigits)) {
        formatted
    } else {
        old
    }
}

/**
 * Runs the same formatting on the text before the cursor and returns its length. It returns 0 for
 * an empty prefix, and null when the prefix holds only disallowed characters or fails validation,
 * so the caller falls back to measuring from the end.
 */
private fun String.filteredPrefixLength(
    cursor: Int,
    oldText: String,
    maxIntegerDigits: Int,
    maxFractionDigits: Int,
): Int? {
    val rawPrefix = take(cursor)
        .removeGroupingSeparators()
        .normalizeOperators()
    val allowedPrefix = rawPrefix
        .filter { char -> char.isAllowedCalculatorChar() }
    if (allowedPrefix.isEmpty()) {
        return if (rawPrefix.isEmpty()) 0 else null
    }

    val formattedPrefix = allowedPrefix
        .replaceAppendedOperator(oldText.removeGroupingSeparators().normalizeOperators())
        .trimLeadingZeroesInNumbers()
        .insertImplicitMultiplication()

    return formattedPrefix
        .takeIf { prefix -> prefix.isPotentialCalculatorExpression(maxIntegerDigits, maxFractionDigits) }
        ?.length
}

/**
 * Applies only when exactly one character was added at the end and both that character and the old
 * last character are operators. Example: "5+" followed by "×" becomes "5×". An operator inserted
 * mid-text is left for validation to reject.
 */
private fun String.replaceAppendedOperator(oldText: String): String {
    val appendedOperator = lastOrNull()
    val replacedOperator = oldText.lastOrNull()

    return if (
        length == oldText.length + 1 &&
        dropLast(1) == oldText &&
        appendedOperator != null &&
        replacedOperator != null &&
        appendedOperator.isCalculatorOperator() &&
        replacedOperator.isCalculatorOperator()
    ) {
        oldText.dropLast(1) + appendedOperator
    } else {
        this
    }
}

private fun Char.isAllowedCalculatorChar(): Boolean {
    return isDigit() || this in "+-×÷()."
}

/**
 * Only the ASCII "-" counts as minus. The keypad's "−" key relies on its token for this reason.
 */
internal fun Char.isCalculatorOperator(): Boolean {
    return this in "+-×÷"
}

/**
 * Each integer run loses its leading zeros and keeps a single "0" if nothing remains. The digits
 * after a "." are copied untouched. Example: "007+0.50" becomes "7+0.50", and "000" alone becomes
 * "0".
 */
private fun String.trimLeadingZeroesInNumbers(): String {
    val result = StringBuilder(length)
    var index = 0

    while (index < length) {
        val char = this[index]
        if (!char.isDigit()) {
            result.append(char)
            index++
            continue
        }

        val integerStart = index
        while (index < length && this[index].isDigit()) {
            index++
        }

        val integerPart = substring(integerStart, index)
        val trimmedIntegerPart = integerPart.dropWhile { it == '0' }.ifEmpty { "0" }
        result.append(trimmedIntegerPart)

        if (index < length && this[index] == '.') {
            result.append('.')
            index++
            while (index < length && this[index].isDigit()) {
                result.append(this[index])
                index++
            }
        }
    }

    return result.toString()
}

/**
 * Adds "×" before "(" when it follows a digit or ")", and before a digit that follows ")".
 * Example: "2(3)4" becomes "2×(3)×4". Because this runs before validation, those adjacent pairs
 * never reach the rejection rules.
 */
private fun String.insertImplicitMultiplication(): String {
    val result = StringBuilder(length)

    for (char in this) {
        val previous = result.lastOrNull()
        val shouldInsertMultiplication = previous != null && (
                char == '(' && (previous.isDigit() || previous == ')') ||
                        char.isDigit() && previous == ')'
                )

        if (shouldInsertMultiplication) {
            result.append('×')
        }

        result.append(char)
    }

    return result.toString()
}

/**
 * Accepts incomplete input that typing can still complete, such as a trailing operator, unclosed
 * "(" or a trailing ".", and rejects text no further typing could make valid. An operator cannot
 * start the text, so negative numbers cannot be typed. Digit and point counters reset at every
 * operator and parenthesis.
 */
private fun String.isPotentialCalculatorExpression(
    maxIntegerDigits: Int,
    maxFractionDigits: Int,
): Boolean {
    var openParentheses = 0
    var previous: Char? = null
    var integerDigits = 0
    var fractionDigits = 0
    var hasDecimalPoint = false

    forEachIndexed { index, char ->
        when {
            // maxIntegerDigits is raised to at least 1, so a lone "0" always passes, even with a
            // limit of 0.
            char.isDigit() -> {
                if (hasDecimalPoint) {
                    fractionDigits++
                    if (fractionDigits > maxFractionDigits.coerceAtLeast(0)) return false
                } else {
                    integerDigits++
                    if (integerDigits > maxIntegerDigits.coerceAtLeast(1)) return false
                }
            }

            // A point needs a preceding digit, at most one per number, and a positive fraction
            // limit. "5." passes, while ".5" and "5.5." fail.
            char == '.' -> {
                if (
                    maxFractionDigits <= 0 ||
                    previous == null ||
                    !previous.isDigit() ||
                    hasDecimalPoint
                ) {
                    return false
                }
                hasDecimalPoint = true
            }

            // Rejects doubled operators such as "5+×" and operators directly after "(" or ".".
            // Direct replacement of a trailing operator is handled earlier by
            // replaceAppendedOperator.
            char.isCalculatorOperator() -> {
                if (
                    index == 0 ||
                    previous == null ||
                    previous.isCalculatorOperator() ||
                    previous == '(' ||
                    previous == '.'
                ) {
                    return false
                }
                integerDigits = 0
                fractionDigits = 0
                hasDecimalPoint = false
            }

            char == '(' -> {
                if (
                    previous?.isDigit() == true ||
                    previous == ')' ||
                    previous == '.'
                ) {
                    return false
                }
                openParentheses++
                integerDigits = 0
                fractionDigits = 0
                hasDecimalPoint = false
            }

            // A ")" needs an open "(" and must follow a digit or ")", so "()" and "(5+)" are
            // rejected.
            char == ')' -> {
                if (
                    openParentheses == 0 ||
                    previous == null ||
                    previous.isCalculatorOperator() ||
                    previous == '(' ||
                    previous == '.'
                ) {
                    return false
                }
                openParentheses--
                integerDigits = 0
                fractionDigits = 0
                hasDecimalPoint = false
            }

            else -> return false
        }

        previous = char
    }

    return true
}

/**
 * Int.MAX_VALUE means no rounding. Negative place counts become 0. Rounding is HALF_UP, so 2.5 at
 * 0 places gives 3.
 */
fun Decimal.scaleForCalculator(maxDecimalPlaces: Int): Decimal {
    if (maxDecimalPlaces == Int.MAX_VALUE) {
        return this
    }
    return setScale(maxDecimalPlaces.coerceAtLeast(0), RoundingMode.HALF_UP)
}

/**
 * Example with 4 places, not fixed: 1234567.5 becomes "1234567.5000", trimmed to "1234567.5", then
 * grouped to "1,234,567.5". With fixedDecimalPlaces set, the zeros stay.
 */
private fun Decimal.formatCalculatorResult(
    maxDecimalPlaces: Int,
    fixedDecimalPlaces: Boolean,
): String {
    val decimalPlaces = maxDecimalPlaces.coerceAtLeast(0)
    val scaledResult = scaleForCalculator(decimalPlaces).toPlainString()
    val compactResult = if (fixedDecimalPlaces || decimalPlaces == 0) {
        scaledResult
    } else {
        scaledResult.trimTrailingDecimalZeros()
    }
    return compactResult.groupDigitsForDisplay()
}

/**
 * Removes trailing zeros after the point, and the point itself if nothing remains. "12.500"
 * becomes "12.5", "12.000" becomes "12", and "120" has no point, so it is unchanged.
 */
private fun String.trimTrailingDecimalZeros(): String {
    val decimalIndex = indexOf('.')
    if (decimalIndex < 0) return this

    var end = length
    while (end > decimalIndex + 1 && this[end - 1] == '0') {
        end--
    }
    if (end == decimalIndex + 1) {
        end--
    }
    return substring(0, end)
}

/**
 * Lets keyboard "*" and "/" stand for the keypad's "×" and "÷".
 */
private fun String.normalizeOperators(): String {
    return replace('*', '×').replace('/', '÷')
}

/**
 * Commas appear only as display grouping, so every parsing and filtering step removes them first.
 */
private fun String.removeGroupingSeparators(): String {
    return replace(",", "")
}

/**
 * Every button takes an equal share of its row. The disabled colors keep the same background and
 * dim only the content to 70% alpha. A key with both text and an icon shows both, and only the
 * icon is replaced by the spinner while loading.
 */
@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
private fun RowScope.CalculatorButton(
    text: String? = null,
    background: Color,
    color: Color,
    icon: ImageVector? = null,
    enabled: Boolean = true,
    isLoadingButton: Boolean = false,
    onClick: () -> Unit,
) {
    Button(
        onClick = onClick,
        modifier = Modifier
            .weight(1f)
            .height(54.dp)
            .pointerHoverIcon(PointerIcon.Hand),
        enabled = enabled,
        shape = RoundedCornerShape(16.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = background,
            contentColor = color,
            disabledContainerColor = background,
            disabledContentColor = color.copy(alpha = 0.7f),
        ),
        elevation = ButtonDefaults.buttonElevation(0.dp, 0.dp, 0.dp, 0.dp, 0.dp),
        contentPadding = PaddingValues(0.dp)
    ) {
        if (text != null) {
            Text(
                text = text,
                style = MaterialTheme.typography.titleMedium.copy(
                    color = color,
                    fontSize = 18.sp
                )
            )
        }

        if (icon != null) {
            if (isLoadingButton) {
                CircularWavyProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    stroke = rememberStroke(1.dp),
                    trackStroke = rememberStroke(1.dp),
                )
            } else {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = color
                )
            }
        }
    }
}

/**
 * Groups each integer run into threes from the right by reversing it, chunking and reversing back.
 * Fraction digits are copied unchanged. Example: "1234567.8912" becomes "1,234,567.8912".
 */
private fun String.groupDigitsForDisplay(): String {
    val result = StringBuilder(length)
    var index = 0

    while (index < length) {
        val char = this[index]
        if (!char.isDigit()) {
            result.append(char)
            index++
            continue
        }

        val integerStart = index
        while (index < length && this[index].isDigit()) {
            index++
        }

        val integerPart = substring(integerStart, index)
        result.append(integerPart.reversed().chunked(3).joinToString(",").reversed())

        if (index < length && this[index] == '.') {
            result.append('.')
            index++
            while (index < length && this[index].isDigit()) {
                result.append(this[index])
                index++
            }
        }
    }

    return result.toString()
}

/**
 * Starts with popupShow set to true so the menu is open in the preview.
 */
@Preview
@Composable
private fun Preview() {
    AinoTheme {
        Box(
            modifier = Modifier
                .background(Color.Transparent),
            contentAlignment = Alignment.CenterStart
        ) {
            CalculatorDropdownMenu(mutableStateOf(true))
        }
    }
}
