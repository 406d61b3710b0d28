package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.Currency
import com.garvatia.aino.data.model.WarehouseEvaluationMethod
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.ItemButton
import com.garvatia.aino.kmp.ui.component.MyButton
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.DatePickerDropdownMenu
import com.garvatia.aino.kmp.ui.screen.dialog.UnsavedChangesHandlerState
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.platform.MyVerticalScrollbar
import com.garvatia.aino.utils.DateTimeFormat
import com.garvatia.aino.utils.formatDecimal
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime

@Composable
private fun addBusinessContentBody(
    currentStep: MutableState<Int>,
    unsavedChangesHandler: UnsavedChangesHandlerState,
    columnState: ScrollState,
    onSubmit: (
        FieldStates, FieldStates, FieldStates, FieldStates, FieldStates,
        FieldStates, FieldStates, FieldStates, FieldStates, FieldStates,
        FieldStates, FieldStates, FieldStates, FieldStates, FieldStates
    ) -> Unit,
    legalNameTextField: FieldStates,
    businessNameTextField: FieldStates,
    activityTextField: FieldStates,
    nationalIdTextField: FieldStates,
    economicCodeTextField: FieldStates,
    registrationNumberTextField: FieldStates,
    countryTextField: FieldStates,
    areaTextField: FieldStates,
    cityTextField: FieldStates,
    postalCodeTextField: FieldStates,
    addressTextField: FieldStates,
    phoneTextField: FieldStates,
    faxTextField: FieldStates,
    websiteTextField: FieldStates,
    mailTextField: FieldStates,
    warehouseEvaluationMethodTypeList: SnapshotStateList<SimpleListItem>,
    onWarehouseEvaluationMethodTypeListClick: () -> Unit,
    selectedWarehouseEvaluationMethod: WarehouseEvaluationMethod,
    showStartDateDialog: MutableState<Boolean>,
    onChangeStartDate: (LocalDate) -> Unit,
    showEndDateDialog: MutableState<Boolean>,
    onChangeEndDate: (LocalDate) -> Unit,
    isSaving: Boolean,
    onFinancialYearTitleClick: () -> Unit,
    onTaxClick: () -> Unit,
    onCurrencyListClick: () -> Unit,
    onCalendarListClick: () -> Unit,
    selectedCurrency: Currency,
    selectedCalendarType: CalendarType,
    taxRate: Decimal,
    fiscalYearStartDate: LocalDateTime?,
    fiscalYearEndDate: LocalDateTime?,
    fiscalYearTitle: String
) {
    // The outer Column fills the screen, with the app bar on top, the weighted scroll area in the
    // middle and the button row at the bottom.
    Column(
        modifier = Modifier
            .background(MaterialTheme.colorScheme.surface)
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        AppBar(
            title = stringResource(TextKey.set_up_new_business),
            onBackClick = {
                addBusinessContentHandleBackNavigation(unsavedChangesHandler, currentStep)
            }
        )

        // weight(1f) gives the scrolling area all the height left between the app bar and the
        // button row. Because of this, the setup button stays pinned at the bottom however long
        // the form gets.
        Box(Modifier.fillMaxWidth().weight(1f)) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(columnState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                Text(
                    text = stringResource(TextKey.financial_information),
                    modifier = Modifier
                        .padding(start = 18.dp, top = 5.dp, bottom = 5.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.titleSmall
                )
                Spacer(modifier = Modifier.height(6.dp))
                // The background and the clip use the same 22.dp rounded shape. The clip also
                // trims the children's drawing, such as click ripples, to the rounded corners of
                // the card.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 15.dp)
                        .background(
                            MaterialTheme.colorScheme.surfaceContainer,
                            RoundedCornerShape(22.dp)
                        )
                        .clip(RoundedCornerShape(22.dp)),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {

                    // The inventory accounting system is fixed to periodical here. The arrow is
                    // hidden and the click does nothing, so this row is informational only.
                    ItemButton(
                        title = stringResource(TextKey.inventory_accounting_system),
                        subTitle = stringResource(TextKey.periodical),
                        showArrow = false,
                        onClick = {}
                    )

                    HorizontalDivider(
                        modifier = Modifier.padding(horizontal = 15.dp),
                        thickness = 0.5.dp,
                        color = MaterialTheme.colorScheme.outlineVariant
                    )

                    // The subtitle is looked up by matching each item's key against the enum
                    // constant's name. singleOrNull gives null when no key matches and also when
                    // several do, so either case shows an empty subtitle rather than throwing.
                    ItemButton(
                        title = stringResource(TextKey.inventory_valuation_method),
                        subTitle = warehouseEvaluationMethodTypeList
                            .singleOrNull { it.key == selectedWarehouseEvaluationMethod.name }?.name ?: "",
                        description = stringResource(TextKey.default_inventory_method_warning),
                        onClick = {
                            onWarehouseEvaluationMethodTypeListClick()
                        },
                    )

                    HorizontalDivider(
                        modifier = Modifier.padding(horizontal = 15.dp),
                        thickness = 0.5.dp,
                        color = MaterialTheme.colorScheme.outlineVariant
                    )

                    ItemButton(
                        title = stringResource(TextKey.currency),
                        subTitle = currencyName(selectedCurrency),
                        description = stringResource(TextKey.currency_selection_locked),
                        onClick = {
                            onCurrencyListClick()
                        },
                    )

                    HorizontalDivider(
                        modifier = Modifier.padding(horizontal = 15.dp),
                        thickness = 0.5.dp,
                        color = MaterialTheme.colorScheme.outlineVariant
                    )

                    ItemButton(
                        title = stringResource(TextKey.calendar),
                        subTitle = calendarTypeName(selectedCalendarType),
                        onClick = {
                            onCalendarListClick()
                        },
                    )

                    HorizontalDivider(
                        modifier = Modifier.padding(horizontal = 15.dp),
                        thickness = 0.5.dp,
                        color = MaterialTheme.colorScheme.outlineVariant
                    )

                    // The percent sign is placed before the formatted rate rather than after it.
                    ItemButton(
                        title = stringResource(TextKey.vat_rate),
                        subTitle = "%" + taxRate.formatDecimal(),
                        description = stringResource(TextKey.tax_authority_privacy),
                        onClick = {
                            onTaxClick()
                        },
                    )

                }

                // The top padding is 15.dp here against 5.dp on the first header, which adds space
                // between the two cards.
                Text(
                    text = stringResource(TextKey.fiscal_year_information),
                    modifier = Modifier
                        .padding(start = 18.dp, top = 15.dp, bottom = 5.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.titleSmall
                )
                Spacer(modifier = Modifier.height(6.dp))
                // This card uses the same shape and padding as the financial card above, so both
                // sections line up.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 15.dp)
                        .background(
                            MaterialTheme.colorScheme.surfaceContainer,
                            RoundedCornerShape(22.dp)
                        )
                        .clip(RoundedCornerShape(22.dp)),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {

                    // The row and its date picker share one Box, so the picker is laid out in the
                    // same slot as the row that opens it. Tapping the row only sets the dialog
                    // flag, and the picker reads that same state.
                    Box {
                        // getDateFormatCompose is called on a nullable LocalDateTime, so it
                        // accepts a missing date. A row whose date is not set yet still renders.
                        ItemButton(
                            title = stringResource(TextKey.fiscal_year_start_date),
                            subTitle = fiscalYearStartDate.getDateFormatCompose(
                                DateTimeFormat.DN_DD_MN_YYYY,
                                selectedCalendarType
                            ),
                            onClick = {
                                showStartDateDialog.value = true
                            },
                        )

                        // The end date is the upper bound, so a start date after the current end
                        // date cannot be picked. A null end date is passed through as a null
                        // bound.
                        DatePickerDropdownMenu(
                            dateDialog = showStartDateDialog,
                            selectedCalendarType = selectedCalendarType,
                            initDate = fiscalYearStartDate?.date,
                            maxDate = fiscalYearEndDate?.date,
                            onSelect = {
                                onChangeStartDate(it)
                            }
                        )
                    }

                    HorizontalDivider(
                        modifier = Modifier.padding(horizontal = 15.dp),
                        thickness = 0.5.dp,
                        color = MaterialTheme.colorScheme.outlineVariant
                    )

                    Box {

                        ItemButton(
                            title = stringResource(TextKey.fiscal_year_end_date),
                            subTitle = fiscalYearEndDate.getDateFormatCompose(
                                DateTimeFormat.DN_DD_MN_YYYY,
                                selectedCalendarType
                            ),
                            onClick = {
                                showEndDateDialog.value = true
                            },
                        )

                        // This mirrors the start picker. The current start date is the lower
                        // bound, so the two pickers together keep start on or before end.
                        DatePickerDropdownMenu(
                            dateDialog = showEndDateDialog,
                            selectedCalendarType = selectedCalendarType,
                            initDate = fiscalYearEndDate?.date,
                            minDate = fiscalYearStartDate?.date,
                            onSelect = {
                                onChangeEndDate(it)
                            }
                        )
                    }

                    HorizontalDivider(
                        modifier = Modifier.padding(horizontal = 15.dp),
                        thickness = 0.5.dp,
                        color = MaterialTheme.colorScheme.outlineVariant
                    )

                    // The fiscal year title is shown as the row's description, and the row has no
                    // subtitle. Editing it is left entirely to onFinancialYearTitleClick.
                    ItemButton(
                        title = stringResource(TextKey.fiscal_year_title),
                        description = fiscalYearTitle,
                        onClick = {
                            onFinancialYearTitleClick()
                        },
                    )
                }

            }

            // The scrollbar sits in the same Box as the scrolling Column and shares its
            // ScrollState, so it tracks that column's position.
            MyVerticalScrollbar(columnState)
        }

        Row(
            modifier = Modifier.fillMaxWidth().padding(15.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The weighted Spacer takes up all free width, which pushes the fixed 150.dp setup
            // button to the end of the row.
            Spacer(
                modifier = Modifier.weight(1f)
            )
            // isSaving is handed to the button as its submitting state. disabledContainerColor
            // keeps the primary color at 80% alpha, so a disabled button still looks like the same
            // button.
            MyButton(
                text = stringResource(TextKey.setup),
                textColor = MaterialTheme.colorScheme.onPrimary,
                isSubmitting = isSaving,
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    disabledContainerColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.8f),
                ),
                modifier = Modifier.width(150.dp),
                onClick = {
                    addBusinessContentSubmit(
                        onSubmit,
                        legalNameTextField,
                        businessNameTextField,
                        activityTextField,
                        nationalIdTextField,
                        economicCodeTextField,
                        registrationNumberTextField,
                        countryTextField,
                        areaTextField,
                        cityTextField,
                        postalCodeTextField,
                        addressTextField,
                        phoneTextField,
                        faxTextField,
                        websiteTextField,
                        mailTextField
                    )
                },
            )
        }
    }
}

