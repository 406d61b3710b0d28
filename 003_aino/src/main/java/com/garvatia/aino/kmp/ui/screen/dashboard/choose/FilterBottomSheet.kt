/*
 * Lets the user edit list filters in a bottom sheet by working on a draft. FilterBottomSheet keeps
 * only the filters that are visible and whose field type is not NONE. For each one it builds a
 * FilterMutableItem with fresh states, filled from the incoming map or from a default operator.
 * FilterRow edits that draft through a checkbox, an option list, or an operator choice with one or
 * two FilterValueField inputs. The caller's items are not written to; Apply and Default hand back
 * filter + draft and close the sheet, and TabFilterSheet casts typed key maps through the same
 * path.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AinoModalBottomSheet
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.DateTextField
import com.garvatia.aino.kmp.ui.component.ScrollLazyColumn
import com.garvatia.aino.kmp.ui.component.normalizeNumericInput
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.theme.LocalCalendar
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.utils.toDateSlash
import com.garvatia.aino.utils.toDateSlashString
import com.garvatia.aino.utils.toDateString
import com.garvatia.aino.utils.toDate

/**
 * Edits a copy of [filter] for the visible filters of [filterList]: an operator and one value,
 * or two for BETWEEN, by each filter's field type. Apply hands the edited copy to
 * [onFilterChange]; clear empties the values first.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FilterBottomSheet(
    show: MutableState<Boolean>,
    filterList: List<Filter>,
    filter: Map<Filter, FilterMutableItem>,
    onFilterChange: (Map<Filter, FilterMutableItem>) -> Unit,
) {
    // onDismissed clears show. The buttons below close the sheet through the dismiss function that
    // the sheet passes in.
    AinoModalBottomSheet(visible = show.value, onDismissed = { show.value = false }) { dismiss ->
        val shown = filterList.filter { it.visibility && it.filterType != FilterFiledType.NONE }
        // The draft is rebuilt only when the filter map changes. Its states are new objects, so
        // edits stay out of the caller's items until a button hands the draft back.
        val draft = remember(filter) {
            shown.associateWith { key ->
                val item = filter[key]
                // A filter with no incoming entry starts with its type's default operator and no
                // values.
                FilterMutableItem(
                    mutableStateOf(item?.filterType?.value ?: defaultFilterType(key.filterType)),
                    mutableStateOf(item?.value?.value),
                    mutableStateOf(item?.secondValue?.value),
                )
            }
        }
        Text(
            stringResource(TextKey.filter),
            Modifier.padding(horizontal = 20.dp, vertical = 4.dp),
            style = MaterialTheme.typography.titleMedium,
        )
        // weight(1f, false) caps the list at the height left over by the title and the buttons,
        // without stretching a short list to fill that space.
        ScrollLazyColumn(
            modifier = Modifier.fillMaxWidth().weight(1f, false),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // draft.getValue expects a draft entry for each shown filter, and that holds while
            // shown matches the list the draft was built from.
            shown.forEach { key ->
                item { FilterRow(key, draft.getValue(key)) }
            }
        }
        Row(
            Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Default empties both values of every shown filter but keeps their operators. It then
            // hands back the same merge as Apply, so those filters end up with no value.
            OutlinedButton(
                modifier = Modifier.weight(1f),
                onClick = {
                    draft.values.forEach {
                        it.value.value = null
                        it.secondValue.value = null
                    }
                    onFilterChange(filter + draft)
                    dismiss()
                },
            ) { Text(stringResource(TextKey.default)) }
            // In filter + draft, the draft entries replace incoming entries with the same key, and
            // hidden filters keep their incoming items. For example, if filter holds A and B and
            // only A is shown, the result holds the draft A and the original B.
            Button(
                modifier = Modifier.weight(1f),
                onClick = {
                    onFilterChange(filter + draft)
                    dismiss()
                },
            ) { Text(stringResource(TextKey.apply)) }
        }
    }
}

/** [FilterBottomSheet] over one list's own filter keys (a view's tab). */
@Suppress("UNCHECKED_CAST")
@Composable
fun <F : Filter> TabFilterSheet(
    show: MutableState<Boolean>,
    entries: List<F>,
    filter: Map<F, FilterMutableItem>,
    onFilterChange: (Map<F, FilterMutableItem>) -> Unit,
) = FilterBottomSheet(show, entries, filter as Map<Filter, FilterMutableItem>) { onFilterChange(it as Map<F, FilterMutableItem>) }

