/*
 * Declares the URL tree a Ktor client uses to build request paths. Each nested class is a Ktor
 * @Resource whose path segment is appended to the path of the object held in its parent property,
 * so the class nesting mirrors the route hierarchy under /api/{version}. The classes are also
 * @Serializable because Ktor's resources plugin reads the serial descriptor to find the parent,
 * fill path placeholders and turn any other properties into query parameters. Parent properties
 * default to a fresh ancestor, so a caller can build a leaf with no arguments and hand it to the
 * client's resource-aware get, post or href. The HTTP method is picked at the call site, not here.
 */
package com.garvatia.aino.data.remote.resources

import com.garvatia.aino.data.model.AccountKey
import com.garvatia.aino.data.model.ApiVersion
import com.garvatia.aino.data.model.PreferenceKey
import io.ktor.resources.Resource
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Root of the tree. Ktor binds the {version} placeholder to the property of the same name, so
 * renaming version without changing the template breaks path building. The default is an ordinary
 * Kotlin default argument, so ApiVersion.current.pathSegment is read again every time Api() is
 * built, including each time a descendant builds its chain from defaults. A single request can use
 * another segment by passing an explicit root down the chain: SignIn(parent = Api(version = x))
 * resolves to /api/x/sign_in.
 */
@Serializable
@Resource("/api/{version}")
class Api(val version: String = ApiVersion.current.pathSegment) {
    /**
     * Hangs directly off Api rather than User, so its path has no user segment:
     * /api/{version}/admin_restore_financial_year. Its only property is parent, so it adds no
     * query parameters.
     */
    @Resource("admin_restore_financial_year")
    @kotlinx.serialization.Serializable
    class AdminRestoreFinancialYear(val parent: Api = Api())

    @Resource("bazaar_payment")
    @kotlinx.serialization.Serializable
    class BazaarPayment(val parent: Api = Api())

    /**
     * Sits at the top level beside ResetPassword and ResendCode, so its path
     * /api/{version}/change_reset_password has no user segment.
     */
    @Resource("change_reset_password")
    @kotlinx.serialization.Serializable
    class ChangeResetPassword(val parent: Api = Api())

    /**
     * Resolves to /api/{version}/check_update. Because the default parent reads the current
     * version when it is built, the segment follows whatever ApiVersion.current reports at that
     * moment.
     */
    @Serializable
    @Resource("check_update")
    class CheckUpdate(val parent:Api=Api())

    /**
     * Top-level resource at /api/{version}/check_verify_code; the tight spacing in
     * parent:Api=Api() is only formatting.
     */
    @Serializable
    @Resource("check_verify_code")
    class CheckVerifyCode(val parent: Api=Api())

    /**
     * Its single segment gives /api/{version}/phone, with no user segment in front.
     */
    @Serializable
    @Resource("phone")
    class Phone(val parent:Api=Api())

    /**
     * Another direct child of the root: /api/{version}/myket_payment, at the same level as
     * BazaarPayment.
     */
    @Serializable
    @Resource("myket_payment")
    class MyketPayment(val parent: Api=Api())

    /**
     * Resolves to /api/{version}/refresh_token; being outside User, building it never creates a
     * User instance.
     */
    @Serializable
    @Resource("refresh_token")
    class RefreshToken(val parent: Api = Api())

    /**
     * SignIn() resolves to /api/{version}/sign_in.
     */
    @Serializable
    @Resource("sign_in")
    class SignIn(val parent: Api = Api())

    /**
     * Resolves to /api/{version}/reset_password, a sibling of ChangeResetPassword, not a child of
     * it.
     */
    @Serializable
    @Resource("reset_password")
    class ResetPassword(val parent: Api = Api())

    /**
     * Resolves to /api/{version}/resend_code.
     */
    @Serializable
    @Resource("resend_code")
    class ResendCode(val parent: Api = Api())

    /**
     * Resolves to /api/{version}/sign_up.
     */
    @Serializable
    @Resource("sign_up")
    class SignUp(val parent: Api = Api())

    /**
     * Adds the user segment, so User() is /api/{version}/user. Everything nested below, however
     * deep, passes through this class, and a leaf built from defaults creates one Api and one User
     * each time. Passing one User built on an explicit Api into a subtree is how that subtree gets
     * a different version segment.
     */
    @Serializable
    @Resource("user")
    class User(val parent: Api = Api()) {
        /**
         * A child of User, not of Business, so no business segment appears even though the name
         * mentions one: /api/{version}/user/add_business.
         */
        @Serializable
        @Resource("add_business")
        class AddBusiness(val parent: User = User())

        /**
         * Adds business under user: /api/{version}/user/business. It has no identifier property,
         * so the paths beneath it never change from one business to another.
         */
        @Serializable
        @Resource("business")
        class Business(val parent: User = User()) {
            /**
             * Backup() is /api/{version}/user/business/backup, and each of its four children
             * appends one more segment.
             */
            @Serializable
            @Resource("backup")
            class Backup(val parent: Business = Business()) {
                /**
                 * Resolves to /api/{version}/user/business/backup/backup_list; the word backup
                 * appears twice because the parent segment is kept in front of the leaf.
                 */
                @Serializable
                @Resource("backup_list")
                class BackupList(val parent: Backup = Backup())

                /**
                 * Resolves to /api/{version}/user/business/backup/delete_backup; nothing in the
                 * class selects a particular backup, so it adds no query parameter.
                 */
                @Serializable
                @Resource("delete_backup")
                class DeleteBackup(val parent: Backup = Backup())

                /**
                 * Resolves to /api/{version}/user/business/backup/restore_backup.
                 */
                @Serializable
                @Resource("restore_backup")
                class RestoreBackup(val parent: Backup = Backup())

                /**
                 * Although its name mentions the user, it sits under business/backup, giving
                 * /api/{version}/user/business/backup/user_backup rather than a path directly
                 * under User.
                 */
                @Serializable
                @Resource("user_backup")
                class UserBackup(val parent: Backup = Backup())
            }

            /**
             * A direct child of Business, outside financial_year:
             * /api/{version}/user/business/business_data_archive_export_excel.
             */
            @Serializable
            @Resource("business_data_archive_export_excel")
            class BusinessDataArchiveExportExcel(val parent: Business = Business())

            /**
             * Resolves to /api/{version}/user/business/dashboard_menu_summary; it is not under
             * setting, where the other dashboard_ resources sit.
             */
            @Serializable
            @Resource("dashboard_menu_summary")
            class DashboardMenuSummary(val parent: Business = Business())

            /**
             * Adds financial_year: /api/{version}/user/business/financial_year. Most of the tree
             * hangs here, and each group below adds its own segment and then a leaf segment, so a
             * typical leaf has five segments after the version. Like Business, it has no
             * identifier property.
             */
            @Serializable
            @Resource("financial_year")
            class FinancialYear(val parent: Business = Business()) {
                /**
                 * Groups its nine children under
                 * /api/{version}/user/business/financial_year/account.
                 */
                @Serializable
                @Resource("account")
                class Account(val parent: FinancialYear = FinancialYear()) {
                    /**
                     * AccountList() builds Account, FinancialYear, Business, User and Api in turn
                     * through the defaults, then resolves to
                     * /api/{version}/user/business/financial_year/account/account_list.
                     */
                    @Resource("account_list")
                    @Serializable
                    class AccountList(val parent: Account = Account())

                    /**
                     * Resolves to .../financial_year/account/account_details; it declares no
                     * account identifier, so none is added to the URL.
                     */
                    @Resource("account_details")
                    @Serializable
                    class AccountDetails(val parent: Account = Account())

                    /**
                     * Resolves to .../financial_year/account/account_names.
                     */
                    @Resource("account_names")
                    @Serializable
                    class AccountNames(val parent: Account = Account())

                    /**
                     * Resolves to .../financial_year/account/add_account.
                     */
                    @Serializable
                    @Resource("add_account")
                    class AddAccount(val parent: Account = Account())

                    /**
                     * account_simple_list is a separate segment from account_list, so the two
                     * classes map to different routes although both are children of Account.
                     */
                    @Serializable
                    @Resource("account_simple_list")
                    class AccountSimpleList(val parent: Account = Account())

                    /**
                     * Resolves to .../financial_year/account/account_operation_data.
                     */
                    @Serializable
                    @Resource("account_operation_data")
                    class AccountOperationData(val parent: Account = Account())

                    /**
                     * Resolves to .../financial_year/account/delete_account.
                     */
                    @Resource("delete_account")
                    @Serializable
                    class DeleteAccount(val parent: Account = Account())

                    /**
                     * Resolves to .../financial_year/account/edit_account.
                     */
                    @Resource("edit_account")
                    @Serializable
                    class EditAccount(val parent: Account = Account())

                    /**
                     * Resolves to .../financial_year/account/get_account_item, the last of the
                     * account routes.
                     */
                    @Resource("get_account_item")
                    @Serializable
                    class GetAccountItem(val parent: Account = Account())
                }

                /**
                 * Groups the routes under /api/{version}/user/business/financial_year/balance.
                 * Only OpeningTransactions and OtherOpeningTransactions take a required accountKey
                 * and cannot be built with no arguments; every other child here can.
                 */
                @Serializable
                @Resource("balance")
                class Balance(val parent: FinancialYear = FinancialYear()) {
                    /**
                     * Resolves to .../financial_year/balance/account_balance_data.
                     */
                    @Serializable
                    @Resource("account_balance_data")
                    class AccountBalanceData(val parent: Balance = Balance())

                    /**
                     * The add_, edit_ and set_ forms for collecting, paid and received cheques are
                     * nine separate segments under balance; this one is
                     * .../balance/add_collecting_cheque_balance.
                     */
                    @Serializable
                    @Resource("add_collecting_cheque_balance")
                    class AddCollectingChequeBalance(val parent: Balance = Balance())

                    /**
                     * Resolves to .../balance/add_paid_cheque_balance; note the singular balance,
                     * while the matching set_ route uses balances.
                     */
                    @Serializable
                    @Resource("add_paid_cheque_balance")
                    class AddPaidChequeBalance(val parent: Balance = Balance())

