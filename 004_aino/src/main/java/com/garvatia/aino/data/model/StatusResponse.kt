/*
 * Lists the outcome kinds the app tells apart: UnKnown as a fallback, then client-side failures,
 * then reasons grouped by area.
 */
package com.garvatia.aino.data.model

enum class StatusResponse {
    /**
     * UnKnown comes first, so it has ordinal 0; renaming or reordering constants changes the
     * values that name and ordinal return.
     */
    UnKnown,

    /**
     * These two cover failures found on the device rather than reported reasons: the connection
     * failing or received data not passing validation.
     */
    NetworkConnectionFiled,
    ReceivedDataNotValid,

    BadRequest,

    /**
     * Account, SMS, membership and verification-code outcomes.
     */
    UserBlocked,
    SendSMSLimited,
    SendSMSField,
    UserNotFound,
    MembershipPhoneNotFound,
    MembershipCannotInviteCurrentUser,
    MembershipPendingInvitation,
    MembershipAlreadyAdded,
    PhoneAlreadyRegistered,
    MobileChangeLimitExceeded,
    MobileNumberUnchanged,
    IncorrectVerifyCode,
    TooManyCheckVerifyCode,
    SignUpDone,
    CodeNotVerified,

    PaymentFiled,

    BusinessAccessTimeRestricted,
    NotAccess,

    /**
     * API version, session, business, financial-year and subscription outcomes.
     */
    InvalidApiVersion,
    InvalidSession,
    InvalidUser,
    SessionManagementRestricted,
    InvalidBusiness,
    InvalidFinancialYear,
    BusinessCountLimited,
    BusinessDataArchiveIsEmpty,
    SubscriptionExpired,
    InvalidDiscount,
    SubscriptionFilled,
    SubscriptionTransferInsufficientTime,
    SubscriptionTransferDestinationActive,
    SubscriptionTransferIncorrectPassword,
    SubscriptionTransferLimited,

    /**
     * Backup limits, then financial-year, stock and duplicate-code conflicts.
     */
    BackupTimeLimited,
    BackupCountLimited,

    FinancialYearClosed,
    FinancialYearDateOutOfRange,

    ProductIsInStuck,

    AccountingCodeIsDuplicated,

    BarcodeCodeIsDuplicated,

    /**
     * Records that cannot be changed because other data depends on them.
     */
    ContactHasTransaction,
    ContactIsShareholder,
    SourceHasTransaction,
    ProjectHasTransaction,
    NoInventory,

    InvoiceHasPayment,
    InvoiceHasReceive,
    InvoiceHasReturnInvoice,

    /**
     * Cheque-status, document and account-lock outcomes, then rules for where an account reference
     * may point.
     */
    ReceiveChequeStatusChanged,
    PaymentChequeStatusChanged,
    IncomeChequeStatusChanged,
    CostChequeStatusChanged,
    OpeningBalanceChequeStatusChanged,

    ChequeHasTransaction,

    DocumentIsLocked,

    AccountIsLocked,
    AccountHasTransaction,

    AccountReferenceIsCurrent,
    AccountReferenceIsChild,
    AccountReferenceIsInAnotherGroup,
    AccountReferenceNotAllowedForMainGroup,
    AccountHasChild
}
