/*
 * Runs the multi-step close of a financial year on top of a view model that supplies the loaded
 * close data, a cached copy, a refreshing flag and the close result. CloseFinancialYearScreen
 * picks what to show from those states and reacts to each close result with a snackbar, plus
 * navigation on success. CloseFinancialYearContent keeps the editable form in Compose state that
 * is reset from each newly loaded data value. It recomputes tax, allocatable profit and the linked
 * distribution fields on every composition, and walks through the ClosingStep values one at a
 * time. The final confirm dialog builds a CloseFinancialYearRequest from that state and hands it
 * to the view model's close function.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.financial

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.CalendarBlank
import com.adamglin.phosphoricons.duotone.CheckCircle
import com.adamglin.phosphoricons.duotone.Percent
import com.adamglin.phosphoricons.duotone.Scales
import com.adamglin.phosphoricons.duotone.Users
import com.adamglin.phosphoricons.duotone.Warehouse
import com.adamglin.phosphoricons.duotone.Warning
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.CloseFinancialYearRequest
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.FinancialYearCloseDataResponse
import com.garvatia.aino.data.model.FinancialYearCloseValidationResponse
import com.garvatia.aino.data.model.FinancialYearProfitAccount
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.WarehouseEvaluationMethod
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalDashboardNavController
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.MyBox
import com.garvatia.aino.kmp.ui.component.MyButton
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.model.DialogType
import com.garvatia.aino.kmp.ui.screen.dialog.ConfirmDialog
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.utils.DateHelper
import com.garvatia.aino.utils.DateTimeFormat
import com.garvatia.aino.kmp.ui.theme.LocalCalendar
import com.garvatia.aino.kmp.ui.utils.currencyNameList
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.CloseFinancialYearViewModel
import com.garvatia.aino.platform.PreferencesHelper
import io.github.kormium.decimal.Decimal
import io.github.kormium.decimal.RoundingMode
import kotlinx.coroutines.launch
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * Closing the active financial year: the checks, the profit allocation, the new year and a last
 * review, then the close itself, after which the dashboard opens on the target year.
 */
@Composable
fun CloseFinancialYearScreen(
    viewModel: CloseFinancialYearViewModel = koinViewModel(),
    businessValue: BusinessValue = koinInject(),
    preferencesHelper: PreferencesHelper = koinInject(),
    mainNavController: NavHostController = LocalMainNavController.current,
    navController: NavHostController = LocalDashboardNavController.current,
) {
    // These delegated reads subscribe the composable to the view model's states, so any change to
    // loading, cache, refresh or close result recomposes the whole screen.
    val data by viewModel.data
    val cachedData by viewModel.cachedData
    val isRefreshing by viewModel.isRefreshing
    val closeResult by viewModel.closeResult
    val mySnackBar = LocalSnackBarHostState.current
    val currencyNames = currencyNameList()
    val successMessage = stringResource(TextKey.close_financial_year_success)
    // Falls back to StatusResponse.UnKnown whenever closeResult is not an error, or its error is
    // not an ErrorThrowable, so the message below is always defined even when it will not be
    // shown.
    val closeErrorStatus = ((closeResult as? State.Error)?.error as? ErrorThrowable)?.errorResponse?.status
        ?: StatusResponse.UnKnown
    val closeErrorMessage = errorMessage(closeErrorStatus)
    // Same derivation as for the close result, applied to the load state; only used when no
    // content is available to show.
    val loadErrorStatus = ((data as? State.Error)?.error as? ErrorThrowable)?.errorResponse?.status
        ?: StatusResponse.UnKnown
    val loadErrorMessage = errorMessage(loadErrorStatus)

    // Loads once, then again on every resume pulse.
    LaunchedEffect(viewModel) {
        observeResumePulse(viewModel)
    }

    // Keyed on closeResult, so each new close result starts this effect afresh and cancels any run
    // that is still in progress for the previous value.
    LaunchedEffect(closeResult) {
        when (val result = closeResult) {
            is State.Success -> {
                mySnackBar.showSuccessSnackbar(successMessage, duration = StackedSnackbarDuration.Short)
                // Cleared only after the switch to the new year: clearing first re-keys this effect
                // and cancels it before it navigates.
                navigateAfterClosing(result, preferencesHelper, businessValue, currencyNames, mainNavController)
                viewModel.clearCloseResult()
            }

            is State.Error -> {
                // The result is reset before the snackbar so the same error is not handled again;
                // the message was already derived from the error during this composition.
                viewModel.clearCloseResult()
                mySnackBar.showErrorSnackbar(closeErrorMessage, duration = StackedSnackbarDuration.Long)
            }

            else -> {}
        }
    }

    // Cached data wins over freshly loaded data, so a reload or a failed reload keeps the last
    // content on screen instead of dropping back to a spinner or an error.
    val content = cachedData ?: (data as? State.Success)?.data
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Scaffold(
            modifier = Modifier.fillMaxHeight(),
            topBar = {
                AppBar(
                    modifier = Modifier.background(MaterialTheme.colorScheme.surface),
                    title = stringResource(TextKey.close_financial_year),
                    onBackClick = { navController.navigateUp() },
                )
            },
            containerColor = MaterialTheme.colorScheme.background
        ) { padding ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding),
                contentAlignment = Alignment.Center
            ) {
                // Order matters: content is shown whenever any exists, the load error only when
                // nothing is cached, and the spinner covers loading with no cache.
                when {
                    content != null -> CloseFinancialYearContent(
                        data = content,
                        isRefreshing = isRefreshing,
                        isClosing = closeResult is State.Loading,
                        onClose = viewModel::close,
                    )

                    data is State.Error -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(text = loadErrorMessage, color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp)
                        // Forces a reload, so the retry does not depend on whatever freshness
                        // check load applies by default.
                        TextButton(onClick = { viewModel.load(force = true) }) {
                            Text(text = stringResource(TextKey.retry), fontSize = 13.5.sp)
                        }
                    }

                    else -> CircularProgressIndicator(modifier = Modifier.size(30.dp))
                }
            }
        }
    }
}