                    /**
                     * Resolves to .../balance/add_received_cheque_balance.
                     */
                    @Serializable
                    @Resource("add_received_cheque_balance")
                    class AddReceivedChequeBalance(val parent: Balance = Balance())

                    /**
                     * Resolves to .../balance/capital_opening_transactions, one of several
                     * opening-transaction routes that carry no account key.
                     */
                    @Serializable
                    @Resource("capital_opening_transactions")
                    class CapitalOpeningTransactions(val parent: Balance = Balance())

                    /**
                     * Resolves to .../balance/collecting_documents_transactions.
                     */
                    @Serializable
                    @Resource("collecting_documents_transactions")
                    class CollectingDocumentsTransactions(val parent: Balance = Balance())

                    /**
                     * Resolves to .../balance/edit_collecting_cheque_balance.
                     */
                    @Serializable
                    @Resource("edit_collecting_cheque_balance")
                    class EditCollectingChequeBalance(val parent: Balance = Balance())

                    /**
                     * Resolves to .../balance/edit_paid_cheque_balance.
                     */
                    @Serializable
                    @Resource("edit_paid_cheque_balance")
                    class EditPaidChequeBalance(val parent: Balance = Balance())

                    /**
                     * Resolves to .../balance/edit_received_cheque_balance.
                     */
                    @Serializable
                    @Resource("edit_received_cheque_balance")
                    class EditReceivedChequeBalance(val parent: Balance = Balance())

                    /**
                     * Resolves to .../balance/inventory_transactions; it is distinct from the
                     * report/inventory routes under Report.
                     */
                    @Serializable
                    @Resource("inventory_transactions")
                    class InventoryTransactions(val parent: Balance = Balance())

                    /**
                     * The longest segment in the balance group:
                     * .../balance/legal_reserve_retained_earnings_opening_transactions.
                     */
                    @Serializable
                    @Resource("legal_reserve_retained_earnings_opening_transactions")
                    class LegalReserveRetainedEarningsOpeningTransactions(val parent: Balance = Balance())

                    @Resource("opening_transactions")
                    @Serializable
                    class OpeningTransactions(
                        val parent: Balance = Balance(),
                        val accountKey: AccountKey,
                    )

                    /**
                     * Same shape as OpeningTransactions under the segment
                     * other_opening_transactions, with the same required accountKey query
                     * parameter.
                     */
                    @Resource("other_opening_transactions")
                    @Serializable
                    class OtherOpeningTransactions(
                        val parent: Balance = Balance(),
                        val accountKey: AccountKey,
                    )

                    /**
                     * Resolves to .../balance/payable_documents_transactions.
                     */
                    @Serializable
                    @Resource("payable_documents_transactions")
                    class PayableDocumentsTransactions(val parent: Balance = Balance())

                    /**
                     * Resolves to .../balance/receivable_documents_transactions.
                     */
                    @Serializable
                    @Resource("receivable_documents_transactions")
                    class ReceivableDocumentsTransactions(val parent: Balance = Balance())

                    /**
                     * The set_ routes from here to the end of Balance take only a parent, so their
                     * URLs never carry query parameters; this one is
                     * .../balance/set_collecting_cheque_balances.
                     */
                    @Serializable
                    @Resource("set_collecting_cheque_balances")
                    class SetCollectingChequeBalances(val parent: Balance = Balance())

                    /**
                     * Resolves to .../balance/set_contact_balances.
                     */
                    @Serializable
                    @Resource("set_contact_balances")
                    class SetContactBalances(val parent: Balance = Balance())

                    /**
                     * Resolves to .../balance/set_legal_reserve_retained_earnings_balances, the
                     * set_ counterpart of the opening-transactions route of similar name.
                     */
                    @Serializable
                    @Resource("set_legal_reserve_retained_earnings_balances")
                    class SetLegalReserveRetainedEarningsBalances(val parent: Balance = Balance())

                    /**
                     * Resolves to .../balance/set_other_balances.
                     */
                    @Serializable
                    @Resource("set_other_balances")
                    class SetOtherBalances(val parent: Balance = Balance())

                    /**
                     * Its segment uses inventories rather than balances, unlike its set_ siblings:
                     * .../balance/set_product_inventories.
                     */
                    @Serializable
                    @Resource("set_product_inventories")
                    class SetProductInventories(val parent: Balance = Balance())

                    /**
                     * Resolves to .../balance/set_paid_cheque_balances.
                     */
                    @Serializable
                    @Resource("set_paid_cheque_balances")
                    class SetPaidChequeBalances(val parent: Balance = Balance())

                    /**
                     * Resolves to .../balance/set_received_cheque_balances.
                     */
                    @Serializable
                    @Resource("set_received_cheque_balances")
                    class SetReceivedChequeBalances(val parent: Balance = Balance())

                    /**
                     * Resolves to .../balance/set_source_balances.
                     */
                    @Serializable
                    @Resource("set_source_balances")
                    class SetSourceBalances(val parent: Balance = Balance())
                }

                //CHEQUE
                @Serializable
                @Resource("cheque")
                class Cheque(val parent: FinancialYear = FinancialYear()) {
                    /**
                     * The parent Cheque adds the segment cheque, so this resolves to
                     * /api/{version}/user/business/financial_year/cheque/cheque_details.
                     */
                    @Serializable
                    @Resource("cheque_details")
                    class ChequeDetails(val parent: Cheque = Cheque())

                    /**
                     * Resolves to .../cheque/cheque_document_list.
                     */
                    @Resource("cheque_document_list")
                    @Serializable
                    class ChequeDocumentList(val parent: Cheque = Cheque())

                    /**
                     * The list, its Excel export and its print view are three sibling segments
                     * under cheque: cheque_list, cheque_list_export_excel and cheque_list_print.
                     */
                    @Resource("cheque_list")
                    @Serializable
                    class ChequeList(val parent: Cheque = Cheque())

                    /**
                     * Resolves to .../cheque/cheque_list_export_excel.
                     */
                    @Resource("cheque_list_export_excel")
                    @Serializable
                    class ChequeListExportExcel(val parent: Cheque = Cheque())

                    /**
                     * Resolves to .../cheque/cheque_list_print.
                     */
                    @Serializable
                    @Resource("cheque_list_print")
                    class ChequeListPrint(val parent: Cheque = Cheque())

                    /**
                     * normal_, pass_ and return_ each exist for both paid and received cheques as
                     * separate segments; this one is .../cheque/normal_paid_cheque.
                     */
                    @Serializable
                    @Resource("normal_paid_cheque")
                    class NormalPaidCheque(val parent: Cheque = Cheque())

                    /**
                     * Resolves to .../cheque/normal_received_cheque.
                     */
                    @Serializable
                    @Resource("normal_received_cheque")
                    class NormalReceivedCheque(val parent: Cheque = Cheque())

                    /**
                     * Resolves to .../cheque/pass_paid_cheque.
                     */
                    @Serializable
                    @Resource("pass_paid_cheque")
                    class PassPaidCheque(val parent: Cheque = Cheque())

                    /**
                     * Resolves to .../cheque/pass_received_cheque.
                     */
                    @Serializable
                    @Resource("pass_received_cheque")
                    class PassReceivedCheque(val parent: Cheque = Cheque())

                    /**
                     * pass_receiving_cheque is a different segment from pass_received_cheque, so
                     * choosing the wrong class sends the request to the other route.
                     */
                    @Serializable
                    @Resource("pass_receiving_cheque")
                    class PassReceivingCheque(val parent: Cheque = Cheque())

                    /**
                     * Resolves to .../cheque/set_receiving_cheque.
                     */
                    @Resource("set_receiving_cheque")
                    @Serializable
                    class SetReceivingCheque(val parent: Cheque = Cheque())

                    /**
                     * Resolves to .../cheque/return_paid_cheque.
                     */
                    @Resource("return_paid_cheque")
                    @Serializable
                    class ReturnPaidCheque(val parent: Cheque = Cheque())

                    /**
                     * Resolves to .../cheque/return_received_cheque.
                     */
                    @Resource("return_received_cheque")
                    @Serializable
                    class ReturnReceivedCheque(val parent: Cheque = Cheque())
                }

                /**
                 * Groups the routes under /api/{version}/user/business/financial_year/contact.
                 * Several views here come in threes, a base segment plus _export_excel and _print
                 * variants, and each variant is its own class because each is its own segment.
                 */
                @Serializable
                @Resource("contact")
                class Contact(val parent: FinancialYear = FinancialYear()) {
                    /**
                     * For example, AddContact() resolves to
                     * /api/v1/user/business/financial_year/contact/add_contact.
                     */
                    @Serializable
                    @Resource("add_contact")
                    class AddContact(val parent: Contact = Contact())

                    /**
                     * Resolves to .../contact/contact_details.
                     */
                    @Serializable
                    @Resource("contact_details")
                    class ContactDetails(val parent: Contact = Contact())

                    /**
                     * Resolves to .../contact/contact_cheque_list.
                     */
                    @Serializable
                    @Resource("contact_cheque_list")
                    class ContactChequeList(val parent: Contact = Contact())

                    /**
                     * Base of the draft-list trio: .../contact/contact_draft_list.
                     */
                    @Resource("contact_draft_list")
                    @Serializable
                    class ContactDraftList(val parent: Contact = Contact())

                    /**
                     * Resolves to .../contact/contact_draft_list_export_excel.
                     */
                    @Resource("contact_draft_list_export_excel")
                    @Serializable
                    class ContactDraftListExportExcel(val parent: Contact = Contact())

                    /**
                     * Resolves to .../contact/contact_draft_list_print.
                     */
                    @Resource("contact_draft_list_print")
                    @Serializable
                    class ContactDraftListPrint(val parent: Contact = Contact())

                    @Serializable
                    @Resource(path = "contact_list")
                    class ContactList(val parent: Contact = Contact())

                    /**
                     * Resolves to .../contact/contact_list_export_excel.
                     */
                    @Serializable
                    @Resource(path = "contact_list_export_excel")
                    class ContactListExportExcel(val parent: Contact = Contact())

