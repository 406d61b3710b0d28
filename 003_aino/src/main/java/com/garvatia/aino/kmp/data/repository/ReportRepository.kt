/*
 * Declares the data contract for the report screens, where each report has a fetch call plus a
 * print call and an Excel-export call, all returned as Kotlin flows. Reports that fit in one
 * response (profit and loss, balance sheet) arrive as a single value wrapped in State. List
 * reports return a PagingData flow and pass their aggregate figures to a caller-supplied callback,
 * separate from the paged items. Print and export calls take their own request types and yield a
 * FileResult wrapped in State. Several methods share the ledger request, item and summary shapes,
 * so changing those models affects the ledger, detail account review, general ledger and trial
 * balance transaction paths together.
 */
package com.garvatia.aino.kmp.data.repository

import androidx.paging.PagingData

import com.garvatia.aino.data.model.AccountReviewExportExcelRequest
import com.garvatia.aino.data.model.AccountReviewItemResponse
import com.garvatia.aino.data.model.AccountReviewPrintRequest
import com.garvatia.aino.data.model.AccountReviewRequest
import com.garvatia.aino.data.model.BalanceSheetReportExportExcelRequest
import com.garvatia.aino.data.model.BalanceSheetReportPrintRequest
import com.garvatia.aino.data.model.BalanceSheetReportRequest
import com.garvatia.aino.data.model.BalanceSheetReportResponse
import com.garvatia.aino.data.model.CapitalStatementReportExportExcelRequest
import com.garvatia.aino.data.model.CapitalStatementReportItemResponse
import com.garvatia.aino.data.model.CapitalStatementReportPrintRequest
import com.garvatia.aino.data.model.CapitalStatementReportRequest
import com.garvatia.aino.data.model.DebtorCreditorReportExportExcelRequest
import com.garvatia.aino.data.model.DebtorCreditorReportItemResponse
import com.garvatia.aino.data.model.DebtorCreditorReportPrintRequest
import com.garvatia.aino.data.model.DebtorCreditorReportRequest
import com.garvatia.aino.data.model.DetailAccountReviewAccountItemResponse
import com.garvatia.aino.data.model.DetailAccountReviewAccountListRequest
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.GeneralLedgerAccountItemResponse
import com.garvatia.aino.data.model.GeneralLedgerAccountListRequest
import com.garvatia.aino.data.model.GeneralLedgerReportExportExcelRequest
import com.garvatia.aino.data.model.GeneralLedgerReportPrintRequest
import com.garvatia.aino.data.model.GeneralLedgerReportRequest
import com.garvatia.aino.data.model.InventoryReportExportExcelRequest
import com.garvatia.aino.data.model.InventoryReportItemResponse
import com.garvatia.aino.data.model.InventoryReportPrintRequest
import com.garvatia.aino.data.model.InventoryReportRequest
import com.garvatia.aino.data.model.InvoiceSummaryByContactExportExcelRequest
import com.garvatia.aino.data.model.InvoiceSummaryByContactItemResponse
import com.garvatia.aino.data.model.InvoiceSummaryByContactPrintRequest
import com.garvatia.aino.data.model.InvoiceSummaryByContactRequest
import com.garvatia.aino.data.model.InvoiceTradeReportExportExcelRequest
import com.garvatia.aino.data.model.InvoiceTradeReportItemResponse
import com.garvatia.aino.data.model.InvoiceTradeReportPrintRequest
import com.garvatia.aino.data.model.InvoiceTradeReportRequest
import com.garvatia.aino.data.model.InvoiceTradeReportType
import com.garvatia.aino.data.model.JournalReportExportExcelRequest
import com.garvatia.aino.data.model.JournalReportItemResponse
import com.garvatia.aino.data.model.JournalReportPrintRequest
import com.garvatia.aino.data.model.JournalReportRequest
import com.garvatia.aino.data.model.LedgerReportExportExcelRequest
import com.garvatia.aino.data.model.LedgerReportItemResponse
import com.garvatia.aino.data.model.LedgerReportPrintRequest
import com.garvatia.aino.data.model.LedgerReportRequest
import com.garvatia.aino.data.model.ProductTradeReportExportExcelRequest
import com.garvatia.aino.data.model.ProductTradeReportItemResponse
import com.garvatia.aino.data.model.ProductTradeReportPrintRequest
import com.garvatia.aino.data.model.ProductTradeReportRequest
import com.garvatia.aino.data.model.ProductTradeReportType
import com.garvatia.aino.data.model.ProfitLossReportExportExcelRequest
import com.garvatia.aino.data.model.ProfitLossReportPrintRequest
import com.garvatia.aino.data.model.ProfitLossReportRequest
import com.garvatia.aino.data.model.ProfitLossReportResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.TrialBalanceExportExcelRequest
import com.garvatia.aino.data.model.TrialBalanceItemResponse
import com.garvatia.aino.data.model.TrialBalancePrintRequest
import com.garvatia.aino.data.model.TrialBalanceRequest
import com.garvatia.aino.data.model.TrialBalanceTotalsResponse

