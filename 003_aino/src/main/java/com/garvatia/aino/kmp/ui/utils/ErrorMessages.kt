/*
 * Turns a server status into user-facing text for Compose screens. messageResource maps each
 * StatusResponse to one TextKey. The errorMessage(status) overload resolves that key to a string.
 * ErrorResponse.errorMessage can build the text from the response's details instead: a list of
 * out-of-stock products for NoInventory, or the first non-blank detail for three general statuses.
 * Otherwise it falls back to the mapped key.
 */
package com.garvatia.aino.kmp.ui.utils

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.i18n.TextKey

/**
 * The when has no else branch and is used as an expression, so it must cover every StatusResponse
 * value. A new status will not compile until it gets a TextKey here. Several statuses may share
 * wording only through their keys, since each branch names its own key.
 */
fun StatusResponse.messageResource(): TextKey = when (this) {
    StatusResponse.UnKnown -> TextKey.an_unknown_error_occurred_please_try_again
    StatusResponse.NetworkConnectionFiled -> TextKey.connection_failed
    StatusResponse.ReceivedDataNotValid -> TextKey.received_data_is_not_valid_please_try_again

    StatusResponse.BadRequest -> TextKey.submitted_data_is_not_valid
    StatusResponse.UserBlocked -> TextKey.your_account_is_blocked_please_contact_support
    StatusResponse.SendSMSLimited -> TextKey.sms_rate_limited
    StatusResponse.SendSMSField -> TextKey.verification_delivery_failed
    StatusResponse.UserNotFound -> TextKey.no_user_was_found_with_these_details
    StatusResponse.MembershipPhoneNotFound -> TextKey.no_user_was_found_with_the_entered_mobile_number
    StatusResponse.MembershipCannotInviteCurrentUser -> TextKey.self_invitation_forbidden
    StatusResponse.MembershipPendingInvitation -> TextKey.phone_invitation_pending
    StatusResponse.MembershipAlreadyAdded -> TextKey.business_phone_exists
    StatusResponse.PhoneAlreadyRegistered -> TextKey.phone_already_registered
    StatusResponse.MobileChangeLimitExceeded -> TextKey.phone_change_limit
    StatusResponse.MobileNumberUnchanged -> TextKey.new_mobile_number_is_the_same_as_the_current_one

    StatusResponse.IncorrectVerifyCode -> TextKey.entered_code_is_incorrect
    StatusResponse.TooManyCheckVerifyCode -> TextKey.failed_attempts_limit
    StatusResponse.SignUpDone -> TextKey.sign_up_has_already_been_completed
    StatusResponse.CodeNotVerified -> TextKey.verification_code_has_not_been_confirmed_yet
    StatusResponse.PaymentFiled -> TextKey.payment_failed

    StatusResponse.BusinessAccessTimeRestricted -> TextKey.business_access_time_restricted
    StatusResponse.NotAccess -> TextKey.section_access_denied
    StatusResponse.InvalidApiVersion -> TextKey.api_version_is_not_valid
    StatusResponse.InvalidSession -> TextKey.your_session_is_not_valid_please_sign_in_again
    StatusResponse.InvalidUser -> TextKey.session_signed_out
    StatusResponse.SessionManagementRestricted -> TextKey.other_sessions_sign_out_cooldown
    StatusResponse.InvalidBusiness -> TextKey.business_is_not_valid
    StatusResponse.InvalidFinancialYear -> TextKey.fiscal_year_is_not_valid
    StatusResponse.BusinessCountLimited -> TextKey.business_limit
    StatusResponse.BusinessDataArchiveIsEmpty -> TextKey.no_business_data
    StatusResponse.SubscriptionExpired -> TextKey.business_subscription_expired
    StatusResponse.InvalidDiscount -> TextKey.entered_discount_code_is_not_valid
    StatusResponse.SubscriptionTransferInsufficientTime -> TextKey.subscription_transfer_insufficient_time
    StatusResponse.SubscriptionTransferDestinationActive -> TextKey.subscription_transfer_destination_active
    StatusResponse.SubscriptionTransferIncorrectPassword -> TextKey.password_is_incorrect
    StatusResponse.SubscriptionTransferLimited -> TextKey.subscription_transfer_limited
    StatusResponse.SubscriptionFilled -> TextKey.subscription_already_active
    StatusResponse.BackupTimeLimited -> TextKey.backup_cooldown
    StatusResponse.BackupCountLimited -> TextKey.backup_limit
    StatusResponse.FinancialYearClosed -> TextKey.cannot_save_because_the_financial_year_is_closed
    StatusResponse.FinancialYearDateOutOfRange -> TextKey.record_date_must_be_within_the_financial_year
    StatusResponse.ProductIsInStuck -> TextKey.product_deletion_blocked
    StatusResponse.AccountingCodeIsDuplicated -> TextKey.accounting_code_is_duplicated
    StatusResponse.BarcodeCodeIsDuplicated -> TextKey.barcode_is_duplicated
    StatusResponse.ContactHasTransaction -> TextKey.contact_has_transactions
    StatusResponse.ContactIsShareholder -> TextKey.contact_is_shareholder
    StatusResponse.SourceHasTransaction -> TextKey.source_has_transactions
    StatusResponse.ProjectHasTransaction -> TextKey.project_has_transactions

    StatusResponse.NoInventory -> TextKey.product_stock_is_insufficient
    StatusResponse.InvoiceHasPayment -> TextKey.invoice_has_payment
    StatusResponse.InvoiceHasReceive -> TextKey.invoice_has_receipt
    StatusResponse.InvoiceHasReturnInvoice -> TextKey.delete_return_before_reset

    StatusResponse.ReceiveChequeStatusChanged -> TextKey.receive_cheque_locked
    StatusResponse.PaymentChequeStatusChanged -> TextKey.payment_cheque_locked
    StatusResponse.IncomeChequeStatusChanged -> TextKey.income_cheque_locked
    StatusResponse.CostChequeStatusChanged -> TextKey.cost_cheque_locked
    StatusResponse.OpeningBalanceChequeStatusChanged -> TextKey.changed_check_delete_forbidden
    StatusResponse.ChequeHasTransaction -> TextKey.cash_flow_cheque_activity

    StatusResponse.DocumentIsLocked -> TextKey.journal_entry_is_locked
    StatusResponse.AccountIsLocked -> TextKey.account_locked
    StatusResponse.AccountHasTransaction -> TextKey.account_has_transactions
    StatusResponse.AccountReferenceIsCurrent -> TextKey.reference_account_cannot_be_the_current_account
    StatusResponse.AccountReferenceIsChild -> TextKey.reference_account_cycle
    StatusResponse.AccountReferenceIsInAnotherGroup -> TextKey.reference_account_root_mismatch
    StatusResponse.AccountReferenceNotAllowedForMainGroup -> TextKey.root_reference_account_forbidden
    StatusResponse.AccountHasChild -> TextKey.account_has_children
}