                    /**
                     * Resolves to .../contact/contact_list_print.
                     */
                    @Serializable
                    @Resource(path = "contact_list_print")
                    class ContactListPrint(val parent: Contact = Contact())

                    /**
                     * Resolves to .../contact/contact_operation_data.
                     */
                    @Serializable
                    @Resource("contact_operation_data")
                    class ContactOperationData(val parent: Contact= Contact())

                    /**
                     * contact_other_list and contact_other_account_list are distinct segments, so
                     * these two neighbouring classes reach different routes.
                     */
                    @Serializable
                    @Resource("contact_other_list")
                    class ContactOtherList(val parent: Contact= Contact())

                    /**
                     * Resolves to .../contact/contact_other_account_list.
                     */
                    @Serializable
                    @Resource("contact_other_account_list")
                    class ContactOtherAccountList(val parent: Contact= Contact())

                    /**
                     * Resolves to .../contact/contact_other_list_print.
                     */
                    @Resource("contact_other_list_print")
                    @Serializable
                    class ContactOtherListPrint(val parent: Contact = Contact())

                    /**
                     * Resolves to .../contact/contact_other_list_export_excel.
                     */
                    @Resource("contact_other_list_export_excel")
                    @Serializable
                    class ContactOtherListExportExcel(val parent: Contact = Contact())

                    /**
                     * Resolves to .../contact/contact_product_trade_list; the similarly named
                     * ContactProductInvoiceList lives under Invoice, not here.
                     */
                    @Resource("contact_product_trade_list")
                    @Serializable
                    class ContactProductTradeList(val parent: Contact = Contact())

                    /**
                     * Resolves to .../contact/contact_product_trade_list_export_excel.
                     */
                    @Serializable
                    @Resource("contact_product_trade_list_export_excel")
                    class ContactProductTradeListExportExcel(val parent: Contact = Contact())

                    /**
                     * Resolves to .../contact/contact_product_trade_list_print.
                     */
                    @Serializable
                    @Resource("contact_product_trade_list_print")
                    class ContactProductTradeListPrint(val parent: Contact = Contact())

                    /**
                     * With all defaults this resolves to
                     * "/api/v1/user/business/financial_year/contact/contact_transaction_details_list".
                     */
                    @Serializable
                    @Resource("contact_transaction_details_list")
                    class ContactTransactionDetailsList(val parent: Contact = Contact())

                    /**
                     * contact_transaction_list is a separate segment from
                     * contact_transaction_details_list, and each has its own export and print
                     * variants.
                     */
                    @Serializable
                    @Resource("contact_transaction_list")
                    class ContactTransactionList(val parent: Contact = Contact())

                    /**
                     * Resolves to .../contact/contact_transaction_details_list_export_excel.
                     */
                    @Serializable
                    @Resource("contact_transaction_details_list_export_excel")
                    class ContactTransactionDetailsListExportExcel(val parent: Contact = Contact())

                    /**
                     * Resolves to .../contact/contact_transaction_details_list_print.
                     */
                    @Serializable
                    @Resource("contact_transaction_details_list_print")
                    class ContactTransactionDetailsListPrint(val parent: Contact = Contact())

                    /**
                     * With default parents, ContactViewExportExcel() resolves to
                     * /api/v1/user/business/financial_year/contact/contact_view_export_excel.
                     */
                    @Serializable
                    @Resource("contact_view_export_excel")
                    class ContactViewExportExcel(val parent: Contact = Contact())

                    /**
                     * Resolves to .../contact/contact_transaction_list_export_excel.
                     */
                    @Serializable
                    @Resource("contact_transaction_list_export_excel")
                    class ContactTransactionListExportExcel(val parent: Contact = Contact())

                    /**
                     * Resolves to .../contact/contact_transaction_list_print.
                     */
                    @Serializable
                    @Resource("contact_transaction_list_print")
                    class ContactTransactionListPrint(val parent: Contact = Contact())

                    /**
                     * Resolves to .../contact/delete_contact; no contact identifier is declared,
                     * so none is added to the URL.
                     */
                    @Serializable
                    @Resource("delete_contact")
                    class DeleteContact(val parent: Contact = Contact())

                    /**
                     * Resolves to .../contact/edit_contact.
                     */
                    @Serializable
                    @Resource("edit_contact")
                    class EditContact(val parent: Contact = Contact())

                    /**
                     * Resolves to .../contact/get_contact_item.
                     */
                    @Serializable
                    @Resource("get_contact_item")
                    class GetContactItem(val parent: Contact = Contact())

                    /**
                     * The explicit public modifiers here and on the next two classes match
                     * Kotlin's default visibility, so these behave exactly like their siblings;
                     * the path is .../contact/hide_contact.
                     */
                    @Serializable
                    @Resource("hide_contact")
                    public class HideContact(public val parent: Contact = Contact())

                    /**
                     * Resolves to .../contact/merge_contact_transactions.
                     */
                    @Serializable
                    @Resource("merge_contact_transactions")
                    public class MergeContactTransactions(public val parent: Contact = Contact())

                    /**
                     * Resolves to .../contact/pin_contact.
                     */
                    @Serializable
                    @Resource("pin_contact")
                    public class PinContact(public val parent: Contact = Contact())

                    /**
                     * Spelled UnPinContact, while the product counterpart is UnpinProduct; only
                     * the segment unpin_contact affects the route.
                     */
                    @Resource("unpin_contact")
                    @Serializable
                    class UnPinContact(val parent: Contact = Contact())

                    /**
                     * Resolves to .../contact/show_contact, the counterpart segment of
                     * hide_contact.
                     */
                    @Resource("show_contact")
                    @Serializable
                    class ShowContact(val parent: Contact = Contact())
                }

                /**
                 * Adds description under financial_year:
                 * /api/{version}/user/business/financial_year/description.
                 */
                @Serializable
                @Resource("description")
                class Description(val parent: FinancialYear = FinancialYear()) {
                    /**
                     * With all parent defaults, AddDescription() resolves to
                     * /api/v1/user/business/financial_year/description/add_description.
                     */
                    @Serializable
                    @Resource("add_description")
                    class AddDescription(val parent: Description = Description())

                    /**
                     * Resolves to .../description/delete_description.
                     */
                    @Serializable
                    @Resource("delete_description")
                    class DeleteDescription(val parent: Description = Description())

                    /**
                     * Resolves to .../description/description_list.
                     */
                    @Serializable
                    @Resource("description_list")
                    class DescriptionList(val parent: Description = Description())
                }

                /**
                 * Groups the routes under /api/{version}/user/business/financial_year/document;
                 * its first three children are data classes and the rest are plain classes.
                 */
                @Serializable
                @Resource("document")
                class Document(val parent: FinancialYear = FinancialYear()) {
                    /**
                     * As a data class it derives equals, hashCode and toString from parent, but
                     * Document is a plain class compared by identity, so two separately built
                     * AddDocument() values are not equal.
                     */
                    @Serializable
                    @Resource("add_document")
                    data class AddDocument(val parent: Document = Document())

                    /**
                     * Resolves to .../document/change_document_lock; like AddDocument it is a data
                     * class whose equality rests on the identity of its Document parent.
                     */
                    @Serializable
                    @Resource("change_document_lock")
                    data class ChangeDocumentLock(
                        val parent: Document = Document(),
                    )

                    /**
                     * Resolves to .../document/delete_document.
                     */
                    @Serializable
                    @Resource("delete_document")
                    data class DeleteDocument(val parent: Document = Document())

                    /**
                     * Resolves to .../document/document_list.
                     */
                    @Serializable
                    @Resource("document_list")
                    class DocumentList(val parent : Document = Document())

                    /**
                     * Resolves to .../document/document_details; document_view_details further
                     * down is a separate segment.
                     */
                    @Serializable
                    @Resource("document_details")
                    class DocumentDetails(val parent : Document = Document())

                    /**
                     * Resolves to .../document/document_list_export_excel.
                     */
                    @Serializable
                    @Resource("document_list_export_excel")
                    class DocumentListExportExcel(val parent : Document = Document())

                    /**
                     * Resolves to .../document/document_list_print; print_accounting_documents
                     * further down is a different route.
                     */
                    @Resource("document_list_print")
                    @Serializable
                    class DocumentListPrint(val parent: Document = Document())

                    /**
                     * Resolves to .../document/document_transaction_list.
                     */
                    @Resource("document_transaction_list")
                    @Serializable
                    class DocumentTransactionList(val parent: Document = Document())

                    /**
                     * Resolves to .../document/document_operation_data.
                     */
                    @Resource("document_operation_data")
                    @Serializable
                    class DocumentOperationData(val parent: Document = Document())

                    /**
                     * Resolves to .../document/edit_document.
                     */
                    @Serializable
                    @Resource("edit_document")
                    class EditDocument(val parent: Document = Document())

                    /**
                     * Resolves to .../document/document_view_details.
                     */
                    @Serializable
                    @Resource("document_view_details")
                    class DocumentViewDetails(val parent: Document = Document())

                    /**
                     * Resolves to .../document/print_accounting_documents.
                     */
                    @Serializable
                    @Resource("print_accounting_documents")
                    class PrintAccountingDocuments(val parent: Document = Document())
                }

                /**
                 * Adds group under financial_year:
                 * /api/{version}/user/business/financial_year/group.
                 */
                @Serializable
                @Resource("group")
                class Group(val parent: FinancialYear = FinancialYear()) {
                    /**
                     * Resolves to .../group/add_group.
                     */
                    @Serializable
                    @Resource("add_group")
                    class AddGroup(val parent: Group = Group())

                    /**
                     * Resolves to .../group/delete_group.
                     */
                    @Serializable
                    @Resource("delete_group")
                    class DeleteGroup(val parent: Group = Group())

                    /**
                     * Resolves to .../group/edit_group.
                     */
                    @Serializable
                    @Resource("edit_group")
                    class EditGroup(val parent: Group = Group())

