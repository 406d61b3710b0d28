/*
 * Defines the sealed set of @Serializable navigation destinations that ScreenHelper hands to
 * NavHostController.navigate and graph.findNode, so each class's serialized form is its route
 * identity and its constructor properties are its arguments. Screens without input are data
 * objects, and screens with input are data classes. @SerialName sets an argument's key, while a
 * property without it keeps its Kotlin name. Default values make an argument optional. The
 * operationStartDestination extension at the bottom turns a generic OperationFlow into the
 * concrete operation route it maps to.
 */
package com.garvatia.aino.kmp.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Because the interface is sealed, every implementation lives in this file, so a when over Routes
 * can be checked for exhaustiveness; operationStartDestination still ends with an else branch.
 */
@Serializable
sealed interface Routes {

    @Serializable
    data object NavGraphUser : Routes

    @Serializable
    data object NavGraphDashboard : Routes

    // Special destinations
    @Serializable
    data object None : Routes

    @Serializable
    data object Splash : Routes

    // Authentication destinations
    @Serializable
    data object Phone : Routes

    /**
     * Both fields are required and have no defaults, so SignIn cannot be built without a country
     * code and a phone value.
     */
    @Serializable
    data class SignIn(
        @SerialName("country_code") val countryCode: String,
        @SerialName("phone") val phone: String,
    ) : Routes

    @Serializable
    data object SignUp : Routes

    @Serializable
    data class VerifyCode(
        @SerialName("country_code") val countryCode: String,
        val phone: String,
        @SerialName("verification_resend_available_in") val verificationResendAvailableIn: Long = 60L,
        @SerialName("restore_authenticated_session_on_back") val restoreAuthenticatedSessionOnBack: Boolean = false,
        @SerialName("navigate_to_profile_on_authenticated") val navigateToProfileOnAuthenticated: Boolean = false,
        @SerialName("mobile_change_new_country_code") val mobileChangeNewCountryCode: String = "",
        @SerialName("mobile_change_new_phone") val mobileChangeNewPhone: String = "",
        @SerialName("navigate_to_mobile_change_new_number_on_verified") val navigateToMobileChangeNewNumberOnVerified: Boolean = false,
    ) : Routes

    /**
     * Uses the same restore_authenticated_session_on_back key as VerifyCode and the same false
     * default, so ResetPassword() is a valid route.
     */
    @Serializable
    data class ResetPassword(
        @SerialName("restore_authenticated_session_on_back")
        val restoreAuthenticatedSessionOnBack: Boolean = false
    ) : Routes

    @Serializable
    data object Business : Routes

    /**
     * Both the numeric id and the reference code are required, so neither can be left out.
     */
    @Serializable
    data class Subscription(
        @SerialName("business_id")
        val businessId: Long,
        @SerialName("business_reference_code")
        val businessReferenceCode: String
    ) : Routes

    @Serializable
    data object Profile : Routes

    @Serializable
    data object Session : Routes

    @Serializable
    data object ChangePassword : Routes

    /**
     * Both arguments default to empty strings, so ChangeMobileNumber() is a valid route.
     */
    @Serializable
    data class ChangeMobileNumber(

        @SerialName("current_country_code")
        val currentCountryCode: String = "",
        @SerialName("current_phone")
        val currentPhone: String = "",

        ) : Routes

    //-- Account --
    @Serializable
    data class ChangeAccountInformation(
        @SerialName("first_name") val firstName: String,
        @SerialName("last_name") val lastName: String,
    ) : Routes

    @Serializable
    data object Dashboard : Routes

    /**
     * The business id is required here, unlike the nullable ids on the Operation routes.
     */
    @Serializable
    data class Backup(
        @SerialName("business_id")
        val businessId: Long,
    ) : Routes

    @Serializable
    data object Setting : Routes

    @Serializable
    data object AboutAino : Routes

    @Serializable
    data object Membership : Routes

    @Serializable
    data object PrintSetting : Routes

    @Serializable
    data object PrinterSetting : Routes

    /**
     * The printer id is a nullable String, not a Long like most other ids in this file; null is
     * the default.
     */
    @Serializable
    data class OperationPrinter(
        @SerialName("printer_id")
        val printerId: String? = null
    ) : Routes

    /**
     * Has the same single printer_id argument and null default as OperationPrinter.
     */
    @Serializable
    data class DialogOperationPrinter(
        @SerialName("printer_id")
        val printerId: String? = null
    ) : Routes

