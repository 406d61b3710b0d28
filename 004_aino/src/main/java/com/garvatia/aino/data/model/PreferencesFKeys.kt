/*
 * Builds the key strings for per-screen list, sort and print settings, each prefixed with
 * financialYearId so every financial year keeps its own set of values. The fixed keys are vals
 * computed once when an instance is made, so the id cannot change afterwards and another year
 * needs a new instance. The functions build their keys on each call and insert the names they are
 * given between the id and the suffix. Every key is the id, an underscore, then the rest; an
 * instance for year 12 gives "12_product_list_sort".
 */
package com.garvatia.aino.data.model

/**
 * financialYearId defaults to 0, so an instance made without arguments yields keys starting with
 * "0_". The id is written with Long.toString, so a negative id such as -3 gives "-3_" and its keys
 * stay distinct from those of id 3.
 */
class PreferencesFKeys(val financialYearId: Long = 0) {
    /**
     * Print settings come in pairs throughout: a page-type key and a columns key sharing one
     * screen prefix, such as 4_product_list_print_page_type and 4_product_list_print_columns for
     * year 4.
     */
    val productListPrintPageType = financialYearId.toString() + "_product_list_print_page_type"
    val productListPrintColumns = financialYearId.toString() + "_product_list_print_columns"

    /**
     * List screens pair a view-type key with a sort key. The product view tabs below (transaction,
     * customer vendor, draft, other) each get their own pair, so a tab's layout and order are
     * stored apart from the main product list.
     */
    val productListViewType = financialYearId.toString() + "_product_list_view_type"
    val productListSort = financialYearId.toString() + "_product_list_sort"
    val productViewTransactionListViewType =
        financialYearId.toString() + "_product_view_transaction_list_view_type"
    val productViewTransactionListSort =
        financialYearId.toString() + "_product_view_transaction_list_sort"
    val productViewCustomerVendorListViewType =
        financialYearId.toString() + "_product_view_customer_vendor_list_view_type"
    val productViewCustomerVendorListSort =
        financialYearId.toString() + "_product_view_customer_vendor_list_sort"
    val productViewDraftListViewType =
        financialYearId.toString() + "_product_view_draft_list_view_type"
    val productViewDraftListSort =
        financialYearId.toString() + "_product_view_draft_list_sort"
    val productViewOtherListViewType =
        financialYearId.toString() + "_product_view_other_list_view_type"
    val productViewOtherListSort =
        financialYearId.toString() + "_product_view_other_list_sort"
    /**
     * Each product view tab also has its own print pair, so print choices made on one tab are not
     * read by another.
     */
    val productViewTransactionPrintPageType =
        financialYearId.toString() + "_product_view_transaction_print_page_type"
    val productViewTransactionPrintColumns =
        financialYearId.toString() + "_product_view_transaction_print_columns"

    val productViewCustomerVendorPrintPageType =
        financialYearId.toString() + "_product_view_customer_vendor_print_page_type"
    val productViewCustomerVendorPrintColumns =
        financialYearId.toString() + "_product_view_customer_vendor_print_columns"

    val productViewDraftPrintPageType =
        financialYearId.toString() + "_product_view_draft_print_page_type"
    val productViewDraftPrintColumns =
        financialYearId.toString() + "_product_view_draft_print_columns"

    val productViewOtherPrintPageType =
        financialYearId.toString() + "_product_view_other_print_page_type"
    val productViewOtherPrintColumns =
        financialYearId.toString() + "_product_view_other_print_columns"

    /**
     * The source view has one transaction list with its own view, sort and print keys, separate
     * from the product and contact transaction keys.
     */
    val sourceViewTransactionListViewType =
        financialYearId.toString() + "_source_view_transaction_list_view_type"
    val sourceViewTransactionListSort =
        financialYearId.toString() + "_source_view_transaction_list_sort"
    val sourceViewTransactionPrintPageType =
        financialYearId.toString() + "_source_view_transaction_print_page_type"
    val sourceViewTransactionPrintColumns =
        financialYearId.toString() + "_source_view_transaction_print_columns"
    /**
     * A single key with no list or print partner.
     */
    val homeProfitLossRangeItem = financialYearId.toString() + "_home_profit_loss_range_item"