                    /**
                     * The trailing semicolon is only an empty statement; the path is
                     * .../group/get_group_item.
                     */
                    @Serializable
                    @Resource("get_group_item")
                    class GetGroupItem(val parent: Group = Group());

                    /**
                     * Resolves to .../group/group_details.
                     */
                    @Serializable
                    @Resource("group_details")
                    class GroupDetails(val parent: Group = Group())

                    /**
                     * Resolves to .../group/group_list.
                     */
                    @Serializable
                    @Resource("group_list")
                    class GroupList(val parent: Group = Group())

                    /**
                     * Resolves to .../group/group_operation_data.
                     */
                    @Resource("group_operation_data")
                    @Serializable
                    class GroupOperationData(val parent: Group = Group())
                }

                /**
                 * Groups the routes under /api/{version}/user/business/financial_year/invoice.
                 */
                @Serializable
                @Resource("invoice")
                class Invoice(val parent: FinancialYear = FinancialYear()) {
                    /**
                     * Resolves to .../invoice/add_invoice.
                     */
                    @Resource("add_invoice")
                    @Serializable
                    class AddInvoice(val parent: Invoice = Invoice())

                    /**
                     * Resolves to .../invoice/change_invoice_return.
                     */
                    @Resource("change_invoice_return")
                    @Serializable
                    class ChangeInvoiceReturn(
                        val parent: Invoice = Invoice()
                    )

                    /**
                     * Resolves to .../invoice/change_invoice_checkout.
                     */
                    @Resource("change_invoice_checkout")
                    @Serializable
                    class ChangeInvoiceCheckout(
                        val parent: Invoice = Invoice()
                    )

                    /**
                     * Nested under invoice even though its name begins with Contact:
                     * .../invoice/contact_product_invoice_list.
                     */
                    @Resource("contact_product_invoice_list")
                    @Serializable
                    class ContactProductInvoiceList(
                        val parent: Invoice = Invoice()
                    )

                    /**
                     * Resolves to .../invoice/delete_invoice.
                     */
                    @Serializable
                    @Resource("delete_invoice")
                    class DeleteInvoice(val parent: Invoice = Invoice())

                    /**
                     * Resolves to .../invoice/edit_invoice.
                     */
                    @Serializable
                    @Resource("edit_invoice")
                    class EditInvoice(val parent: Invoice = Invoice())

                    /**
                     * Resolves to .../invoice/invoice_details.
                     */
                    @Serializable
                    @Resource("invoice_details")
                    class InvoiceDetails(val parent: Invoice = Invoice())

                    /**
                     * Resolves to .../invoice/invoice_list.
                     */
                    @Resource("invoice_list")
                    @Serializable
                    class InvoiceList(val parent: Invoice = Invoice())

                    /**
                     * invoice_list_print and print_invoices further down are different segments,
                     * so the two print classes reach different routes.
                     */
                    @Resource("invoice_list_print")
                    @Serializable
                    class InvoiceListPrint(val parent: Invoice = Invoice())

                    /**
                     * Resolves to .../invoice/invoice_list_export_excel.
                     */
                    @Resource("invoice_list_export_excel")
                    @Serializable
                    class InvoiceListExportExcel(val parent: Invoice = Invoice())

                    /**
                     * Resolves to .../invoice/invoice_operation_data.
                     */
                    @Serializable
                    @Resource("invoice_operation_data")
                    class InvoiceOperationData(val parent: Invoice = Invoice())

                    /**
                     * invoice_operation_preferences is a separate segment from
                     * invoice_operation_data.
                     */
                    @Serializable
                    @Resource("invoice_operation_preferences")
                    class InvoiceOperationPreferences(val parent: Invoice = Invoice())

                    /**
                     * Resolves to .../invoice/invoice_product_list.
                     */
                    @Serializable
                    @Resource("invoice_product_list")
                    class InvoiceProductList(val parent: Invoice = Invoice())

                    /**
                     * Resolves to .../invoice/invoice_transaction_summary.
                     */
                    @Serializable
                    @Resource("invoice_transaction_summary")
                    class InvoiceTransactionSummary(val parent: Invoice = Invoice())

                    /**
                     * Resolves to .../invoice/print_invoices.
                     */
                    @Serializable
                    @Resource("print_invoices")
                    class PrintInvoices(val parent: Invoice = Invoice())

                    /**
                     * Resolves to .../invoice/print_invoice_address_labels.
                     */
                    @Serializable
                    @Resource("print_invoice_address_labels")
                    class PrintInvoiceAddressLabels(val parent: Invoice = Invoice())
                }

                /**
                 * Despite the name, it is nested under financial_year rather than at the top level
                 * with SignIn: /api/{version}/user/business/financial_year/login.
                 */
                @Serializable
                @Resource("login")
                class Login(val parent: FinancialYear = FinancialYear())

                /**
                 * Groups the routes under /api/{version}/user/business/financial_year/payment;
                 * many children use cash_flow segments rather than payment ones.
                 */
                @Serializable
                @Resource("payment")
                class Payment(val parent: FinancialYear = FinancialYear()) {
                    /**
                     * The empty class body adds nothing; the path is .../payment/add_payment.
                     */
                    @Serializable
                    @Resource("add_payment")
                    class AddPayment(val parent: Payment = Payment()){

                    }

                    /**
                     * Resolves to .../payment/cash_flow_list.
                     */
                    @Serializable
                    @Resource("cash_flow_list")
                    class CashFlowList(val parent: Payment = Payment())

                    /**
                     * Resolves to .../payment/cash_flow_list_export_excel.
                     */
                    @Serializable
                    @Resource("cash_flow_list_export_excel")
                    class CashFlowListExportExcel(val parent: Payment = Payment())

                    /**
                     * Resolves to .../payment/cash_flow_details.
                     */
                    @Serializable
                    @Resource("cash_flow_details")
                    class CashFlowDetails(val parent: Payment = Payment())

                    /**
                     * With all defaults this resolves to
                     * /api/v1/user/business/financial_year/payment/cash_flow_list_print.
                     */
                    @Serializable
                    @Resource("cash_flow_list_print")
                    class CashFlowListPrint(val parent: Payment = Payment())

                    /**
                     * Resolves to .../payment/cash_flow_operation_data.
                     */
                    @Serializable
                    @Resource("cash_flow_operation_data")
                    class CashFlowOperationData(val parent: Payment = Payment())

                    /**
                     * Resolves to .../payment/cash_flow_transaction_list.
                     */
                    @Serializable
                    @Resource("cash_flow_transaction_list")
                    class CashFlowTransactionList(val parent: Payment = Payment())

                    /**
                     * Resolves to .../payment/print_cash_flow_receipts.
                     */
                    @Serializable
                    @Resource("print_cash_flow_receipts")
                    class PrintCashFlowReceipts(val parent: Payment = Payment())

                    /**
                     * Its segment says cash_flow while the edit route below says payment, so
                     * delete and edit do not share a naming pattern: .../payment/delete_cash_flow.
                     */
                    @Serializable
                    @Resource("delete_cash_flow")
                    class DeleteCashFlow(val parent: Payment = Payment())

                    /**
                     * Resolves to .../payment/edit_payment.
                     */
                    @Serializable
                    @Resource("edit_payment")
                    class EditPayment(val parent: Payment = Payment())
                }

                /**
                 * Groups the routes under /api/{version}/user/business/financial_year/product.
                 * Only ProductImage adds query parameters; the other children carry only a parent.
                 */
                @Serializable
                @Resource("product")
                class Product(val parent: FinancialYear = FinancialYear()) {
                    /**
                     * Resolves to .../product/add_product.
                     */
                    @Resource("add_product")
                    @Serializable
                    class AddProduct(val parent: Product = Product())

                    /**
                     * Resolves to .../product/delete_product.
                     */
                    @Resource("delete_product")
                    @Serializable
                    class DeleteProduct(val parent: Product = Product())

                    /**
                     * Resolves to .../product/edit_product.
                     */
                    @Resource("edit_product")
                    @Serializable
                    class EditProduct(val parent: Product = Product())

                    /**
                     * Resolves to .../product/get_product_item.
                     */
                    @Serializable
                    @Resource("get_product_item")
                    class GetProductItem(val parent: Product = Product())

                    /**
                     * Resolves to .../product/hide_product, paired with show_product further down.
                     */
                    @Serializable
                    @Resource("hide_product")
                    class HideProduct(val parent: Product = Product())

                    /**
                     * The class declares no barcode property, so building it adds no query
                     * parameter: the URL is just .../product/get_product_by_barcode.
                     */
                    @Serializable
                    @Resource("get_product_by_barcode")
                    class GetProductByBarcode(val parent: Product = Product())

                    /**
                     * Resolves to .../product/pin_product.
                     */
                    @Serializable
                    @Resource("pin_product")
                    class PinProduct(val parent: Product = Product())

                    /**
                     * Resolves to .../product/product_customer_vendor_list.
                     */
                    @Serializable
                    @Resource("product_customer_vendor_list")
                    class ProductCustomerVendorList(val parent: Product = Product())

                    /**
                     * Resolves to .../product/product_customer_vendor_list_export_excel.
                     */
                    @Serializable
                    @Resource("product_customer_vendor_list_export_excel")
                    class ProductCustomerVendorListExportExcel(val parent: Product = Product())

                    /**
                     * Resolves to .../product/product_draft_list.
                     */
                    @Serializable
                    @Resource("product_draft_list")
                    class ProductDraftList(
                        val parent: Product = Product(),
                    )

                    /**
                     * Resolves to .../product/product_details.
                     */
                    @Serializable
                    @Resource("product_details")
                    class ProductDetails(
                        val parent: Product = Product(),
                    )

                    /**
                     * Resolves to .../product/product_customer_vendor_list_print.
                     */
                    @Serializable
                    @Resource("product_customer_vendor_list_print")
                    class ProductCustomerVendorListPrint(
                        val parent: Product = Product(),
                    )

                    @Serializable
                    @Resource("product_image")
                    class ProductImage(
                        val parent: Product = Product(),
                        @SerialName("product_id") val productId: Long?,
                        @SerialName("image") val image: Long? = null
                    )

