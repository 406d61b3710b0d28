package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.OperationSalaryRequest
import kotlinx.serialization.json.Json

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OperationSalaryContent(
    title: String,
    sectionLabel: String,
    dateLabel: String,
    numberLabel: String,
    backContentDescription: String,
    editMode: Boolean,
    isLoading: Boolean,
    isSaving: Boolean,
    canSave: Boolean,
    error: String?,
    calendar: CalendarType,
    form: OperationSalaryRequest,
    initial: OperationSalaryRequest,
    snapshotJson: String,
    optionsJson: String,
    descriptionTitle: String,
    descriptionPlaceholder: String,
    totalUnitLabel: String,
    totalAmountLabel: String,
    requiredText: String,
    invalidText: String,
    onBack: () -> Unit,
    onSave: (OperationSalaryRequest, () -> Unit) -> Unit,
) {
    // Tab index, starting at 0 for the first tab.
    val tab = remember { mutableStateOf(0) }
    val rowIndex = remember { mutableStateOf<Int?>(null) }
    val rowDraftJson = remember { mutableStateOf<String?>(null) }
    val rowSheet = remember { mutableStateOf(false) }
    val seeded = remember { mutableStateOf(false) }
    val serialized = remember { mutableStateOf(snapshotJson) }
    // Runs once per remembered lifetime: the first composition replaces snapshotJson with the
    // encoded form. Later form edits reach serialized only through update, never through this
    // block.
    if (!seeded.value) {
        serialized.value = Json.encodeToString(OperationSalaryRequest.serializer(), form)
        seeded.value = true
    }
    // Re-parsed only when optionsJson changes. A parse failure prints the stack trace and yields
    // null, which keeps the layout in its loading state.
    val parsedOptions = remember(optionsJson) {
        runCatching { Json.decodeFromString(SalaryOperationOptions.serializer(), optionsJson) }
            .onFailure { it.printStackTrace() }
            .getOrNull()
    }
    // One stable key per row, kept in step with form.rows
    val rowKeys = remember { mutableStateOf<List<Long>>(listOf(0L)) }
    // These three texts survive recreation through rememberSaveable. The tab, table toggle, row
    // sheet and local error use plain remember and reset.
    val numberText = rememberSaveable { mutableStateOf("") }
    val dateText = rememberSaveable { mutableStateOf("") }
    val description = rememberSaveable { mutableStateOf("") }
    val localError = remember { mutableStateOf<String?>(null) }
    val table = remember { mutableStateOf(false) }
    // The number field always starts at "0", not at the saved numberText.
    val numberField = rememberFieldState("0")
    // Seeded from the saved text, so after recreation the field starts with the restored date.
    val dateField = rememberFieldState(dateText.value)
    val descriptionField = rememberFieldState(description.value)

    // The layout counts as loading until the options have parsed, not only while isLoading is
    // true.
    AdaptiveMobileScaffold(title = title, onBack = onBack, backContentDescription = backContentDescription) { modifier ->
        SalaryOperationLayout(
            modifier = modifier,
            tab = tab.value,
            isLoading = isLoading || parsedOptions == null,
            isSaving = isSaving,
            onTabSelect = { tab.value = it },
            onSave = { show ->
                submit(
                    calendar = calendar,
                    canSave = canSave,
                    isSaving = isSaving,
                    form = form,
                    numberField = numberField,
                    invalidText = invalidText,
                    dateField = dateField,
                    descriptionField = descriptionField,
                    requiredText = requiredText,
                    onSave = onSave,
                    initial = initial,
                    numberText = numberText,
                    dateText = dateText,
                    description = description,
                    error = localError,
                    tab = tab,
                    show = show,
                )
            },
            onFormChanged = { update(serialized, it) },
            onRowRemove = { index ->
                val keys = rowKeys.value.filterIndexed { i, _ -> i != index }
                rowKeys.value = keys
                update(serialized, form.copy(rows = form.rows.filterIndexed { i, _ -> i != index }))
            },
            onRowMove = { from, to ->
                val md = rowKeys.value.toMutableList()
                md.add(to, md.removeAt(from))
                rowKeys.value = md
                val mr = form.rows.toMutableList()
                mr.add(to, mr.removeAt(from))
                update(serialized, form.copy(rows = mr))
            },
            // Opens the sheet with a copy of the row and no index, so saving adds a new row
            onRowEdit = { openRow(rowIndex, rowDraftJson, rowSheet, null, form.rows[it]) },
            isTableView = table.value,
            onTableToggle = { table.value = it },
            onRowClick = { openRow(rowIndex, rowDraftJson, rowSheet, it, form.rows[it]) },
            numberField = numberField,
            dateField = dateField,
            descriptionField = descriptionField,
        )
    }

}
