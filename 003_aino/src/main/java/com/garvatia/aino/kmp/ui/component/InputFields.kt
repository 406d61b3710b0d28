/*
 * Builds three form fields on CustomTextField and StateTextField: an amount field, a date field
 * with a calendar drop-down, and a description field fed by a paged list of saved descriptions.
 * Each keeps its text in the caller's TextFieldValue and reports edits through onValueChange. It
 * then hands on a parsed value (a Decimal or a LocalDate) or a picked entry. Focus and menu
 * visibility live in remembered state local to each call.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.input.InputTransformation
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.CalendarBlank
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.DatePickerDropdownMenu
import com.garvatia.aino.kmp.ui.theme.LocalCalendar
import com.garvatia.aino.utils.toDateSlash
import com.garvatia.aino.utils.toDateSlashString
import com.garvatia.aino.utils.toDecimalOrNull
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.window.PopupProperties
import androidx.paging.compose.collectAsLazyPagingItems
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.DescriptionViewModel
import org.koin.compose.viewmodel.koinViewModel

/**
 * An amount field: it keeps digits and one decimal point (Persian and Arabic digits become Latin),
 * shows thousands separators, and hands the amount on as a Decimal (zero when empty).
 */
@Composable
fun MoneyTextField(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    modifier: Modifier = Modifier,
    label: String = "",
    error: String? = null,
    leadingIcon: ImageVector? = null,
    focusRequester: FocusRequester = remember { FocusRequester() },
    imeAction: ImeAction = ImeAction.Next,
    readOnly: Boolean = false,
    enabled: Boolean = true,
    onValueChangeDecimal: (Decimal) -> Unit = { },
) {
    // The bound state reports each edit as a TextFieldValue, and the amount goes out right after
    // it; text that toDecimalOrNull cannot read is passed as zero. The thousands separators come
    // from the output transformation, which changes only what is shown, so the text parsed here
    // holds none of them.
    val state = rememberBoundTextFieldState(value) { changed ->
        onValueChange(changed)
        onValueChangeDecimal(changed.text.toDecimalOrNull() ?: Decimal.ZERO)
    }
    // Only colours the leading icon: primary while focused, onSurface otherwise.
    val focused = remember { mutableStateOf(false) }
    val tint = if (focused.value) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface
    // One container colour for every state and transparent indicators make a disabled or erroring
    // field look like a normal one, so the error shows only as the text below.
    val containerColor = MaterialTheme.colorScheme.surfaceContainerLowest
    Column(modifier) {
        StateTextField(
            state = state,
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(15.dp))
                .focusRequester(focusRequester)
                .onFocusChanged { focused.value = it.isFocused },
            enabled = enabled,
            readOnly = readOnly,
            textStyle = MaterialTheme.typography.bodyLarge.copy(color = MaterialTheme.colorScheme.onSurface),
            label = if (label.isEmpty()) null else { { Text(label) } },
            leadingIcon = leadingIcon?.let { icon -> { Icon(icon, null, Modifier.size(24.dp), tint = tint) } },
            inputTransformation = InputTransformation {
                // Runs on each edit before it is stored, and the buffer is rewritten only when
                // normalizing changed something, so edits already in the allowed form pass through
                // untouched.
                val normalized = normalizeNumericInput(toString(), KeyboardType.Decimal)
                if (normalized != toString()) setFilteredText(normalized)
            },
            outputTransformation = ThousandSeparatorOutputTransformation,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal, imeAction = imeAction),
            lineLimits = TextFieldLineLimits.SingleLine,
            colors = TextFieldDefaults.colors(
                focusedContainerColor = containerColor,
                unfocusedContainerColor = containerColor,
                disabledContainerColor = containerColor,
                errorContainerColor = containerColor,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                disabledIndicatorColor = Color.Transparent,
                errorIndicatorColor = Color.Transparent,
            ),
        )
        // A null or blank error leaves no gap under the field.
        if (!error.isNullOrBlank()) {
            Text(error, Modifier.padding(start = 8.dp, top = 4.dp), color = MaterialTheme.colorScheme.error, fontSize = 11.sp)
        }
    }
}

/**
 * A date typed as year/month/day in [calendar], or picked from the calendar button's drop-down.
 * A picked date is written into the field and handed to [onDateSelected]; a typed one is handed
 * on once it reads as a whole date.
 */