                    /**
                     * Resolves to .../product/product_draft_list_print.
                     */
                    @Serializable
                    @Resource("product_draft_list_print")
                    class ProductDraftListPrint(val parent: Product = Product())

                    /**
                     * Resolves to .../product/product_draft_list_export_excel.
                     */
                    @Serializable
                    @Resource("product_draft_list_export_excel")
                    class ProductDraftListExportExcel(val parent: Product = Product())

                    /**
                     * With all defaults this resolves to
                     * "/api/v1/user/business/financial_year/product/product_list".
                     */
                    @Serializable
                    @Resource("product_list")
                    class ProductList(
                        val parent: Product = Product(),
                    )

                    /**
                     * Resolves to .../product/product_list_export_excel.
                     */
                    @Serializable
                    @Resource("product_list_export_excel")
                    class ProductListExportExcel(
                        val parent: Product = Product(),
                    )

                    /**
                     * Resolves to .../product/product_list_print.
                     */
                    @Serializable
                    @Resource("product_list_print")
                    class ProductListPrint(
                        val parent: Product = Product(),
                    )

                    /**
                     * Resolves to .../product/product_operation_data.
                     */
                    @Serializable
                    @Resource("product_operation_data")
                    class ProductOperationData(val parent: Product = Product())

                    /**
                     * product_other_account_list and product_other_list are distinct segments,
                     * mirroring the pair under Contact.
                     */
                    @Serializable
                    @Resource("product_other_account_list")
                    class ProductOtherAccountList(val parent: Product = Product())

                    /**
                     * Resolves to .../product/product_other_list.
                     */
                    @Serializable
                    @Resource("product_other_list")
                    class ProductOtherList(val parent: Product = Product())

                    /**
                     * Resolves to .../product/product_other_list_export_excel.
                     */
                    @Serializable
                    @Resource("product_other_list_export_excel")
                    class ProductOtherListExportExcel(val parent: Product = Product())

                    /**
                     * Resolves to .../product/product_other_list_print.
                     */
                    @Serializable
                    @Resource("product_other_list_print")
                    class ProductOtherListPrint(val parent: Product = Product())

                    /**
                     * Resolves to .../product/product_transaction_list.
                     */
                    @Serializable
                    @Resource("product_transaction_list")
                    class ProductTransactionList(val parent: Product = Product())

                    /**
                     * Resolves to .../product/product_unit_list.
                     */
                    @Resource("product_unit_list")
                    @Serializable
                    class ProductUnitList(val parent: Product = Product())

                    /**
                     * Resolves to .../product/product_transaction_list_print.
                     */
                    @Resource("product_transaction_list_print")
                    @Serializable
                    class ProductTransactionListPrint(val parent: Product = Product())

                    /**
                     * Resolves to .../product/product_transaction_list_export_excel.
                     */
                    @Resource("product_transaction_list_export_excel")
                    @Serializable
                    class ProductTransactionListExportExcel(val parent: Product = Product())

                    /**
                     * Resolves to .../product/show_product.
                     */
                    @Resource("show_product")
                    @Serializable
                    class ShowProduct(
                        val parent: Product = Product(),
                    )

                    /**
                     * Resolves to .../product/unpin_product.
                     */
                    @Resource("unpin_product")
                    @Serializable
                    class UnpinProduct(
                        val parent: Product = Product(),
                    )

                    /**
                     * Resolves to .../product/product_view_export_excel.
                     */
                    @Resource("product_view_export_excel")
                    @Serializable
                    class ProductViewExportExcel(
                        val parent: Product = Product(),
                    )

                    /**
                     * Resolves to .../product/update_price; it is a child of Product, not of the
                     * ProductPrice group below.
                     */
                    @Serializable
                    @Resource("update_price")
                    class UpdatePrice(val parent: Product = Product())
                }

                /**
                 * A sibling of Product under financial_year, not its child, so the prefix is
                 * .../financial_year/product_price rather than .../product/product_price.
                 */
                @Serializable
                @Resource("product_price")
                class ProductPrice(val parent: FinancialYear = FinancialYear()) {
                    /**
                     * Resolves to .../product_price/add_product_price.
                     */
                    @Serializable
                    @Resource("add_product_price")
                    class AddProductPrice(val parent: ProductPrice = ProductPrice())

                    /**
                     * Ktor joins each parent's segment in front, so the default builds
                     * /api/v1/user/business/financial_year/product_price/get_product_price_item.
                     */
                    @Serializable
                    @Resource("get_product_price_item")
                    class GetProductPriceItem(val parent: ProductPrice = ProductPrice())

                    /**
                     * Resolves to .../product_price/edit_product_price.
                     */
                    @Serializable
                    @Resource("edit_product_price")
                    class EditProductPrice(val parent: ProductPrice = ProductPrice())

                    /**
                     * Resolves to .../product_price/delete_product_price.
                     */
                    @Serializable
                    @Resource("delete_product_price")
                    class DeleteProductPrice(val parent: ProductPrice = ProductPrice())

                    /**
                     * Resolves to .../product_price/product_price_list.
                     */
                    @Serializable
                    @Resource(path = "product_price_list")
                    class ProductPriceList(val parent: ProductPrice = ProductPrice())
                }

                /**
                 * Groups the routes under /api/{version}/user/business/financial_year/project.
                 */
                @Serializable
                @Resource("project")
                class Project(val parent: FinancialYear = FinancialYear()) {
                    /**
                     * The empty companion object declares no members of its own; its presence lets
                     * other code attach extension functions called as Project.name(...).
                     */
                    companion object

                    /**
                     * Resolves to .../project/add_project.
                     */
                    @Serializable
                    @Resource(path = "add_project")
                    class AddProject(val parent: Project = Project())

                    /**
                     * Resolves to .../project/default_project.
                     */
                    @Resource("default_project")
                    @Serializable
                    class DefaultProject(
                        val parent: Project = Project(),
                    )

                    /**
                     * Resolves to .../project/delete_project.
                     */
                    @Resource("delete_project")
                    @Serializable
                    class DeleteProject(
                        val parent: Project = Project(),
                    )

                    /**
                     * Resolves to .../project/edit_project.
                     */
                    @Serializable
                    @Resource("edit_project")
                    class EditProject(
                        val parent: Project = Project(),
                    )

                    /**
                     * Resolves to .../project/project_details.
                     */
                    @Serializable
                    @Resource("project_details")
                    class ProjectDetails(val parent: Project = Project())

                    /**
                     * Resolves to .../project/project_list.
                     */
                    @Serializable
                    @Resource("project_list")
                    class ProjectList(val parent: Project = Project())

                    /**
                     * Resolves to .../project/get_project_item.
                     */
                    @Serializable
                    @Resource("get_project_item")
                    class GetProjectItem(val parent: Project = Project())

                    /**
                     * Resolves to .../project/project_operation_data; its empty companion plays
                     * the same role as the one on Project.
                     */
                    @Resource("project_operation_data")
                    @Serializable
                    class ProjectOperationData(val parent: Project = Project()) {
                        companion object
                    }
                }

                /**
                 * Adds receive under financial_year, with only two children, add and edit.
                 */
                @Serializable
                @Resource("receive")
                class Receive(val parent: FinancialYear = FinancialYear()) {
                    /**
                     * Each nested resource prefixes its parent's path, so a default AddReceive
                     * resolves to /api/v1/user/business/financial_year/receive/add_receive.
                     */
                    @Serializable
                    @Resource("add_receive")
                    class AddReceive(val parent: Receive = Receive())

                    /**
                     * Resolves to
                     * /api/{version}/user/business/financial_year/receive/edit_receive.
                     */
                    @Serializable
                    @Resource("edit_receive")
                    class EditReceive(val parent: Receive = Receive())
                }

                /**
                 * Each level appends its segment to its parent's path. With all defaults,
                 * InventoryPrint resolves to
                 * /api/v1/user/business/financial_year/report/inventory_print.
                 */
                @Serializable
                @Resource("report")
                class Report(val parent: FinancialYear = FinancialYear()) {
                    /**
                     * First of the report routes; with defaults it resolves to
                     * .../financial_year/report/balance_sheet.
                     */
                    @Resource("balance_sheet")
                    @Serializable
                    class BalanceSheet(val parent: Report = Report())

                    /**
                     * Resolves to .../report/balance_sheet_export_excel.
                     */
                    @Resource("balance_sheet_export_excel")
                    @Serializable
                    class BalanceSheetExportExcel(val parent: Report = Report())

                    /**
                     * Resolves to .../report/balance_sheet_print.
                     */
                    @Resource("balance_sheet_print")
                    @Serializable
                    class BalanceSheetPrint(val parent: Report = Report())

                    /**
                     * Resolves to .../report/capital_statement.
                     */
                    @Serializable
                    @Resource("capital_statement")
                    class CapitalStatement(val parent: Report = Report())

                    /**
                     * Resolves to .../report/capital_statement_print.
                     */
                    @Serializable
                    @Resource("capital_statement_print")
                    class CapitalStatementPrint(val parent: Report = Report())

                    /**
                     * Resolves to .../report/capital_statement_export_excel.
                     */
                    @Serializable
                    @Resource("capital_statement_export_excel")
                    class CapitalStatementExportExcel(val parent: Report = Report())

                    /**
                     * Resolves to .../report/debtors_creditors.
                     */
                    @Serializable
                    @Resource("debtors_creditors")
                    class DebtorsCreditors(val parent: Report = Report())

                    /**
                     * Resolves to .../report/debtors_creditors_export_excel.
                     */
                    @Serializable
                    @Resource("debtors_creditors_export_excel")
                    class DebtorsCreditorsExportExcel(val parent: Report = Report())

                    /**
                     * Resolves to .../report/debtors_creditors_print.
                     */
                    @Serializable
                    @Resource("debtors_creditors_print")
                    class DebtorsCreditorsPrint(val parent: Report = Report())