import io.github.kormium.decimal.Decimal

import kotlinx.coroutines.flow.Flow

/** Repository for the Reports screens. */
interface ReportRepository {

    /**
     * The whole profit and loss result comes as one State value rather than pages, so this report
     * has no summary callback.
     */
    fun getProfitLossReport(request: ProfitLossReportRequest): Flow<State<ProfitLossReportResponse>>
    /**
     * Print and Excel export are separate calls with their own request types, and both resolve to
     * a FileResult wrapped in State, so the caller handles the file.
     */
    fun profitLossReportPrint(request: ProfitLossReportPrintRequest): Flow<State<FileResult>>
    fun profitLossReportExportExcel(request: ProfitLossReportExportExcelRequest): Flow<State<FileResult>>

    /**
     * Balance sheet follows the same fetch, print and export trio as profit and loss, with the
     * complete response in one State emission.
     */
    fun getBalanceSheetReport(request: BalanceSheetReportRequest): Flow<State<BalanceSheetReportResponse>>
    fun balanceSheetReportPrint(request: BalanceSheetReportPrintRequest): Flow<State<FileResult>>
    fun balanceSheetReportExportExcel(
        request: BalanceSheetReportExportExcelRequest,
    ): Flow<State<FileResult>>

    /**
     * Items stream as PagingData while the item count and total amount go to onSummary. These
     * figures are not part of any emitted page, so the caller has to keep them itself.
     */
    fun getInventoryReport(
        request: InventoryReportRequest,
        onSummary: (itemCount: Int, totalAmount: Decimal) -> Unit,
    ): Flow<PagingData<InventoryReportItemResponse>>

    fun inventoryReportPrint(request: InventoryReportPrintRequest): Flow<State<FileResult>>
    fun inventoryReportExportExcel(
        request: InventoryReportExportExcelRequest,
    ): Flow<State<FileResult>>

    /**
     * reportType is passed beside the request rather than inside it, and the print and export
     * calls below take the same type, so all three calls need the same value to address the same
     * report variant.
     */
    fun getProductTradeReport(
        reportType: ProductTradeReportType,
        request: ProductTradeReportRequest,
        onSummary: (itemCount: Int, totalQuantity: Decimal, totalAmount: Decimal) -> Unit,
    ): Flow<PagingData<ProductTradeReportItemResponse>>

    /**
     * Takes the report type separately, as the list call does, so keep the two in step when
     * printing the list that is shown.
     */
    fun productTradeReportPrint(
        reportType: ProductTradeReportType,
        request: ProductTradeReportPrintRequest,
    ): Flow<State<FileResult>>

    fun productTradeReportExportExcel(
        reportType: ProductTradeReportType,
        request: ProductTradeReportExportExcelRequest,
    ): Flow<State<FileResult>>

    /**
     * onSummary receives eight values in a fixed positional order: the count, then the quantity
     * and amount totals, the remaining pair, the received pair, and toman. All values after the
     * first are Decimal, so swapping two of them still compiles, and implementations and callers
     * must follow this order exactly.
     */
    fun getInvoiceTradeReport(
        reportType: InvoiceTradeReportType,
        request: InvoiceTradeReportRequest,
        onSummary: (
            itemCount: Int,
            totalQuantity: Decimal,
            totalAmount: Decimal,
            totalQuantityRemaining: Decimal,
            totalAmountRemaining: Decimal,
            totalQuantityReceived: Decimal,
            totalAmountReceived: Decimal,
            toman: Decimal,
        ) -> Unit,
    ): Flow<PagingData<InvoiceTradeReportItemResponse>>

