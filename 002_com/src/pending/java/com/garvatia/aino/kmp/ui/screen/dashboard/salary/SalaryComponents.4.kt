package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Note
import com.adamglin.phosphoricons.duotone.User
import com.garvatia.aino.data.model.SalaryFieldKind
import com.garvatia.aino.data.model.SalaryRowRequest
import com.garvatia.aino.data.model.SalarySettingsResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.DropdownType
import com.garvatia.aino.kmp.ui.component.MyTab
import com.garvatia.aino.kmp.ui.component.OperationSummaryTotal
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.model.TabItem
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.stringResource
import io.github.kormium.decimal.Decimal
import kotlinx.coroutines.launch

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