    val profitLossReportPrintPageType =
        financialYearId.toString() + "_profit_loss_report_print_page_type"
    val profitLossReportPrintColumns =
        financialYearId.toString() + "_profit_loss_report_print_columns"

    val balanceSheetReportPrintPageType =
        financialYearId.toString() + "_balance_sheet_report_print_page_type"
    val balanceSheetReportPrintColumns =
        financialYearId.toString() + "_balance_sheet_report_print_columns"

    val inventoryReportPrintPageType =
        financialYearId.toString() + "_inventory_report_print_page_type"
    /**
     * This suffix ends in _v2, unlike its page-type partner, so it names a different entry from
     * "_inventory_report_print_columns". A value stored under the name without _v2 is not read
     * through this property.
     */
    val inventoryReportPrintColumns =
        financialYearId.toString() + "_inventory_report_print_columns_v2"
    val inventoryReportSort = financialYearId.toString() + "_inventory_report_sort"
    val salesByProductPrintPageType =
        financialYearId.toString() + "_sales_by_product_print_page_type"
    val salesByProductPrintColumns =
        financialYearId.toString() + "_sales_by_product_print_columns"
    val purchasesByProductPrintPageType =
        financialYearId.toString() + "_purchases_by_product_print_page_type"
    val purchasesByProductPrintColumns =
        financialYearId.toString() + "_purchases_by_product_print_columns"
    val salesByInvoicePrintPageType =
        financialYearId.toString() + "_sales_by_invoice_print_page_type"
    val salesByInvoicePrintColumns =
        financialYearId.toString() + "_sales_by_invoice_print_columns"
    val purchasesByInvoicePrintPageType =
        financialYearId.toString() + "_purchases_by_invoice_print_page_type"
    val purchasesByInvoicePrintColumns =
        financialYearId.toString() + "_purchases_by_invoice_print_columns"
    val invoiceSummaryByContactPrintPageType =
        financialYearId.toString() + "_invoice_summary_by_contact_print_page_type"
    val invoiceSummaryByContactPrintColumns =
        financialYearId.toString() + "_invoice_summary_by_contact_print_columns"

    val debtorCreditorReportPrintPageType =
        financialYearId.toString() + "_debtor_creditor_report_print_page_type"
    val debtorCreditorReportPrintColumns =
        financialYearId.toString() + "_debtor_creditor_report_print_columns"

    val capitalStatementReportPrintPageType =
        financialYearId.toString() + "_capital_statement_report_print_page_type"
    val capitalStatementReportPrintColumns =
        financialYearId.toString() + "_capital_statement_report_print_columns"
    val journalReportPrintPageType =
        financialYearId.toString() + "_journal_report_print_page_type"
    val journalReportPrintColumns =
        financialYearId.toString() + "_journal_report_print_columns"
    val ledgerReportPrintPageType =
        financialYearId.toString() + "_ledger_report_print_page_type"
    val ledgerReportPrintColumns =
        financialYearId.toString() + "_ledger_report_print_columns"
    val generalLedgerReportPrintPageType =
        financialYearId.toString() + "_general_ledger_report_print_page_type"
    val generalLedgerReportPrintColumns =
        financialYearId.toString() + "_general_ledger_report_print_columns"
    /**
     * A page-state key, which no other report here has, alongside the usual print pair.
     */
    val trialBalancePageState = financialYearId.toString() + "_trial_balance_page_state"
    val trialBalancePrintPageType =
        financialYearId.toString() + "_trial_balance_print_page_type"
    /**
     * Ends in _v3, so it is a different entry from "_trial_balance_print_columns" and from any _v2
     * name.
     */
    val trialBalancePrintColumns =
        financialYearId.toString() + "_trial_balance_print_columns_v3"
    val accountReviewPrintPageType =
        financialYearId.toString() + "_account_review_print_page_type"
    /**
     * Ends in _v2, so it does not match "_account_review_print_columns".
     */
    val accountReviewPrintColumns =
        financialYearId.toString() + "_account_review_print_columns_v2"
    val accountTransactionsPrintPageType =
        financialYearId.toString() + "_account_transactions_print_page_type"
    val accountTransactionsPrintColumns =
        financialYearId.toString() + "_account_transactions_print_columns"
    /**
     * Sits apart from its print pair but uses the same debtor_creditor_report prefix, giving that
     * report page-type, columns and sort keys.
     */
    val debtorCreditorReportSort =
        financialYearId.toString() + "_debtor_creditor_report_sort"