/**
 * The default operator is used only when the incoming map has no item for the filter. Text starts
 * as CONTAINS and every other type as EQUALS, including boolean and list types, whose rows show no
 * operator.
 */
private fun defaultFilterType(type: FilterFiledType): FilterType = when (type) {
    FilterFiledType.TEXT -> FilterType.CONTAINS
    else -> FilterType.EQUALS
}

/**
 * Text offers six operators, and the date and numeric types offer seven, counting BETWEEN. Any
 * other type gets an empty list.
 */
private fun operatorsOf(type: FilterFiledType): List<FilterType> = when (type) {
    FilterFiledType.TEXT -> listOf(
        FilterType.CONTAINS, FilterType.NOT_CONTAINS, FilterType.START_WITH,
        FilterType.END_WITH, FilterType.EQUALS, FilterType.NOT_EQUALS,
    )
    FilterFiledType.DATE, FilterFiledType.NUMBER, FilterFiledType.DECIMAL_NUMBER, FilterFiledType.PRICE -> listOf(
        FilterType.EQUALS, FilterType.NOT_EQUALS, FilterType.LESS_THAN, FilterType.GREATER_THAN,
        FilterType.LESS_EQUALS_THAN, FilterType.GREATER_EQUALS_THAN, FilterType.BETWEEN,
    )
    else -> emptyList()
}

/**
 * NOT_CONTAINS has no key of its own, so it reuses the include label with a ≠ prefix.
 */
@Composable
private fun FilterType.label(): String = when (this) {
    FilterType.CONTAINS -> stringResource(TextKey.include)
    FilterType.NOT_CONTAINS -> "≠ " + stringResource(TextKey.include)
    FilterType.START_WITH -> stringResource(TextKey.starts_with)
    FilterType.END_WITH -> stringResource(TextKey.ends_with)
    FilterType.EQUALS -> stringResource(TextKey.equals)
    FilterType.NOT_EQUALS -> stringResource(TextKey.does_not_equal)
    FilterType.LESS_THAN -> stringResource(TextKey.less_than)
    FilterType.GREATER_THAN -> stringResource(TextKey.greater_than)
    FilterType.LESS_EQUALS_THAN -> stringResource(TextKey.less_than_or_equal_to)
    FilterType.GREATER_EQUALS_THAN -> stringResource(TextKey.greater_than_or_equal_to)
    FilterType.BETWEEN -> stringResource(TextKey.between)
}

