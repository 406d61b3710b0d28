/*
 * The dashboard of a financial year on the stand-in: home data, widget data, options, and the
 * layout with its save. Sums come from the records other parts store (a widget's for its period);
 * with none stored they are zero and the option lists empty. The options list the year's projects,
 * accounts, sources and products.
 */
package com.garvatia.aino.stub.server

import com.garvatia.aino.data.model.AccountKey
import com.garvatia.aino.data.model.BankName
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.ChequeStateType
import com.garvatia.aino.data.model.DashboardBalanceSide
import com.garvatia.aino.data.model.DashboardDatum
import com.garvatia.aino.data.model.DashboardInterval
import com.garvatia.aino.data.model.DashboardLayout
import com.garvatia.aino.data.model.DashboardLayoutResponse
import com.garvatia.aino.data.model.DashboardMetric
import com.garvatia.aino.data.model.DashboardOption
import com.garvatia.aino.data.model.DashboardOptionsResponse
import com.garvatia.aino.data.model.DashboardPeriod
import com.garvatia.aino.data.model.DashboardWidgetRequest
import com.garvatia.aino.data.model.DashboardWidgetResponse
import com.garvatia.aino.data.model.DashboardWidgetSettings
import com.garvatia.aino.data.model.DashboardWidgetType
import com.garvatia.aino.data.model.DocumentType
import com.garvatia.aino.data.model.HomeDashboardRequest
import com.garvatia.aino.data.model.HomeDashboardResponse
import com.garvatia.aino.data.model.HomeProfitLossSummaryResponse
import com.garvatia.aino.data.model.Language
import com.garvatia.aino.data.model.SourceType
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
import kotlinx.serialization.json.JsonObject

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
        // Each account named by its path from its root, as the settings' account tree shows its last part.
        ok(
            DashboardOptionsResponse(
                projects = all("project").map { DashboardOption(it.long("id")!!, it.str("name")) },
                accounts = all("account").map { a ->
                    DashboardOption(a.long("id")!!, accountAndParents(a.long("id")).reversed().joinToString(" › ") { accountName(it) }, a.long("account_parent_id"))
                },
                sources = all("source").map { s -> DashboardOption(s.long("id")!!, s.str("name"), sourceType = SourceType.entries.firstOrNull { it.name == s.str("type") }) },
                products = all("product").map { DashboardOption(it.long("id")!!, it.str("name")) },
            )
        )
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
 * interval (each from the interval's first day), or the income statement's sales, cost of sales, revenue and expenses. The
 * other kinds read the books (Ledger.kt's lines) as the reports and lists do: the income and expense accounts' amounts,
 * each source's balance and its money in and out, the open cheques due within the widget's days, products by sales or
 * purchases, the latest accounting documents, contacts on the widget's balance side, products' stock (those at their
 * reorder point first), and the chosen accounts' balances with their movement.
 */
private fun Caller.widgetData(req: DashboardWidgetRequest, start: LocalDate?, end: LocalDate?, calendar: CalendarType, language: Language): DashboardWidgetResponse {
    val settings = req.settings
    val range = jsonOf("start_date" to start?.toString(), "end_date" to end?.toString(), "project_id" to settings.projectId)
    fun decimal(value: BigDecimal) = Decimal(value.toPlainString())
    if (req.type == DashboardWidgetType.PROFIT_LOSS) {
        // The income statement's sales, its cost of sales (the purchases with the opening and ending stock), revenue, and its
        // expenses with the other accounts it holds.
        val statement = profitRows(range)
        fun part(vararg keys: AccountKey) = statement.filter { row -> keys.any { it.name == row.str("account_key") } }.sum("amount")
        val (sale, purchase, income) = Triple(part(AccountKey.SALES), part(AccountKey.PURCHASES, AccountKey.INVENTORY), part(AccountKey.REVENUE))
        val total = statement.sum("amount")
        val expense = total - sale - purchase - income
        val rows = listOf("sales" to sale, "purchases" to purchase, "incomes" to income, "expenses" to expense, "profit_loss" to total)
            .map { (key, amount) -> DashboardDatum(key, Strings.text(key, language), decimal(amount)) }
        val summary = HomeProfitLossSummaryResponse(decimal(total.abs()), total.signum() >= 0, decimal(sale), decimal(purchase.negate()), decimal(income), decimal(expense.negate()))
        return DashboardWidgetResponse(total = decimal(total), items = rows, profitLoss = summary)
    }
    fun first(day: LocalDate): LocalDate = when (settings.interval) {
        DashboardInterval.DAILY -> day
        DashboardInterval.WEEKLY -> day.startOfWeek()
        DashboardInterval.MONTHLY -> DateHelper.fromGregorian(calendar, day).startOfMonth().gregorianDate
        DashboardInterval.QUARTERLY -> DateHelper.fromGregorian(calendar, day).let { DateHelper.fromDate(calendar, it.year, (it.month - 1) / 3 * 3 + 1, 1) }.gregorianDate
    }
    fun next(day: LocalDate): LocalDate = when (settings.interval) {
        DashboardInterval.DAILY -> day.plus(1, DateTimeUnit.DAY)
        DashboardInterval.WEEKLY -> day.plus(7, DateTimeUnit.DAY)
        DashboardInterval.MONTHLY -> DateHelper.fromGregorian(calendar, day).plusMonths(1).gregorianDate
        DashboardInterval.QUARTERLY -> DateHelper.fromGregorian(calendar, day).plusMonths(3).gregorianDate
    }
    /** One point an interval of the period, from its first day, of the records dated in it; none without records. */
    fun series(records: List<JsonObject>, point: (LocalDate, List<JsonObject>) -> DashboardDatum): List<DashboardDatum> {
        val groups = records.groupBy { first(LocalDate.parse(it.day())) }
        val last = end ?: groups.keys.maxOrNull()
        return generateSequence((start ?: groups.keys.minOrNull())?.let(::first)) { next(it) }.takeWhile { groups.isNotEmpty() && last != null && it <= last }
            .map { point(it, groups[it].orEmpty()) }.toList()
    }
    /** Each interval's sum of the records' values, and their total. */
    fun chart(records: List<JsonObject>, value: (List<JsonObject>) -> BigDecimal) = DashboardWidgetResponse(
        total = decimal(value(records)), count = records.size.toLong(),
        items = series(records) { day, list -> DashboardDatum(day.toString(), day.toString(), decimal(value(list)), date = day) },
    )
    /** Items as a list shows them, cut to the widget's limit, with their count and total (else their values' sum). */
    fun rows(items: List<DashboardDatum>, total: BigDecimal? = null) = DashboardWidgetResponse(
        total = total?.let(::decimal) ?: items.fold(Decimal.ZERO) { sum, it -> sum + it.value }, count = items.size.toLong(), items = items.take(settings.limit),
    )
    fun day(record: JsonObject) = record.day().takeIf { it.isNotEmpty() }?.let(LocalDate::parse)
    fun bank(name: String?) = BankName.entries.firstOrNull { it.name == name }
    /** Debtor less creditor (credit: the other way round). */
    fun net(rows: List<JsonObject>, credit: Boolean = false) = (rows.sum("debtor") - rows.sum("creditor")).let { if (credit) it.negate() else it }
    val books by lazy { range.inRange(lines()) }
    return when (req.type) {
        DashboardWidgetType.SALE_INVOICES, DashboardWidgetType.SALE_CHART, DashboardWidgetType.PURCHASE_INVOICES, DashboardWidgetType.PURCHASE_CHART -> {
            val kind = if (req.type == DashboardWidgetType.SALE_INVOICES || req.type == DashboardWidgetType.SALE_CHART) "SALE" else "PURCHASE"
            val invoices = range.inRange(all("invoice").filter { !it.bool("draft") && it.str("invoice_type") == kind }).sortedByDescending { it.str("date") }
            val total = invoices.fold(BigDecimal.ZERO) { sum, it -> sum + invoiceTotal(it) }
            if (req.type.timeSeries) chart(invoices) { list -> list.fold(BigDecimal.ZERO) { sum, it -> sum + invoiceTotal(it) } }
            else DashboardWidgetResponse(total = decimal(total), count = invoices.size.toLong(), items = invoices.take(settings.limit).map {
                DashboardDatum(it.str("id"), contactName(it.long("contact_id")), decimal(invoiceTotal(it)), detail = "#${it.long("number") ?: it.long("id")}",
                    date = LocalDate.parse(it.day()), entityId = it.long("id"))
            })
        }
        DashboardWidgetType.INCOMES, DashboardWidgetType.EXPENSES, DashboardWidgetType.INCOME_CHART, DashboardWidgetType.EXPENSE_CHART -> {
            val income = req.type == DashboardWidgetType.INCOMES || req.type == DashboardWidgetType.INCOME_CHART
            val root = keyAccount(if (income) AccountKey.REVENUE else AccountKey.EXPENSES).long("id")
            fun under(id: Long?) = accountAndParents(id).lastOrNull() == root
            if (req.type.timeSeries) chart(books.filter { under(it.long("account_id")) }) { net(it, income) }
            else rows(perAccount(range).filter { under(it.long("account_id")) }.map { it to net(listOf(it), income) }.filter { it.second.signum() != 0 }.sortedByDescending { it.second }
                .map { (a, amount) -> DashboardDatum(a.str("account_id"), a.str("name"), decimal(amount), entityId = a.long("account_id")) })
        }
        DashboardWidgetType.BANKING, DashboardWidgetType.CASH_FLOW -> {
            val every = settings.allSources ?: settings.sourceIds.isEmpty()
            val sources = all("source").filter { it.long("id") in settings.sourceIds || every && settings.sourceTypes.any { type -> type.name == it.str("type") } }
            if (req.type == DashboardWidgetType.BANKING) rows(sources.map { sourceItem(it) }.map {
                DashboardDatum(it.str("id"), it.str("name"), decimal(it.dec("inventory")), bank = bank(it.str("image")), entityId = it.long("id"))
            }) else {
                val moved = books.filter { line -> sources.any { it.long("id") == line.long("source_id") } }
                DashboardWidgetResponse(total = decimal(net(moved)), count = moved.size.toLong(), items = series(moved) { day, list ->
                    DashboardDatum(day.toString(), day.toString(), decimal(list.sum("debtor")), decimal(list.sum("creditor")), date = day)
                })
            }
        }
        DashboardWidgetType.RECEIVED_CHEQUES, DashboardWidgetType.PAID_CHEQUES -> {
            val today = getDateNow()
            val due = settings.dueWithinDays?.let { today.plus(it, DateTimeUnit.DAY) }
            val open = listOf(ChequeStateType.REGULAR, ChequeStateType.IN_COLLECTION)
            rows(chequeItems(jsonOf("direction" to if (req.type == DashboardWidgetType.RECEIVED_CHEQUES) "RECEIVE" else "PAYMENT"))
                .filter { q -> open.any { it.name == q.str("status") } && day(q).let { (due == null || it != null && it <= due) && (!settings.overdueOnly || it != null && it < today) } }
                .sortedBy { it.day() }.map {
                    val source = it.long("bank_id")?.let { id -> store.locked { records("source")[id] } }
                    DashboardDatum(it.str("id"), it.str("contact_name"), decimal(it.dec("amount_price")), date = day(it), entityId = it.long("id"),
                        detail = listOf(it.str("number"), it.str("bank_name").ifBlank { source?.str("name").orEmpty() }).filter(String::isNotBlank).joinToString(" · "),
                        bank = bank(it.str("bank_image").ifEmpty { source?.str("bank_image") }), chequeStatus = ChequeStateType.valueOf(it.str("status")))
                })
        }
        DashboardWidgetType.TOP_SALES, DashboardWidgetType.TOP_PURCHASES -> {
            val (trade, back) = if (req.type == DashboardWidgetType.TOP_SALES) "SALE" to "RETURN_FROM_SALE" else "PURCHASE" to "RETURN_FROM_PURCHASE"
            val by = if (settings.metric == DashboardMetric.QUANTITY) "quantity" else "amount"
            rows(byProduct(range, trade, back).filter { it.dec(by).signum() > 0 }.sortedByDescending { it.dec(by) }
                .map { DashboardDatum(it.str("product_id"), it.str("name"), decimal(it.dec(by)), entityId = it.long("product_id")) })
        }
        // The newest entries first, in the order they were made (their document ids), each under the description the journal entries list shows.
        DashboardWidgetType.LAST_DOCUMENTS -> rows(books.filter { it.long("document_id") != null }.groupBy { it.long("document_id") }.values.map { it.first() to it }
            .sortedByDescending { it.first.long("document_id") }.map { (head, list) ->
                val id = head.long("document_id")
                DashboardDatum(id.toString(), "#${head.long("document_number") ?: id}", decimal(list.sum("debtor")), date = day(head), entityId = id,
                    detail = store.locked { records("document")[id] }?.str("description") ?: head.str("description"), isDraft = head.bool("is_draft"),
                    documentType = DocumentType.entries.firstOrNull { it.name == head.str("document_type") })
            })
        DashboardWidgetType.DEBTORS_CREDITORS -> rows(debtorsCreditors(range).filter { side(it.dec("debtor") - it.dec("creditor")) == settings.balanceSide }.sortedByDescending { it.dec("balance") }.map {
            DashboardDatum(it.str("contact_id"), it.str("name"), decimal(it.dec("balance")), entityId = it.long("contact_id"), balanceSide = settings.balanceSide,
                code = cell("code", it.str("code")), category = it.str("category"))
        })
        DashboardWidgetType.INVENTORY -> {
            val stock = inventory(range)
            val chosen = settings.productIds + listOfNotNull(settings.productId)
            val products = all("product").associateBy { it.long("id") }
            // As the notifications take it: a product with a reorder point whose stock has come down to it.
            fun low(row: JsonObject) = products[row.long("product_id")]?.dec("reorder_point")?.let { it.signum() > 0 && row.dec("quantity") <= it } == true
            rows(stock.filter { low(it) || it.long("product_id") in chosen || chosen.isEmpty() }.sortedBy { !low(it) }.map {
                DashboardDatum(it.str("product_id"), it.str("name"), decimal(it.dec("amount")), quantity = decimal(it.dec("quantity")), unit = it.str("unit"),
                    secondaryValue = products[it.long("product_id")]?.dec("reorder_point")?.takeIf { point -> point.signum() > 0 }?.let(::decimal),
                    code = it.str("product_code"), category = it.str("category"), entityId = it.long("product_id"))
            }, total = stock.sum("amount"))
        }
        DashboardWidgetType.ACCOUNT, DashboardWidgetType.ACCOUNT_CHART -> {
            val moves = (settings.accountIds + listOfNotNull(settings.accountId)).distinct().associateWith { ledger(JsonObject(range + jsonOf("account_id" to it))) }
            fun datum(id: Long, day: LocalDate?, list: List<JsonObject>) = net(list).let { balance ->
                DashboardDatum(listOfNotNull(id, day).joinToString("-"), accountName(id), decimal(balance.abs()), date = day, entityId = id,
                    balanceSide = side(balance))
            }
            val total = net(moves.values.flatten()).abs()
            if (req.type == DashboardWidgetType.ACCOUNT) rows(moves.map { (id, list) -> datum(id, null, list) }, total)
            else DashboardWidgetResponse(total = decimal(total), count = moves.values.sumOf { it.size }.toLong(), items = moves.flatMap { (id, list) -> series(list) { day, part -> datum(id, day, part) } })
        }
        else -> DashboardWidgetResponse()
    }
}

/** The side a balance stands on (none at zero). */
private fun side(balance: BigDecimal): DashboardBalanceSide? = when (balance.signum()) { 1 -> DashboardBalanceSide.DEBTOR; -1 -> DashboardBalanceSide.CREDITOR; else -> null }