/**
 * Looks up the fixed message for a status with no server detail. Because it calls stringResource,
 * it must run inside composition.
 */
@Composable
fun errorMessage(status: StatusResponse): String = stringResource(status.messageResource())

/**
 * Reads the response's status and its details list of strings, and returns the first of three
 * candidates that applies: a product list, a raw detail, or the fixed message for the status.
 */
@Composable
fun ErrorResponse.errorMessage(): String {
    if (status == StatusResponse.NoInventory) {
        // Details are cleaned before joining. For example, [" Pen ", "", "Pen", "Ink"] is trimmed
        // to ["Pen", "", "Pen", "Ink"], filtered to ["Pen", "Pen", "Ink"] and made distinct as
        // ["Pen", "Ink"], keeping first-seen order.
        val products = details.map { it.trim() }.filter { it.isNotEmpty() }.distinct()
        // If nothing is left after cleaning, NoInventory is not one of the statuses checked next,
        // so it ends with the generic product_stock_is_insufficient text.
        if (products.isNotEmpty()) {
            // The prefix and postfix add a quote only at the very start and end of the whole
            // string. Anything shown between two names comes from the localized quoted_separator
            // text. A single product gives just "Pen" with quotes.
            val productList = products.joinToString(
                separator = stringResource(TextKey.quoted_separator),
                prefix = "\"",
                postfix = "\""
            )
            // Passes the joined list as the argument to the insufficient_stock_for_value text, so
            // the translation decides where the list appears.
            return stringResource(TextKey.insufficient_stock_for_value, productList)
        }
    }
    // For these three statuses the server's own detail is preferred over the fixed text, since the
    // fixed key alone says little about what went wrong.
    if (
        status == StatusResponse.BadRequest ||
        status == StatusResponse.UnKnown ||
        status == StatusResponse.FinancialYearDateOutOfRange
    ) {
        // Returns the first detail that is not blank, exactly as received and untrimmed. An empty
        // list, or one holding only blank entries, falls through to the fixed message.
        details.firstOrNull { it.isNotBlank() }?.let { return it }
    }
    // Reached for every other status, and for the cases above when the details gave nothing
    // usable.
    return errorMessage(status)
}
