package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.mapSaver
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.CurrencyCircleDollar
import com.garvatia.aino.data.model.SalaryFieldKind
import com.garvatia.aino.data.model.SalaryRowRequest
import com.garvatia.aino.data.model.SalarySettingsResponse
import com.garvatia.aino.kmp.ui.component.DetailSpecItem
import com.garvatia.aino.kmp.ui.component.OperationSummaryRowItem
import com.garvatia.aino.kmp.ui.component.ScrollColumn
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.utils.stringResource
import io.github.kormium.decimal.Decimal
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.utils.rememberBalanceRowPagingItems
import androidx.compose.runtime.remember
import com.adamglin.phosphoricons.Light
import com.adamglin.phosphoricons.light.Copy
import com.adamglin.phosphoricons.light.X
import com.garvatia.aino.kmp.ui.component.OperationRowTextActionButton
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.input.ImeAction
import com.adamglin.phosphoricons.duotone.Note
import com.adamglin.phosphoricons.duotone.User
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.DropdownType
import com.garvatia.aino.kmp.ui.component.MyTab
import com.garvatia.aino.kmp.ui.component.OperationSummaryTotal
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.model.TabItem
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import kotlinx.coroutines.launch
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType
import com.adamglin.phosphoricons.duotone.CalendarBlank
import com.garvatia.aino.data.model.SalaryAmountRequest
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.MoneyTextField
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.utils.textToDecimal
import androidx.compose.foundation.layout.Row
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.component.OperationRowDragHandle
import com.garvatia.aino.kmp.ui.component.OperationSummaryCard
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import com.adamglin.phosphoricons.light.DotsSixVertical
import com.garvatia.aino.kmp.ui.component.RowColumnContent
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import com.garvatia.aino.kmp.ui.component.RowContent
import com.garvatia.aino.kmp.ui.model.TableColumn
import sh.calvin.reorderable.ReorderableCollectionItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.Check
import com.garvatia.aino.kmp.ui.component.AppBarButton
import java.math.BigDecimal

/**
 * Only amounts whose fieldKey matches an EARNING field count, so entries with unknown or removed
 * keys are ignored.
 */
fun SalaryRowRequest.gross(settings: SalarySettingsResponse): Decimal = amounts.filter { entry ->
    settings.fields.any { it.key == entry.fieldKey && it.kind == SalaryFieldKind.EARNING }
}.fold(Decimal.ZERO) { total, entry -> total + entry.amount }

// Employee insurance, loan and tax are always deducted, on top of the deduction fields.
fun SalaryRowRequest.deductions(settings: SalarySettingsResponse): Decimal = amounts.filter { entry ->
    settings.fields.any { it.key == entry.fieldKey && it.kind == SalaryFieldKind.DEDUCTION }
}.fold(employeeInsurance + loan + tax) { total, entry -> total + entry.amount }

/**
 * Net can be negative when deductions exceed gross, for example gross 1000 against insurance 700,
 * loan 200 and tax 300 gives -200.
 */
fun SalaryRowRequest.net(settings: SalarySettingsResponse): Decimal = gross(settings) - deductions(settings)

/**
 * An empty list sums to zero.
 */
fun List<SalaryRowRequest>.sumSalary(value: (SalaryRowRequest) -> Decimal): Decimal =
    fold(Decimal.ZERO) { total, row -> total + value(row) }

