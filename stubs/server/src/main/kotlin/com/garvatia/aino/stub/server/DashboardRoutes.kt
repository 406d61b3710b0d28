/*
 * The dashboard of a financial year on the stand-in: home data, widget data, options, and the
 * layout with its save. Sums come from the records other parts store (a widget's for its period);
 * with none stored they are zero and the option lists empty.
 */
package com.garvatia.aino.stub.server

import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.DashboardDatum
import com.garvatia.aino.data.model.DashboardInterval
import com.garvatia.aino.data.model.DashboardLayout
import com.garvatia.aino.data.model.DashboardLayoutResponse
import com.garvatia.aino.data.model.DashboardOptionsResponse
import com.garvatia.aino.data.model.DashboardPeriod
import com.garvatia.aino.data.model.DashboardWidgetRequest
import com.garvatia.aino.data.model.DashboardWidgetResponse
import com.garvatia.aino.data.model.DashboardWidgetSettings
import com.garvatia.aino.data.model.DashboardWidgetType
import com.garvatia.aino.data.model.HomeDashboardRequest
import com.garvatia.aino.data.model.HomeDashboardResponse
import com.garvatia.aino.data.model.HomeProfitLossSummaryResponse
import com.garvatia.aino.data.model.Language
import com.garvatia.aino.data.model.dashboardAccess
import com.garvatia.aino.data.remote.resources.Api
import com.garvatia.aino.i18n.Strings
import com.garvatia.aino.utils.DateHelper
import com.garvatia.aino.utils.getDateNow
import com.garvatia.aino.utils.startOfWeek
import io.github.kormium.decimal.Decimal
import io.ktor.server.routing.Route
import java.math.BigDecimal
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.minus
import kotlinx.datetime.plus

var Store.FinancialYear.dashboardLayout: DashboardLayout?
    get() = settings["dashboard_layout"] as DashboardLayout?
    set(value) { settings["dashboard_layout"] = value ?: DashboardLayout() }

fun Route.dashboardRoutes(store: Store) {
    inYear<Api.User.Business.FinancialYear.Setting.HomeData>(store) {
        body<HomeDashboardRequest>()
        ok(HomeDashboardResponse())
    }

    inYear<Api.User.Business.FinancialYear.Setting.DashboardWidgetData>(store) {
        val req = body<DashboardWidgetRequest>()
        val year = inYear
        val info = store.locked { inBusiness.info }
        val calendar = req.settings.calendar ?: info.calendar
        val (start, end) = req.settings.period(year, calendar)
        ok(widgetData(req, start, end, calendar, info.language).copy(startDate = start, endDate = end, calendar = calendar))
    }

    inYear<Api.User.Business.FinancialYear.Setting.DashboardOptions>(store) {
        body<DashboardWidgetRequest>()
        ok(DashboardOptionsResponse())
    }

    // The widgets and shortcuts the member's access profile allows, with the saved layout.
    inYear<Api.User.Business.FinancialYear.Setting.DashboardLayoutData>(store) { ok(layoutResponse()) }

    // Answers the layout as saved, in the same form.
    inYear<Api.User.Business.FinancialYear.Setting.SaveDashboardLayout>(store) {
        val layout = body<DashboardLayout>()
        val year = inYear
        store.locked { year.dashboardLayout = layout }
        ok(layoutResponse())
    }
}

private fun Caller.layoutResponse(): DashboardLayoutResponse {
    val business = inBusiness
    val year = inYear
    val userId = user.id
    return store.locked {
        val access = business.item(userId).accessProfile
        dashboardAccess(access::hasPermission).copy(layout = year.dashboardLayout ?: DashboardLayout())
    }
}

/** The first and last day of a widget's period: the year's, the chosen dates, or a span around today in the calendar. */
private fun DashboardWidgetSettings.period(year: Store.FinancialYear, calendar: CalendarType): Pair<LocalDate?, LocalDate?> {
    val today = DateHelper.fromGregorian(calendar, getDateNow())
    val day = today.gregorianDate
    fun quarter(d: DateHelper) = DateHelper.fromDate(calendar, d.year, (d.month - 1) / 3 * 3 + 1, 1)
    fun months(first: DateHelper, count: Int) = first.gregorianDate to first.plusMonths(count).gregorianDate.minus(1, DateTimeUnit.DAY)
    return when (period) {
        DashboardPeriod.FISCAL_YEAR -> year.startDate?.date to year.endDate?.date
        DashboardPeriod.CUSTOM -> startDate to endDate
        DashboardPeriod.TODAY -> day to day
        DashboardPeriod.YESTERDAY -> day.minus(1, DateTimeUnit.DAY).let { it to it }
        DashboardPeriod.THIS_WEEK -> day.startOfWeek().let { it to it.plus(6, DateTimeUnit.DAY) }
        DashboardPeriod.LAST_WEEK -> day.startOfWeek().minus(7, DateTimeUnit.DAY).let { it to it.plus(6, DateTimeUnit.DAY) }
        DashboardPeriod.LAST_30_DAYS -> day.minus(29, DateTimeUnit.DAY) to day
        DashboardPeriod.THIS_MONTH -> months(today.startOfMonth(), 1)
        DashboardPeriod.LAST_MONTH -> months(today.startOfMonth().plusMonths(-1), 1)
        DashboardPeriod.THIS_QUARTER -> months(quarter(today), 3)
        DashboardPeriod.LAST_QUARTER -> months(quarter(today).plusMonths(-3), 3)
        DashboardPeriod.THIS_YEAR -> months(today.startOfYear(), 12)
        DashboardPeriod.LAST_YEAR -> months(today.startOfYear().plusYears(-1), 12)
    }
}