@Composable
fun DateTextField(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    modifier: Modifier = Modifier,
    label: String = "",
    leadingIcon: ImageVector? = null,
    imeAction: ImeAction = ImeAction.Next,
    focusRequester: FocusRequester = remember { FocusRequester() },
    error: String? = null,
    readOnly: Boolean = false,
    calendar: CalendarType = LocalCalendar.current,
    enabled: Boolean = true,
    singleLine: Boolean = true,
    minDate: LocalDate? = null,
    maxDate: LocalDate? = null,
    onDateSelected: (LocalDate) -> Unit = { },
) {
    // Opened by the calendar button and handed to DatePickerDropdownMenu as the state itself
    // rather than its value.
    val pickerExpanded = remember { mutableStateOf(false) }
    Box(modifier) {
        // Typed text is cut to digits and slashes and to ten characters, the length of a
        // year/month/day string such as 2024/05/15. The filtered text always reaches
        // onValueChange, but onDateSelected is called only for an edit that toDateSlash turns into
        // a date.
        CustomTextField(
            modifier = Modifier.fillMaxWidth(),
            value = value,
            onValueChange = { changed ->
                val text = changed.text.filter { it.isDigit() || it == '/' }
                onValueChange(changed.copy(text = text))
                text.toDateSlash(calendar)?.let(onDateSelected)
            },
            label = label,
            leadingIcon = leadingIcon,
            focusRequester = focusRequester,
            keyboardType = KeyboardType.Number,
            imeAction = imeAction,
            maxLength = 10,
            error = error,
            singleLine = singleLine,
            readOnly = readOnly,
            enabled = enabled,
        )
        // A read-only or disabled field gets no calendar button, so the menu cannot be opened
        // there.
        if (!readOnly && enabled) {
            IconButton(
                onClick = { pickerExpanded.value = true },
                modifier = Modifier.align(androidx.compose.ui.Alignment.TopEnd).padding(top = 4.dp, end = 4.dp),
            ) {
                Icon(PhosphorIcons.Regular.CalendarBlank, null)
            }
        }
        // The menu opens on the field's current date when that text parses, else with no start
        // date. A picked date is written back as text with the cursor after its last character,
        // then reported.
        DatePickerDropdownMenu(
            expanded = pickerExpanded,
            calendarType = calendar,
            startDate = value.text.toDateSlash(calendar),
            minDate = minDate,
            maxDate = maxDate,
            onDateSelected = { date ->
                val text = date.toDateSlashString(calendar)
                onValueChange(TextFieldValue(text, TextRange(text.length)))
                onDateSelected(date)
            },
        )
    }
}

/**
 * A description field that offers the business's frequently used descriptions: while it has focus
 * (with [showSuggestionsOnFocus]) those containing the typed text drop down, a pick fills the
 * field, and the typed text can be kept as a new one.
 */
@Composable
fun FrequentDescriptionTextField(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    modifier: Modifier = Modifier,
    label: String = "",
    leadingIcon: ImageVector? = null,
    focusRequester: FocusRequester = remember { FocusRequester() },
    error: String? = null,
    imeAction: ImeAction = ImeAction.Next,
    keyboardType: KeyboardType = KeyboardType.Text,
    singleLine: Boolean = false,
    showSuggestionsOnFocus: Boolean = true,
    onClear: (() -> Unit)? = null,
) {
    // The view model comes from Koin and supplies the paged saved descriptions and the refresh
    // counter read below.
    val descriptionViewModel = koinViewModel<DescriptionViewModel>()
    val descriptions = descriptionViewModel.descriptionDataPaging.collectAsLazyPagingItems()
    // Keyed by the counter's value, so the effect runs again each time the counter changes, and no
    // refresh is made while it is zero.
    LaunchedEffect(descriptionViewModel.descriptionRefreshTrigger.value) {
        if (descriptionViewModel.descriptionRefreshTrigger.value > 0) descriptions.refresh()
    }
    val focused = remember { mutableStateOf(false) }
    // Set by a pick or an outside dismiss so the menu stays shut; regaining focus or typing clears
    // it.
    val dismissed = remember { mutableStateOf(false) }
    val typed = value.text.trim()
    // Filters only the items loaded so far, not every page. Empty text matches them all; otherwise
    // a title matches when it contains the trimmed text, in any letter case.
    val matches = descriptions.itemSnapshotList.items.filter { typed.isEmpty() || it.title.contains(typed, ignoreCase = true) }
    // Uses hasFocus rather than isFocused, so focus on anything inside the box counts.
    Box(modifier.onFocusChanged {
        focused.value = it.hasFocus
        if (it.hasFocus) dismissed.value = false
    }) {
        CustomTextField(
            modifier = Modifier.fillMaxWidth(),
            value = value,
            onValueChange = {
                dismissed.value = false
                onValueChange(it)
            },
            label = label,
            leadingIcon = leadingIcon,
            focusRequester = focusRequester,
            keyboardType = keyboardType,
            imeAction = imeAction,
            error = error,
            singleLine = singleLine,
            onClearClick = onClear,
        )
        // The keep row appears unless a title equals the typed text exactly. The test is
        // case-sensitive, so typing rent beside a saved Rent lists Rent as a match and still
        // offers + rent.
        val canKeep = typed.isNotEmpty() && matches.none { it.title == typed }
        // A non-focusable popup leaves keyboard focus in the field, so typing goes on while the
        // menu is open. The menu also needs something to show, either a match or the keep row.
        DropdownMenu(
            expanded = showSuggestionsOnFocus && focused.value && !dismissed.value && (matches.isNotEmpty() || canKeep),
            onDismissRequest = { dismissed.value = true },
            properties = PopupProperties(focusable = false),
        ) {
            Text(
                stringResource(TextKey.frequently_used_descriptions),
                Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.primary,
            )
            // At most twenty matches are listed. Picking one fills the field with the cursor at
            // the end and closes the menu until the next focus or edit.
            matches.take(20).forEach { item ->
                DropdownMenuItem(
                    text = { Text(item.title) },
                    onClick = {
                        dismissed.value = true
                        onValueChange(TextFieldValue(item.title, TextRange(item.title.length)))
                    },
                )
            }
            // Keeping adds the typed text through the view model without changing the field or
            // closing the menu.
            if (canKeep) {
                DropdownMenuItem(
                    text = { Text("+ $typed") },
                    onClick = { descriptionViewModel.addDescription(typed) },
                )
            }
        }
    }
}