    @Serializable
    data object FinancialSetting : Routes

    @Serializable
    data object NotificationSetting : Routes

    @Serializable
    data object CloseFinancialYear : Routes

    @Serializable
    data object Shareholder : Routes

    @Serializable
    data object HomeTab : Routes

    @Serializable
    data object BrowseTab : Routes

    @Serializable
    data object BusinessTab : Routes

    @Serializable
    data object PrivacyPolicy : Routes

    @Serializable
    data object TermsAndConditions : Routes

    /**
     * product_ids is carried as one nullable String rather than a list, and open_update_price
     * defaults to false.
     */
    @Serializable
    data class Product(
        @SerialName(value = "product_ids") val productIds: String? = null,
        @SerialName(value = "open_update_price") val openUpdatePrice: Boolean = false
    ) : Routes

    /**
     * product_id is required and non-null, unlike OperationProduct, where it is optional.
     */
    @Serializable
    data class ProductView(
        @SerialName(value = "product_id") val productId: Long
    ) : Routes

    @Serializable
    data object Contact : Routes

    @Serializable
    data class ContactView(
        @SerialName("contact_id") val contactId: Long,
    ) : Routes

    @Serializable
    data object Source : Routes

    @Serializable
    data class SourceList(
        val sourceType: String,
    ) : Routes

    /**
     * Only source_id is required; show_transactions defaults to false.
     */
    @Serializable
    data class SourceView(
        @SerialName("source_id") val sourceId: Long,
        @SerialName("show_transactions") val showTransactions: Boolean = false,
    ) : Routes

    @Serializable
    data object Account : Routes

    @Serializable
    data object Balance : Routes

    /**
     * Both arguments are optional, so Invoice() is valid and has a null type and a false due
     * filter.
     */
    @Serializable
    data class Invoice(
        @SerialName("invoice_type") val invoiceType: String? = null,
        @SerialName("due_filter") val dueFilter: Boolean = false,
    ) : Routes

    /**
     * invoice_id is required; sale_price_update_product_ids is a single nullable String, like
     * Product.productIds.
     */
    @Serializable
    data class InvoiceView(
        @SerialName("invoice_id") val invoiceId: Long,
        @SerialName("sale_price_update_product_ids") val salePriceUpdateProductIds: String? = null,
        @SerialName("show_sale_price_update_dialog") val showSalePriceUpdateDialog: Boolean = false,
    ) : Routes
    @Serializable
    data class CashFlow(
        val direction: String,
        val type: String? = null,
    ) : Routes

    @Serializable
    data class CashFlowView(
        @SerialName("cash_flow_id") val cashFlowId: Long,
        @SerialName("direction") val direction: String,
        @SerialName("type") val type: String? = null,
    ) : Routes

    @Serializable
    data object Transfer : Routes

    @Serializable
    data class TransferView(
        @SerialName("transfer_id") val transferId: Long,
    ) : Routes

    @Serializable
    data object Document : Routes

    @Serializable
    data class DocumentView(
        @SerialName("document_id") val documentId: Long
    ) : Routes

    @Serializable
    data object PaidCheque : Routes

    @Serializable
    data object ReceivedCheque : Routes

    /**
     * Both cheque_id and direction are required; direction is a free String, not an enum.
     */
    @Serializable
    data class ChequeView(
        @SerialName("cheque_id") val chequeId: Long,
        @SerialName("direction") val direction: String,
    ) : Routes

    @Serializable data object Salary : Routes

    @Serializable
    data class SalaryView(val salaryId: Long) : Routes

    @Serializable
    data object BalanceSheet : Routes

    @Serializable
    data object CapitalStatement : Routes

    @Serializable
    data object JournalReport : Routes

    @Serializable
    data object LedgerReport : Routes

    @Serializable
    data object GeneralLedgerReport : Routes

    @Serializable
    data object TrialBalanceReport : Routes

    @Serializable
    data object AccountReviewReport : Routes

    @Serializable
    data object DetailAccountReviewReport : Routes

    // Arguments of the account transactions route.
    @Serializable
    data class AccountTransactions(
        @SerialName("account_id") val accountId: Long,
        @SerialName("account_name") val accountName: String,
        @SerialName("start_date") val startDate: String? = null,
        @SerialName("end_date") val endDate: String? = null,
        @SerialName("project_id") val projectId: Long? = null,
        @SerialName("project_name") val projectName: String = "",
        @SerialName("detail_type") val detailType: String? = null,
        @SerialName("detail_id") val detailId: Long? = null,
        @SerialName("detail_name") val detailName: String = "",
    ) : Routes