    val userLogListViewType =
        financialYearId.toString() + "_user_log_list_view_type"
    val userLogListSort = financialYearId.toString() + "_user_log_list_sort"


    /**
     * Keys here are per invoice type. The name of invoiceType goes between the id and the suffix,
     * so for year 2 each type gets 2_<name>_invoice_list_print_page_type and types do not share a
     * print layout. Two types with the same name would share a key.
     */
    fun invoiceListPrintPageType(invoiceType: InvoiceType): String {
        return financialYearId.toString() + "_" + invoiceType.name + "_invoice_list_print_page_type"
    }

    /**
     * Same layout as the page-type key above, with only the suffix changed, so the two keys for
     * one type and year always differ.
     */
    fun invoiceListPrintColumns(invoiceType: InvoiceType): String {
        return financialYearId.toString() + "_" + invoiceType.name + "_invoice_list_print_columns"
    }

    val contactListPrintPageType = financialYearId.toString() + "_contact_list_print_page_type"
    val contactListPrintColumns = financialYearId.toString() + "_contact_list_print_columns"

    val contactListViewType = financialYearId.toString() + "_contact_list_view_type"
    val contactListSort = financialYearId.toString() + "_contact_list_sort"
    /**
     * The contact view tabs (transaction, transaction details, product trade, draft, other,
     * received and paid cheques) each get their own view-type and sort pair.
     */
    val contactViewTransactionListViewType =
        financialYearId.toString() + "_contact_view_transaction_list_view_type"
    val contactViewTransactionListSort =
        financialYearId.toString() + "_contact_view_transaction_list_sort"
    val contactViewTransactionDetailsListViewType =
        financialYearId.toString() + "_contact_view_transaction_details_list_view_type"
    val contactViewTransactionDetailsListSort =
        financialYearId.toString() + "_contact_view_transaction_details_list_sort"
    val contactViewProductTradeListViewType =
        financialYearId.toString() + "_contact_view_product_trade_list_view_type"
    val contactViewProductTradeListSort =
        financialYearId.toString() + "_contact_view_product_trade_list_sort"
    val contactViewDraftListViewType =
        financialYearId.toString() + "_contact_view_draft_list_view_type"
    val contactViewDraftListSort =
        financialYearId.toString() + "_contact_view_draft_list_sort"
    val contactViewOtherListViewType =
        financialYearId.toString() + "_contact_view_other_list_view_type"
    val contactViewOtherListSort =
        financialYearId.toString() + "_contact_view_other_list_sort"
    val contactViewReceivedChequeListViewType =
        financialYearId.toString() + "_contact_view_received_cheque_list_view_type"
    val contactViewReceivedChequeListSort =
        financialYearId.toString() + "_contact_view_received_cheque_list_sort"
    val contactViewPaidChequeListViewType =
        financialYearId.toString() + "_contact_view_paid_cheque_list_view_type"
    val contactViewPaidChequeListSort =
        financialYearId.toString() + "_contact_view_paid_cheque_list_sort"
    /**
     * Print pairs for the same contact view tabs, one page-type and one columns key per tab.
     */
    val contactViewTransactionPrintPageType =
        financialYearId.toString() + "_contact_view_transaction_print_page_type"
    val contactViewTransactionPrintColumns =
        financialYearId.toString() + "_contact_view_transaction_print_columns"
    val contactViewTransactionDetailsPrintPageType =
        financialYearId.toString() + "_contact_view_transaction_details_print_page_type"
    val contactViewTransactionDetailsPrintColumns =
        financialYearId.toString() + "_contact_view_transaction_details_print_columns"
    val contactViewProductTradePrintPageType =
        financialYearId.toString() + "_contact_view_product_trade_print_page_type"
    val contactViewProductTradePrintColumns =
        financialYearId.toString() + "_contact_view_product_trade_print_columns"

    val contactViewDraftPrintPageType =
        financialYearId.toString() + "_contact_view_draft_print_page_type"
    val contactViewDraftPrintColumns =
        financialYearId.toString() + "_contact_view_draft_print_columns"