                    /**
                     * Resolves to .../report/account_review; detail_account_review below is a
                     * separate route.
                     */
                    @Serializable
                    @Resource("account_review")
                    class AccountReview(val parent: Report = Report())

                    /**
                     * Resolves to .../report/account_review_export_excel.
                     */
                    @Serializable
                    @Resource("account_review_export_excel")
                    class AccountReviewExportExcel(val parent: Report = Report())

                    /**
                     * Resolves to .../report/account_review_print.
                     */
                    @Serializable
                    @Resource("account_review_print")
                    class AccountReviewPrint(val parent: Report = Report())

                    /**
                     * Resolves to .../report/detail_account_review.
                     */
                    @Serializable
                    @Resource("detail_account_review")
                    class DetailAccountReview(val parent: Report = Report())

                    /**
                     * Adds the _accounts suffix to the detail review segment:
                     * .../report/detail_account_review_accounts.
                     */
                    @Serializable
                    @Resource("detail_account_review_accounts")
                    class DetailAccountReviewAccounts(val parent: Report = Report())

                    /**
                     * Resolves to .../report/detail_account_review_export_excel.
                     */
                    @Serializable
                    @Resource("detail_account_review_export_excel")
                    class DetailAccountReviewExportExcel(val parent: Report = Report())

                    /**
                     * The space before the parenthesis is only formatting; the path is
                     * .../report/detail_account_review_print.
                     */
                    @Resource("detail_account_review_print")
                    @Serializable
                    class DetailAccountReviewPrint (val parent: Report = Report())

                    /**
                     * Resolves to .../report/general_ledger; ledger further down is a separate
                     * segment.
                     */
                    @Resource("general_ledger")
                    @Serializable
                    class GeneralLedger (val parent: Report = Report())

                    /**
                     * Resolves to .../report/general_ledger_accounts.
                     */
                    @Resource("general_ledger_accounts")
                    @Serializable
                    class GeneralLedgerAccounts (val parent: Report = Report())

                    /**
                     * Resolves to .../report/inventory, unrelated in path to
                     * balance/inventory_transactions.
                     */
                    @Serializable
                    @Resource("inventory")
                    class Inventory(val parent: Report = Report())

                    /**
                     * Resolves to .../report/general_ledger_print.
                     */
                    @Serializable
                    @Resource("general_ledger_print")
                    class GeneralLedgerPrint(val parent: Report = Report())

                    /**
                     * Resolves to .../report/general_ledger_export_excel.
                     */
                    @Serializable
                    @Resource("general_ledger_export_excel")
                    class GeneralLedgerExportExcel(val parent: Report = Report())

                    // Report resources; each one wraps its parent resource and has a default parent.
                    @Resource("inventory_export_excel")
                    @Serializable
                    class InventoryExportExcel(
                        val parent: Report = Report()
                    )

                    @Resource("inventory_print")
                    @Serializable
                    class InventoryPrint(
                        val parent: Report = Report()
                    )

                    /**
                     * Resolves to .../report/invoice_summary_by_contact.
                     */
                    @Resource("invoice_summary_by_contact")
                    @Serializable
                    class InvoiceSummaryByContact(
                        val parent: Report = Report()
                    )

                    /**
                     * With all defaults this resolves to
                     * /api/v1/user/business/financial_year/report/invoice_summary_by_contact_export_excel.
                     */
                    @Serializable
                    @Resource("invoice_summary_by_contact_export_excel")
                    class InvoiceSummaryByContactExportExcel(val parent: Report = Report())

                    /**
                     * Resolves to .../report/invoice_summary_by_contact_print.
                     */
                    @Serializable
                    @Resource("invoice_summary_by_contact_print")
                    class InvoiceSummaryByContactPrint(val parent: Report = Report())

                    /**
                     * Resolves to .../report/journal.
                     */
                    @Serializable
                    @Resource("journal")
                    class Journal(val parent: Report = Report())

                    /**
                     * Resolves to .../report/journal_print.
                     */
                    @Serializable
                    @Resource("journal_print")
                    class JournalPrint(val parent: Report = Report())

                    /**
                     * Resolves to .../report/journal_export_excel.
                     */
                    @Serializable
                    @Resource("journal_export_excel")
                    class JournalExportExcel(val parent: Report = Report())

                    /**
                     * Resolves to .../report/ledger, distinct from general_ledger.
                     */
                    @Serializable
                    @Resource("ledger")
                    class Ledger(val parent: Report = Report())

                    /**
                     * Resolves to .../report/ledger_export_excel.
                     */
                    @Serializable
                    @Resource("ledger_export_excel")
                    class LedgerExportExcel(val parent: Report = Report())

                    /**
                     * Resolves to .../report/ledger_print.
                     */
                    @Serializable
                    @Resource("ledger_print")
                    class LedgerPrint(val parent: Report = Report())

                    /**
                     * Resolves to .../report/profit_loss.
                     */
                    @Serializable
                    @Resource("profit_loss")
                    class ProfitLoss(val parent: Report = Report())

                    /**
                     * Resolves to .../report/profit_loss_export_excel.
                     */
                    @Resource("profit_loss_export_excel")
                    @Serializable
                    class ProfitLossExportExcel(val parent: Report = Report())

                    /**
                     * Resolves to .../report/profit_loss_print.
                     */
                    @Resource("profit_loss_print")
                    @Serializable
                    class ProfitLossPrint(val parent: Report = Report())

                    /**
                     * The purchases and sales reports each come by invoice and by product, each
                     * with _print and _export_excel variants; this one is
                     * .../report/purchases_by_invoice.
                     */
                    @Resource("purchases_by_invoice")
                    @Serializable
                    class PurchasesByInvoice(val parent: Report = Report())

                    /**
                     * Resolves to .../report/purchases_by_product.
                     */
                    @Serializable
                    @Resource("purchases_by_product")
                    class PurchasesByProduct(val parent: Report = Report())

                    /**
                     * Resolves to .../report/purchases_by_invoice_print.
                     */
                    @Serializable
                    @Resource("purchases_by_invoice_print")
                    class PurchasesByInvoicePrint(val parent: Report = Report())

                    /**
                     * Resolves to .../report/purchases_by_invoice_export_excel.
                     */
                    @Serializable
                    @Resource("purchases_by_invoice_export_excel")
                    class PurchasesByInvoiceExportExcel(val parent: Report = Report())

                    /**
                     * Resolves to .../report/purchases_by_product_print.
                     */
                    @Resource("purchases_by_product_print")
                    @Serializable
                    class PurchasesByProductPrint(val parent: Report = Report())

                    /**
                     * Resolves to .../report/purchases_by_product_export_excel.
                     */
                    @Resource("purchases_by_product_export_excel")
                    @Serializable
                    class PurchasesByProductExportExcel(val parent: Report = Report())

                    /**
                     * Resolves to .../report/sales_by_invoice.
                     */
                    @Resource("sales_by_invoice")
                    @Serializable
                    class SalesByInvoice(val parent: Report = Report())

                    /**
                     * Ktor joins each parent's path before this segment, so
                     * SalesByInvoiceExportExcel() resolves to
                     * /api/v1/user/business/financial_year/report/sales_by_invoice_export_excel.
                     */
                    @Serializable
                    @Resource("sales_by_invoice_export_excel")
                    class SalesByInvoiceExportExcel(val parent: Report = Report())

                    /**
                     * Resolves to .../report/sales_by_invoice_print.
                     */
                    @Serializable
                    @Resource("sales_by_invoice_print")
                    class SalesByInvoicePrint(val parent: Report = Report())

                    /**
                     * Resolves to .../report/sales_by_product.
                     */
                    @Serializable
                    @Resource("sales_by_product")
                    class SalesByProduct(val parent: Report = Report())

                    /**
                     * Resolves to .../report/trial_balance; trial_balance_transactions below is a
                     * separate route with its own print and export variants.
                     */
                    @Serializable
                    @Resource("trial_balance")
                    class TrialBalance(val parent: Report = Report())

                    /**
                     * Resolves to .../report/sales_by_product_print.
                     */
                    @Serializable
                    @Resource("sales_by_product_print")
                    class SalesByProductPrint(val parent: Report = Report())

                    /**
                     * Resolves to .../report/sales_by_product_export_excel.
                     */
                    @Serializable
                    @Resource("sales_by_product_export_excel")
                    class SalesByProductExportExcel(val parent: Report = Report())

                    /**
                     * Resolves to .../report/trial_balance_print.
                     */
                    @Resource("trial_balance_print")
                    @Serializable
                    class TrialBalancePrint(val parent: Report = Report())

                    /**
                     * Resolves to .../report/trial_balance_export_excel.
                     */
                    @Resource("trial_balance_export_excel")
                    @Serializable
                    class TrialBalanceExportExcel(val parent: Report = Report())

                    /**
                     * Resolves to .../report/trial_balance_transactions.
                     */
                    @Resource("trial_balance_transactions")
                    @Serializable
                    class TrialBalanceTransactions(val parent: Report = Report())

                    /**
                     * Resolves to .../report/trial_balance_transactions_print.
                     */
                    @Serializable
                    @Resource("trial_balance_transactions_print")
                    class TrialBalanceTransactionsPrint(val parent: Report = Report())

                    /**
                     * Resolves to .../report/trial_balance_transactions_export_excel.
                     */
                    @Serializable
                    @Resource("trial_balance_transactions_export_excel")
                    class TrialBalanceTransactionsExportExcel(val parent: Report = Report())

                    /**
                     * Last of the report routes, under the same report prefix:
                     * .../report/user_log_list.
                     */
                    @Serializable
                    @Resource("user_log_list")
                    class UserLogList(val parent: Report = Report())
                }

                /**
                 * Groups the routes under /api/{version}/user/business/financial_year/salary;
                 * SalarySettings is the only child with an extra property.
                 */
                @Serializable
                @Resource("salary")
                class Salary(val parent: FinancialYear = FinancialYear()) {
                    /**
                     * Resolves to .../salary/add_salary.
                     */
                    @Resource("add_salary")
                    @Serializable
                    class AddSalary(val parent: Salary = Salary())