/**
 * A widget's figures from the year's records in its period: the latest invoices of its kind, their sums by the widget's
 * interval (each from the interval's first day), or sales less purchases as the profit and loss report takes them.
 */
private fun Caller.widgetData(req: DashboardWidgetRequest, start: LocalDate?, end: LocalDate?, calendar: CalendarType, language: Language): DashboardWidgetResponse {
    val range = jsonOf("start_date" to start?.toString(), "end_date" to end?.toString(), "project_id" to req.settings.projectId)
    fun decimal(value: BigDecimal) = Decimal(value.toPlainString())
    if (req.type == DashboardWidgetType.PROFIT_LOSS) {
        val (sale, purchase) = profitRows(range).map { it.dec("amount") }
        val total = sale + purchase
        val rows = listOf("sales" to sale, "purchases" to purchase, "profit_loss" to total)
            .map { (key, amount) -> DashboardDatum(key, Strings.text(key, language), decimal(amount)) }
        val summary = HomeProfitLossSummaryResponse(decimal(total.abs()), total.signum() >= 0, decimal(sale), decimal(purchase.negate()))
        return DashboardWidgetResponse(total = decimal(total), items = rows, profitLoss = summary)
    }
    val kind = when (req.type) {
        DashboardWidgetType.SALE_INVOICES, DashboardWidgetType.SALE_CHART -> "SALE"
        DashboardWidgetType.PURCHASE_INVOICES, DashboardWidgetType.PURCHASE_CHART -> "PURCHASE"
        else -> return DashboardWidgetResponse()
    }
    val invoices = range.inRange(all("invoice").filter { !it.bool("draft") && it.str("invoice_type") == kind }).sortedByDescending { it.str("date") }
    val total = invoices.fold(BigDecimal.ZERO) { sum, it -> sum + invoiceTotal(it) }
    val items = if (!req.type.timeSeries) invoices.take(req.settings.limit).map {
        DashboardDatum(it.str("id"), contactName(it.long("contact_id")), decimal(invoiceTotal(it)), detail = "#${it.long("number") ?: it.long("id")}",
            date = LocalDate.parse(it.day()), entityId = it.long("id"))
    } else {
        fun first(day: LocalDate): LocalDate = when (req.settings.interval) {
            DashboardInterval.DAILY -> day
            DashboardInterval.WEEKLY -> day.startOfWeek()
            DashboardInterval.MONTHLY -> DateHelper.fromGregorian(calendar, day).startOfMonth().gregorianDate
            DashboardInterval.QUARTERLY -> DateHelper.fromGregorian(calendar, day).let { DateHelper.fromDate(calendar, it.year, (it.month - 1) / 3 * 3 + 1, 1) }.gregorianDate
        }
        fun next(day: LocalDate): LocalDate = when (req.settings.interval) {
            DashboardInterval.DAILY -> day.plus(1, DateTimeUnit.DAY)
            DashboardInterval.WEEKLY -> day.plus(7, DateTimeUnit.DAY)
            DashboardInterval.MONTHLY -> DateHelper.fromGregorian(calendar, day).plusMonths(1).gregorianDate
            DashboardInterval.QUARTERLY -> DateHelper.fromGregorian(calendar, day).plusMonths(3).gregorianDate
        }
        val sums = invoices.groupBy { first(LocalDate.parse(it.day())) }.mapValues { (_, list) -> list.fold(BigDecimal.ZERO) { sum, it -> sum + invoiceTotal(it) } }
        val last = end ?: sums.keys.maxOrNull()
        generateSequence((start ?: sums.keys.minOrNull())?.let(::first)) { next(it) }.takeWhile { sums.isNotEmpty() && last != null && it <= last }
            .map { DashboardDatum(it.toString(), it.toString(), decimal(sums[it] ?: BigDecimal.ZERO), date = it) }.toList()
    }
    return DashboardWidgetResponse(total = decimal(total), count = invoices.size.toLong(), items = items)
}