/**
 * handleBackNavigation decides whether leaving is allowed. The step resets to 0 only when it
 * returns true; otherwise currentStep is left unchanged and the screen stays on this step.
 */
private fun addBusinessContentHandleBackNavigation(
    unsavedChangesHandler: UnsavedChangesHandlerState,
    currentStep: MutableState<Int>
) {
    val shouldGoBack = unsavedChangesHandler.handleBackNavigation()
    if (shouldGoBack) {
        currentStep.value = 0
    }
}

/**
 * Forwards the fifteen field states to onSubmit in a fixed order. Every parameter has the same
 * type, so the compiler will not catch two swapped arguments. This order must match what the
 * onSubmit implementation expects, and the call in the setup button must match it too.
 */
private fun addBusinessContentSubmit(
    onSubmit: (
        FieldStates,
        FieldStates,
        FieldStates,
        FieldStates,
        FieldStates,
        FieldStates,
        FieldStates,
        FieldStates,
        FieldStates,
        FieldStates,
        FieldStates,
        FieldStates,
        FieldStates,
        FieldStates,
        FieldStates
    ) -> Unit,
    legalNameTextField: FieldStates,
    businessNameTextField: FieldStates,
    activityTextField: FieldStates,
    nationalIdTextField: FieldStates,
    economicCodeTextField: FieldStates,
    registrationNumberTextField: FieldStates,
    countryTextField: FieldStates,
    areaTextField: FieldStates,
    cityTextField: FieldStates,
    postalCodeTextField: FieldStates,
    addressTextField: FieldStates,
    phoneTextField: FieldStates,
    faxTextField: FieldStates,
    websiteTextField: FieldStates,
    mailTextField: FieldStates
) {
    onSubmit(
        legalNameTextField,
        businessNameTextField,
        activityTextField,
        nationalIdTextField,
        economicCodeTextField,
        registrationNumberTextField,
        countryTextField,
        areaTextField,
        cityTextField,
        postalCodeTextField,
        addressTextField,
        phoneTextField,
        faxTextField,
        websiteTextField,
        mailTextField
    )
}