    fun invoiceTradeReportPrint(
        reportType: InvoiceTradeReportType,
        request: InvoiceTradeReportPrintRequest,
    ): Flow<State<FileResult>>

    fun invoiceTradeReportExportExcel(
        reportType: InvoiceTradeReportType,
        request: InvoiceTradeReportExportExcelRequest,
    ): Flow<State<FileResult>>

    /**
     * The summary carries two separate Int counts, totalCount and invoicesCount, followed by five
     * Decimal totals that are matched only by position.
     */
    fun getInvoiceSummaryByContact(
        request: InvoiceSummaryByContactRequest,
        onSummary: (
            totalCount: Int,
            invoicesCount: Int,
            totalSales: Decimal,
            totalPurchase: Decimal,
            totalBalance: Decimal,
            totalReturnSales: Decimal,
            totalReturnPurchase: Decimal,
        ) -> Unit,
    ): Flow<PagingData<InvoiceSummaryByContactItemResponse>>

    fun invoiceSummaryByContactPrint(
        request: InvoiceSummaryByContactPrintRequest,
    ): Flow<State<FileResult>>

    fun invoiceSummaryByContactExportExcel(
        request: InvoiceSummaryByContactExportExcelRequest,
    ): Flow<State<FileResult>>

    /**
     * The callback passes credit before debt, unlike the journal and general ledger callbacks,
     * which pass debt first. It also carries totalBalanceVoice as its only String value.
     */
    fun getDebtorCreditorReport(
        request: DebtorCreditorReportRequest,
        onSummary: (
            totalCount: Int,
            totalCredit: Decimal,
            totalDebt: Decimal,
            totalBalance: Decimal,
            totalBalanceVoice: String,
        ) -> Unit,
    ): Flow<PagingData<DebtorCreditorReportItemResponse>>

    fun debtorCreditorReportPrint(
        request: DebtorCreditorReportPrintRequest,
    ): Flow<State<FileResult>>

    fun debtorCreditorReportExportExcel(
        request: DebtorCreditorReportExportExcelRequest,
    ): Flow<State<FileResult>>

    /**
     * Only a total count comes with the pages, with no monetary totals.
     */
    fun getCapitalStatementReport(
        request: CapitalStatementReportRequest,
        onSummary: (totalCount: Int) -> Unit,
    ): Flow<PagingData<CapitalStatementReportItemResponse>>

    fun capitalStatementReportPrint(
        request: CapitalStatementReportPrintRequest,
    ): Flow<State<FileResult>>

    fun capitalStatementReportExportExcel(
        request: CapitalStatementReportExportExcelRequest,
    ): Flow<State<FileResult>>

    /**
     * Debt comes before credit here, the reverse of getDetailCreditorReport's order, so copying a
     * lambda between the two needs care.
     */
    fun getJournalReport(
        request: JournalReportRequest,
        onSummary: (
            totalCount: Int,
            totalDebt: Decimal,
            totalCredit: Decimal,
        ) -> Unit,
    ): Flow<PagingData<JournalReportItemResponse>>

    fun journalReportPrint(request: JournalReportPrintRequest): Flow<State<FileResult>>

    fun journalReportExportExcel(request: JournalReportExportExcelRequest): Flow<State<FileResult>>

    /**
     * The summary gives opening and closing balances, each split into a debtor side and a creditor
     * side, plus balanceClosingVoice. getDetailAccountReviewReport and getTrialBalanceTransactions
     * repeat the same six-value shape.
     */
    fun getLedgerReport(
        request: LedgerReportRequest,
        onSummary: (
            totalCount: Int,
            debtorInitialBalance: Decimal,
            creditorInitialBalance: Decimal,
            debtorClosingBalance: Decimal,
            creditorClosingBalance: Decimal,
            balanceClosingVoice: String,
        ) -> Unit,
    ): Flow<PagingData<LedgerReportItemResponse>>

    fun ledgerReportPrint(request: LedgerReportPrintRequest): Flow<State<FileResult>>
    fun ledgerReportExportExcel(request: LedgerReportExportExcelRequest): Flow<State<FileResult>>