@Composable
fun CloseFinancialYearContent(
    data: FinancialYearCloseDataResponse,
    isRefreshing: Boolean = false,
    isClosing: Boolean = false,
    onClose: (CloseFinancialYearRequest) -> Unit = {},
) {
    val focusManager = LocalFocusManager.current
    // Saveable and keyed on the year id, so the step survives configuration changes and refreshes
    // of the same year, but restarts at CHECKS when a different year is loaded.
    val currentStep = rememberSaveable(data.financialYearId) { mutableStateOf(ClosingStep.CHECKS) }
    // Form fields are keyed on the whole data value, so every newly loaded, unequal response
    // replaces unsaved edits with the server's values.
    val taxPercent = remember(data) { mutableStateOf(TextFieldValue(data.taxPercent)) }
    val distributionPercent = remember(data) { mutableStateOf(TextFieldValue(data.profitDistributionPercent)) }
    val distributionAmount = remember(data) { mutableStateOf(TextFieldValue(data.profitDistributionAmount)) }
    val profitAccount = remember(data) { mutableStateOf(data.profitAccount) }
    val customProfitAccountId = remember(data) { mutableStateOf(data.customProfitAccountId) }
    val balanceContacts = remember(data) { mutableStateOf(data.balanceContacts) }
    val evaluationMethod = remember(data) { mutableStateOf(data.warehouseEvaluationMethod) }
    // Not keyed on data, so an open confirm dialog stays open across a refresh.
    val showConfirmDialog = remember { mutableStateOf(false) }
    // A year that already has a following year is closed again into it; otherwise a new year
    // starts the day after this one ends and lasts a year of the business's calendar.
    val createsNewYear = data.nextFinancialYearId == null
    // The new year begins at midnight on the day after the current end date, for example an end of
    // 2024-03-20T23:59 gives a start of 2024-03-21T00:00; with no end date there is no new year
    // range.
    val newYearStart = data.endDate?.let { LocalDateTime(it.date.plus(1, DateTimeUnit.DAY), LocalTime(0, 0)) }
    val newYearEnd = newYearStart?.let {
        // Adds one year in the business calendar, then steps back one day and ends at 23:59:59.
        // With a Gregorian calendar, a start of 2024-03-21 gives 2025-03-21, then 2025-03-20
        // 23:59:59.
        LocalDateTime(DateHelper.fromGregorian(LocalCalendar.current, it.date).plusYears(1).gregorianDate.minus(1, DateTimeUnit.DAY), LocalTime(23, 59, 59))
    }
    val financialYearEndingPrefix = stringResource(TextKey.financial_year_ending_prefix)
    val newYearEndText = newYearEnd.getDateFormatCompose(DateTimeFormat.YYYY_MM_DD)
    // The default title is the prefix followed by the formatted end date, re-created whenever data
    // or that date text changes, which also discards a title the user typed.
    val newYearTitle = remember(data, newYearEndText) { mutableStateOf(TextFieldValue("$financialYearEndingPrefix$newYearEndText")) }

    // An empty or unparsable net profit counts as zero, so tax and distribution then work out to
    // zero.
    val netProfit = data.netProfit.toDecimalOrZero()
    // Tax applies only to positive profit and is rounded to whole units, half up. For example,
    // 12915252737 at 25 percent gives 3228813184.25, which rounds down to 3228813184, while a loss
    // gives zero tax.
    fun taxOf(percent: String) = (netProfit.max(Decimal.ZERO) * percent.toDecimalOrZero()).div(Decimal.of(100), 0, RoundingMode.HALF_UP)
    val taxAmount = taxOf(taxPercent.value.text)
    // Can be negative when there is a loss, because the tax is then zero and the whole loss
    // remains.
    val allocatable = netProfit - taxAmount
    // The distribution amount stays between zero and the allocatable profit; outside it the close goes no further.
    val distributionError = stringResource(TextKey.financial_close_amount_must_be_allocatable, stringResource(TextKey.profit_distribution_amount))
        .takeIf { distributionAmount.value.text.toDecimalOrZero().let { it < Decimal.ZERO || it > allocatable.max(Decimal.ZERO) } }
    // One flag gates both the continue and the close buttons, so a failed server check, a
    // legacy-restored year or a bad distribution amount blocks moving past the current step.
    val canClose = data.validation.canClose && !data.isLegacyRestored && distributionError == null

    // Worked out over the allocatable profit of the tax percent as it stands when called (a tax change keeps the percent).
    fun onDistributionChanged(input: LinkedFinancialInput, value: TextFieldValue) {
        // Reads the tax percent from state rather than the taxAmount captured in this composition,
        // because the tax field's handler writes the new percent just before calling this and the
        // captured value would still be the old one.
        val defaults = linkedDistribution(input, value.text, netProfit - taxOf(taxPercent.value.text))
        // The edited field keeps its TextFieldValue, so the cursor and selection are not
        // disturbed, while the linked field is replaced with freshly formatted text.
        distributionPercent.value = if (input == LinkedFinancialInput.PERCENT) value else TextFieldValue(defaults.percent.toPlainString())
        distributionAmount.value = if (input == LinkedFinancialInput.AMOUNT) value else TextFieldValue(defaults.amount.toPlainString())
    }

    // Rebuilt on every composition, so the review always reflects the current tax, distribution,
    // destination and warehouse choices; the net result is shown as the raw server string.
    val reviewItems = listOf(
        ClosingReviewItem(stringResource(TextKey.closing_net_result), data.netProfit, PhosphorIcons.Duotone.Scales),
        ClosingReviewItem(stringResource(TextKey.tax_amount), taxAmount.toPlainString(), PhosphorIcons.Duotone.Percent),
        ClosingReviewItem(stringResource(TextKey.closing_distributed), distributionAmount.value.text, PhosphorIcons.Duotone.Users),
        ClosingReviewItem(
            stringResource(TextKey.closing_transfer_destination),
            if (createsNewYear) newYearTitle.value.text else data.nextFinancialYearTitle.orEmpty(),
            PhosphorIcons.Duotone.CalendarBlank
        ),
        ClosingReviewItem(
            stringResource(TextKey.warehouse),
            stringResource(if (evaluationMethod.value == WarehouseEvaluationMethod.FIFO) TextKey.fifo_full_title else TextKey.lifo_full_title),
            PhosphorIcons.Duotone.Warehouse
        ),
    )

    val lazyListState = rememberLazyListState()
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = lazyListState,
        contentPadding = PaddingValues(15.dp),
        verticalArrangement = Arrangement.spacedBy(15.dp)
    ) {
        // The header combines the year title with the current step's title; the refreshing note
        // appears under it while a background reload runs.
        item {
            Text(
                text = "${data.title} · ${stringResource(currentStep.value.titleResource())}",
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleMedium
            )
            if (isRefreshing) {
                Text(text = stringResource(TextKey.closing_refreshing), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
            }
        }
        // Explains why the close stays disabled, since canClose is false for a legacy-restored
        // year.
        if (data.isLegacyRestored) {
            item {
                InfoBanner(
                    message = stringResource(TextKey.legacy_reclosing_blocked),
                    detail = stringResource(TextKey.legacy_reclosing_blocked_hint)
                )
            }
        }
        // Shown for a year that is already closed; closing it again is still possible, and the
        // dialog then uses the reclose wording.
        if (data.isClosed) {
            item {
                InfoBanner(
                    message = stringResource(TextKey.balance_transfer_completed),
                    detail = stringResource(TextKey.balance_transfer_completed_description),
                    isSuccess = true
                )
            }
        }
        // Only the current step's items are emitted into the list, while the header, banners and
        // button row stay around every step.
        when (currentStep.value) {
            ClosingStep.CHECKS -> checksStep(data.validation)
            // The allocation step edits the tax percent, the linked distribution pair, the account
            // that takes the profit share and the balance-transfer switch.
            ClosingStep.ALLOCATION -> item {
                MyBox(modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(15.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        LabeledValue(stringResource(TextKey.net_profit_for_value, data.title), data.netProfit)
                        CustomTextField(
                            value = taxPercent.value,
                            onValueChange = {
                                taxPercent.value = it
                                onDistributionChanged(LinkedFinancialInput.PERCENT, distributionPercent.value)
                            },
                            label = stringResource(TextKey.tax_percent),
                            keyboardType = KeyboardType.Decimal,
                        )
                        LabeledValue(stringResource(TextKey.tax_amount), taxAmount.toPlainString())
                        Text(text = stringResource(TextKey.allocatable_net_profit_value, allocatable.toPlainString()), color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp)
                        CustomTextField(
                            value = distributionPercent.value,
                            onValueChange = { onDistributionChanged(LinkedFinancialInput.PERCENT, it) },
                            label = stringResource(TextKey.profit_distribution_percent),
                            keyboardType = KeyboardType.Decimal,
                        )
                        CustomTextField(
                            value = distributionAmount.value,
                            onValueChange = { onDistributionChanged(LinkedFinancialInput.AMOUNT, it) },
                            label = stringResource(TextKey.profit_distribution_amount),
                            keyboardType = KeyboardType.Decimal,
                            error = distributionError,
                        )
                        Text(text = stringResource(TextKey.profit_share_account_title), color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp)
                        // Each fixed account is selected purely by its enum value; picking one
                        // leaves any earlier custom id in state, and the request drops that id
                        // unless CUSTOM is selected.
                        ChoiceRow(stringResource(TextKey.profit_and_loss_shares), profitAccount.value == FinancialYearProfitAccount.PROFIT_AND_LOSS_SHARES) {
                            profitAccount.value = FinancialYearProfitAccount.PROFIT_AND_LOSS_SHARES
                        }
                        ChoiceRow(stringResource(TextKey.accounts_payable), profitAccount.value == FinancialYearProfitAccount.ACCOUNTS_PAYABLE) {
                            profitAccount.value = FinancialYearProfitAccount.ACCOUNTS_PAYABLE
                        }
                        // A custom account counts as selected only when both the kind is CUSTOM
                        // and its id matches, so exactly one custom row can show as chosen.
                        data.profitAccounts.forEach { account ->
                            ChoiceRow(
                                account.name,
                                profitAccount.value == FinancialYearProfitAccount.CUSTOM && customProfitAccountId.value == account.id
                            ) {
                                profitAccount.value = FinancialYearProfitAccount.CUSTOM
                                customProfitAccountId.value = account.id
                            }
                        }
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                modifier = Modifier.weight(1f),
                                text = stringResource(TextKey.close_and_transfer_balances),
                                color = MaterialTheme.colorScheme.onSurface,
                                fontSize = 14.sp
                            )
                            Switch(checked = balanceContacts.value, onCheckedChange = { balanceContacts.value = it })
                        }
                    }
                }
            }

            ClosingStep.NEW_YEAR -> item {
                MyBox(modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(15.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        // For a new year the title is editable while the start and end dates are
                        // only shown; otherwise the close transfers into the existing next year
                        // named here.
                        if (createsNewYear) {
                            Text(
                                text = stringResource(TextKey.new_financial_year_information_description),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                fontSize = 14.sp
                            )
                            CustomTextField(
                                value = newYearTitle.value,
                                onValueChange = { newYearTitle.value = it },
                                label = stringResource(TextKey.fiscal_year_title),
                            )
                            LabeledValue(stringResource(TextKey.fiscal_year_start_date), newYearStart.getDateFormatCompose(DateTimeFormat.YYYY_MM_DD))
                            LabeledValue(stringResource(TextKey.fiscal_year_end_date), newYearEndText)
                        } else {
                            LabeledValue(stringResource(TextKey.closing_transfer_destination), data.nextFinancialYearTitle.orEmpty())
                        }
                        // The warehouse evaluation method chosen here is sent for the next year
                        // whether it is newly created or already exists.
                        Text(text = stringResource(TextKey.warehouse), color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp)
                        ChoiceRow(stringResource(TextKey.fifo_full_title), evaluationMethod.value == WarehouseEvaluationMethod.FIFO) {
                            evaluationMethod.value = WarehouseEvaluationMethod.FIFO
                        }
                        ChoiceRow(stringResource(TextKey.lifo_full_title), evaluationMethod.value == WarehouseEvaluationMethod.LIFO) {
                            evaluationMethod.value = WarehouseEvaluationMethod.LIFO
                        }
                    }
                }
            }

            ClosingStep.REVIEW -> {
                item {
                    Text(
                        text = stringResource(TextKey.closing_review_description),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 14.sp
                    )
                }
                // Each review entry becomes its own lazy item, so the list lays them out with the
                // same spacing as the other rows.
                reviewItems.forEach { review ->
                    item { ReviewRow(review) }
                }
                item {
                    Text(text = stringResource(TextKey.financial_year_close_backup_restore_notice), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
                }
            }
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Steps move by their declaration order in ClosingStep; this guard and the REVIEW
                // guard below keep the index in range only while CHECKS is declared first and
                // REVIEW last.
                if (currentStep.value != ClosingStep.CHECKS) {
                    TextButton(onClick = { goToStep(focusManager, currentStep, ClosingStep.entries[currentStep.value.ordinal - 1]) }) {
                        Text(text = stringResource(TextKey.closing_previous), fontSize = 13.5.sp)
                    }
                }
                Spacer(Modifier.weight(1f))
                if (currentStep.value != ClosingStep.REVIEW) {
                    // Disabled on every step whenever canClose is false, not only on the step that
                    // shows the problem.
                    MyButton(
                        text = stringResource(TextKey.closing_continue),
                        isEnabled = canClose,
                        onClick = { goToStep(focusManager, currentStep, ClosingStep.entries[currentStep.value.ordinal + 1]) }
                    )
                } else {
                    // On the last step the button does not close the year directly; it opens the
                    // confirm dialog, and its spinner follows the close result's loading state.
                    MyButton(
                        text = stringResource(TextKey.close_fiscal_year),
                        isEnabled = canClose,
                        isLoading = isClosing,
                        onClick = { showConfirmDialog.value = true }
                    )
                }
            }
        }
    }

    // On confirm the dialog hides itself and sends the current form. The new year title and dates
    // are sent only when a new year is created, the custom account id only with CUSTOM, and the
    // tax amount as the rounded computed value. The distribution percent and amount go as the
    // typed text.
    ConfirmDialog(
        visible = showConfirmDialog,
        title = stringResource(if (data.isClosed) TextKey.reclose_financial_year else TextKey.close_financial_year),
        description = stringResource(
            if (data.isClosed) TextKey.reclose_financial_year_confirmation_description
            else TextKey.close_financial_year_confirmation_description
        ),
        confirmText = stringResource(TextKey.close_fiscal_year),
        dismissText = stringResource(TextKey.cancel),
        type = DialogType.RED,
        isButtonLoading = isClosing,
        onConfirm = {
            showConfirmDialog.value = false
            onClose(
                CloseFinancialYearRequest(
                    newYearTitle = if (createsNewYear) newYearTitle.value.text else null,
                    newYearStartDate = if (createsNewYear) newYearStart else null,
                    newYearEndDate = if (createsNewYear) newYearEnd else null,
                    newYearWarehouseEvaluationMethod = evaluationMethod.value,
                    taxPercent = taxPercent.value.text,
                    taxAmount = taxAmount.toPlainString(),
                    profitDistributionPercent = distributionPercent.value.text,
                    profitDistributionAmount = distributionAmount.value.text,
                    profitAccount = profitAccount.value,
                    customProfitAccountId = customProfitAccountId.value.takeIf { profitAccount.value == FinancialYearProfitAccount.CUSTOM },
                    balanceContacts = balanceContacts.value,
                )
            )
        },
        onDismiss = { showConfirmDialog.value = false },
    )
}

