package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.Check
import com.garvatia.aino.data.model.SalaryFieldKind
import com.garvatia.aino.data.model.SalaryRowRequest
import com.garvatia.aino.data.model.SalarySettingsResponse
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.ScrollColumn
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.utils.stringResource
import java.math.BigDecimal
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SalaryRowSheet(
    initial: SalaryRowRequest?,
    settings: SalarySettingsResponse?,
    readOnly: Boolean = false,
    onDismiss: () -> Unit,
    onSave: (SalaryRowRequest) -> Unit,
) {
    val scope = rememberCoroutineScope()
    val snackBarHostState = remember { SnackbarHostState() }
    // Keyed on scope so the wrapper is rebuilt only if the coroutine scope changes, not on every
    // recomposition.
    val snackBar = remember(scope) {
        StackedSnakbarHostState(
            delegate = snackBarHostState,
            scope = scope,
        )
    }
    // With no settings there are no fields to edit, so only a message and a close button are
    // shown. The early return means the state below is created only once settings is non-null.
    if (settings == null) {
        ModalBottomSheet(onDismissRequest = onDismiss) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(
                    text = stringResource(Res.string.kmp_salary_no_fields),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Button(
                    modifier = Modifier.fillMaxWidth(),
                    shapes = MaterialTheme.shapes.category,
                    onClick = onDismiss,
                    content = {
                        Text(stringResource(Res.string.kmp_dialog_close))
                    },
                )
            }
        }
        return
    }
    var contactId by remember { mutableStateOf<Long?>(initial?.contactId) }
    var contactName by remember { mutableStateOf(initial?.contactName.orEmpty()) }
    val contactError = remember { mutableStateOf("") }
    val amountError = remember { mutableStateOf("") }
    val contactNameField = remember {
        FieldStates(
            errorState = { false },
            modifier = { Modifier },
        )
    }
    val descriptionField = remember {
        FieldStates(
            errorState = { false },
            modifier = { Modifier },
        )
    }
    val clearContact = {
        contactId = null
        contactName = ""
        contactError.value = ""
    }
    // Keyed on settings and initial, so a new settings object or row rebuilds the map and drops
    // any unsaved edits. Every key read later through getValue is seeded here: one per settings
    // field, plus one "extra:NAME" per SalaryExtra.
    val amounts = remember(settings, initial) {
        val values = mutableStateMapOf<String, TextFieldValue>()
        settings.fields.forEach { field ->
            val amount = initial?.values?.get(field.key)
            // compareTo is used because BigDecimal equality depends on scale: 0.00 equals 0 is
            // false, but 0.00 compareTo 0 is 0. A stored zero of any scale shows as an empty
            // field.
            values[field.key] = TextFieldValue(if (amount == null || amount.value.compareTo(BigDecimal.ZERO) == 0) "" else formatNum(field.name, amount.value))
        }
        // The exhaustive when below needs a branch for every SalaryExtra, so a new entry also
        // needs a matching SalaryRowRequest property here and in confirm.
        SalaryExtra.entries.forEach { extra ->
            val amount = when (extra) {
                SalaryExtra.EMPLOYER -> initial?.employer
                SalaryExtra.UNEMPLOYMENT -> initial?.unemployment
                SalaryExtra.DAYS -> initial?.workdays
                SalaryExtra.LEAVE -> initial?.annualLeave
                SalaryExtra.HOURS -> initial?.workHours
                SalaryExtra.EMPLOYEE -> initial?.employee
                SalaryExtra.LOAN -> initial?.loan
                SalaryExtra.TAX -> initial?.tax
            }
            // The "extra:" prefix keeps extra inputs in the same map as configured fields under
            // separate keys.
            values["extra:${extra.name}"] = TextFieldValue(if (amount == null || amount.value.compareTo(BigDecimal.ZERO) == 0) "" else formatNum(extra.title, amount.value))
        }
        values
    }
    val requiredText = stringResource(Res.string.kmp_required_field)
    val validationText = stringResource(Res.string.salary_validation_row_not_negative)
    val positiveTotalText = stringResource(Res.string.salary_validation_total_positive)
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
    )
    // Two pages, one per SalaryFieldKind. The page index is used directly as an index into
    // SalaryFieldKind.entries.
    val pagerState = rememberPagerState { 2 }
    // This scope only runs the pager animation started from the tabs.
    val coroutineScope = rememberCoroutineScope()
    ModalBottomSheet(
        sheetState = sheetState,
        onDismissRequest = onDismiss,
    ) {
            val confirmLabel = if (readOnly) {
                stringResource(Res.string.kmp_dialog_close)
            } else {
                stringResource(Res.string.kmp_dialog_confirm)
            }

            // Validates the contact and the amounts, then hands the row to onSave.
            fun confirm() {
                // In read-only mode the check button does nothing; only dismissing the sheet
                // closes it.
                if (readOnly) return
                val selectedId = contactId
                // An id of zero or below counts as no contact. This matches the selector, which is
                // given null for such ids.
                if (selectedId == null || selectedId <= 0L) {
                    contactError.value = requiredText
                    return
                }
                val amountValues = mutableMapOf<String, BigDecimal>()
                for (field in settings.fields) {
                    // Blank or unparsable text is skipped, not treated as zero, so that field is
                    // left out of values entirely.
                    val amount = amounts.getValue(field.key).text.toBigDecimalOrNull() ?: continue
                    // The user enters deductions as positive numbers. A negative entry is rejected
                    // here, before the sign flip below.
                    if (amount.signum() < 0) {
                        amountError.value = validationText
                        snackBar.offerTooltip(validationText, SandbarState.Error)
                        return
                    }
                    // Deductions are stored as negative values
                    amountValues[field.key] = when (field.kind) {
                        SalaryFieldKind.EARNING -> amount
                        SalaryFieldKind.DEDUCTION -> amount.negate()
                    }
                }
                // Net of signed values, e.g. earnings 1000 and deductions 300 give 700 and pass.
                // Deductions of 1200 give -200 and fail. All fields empty give 0 and fail. Extras
                // are not part of this total.
                val total = amountValues.values.fold(BigDecimal.ZERO, BigDecimal::add)
                if (total.signum() <= 0) {
                    amountError.value = positiveTotalText
                    snackBar.offerTooltip(positiveTotalText, SandbarState.Error)
                    return
                }
                // Extras are not checked for sign or added to the total, and a blank extra becomes
                // null. Every "extra:" key is seeded when the map is built, so getValue cannot
                // miss.
                fun extraValue(extra: SalaryExtra): BigDecimal? = amounts.getValue("extra:${extra.name}").text.toBigDecimalOrNull()
                onSave(
                    SalaryRowRequest().apply {
                        this.contactId = selectedId
                        // The this-qualified names are the request's properties; the bare names
                        // are the sheet's state.
                        this.contactName = contactName
                        description = descriptionField.textField.value.text
                        employer = extraValue(SalaryExtra.EMPLOYER)
                        unemployment = extraValue(SalaryExtra.UNEMPLOYMENT)
                        workdays = extraValue(SalaryExtra.DAYS)
                        annualLeave = extraValue(SalaryExtra.LEAVE)
                        workHours = extraValue(SalaryExtra.HOURS)
                        employee = extraValue(SalaryExtra.EMPLOYEE)
                        loan = extraValue(SalaryExtra.LOAN)
                        tax = extraValue(SalaryExtra.TAX)
                        this.values = amountValues
                    },
                )
            }

            AlertDialogContentScaffold(
                modifier = Modifier.fillMaxSize(),
                title = stringResource(Res.string.kmp_salary_service_import_tehran_new_salary),
                actions = {
                    val confirmSemantics = remember(confirmLabel) {
                        { semantics: SemanticsPropertyReceiver ->
                            semantics.contentDescription = confirmLabel
                        }
                    }
                    AppBarButton(
                        modifier = Modifier.semantics(properties = confirmSemantics),
                        icon = PhosphorIcons.Bold.Check,
                        size = 18.dp,
                        onClick = ::confirm,
                    )
                },
                snackBarHost = {
                    SnackbarHost(
                        hostState = snackBarHostState,
                        modifier = Modifier.dialogSnackbarPadding(),
                    )
                },
                content = {
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Read-only rows hide the contact and description inputs; only the amounts
                        // are shown, and they cannot be edited.
                        if (!readOnly) {
                            ContactSearchSelector(
                                label = stringResource(Res.string.kmp_salary_contact),
                                modifier = Modifier.fillMaxWidth(),
                                fieldStates = contactNameField,
                                selectedId = contactId?.takeIf { it > 0L },
                                selectedName = contactName,
                                error = contactError.value,
                                onSelected = { id, name, _, _, _ ->
                                    contactId = id
                                    contactName = name
                                    contactError.value = ""
                                },
                                onClear = clearContact,
                            )

                            DescriptionTextInput(
                                modifier = Modifier.fillMaxWidth(),
                                descriptionField = descriptionField,
                                descriptionValue = { contactName },
                                snackBar = snackBar,
                                shapes = MaterialTheme.shapes.category,
                                onOpenLastFactor = { descriptionField.textField.value = it.copy(text = "") },
                                onValueChange = { descriptionField.textField.value = it },
                            )
                        }

                        // The tab order must match SalaryFieldKind.entries order, EARNING then
                        // DEDUCTION, or tabs and pages will show different kinds.
                        SegmentedTabs(
                            titles = listOf(
                                stringResource(Res.string.kmp_salary_earnings),
                                stringResource(Res.string.kmp_salary_deductions),
                            ),
                            selectedIndex = pagerState.currentPage,
                            onSelected = { page ->
                                coroutineScope.launch { pagerState.animateScrollToPage(page) }
                            },
                        )

                        HorizontalPager(
                            modifier = Modifier.fillMaxWidth().weight(1f),
                            state = pagerState,
                        ) { page ->
                            val kind = SalaryFieldKind.entries[page]

                            ScrollColumn(
                                modifier = Modifier.fillMaxSize(),
                                state = rememberScrollState(),
                                contentModifier = Modifier.padding(vertical = 16.dp),
                                verticalArrangement = Arrangement.spacedBy(12.dp),
                                content = {
                                    settings.fields.filter { it.kind == kind }.forEach { field ->
                                        SalaryAmountInput(
                                            label = field.name,
                                            value = amounts.getValue(field.key),
                                            readOnly = readOnly,
                                            onChange = remember(amounts, field, amountError) {
                                                { value: TextFieldValue ->
                                                    amounts[field.key] = value
                                                    // Any edit clears the previous amount error, which
                                                    // is shown again on the next confirm if it still
                                                    // applies.
                                                    amountError.value = ""
                                                }
                                            },
                                        )
                                    }

                                    (
                                        if (kind == SalaryFieldKind.EARNING) {
                                            // Each SalaryExtra must appear in exactly one of these
                                            // two lists, or it is never shown. Extras on the
                                            // deductions page are not negated on save, unlike
                                            // deduction fields.
                                            listOf(
                                                SalaryExtra.EMPLOYER,
                                                SalaryExtra.UNEMPLOYMENT,
                                                SalaryExtra.DAYS,
                                                SalaryExtra.LEAVE,
                                                SalaryExtra.HOURS,
                                            )
                                        } else {
                                            listOf(
                                                SalaryExtra.EMPLOYEE,
                                                SalaryExtra.LOAN,
                                                SalaryExtra.TAX,
                                            )
                                        }
                                        )
                                        .forEach { extra ->
                                            val key = "extra:${extra.name}"
                                            SalaryAmountInput(
                                                label = stringResource(extra.title),
                                                value = amounts.getValue(key),
                                                money = extra.money,
                                                readOnly = readOnly,
                                                onChange = remember(amounts, key, amountError) {
                                                    { value: TextFieldValue ->
                                                        amounts[key] = value
                                                        // Editing an extra also clears the amount error,
                                                        // even though extras are never validated.
                                                        amountError.value = ""
                                                    }
                                                },
                                            )
                                        }
                                },
                            )
                        }
                    }
                },
            )
        }
}

/**
 * money marks amounts of currency. DAYS, LEAVE and HOURS leave it false because they hold counts
 * rather than money.
 */
private enum class SalaryExtra(
    val title: StringResource,
    val money: Boolean = false,
) {
    EMPLOYER(
        title = Res.string.kmp_salary_employer_insurance,
        money = true,
    ),
    UNEMPLOYMENT(
        title = Res.string.kmp_salary_unemployment_insurance,
        money = true,
    ),
    DAYS(
        title = Res.string.kmp_salary_worked_days,
    ),
    LEAVE(
        title = Res.string.kmp_receive_annual_leave,
    ),
    HOURS(
        title = Res.string.kmp_salary_work_hours,
    ),
    EMPLOYEE(
        title = Res.string.kmp_salary_employee_insurance,
        money = true,
    ),
    LOAN(
        title = Res.string.kmp_deduction_of_loans,
        money = true,
    ),
    TAX(
        title = Res.string.kmp_salary_tax,
        money = true,
    ),
}