    /**
     * The paged accounts come with a Set of Long ids through onAvailableAccounts. A Set holds no
     * duplicates and no order, so any ordering has to come from the paged items.
     */
    fun getGeneralLedgerAccounts(
        request: GeneralLedgerAccountListRequest,
        onAvailableAccounts: (Set<Long>) -> Unit,
    ): Flow<PagingData<GeneralLedgerAccountItemResponse>>

    /**
     * This method has its own request type but yields LedgerReportItemResponse items, so it shares
     * its item model with the ledger, detail account review and trial balance transaction lists.
     */
    fun getGeneralLedgerReport(
        request: GeneralLedgerReportRequest,
        onSummary: (
            totalCount: Int,
            totalDebt: Decimal,
            totalCredit: Decimal,
            totalBalance: Decimal,
            balanceVoice: String,
        ) -> Unit,
    ): Flow<PagingData<LedgerReportItemResponse>>

    fun generalLedgerReportPrint(request: GeneralLedgerReportPrintRequest): Flow<State<FileResult>>
    fun generalLedgerReportExportExcel(
        request: GeneralLedgerReportExportExcelRequest,
    ): Flow<State<FileResult>>

    /**
     * This is a paged account list for detail account review with no summary callback at all.
     */
    fun getDetailAccountReviewAccounts(
        request: DetailAccountReviewAccountListRequest,
    ): Flow<PagingData<DetailAccountReviewAccountItemResponse>>

    /**
     * Takes LedgerReportRequest and the ledger summary shape, so at this level only the method
     * called tells it apart from getLedgerReport.
     */
    fun getDetailAccountReviewReport(
        request: LedgerReportRequest,
        onSummary: (
            totalCount: Int,
            debtorInitialBalance: Decimal,
            creditorInitialBalance: Decimal,
            debtorClosingBalance: Decimal,
            creditorClosingBalance: Decimal,
            balanceClosingVoice: String,
        ) -> Unit,
    ): Flow<PagingData<LedgerReportItemResponse>>

    /**
     * Print and export also take the ledger print and export request types, matching the list call
     * above.
     */
    fun detailAccountReviewReportPrint(request: LedgerReportPrintRequest): Flow<State<FileResult>>
    fun detailAccountReviewReportExportExcel(
        request: LedgerReportExportExcelRequest,
    ): Flow<State<FileResult>>

    /**
     * totals is nullable, so the callback has to handle a call that supplies totalCount with no
     * totals object.
     */
    fun getTrialBalanceReport(
        request: TrialBalanceRequest,
        onSummary: (
            totalCount: Int,
            totals: TrialBalanceTotalsResponse?,
        ) -> Unit,
    ): Flow<PagingData<TrialBalanceItemResponse>>

    fun trialBalanceReportPrint(request: TrialBalancePrintRequest): Flow<State<FileResult>>
    fun trialBalanceReportExportExcel(
        request: TrialBalanceExportExcelRequest,
    ): Flow<State<FileResult>>

    /**
     * Only the count is reported, through onTotalCount rather than an onSummary callback.
     */
    fun getAccountReviewReport(
        request: AccountReviewRequest,
        onTotalCount: (Int) -> Unit,
    ): Flow<PagingData<AccountReviewItemResponse>>

    fun accountReviewReportPrint(request: AccountReviewPrintRequest): Flow<State<FileResult>>
    fun accountReviewReportExportExcel(
        request: AccountReviewExportExcelRequest,
    ): Flow<State<FileResult>>

    /**
     * This is another user of the ledger request, item and summary shape. The print and export
     * calls below likewise take the ledger print and export requests.
     */
    fun getTrialBalanceTransactions(
        request: LedgerReportRequest,
        onSummary: (
            totalCount: Int,
            debtorInitialBalance: Decimal,
            creditorInitialBalance: Decimal,
            debtorClosingBalance: Decimal,
            creditorClosingBalance: Decimal,
            balanceClosingVoice: String,
        ) -> Unit,
    ): Flow<PagingData<LedgerReportItemResponse>>

    fun trialBalanceTransactionsPrint(request: LedgerReportPrintRequest): Flow<State<FileResult>>
    fun trialBalanceTransactionsExportExcel(
        request: LedgerReportExportExcelRequest,
    ): Flow<State<FileResult>>
}