@Composable
private fun FilterRow(key: Filter, item: FilterMutableItem) {
    val title = key.titleKey()
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        when (key.filterType) {
            // A checked box stores the text "true" and an unchecked box stores null, never
            // "false", so unchecking clears the value.
            FilterFiledType.BOOLEAN -> Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(
                    checked = item.value.value == true.toString(),
                    onCheckedChange = { item.value.value = if (it) true.toString() else null },
                )
                Text(title, style = MaterialTheme.typography.bodyLarge)
            }

            FilterFiledType.LIST, FilterFiledType.SEARCHABLE_LIST -> {
                val options = key.list
                // An option's stored name is its enum name, or its position as text when the
                // option is not an enum.
                val names = options.mapIndexed { index, option -> (option as? Enum<*>)?.name ?: index.toString() }
                // indexOf gives -1 when nothing is stored or the stored text matches no option.
                // getOrNull(-1) is then null, so the button shows "-".
                val selectedIndex = names.indexOf(item.value.value)
                val optionTitles = options.map { it.titleKey() }
                // The "-" choice at index 0 clears the value, and every other index is shifted by
                // one. For example, with enum options X and Y the choices are "-", X's title and
                // Y's title, and picking index 2 stores "Y".
                ChoiceButton(
                    label = title,
                    text = optionTitles.getOrNull(selectedIndex) ?: "-",
                    choices = listOf("-") + optionTitles,
                    onChoice = { index -> item.value.value = if (index == 0) null else names[index - 1] },
                )
            }

            else -> {
                // The second value field appears only for BETWEEN. Switching to another operator
                // hides that field but leaves secondValue as it was.
                val operators = operatorsOf(key.filterType)
                ChoiceButton(
                    label = title,
                    text = item.filterType.value.label(),
                    choices = operators.map { it.label() },
                    onChoice = { index -> item.filterType.value = operators[index] },
                )
                FilterValueField(key, item.value)
                if (item.filterType.value == FilterType.BETWEEN) FilterValueField(key, item.secondValue)
            }
        }
    }
}

@Composable
private fun ChoiceButton(label: String, text: String, choices: List<String>, onChoice: (Int) -> Unit) {
    // Each ChoiceButton keeps its own open flag, and onChoice gets the chosen position in choices,
    // not its text.
    val expanded = remember { mutableStateOf(false) }
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        Box {
            TextButton(onClick = { expanded.value = true }) { Text(text) }
            DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
                choices.forEachIndexed { index, choice ->
                    DropdownMenuItem(
                        text = { Text(choice) },
                        onClick = {
                            expanded.value = false
                            onChoice(index)
                        },
                    )
                }
            }
        }
    }
}

/** Dates are kept as ISO text (yyyy-MM-dd) and shown in the business calendar. */
@Composable
private fun FilterValueField(key: Filter, value: MutableState<String?>) {
    if (key.filterType == FilterFiledType.DATE) {
        val calendar = LocalCalendar.current
        // The shown text is reset from the stored value whenever that value or the calendar
        // changes; in between, it keeps whatever the user types.
        val text = remember(value.value, calendar) {
            mutableStateOf(value.value.toDate()?.toDateSlashString(calendar).orEmpty())
        }
        // Typing never sets the stored value, except that emptying the text stores null. Only a
        // picked date is stored, as the text that toDateString gives.
        DateTextField(
            modifier = Modifier.fillMaxWidth(),
            value = TextFieldValue(text.value, TextRange(text.value.length)),
            onValueChange = {
                text.value = it.text
                if (it.text.isEmpty()) value.value = null
            },
            calendar = calendar,
            onDateSelected = { value.value = it.toDateString() },
        )
        return
    }
    // Text filters marked textDigitsOnly also get the number keyboard.
    val keyboardType = when (key.filterType) {
        FilterFiledType.NUMBER -> KeyboardType.Number
        FilterFiledType.DECIMAL_NUMBER, FilterFiledType.PRICE -> KeyboardType.Decimal
        else -> if (key.textDigitsOnly) KeyboardType.Number else KeyboardType.Text
    }
    // The field value is built from the stored text with the cursor placed at its end, so the
    // cursor does not keep a position inside the text.
    val current = value.value.orEmpty()
    // Input from numeric keyboards passes through normalizeNumericInput before it is stored. An
    // empty result is stored as null, as the clear button does.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        value = TextFieldValue(current, TextRange(current.length)),
        onValueChange = {
            val text = if (keyboardType == KeyboardType.Text) it.text else normalizeNumericInput(it.text, keyboardType)
            value.value = text.ifEmpty { null }
        },
        keyboardType = keyboardType,
        maxLength = key.maxLength,
        onClearClick = { value.value = null },
    )
}