    val contactViewOtherPrintPageType =
        financialYearId.toString() + "_contact_view_other_print_page_type"
    val contactViewOtherPrintColumns =
        financialYearId.toString() + "_contact_view_other_print_columns"

    val contactViewReceivedChequePrintPageType =
        financialYearId.toString() + "_contact_view_received_cheque_print_page_type"
    val contactViewReceivedChequePrintColumns =
        financialYearId.toString() + "_contact_view_received_cheque_print_columns"

    val contactViewPaidChequePrintPageType =
        financialYearId.toString() + "_contact_view_paid_cheque_print_page_type"
    val contactViewPaidChequePrintColumns =
        financialYearId.toString() + "_contact_view_paid_cheque_print_columns"

    /**
     * A plain val, unlike invoiceListSort below. One view type is therefore shared by all invoice
     * types within a year, while the sort order is kept per invoice type.
     */
    val invoiceListViewType = financialYearId.toString() + "_invoice_list_view_type"
    val invoiceViewProductListViewType =
        financialYearId.toString() + "_invoice_view_product_list_view_type"
    val invoiceOperationListViewType =
        financialYearId.toString() + "_invoice_operation_list_view_type"
    /**
     * Stores the default submit action for the invoice operation screen. It is one key per year
     * and does not depend on the invoice type.
     */
    val invoiceOperationDefaultSubmitAction =
        financialYearId.toString() + "_invoice_operation_default_submit_action"

    fun invoiceListSort(invoiceType: InvoiceType): String {
        return financialYearId.toString() + "_" + invoiceType.name + "_invoice_list_sort"
    }

    /**
     * The due list's sort is kept apart from the regular list sort of the same invoice type, so
     * changing one does not reorder the other.
     */
    fun invoiceDueListSort(invoiceType: InvoiceType): String {
        return financialYearId.toString() + "_" + invoiceType.name + "_invoice_due_list_sort"
    }

    /**
     * Invoice view print settings and address label print settings are separate keys per invoice
     * type, so a label layout never overwrites the document layout.
     */
    fun invoiceViewPrintSettings(invoiceType: InvoiceType): String {
        return financialYearId.toString() + "_" + invoiceType.name + "_invoice_view_print_settings"
    }

    fun invoiceAddressLabelPrintSettings(invoiceType: InvoiceType): String {
        return financialYearId.toString() + "_" + invoiceType.name + "_invoice_address_label_print_settings"
    }

    /**
     * The when has no else branch, so adding a constant to CashFlowDirection stops this from
     * compiling until a branch is added. Keys use the lowercase words rather than the constant
     * names.
     */
    private fun cashFlowPreferencePrefix(direction: CashFlowDirection): String {
        return when (direction) {
            CashFlowDirection.RECEIVE -> "receive"
            CashFlowDirection.PAYMENT -> "payment"
        }
    }

    /**
     * Segment order is id, cashFlowType name, listType name, direction word, then the suffix. For
     * year 7, listType ALL and PAYMENT this gives 7_ plus the cashFlowType name plus
     * _ALL_payment_list_print_page_type. Leaving listType out uses ALL, so that call matches one
     * passing ALL explicitly.
     */
    fun cashFlowListPrintPageType(
        direction: CashFlowDirection,
        cashFlowType: CashFlowType,
        listType: CashFlowListType = CashFlowListType.ALL,
    ): String {
        return financialYearId.toString() + "_" + cashFlowType.name + "_" +
            listType.name + "_" + cashFlowPreferencePrefix(direction) + "_list_print_page_type"
    }

    /**
     * Built in the same segment order as the page-type key, so the two keys differ only in their
     * final suffix.
     */
    fun cashFlowListPrintColumns(
        direction: CashFlowDirection,
        cashFlowType: CashFlowType,
        listType: CashFlowListType = CashFlowListType.ALL,
    ): String {
        return financialYearId.toString() + "_" + cashFlowType.name + "_" +
            listType.name + "_" + cashFlowPreferencePrefix(direction) + "_list_print_columns"
    }

    /**
     * Only the direction goes into this key, so all cash flow types and list types of one
     * direction share a single view type. For example, year 7 with RECEIVE gives
     * 7_receive_list_view_type.
     */
    fun cashFlowListViewType(direction: CashFlowDirection): String {
        return financialYearId.toString() + "_" +
            cashFlowPreferencePrefix(direction) + "_list_view_type"
    }