                    /**
                     * Resolves to .../salary/delete_salary.
                     */
                    @Resource("delete_salary")
                    @Serializable
                    class DeleteSalary(val parent: Salary = Salary())

                    /**
                     * Resolves to .../salary/edit_salary.
                     */
                    @Resource("edit_salary")
                    @Serializable
                    class EditSalary(val parent: Salary = Salary())

                    /**
                     * print_salaries and salary_list_print are different segments, so these two
                     * print classes reach different routes.
                     */
                    @Serializable
                    @Resource("print_salaries")
                    class PrintSalaries(val parent: Salary = Salary())

                    /**
                     * Resolves to .../salary/salary_details.
                     */
                    @Serializable
                    @Resource("salary_details")
                    class SalaryDetails(val parent: Salary = Salary())

                    /**
                     * Resolves to .../salary/salary_list.
                     */
                    @Serializable
                    @Resource("salary_list")
                    class SalaryList(val parent: Salary = Salary())

                    /**
                     * Resolves to .../salary/salary_list_export_excel.
                     */
                    @Serializable
                    @Resource("salary_list_export_excel")
                    class SalaryListExportExcel(val parent: Salary = Salary())

                    /**
                     * Resolves to .../salary/salary_list_print.
                     */
                    @Serializable
                    @Resource("salary_list_print")
                    class SalaryListPrint(val parent: Salary = Salary())

                    /**
                     * Resolves to .../salary/salary_operation_data.
                     */
                    @Serializable
                    @Resource("salary_operation_data")
                    class SalaryOperationData(val parent: Salary = Salary())

                    /**
                     * Resolves to .../salary/salary_view_details, separate from salary_details.
                     */
                    @Serializable
                    @Resource("salary_view_details")
                    class SalaryViewDetails(val parent: Salary = Salary())

                    /**
                     * useDefaults is not in the template, so Ktor sends it as a query parameter
                     * under its property name: SalarySettings(useDefaults = true) resolves to
                     * .../salary/salary_settings with useDefaults=true in the query string.
                     */
                    @Serializable
                    @Resource("salary_settings")
                    class SalarySettings(val parent: Salary = Salary(), val useDefaults: Boolean = false)

                    /**
                     * Resolves to .../salary/save_salary_settings and declares no query
                     * parameters.
                     */
                    @Serializable
                    @Resource("save_salary_settings")
                    class SaveSalarySettings(val parent: Salary = Salary())
                }

                /**
                 * Groups the routes under /api/{version}/user/business/financial_year/setting.
                 * PreferenceImage is the only child with properties beyond parent.
                 */
                @Serializable
                @Resource("setting")
                class Setting(val parent: FinancialYear = FinancialYear()) {
                    @io.ktor.resources.Resource(path = "business_information")
                    @Serializable
                    class BusinessInformation(val parent: Setting = Setting())

                    /**
                     * Resolves to .../setting/business_logo; edit_business_logo below is a
                     * separate route.
                     */
                    @io.ktor.resources.Resource(path = "business_logo")
                    @Serializable
                    class BusinessLogo(val parent: Setting = Setting())

                    /**
                     * Resolves to .../setting/close_financial_year.
                     */
                    @io.ktor.resources.Resource(path = "close_financial_year")
                    @Serializable
                    class CloseFinancialYear(val parent: Setting = Setting())

                    /**
                     * Resolves to .../setting/close_financial_year_data.
                     */
                    @Serializable
                    @Resource("close_financial_year_data")
                    class CloseFinancialYearData(val parent: Setting = Setting())

                    /**
                     * Resolves to .../setting/dashboard_options.
                     */
                    @Serializable
                    @Resource("dashboard_options")
                    class DashboardOptions(val parent: Setting = Setting())

                    /**
                     * The class name adds Data but the segment does not: the path is
                     * .../setting/dashboard_layout.
                     */
                    @Serializable
                    @Resource("dashboard_layout")
                    class DashboardLayoutData(val parent: Setting = Setting())

                    /**
                     * With all defaults this resolves to
                     * "/api/v1/user/business/financial_year/setting/dashboard_widget".
                     */
                    @Serializable
                    @Resource("dashboard_widget")
                    class DashboardWidgetData(val parent: Setting = Setting())

                    /**
                     * Editing sits under setting, while DeleteBusiness sits directly under User,
                     * so the two routes share no prefix beyond /user.
                     */
                    @Serializable
                    @Resource("edit_business")
                    class EditBusiness(val parent: Setting = Setting())

                    /**
                     * Resolves to .../setting/edit_business_logo.
                     */
                    @Serializable
                    @Resource("edit_business_logo")
                    class EditBusinessLogo(val parent: Setting = Setting())

                    /**
                     * edit_financial and edit_financial_year are separate segments, matched by the
                     * financial_information and financial_year_information routes below.
                     */
                    @Resource("edit_financial")
                    @Serializable
                    class EditFinancial(val parent: Setting = Setting())

                    /**
                     * Resolves to .../setting/edit_financial_year.
                     */
                    @Resource("edit_financial_year")
                    @Serializable
                    class EditFinancialYear(val parent: Setting = Setting())

                    /**
                     * Resolves to .../setting/edit_preference.
                     */
                    @Resource("edit_preference")
                    @Serializable
                    class EditPreference(val parent: Setting = Setting())

                    /**
                     * Resolves to .../setting/financial_information.
                     */
                    @Serializable
                    @Resource("financial_information")
                    class FinancialInformation(
                        val parent: Setting = Setting()
                    )

                    /**
                     * Resolves to .../setting/financial_year_information.
                     */
                    @Serializable
                    @Resource("financial_year_information")
                    class FinancialYearInformation(
                        val parent: Setting = Setting()
                    )

                    /**
                     * Resolves to .../setting/home_data.
                     */
                    @Serializable
                    @Resource("home_data")
                    class HomeData(
                        val parent: Setting = Setting()
                    )

                    /**
                     * The notification routes are five sibling segments under setting; this one is
                     * .../setting/notification_feed.
                     */
                    @Serializable
                    @Resource("notification_feed")
                    class NotificationFeed(val parent: Setting = Setting())

                    /**
                     * Resolves to .../setting/notification_read.
                     */
                    @Serializable
                    @Resource("notification_read")
                    class NotificationRead(val parent: Setting = Setting())

                    /**
                     * Resolves to .../setting/notification_settings.
                     */
                    @Serializable
                    @Resource("notification_settings")
                    class NotificationSettings(val parent: Setting = Setting())

                    /**
                     * Resolves to .../setting/notification_subscribe.
                     */
                    @Serializable
                    @Resource("notification_subscribe")
                    class NotificationSubscribe (
                        val parent: Setting = Setting()
                    )

                    /**
                     * Resolves to .../setting/notification_unsubscribe.
                     */
                    @Serializable
                    @Resource("notification_unsubscribe")
                    class NotificationUnsubscribe (
                        val parent: Setting = Setting()
                    )

                    /**
                     * Resolves to .../setting/onboarding_tour_data; update_onboarding_tour at the
                     * end of the group is its separate write route.
                     */
                    @Serializable
                    @Resource("onboarding_tour_data")
                    class OnboardingTourData (
                        val parent: Setting = Setting()
                    )

                    @Serializable
                    @Resource("preference_image")
                    class PreferenceImage(
                        val parent: Setting = Setting(),
                        @SerialName("preference_key")
                        val preferenceKey: PreferenceKey?,
                        @SerialName("image")
                        val image: String? = null
                    )

                    /**
                     * Resolves to .../setting/preference_list.
                     */
                    @Serializable
                    @Resource("preference_list")
                    class PreferenceList(
                        val parent: Setting = Setting()
                    )

                    /**
                     * Resolves to .../setting/save_dashboard_layout, the counterpart segment of
                     * dashboard_layout.
                     */
                    @Serializable
                    @Resource("save_dashboard_layout")
                    class SaveDashboardLayout(val parent: Setting = Setting())

                    /**
                     * Resolves to .../setting/update_contact_cash_flow_documents.
                     */
                    @Serializable
                    @Resource("update_contact_cash_flow_documents")
                    class UpdateContactCashFlowDocuments(val parent: Setting = Setting())

                    /**
                     * Resolves to .../setting/update_invoice_documents.
                     */
                    @Serializable
                    @Resource("update_invoice_documents")
                    class UpdateInvoiceDocuments(val parent: Setting = Setting())

                    /**
                     * Resolves to .../setting/update_onboarding_tour.
                     */
                    @Serializable
                    @Resource("update_onboarding_tour")
                    class UpdateOnboardingTour(
                        val parent: Setting = Setting(),
                    )
                }

                /**
                 * Adds shareholder under financial_year, with a list route and an edit route only.
                 */
                @Serializable
                @Resource("shareholder")
                class Shareholder(val parent: FinancialYear = FinancialYear()) {
                    /**
                     * Resolves to .../financial_year/shareholder/shareholder_list.
                     */
                    @Resource("shareholder_list")
                    @Serializable
                    class ShareholderList(val parent: Shareholder = Shareholder())

                    /**
                     * Resolves to .../financial_year/shareholder/edit_shareholder.
                     */
                    @Resource("edit_shareholder")
                    @Serializable
                    class EditShareholder(val parent: Shareholder = Shareholder())
                }

                //---------------------- Source ---------------------
                @Serializable
                @Resource("source")
                class Source(val parent: FinancialYear = FinancialYear()) {
                    /**
                     * The parent Source adds the segment source, so this resolves to
                     * /api/{version}/user/business/financial_year/source/add_source.
                     */
                    @Serializable
                    @Resource("add_source")
                    class AddSource(val parent: Source = Source())

                    /**
                     * Resolves to .../source/default_source.
                     */
                    @Serializable
                    @Resource("default_source")
                    class DefaultSource(val parent: Source = Source())

                    /**
                     * Resolves to .../source/delete_source.
                     */
                    @Serializable
                    @Resource("delete_source")
                    class DeleteSource(val parent: Source = Source())

