package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.DashboardWidget
import com.garvatia.aino.data.model.isValid
import com.garvatia.aino.i18n.TextKey as TK
import com.garvatia.aino.kmp.ui.component.MyButton
import com.garvatia.aino.kmp.ui.component.ScrollColumn
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.DashboardWidgetsViewModel
import com.composables.icons.lucide.Calendar
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.X

@Composable
internal fun WidgetSettingsDialog(
    vm: DashboardWidgetsViewModel,
    widget: DashboardWidget,
    onDismiss: () -> Unit,
) {
    // The draft is rebuilt only when the widget id or its stored settings string changes. Edits
    // live here until Save, so dismissing the dialog discards them.
    val settingsState = remember(widget.id, widget.widgetSettings) {
        mutableStateOf(parseDashboardWidgetSettings(widget.widgetSettings))
    }
    val datePopup = remember { mutableStateOf(false) }
    val calendar = LocalCalendarType.current
    // Collected here so the option lists and the year bounds below update while the dialog is
    // open.
    val state by vm.state.collectAsState()
    val options = state.options

    MyPopup(
        useMinimumWidth = false,
        useMinimumHeight = false,
        maxWidth = if (calendar == CalendarType.PERSIAN) 876.dp else 800.dp,
        onDismiss = onDismiss,
        content = {
            Column(
                modifier = Modifier.padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    WidgetIconBadge(widget.type)
                    Text(
                        text = stringResource(TK.widget_settings, getTitle(widget.type)),
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.titleMedium,
                    )
                    IconButton(
                        onClick = onDismiss,
                        modifier = Modifier.pointerHoverIcon(PointerIcon.Hand),
                    ) {
                        Icon(Lucide.X, null)
                    }
                }

                // The weight without fill lets the settings area shrink to its content but never
                // push the header or the buttons out of view. Taller content scrolls instead.
                ScrollColumn(
                    modifier = Modifier.weight(1f, fill = false),
                    state = rememberScrollState(),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Built from the shared options so the date pickers below use the same
                    // calendar, numerals and month/year lists as the rest of the dashboard.
                    val popupFeatures = PopupFeatures(
                        datePicker = options.datePicker,
                        calendarType = options.calendarType,
                        numeralsType = options.numeralsType,
                        monthPicker = options.monthPicker,
                        monthList = options.monthList,
                        yearList = options.yearList,
                    )

                    // Each widget type edits only its own sub-object of the settings. A missing
                    // sub-object is shown with defaults and created on the first edit through
                    // copy().
                    when (widget.type) {
                        DashboardWidgetType.NetProfit,
                        DashboardWidgetType.Exposure,
                        DashboardWidgetType.Forecast,
                        DashboardWidgetType.TotalIncome,
                        DashboardWidgetType.TotalExpense,
                        DashboardWidgetType.TotalShareholderBalance,
                        -> {
                            ReportRangeFields(
                                state = settingsState.value.report ?: DashboardReportSettings(),
                                fromYear = options.fromYear.toIntOrNull() ?: minYear,
                                toYear = options.toYear.toIntOrNull() ?: maxYear,
                                onChange = { settingsState.value = settingsState.value.copy(report = it) },
                            )
                        }

                        DashboardWidgetType.CashBalance -> {
                            // The default is used only for display until a bank is picked. Nothing
                            // is written to the draft until then.
                            val cash = settingsState.value.cashBalance ?: DashboardCashBalanceSettings()
                            val bankAccounts = rememberBankAccounts()
                            // Each dropdown keeps its own open flag. This one is also shared with
                            // the PopupConfig below, so closing from either side stays in sync.
                            val expanded = remember { mutableStateOf(false) }
                            FormDropdown(
                                title = TK.bank,
                                value = selectedBankName(cash, bankAccounts),
                                isPopupOpen = expanded,
                            ) {
                                // Remembered so the same PopupConfig, bound to expanded, survives
                                // recomposition while the popup is open.
                                val popupConfig = remember { PopupConfig(expanded) }

                                Popup(popupConfig) {
                                    DropdownItems(
                                        popupConfig = popupConfig,
                                        items = listOf("Cash" to null) +
                                            bankAccounts.map { it.bankName.orEmpty() to it.id },
                                        vertical = Alignment.Bottom,
                                        horizontal = Alignment.Start,
                                        offset = offset(0.dp, 8.dp),
                                    ) { (title, id) ->
                                        MyMenuItem(
                                            selected = cash.bankAccountId == id,
                                            onClick = {
                                                expanded.value = false
                                                settingsState.value = settingsState.value.copy(
                                                    cashBalance = cash.copy(bankAccountId = id),
                                                )
                                            },
                                        ) { Text(title) }
                                    }
                                }
                            }
                        }

                        DashboardWidgetType.Purchases -> {
                            val p = settingsState.value.purchases ?: DashboardPurchasesSettings()
                            Column(
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                                horizontalAlignment = Alignment.Start,
                            ) {
                                CheckboxWithTitle(
                                    title = TK.seven_days_left,
                                    checked = p.sevenDaysLead,
                                    onCheckedChange = { settingsState.value = settingsState.value.copy(purchases = p.copy(sevenDaysLead = it)) },
                                )
                                CheckboxWithTitle(
                                    title = TK.monthly_purchases,
                                    checked = p.monthlyPurchases,
                                    onCheckedChange = { settingsState.value = settingsState.value.copy(purchases = p.copy(monthlyPurchases = it)) },
                                )
                            }
                        }

                        DashboardWidgetType.InvoicesOverview,
                        DashboardWidgetType.ThisMonthInvoiceTotal,
                        DashboardWidgetType.CustomerTotal,
                        DashboardWidgetType.SalesChart,
                        DashboardWidgetType.MonthFeaturedProducts,
                        DashboardWidgetType.MonthFeaturedCustomers,
                        DashboardWidgetType.MonthFeaturedSellers,
                        -> SalesReportRangeFields(
                            state = settingsState.value.invoice ?: DashboardReportSettings(),
                            fromYear = options.fromYear.toIntOrNull() ?: minYear,
                            toYear = options.toYear.toIntOrNull() ?: maxYear,
                            onChange = {
                                settingsState.value = settingsState.value.copy(
                                    invoice = it,
                                    deliveryInvoice = it,
                                    returnInvoice = it,
                                    reportInvoice = it,
                                )
                            },
                        )

                        DashboardWidgetType.GoodsAndServices -> {
                            // The report range is nested inside goodsAndServices. A change
                            // rebuilds only that nested report and keeps any other fields of g.
                            val g = settingsState.value.goodsAndServices ?: DashboardGoodsAndServicesSettings()
                            GoodsSalesReportRangeFields(
                                state = g.report ?: DashboardReportSettings(),
                                fromYear = options.fromYear.toIntOrNull() ?: minYear,
                                toYear = options.toYear.toIntOrNull() ?: maxYear,
                                onChange = { settingsState.value = settingsState.value.copy(goodsAndServices = g.copy(report = it)) },
                            )
                        }

                        DashboardWidgetType.BestProducts,
                        DashboardWidgetType.BestCustomers,
                        DashboardWidgetType.BestSellers,
                        -> {
                            // The lambdas below copy from b as read in this composition. Each
                            // change triggers a recomposition that re-reads b before the next
                            // edit.
                            val b = settingsState.value.best ?: DashboardBestSettings()
                            Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
                                NumberInput(
                                    value = b.itemCount,
                                    onValueChange = { settingsState.value = settingsState.value.copy(best = b.copy(itemCount = it ?: 0)) },
                                    label = TK.item_count.value,
                                )
                                // The field is read-only and onValueChange does nothing. Only the
                                // picker or the clear button can change fromDate, and the
                                // displayed text is formatted for the current calendar.
                                DatePickerInput(
                                    value = b.fromDate.toJiffRange().first.toString(calendar),
                                    onValueChange = { },
                                    emptyFieldTitle = { TK.from.value },
                                    readOnly = true,
                                    required = false,
                                    leading = { Icon(Lucide.Calendar, null) },
                                    trailing = {
                                        if (b.fromDate != null) {
                                            // The clear button appears only while a date is set.
                                            // It sets the bound back to null rather than to any
                                            // default date.
                                            IconButton(
                                                onClick = { settingsState.value = settingsState.value.copy(best = b.copy(fromDate = null)) },
                                                modifier = Modifier.pointerHoverIcon(PointerIcon.Hand),
                                            ) { Icon(Lucide.X, null) }
                                        }
                                    },
                                    onPickerClick = {
                                        datePicker(datePickerConfig(false, initialDate = b.fromDate ?: todayDateTime()), popupFeatures) { picked ->
                                            settingsState.value = settingsState.value.copy(best = b.copy(fromDate = picked.toIso8601String()))
                                        }
                                    },
                                )
                                DatePickerInput(
                                    value = b.toDate.toJiffRange().first.toString(calendar),
                                    onValueChange = { },
                                    emptyFieldTitle = { TK.to.value },
                                    readOnly = true,
                                    required = false,
                                    leading = { Icon(Lucide.Calendar, null) },
                                    trailing = {
                                        if (b.toDate != null) {
                                            IconButton(
                                                onClick = { settingsState.value = settingsState.value.copy(best = b.copy(toDate = null)) },
                                                modifier = Modifier.pointerHoverIcon(PointerIcon.Hand),
                                            ) { Icon(Lucide.X, null) }
                                        }
                                    },
                                    onPickerClick = {
                                        datePicker(datePickerConfig(false, initialDate = b.toDate ?: todayDateTime()), popupFeatures) { picked ->
                                            settingsState.value = settingsState.value.copy(best = b.copy(toDate = picked.toIso8601String()))
                                        }
                                    },
                                )
                            }
                        }

                        DashboardWidgetType.TopPopularGoodsAndServices -> {
                            val t = settingsState.value.topPopular ?: DashboardTopPopularGoodsAndServicesSettings()
                            // A cleared field is stored as 0, like itemCount.
                            NumberInput(
                                value = t.topCount,
                                onValueChange = {
                                    settingsState.value = settingsState.value.copy(
                                        topPopular = t.copy(topCount = it ?: 0),
                                    )
                                },
                                label = TK.top_count.value,
                            )
                        }

                        // These types have no settings. A placeholder is shown, and saving writes
                        // back the parsed draft unchanged.
                        DashboardWidgetType.UpcomingInvoices,
                        DashboardWidgetType.UpcomingPurchases,
                        DashboardWidgetType.UpcomingEvents,
                        DashboardWidgetType.Notifications,
                        -> { // TODO there is no options
                            NoWidgetSettings()
                        }

                        DashboardWidgetType.Stock -> {
                            val stock = settingsState.value.stock ?: DashboardStockSettings()
                            NumberInput(
                                value = stock.minimumQuantity ?: 0,
                                onValueChange = {
                                    settingsState.value = settingsState.value.copy(
                                        stock = stock.copy(minimumQuantity = it),
                                    )
                                },
                                label = TK.minimum_quantity.value,
                            )
                        }

                        DashboardWidgetType.MonthInvoices,
                        DashboardWidgetType.MonthReturnInvoices,
                        DashboardWidgetType.MonthDeliveryInvoices,
                        DashboardWidgetType.MonthExpenses,
                        DashboardWidgetType.MonthTotalSales,
                        -> {
                            val month = settingsState.value.month ?: DashboardMonthSettings()
                            // The invoice-type and payment-method fields sit behind the licence
                            // check for MultiPaymentMethodInvoices. A null value in the draft is
                            // shown as "all".
                            rememberPricingPlanInfo(LicenseFeature.MultiPaymentMethodInvoices).OnProFeatureClick {
                                InvoiceTypeAndPayMethodFields(
                                    invoiceType = month.invoiceType ?: "all",
                                    paymentMethod = month.paymentMethod ?: "all",
                                    onInvoiceTypeChange = {
                                        settingsState.value = settingsState.value.copy(month = month.copy(invoiceType = it))
                                    },
                                    onPaymentMethodChange = {
                                        settingsState.value = settingsState.value.copy(month = month.copy(paymentMethod = it))
                                    },
                                )
                            }
                        }

                        DashboardWidgetType.PieChart -> {
                            val pie = settingsState.value.pieChart ?: DashboardPieChartSettings()
                            val expanded = remember { mutableStateOf(false) }
                            FormDropdown(
                                title = TK.category,
                                value = pie.reportType,
                                isPopupOpen = expanded,
                            ) {
                                val popupConfig = remember { PopupConfig(expanded) }

                                Popup(popupConfig) {
                                    // The categories are fixed raw strings. The chosen one is
                                    // stored as reportType and shown untranslated, both in the
                                    // list and in the field.
                                    DropdownItems(
                                        popupConfig = popupConfig,
                                        items = listOf("loss", "sold", "purchase", "sell"),
                                        vertical = Alignment.Bottom,
                                        horizontal = Alignment.Start,
                                        offset = offset(0.dp, 8.dp),
                                    ) { type ->
                                        MyMenuItem(
                                            selected = pie.reportType == type,
                                            onClick = {
                                                expanded.value = false
                                                settingsState.value = settingsState.value.copy(
                                                    pieChart = pie.copy(reportType = type),
                                                )
                                            },
                                        ) { Text(type) }
                                    }
                                }
                            }
                        }

                        // TODO settings
                        DashboardWidgetType.FinicityConfig -> {}

                        DashboardWidgetType.LatestActivity -> {
                            val activity = settingsState.value.latestActivity ?: DashboardLatestActivitySettings()
                            // A cleared field is stored as 0 days.
                            NumberInput(
                                value = activity.days,
                                onValueChange = {
                                    settingsState.value = settingsState.value.copy(
                                        latestActivity = activity.copy(days = it ?: 0),
                                    )
                                },
                                label = TK.recent_days.value,
                            )
                        }

                        DashboardWidgetType.ChecksOverview -> {
                            val checks = settingsState.value.checks ?: DashboardChecksSettings()
                            CheckboxWithTitle(
                                title = TK.show_deposited_checks,
                                checked = checks.showDeposit,
                                onCheckedChange = { settingsState.value = settingsState.value.copy(checks = checks.copy(showDeposit = it)) },
                            )
                            CheckboxWithTitle(
                                title = TK.show_undeposited_checks,
                                checked = checks.showDeposited,
                                onCheckedChange = { settingsState.value = settingsState.value.copy(checks = checks.copy(showDeposited = it)) },
                            )
                            CheckboxWithTitle(
                                title = TK.show_not_cashed_checks,
                                checked = checks.showNotCashed,
                                onCheckedChange = { settingsState.value = settingsState.value.copy(checks = checks.copy(showNotCashed = it)) },
                            )
                            // TODO: ADD BANK SELECTORS WHEN BANK ACCOUNT PICKER UTILITY EXISTS
                        }
                    }
                }

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Removing acts at once and ignores any unsaved draft. The lambda is
                    // re-created only when vm, widget or onDismiss change.
                    val removeFromDashboardAction = remember(vm, widget, onDismiss) {
                        {
                            vm.remove(widget.id)
                            onDismiss()
                        }
                    }
                    TextButton(
                        onClick = removeFromDashboardAction,
                        modifier = Modifier.pointerHoverIcon(PointerIcon.Hand),
                        colors = ButtonDefaults.textButtonColors(
                            contentColor = MaterialTheme.colorScheme.error,
                        ),
                    ) {
                        Text(stringResource(TK.remove_from_dashboard))
                    }

                    MyButton(
                        text = stringResource(TK.save_changes),
                        enabled = settingsState.value.isValid,
                        onClick = remember(vm, widget, settingsState, onDismiss) {
                            {
                                // Save is the only place the draft reaches the view model. It is
                                // serialised with wire() into widgetSettings and replaces the
                                // widget under the same id, then the dialog closes.
                                vm.update(widget.id, widget.copy(widgetSettings = settingsState.value.wire()))
                                onDismiss()
                            }
                        },
                    )
                }
            }
        },
    )
}