    @Serializable
    data object InventoryReport : Routes

    @Serializable
    data object SalesByProductReport : Routes

    @Serializable
    data object PurchasesByProductReport : Routes

    @Serializable
    data object SalesByInvoiceReport : Routes

    @Serializable
    data object PurchasesByInvoiceReport : Routes

    @Serializable
    data object InvoiceSummaryByContactReport : Routes

    @Serializable
    data object DebtorCreditorReport : Routes

    @Serializable
    data object IncomeStatement : Routes

    @Serializable
    data object UserLogs : Routes

    @Serializable
    data object AddBusiness : Routes

    @Serializable
    data object AppearanceSetting : Routes

    @Serializable
    data object SecurityLockSetting : Routes

    /**
     * check_pass has no default, so every SecurityLockChoose route must state it explicitly.
     */
    @Serializable
    data class SecurityLockChoose(
        @SerialName("check_pass") val checkPass: Boolean,
    ) : Routes

    @Serializable
    data object Filter : Routes

    /**
     * start is a free String read only by operationStartDestination; cash_flow_type is forwarded
     * there only for "receive" and "payment".
     */
    @Serializable
    data class OperationFlow(
        @SerialName("start") val start: String,
        @SerialName("cash_flow_type") val cashFlowType: String? = null,
    ) : Routes

    @Serializable
    data class OperationProduct(
        @SerialName("product_id")
        val productId: Long? = null
    ) : Routes

    @Serializable
    data object InvoiceProductSelection : Routes

    /**
     * Adds a product_type argument that OperationProduct does not have; both arguments default to
     * null.
     */
    @Serializable
    data class DialogOperationProduct(
        @SerialName("product_id")
        val productId: Long? = null,
        @SerialName("product_type")
        val productType: String? = null
    ) : Routes

    @Serializable
    data class OperationContact(
        @SerialName("contact_id")
        val contactId: Long? = null,
    ) : Routes

    @Serializable
    data class DialogOperationContact(
        @SerialName("contact_id")
        val contactId: Long? = null,
    ) : Routes

    @Serializable
    data class OperationSource(
        @SerialName("source_id") val sourceId: Long? = null,
        @SerialName("source_type") val sourceType: String? = null,
    ) : Routes

    @Serializable
    data class DialogOperationSource(
        @SerialName("source_id") val sourceId: Long? = null,
        @SerialName("source_type") val sourceType: String? = null,
    ) : Routes

    // Operations
    @Serializable
    data class OperationAccount(
        @SerialName("account_id")
        val accountId: Long? = null,
    ) : Routes

    @Serializable
    data class DialogOperationAccount(
        @SerialName("account_id")
        val accountId: Long? = null,
    ) : Routes

    /**
     * All five arguments are nullable and default to null, so OperationInvoice() is valid;
     * operationStartDestination returns it for any start value it does not match.
     */
    @Serializable
    data class OperationInvoice(
        @SerialName("invoice_id") val invoiceId: Long? = null,
        @SerialName("copy_from_invoice_id") val copyFromInvoiceId: Long? = null,
        @SerialName("copy_invoice_type") val copyInvoiceType: String? = null,
        @SerialName("return_from_invoice_id") val returnFromInvoiceId: Long? = null,
        @SerialName("initial_invoice_type") val initialInvoiceType: String? = null,
    ) : Routes

    /**
     * Carries only invoice_id, with none of the copy or return keys that OperationInvoice has.
     */
    @Serializable
    data class DialogOperationInvoice(
        @SerialName("invoice_id")
        val invoiceId: Long? = null,
    ) : Routes {
        /**
         * An explicit, empty companion, which lets other code declare extension functions on
         * Routes.DialogOperationInvoice.Companion.
         */
        companion object Companion
    }

    /**
     * Has the same four keys and null defaults as OperationPayment and the two dialog variants;
     * type is the field operationStartDestination fills from cashFlowType.
     */
    @Serializable
    data class OperationReceive(
        @SerialName("cash_flow_id")
        val cashFlowId: Long? = null,
        @SerialName("copy_from_cash_flow_id")
        val copyFromCashFlowId: Long? = null,
        @SerialName("invoice_id")
        val invoiceId: Long? = null,
        @SerialName("type")
        val type: String? = null,
    ) : Routes {
        /**
         * An explicit, empty companion that makes extensions on Routes.OperationReceive.Companion
         * possible.
         */
        companion object Companion
    }