/**
 * This when has no else branch, so it must list every ClosingStep entry, and adding a step means
 * adding its title key here.
 */
private fun ClosingStep.titleResource(): TextKey = when (this) {
    ClosingStep.CHECKS -> TextKey.closing_step_checks
    ClosingStep.ALLOCATION -> TextKey.closing_step_allocation
    ClosingStep.NEW_YEAR -> TextKey.closing_step_new_year
    ClosingStep.REVIEW -> TextKey.closing_step_review
}

/**
 * Focus is cleared first so a focused text field from the step being left does not keep focus or
 * the keyboard after its step disappears.
 */
private fun goToStep(focusManager: FocusManager, currentStep: MutableState<ClosingStep>, step: ClosingStep) {
    focusManager.clearFocus()
    currentStep.value = step
}

/**
 * Surrounding spaces are ignored, and blank, partial or non-numeric input such as an empty field
 * or a lone minus sign becomes zero instead of failing; for example " 12.5 " gives 12.5.
 */
private fun String.toDecimalOrZero(): Decimal =
    trim().toBigDecimalOrNull()?.let { Decimal.of(it) } ?: Decimal.ZERO

/**
 * The distribution percent and amount follow each other over the allocatable profit: the edited
 * one stands as typed, the other is worked out from it.
 */