@Composable
fun SalarySummary(
    rows: List<SalaryRowRequest>,
    settings: SalarySettingsResponse,
    modifier: Modifier = Modifier,
    horizontalPadding: Dp = 20.dp,
) {
    val summaryRows = salaryAccountSpecs(rows, settings).map {
        OperationSummaryRowItem(it.label, it.value, it.icon, it.valueColor)
    }
    // The total is asked for with includeZero = true, unlike the rows above, which use the default
    // false.
    val total = salaryTotalSpec(rows, settings, includeZero = true)

    ScrollColumn(
        modifier = modifier.testTag("salary-summary").fillMaxSize()
            .padding(horizontal = horizontalPadding)
            .padding(top = 10.dp, bottom = 20.dp),
        state = rememberScrollState(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        salarySummaryContent(summaryRows, total)
    }
}

@Composable
fun salaryAccountSpecs(
    rows: List<SalaryRowRequest>,
    settings: SalarySettingsResponse,
    kind: SalaryFieldKind? = null,
    includeZero: Boolean = false,
): List<DetailSpecItem> =
    settings.fields.filter { kind == null || it.kind == kind }.mapNotNull { field ->
        val value = rows.sumSalary { fieldAmount(field, it) }
        // Totals of zero or below are hidden unless includeZero is set, so an all-zero field does
        // not appear.
        if (!includeZero && value <= Decimal.ZERO) return@mapNotNull null
        DetailSpecItem(
            field.name,
            value.formatCurrency(trimTrailingZero = true), PhosphorIcons.Duotone.CurrencyCircleDollar
        )
    } + when (kind) {
        // With no kind, only extras marked money are listed; a given kind lists its fixed extras
        // instead.
        null -> SalaryExtra.entries.filter { it.money }
        SalaryFieldKind.EARNING -> listOf(SalaryExtra.EMPLOYER, SalaryExtra.UNEMPLOYMENT)
        SalaryFieldKind.DEDUCTION -> listOf(SalaryExtra.EMPLOYEE, SalaryExtra.LOAN, SalaryExtra.TAX)
    }.mapNotNull { extra ->
        val value = rows.sumSalary { extraAmount(extra, it) }
        if (!includeZero && value <= Decimal.ZERO) return@mapNotNull null
        DetailSpecItem(
            stringResource(extra.title),
            value.formatCurrency(trimTrailingZero = true), PhosphorIcons.Duotone.CurrencyCircleDollar
        )
    }

// Each field is stored as [text, selectionStart, selectionEnd, compositionStart, compositionEnd];
// a negative composition start means there was no composition.
private val salaryAmountFieldsSaver: Saver<SnapshotStateMap<String, TextFieldValue>, Any> = mapSaver(
    save = { fields ->
        fields.mapValues { (_, value) ->
            val composition = value.composition
            // The order is fixed because restore reads the values back by index, so any change
            // here must be matched there.
            listOf(
                value.text, value.selection.start,
                value.selection.end,
                composition?.start ?: -1,
                composition?.end ?: -1
            )
        }
    }, restore = { saved ->
        mutableStateMapOf<String, TextFieldValue>().apply {
            saved.forEach { (key, value) ->
                val parts = value as List<*>
                put(
                    key, TextFieldValue(
                    parts[0] as? String ?: "",
                    TextRange(parts[1] as Int, parts[2] as Int),
                    (parts[3] as Int).takeIf { it >= 0 }?.let {
                        // A composition is restored only when its saved start is not negative, so
                        // a value saved with none comes back with composition null.
                        TextRange(it, parts[4] as Int)
                    }
                )
                )
            }
        }
    })

/**
 * Returns null when the total is hidden, so callers must handle a missing spec item. The figure is
 * shown without currency or decimals but with the unit.
 */
@Composable
fun salaryTotalSpec(
    rows: List<SalaryRowRequest>,
    settings: SalarySettingsResponse,
    includeZero: Boolean = false
): DetailSpecItem? {
    // Every row is totalled under the same settings, so the sum follows the configured fields.
    val total = rows.sumSalary { row -> row.salaryRowTotal(settings) }
    // A non-positive total is hidden unless explicitly requested
    if (!includeZero && total <= Decimal.ZERO) return null
    return DetailSpecItem(
        name = stringResource(TextKey.sum),
        value = formatCurrency(
            number = total,
            withCurrency = false,
            withUnit = true,
            withDecimal = false
        ),
        icon = PhosphorIcons.Duotone.CurrencyCircleDollar
    )
}

@Composable
fun SalaryRowsContent(
    rows: List<SalaryRowRequest>,
    settings: SalarySettingsResponse,
    table: Boolean,
    onEdit: (Int) -> Unit,
    onDelete: ((Int) -> Unit)? = null,
    onCopy: ((Int) -> Unit)? = null,
    modifier: Modifier = Modifier,
    listState: LazyListState = rememberLazyListState(),
    tableState: LazyListState = rememberLazyListState(),
    rowKeys: List<Long> = rows.indices.map { it.toLong() },
    onMove: ((Int, Int) -> Unit)? = null
) {
    // rowKeys must hold at least one entry per row, or this index throws. By default each row's
    // key is its position, so rows 0..2 get keys 0, 1, 2.
    val displayRows = rows.mapIndexed { index, row -> SalaryDisplayRow(index, row, rowKeys[index]) }
    val tableRows = displayRows.rememberBalanceRowPagingItems(false)
    // onEdit is required, so it does not count here. Only optional callbacks decide whether the
    // operation column exists.
    val hasActions = onCopy != null || onDelete != null || onMove != null
    // Column count is 3 fixed, plus one per settings field, plus one per SalaryExtra entry, plus
    // total, plus an optional operation column. With two fields and actions, that is 3 + 2 +
    // extras + 1 + 1.
    val columns = buildList {
        add(SalaryRowColumn(title = "#", width = 60))
        add(SalaryRowColumn(title = stringResource(TextKey.contact), width = 200, flex = true))
        add(SalaryRowColumn(title = stringResource(TextKey.description), width = 220, flex = true))
        settings.fields.forEach { field -> add(SalaryRowColumn(title = field.name, width = 150)) }
        SalaryExtra.entries.forEach { add(SalaryRowColumn(title = stringResource(it.title), width = 150)) }
        add(SalaryRowColumn(title = stringResource(TextKey.total), width = 150))
        if (hasActions) add(SalaryRowColumn(title = stringResource(TextKey.operation), width = 120))
    }.toMutableList()
    // The header and every table row get the same columns list, which keeps the cells aligned with
    // their titles.
    Table(
        items = tableRows,
        columns = columns,
        viewType = if (table) ListViewType.TABLE else ListViewType.LIST,
        listState = listState,
        tableState = tableState,
        modifier = modifier.testTag("salary-rows"),
        spacing = 0.dp,
        keyProvider = { row -> salaryRowKey(row) },
        header = {
            salaryRowsTableHeader(columns = columns)
        },
        tableRow = { _, row ->
            salaryRowItem(
                row = row.row,
                settings = settings,
                onEdit = onEdit,
                onDelete = onDelete,
                onCopy = onCopy,
                onMove = onMove,
                hasActions = hasActions,
                index = row.index,
                isTable = true,
                columns = columns
            )
        },
        rowActions = { row ->
            salaryRowActions(
                row = row.row,
                settings = settings,
                onEdit = onEdit,
                onDelete = onDelete,
                onCopy = onCopy,
                onMove = onMove,
                hasActions = hasActions
            )
        },
        onMove = onMove,
        loadingRows = false,
        showFooter = false,
        emptyTitle = stringResource(TextKey.salary_no_rows),
        emptyDescription = stringResource(TextKey.salary_no_rows_description)
    )
}

// Draws the copy and delete buttons for one row and forwards the row index to the given callbacks.
// A button is only shown when its callback is present.
@Composable
private fun SalaryRowActions(
    index: Int,
    onCopy: ((Int) -> Unit)?,
    onDelete: ((Int) -> Unit)?,
) {
    if (onCopy != null) {
        // The click lambda is remembered per callback and index, so recompositions reuse one
        // instance, while a changed index or callback builds a new lambda rather than reporting a
        // stale row.
        OperationRowTextActionButton(
            icon = PhosphorIcons.Light.Copy,
            contentDescription = stringResource(TextKey.copy),
            onClick = remember(onCopy, index) { { onCopy(index) } },
        )
    }
    if (onDelete != null) {
        OperationRowTextActionButton(
            icon = PhosphorIcons.Light.X,
            contentDescription = stringResource(TextKey.delete),
            onClick = remember(onDelete, index) { { onDelete(index) } },
        )
    }
}

@Composable
fun SalaryRowSheet(
    initial: SalaryRowRequest?,
    settings: SalarySettingsResponse,
    readOnly: Boolean = false,
    onDismiss: () -> Unit,
    onSave: (SalaryRowRequest) -> Unit
) {
    // With no keys on rememberSaveable, initial is read only on first composition. A later change
    // to initial does not reseed the form.
    var contactId by rememberSaveable { mutableStateOf(initial?.contactId) }
    var contactName by rememberSaveable { mutableStateOf(initial?.contactName.orEmpty()) }
    val description = rememberTextField(TextFieldValue(initial?.description.orEmpty()))
    // Error texts use the empty string to mean no error. Confirm tests for that before saving.
    val contactError = rememberSaveable { mutableStateOf("") }
    val amountError = rememberSaveable { mutableStateOf("") }
    // Amount fields keyed by salary field key, plus "extra:"-prefixed entries for the salary extras.
    val amounts = rememberSaveable(saver = salaryAmountFieldsSaver) {
        // Each settings field starts from the matching amount in initial, or "0" if there is none.
        // Trailing zeros are stripped in plain form, so 1500.00 shows as "1500", not "1500.00" or
        // "1.5E+3".
        mutableStateMapOf<String, TextFieldValue>().apply {
            settings.fields.forEach { field ->
                this[field.key] = TextFieldValue(
                    initial?.amounts?.find { it.fieldKey == field.key }?.amount
                        ?.stripTrailingZeros()?.toPlainString() ?: "0"
                )
            }
            // These entries share the map with the field keys, so the blank check on confirm
            // covers them too. A blank extra on either page blocks saving.
            SalaryExtra.entries.forEach { extra ->
                this["extra:${extra.name}"] = TextFieldValue(
                    initial?.let { extra.value(it) }?.stripTrailingZeros()?.toPlainString() ?: "0"
                )
            }
        }
    }
    // One pager page per SalaryFieldKind. The page index is passed on to salaryAmountPage.
    val amountTabs = rememberPagerState { SalaryFieldKind.entries.size }
    val tabScope = rememberCoroutineScope()
    // Messages are resolved during composition so the click handler can use them.
    val requiredFieldError = stringResource(TextKey.required_field)
    val amountError1 = stringResource(TextKey.salary_validation)
    val amountError2 = stringResource(TextKey.salary_positive_total_required)
    val snsckbar = LocalSnackBarHostState.current
    val confirm = stringResource(TextKey.confirm)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(0.9f)
            .padding(horizontal = 20.dp, vertical = 10.dp)
            .testTag("salary-row-sheet"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(Modifier.height(10.dp))
        AppBar(
            title = stringResource(
                when {
                    // readOnly takes precedence, so a read-only sheet never shows the add or edit
                    // title.
                    readOnly -> TextKey.payroll
                    initial == null -> TextKey.add_item
                    else -> TextKey.edit
                }
            ),
            showBackButton = true,
            isLoading = false,
            onNavigationClick = onDismiss,
            isEnabledAction = !readOnly,
            action = {
                TextButton(
                    enabled = !readOnly,
                    onClick = {
                        contactError.value = if (contactId == null) requiredFieldError else ""
                        amountError.value = if (amounts.values.any { it.text.isBlank() }) amountError1 else ""
                        if (contactError.value.isEmpty() && amountError.value.isEmpty()) {
                            // The row is built only after both checks pass, so an empty contact or
                            // a blank amount never reaches buildRow for saving.
                            val row = buildRow(description, settings, contactId, contactName, amounts)
                            // Save needs a strictly positive net total for the built row. A zero
                            // or negative net shows a warning and leaves the sheet open.
                            if (net(row, settings) > Decimal.ZERO) {
                                onSave(row)
                            } else {
                                snsckbar.showWarning(amountError2)
                            }
                        }
                    }
                ) {
                    Text(confirm)
                }
            })
        Spacer(Modifier.height(16.dp))
        CustomDropdownMenuBox(
            label = stringResource(TextKey.contact),
            icon = PhosphorIcons.Duotone.User,
            type = DropdownType.CONTACTS,
            selectedId = contactId,
            selectedName = contactName,
            enabled = !readOnly,
            isRequired = true,
            isLoading = false,
            error = contactError.value,
            onSelect = { id, name, _, _, _ ->
                contactId = id
                contactName = name
                contactError.value = ""
            },
            onClear = { contactId = null; contactName = "" },
            tag = "SalaryEmployee",
            clearable = !readOnly,
            multiSelect = false,
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(12.dp))
        CustomTextField(
            label = stringResource(TextKey.details),
            value = description.textField.value,
            onValueChange = { description.textField.value = it },
            onDone = { description.textField.value = it },
            icon = PhosphorIcons.Duotone.Note,
            focusRequester = description.focusRequester,
            readOnly = readOnly,
            singleLine = false,
            maxLength = 1000,
            imeAction = ImeAction.Next,
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(12.dp))
        MyTab(
            modifier = Modifier
                .fillMaxWidth()
                .testTag("salary-amount-tabs"),
            selectedIndex = amountTabs.currentPage,
            onSelect = { tabScope.launch { amountTabs.animateScrollToPage(it) } },
            items = listOf(
                TabItem(label = stringResource(TextKey.payments)),
                TabItem(
                    label = stringResource(TextKey.deductions),
                )
            )
        )
        HorizontalPager(
            state = amountTabs,
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .testTag("salary-amount-pager"),
            verticalAlignment = Alignment.Top,
        ) { pagerPage ->
            salaryAmountPage(
                settings = settings,
                page = pagerPage,
                readOnly = readOnly,
                validationError = amountError,
                amounts = amounts,
            )
        }
        // Shown under the pager so a blank amount is reported whichever tab is open.
        if (amountError.value.isNotBlank()) Text(text = amountError.value, color = MaterialTheme.colorScheme.error)
        // The total is recomputed from the current field values on every recomposition, using the
        // same net as the save check.
        OperationSummaryTotal(
            text = stringResource(TextKey.sum),
            amount = (net(buildRow(description, settings, contactId, contactName, amounts), settings)).formatCurrency(withSymbol = true),
        )
    }
}

@Composable
private fun SalaryAmountInput(
    label: String,
    value: TextFieldValue,
    money: Boolean = true,
    readOnly: Boolean = false,
    onChange: (TextFieldValue) -> Unit
) {
    // All three change callbacks feed onChange, so the caller always receives a TextFieldValue.
    if (money) {
        MoneyTextField(
            modifier = Modifier.fillMaxWidth(),
            readOnly = readOnly,
            value = value,
            label = label,
            onValueChange = onChange,
            onValueChangeTextField = onChange,
            onValueChangeDecimal = { onChange(TextFieldValue(it.toString())) }
        )
    } else {
        CustomTextField(
            modifier = Modifier.fillMaxWidth(),
            trailingVector = PhosphorIcons.Duotone.CalendarBlank,
            singleLine = true,
            keyboardType = KeyboardType.Decimal,
            readOnly = readOnly,
            value = value,
            label = label,
            imeAction = ImeAction.Next,
            onValueChangeTextField = onChange,
            onValueChange = onChange
        )
    }
}

// Amount of an extra field, stored under the "extra:" prefixed key
private fun value(amounts: SnapshotStateMap<String, TextFieldValue>, extra: SalaryExtra) =
    textToDecimal(amounts.getValue("extra:${extra.name}").text)

/**
 * A null contact becomes 0 here, but submitRow returns before building when the contact is null.
 */
private fun buildRow(
    descriptionField: FieldStates,
    settings: SalarySettingsResponse,
    contactId: MutableState<Long?>,
    contactName: MutableState<String>,
    amounts: SnapshotStateMap<String, TextFieldValue>
) = SalaryRowRequest(
    contactId = contactId.value ?: 0,
    contactName = contactName.value,
    description = descriptionField.textField.value.text,
    amounts = settings.fields.map {
        // getValue throws if a settings field key has no entry, so the map must hold every field
        // key before a row is built.
        SalaryAmountRequest(key = it.key, amount = textToDecimal(amounts.getValue(it.key).text))
    },
    employerContribution = value(amounts, SalaryExtra.EMPLOYER),
    unemployment = value(amounts, SalaryExtra.UNEMPLOYMENT),
    employeeContribution = value(amounts, SalaryExtra.EMPLOYEE),
    loan = value(amounts, SalaryExtra.LOAN),
    tax = value(amounts, SalaryExtra.TAX),
    workingDays = value(amounts, SalaryExtra.DAYS),
    holidayDays = value(amounts, SalaryExtra.LEAVE),
    overtimeHours = value(amounts, SalaryExtra.HOURS)
)

internal fun submitRow(
    readOnly: Boolean,
    contactError: MutableState<String>,
    requiredText: String,
    amountError: MutableState<String>,
    amounts: SnapshotStateMap<String, TextFieldValue>,
    validationText: String,
    settings: SalarySettingsResponse,
    snackBar: StackedSnakbarHostState,
    positiveTotalText: String,
    onSave: (SalaryRowRequest) -> Unit,
    contactId: MutableState<Long?>,
    descriptionField: FieldStates,
    contactName: MutableState<String>
) {
    // Read-only rows neither validate nor save, so earlier error messages stay as they are.
    if (readOnly) return
    // The error is cleared once a contact is chosen.
    contactError.value = if (contactId.value == null) requiredText else ""
    // Every entry is checked, including the "extra:" keys, so one negative amount anywhere blocks
    // the save.
    amountError.value = if (amounts.values.any { textToDecimal(it.text) < Decimal.ZERO }) validationText else ""
    // Both errors are set before this check, so a missing contact and a negative amount are shown
    // together.
    if (contactError.value.isNotBlank() || amountError.value.isNotBlank()) return
    val row = buildRow(descriptionField, settings, contactId, contactName, amounts)
    // A net of exactly zero is rejected too, so only a strictly positive total is saved.
    if (row.net(settings) <= Decimal.ZERO) {
        snackBar.showErrorSnackbar(positiveTotalText, duration = StackedSnackbarDuration.Short)
        return
    }
    onSave(row)
}

// One row of the salary table: row number, employee, description, field amounts, extras and net.
@Composable
private fun ReorderableCollectionItemScope.SalaryTableRow(
    item: SalaryDisplayRow,
    settings: SalarySettingsResponse,
    hasActions: Boolean,
    columns: List<TableColumn>,
    onEdit: (Int) -> Unit,
    onMove: ((Int, Int) -> Unit)?,
    onCopy: ((Int) -> Unit)?,
    onDelete: ((Int) -> Unit)?,
) {
    val row = item.value
    RowContent(
        clickable = true,
        onClick = remember(onEdit, item) { { onEdit(item.index) } },
    ) {
        val values = listOf(
            (item.index + 1).toString(),
            row.contactName,
            row.description.ifBlank { "-" },
        ) + settings.fields.map { field ->
            (row.amounts.firstOrNull { it.fieldKey == field.key }?.amount ?: Decimal.ZERO)
                .formatCurrency(includePersianZeros = true)
        } + SalaryExtra.entries.map {
            if (it.money) {
                it.value(row).formatCurrency(includePersianZeros = true)
            } else {
                // Non-money extras show as plain numbers without trailing zeros, so 2.50 shows as
                // "2.5".
                it.value(row).stripTrailingZeros().toPlainString()
            }
        } + row.net(settings).formatCurrency(includePersianZeros = true)
        // Values map to columns by position: three fixed cells, one per settings field, one per
        // extra, then net, so columns needs at least that many entries or the lookup throws.
        values.forEachIndexed { index, value ->
            RowColumnTextContent(
                value,
                column = columns[index],
                isLast = !hasActions && index == values.lastIndex,
            )
        }
        if (hasActions) {
            // The actions cell takes the last column, so with actions the columns list holds one
            // more entry than the values.
            RowColumnContent(columns.last(), isLast = true) {
                // The drag handle appears only when moving is allowed; copy and delete show
                // whenever actions do.
                if (onMove != null) {
                    OperationRowDragHandle(
                        Modifier.testTag("salary-row-drag:${item.key}"),
                        PhosphorIcons.Light.DotsSixVertical,
                    )
                }
                SalaryRowActions(item.index, onCopy, onDelete)
            }
        }
    }
}

// One employee card of the salary list, with drag handle and row actions when allowed.
@Composable
private fun ReorderableCollectionItemScope.SalaryCardRow(
    item: SalaryDisplayRow,
    settings: SalarySettingsResponse,
    hasActions: Boolean,
    onEdit: (Int) -> Unit,
    onMove: ((Int, Int) -> Unit)?,
    onCopy: ((Int) -> Unit)?,
    onDelete: ((Int) -> Unit)?,
) {
    SalaryEmployeeCard(
        item.value,
        settings,
        Modifier.testTag("salary-card:${item.key}"),
        remember(onEdit, item) { { onEdit(item.index) } },
        MaterialTheme.colorScheme.surfaceContainerLow,
        MaterialTheme.colorScheme.surfaceContainer,
        if (!hasActions) {
            // A null slot leaves the card without an actions area.
            null
        } else {
            {
                if (onMove != null) {
                    OperationRowDragHandle(
                        Modifier.testTag("salary-card-drag:${item.key}"),
                        PhosphorIcons.Light.DotsSixVertical,
                    )
                }
                SalaryRowActions(item.index, onCopy, onDelete)
            }
        },
    )
}

private fun Modifier.confirmLabelSemantics(confirmLabel: String): Modifier =
    semantics { contentDescription = confirmLabel }

@Composable
private fun ReorderableCollectionItemScope.salaryRowItem(
    row: SalaryDisplayRow,
    settings: SalarySettingsResponse,
    onEdit: (Int) -> Unit,
    onDelete: ((Int) -> Unit)?,
    onCopy: ((Int) -> Unit)?,
    onMove: ((Int, Int) -> Unit)?,
    hasActions: Boolean,
    index: Int,
    isTable: Boolean,
    columns: List<TableColumn>,
) {
    if (isTable) SalaryTableRow(row, settings, hasActions, columns, onEdit, onMove, onCopy, onDelete)
    else SalaryCardRow(row, settings, hasActions, onEdit, onMove, onCopy, onDelete)
}

// The list layout: one employee card per row, carrying the row's actions.
@Composable
private fun ReorderableCollectionItemScope.salaryRowActions(
    row: SalaryDisplayRow,
    settings: SalarySettingsResponse,
    onEdit: (Int) -> Unit,
    onDelete: ((Int) -> Unit)?,
    onCopy: ((Int) -> Unit)?,
    onMove: ((Int, Int) -> Unit)?,
    hasActions: Boolean,
) = SalaryCardRow(row, settings, hasActions, onEdit, onMove, onCopy, onDelete)

private fun buildRow(
    descriptionField: FieldStates,
    settings: SalarySettingsResponse,
    contactId: Long?,
    contactName: String,
    amounts: SnapshotStateMap<String, TextFieldValue>,
) = buildRow(descriptionField, settings, mutableStateOf(contactId), mutableStateOf(contactName), amounts)

// One page of the row sheet's amounts: page 0 the earnings with the employer's extras and the
// counts, page 1 the deductions with the employee's extras.
@Composable
private fun salaryAmountPage(
    settings: SalarySettingsResponse,
    page: Int,
    readOnly: Boolean,
    validationError: MutableState<String>,
    amounts: SnapshotStateMap<String, TextFieldValue>,
) {
    val kind = SalaryFieldKind.entries[page]
    val extras = when (kind) {
        SalaryFieldKind.EARNING -> listOf(SalaryExtra.EMPLOYER, SalaryExtra.UNEMPLOYMENT) + SalaryExtra.entries.filter { !it.money }
        SalaryFieldKind.DEDUCTION -> listOf(SalaryExtra.EMPLOYEE, SalaryExtra.LOAN, SalaryExtra.TAX)
    }
    Column {
        settings.fields.filter { it.kind == kind }.forEach { field ->
            SalaryAmountInput(field.name, amounts.getValue(field.key), readOnly = readOnly) {
                amounts[field.key] = it
                validationError.value = ""
            }
        }
        extras.forEach { extra ->
            val key = "extra:${extra.name}"
            SalaryAmountInput(stringResource(extra.title), amounts.getValue(key), extra.money, readOnly) {
                amounts[key] = it
                validationError.value = ""
            }
        }
    }
}