    /**
     * Unlike the view type, sort order is kept per cashFlowType and listType as well as per
     * direction.
     */
    fun cashFlowListSort(
        direction: CashFlowDirection,
        cashFlowType: CashFlowType,
        listType: CashFlowListType = CashFlowListType.ALL,
    ): String {
        return financialYearId.toString() + "_" + cashFlowType.name + "_" +
            listType.name + "_" + cashFlowPreferencePrefix(direction) + "_list_sort"
    }

    /**
     * There is no listType here, so receipt print settings are shared by every list type of a
     * given cash flow type and direction.
     */
    fun cashFlowReceiptPrintSettings(
        direction: CashFlowDirection,
        cashFlowType: CashFlowType,
    ): String {
        return financialYearId.toString() + "_" + cashFlowType.name + "_" +
            cashFlowPreferencePrefix(direction) + "_receipt_print_settings"
    }

    /**
     * Salary has a print-settings key beside its list print pair, which mirrors the document keys
     * below.
     */
    val salaryPrintSettings = financialYearId.toString() + "_salary_print_settings"
    val salaryListPrintPageType = financialYearId.toString() + "_salary_list_print_page_type"
    val salaryListPrintColumns = financialYearId.toString() + "_salary_list_print_columns"

    val salaryListViewType = financialYearId.toString() + "_salary_list_view_type"
    val salaryListSort = financialYearId.toString() + "_salary_list_sort"
    /**
     * The transfer list uses the same four-key set as the salary list: print page type, print
     * columns, view type and sort.
     */
    val transferListPrintPageType =
        financialYearId.toString() + "_transfer_list_print_page_type"
    val transferListPrintColumns =
        financialYearId.toString() + "_transfer_list_print_columns"

    val transferListViewType = financialYearId.toString() + "_transfer_list_view_type"
    val transferListSort = financialYearId.toString() + "_transfer_list_sort"

    val documentListPrintPageType =
        financialYearId.toString() + "_document_list_print_page_type"
    val documentListPrintColumns =
        financialYearId.toString() + "_document_list_print_columns"

    val documentListViewType = financialYearId.toString() + "_document_list_view_type"
    val documentListSort = financialYearId.toString() + "_document_list_sort"
    /**
     * A single print-settings key for documents, separate from the document list's print pair.
     */
    val documentPrintSettings = financialYearId.toString() + "_document_print_settings"
    val documentOperationListViewType =
        financialYearId.toString() + "_document_operation_list_view_type"
    val documentViewTransactionListViewType =
        financialYearId.toString() + "_document_view_transaction_list_view_type"

    /**
     * The paidCheque keys use the camelCase word, so they never match the contact_view_paid_cheque
     * keys. The standalone cheque list and the contact's cheque tab keep separate settings.
     */
    val paidChequeListPrintPageType =
        financialYearId.toString() + "_paidCheque_list_print_page_type"
    val paidChequeListPrintColumns =
        financialYearId.toString() + "_paidCheque_list_print_columns"

    val paidChequeListViewType = financialYearId.toString() + "_paidCheque_list_view_type"
    val paidChequeListSort = financialYearId.toString() + "_paidCheque_list_sort"
    /**
     * The overdue list has its own sort key but no view-type key of its own.
     */
    val paidOverdueChequeListSort =
        financialYearId.toString() + "_paidCheque_overdue_list_sort"

    val receivedChequeListPrintPageType =
        financialYearId.toString() + "_receivedCheque_list_print_page_type"
    val receivedChequeListPrintColumns =
        financialYearId.toString() + "_receivedCheque_list_print_columns"

    val receivedChequeListViewType = financialYearId.toString() + "_receivedCheque_list_view_type"
    val receivedChequeListSort = financialYearId.toString() + "_receivedCheque_list_sort"
    /**
     * Follows the paid cheque keys: a separate overdue sort key, with view type and print keys
     * only for the main received list.
     */
    val receivedOverdueChequeListSort =
        financialYearId.toString() + "_receivedCheque_overdue_list_sort"

    /**
     * A view-type key only; this list has no sort or print key here.
     */
    val operationBalanceListViewType =
        financialYearId.toString() + "_operation_balance_list_view_type"
}