    @Serializable
    data class DialogOperationReceive(
        @SerialName("cash_flow_id") val cashFlowId: Long? = null,
        @SerialName("copy_from_cash_flow_id") val copyFromCashFlowId: Long? = null,
        @SerialName("invoice_id") val invoiceId: Long? = null,
        @SerialName("type") val type: String? = null,
    ) : Routes

    @Serializable
    data class OperationPayment(
        @SerialName("cash_flow_id") val cashFlowId: Long? = null,
        @SerialName("copy_from_cash_flow_id") val copyFromCashFlowId: Long? = null,
        @SerialName("invoice_id") val invoiceId: Long? = null,
        @SerialName("type") val type: String? = null,
    ) : Routes

    @Serializable
    data class OperationTransfer(
        @SerialName("transfer_id") val transferId: Long? = null,
    ) : Routes

    @Serializable
    data class DialogOperationPayment(
        @SerialName("cash_flow_id") val cashFlowId: Long? = null,
        @SerialName("copy_from_cash_flow_id") val copyFromCashFlowId: Long? = null,
        @SerialName("invoice_id") val invoiceId: Long? = null,
        @SerialName("type") val type: String? = null,
    ) : Routes

    /**
     * document_id and copy_from_document_id are both optional; DialogOperationDocument keeps only
     * document_id.
     */
    @Serializable data class OperationDocument(
        @SerialName("document_id") val documentId: Long? = null,
        @SerialName("copy_from_document_id") val copyFromDocumentId: Long? = null
    ) : Routes

    @Serializable data class DialogOperationTransfer(
        @SerialName("transfer_id") val transferId: Long? = null,
    ) : Routes

    @Serializable
    data class DialogOperationDocument(
        @SerialName("document_id")
        val documentId: Long? = null
    ) : Routes

    @Serializable
    data class OperationSalary(
        val salaryId: Long? = null,
        val copyFromSalaryId: Long? = null
    ) : Routes

    @Serializable
    data class DialogOperationSalary(
        val salaryId: Long? = null,
        val copyFromSalaryId: Long? = null
    ) : Routes

    @Serializable
    data object OperationBusiness : Routes

    @Serializable
    data object DialogOperationBusiness : Routes

    @Serializable
    data object ProjectScreen : Routes

    @Serializable
    data class OperationProjectScreen(
        @SerialName("project_id") val projectId: Long? = null,
    ) : Routes

    @Serializable
    data class OperationMembership(
        @SerialName("membership_id") val membershipId: Long? = null,
    ) : Routes

    @Serializable
    data class DialogOperationProjectScreen(
        @SerialName("project_id")
        val projectId: Long? = null
    ) : Routes

    /**
     * group_id is optional, but group_type has no default, so a type must be given even when the
     * id is null; DialogOperationGroupScreen has the same rule.
     */
    @Serializable
    data class OperationGroupScreen(
        @SerialName("group_id")
        val groupId: Long? = null,
        @SerialName("group_type")
        val groupType: String
    ) : Routes

    /**
     * item_key is a required String rather than a numeric id; read_only defaults to false.
     */
    @Serializable
    data class OperationBalanceScreen(
        @SerialName("item_key")
        val itemKey: String,
        @SerialName("read_only")
        val readOnly: Boolean = false,
    ) : Routes

    @Serializable
    data class DialogOperationGroupScreen(
        @SerialName("group_id")
        val groupId: Long? = null,
        @SerialName("group_type")
        val groupType: String,
    ) : Routes
}

/**
 * Only OperationFlow is rewritten, and every other route comes back unchanged. Matching on start
 * is exact and case-sensitive. For example, start "receive" with cashFlowType "x" gives
 * OperationReceive(type = "x"), while "Receive" or any unmatched value falls to
 * OperationInvoice(). Document, transfer and salary get all-default routes, and cashFlowType is
 * dropped for them.
 */
internal fun Routes.operationStartDestination(): Routes = when (this) {
    is Routes.OperationFlow -> when (start) {
        "document" -> Routes.OperationDocument()
        "receive" -> Routes.OperationReceive(type = cashFlowType)
        "payment" -> Routes.OperationPayment(type = cashFlowType)
        "transfer" -> Routes.OperationTransfer()
        "salary" -> Routes.OperationSalary()
        else -> Routes.OperationInvoice()
    }

    else -> this
}