                    /**
                     * parent is private here, so outside code cannot read it, but
                     * kotlinx.serialization still includes private constructor properties, so Ktor
                     * finds the parent as usual and the path is .../source/get_source.
                     */
                    @Resource("get_source")
                    @Serializable
                    class GetSource(private val parent: Source = Source())

                    /**
                     * Also has a private parent; get_source_item is a separate segment from
                     * get_source.
                     */
                    @Resource("get_source_item")
                    @Serializable
                    class GetSourceItem(private val parent: Source = Source())

                    /**
                     * Private parent as well; the path is .../source/edit_source.
                     */
                    @Resource("edit_source")
                    @Serializable
                    class EditSource(private val parent: Source = Source())

                    /**
                     * Resolves to .../source/source_details.
                     */
                    @Serializable
                    @Resource("source_details")
                    class SourceDetails(val parent: Source = Source())

                    /**
                     * Resolves to .../source/source_list.
                     */
                    @Serializable
                    @Resource("source_list")
                    class SourceList(val parent: Source = Source())

                    /**
                     * Resolves to .../source/source_operation_data.
                     */
                    @Serializable
                    @Resource("source_operation_data")
                    class SourceOperationData(val parent: Source = Source())

                    /**
                     * Resolves to .../source/source_transaction_list.
                     */
                    @Serializable
                    @Resource("source_transaction_list")
                    class SourceTransactionList(val parent: Source = Source())

                    /**
                     * Resolves to .../source/source_transaction_list_print.
                     */
                    @Serializable
                    @Resource("source_transaction_list_print")
                    class SourceTransactionListPrint(val parent: Source = Source())

                    /**
                     * Resolves to .../source/source_transaction_list_export_excel.
                     */
                    @Serializable
                    @Resource("source_transaction_list_export_excel")
                    class SourceTransactionListExportExcel(val parent: Source = Source())
                }

                /**
                 * Adds transfer under financial_year:
                 * /api/{version}/user/business/financial_year/transfer.
                 */
                @Serializable
                @Resource("transfer")
                class Transfer(val parent: FinancialYear = FinancialYear()) {
                    /**
                     * Each level's default parent chains the paths, so AddTransfer() resolves to
                     * /api/v1/user/business/financial_year/transfer/add_transfer without naming
                     * any ancestor.
                     */
                    @Resource("add_transfer")
                    @Serializable
                    class AddTransfer(
                        val parent: Transfer = Transfer()
                    )

                    /**
                     * Resolves to .../transfer/delete_transfer.
                     */
                    @Resource("delete_transfer")
                    @Serializable
                    class DeleteTransfer(
                        val parent: Transfer = Transfer()
                    )

                    /**
                     * Resolves to .../transfer/edit_transfer.
                     */
                    @Resource("edit_transfer")
                    @Serializable
                    class EditTransfer(
                        val parent: Transfer = Transfer()
                    )

                    /**
                     * transfer_details and transfer_view_details are separate segments under
                     * transfer.
                     */
                    @Serializable
                    @Resource("transfer_details")
                    class TransferDetails(val parent: Transfer = Transfer())

                    /**
                     * Resolves to .../transfer/transfer_list.
                     */
                    @Serializable
                    @Resource("transfer_list")
                    class TransferList(val parent: Transfer = Transfer())

                    /**
                     * Resolves to .../transfer/transfer_list_export_excel.
                     */
                    @Serializable
                    @Resource("transfer_list_export_excel")
                    class TransferListExportExcel(val parent: Transfer = Transfer())

                    /**
                     * Resolves to .../transfer/transfer_view_details.
                     */
                    @Resource("transfer_view_details")
                    @Serializable
                    class TransferViewDetails(val parent: Transfer = Transfer())

                    /**
                     * Resolves to .../transfer/transfer_list_print.
                     */
                    @Resource("transfer_list_print")
                    @Serializable
                    class TransferListPrint(val parent: Transfer = Transfer())

                    /**
                     * Resolves to .../transfer/transfer_operation_data.
                     */
                    @Resource("transfer_operation_data")
                    @Serializable
                    class TransferOperationData(val parent: Transfer = Transfer())
                }
            }

            /**
             * A sibling of FinancialYear under Business, not its child, so the path is
             * /api/{version}/user/business/financial_year_list with no financial_year segment in
             * front.
             */
            @Serializable
            @Resource("financial_year_list")
            class FinancialYearList(val parent: Business = Business())

            /**
             * Adds membership directly under business, outside financial_year:
             * /api/{version}/user/business/membership.
             */
            @Serializable
            @Resource("membership")
            class Membership(val parent: Business = Business()) {
                /**
                 * Resolves to .../business/membership/add_membership.
                 */
                @Serializable
                @Resource("add_membership")
                class AddMembership(val parent: Membership = Membership())

                /**
                 * The segment is singular, membership_detail, unlike the _details segments
                 * elsewhere.
                 */
                @Serializable
                @Resource("membership_detail")
                class MembershipDetail(val parent: Membership = Membership())

                /**
                 * Resolves to .../business/membership/edit_membership.
                 */
                @Serializable
                @Resource("edit_membership")
                class EditMembership(val parent: Membership = Membership())

                /**
                 * Resolves to .../business/membership/delete_membership.
                 */
                @Serializable
                @Resource("delete_membership")
                class DeleteMembership(val parent: Membership = Membership())

                /**
                 * Resolves to .../business/membership/membership_list.
                 */
                @Serializable
                @Resource("membership_list")
                class MembershipList(val parent: Membership = Membership())
            }

            /**
             * Adds subscription under business: /api/{version}/user/business/subscription. The
             * user-level SubscriptionList and TransferSubscription classes are not under it.
             */
            @Serializable
            @Resource("subscription")
            class Subscription(val parent: Business = Business()) {
                /**
                 * Resolves to .../business/subscription/add_subscription.
                 */
                @Serializable
                @Resource("add_subscription")
                class AddSubscription(val parent: Subscription = Subscription())

                /**
                 * Resolves to .../business/subscription/check_discount; no code or amount property
                 * is declared, so the URL carries no query parameters.
                 */
                @Serializable
                @Resource("check_discount")
                class CheckDiscount(val parent: Subscription = Subscription())

                /**
                 * Resolves to .../business/subscription/subscription_plan_list.
                 */
                @Serializable
                @Resource("subscription_plan_list")
                class SubscriptionPlanList(val parent: Subscription = Subscription())
            }
        }

        /**
         * A direct child of User, so it skips the business segment:
         * /api/{version}/user/accept_invite_business.
         */
        @Serializable
        @Resource("accept_invite_business")
        class AcceptInviteBusiness(val parent: User = User())

        /**
         * businessId has no default, so callers must name it, even as null; it goes into the query
         * string as business_id. BusinessImage(businessId = 3) resolves to
         * /api/{version}/user/business_image with business_id=3.
         */
        @Serializable
        @Resource("business_image")
        class BusinessImage(
            val parent: User = User(),
            @SerialName("business_id") val businessId: Long?,
        )

        /**
         * Resolves to /api/{version}/user/business_list, outside the business segment.
         */
        @Serializable
        @Resource("business_list")
        class BusinessList(val parent: User = User())

        /**
         * Resolves to /api/{version}/user/business_type_list.
         */
        @Serializable
        @Resource("business_type_list")
        class BusinessTypeList(val parent: User = User())

        /**
         * Resolves to /api/{version}/user/change_information.
         */
        @Serializable
        @Resource("change_information")
        class ChangeInformation(val parent: User = User())

        /**
         * Resolves to /api/{version}/user/change_mobile_number.
         */
        @Serializable
        @Resource("change_mobile_number")
        class ChangeMobileNumber(val parent: User = User())

        /**
         * Sits under user, unlike the top-level change_reset_password:
         * /api/{version}/user/change_user_password.
         */
        @Serializable
        @Resource("change_user_password")
        class ChangeUserPassword(val parent: User = User())

        /**
         * Resolves to /api/{version}/user/current_session_status.
         */
        @Serializable
        @Resource("current_session_status")
        class CurrentSessionStatus(val parent: User = User())

        /**
         * Resolves to /api/{version}/user/delete_business; it has no business identifier of its
         * own.
         */
        @Serializable
        @Resource("delete_business")
        class DeleteBusiness(val parent: User = User())

        /**
         * Resolves to /api/{version}/user/deny_invite_business, the counterpart of
         * accept_invite_business.
         */
        @Serializable
        @Resource("deny_invite_business")
        class DenyInviteBusiness(val parent: User = User())

        /**
         * Resolves to /api/{version}/user/leave_business.
         */
        @Resource("leave_business")
        @Serializable
        class LeaveBusiness(
            val parent: User = User()
        )

        /**
         * Resolves to /api/{version}/user/sign_out_other_session.
         */
        @Resource("sign_out_other_session")
        @Serializable
        class SignOutOtherSession(
            val parent: User = User()
        )

        /**
         * Resolves to /api/{version}/user/sign_out_session; it is not under the top-level sign_in
         * path.
         */
        @Resource("sign_out_session")
        @Serializable
        class SignOutSession(
            val parent: User = User()
        )

        /**
         * A user-level route, distinct from the Subscription group under business:
         * /api/{version}/user/subscription_list.
         */
        @Resource("subscription_list")
        @Serializable
        class SubscriptionList(
            val parent: User = User()
        )

        /**
         * Resolves to /api/{version}/user/transfer_subscription.
         */
        @Resource("transfer_subscription")
        @Serializable
        class TransferSubscription(val parent: User = User())

        /**
         * Resolves to /api/{version}/user/subscription_transfer_targets.
         */
        @Resource("subscription_transfer_targets")
        @Serializable
        class SubscriptionTransferTargets(val parent: User = User())

        /**
         * Resolves to /api/{version}/user/user_information; the word user appears in both the
         * parent segment and the leaf.
         */
        @Resource("user_information")
        @Serializable
        class UserInformation(val parent: User = User())

        /**
         * Last resource in the tree: /api/{version}/user/user_session_list.
         */
        @Resource("user_session_list")
        @Serializable
        class UserSessionList(val parent: User = User())
    }
}