private fun linkedDistribution(input: LinkedFinancialInput, text: String, allocatable: Decimal): ProfitDistributionDefaults {
    // A percent gives a whole amount rounded half up over the non-negative allocatable profit, for
    // example 12.5 percent of 1000 gives 125. An amount gives a percent rounded to two decimals,
    // for example 1 of 3 gives 33.33. With no positive allocatable profit the percent falls back
    // to zero instead of dividing.
    val value = text.toDecimalOrZero()
    return when (input) {
        LinkedFinancialInput.PERCENT -> ProfitDistributionDefaults(
            percent = value,
            amount = (allocatable.max(Decimal.ZERO) * value).div(Decimal.of(100), 0, RoundingMode.HALF_UP)
        )

        LinkedFinancialInput.AMOUNT -> ProfitDistributionDefaults(
            percent = if (allocatable.signum() > 0) (value * Decimal.of(100)).div(allocatable, 2, RoundingMode.HALF_UP) else Decimal.ZERO,
            amount = value
        )
    }
}

/**
 * Adds one notice and three check rows, each showing a check icon when its server check passed and
 * a warning icon otherwise.
 */
private fun LazyListScope.checksStep(validation: FinancialYearCloseValidationResponse) {
    item {
        Text(text = stringResource(TextKey.financial_year_backup_notice), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
    }
    item {
        ReviewRow(
            ClosingReviewItem(
                stringResource(if (validation.balanceSheetBalanced) TextKey.balance_sheet_is_balanced else TextKey.balance_sheet_is_not_balanced),
                "",
                if (validation.balanceSheetBalanced) PhosphorIcons.Duotone.CheckCircle else PhosphorIcons.Duotone.Warning
            )
        )
    }
    // When negative sources exist, their names are joined into a single value string shown beside
    // the warning.
    item {
        ReviewRow(
            ClosingReviewItem(
                stringResource(if (validation.negativeSources.isEmpty()) TextKey.no_negative_cash_bank_or_petty_cash else TextKey.negative_source_exists),
                validation.negativeSources.joinToString("، "),
                if (validation.negativeSources.isEmpty()) PhosphorIcons.Duotone.CheckCircle else PhosphorIcons.Duotone.Warning
            )
        )
    }
    item {
        ReviewRow(
            ClosingReviewItem(
                stringResource(if (validation.shareholdersValid) TextKey.shareholder_total_valid else TextKey.total_shareholder_percentage_must_equal_100),
                "",
                if (validation.shareholdersValid) PhosphorIcons.Duotone.CheckCircle else PhosphorIcons.Duotone.Warning
            )
        )
    }
}

/**
 * The label takes all the width the icon and value leave, so long labels wrap while the value
 * stays at the end of the row.
 */
@Composable
private fun ReviewRow(item: ClosingReviewItem) {
    MyBox(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 15.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(modifier = Modifier.size(22.dp), imageVector = item.icon, contentDescription = null, tint = MaterialTheme.colorScheme.onSurface)
            Spacer(Modifier.width(10.dp))
            Text(modifier = Modifier.weight(1f), text = item.label, color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp)
            Text(text = item.value, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
        }
    }
}

/**
 * Same label and value layout as the review rows, without the icon or surrounding box.
 */
@Composable
private fun LabeledValue(label: String, value: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(modifier = Modifier.weight(1f), text = label, color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp)
        Text(text = value, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
    }
}

/**
 * Both the row and the radio button call onClick, so a tap anywhere on the row selects the option.
 */
@Composable
private fun ChoiceRow(text: String, selected: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically
    ) {
        RadioButton(selected = selected, onClick = onClick)
        Text(text = text, color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp)
    }
}

/**
 * The success form uses the primary container colours, and the default uses the error container
 * colours for blocking notices.
 */
@Composable
private fun InfoBanner(message: String, detail: String, isSuccess: Boolean = false) {
    MyBox(
        modifier = Modifier.fillMaxWidth(),
        background = if (isSuccess) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.errorContainer
    ) {
        val color = if (isSuccess) MaterialTheme.colorScheme.onPrimaryContainer else MaterialTheme.colorScheme.onErrorContainer
        Column(modifier = Modifier.padding(15.dp), verticalArrangement = Arrangement.spacedBy(5.dp)) {
            Text(text = message, color = color, fontSize = 14.sp)
            Text(text = detail, color = color, fontSize = 13.sp)
        }
    }
}

/**
 * Renders the form with a large positive profit at 25 percent tax, which the allocation step shows
 * as a computed tax of 3228813184 rather than the response's taxAmount.
 */
@Preview
@Composable
private fun Preview() {
    AinoTheme {
        CloseFinancialYearContent(
            data = FinancialYearCloseDataResponse(
                financialYearId = 5,
                title = stringResource(TextKey.close_preview_financial_year_title),
                isClosed = false,
                netProfit = "12915252737",
                taxPercent = "25",
                taxAmount = "3228813184.25",
                profitAccount = FinancialYearProfitAccount.PROFIT_AND_LOSS_SHARES,
                balanceContacts = true,
                shareholders = emptyList(),
                validation = FinancialYearCloseValidationResponse(balanceSheetBalanced = true, shareholdersValid = true),
                documents = emptyList(),
            )
        )
    }
}
