/*
 * Wraps a Ktor HttpClient in one suspend function per server operation for a business and
 * financial year, so callers pass two ids and a request model and get back the raw HttpResponse.
 * Almost every function builds its URL from a typed Api resource, sets the BusinessId and
 * FinancialId headers from its first two arguments, declares JSON for accept and content type, and
 * hands the model to setBody for the client to serialize. Bulk print, export and heavy report
 * calls also call longRunningTimeout, and the product and invoice trade reports share that setup
 * through configureProductTradeReportRequest. The few uploads build multipart bodies from a JSON
 * payload part plus image parts, with the file-level helpers doing this for products. The class
 * keeps no state besides the client, so the order of calls does not matter to this code.
 */
package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.AccountIdRequest
import com.garvatia.aino.data.model.AccountIdsRequest
import com.garvatia.aino.data.model.AccountKey
import com.garvatia.aino.data.model.AccountListRequest
import com.garvatia.aino.data.model.AccountOperationRequest
import com.garvatia.aino.data.model.AccountReviewExportExcelRequest
import com.garvatia.aino.data.model.AccountReviewPrintRequest
import com.garvatia.aino.data.model.AccountReviewRequest
import com.garvatia.aino.data.model.AddInvoiceRequest
import com.garvatia.aino.data.model.AddPaymentRequest
import com.garvatia.aino.data.model.AddReceiveRequest
import com.garvatia.aino.data.model.BalanceSheetReportExportExcelRequest
import com.garvatia.aino.data.model.BalanceSheetReportPrintRequest
import com.garvatia.aino.data.model.BalanceSheetReportRequest
import com.garvatia.aino.data.model.CapitalStatementReportExportExcelRequest
import com.garvatia.aino.data.model.CapitalStatementReportPrintRequest
import com.garvatia.aino.data.model.CapitalStatementReportRequest
import com.garvatia.aino.data.model.CashFlowDetailRequest
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.CashFlowIdRequest
import com.garvatia.aino.data.model.CashFlowListPrintRequest
import com.garvatia.aino.data.model.CashFlowListRequest
import com.garvatia.aino.data.model.CashFlowMultiIdRequest
import com.garvatia.aino.data.model.CashFlowTransactionListRequest
import com.garvatia.aino.data.model.ChequeDetailRequest
import com.garvatia.aino.data.model.ChequeDocumentListRequest
import com.garvatia.aino.data.model.ChequeIdRequest
import com.garvatia.aino.data.model.ChequeListPrintRequest
import com.garvatia.aino.data.model.ChequeListRequest
import com.garvatia.aino.data.model.CloseFinancialYearRequest
import com.garvatia.aino.data.model.CollectingChequeBalanceListRequest
import com.garvatia.aino.data.model.ContactBalanceListRequest
import com.garvatia.aino.data.model.ContactDraftListPrintRequest
import com.garvatia.aino.data.model.ContactDraftListRequest
import com.garvatia.aino.data.model.ContactIdRequest
import com.garvatia.aino.data.model.ContactListPrintRequest
import com.garvatia.aino.data.model.ContactListRequest
import com.garvatia.aino.data.model.ContactMergeTransactionsRequest
import com.garvatia.aino.data.model.ContactMultiIdRequest
import com.garvatia.aino.data.model.ContactOperationRequest
import com.garvatia.aino.data.model.ContactOtherAccountListRequest
import com.garvatia.aino.data.model.ContactOtherListPrintRequest
import com.garvatia.aino.data.model.ContactOtherListRequest
import com.garvatia.aino.data.model.ContactProductInvoiceListRequest
import com.garvatia.aino.data.model.ContactProductTradeListPrintRequest
import com.garvatia.aino.data.model.ContactProductTradeListRequest
import com.garvatia.aino.data.model.ContactTransactionListPrintRequest
import com.garvatia.aino.data.model.ContactTransactionListRequest
import com.garvatia.aino.data.model.ContactViewExportExcelRequest
import com.garvatia.aino.data.model.DashboardLayout
import com.garvatia.aino.data.model.DashboardWidgetRequest
import com.garvatia.aino.data.model.DebtorCreditorReportExportExcelRequest
import com.garvatia.aino.data.model.DebtorCreditorReportPrintRequest
import com.garvatia.aino.data.model.DebtorCreditorReportRequest
import com.garvatia.aino.data.model.DefaultSourceRequest
import com.garvatia.aino.data.model.DescriptionIdRequest
import com.garvatia.aino.data.model.DescriptionListRequest
import com.garvatia.aino.data.model.DescriptionOperationRequest
import com.garvatia.aino.data.model.DetailAccountReviewAccountListRequest
import com.garvatia.aino.data.model.DocumentIdRequest
import com.garvatia.aino.data.model.DocumentListPrintRequest
import com.garvatia.aino.data.model.DocumentListRequest
import com.garvatia.aino.data.model.DocumentLockRequest
import com.garvatia.aino.data.model.DocumentMultiIdRequest
import com.garvatia.aino.data.model.DocumentTransactionListRequest
import com.garvatia.aino.data.model.EditBusinessRequest
import com.garvatia.aino.data.model.EditFinancialRequest
import com.garvatia.aino.data.model.EditFinancialYearRequest
import com.garvatia.aino.data.model.EditInvoiceRequest
import com.garvatia.aino.data.model.EditPaymentRequest
import com.garvatia.aino.data.model.EditPreferenceRequest
import com.garvatia.aino.data.model.EditReceiveRequest
import com.garvatia.aino.data.model.EditShareholderRequest
import com.garvatia.aino.data.model.GeneralLedgerAccountListRequest
import com.garvatia.aino.data.model.GeneralLedgerReportExportExcelRequest
import com.garvatia.aino.data.model.GeneralLedgerReportPrintRequest
import com.garvatia.aino.data.model.GeneralLedgerReportRequest
import com.garvatia.aino.data.model.GroupIdRequest
import com.garvatia.aino.data.model.GroupListRequest
import com.garvatia.aino.data.model.GroupOperationRequest
import com.garvatia.aino.data.model.HomeDashboardRequest
import com.garvatia.aino.data.model.InventoryReportExportExcelRequest
import com.garvatia.aino.data.model.InventoryReportPrintRequest
import com.garvatia.aino.data.model.InventoryReportRequest
import com.garvatia.aino.data.model.InvoiceIdRequest
import com.garvatia.aino.data.model.InvoiceListPrintRequest
import com.garvatia.aino.data.model.InvoiceListRequest
import com.garvatia.aino.data.model.InvoiceMultiIdBooleanRequest
import com.garvatia.aino.data.model.InvoiceMultiIdRequest
import com.garvatia.aino.data.model.InvoiceProductListRequest
import com.garvatia.aino.data.model.InvoiceSummaryByContactExportExcelRequest
import com.garvatia.aino.data.model.InvoiceSummaryByContactPrintRequest
import com.garvatia.aino.data.model.InvoiceSummaryByContactRequest
import com.garvatia.aino.data.model.InvoiceTradeReportExportExcelRequest
import com.garvatia.aino.data.model.InvoiceTradeReportPrintRequest
import com.garvatia.aino.data.model.InvoiceTradeReportRequest
import com.garvatia.aino.data.model.InvoiceTradeReportType
import com.garvatia.aino.data.model.JournalReportExportExcelRequest
import com.garvatia.aino.data.model.JournalReportPrintRequest
import com.garvatia.aino.data.model.JournalReportRequest
import com.garvatia.aino.data.model.LedgerReportExportExcelRequest
import com.garvatia.aino.data.model.LedgerReportPrintRequest
import com.garvatia.aino.data.model.LedgerReportRequest
import com.garvatia.aino.data.model.LegalReserveRetainedEarningsBalanceListRequest
import com.garvatia.aino.data.model.NotificationDeviceRequest
import com.garvatia.aino.data.model.NotificationReadRequest
import com.garvatia.aino.data.model.NotificationSettings
import com.garvatia.aino.data.model.OperationDocumentRequest
import com.garvatia.aino.data.model.OperationSalaryRequest
import com.garvatia.aino.data.model.OperationTransferRequest
import com.garvatia.aino.data.model.OtherBalanceListRequest
import com.garvatia.aino.data.model.PaidChequeBalanceListRequest
import com.garvatia.aino.data.model.PassPaidChequeRequest
import com.garvatia.aino.data.model.PassReceivedChequeRequest
import com.garvatia.aino.data.model.PassReceivingChequeRequest
import com.garvatia.aino.data.model.PreferenceImageFormat
import com.garvatia.aino.data.model.PreferenceImageUpload
import com.garvatia.aino.data.model.PreferenceKey
import com.garvatia.aino.data.model.PrintAccountingDocumentRequest
import com.garvatia.aino.data.model.PrintCashFlowReceiptRequest
import com.garvatia.aino.data.model.PrintInvoiceAddressLabelRequest
import com.garvatia.aino.data.model.PrintInvoiceRequest
import com.garvatia.aino.data.model.PrintSalaryRequest
import com.garvatia.aino.data.model.ProductBarcodeRequest
import com.garvatia.aino.data.model.ProductBulkPriceUpdateRequest
import com.garvatia.aino.data.model.ProductCustomerVendorListPrintRequest
import com.garvatia.aino.data.model.ProductCustomerVendorListRequest
import com.garvatia.aino.data.model.ProductDraftListPrintRequest
import com.garvatia.aino.data.model.ProductDraftListRequest
import com.garvatia.aino.data.model.ProductIdRequest
import com.garvatia.aino.data.model.ProductInventoryListRequest
import com.garvatia.aino.data.model.ProductListPrintRequest
import com.garvatia.aino.data.model.ProductListRequest
import com.garvatia.aino.data.model.ProductMultiIdRequest
import com.garvatia.aino.data.model.ProductOperationRequest
import com.garvatia.aino.data.model.ProductOtherAccountListRequest
import com.garvatia.aino.data.model.ProductOtherListPrintRequest
import com.garvatia.aino.data.model.ProductOtherListRequest
import com.garvatia.aino.data.model.ProductPriceIdRequest
import com.garvatia.aino.data.model.ProductPriceListRequest
import com.garvatia.aino.data.model.ProductPriceOperationRequest
import com.garvatia.aino.data.model.ProductTradeReportExportExcelRequest
import com.garvatia.aino.data.model.ProductTradeReportPrintRequest
import com.garvatia.aino.data.model.ProductTradeReportRequest
import com.garvatia.aino.data.model.ProductTradeReportType
import com.garvatia.aino.data.model.ProductTransactionListPrintRequest
import com.garvatia.aino.data.model.ProductTransactionListRequest
import com.garvatia.aino.data.model.ProductViewExportExcelRequest
import com.garvatia.aino.data.model.ProfitLossReportExportExcelRequest
import com.garvatia.aino.data.model.ProfitLossReportPrintRequest
import com.garvatia.aino.data.model.ProfitLossReportRequest
import com.garvatia.aino.data.model.ProjectIdRequest
import com.garvatia.aino.data.model.ProjectListRequest
import com.garvatia.aino.data.model.ProjectOperationRequest
import com.garvatia.aino.data.model.ReceivedChequeBalanceListRequest
import com.garvatia.aino.data.model.ReceivingChequeRequest
import com.garvatia.aino.data.model.ReturnPaidChequeRequest
import com.garvatia.aino.data.model.ReturnReceivedChequeRequest
import com.garvatia.aino.data.model.SalaryIdRequest
import com.garvatia.aino.data.model.SalaryListPrintRequest
import com.garvatia.aino.data.model.SalaryListRequest
import com.garvatia.aino.data.model.SalaryMultiIdRequest
import com.garvatia.aino.data.model.SalarySettingsResponse
import com.garvatia.aino.data.model.SourceBalanceListRequest
import com.garvatia.aino.data.model.SourceIdRequest
import com.garvatia.aino.data.model.SourceListRequest
import com.garvatia.aino.data.model.SourceOperationRequest
import com.garvatia.aino.data.model.SourceTransactionListPrintRequest
import com.garvatia.aino.data.model.SourceTransactionListRequest
import com.garvatia.aino.data.model.TransferIdRequest
import com.garvatia.aino.data.model.TransferListPrintRequest
import com.garvatia.aino.data.model.TransferListRequest
import com.garvatia.aino.data.model.TransferMultiIdRequest
import com.garvatia.aino.data.model.TrialBalanceExportExcelRequest
import com.garvatia.aino.data.model.TrialBalancePrintRequest
import com.garvatia.aino.data.model.TrialBalanceRequest
import com.garvatia.aino.data.model.UpdateOnboardingTourRequest
import com.garvatia.aino.data.model.UserLogListRequest
import com.garvatia.aino.data.model.WebPushRegistration
import com.garvatia.aino.data.model.extension
import com.garvatia.aino.data.remote.resources.Api
import com.garvatia.aino.data.remote.resources.Api.User.Business.FinancialYear.Product
import com.garvatia.aino.utils.localJson
import io.ktor.client.HttpClient
import io.ktor.client.plugins.resources.get
import io.ktor.client.plugins.resources.post
import io.ktor.client.plugins.resources.preparePost
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.accept
import io.ktor.client.request.forms.FormBuilder
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.header
import io.ktor.client.request.headers
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentDisposition
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.append
import io.ktor.http.contentType
import kotlinx.serialization.encodeToString

/**
 * Holds only the HttpClient passed to the constructor. The resource-based post and get calls need
 * that client to have Ktor's Resources plugin installed, and setBody with model objects needs a
 * serialization plugin; this class sets up neither, so both come from how the client was built. No
 * function reads or changes state kept in the class.
 */
class BusinessApiService(private val client: HttpClient) {
    /**
     * Bodyless post: the business and financial year are chosen only through headers. Ktor's
     * header helper writes value.toString(), so ids such as 42 and 7 arrive as the texts 42 and 7.
     * The response comes back unread; its status and body are left to the caller, as in every
     * function here.
     */
    suspend fun getBusinessInformation(businessId: Long, financialYearId: Long): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Setting.BusinessInformation()) {
            accept(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }
    }

    /**
     * Uploads business details as multipart form data instead of JSON, because an optional image
     * travels in the same request. The form is assembled before the request block, so the block
     * only adds headers and attaches it.
     */
    suspend fun editBusiness(
        businessId: Long,
        financialYearId: Long,
        image: ByteArray?,
        editBusinessRequest: EditBusinessRequest,
    ): HttpResponse {
        // MultiPartFormDataContent supplies its own multipart content type together with its
        // boundary, so the request block below has no contentType call, unlike the JSON functions.
        val multiPartFormDataContent = MultiPartFormDataContent(
            formData {
                // The payload part is the EditBusinessRequest encoded to JSON text with localJson
                // rather than through setBody, and its part header marks it application/json so
                // the server can tell it apart from the file part.
                append("payload", localJson.encodeToString(editBusinessRequest), Headers.build {
                    append(HttpHeaders.ContentType, ContentType.Application.Json.toString())
                })
                // When image is null the image part is left out and only the payload is sent. The
                // bytes are not inspected: whatever they contain is labelled image/jpeg under the
                // fixed file name image.jpg.
                if (image != null) {
                    append("image", image, Headers.build {
                        append(HttpHeaders.ContentType, ContentType.Image.JPEG)
                        append(
                            HttpHeaders.ContentDisposition,
                            ContentDisposition.File.withParameter("filename", "image.jpg")
                        )
                    })
                }
            }
        )
        // The prepared form goes in as the body, while accept still asks for a JSON reply.
        return client.post(Api.User.Business.FinancialYear.Setting.EditBusiness()) {
            accept(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(multiPartFormDataContent)
        }
    }

    /**
     * Another bodyless settings read; only the resource differs from getBusinessInformation, so
     * the preference list is scoped purely by the two id headers.
     */
    suspend fun getPreferenceList(businessId: Long, financialYearId: Long): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Setting.PreferenceList()) {
            accept(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }
    }

    /**
     * Sets a JSON content type although no body is attached; without a setBody call the request
     * goes out empty and the header only describes that.
     */
    suspend fun getFinancialInformation(businessId: Long, financialYearId: Long): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Setting.FinancialInformation()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }
    }

    /**
     * FinancialYearInformation takes no arguments, so which year is read depends only on the
     * FinancialId header; a wrong id simply reads another year, with no check in this function.
     */
    suspend fun getFinancialYearInformation(
        businessId: Long, financialYearId: Long
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Setting.FinancialYearInformation()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }
    }

    /**
     * Bodyless read named after the close-year operation; this class does not link it to
     * closeFinancialYear, so callers decide whether to read this data before posting the close.
     */
    suspend fun getCloseFinancialYearData(businessId: Long, financialYearId: Long): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Setting.CloseFinancialYearData()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }
    }

    /**
     * Expression-bodied like many functions below, so the return type is inferred from client.post
     * and is still HttpResponse. Everything the server gets besides the two ids comes from the
     * CloseFinancialYearRequest body.
     */
    suspend fun closeFinancialYear(
        businessId: Long,
        financialYearId: Long,
        request: CloseFinancialYearRequest
    ) =
        client.post(Api.User.Business.FinancialYear.Setting.CloseFinancialYear()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    /**
     * Sets neither accept nor contentType and sends no body, so the reply's format is left to the
     * server, and the two id headers alone decide which feed is returned.
     */
    suspend fun notificationFeed(businessId: Long, financialYearId: Long) =
        client.post(Api.User.Business.FinancialYear.Setting.NotificationFeed()) {
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }

    /**
     * Writes the given NotificationSettings as the body; it declares the JSON content type of the
     * request but, unlike most writers here, no accept header.
     */
    suspend fun saveNotificationSettings(
        businessId: Long,
        financialYearId: Long,
        settings: NotificationSettings
    ) =
        client.post(Api.User.Business.FinancialYear.Setting.NotificationSettings()) {
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(settings)
        }

    /**
     * Callers pass plain id strings and the function wraps them in NotificationReadRequest itself;
     * the list is handed to that constructor without filtering, so an empty list still produces a
     * request.
     */
    suspend fun readNotifications(
        businessId: Long,
        financialYearId: Long,
        ids: List<String>
    ) =
        client.post(Api.User.Business.FinancialYear.Setting.NotificationRead()) {
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(NotificationReadRequest(ids))
        }

    /**
     * Posts the WebPushRegistration model as given; the unsubscribe call below names the device by
     * a single id string rather than by a registration object.
     */
    suspend fun subscribeNotifications(
        businessId: Long,
        financialYearId: Long,
        registration: WebPushRegistration
    ) =
        client.post(Api.User.Business.FinancialYear.Setting.NotificationSubscribe()) {
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(registration)
        }

    /**
     * Wraps deviceId in NotificationDeviceRequest before sending; the id is not validated in this
     * function.
     */
    suspend fun unsubscribeNotifications(businessId: Long, financialYearId: Long, deviceId: String): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Setting.NotificationUnsubscribe()) {
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(NotificationDeviceRequest(deviceId))
        }
    }

    /**
     * Posts a DashboardWidgetRequest to the widget data resource. getDashboardOptions takes the
     * same request type and headers, so one request object can be sent to both, and only the
     * resource tells the server which answer is wanted.
     */
    suspend fun getDashboardWidget(businessId: Long, financialYearId: Long, request: DashboardWidgetRequest): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Setting.DashboardWidgetData()) {
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    /**
     * Reads the stored dashboard layout with a bodyless post and no accept or content type header;
     * saveDashboardLayout is the call that writes a DashboardLayout.
     */
    suspend fun getDashboardLayout(businessId: Long, financialYearId: Long): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Setting.DashboardLayoutData()) {
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }
    }

    /**
     * Sends the whole DashboardLayout the caller built as the body; this function does no merging
     * with any layout already stored.
     */
    suspend fun saveDashboardLayout(businessId: Long, financialYearId: Long, layout: DashboardLayout): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Setting.SaveDashboardLayout()) {
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(layout)
        }
    }

    /**
     * Identical to getDashboardWidget apart from the resource, so for the same request both
     * functions pass the same body object to setBody.
     */
    suspend fun getDashboardOptions(businessId: Long, financialYearId: Long, request: DashboardWidgetRequest): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Setting.DashboardOptions()) {
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    // ── Get Home Dashboard ──────────────────────────────────────────────────
    suspend fun getHomeDashboardData(
        businessId: Long,
        financialYearId: Long,
        request: HomeDashboardRequest
    ): HttpResponse {
        // Unlike getDashboardWidget, this home dashboard call sets accept as well as contentType;
        // the HomeDashboardRequest body is the only input besides the two ids.
        return client.post(Api.User.Business.FinancialYear.Setting.HomeData()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    // ── Get Onboarding Tour Data ────────────────────────────────────────────
    suspend fun getOnboardingTourData(
        businessId: Long,
        financialYearId: Long
    ): HttpResponse {
        // Bodyless read of the onboarding tour state; updateOnboardingTour below posts an
        // UpdateOnboardingTourRequest to the sibling resource.
        return client.post(Api.User.Business.FinancialYear.Setting.OnboardingTourData()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }
    }

    // ── Update Onboarding Tour ──────────────────────────────────────────────
    suspend fun updateOnboardingTour(
        businessId: Long,
        financialYearId: Long,
        request: UpdateOnboardingTourRequest
    ): HttpResponse {
        // Posts the tour update with JSON both ways; the response is returned unread, so whether
        // the update took effect has to be judged by the caller from its status.
        return client.post(Api.User.Business.FinancialYear.Setting.UpdateOnboardingTour()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    // ── Get Account Balance Data ────────────────────────────────────────────
    suspend fun getAccountBalanceData(
        businessId: Long,
        financialYearId: Long
    ): HttpResponse {
        // First call into the Balance resource group; with no body and no resource argument it is
        // scoped only by the year header, while the opening-transaction reads that follow narrow
        // the request by account key or by resource.
        return client.post(Api.User.Business.FinancialYear.Balance.AccountBalanceData()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }
    }

    // ── Get Opening Transactions ────────────────────────────────────────────
    suspend fun getOpeningTransactions(
        businessId: Long,
        financialYearId: Long,
        accountKey: AccountKey
    ): HttpResponse {
        // The AccountKey is passed into the resource constructor, so Ktor's resource formatting
        // encodes it into the URL rather than the body; different keys therefore reach different
        // URLs while the request stays bodyless.
        return client.post(Api.User.Business.FinancialYear.Balance.OpeningTransactions(accountKey = accountKey)) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }
    }

    // ── Get Legal Reserve & Retained Earnings Opening Transactions ────────
    suspend fun getLegalReserveRetainedEarningsTransactions(
        businessId: Long,
        financialYearId: Long
    ): HttpResponse {
        // Takes no key: the LegalReserveRetainedEarningsOpeningTransactions resource alone selects
        // what is read, and the request carries no body.
        return client.post(Api.User.Business.FinancialYear.Balance.LegalReserveRetainedEarningsOpeningTransactions()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }
    }

    /**
     * As in getOpeningTransactions the key goes into the resource and so into the URL;
     * setOtherBalances further down also takes a key but places it in the body instead.
     */
    suspend fun getOtherOpeningTransactions(businessId: Long, financialYearId: Long, accountKey: AccountKey): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Balance.OtherOpeningTransactions(accountKey = accountKey)) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }

    /**
     * Bodyless read from the Balance group; its resource is the only thing that separates it from
     * the inventory and document reads after it.
     */
    suspend fun getCapitalOpeningTransactions(businessId: Long, financialYearId: Long): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Balance.CapitalOpeningTransactions()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }

    /**
     * Bodyless inventory read; setProductInventories below posts a ProductInventoryListRequest to
     * the same Balance group.
     */
    suspend fun getInventoryTransactions(businessId: Long, financialYearId: Long): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Balance.InventoryTransactions()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }

    /**
     * Same bodyless shape as its neighbours, aimed at the receivable documents resource.
     */
    suspend fun getReceivableDocumentsTransactions(businessId: Long, financialYearId: Long): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Balance.ReceivableDocumentsTransactions()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }

    /**
     * Bodyless read of collecting documents in the Balance group, built exactly like the
     * receivable and payable reads around it.
     */
    suspend fun getCollectingDocumentsTransactions(businessId: Long, financialYearId: Long): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Balance.CollectingDocumentsTransactions()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }

    /**
     * Payable counterpart of the two document reads above; only the resource differs.
     */
    suspend fun getPayableDocumentsTransactions(businessId: Long, financialYearId: Long): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Balance.PayableDocumentsTransactions()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }

    /**
     * Posts the ProductInventoryListRequest in a single request to SetProductInventories, with
     * JSON declared both ways.
     */
    suspend fun setProductInventories(businessId: Long, financialYearId: Long, request: ProductInventoryListRequest): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Balance.SetProductInventories()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    // Methods that submit the balance lists for source, legal reserve and retained
    // earnings, paid cheques and received cheques for a business and financial year.
    suspend fun setSourceBalances(
        businessId: Long,
        financialYearId: Long,
        request: SourceBalanceListRequest,
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Balance.SetSourceBalances()) {
            // The four balance setters starting here build the id headers with a headers block
            // instead of header calls; accept and contentType are set as in the other JSON
            // writers.
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            // Appending businessId.toString() inside headers gives the same header text as
            // header(name, businessId) used elsewhere, so the two styles can be swapped without
            // changing what the server receives.
            headers {
                append("BusinessId", businessId.toString())
                append("FinancialId", financialYearId.toString())
            }
            setBody(request)
        }

    suspend fun setLegalReserveRetainedEarningsBalances(
        businessId: Long,
        financialYearId: Long,
        request: LegalReserveRetainedEarningsBalanceListRequest,
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Balance.SetLegalReserveRetainedEarningsBalances()) {
            // Same header-block style as setSourceBalances; only the resource and the request type
            // differ.
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            headers {
                append("BusinessId", businessId.toString())
                append("FinancialId", financialYearId.toString())
            }
            setBody(request)
        }

    suspend fun setPaidChequeBalances(
        businessId: Long,
        financialYearId: Long,
        request: PaidChequeBalanceListRequest,
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Balance.SetPaidChequeBalances()) {
            // Paid cheque balances go to SetPaidChequeBalances in the same header-block form.
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            headers {
                append("BusinessId", businessId.toString())
                append("FinancialId", financialYearId.toString())
            }
            setBody(request)
        }

    suspend fun setReceivedChequeBalances(
        businessId: Long,
        financialYearId: Long,
        request: ReceivedChequeBalanceListRequest,
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Balance.SetReceivedChequeBalances()) {
            // Received cheque counterpart of setPaidChequeBalances and the last function in the
            // class that uses the headers block.
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            headers {
                append("BusinessId", businessId.toString())
                append("FinancialId", financialYearId.toString())
            }
            setBody(request)
        }

    // Requests that save opening balances and fetch a preference image for a business
    // and financial year.
    suspend fun setCollectingChequeBalances(
        businessId: Long,
        financialYearId: Long,
        request: CollectingChequeBalanceListRequest,
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Balance.SetCollectingChequeBalances()) {
            // Returns to header(name, Long) calls; the collecting cheque balance list is posted as
            // the body as given.
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    suspend fun setOtherBalances(
        businessId: Long,
        financialYearId: Long,
        accountKey: AccountKey,
        request: OtherBalanceListRequest,
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Balance.SetOtherBalances()) {
            // The accountKey argument does not reach the URL, because SetOtherBalances takes no
            // parameters. copy(accountKey) passes the key positionally, so it lands in whatever is
            // the first constructor parameter of OtherBalanceListRequest; reordering that class's
            // parameters would change which field receives it.
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            // The request is sent with the given account key in place of its own.
            setBody(request.copy(accountKey))
        }

    /**
     * Posts the ContactBalanceListRequest as given, in the same form as the collecting cheque
     * setter.
     */
    suspend fun setContactBalances(
        businessId: Long,
        financialYearId: Long,
        request: ContactBalanceListRequest,
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Balance.SetContactBalances()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    /**
     * One of the two GET calls in the class, both for images. The preference key and image name
     * are resource arguments and are encoded into the URL; accept asks for any image type, and the
     * image bytes come back in the response body.
     */
    suspend fun getPreferenceImage(
        businessId: Long,
        financialYearId: Long,
        preferenceKey: PreferenceKey,
        imageName: String,
    ): HttpResponse =
        client.get(
            Api.User.Business.FinancialYear.Setting.PreferenceImage(
                preferenceKey = preferenceKey,
                image = imageName,
            )
        ) {
            accept(ContentType.Image.Any)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }

    /**
     * Builds the multipart body inline: a JSON payload part, then one file part per map entry, so
     * an empty map sends the payload alone. Keying the map by PreferenceKey allows at most one
     * image per key, and each key's name gives a distinct part name.
     */
    suspend fun editPreferences(
        businessId: Long,
        financialYearId: Long,
        request: EditPreferenceRequest,
        imageFiles: Map<PreferenceKey, PreferenceImageUpload>,
    ) = client.post(Api.User.Business.FinancialYear.Setting.EditPreference()) {
        accept(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(
            MultiPartFormDataContent(
                formData {
                    // The explicit type argument makes encodeToString use the
                    // EditPreferenceRequest serializer chosen at compile time.
                    append(
                        "payload",
                        localJson.encodeToString<EditPreferenceRequest>(request),
                        Headers.build {
                            append(HttpHeaders.ContentType, ContentType.Application.Json.toString())
                        },
                    )
                    // One file part per preference image, named after its key
                    imageFiles.forEach { (key, image) ->
                        append(
                            key = "image_${key.name}",
                            value = image.bytes,
                            headers = Headers.build {
                                // The part's content type comes from the upload's format through
                                // toContentType, so PNG gives image/png; the file name on the next
                                // header takes its extension from the same format, keeping the two
                                // in agreement.
                                append(HttpHeaders.ContentType, image.format.toContentType())
                                // File names are the key name lowercased plus the format's
                                // extension: a key named ABC with a JPEG upload becomes part
                                // image_ABC with a file name that starts abc. and ends in whatever
                                // extension() returns for JPEG.
                                append(
                                    HttpHeaders.ContentDisposition,
                                    ContentDisposition.File.withParameter(
                                        ContentDisposition.Parameters.FileName,
                                        "${key.name.lowercase()}.${image.format.extension()}",
                                    ),
                                )
                            },
                        )
                    }
                },
            ),
        )
    }

    /**
     * Posts EditFinancialRequest as JSON to the financial settings edit resource;
     * editFinancialYear below is a separate call with its own request type.
     */
    suspend fun editFinancial(
        businessId: Long,
        financialYearId: Long,
        request: EditFinancialRequest,
    ) = client.post(Api.User.Business.FinancialYear.Setting.EditFinancial()) {
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    /**
     * The resource takes no arguments, so apart from whatever the body holds, the year being
     * edited is named only by the FinancialId header.
     */
    suspend fun editFinancialYear(
        businessId: Long,
        financialYearId: Long,
        request: EditFinancialYearRequest,
    ) = client.post(Api.User.Business.FinancialYear.Setting.EditFinancialYear()) {
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    /**
     * A bodyless trigger that still declares a JSON content type and calls longRunningTimeout
     * first, as the bulk print and export calls do.
     */
    suspend fun updateInvoiceDocuments(
        businessId: Long,
        financialYearId: Long,
    ) = client.post(Api.User.Business.FinancialYear.Setting.UpdateInvoiceDocuments()) {
        longRunningTimeout()
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
    }

    /*
     * Settings
     * */

    suspend fun updateContactCashFlowDocuments(businessId: Long, financialYearId: Long) =
        client.post(Api.User.Business.FinancialYear.Setting.UpdateContactCashFlowDocuments()) {
            // Called before the other builder calls, but order inside the block does not matter:
            // the request is only sent after the configuration block returns, which is also why
            // some functions below can set the body before their headers.
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }

    /**
     * The second GET call for an image: no body, accept set to any image type, and the logo bytes
     * arrive in the response.
     */
    suspend fun getBusinessLogo(businessId: Long, financialYearId: Long) =
        client.get(Api.User.Business.FinancialYear.Setting.BusinessLogo()) {
            accept(ContentType.Image.Any)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }

    /**
     * Uploads the logo as multipart; unlike editBusiness there is no JSON payload part, so the
     * form holds at most the single image part.
     */
    suspend fun editBusinessLogo(
        businessId: Long,
        financialYearId: Long,
        image: PreferenceImageUpload?
    ) =
        client.post(Api.User.Business.FinancialYear.Setting.EditBusinessLogo()) {
            accept(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(
                MultiPartFormDataContent(
                    formData {
                        // With a null image the form has no parts, yet the post still goes out
                        // with an empty multipart body.
                        if (image != null)
                            append("image", image.bytes, Headers.build {
                                // Content type and file extension both follow image.format, so the
                                // file is named logo plus that format's extension.
                                append(HttpHeaders.ContentType, image.format.toContentType())
                                append(
                                    HttpHeaders.ContentDisposition,
                                    ContentDisposition.File.withParameter(
                                        "filename",
                                        "logo.${image.format.extension()}"
                                    )
                                )
                            })
                    }
                )
            )
        }

    /*
     * Products
     * */
    suspend fun getProductData(businessId: Long, financialYearId: Long, productListRequest: ProductListRequest) =
        client.post(Api.User.Business.FinancialYear.Product.ProductList()) {
            // Lists products with ProductListRequest as the filter; the two id headers scope the
            // list to one business and financial year.
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(productListRequest)
        }

    /**
     * Posts ProductBarcodeRequest to GetProductByBarcode; what counts as a match is decided by the
     * server, not in this function.
     */
    suspend fun getProductByBarcode(businessId: Long, financialYearId: Long, request: ProductBarcodeRequest) =
        client.post(Api.User.Business.FinancialYear.Product.GetProductByBarcode()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    // This part of the class holds four request functions that post a resource with
    // business and financial-year headers and a JSON body, then execute the request
    // and return the raw response. The client field is declared here.
    suspend fun getProductItem(
        businessId: Long,
        financialYearId: Long,
        request: ProductIdRequest
    ): HttpResponse {
        // Fetches one product item by ProductIdRequest; the same request type also drives pin,
        // unpin, detail and operation data below, each sent to its own resource.
        return client.post(Api.User.Business.FinancialYear.Product.GetProductItem()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    /**
     * Print and Excel export both take ProductListPrintRequest and call longRunningTimeout; they
     * differ only in the resource they post to.
     */
    suspend fun getProductPrintData(
        businessId: Long,
        financialYearId: Long,
        productListPrintRequest: ProductListPrintRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Product.ProductListPrint()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(productListPrintRequest)
        }
    }

    /**
     * Excel export counterpart of getProductPrintData, sent with the same request type and timeout
     * setup.
     */
    suspend fun getProductExportExcelData(
        businessId: Long,
        financialYearId: Long,
        productListPrintRequest: ProductListPrintRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Product.ProductListExportExcel()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(productListPrintRequest)
        }
    }

    /**
     * ProductMultiIdRequest allows several products per post; showProducts and hideProducts reuse
     * the same type, so the resource alone selects delete, show or hide.
     */
    suspend fun deleteProduct(
        businessId: Long,
        financialYearId: Long,
        productMultiIdRequest: ProductMultiIdRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Product.DeleteProduct()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(productMultiIdRequest)
        }
    }

    // Multipart body: product fields plus the image files.
    suspend fun addProduct(
        businessId: Long,
        financialYearId: Long,
        productData: ProductOperationRequest,
        imageFiles: Map<String, ByteArray>
    ): HttpResponse {
        // preparePost returns an HttpStatement, and execute() without a block runs it and returns
        // the response, the same outcome as client.post. This form appears only in the product
        // add, edit, price update, pin and unpin calls.
        return client.preparePost(Api.User.Business.FinancialYear.Product.AddProduct()) {
            accept(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            // No contentType call, because the multipart content supplies its own type and
            // boundary; inside the form the JSON payload is appended before any image part.
            setBody(MultiPartFormDataContent(formData {
                appendProductForm(productData)
                // Only images whose token appears in productData.images and has bytes in
                // imageFiles become parts; other map entries are ignored.
                appendProductImages(productData, imageFiles)
            }))
        }.execute()
    }

    /**
     * Builds the same multipart body as addProduct through the same two helpers, so a change to
     * the form layout in those helpers applies to both add and edit.
     */
    suspend fun editProduct(
        businessId: Long,
        financialYearId: Long,
        productData: ProductOperationRequest,
        imageFiles: Map<String, ByteArray>
    ): HttpResponse {
        return client.preparePost(Api.User.Business.FinancialYear.Product.EditProduct()) {
            accept(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(MultiPartFormDataContent(formData {
                appendProductForm(productData)
                appendProductImages(productData, imageFiles)
            }))
        }.execute()
    }

    /**
     * Bulk price update sent as JSON through preparePost and execute; the whole
     * ProductBulkPriceUpdateRequest goes out in one post.
     */
    suspend fun updateProductPrices(
        businessId: Long,
        financialYearId: Long,
        request: ProductBulkPriceUpdateRequest
    ): HttpResponse {
        return client.preparePost(Api.User.Business.FinancialYear.Product.UpdatePrice()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }.execute()
    }

    /**
     * Pins the product named by ProductIdRequest; unpinProduct below is identical except for its
     * resource.
     */
    suspend fun pinProduct(
        businessId: Long,
        financialYearId: Long,
        request: ProductIdRequest
    ): HttpResponse {
        return client.preparePost(Api.User.Business.FinancialYear.Product.PinProduct()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }.execute()
    }

    /**
     * Same statement-and-execute form as pinProduct, aimed at UnpinProduct.
     */
    suspend fun unpinProduct(
        businessId: Long,
        financialYearId: Long,
        request: ProductIdRequest
    ): HttpResponse {
        return client.preparePost(Api.User.Business.FinancialYear.Product.UnpinProduct()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }.execute()
    }

    // Product endpoints: showing, hiding, detail, operation data and transaction list.
    // Each method builds a POST request with business and financial year headers
    // and a request body, then executes it.
    // --- Product Management ---

    suspend fun showProducts(
        businessId: Long,
        financialYearId: Long,
        request: ProductMultiIdRequest
    ): HttpResponse {
        // Posts the listed ids to ShowProduct; the ids are not checked or deduplicated in this
        // function.
        return client.post(Api.User.Business.FinancialYear.Product.ShowProduct()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    /**
     * Counterpart of showProducts with the same request type and headers, aimed at HideProduct.
     */
    suspend fun hideProducts(
        businessId: Long,
        financialYearId: Long,
        request: ProductMultiIdRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Product.HideProduct()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    /**
     * Detail read for one product; getProductOperationData below sends the same ProductIdRequest
     * to a different resource.
     */
    suspend fun getProductDetail(
        businessId: Long,
        financialYearId: Long,
        productIdRequest: ProductIdRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Product.ProductDetails()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(productIdRequest)
        }
    }

    /**
     * Posts ProductIdRequest to ProductOperationData without any timeout change, unlike the print
     * calls.
     */
    suspend fun getProductOperationData(
        businessId: Long,
        financialYearId: Long,
        productIdRequest: ProductIdRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Product.ProductOperationData()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(productIdRequest)
        }
    }

    /**
     * Lists a product's transactions with ProductTransactionListRequest; the Excel export below
     * reuses this request type, while printing needs ProductTransactionListPrintRequest.
     */
    suspend fun getProductTransactionList(
        businessId: Long,
        financialYearId: Long,
        request: ProductTransactionListRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Product.ProductTransactionList()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    /**
     * Uses the named resource argument of post, which changes nothing about the request; the print
     * request type differs from the export's plain list request.
     */
    suspend fun getProductTransactionPrintData(
        businessId: Long,
        financialYearId: Long,
        request: ProductTransactionListPrintRequest,
    ) = client.post(
        resource = Api.User.Business.FinancialYear.Product.ProductTransactionListPrint(),
    ) {
        longRunningTimeout()
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    /**
     * Export with the long-running timeout; the body is the same ProductTransactionListRequest
     * used for the on-screen list.
     */
    suspend fun getProductTransactionExportExcelData(
        businessId: Long,
        financialYearId: Long,
        request: ProductTransactionListRequest,
    ) = client.post(
        resource = Api.User.Business.FinancialYear.Product.ProductTransactionListExportExcel(),
    ) {
        longRunningTimeout()
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    /**
     * Lists the customers and vendors tied to a product without the long-running timeout, unlike
     * its print and export variants.
     */
    suspend fun getProductCustomerVendorList(
        businessId: Long,
        financialYearId: Long,
        request: ProductCustomerVendorListRequest,
    ) = client.post(
        resource = Api.User.Business.FinancialYear.Product.ProductCustomerVendorList(),
    ) {
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    /**
     * Print variant with its own print request type and the long-running timeout.
     */
    suspend fun getProductCustomerVendorPrintData(
        businessId: Long,
        financialYearId: Long,
        request: ProductCustomerVendorListPrintRequest,
    ) = client.post(
        resource = Api.User.Business.FinancialYear.Product.ProductCustomerVendorListPrint(),
    ) {
        longRunningTimeout()
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    // Product export and draft list requests, each posting a resource with business
    // and financial year headers and a JSON body.
    suspend fun getProductCustomerVendorExportExcelData(
        businessId: Long,
        financialYearId: Long,
        request: ProductCustomerVendorListRequest
    ) = client.post(Api.User.Business.FinancialYear.Product.ProductCustomerVendorListExportExcel()) {
        // The explicit type argument on setBody names the same type the compiler would infer from
        // request, so the recorded body type is unchanged; the export reuses the plain
        // ProductCustomerVendorListRequest.
        longRunningTimeout()
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody<ProductCustomerVendorListRequest>(request)
    }

    /**
     * Draft list read with no timeout change; the explicit setBody type matches the parameter
     * type.
     */
    suspend fun getProductDraftList(
        businessId: Long,
        financialYearId: Long,
        request: ProductDraftListRequest
    ) = client.post(Api.User.Business.FinancialYear.Product.ProductDraftList()) {
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody<ProductDraftListRequest>(request)
    }

    /**
     * Draft print with its own print request type and the long-running timeout.
     */
    suspend fun getProductDraftPrintData(
        businessId: Long,
        financialYearId: Long,
        request: ProductDraftListPrintRequest
    ) = client.post(Api.User.Business.FinancialYear.Product.ProductDraftListPrint()) {
        longRunningTimeout()
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody<ProductDraftListPrintRequest>(request)
    }

    /**
     * Draft export sends the plain ProductDraftListRequest, the same type the draft list takes.
     */
    suspend fun getProductDraftExportExcelData(
        businessId: Long,
        financialYearId: Long,
        request: ProductDraftListRequest
    ) = client.post(Api.User.Business.FinancialYear.Product.ProductDraftListExportExcel()) {
        longRunningTimeout()
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody<ProductDraftListRequest>(request)
    }

    /*
     * POST calls that send product-other requests for a business and financial year
     * and return the raw responses.
     */
    suspend fun getProductOtherAccountList(
        businessId: Long, financialYearId: Long, request: ProductOtherAccountListRequest
    ): HttpResponse = client.post(Product.ProductOtherAccountList()) {
        // Product here is the imported Api.User.Business.FinancialYear.Product, so these short
        // names point into the same resource tree as the fully qualified calls above.
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    suspend fun getProductOtherList(
        businessId: Long,
        financialYearId: Long,
        request: ProductOtherListRequest
    ): HttpResponse =
        client.post(Product.ProductOtherList()) {
            // Lists product other entries with ProductOtherListRequest, which the Excel export
            // below reuses.
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    suspend fun getProductOtherPrintData(
        businessId: Long,
        financialYearId: Long,
        request: ProductOtherListPrintRequest
    ): HttpResponse = client.post(Product.ProductOtherListPrint()) {
        // Print call for the same list, with ProductOtherListPrintRequest and the long-running
        // timeout.
        longRunningTimeout()
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    suspend fun getProductOtherExportExcelData(
        businessId: Long,
        financialYearId: Long,
        request: ProductOtherListRequest
    ): HttpResponse = client.post(Product.ProductOtherListExportExcel()) {
        // Excel export that sends the plain list request with the long-running timeout.
        longRunningTimeout()
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    /**
     * Keeps the resource in a local before posting; the request is the same as passing the
     * resource inline.
     */
    suspend fun getProductViewExportExcelData(businessId: Long, financialYearId: Long, request: ProductViewExportExcelRequest): HttpResponse {
        val resource = Api.User.Business.FinancialYear.Product.ProductViewExportExcel()
        return client.post(resource) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    /**
     * Bodyless read of product units that still declares a JSON content type; the result depends
     * only on the two headers.
     */
    suspend fun getProductUnits(businessId: Long, financialYearId: Long): HttpResponse {
        val resource = Api.User.Business.FinancialYear.Product.ProductUnitList()
        return client.post(resource) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }
    }

    /**
     * Lists contacts from ContactListRequest, the contact counterpart of getProductData.
     */
    suspend fun getContactData(businessId: Long, financialYearId: Long, contactListRequest: ContactListRequest): HttpResponse {
        val resource = Api.User.Business.FinancialYear.Contact.ContactList()
        return client.post(resource) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(contactListRequest)
        }
    }

    /**
     * Reads one contact item by ContactIdRequest; pin, unpin, detail and operation data below send
     * the same type to other resources.
     */
    suspend fun getContactItem(businessId: Long, financialYearId: Long, request: ContactIdRequest): HttpResponse {
        val resource = Api.User.Business.FinancialYear.Contact.GetContactItem()
        return client.post(resource) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    /**
     * Print call taking ContactListPrintRequest, with the long-running timeout.
     */
    suspend fun getContactPrintData(businessId: Long, financialYearId: Long, contactListPrintRequest: ContactListPrintRequest): HttpResponse {
        val resource = Api.User.Business.FinancialYear.Contact.ContactListPrint()
        return client.post(resource) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(contactListPrintRequest)
        }
    }

    /**
     * Excel export that reuses ContactListPrintRequest, so print and export accept the same
     * request object.
     */
    suspend fun getContactExportExcelData(
        businessId: Long,
        financialYearId: Long,
        contactListPrintRequest: ContactListPrintRequest
    ): HttpResponse = client.post(
        Api.User.Business.FinancialYear.Contact.ContactListExportExcel()
    ) {
        longRunningTimeout()
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(contactListPrintRequest)
    }

    /**
     * Bodyless shareholder list read from the Shareholder group; editShareholders below posts to
     * the sibling resource.
     */
    suspend fun getShareholderList(
        businessId: Long,
        financialYearId: Long
    ): HttpResponse = client.post(
        Api.User.Business.FinancialYear.Shareholder.ShareholderList()
    ) {
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
    }

    /**
     * Sends EditShareholderRequest as the body to EditShareholder, with JSON declared both ways.
     */
    suspend fun editShareholders(
        businessId: Long,
        financialYearId: Long,
        request: EditShareholderRequest
    ): HttpResponse = client.post(
        Api.User.Business.FinancialYear.Shareholder.EditShareholder()
    ) {
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    /**
     * Deletes contacts in bulk through ContactMultiIdRequest, the same type that showContacts and
     * hideContacts send.
     */
    suspend fun deleteContact(
        businessId: Long,
        financialYearId: Long,
        contactMultiIdRequest: ContactMultiIdRequest
    ): HttpResponse = client.post(
        Api.User.Business.FinancialYear.Contact.DeleteContact()
    ) {
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(contactMultiIdRequest)
    }

    /**
     * Posts ContactMergeTransactionsRequest to MergeContactTransactions; which contacts are
     * involved is defined entirely by that body.
     */
    suspend fun mergeContactTransactions(
        businessId: Long,
        financialYearId: Long,
        request: ContactMergeTransactionsRequest
    ): HttpResponse = client.post(
        Api.User.Business.FinancialYear.Contact.MergeContactTransactions()
    ) {
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    // Contact endpoints (pin, unpin, show, hide and add), each posting to its
    // resource with the business and financial year ids in headers and a JSON
    // request body.
    suspend fun pinContact(
        businessId: Long,
        financialYearId: Long,
        request: ContactIdRequest
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Contact.PinContact()) {
            // The split contentType call is only line layout; pin, unpin, show, hide and add below
            // all share this form.
            accept(ContentType.Application.Json)
            contentType(
                ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    /**
     * Unpins a contact by id; note that the resource is spelled UnPinContact.
     */
    suspend fun unpinContact(
        businessId: Long,
        financialYearId: Long,
        request: ContactIdRequest
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Contact.UnPinContact()) {
            accept(ContentType.Application.Json)
            contentType(
                ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    /**
     * Shows several contacts at once from ContactMultiIdRequest.
     */
    suspend fun showContacts(
        businessId: Long,
        financialYearId: Long,
        request: ContactMultiIdRequest
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Contact.ShowContact()) {
            accept(ContentType.Application.Json)
            contentType(
                ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    /**
     * Hides several contacts, mirroring showContacts with the same request type.
     */
    suspend fun hideContacts(
        businessId: Long,
        financialYearId: Long,
        request: ContactMultiIdRequest
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Contact.HideContact()) {
            accept(ContentType.Application.Json)
            contentType(
                ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    /**
     * Adds a contact from ContactOperationRequest; editContact below sends the same type, so the
     * resource alone decides between add and edit.
     */
    suspend fun addContact(
        businessId: Long,
        financialYearId: Long,
        contactData: ContactOperationRequest
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Contact.AddContact()) {
            accept(ContentType.Application.Json)
            contentType(
                ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(contactData)
        }

    /**
     * setBody is called before the headers here; since nothing is sent until the block returns,
     * the result matches the functions that set headers first.
     */
    suspend fun getContactTransactionList(
        businessId: Long,
        financialYearId: Long,
        request: ContactTransactionListRequest
    ): HttpResponse {
        return client.post(
            resource = Api.User.Business.FinancialYear.Contact.ContactTransactionList()
        ) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            setBody(request)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }
    }

    /**
     * Print version with ContactTransactionListPrintRequest and the long-running timeout.
     */
    suspend fun getContactTransactionPrintData(
        businessId: Long,
        financialYearId: Long,
        request: ContactTransactionListPrintRequest
    ): HttpResponse {
        return client.post(
            resource = Api.User.Business.FinancialYear.Contact.ContactTransactionListPrint()
        ) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            setBody(request)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }
    }

    /**
     * Reads contact details by ContactIdRequest, with the same body-first ordering.
     */
    suspend fun getContactDetail(
        businessId: Long,
        financialYearId: Long,
        contactIdRequest: ContactIdRequest
    ): HttpResponse {
        return client.post(
            resource = Api.User.Business.FinancialYear.Contact.ContactDetails()
        ) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            setBody(contactIdRequest)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }
    }

    /**
     * Edits a contact with the same ContactOperationRequest type that addContact posts.
     */
    suspend fun editContact(
        businessId: Long,
        financialYearId: Long,
        contactData: ContactOperationRequest
    ): HttpResponse {
        return client.post(
            resource = Api.User.Business.FinancialYear.Contact.EditContact()
        ) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            setBody(contactData)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }
    }

    /**
     * Reads contact operation data by ContactIdRequest.
     */
    suspend fun getContactOperationData(
        businessId: Long,
        financialYearId: Long,
        contactIdRequest: ContactIdRequest
    ): HttpResponse {
        return client.post(
            resource = Api.User.Business.FinancialYear.Contact.ContactOperationData()
        ) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            setBody(contactIdRequest)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }
    }

    // Requests on the business API's contact transactions: list Excel export, details list,
    // details print data and details Excel export. Each one posts to its resource route with the
    // business and financial year ids as headers and the request object as a JSON body.
        companion object {
            /**
             * Only the four contact transaction functions just below read these constants; every
             * other function spells the same header names as literals, so renaming a header means
             * changing both places.
             */
            private const val BUSINESS_ID_HEADER = "BusinessId"
            private const val FINANCIAL_ID_HEADER = "FinancialId"
        }

    /**
     * Uses the same ContactTransactionListRequest as getContactTransactionList but posts to the
     * details resource, and without the long-running timeout.
     */
    suspend fun getContactTransactionDetailsList(businessId: Long, financialYearId: Long, request: ContactTransactionListRequest): HttpResponse {
            return client.post(Api.User.Business.FinancialYear.Contact.ContactTransactionDetailsList()) {
                accept(ContentType.Application.Json)
                contentType(ContentType.Application.Json)
                header(BUSINESS_ID_HEADER, businessId)
                header(FINANCIAL_ID_HEADER, financialYearId)
                setBody(request)
            }
        }

        /**
         * Details print, sharing ContactTransactionListPrintRequest with
         * getContactTransactionPrintData.
         */
        suspend fun getContactTransactionDetailsPrintData(
            businessId: Long,
            financialYearId: Long,
            request: ContactTransactionListPrintRequest,
        ): HttpResponse {
            return client.post(Api.User.Business.FinancialYear.Contact.ContactTransactionDetailsListPrint()) {
                longRunningTimeout()
                accept(ContentType.Application.Json)
                contentType(ContentType.Application.Json)
                header(BUSINESS_ID_HEADER, businessId)
                header(FINANCIAL_ID_HEADER, financialYearId)
                setBody(request)
            }
        }

        /**
         * Details export that sends the plain list request with the long-running timeout.
         */
        suspend fun getContactTransactionDetailsExportExcelData(
            businessId: Long,
            financialYearId: Long,
            request: ContactTransactionListRequest,
        ): HttpResponse {
            return client.post(Api.User.Business.FinancialYear.Contact.ContactTransactionDetailsListExportExcel()) {
                longRunningTimeout()
                accept(ContentType.Application.Json)
                contentType(ContentType.Application.Json)
                header(BUSINESS_ID_HEADER, businessId)
                header(FINANCIAL_ID_HEADER, financialYearId)
                setBody(request)
            }
        }

        /**
         * Exports the non-detail contact transaction list; it sits among the detail functions but
         * targets ContactTransactionListExportExcel.
         */
        suspend fun getContactTransactionExportExcelData(
            businessId: Long,
            financialYearId: Long,
            request: ContactTransactionListRequest,
        ): HttpResponse {
            return client.post(Api.User.Business.FinancialYear.Contact.ContactTransactionListExportExcel()) {
                longRunningTimeout()
                accept(ContentType.Application.Json)
                contentType(ContentType.Application.Json)
                header(BUSINESS_ID_HEADER, businessId)
                header(FINANCIAL_ID_HEADER, financialYearId)
                setBody(request)
            }
        }

    /**
     * Lists products traded with a contact; no timeout change, unlike its print and export.
     */
    suspend fun getContactProductTradeList(
        businessId: Long,
        financialYearId: Long,
        request: ContactProductTradeListRequest
    ) = client.post(Api.User.Business.FinancialYear.Contact.ContactProductTradeList()) {
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    /**
     * Print variant with its own print request type and the long-running timeout.
     */
    suspend fun getContactProductTradePrintData(
        businessId: Long,
        financialYearId: Long,
        request: ContactProductTradeListPrintRequest
    ) = client.post(Api.User.Business.FinancialYear.Contact.ContactProductTradeListPrint()) {
        longRunningTimeout()
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    /**
     * Export that reuses the plain ContactProductTradeListRequest from the list call.
     */
    suspend fun getContactProductTradeExportExcelData(
        businessId: Long,
        financialYearId: Long,
        request: ContactProductTradeListRequest
    ) = client.post(Api.User.Business.FinancialYear.Contact.ContactProductTradeListExportExcel()) {
        longRunningTimeout()
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    /**
     * Contact draft list read with ContactDraftListRequest, which the draft export also takes.
     */
    suspend fun getContactDraftList(
        businessId: Long,
        financialYearId: Long,
        request: ContactDraftListRequest
    ) = client.post(Api.User.Business.FinancialYear.Contact.ContactDraftList()) {
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    /**
     * Draft export with the plain list request and the long-running timeout.
     */
    suspend fun getContactDraftExportExcelData(
        businessId: Long,
        financialYearId: Long,
        request: ContactDraftListRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Contact.ContactDraftListExportExcel()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    /**
     * Draft print with ContactDraftListPrintRequest and the long-running timeout.
     */
    suspend fun getContactDraftPrintData(
        businessId: Long, financialYearId: Long, request: ContactDraftListPrintRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Contact.ContactDraftListPrint()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    /**
     * Lists contact other entries with ContactOtherListRequest, the type the export below reuses.
     */
    suspend fun getContactOtherList(
        businessId: Long,
        financialYearId: Long,
        request: ContactOtherListRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Contact.ContactOtherList()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    /**
     * Posts ContactOtherAccountListRequest to ContactOtherAccountList, without a timeout change.
     */
    suspend fun getContactOtherAccountList(
        businessId: Long, financialYearId: Long, request: ContactOtherAccountListRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Contact.ContactOtherAccountList()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    /**
     * Print call with ContactOtherListPrintRequest and the long-running timeout.
     */
    suspend fun getContactOtherPrintData(
        businessId: Long,
        financialYearId: Long,
        request: ContactOtherListPrintRequest
    ) =
        client.post(Api.User.Business.FinancialYear.Contact.ContactOtherListPrint()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    /**
     * Export that sends the plain ContactOtherListRequest with the long-running timeout.
     */
    suspend fun getContactOtherExportExcelData(
        businessId: Long,
        financialYearId: Long,
        request: ContactOtherListRequest
    ) =
        client.post(Api.User.Business.FinancialYear.Contact.ContactOtherListExportExcel()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    /**
     * Exports a contact view using its own ContactViewExportExcelRequest type, with the
     * long-running timeout.
     */
    suspend fun getContactViewExportExcelData(
        businessId: Long,
        financialYearId: Long,
        request: ContactViewExportExcelRequest
    ) =
        client.post(Api.User.Business.FinancialYear.Contact.ContactViewExportExcel()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    /**
     * Lists product prices from the ProductPrice group with ProductPriceListRequest.
     */
    suspend fun getProductPriceList(
        businessId: Long,
        financialYearId: Long,
        productPriceListRequest: ProductPriceListRequest
    ) =
        client.post(Api.User.Business.FinancialYear.ProductPrice.ProductPriceList()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(productPriceListRequest)
        }

    // ── Product price ──────────────────────────────────────────────────────────

    suspend fun getProductPriceItem(businessId: Long, financialYearId: Long, request: ProductPriceIdRequest): HttpResponse =
        client.post(Api.User.Business.FinancialYear.ProductPrice.GetProductPriceItem()) {
            // Reads one price by ProductPriceIdRequest, the same type deleteProductPrice sends.
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    /**
     * Adds a price from ProductPriceOperationRequest; editProductPrice posts the same type to
     * EditProductPrice.
     */
    suspend fun addProductPrice(businessId: Long, financialYearId: Long, request: ProductPriceOperationRequest): HttpResponse =
        client.post(Api.User.Business.FinancialYear.ProductPrice.AddProductPrice()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    /**
     * Edit counterpart of addProductPrice; only the resource differs.
     */
    suspend fun editProductPrice(businessId: Long, financialYearId: Long, request: ProductPriceOperationRequest): HttpResponse =
        client.post(Api.User.Business.FinancialYear.ProductPrice.EditProductPrice()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    /**
     * Deletes a price by ProductPriceIdRequest; the id is not checked in this function.
     */
    suspend fun deleteProductPrice(businessId: Long, financialYearId: Long, request: ProductPriceIdRequest): HttpResponse =
        client.post(Api.User.Business.FinancialYear.ProductPrice.DeleteProductPrice()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    // ── Group ──────────────────────────────────────────────────────────────────

    suspend fun getGroupData(
        businessId: Long,
        financialYearId: Long,
        groupListRequest: GroupListRequest,
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Group.GroupList()) {
            // Lists groups from GroupListRequest in the Group resource group.
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(groupListRequest)
        }

    /**
     * GroupIdRequest is shared by item, detail, operation data and delete, so only the resource
     * tells these reads and the delete apart.
     */
    suspend fun getGroupItem(businessId: Long, financialYearId: Long, request: GroupIdRequest) = client.post(Api.User.Business.FinancialYear.Group.GetGroupItem()) {
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    /**
     * addGroup and editGroup both send GroupOperationRequest, differing only in the resource.
     */
    suspend fun addGroup(businessId: Long, financialYearId: Long, request: GroupOperationRequest) = client.post(Api.User.Business.FinancialYear.Group.AddGroup()) {
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    /**
     * Edit counterpart of addGroup.
     */
    suspend fun editGroup(businessId: Long, financialYearId: Long, request: GroupOperationRequest) = client.post(Api.User.Business.FinancialYear.Group.EditGroup()) {
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    /**
     * Detail read for one group by GroupIdRequest.
     */
    suspend fun getGroupDetail(businessId: Long, financialYearId: Long, request: GroupIdRequest) = client.post(Api.User.Business.FinancialYear.Group.GroupDetails()) {
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    /**
     * Operation data read for one group by GroupIdRequest.
     */
    suspend fun getGroupOperationData(businessId: Long, financialYearId: Long, request: GroupIdRequest) = client.post(Api.User.Business.FinancialYear.Group.GroupOperationData()) {
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    // Request functions for deleting a group, listing, adding and deleting
    // descriptions, and fetching source data. Each one posts JSON to a resource
    // endpoint with the business and financial year ids as headers.
    suspend fun deleteGroup(
        businessId: Long,
        financialYearId: Long,
        request: GroupIdRequest
    ): HttpResponse {
        // Deletes a group by GroupIdRequest; the blank lines inside the block are layout only.
        return client.post(
            Api.User.Business.FinancialYear.Group.DeleteGroup()
        ) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)

            header("BusinessId", businessId)
            header("FinancialId", financialYearId)

            setBody(request)
        }
    }

    /**
     * Lists descriptions from DescriptionListRequest.
     */
    suspend fun getDescriptionList(
        businessId: Long,
        financialYearId: Long,
        request: DescriptionListRequest
    ): HttpResponse {
        return client.post(
            Api.User.Business.FinancialYear.Description.DescriptionList()
        ) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)

            header("BusinessId", businessId)
            header("FinancialId", financialYearId)

            setBody(request)
        }
    }

    /**
     * Adds a description from DescriptionOperationRequest.
     */
    suspend fun addDescription(
        businessId: Long,
        financialYearId: Long,
        request: DescriptionOperationRequest
    ): HttpResponse {
        return client.post(
            Api.User.Business.FinancialYear.Description.AddDescription()
        ) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)

            header("BusinessId", businessId)
            header("FinancialId", financialYearId)

            setBody(request)
        }
    }

    /**
     * Deletes a description by DescriptionIdRequest.
     */
    suspend fun deleteDescription(
        businessId: Long,
        financialYearId: Long,
        request: DescriptionIdRequest
    ): HttpResponse {
        return client.post(
            Api.User.Business.FinancialYear.Description.DeleteDescription()
        ) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)

            header("BusinessId", businessId)
            header("FinancialId", financialYearId)

            setBody(request)
        }
    }

    /**
     * Lists sources from SourceListRequest.
     */
    suspend fun getSourceData(
        businessId: Long,
        financialYearId: Long,
        sourceListRequest: SourceListRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Source.SourceList()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)

            header("BusinessId", businessId)
            header("FinancialId", financialYearId)

            setBody(sourceListRequest)
        }
    }

    // Get source transaction list
    suspend fun getSourceTransactionList(
        businessId: Long,
        financialYearId: Long,
        request: SourceTransactionListRequest
    ): HttpResponse {
        // The list and the Excel export below share SourceTransactionListRequest; only printing
        // needs a separate request type.
        return client.post(Api.User.Business.FinancialYear.Source.SourceTransactionList()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    // Get source transaction print data (uses the long-running timeout)
    suspend fun getSourceTransactionPrintData(
        businessId: Long,
        financialYearId: Long,
        request: SourceTransactionListPrintRequest
    ): HttpResponse {
        // Print takes SourceTransactionListPrintRequest.
        return client.post(Api.User.Business.FinancialYear.Source.SourceTransactionListPrint()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    // Download source transaction list excel data (uses the long-running timeout)
    suspend fun getSourceTransactionExportExcelData(
        businessId: Long,
        financialYearId: Long,
        request: SourceTransactionListRequest
    ): HttpResponse {
        // Export sends the same list request as the on-screen source transaction list.
        return client.post(Api.User.Business.FinancialYear.Source.SourceTransactionListExportExcel()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    // Profit & Loss report
    suspend fun getProfitLossReport(
        businessId: Long,
        financialYearId: Long,
        request: ProfitLossReportRequest
    ): HttpResponse {
        // Unlike its print and export variants, the on-screen profit and loss report does not call
        // longRunningTimeout; the balance sheet report follows the same split.
        return client.post(Api.User.Business.FinancialYear.Report.ProfitLoss()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    // Report requests post a JSON body scoped to a business and financial year
    // and return the raw HTTP response.
    suspend fun getUserLogData(
        businessId: Long,
        financialYearId: Long,
        request: UserLogListRequest
    ): HttpResponse {
        // User log list from the Report group, sent with UserLogListRequest and no timeout change.
        return client.post(Api.User.Business.FinancialYear.Report.UserLogList()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun getProfitLossReportPrintData(
        businessId: Long,
        financialYearId: Long,
        request: ProfitLossReportPrintRequest
    ): HttpResponse {
        // Profit and loss print with its own print request type.
        return client.post(Api.User.Business.FinancialYear.Report.ProfitLossPrint()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun getProfitLossReportExportExcelData(
        businessId: Long,
        financialYearId: Long,
        request: ProfitLossReportExportExcelRequest
    ): HttpResponse {
        // Profit and loss Excel export with its own export request type.
        return client.post(Api.User.Business.FinancialYear.Report.ProfitLossExportExcel()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun getBalanceSheetReport(
        businessId: Long,
        financialYearId: Long,
        request: BalanceSheetReportRequest
    ): HttpResponse {
        // On-screen balance sheet, sent without the long-running timeout.
        return client.post(Api.User.Business.FinancialYear.Report.BalanceSheet()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun getBalanceSheetReportPrintData(
        businessId: Long,
        financialYearId: Long,
        request: BalanceSheetReportPrintRequest
    ): HttpResponse {
        // Balance sheet print with the long-running timeout.
        return client.post(Api.User.Business.FinancialYear.Report.BalanceSheetPrint()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun getBalanceSheetReportExportExcelData(
        businessId: Long,
        financialYearId: Long,
        request: BalanceSheetReportExportExcelRequest
    ): HttpResponse {
        // Balance sheet Excel export with the long-running timeout.
        return client.post(Api.User.Business.FinancialYear.Report.BalanceSheetExportExcel()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun getInventoryReport(
        businessId: Long,
        financialYearId: Long,
        request: InventoryReportRequest
    ): HttpResponse {
        // Unlike profit and loss and balance sheet, the on-screen inventory report also calls
        // longRunningTimeout.
        return client.post(Api.User.Business.FinancialYear.Report.Inventory()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun getInventoryReportPrintData(
        businessId: Long,
        financialYearId: Long,
        request: InventoryReportPrintRequest
    ): HttpResponse {
        // Inventory print with its own print request type.
        return client.post(Api.User.Business.FinancialYear.Report.InventoryPrint()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun getInventoryReportExportExcelData(
        businessId: Long,
        financialYearId: Long,
        request: InventoryReportExportExcelRequest
    ): HttpResponse = client.post(Api.User.Business.FinancialYear.Report.InventoryExportExcel()) {
        // Inventory Excel export, expression-bodied but otherwise built like the two calls above.
        longRunningTimeout()
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    /**
     * The when must be exhaustive over ProductTradeReportType, so adding a value stops compilation
     * until it has a branch. SALES posts to SalesByProduct and PURCHASES to PurchasesByProduct;
     * both branches get the same shared setup and the same body.
     */
    suspend fun getProductTradeReport(
        businessId: Long,
        financialYearId: Long,
        reportType: ProductTradeReportType,
        request: ProductTradeReportRequest
    ): HttpResponse = when (reportType) {
        ProductTradeReportType.SALES -> client.post(Api.User.Business.FinancialYear.Report.SalesByProduct()) {
            configureProductTradeReportRequest(businessId, financialYearId)
            setBody(request)
        }

        ProductTradeReportType.PURCHASES -> client.post(
            Api.User.Business.FinancialYear.Report.PurchasesByProduct()
        ) {
            configureProductTradeReportRequest(businessId, financialYearId)
            setBody(request)
        }
    }

    /**
     * Same dispatch for print data: SALES goes to SalesByProductPrint, PURCHASES to
     * PurchasesByProductPrint.
     */
    suspend fun getProductTradeReportPrintData(
        businessId: Long,
        financialYearId: Long,
        reportType: ProductTradeReportType,
        request: ProductTradeReportPrintRequest
    ): HttpResponse = when (reportType) {
        ProductTradeReportType.SALES -> client.post(Api.User.Business.FinancialYear.Report.SalesByProductPrint()) {
            configureProductTradeReportRequest(businessId, financialYearId)
            setBody(request)
        }

        ProductTradeReportType.PURCHASES -> client.post(Api.User.Business.FinancialYear.Report.PurchasesByProductPrint()) {
            configureProductTradeReportRequest(businessId, financialYearId)
            setBody(request)
        }
    }

    /**
     * Excel export dispatch; the braces around each branch change nothing about the request.
     */
    suspend fun getProductTradeReportExportExcelData(
        businessId: Long,
        financialYearId: Long,
        reportType: ProductTradeReportType,
        request: ProductTradeReportExportExcelRequest
    ): HttpResponse = when (reportType) {
        ProductTradeReportType.SALES -> {
            client.post(
                Api.User.Business.FinancialYear.Report.SalesByProductExportExcel()
            ) {
                configureProductTradeReportRequest(businessId, financialYearId)
                setBody(request)
            }
        }

        ProductTradeReportType.PURCHASES -> {
            client.post(
                Api.User.Business.FinancialYear.Report.PurchasesByProductExportExcel()
            ) {
                configureProductTradeReportRequest(businessId, financialYearId)
                setBody(request)
            }
        }
    }

    /**
     * Dispatches on InvoiceTradeReportType, a separate type from ProductTradeReportType, though
     * both branches reuse the product trade setup helper.
     */
    suspend fun getInvoiceTradeReport(
        businessId: Long,
        financialYearId: Long,
        reportType: InvoiceTradeReportType,
        request: InvoiceTradeReportRequest
    ): HttpResponse = when (reportType) {
        InvoiceTradeReportType.SALES -> {
            client.post(Api.User.Business.FinancialYear.Report.SalesByInvoice()) {
                configureProductTradeReportRequest(businessId, financialYearId)
                setBody(request)
            }
        }

        InvoiceTradeReportType.PURCHASES -> {
            client.post(Api.User.Business.FinancialYear.Report.PurchasesByInvoice()) {
                configureProductTradeReportRequest(businessId, financialYearId)
                setBody(request)
            }
        }
    }

    /*
     * Invoice trade report and invoice summary requests.
     */
    suspend fun getInvoiceTradeReportPrintData(
        businessId: Long,
        financialYearId: Long,
        reportType: InvoiceTradeReportType,
        request: InvoiceTradeReportPrintRequest
    ): HttpResponse {
        // Each branch posts its own resource type so that its serializer is used for the URL
        return when (reportType) {
            // SALES picks SalesByInvoicePrint and PURCHASES PurchasesByInvoicePrint, each with the
            // same body.
            InvoiceTradeReportType.SALES -> client.post(Api.User.Business.FinancialYear.Report.SalesByInvoicePrint()) {
                configureProductTradeReportRequest(businessId, financialYearId)
                setBody(request)
            }
            InvoiceTradeReportType.PURCHASES -> client.post(Api.User.Business.FinancialYear.Report.PurchasesByInvoicePrint()) {
                configureProductTradeReportRequest(businessId, financialYearId)
                setBody(request)
            }
        }
    }

    /**
     * Export dispatch for invoice trade reports, again one resource per report type.
     */
    suspend fun getInvoiceTradeReportExportExcelData(
        businessId: Long,
        financialYearId: Long,
        reportType: InvoiceTradeReportType,
        request: InvoiceTradeReportExportExcelRequest
    ): HttpResponse {
        return when (reportType) {
            InvoiceTradeReportType.SALES -> client.post(Api.User.Business.FinancialYear.Report.SalesByInvoiceExportExcel()) {
                configureProductTradeReportRequest(businessId, financialYearId)
                setBody(request)
            }
            InvoiceTradeReportType.PURCHASES -> client.post(Api.User.Business.FinancialYear.Report.PurchasesByInvoiceExportExcel()) {
                configureProductTradeReportRequest(businessId, financialYearId)
                setBody(request)
            }
        }
    }

    /**
     * The invoice summary by contact also goes through configureProductTradeReportRequest, so it
     * gets the long-running timeout even for the on-screen report.
     */
    suspend fun getInvoiceSummaryByContact(
        businessId: Long,
        financialYearId: Long,
        request: InvoiceSummaryByContactRequest
    ): HttpResponse {
        val endpoint = Api.User.Business.FinancialYear.Report.InvoiceSummaryByContact()

        return client.post(endpoint) {
            configureProductTradeReportRequest(businessId, financialYearId)
            setBody(request)
        }
    }

    /**
     * Print variant sent through the same shared setup.
     */
    suspend fun getInvoiceSummaryByContactPrintData(
        businessId: Long,
        financialYearId: Long,
        request: InvoiceSummaryByContactPrintRequest,
    ) = client.post(
        resource = Api.User.Business.FinancialYear.Report.InvoiceSummaryByContactPrint()
    ) {
        configureProductTradeReportRequest(businessId, financialYearId)
        setBody(request)
    }

    /**
     * Export variant sent through the same shared setup.
     */
    suspend fun getInvoiceSummaryByContactExportExcelData(
        businessId: Long,
        financialYearId: Long,
        request: InvoiceSummaryByContactExportExcelRequest,
    ) = client.post(
        resource = Api.User.Business.FinancialYear.Report.InvoiceSummaryByContactExportExcel()
    ) {
        configureProductTradeReportRequest(businessId, financialYearId)
        setBody(request)
    }

    // Shared setup: long timeout, JSON in and out, business and financial year headers.
    private fun HttpRequestBuilder.configureProductTradeReportRequest(
        businessId: Long,
        financialYearId: Long,
    ) {
        // Used by every product trade, invoice trade and invoice summary call; the other report
        // functions repeat these lines inline, so changing this helper alters only those calls.
        longRunningTimeout()
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
    }

    /**
     * Debtors and creditors report, with the long-running timeout on the on-screen request too.
     */
    suspend fun getDebtorCreditorReport(
        businessId: Long,
        financialYearId: Long,
        request: DebtorCreditorReportRequest,
    ) = client.post(Api.User.Business.FinancialYear.Report.DebtorsCreditors()) {
        longRunningTimeout()
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    /**
     * Print variant with DebtorCreditorReportPrintRequest.
     */
    suspend fun getDebtorCreditorReportPrintData(
        businessId: Long,
        financialYearId: Long,
        request: DebtorCreditorReportPrintRequest,
    ) = client.post(
        resource = Api.User.Business.FinancialYear.Report.DebtorsCreditorsPrint()
    ) {
        longRunningTimeout()
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    /**
     * Export variant with DebtorCreditorReportExportExcelRequest.
     */
    suspend fun getDebtorCreditorReportExportExcelData(
        businessId: Long, financialYearId: Long, request: DebtorCreditorReportExportExcelRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Report.DebtorsCreditorsExportExcel()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    /**
     * Capital statement report, with the long-running timeout set.
     */
    suspend fun getCapitalStatementReport(
        businessId: Long, financialYearId: Long, request: CapitalStatementReportRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Report.CapitalStatement()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    /**
     * Capital statement print with its own request type.
     */
    suspend fun getCapitalStatementReportPrintData(
        businessId: Long, financialYearId: Long, request: CapitalStatementReportPrintRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Report.CapitalStatementPrint()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    /**
     * Capital statement Excel export with its own request type.
     */
    suspend fun getCapitalStatementReportExportExcelData(
        businessId: Long,
        financialYearId: Long,
        request: CapitalStatementReportExportExcelRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Report.CapitalStatementExportExcel()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    /*
     * Request calls for the journal, journal print, journal Excel export and
     * ledger reports, each posting a report request with business and financial
     * year headers and returning the raw HTTP response.
     */
    suspend fun getJournalReport(
        businessId: Long,
        financialYearId: Long,
        request: JournalReportRequest
    ): HttpResponse {
        // Journal report with the long-running timeout; print and export below each take their own
        // request type.
        return client.post(Api.User.Business.FinancialYear.Report.Journal()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    /**
     * Journal print request sent to JournalPrint.
     */
    suspend fun getJournalReportPrintData(
        businessId: Long,
        financialYearId: Long,
        request: JournalReportPrintRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Report.JournalPrint()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    /**
     * Journal Excel export sent to JournalExportExcel.
     */
    suspend fun getJournalReportExportExcelData(
        businessId: Long,
        financialYearId: Long,
        request: JournalReportExportExcelRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Report.JournalExportExcel()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    /**
     * Ledger report; LedgerReportRequest is also sent by the detail account review and trial
     * balance transaction reads further down.
     */
    suspend fun getLedgerReport(
        businessId: Long,
        financialYearId: Long,
        request: LedgerReportRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Report.Ledger()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    // Requests that fetch ledger and general ledger reports for a business and financial year.
    // These run with the long-running request timeout.
    suspend fun getLedgerReportPrintData(
        businessId: Long,
        financialYearId: Long,
        request: LedgerReportPrintRequest
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Report.LedgerPrint()) {
            // Ledger print; LedgerReportPrintRequest is shared with the detail account review and
            // trial balance transaction prints.
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    /**
     * Ledger export; LedgerReportExportExcelRequest is shared with the detail account review and
     * trial balance transaction exports.
     */
    suspend fun getLedgerReportExportExcelData(
        businessId: Long,
        financialYearId: Long,
        request: LedgerReportExportExcelRequest
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Report.LedgerExportExcel()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    /**
     * Fetches the account list for the general ledger with GeneralLedgerAccountListRequest.
     */
    suspend fun getGeneralLedgerAccounts(
        businessId: Long,
        financialYearId: Long,
        request: GeneralLedgerAccountListRequest
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Report.GeneralLedgerAccounts()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    /**
     * General ledger report with GeneralLedgerReportRequest.
     */
    suspend fun getGeneralLedgerReport(
        businessId: Long,
        financialYearId: Long,
        request: GeneralLedgerReportRequest
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Report.GeneralLedger()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    // Report request functions that post to the business financial-year report
    // endpoints and return the raw HTTP response.
    suspend fun getGeneralLedgerReportPrintData(
        businessId: Long,
        financialYearId: Long,
        request: GeneralLedgerReportPrintRequest,
    ): HttpResponse {
        // General ledger print with GeneralLedgerReportPrintRequest.
        return client.post(Api.User.Business.FinancialYear.Report.GeneralLedgerPrint()) {
            // Report requests use the long-running timeout.
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    /**
     * General ledger Excel export with its own request type.
     */
    suspend fun getGeneralLedgerReportExportExcelData(
        businessId: Long,
        financialYearId: Long,
        request: GeneralLedgerReportExportExcelRequest,
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Report.GeneralLedgerExportExcel()) {
            // Report requests use the long-running timeout.
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    /**
     * Reads the account list for the detail account review from
     * DetailAccountReviewAccountListRequest.
     */
    suspend fun getDetailAccountReviewAccounts(
        businessId: Long,
        financialYearId: Long,
        request: DetailAccountReviewAccountListRequest,
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Report.DetailAccountReviewAccounts()) {
            // Report requests use the long-running timeout.
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    /**
     * Sends a LedgerReportRequest, the same type getLedgerReport takes, but to the
     * DetailAccountReview resource.
     */
    suspend fun getDetailAccountReviewReport(
        businessId: Long,
        financialYearId: Long,
        request: LedgerReportRequest,
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Report.DetailAccountReview()) {
            // Report requests use the long-running timeout.
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    /*
     * Report endpoints that post a JSON request body and return the raw HTTP response.
     */
    suspend fun getTrialBalanceReport(
        businessId: Long,
        financialYearId: Long,
        request: TrialBalanceRequest
    ): HttpResponse {
        // Trial balance report with TrialBalanceRequest.
        return client.post(Api.User.Business.FinancialYear.Report.TrialBalance()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    /**
     * Trial balance print with TrialBalancePrintRequest.
     */
    suspend fun getTrialBalanceReportPrintData(
        businessId: Long,
        financialYearId: Long,
        request: TrialBalancePrintRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Report.TrialBalancePrint()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    /**
     * Detail account review print, reusing LedgerReportPrintRequest.
     */
    suspend fun getDetailAccountReviewReportPrintData(
        businessId: Long,
        financialYearId: Long,
        request: LedgerReportPrintRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Report.DetailAccountReviewPrint()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    /**
     * Detail account review export, reusing LedgerReportExportExcelRequest.
     */
    suspend fun getDetailAccountReviewReportExportExcelData(
        businessId: Long,
        financialYearId: Long,
        request: LedgerReportExportExcelRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Report.DetailAccountReviewExportExcel()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    /**
     * Trial balance Excel export with TrialBalanceExportExcelRequest.
     */
    suspend fun getTrialBalanceReportExportExcelData(
        businessId: Long,
        financialYearId: Long,
        request: TrialBalanceExportExcelRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Report.TrialBalanceExportExcel()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    /**
     * Trial balance transactions are requested with a LedgerReportRequest rather than a trial
     * balance type.
     */
    suspend fun getTrialBalanceTransactions(
        businessId: Long,
        financialYearId: Long,
        request: LedgerReportRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Report.TrialBalanceTransactions()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    /**
     * Print variant, reusing LedgerReportPrintRequest.
     */
    suspend fun getTrialBalanceTransactionsPrintData(
        businessId: Long,
        financialYearId: Long,
        request: LedgerReportPrintRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Report.TrialBalanceTransactionsPrint()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    /**
     * Export variant, reusing LedgerReportExportExcelRequest.
     */
    suspend fun getTrialBalanceTransactionsExportExcelData(
        businessId: Long,
        financialYearId: Long,
        request: LedgerReportExportExcelRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Report.TrialBalanceTransactionsExportExcel()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    /**
     * The three account review functions set the body before the content type and headers; the
     * order has no effect because the request is sent only after the block.
     */
    suspend fun getAccountReviewReport(
        businessId: Long,
        financialYearId: Long,
        request: AccountReviewRequest
    ) = client.post(Api.User.Business.FinancialYear.Report.AccountReview()) {
        longRunningTimeout()
        accept(ContentType.Application.Json)
        setBody(request)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
    }

    /**
     * Account review print with AccountReviewPrintRequest.
     */
    suspend fun getAccountReviewReportPrintData(
        businessId: Long,
        financialYearId: Long,
        request: AccountReviewPrintRequest
    ) = client.post(Api.User.Business.FinancialYear.Report.AccountReviewPrint()) {
        longRunningTimeout()
        accept(ContentType.Application.Json)
        setBody(request)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
    }

    /**
     * Account review Excel export with AccountReviewExportExcelRequest.
     */
    suspend fun getAccountReviewReportExportExcelData(
        businessId: Long,
        financialYearId: Long,
        request: AccountReviewExportExcelRequest
    ) = client.post(Api.User.Business.FinancialYear.Report.AccountReviewExportExcel()) {
        longRunningTimeout()
        accept(ContentType.Application.Json)
        setBody(request)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
    }

    /**
     * Posts DefaultSourceRequest to the Source group; getDefaultProject further down reads its
     * project counterpart without a body.
     */
    suspend fun getDefaultSource(
        businessId: Long,
        financialYearId: Long,
        request: DefaultSourceRequest
    ) = client.post(Api.User.Business.FinancialYear.Source.DefaultSource()) {
        accept(ContentType.Application.Json)
        setBody(request)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
    }

    /*
     * Source-related request methods (add, edit, detail, operation data and item).
     * Each method builds a POST request against a resource, accepts and sends JSON,
     * sets the business and financial year headers and a request body, then executes it.
     */
    // Source endpoints
    suspend fun addSource(
        businessId: Long,
        financialYearId: Long,
        request: SourceOperationRequest
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Source.AddSource()) {
            // Adds a source from SourceOperationRequest; editSource posts the same type.
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    suspend fun editSource(
        businessId: Long,
        financialYearId: Long,
        request: SourceOperationRequest
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Source.EditSource()) {
            // Edit counterpart of addSource; only the resource differs.
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    suspend fun getSourceDetail(
        businessId: Long,
        financialYearId: Long,
        request: SourceIdRequest
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Source.SourceDetails()) {
            // SourceIdRequest drives detail, operation data, item and delete, each at its own
            // resource.
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    suspend fun getSourceOperationData(
        businessId: Long,
        financialYearId: Long,
        request: SourceIdRequest
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Source.SourceOperationData()) {
            // Operation data read for one source.
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    suspend fun getSourceItem(
        businessId: Long,
        financialYearId: Long,
        request: SourceIdRequest
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Source.GetSourceItem()) {
            // Item read for one source.
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    suspend fun deleteSource(
        businessId: Long,
        financialYearId: Long,
        sourceIdRequest: SourceIdRequest
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Source.DeleteSource()) {
            // Deletes a source by SourceIdRequest.
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(sourceIdRequest)
        }

    suspend fun getProjectData(
        businessId: Long,
        financialYearId: Long,
        projectListRequest: ProjectListRequest
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Project.ProjectList()) {
            // Lists projects from ProjectListRequest.
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(projectListRequest)
        }

    suspend fun getProjectItem(
        businessId: Long,
        financialYearId: Long,
        request: ProjectIdRequest
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Project.GetProjectItem()) {
            // Item read for one project by ProjectIdRequest, the type detail, operation data and
            // delete also send.
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    suspend fun getDefaultProject(
        businessId: Long,
        financialYearId: Long
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Project.DefaultProject()) {
            // Bodyless read of the default project that still declares a JSON content type.
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }

    suspend fun addProject(
        businessId: Long,
        financialYearId: Long,
        request: ProjectOperationRequest
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Project.AddProject()) {
            // Adds a project from ProjectOperationRequest; editProject below sends the same type.
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    // POST endpoints for editing, reading and deleting projects, project operation data
    // and invoice listing. Each one builds a JSON request from the business and financial
    // year identifiers and a body, then executes it.
    suspend fun editProject(businessId: Long,financialYearId: Long,request: ProjectOperationRequest):HttpResponse{
        // Edit counterpart of addProject.
        return client.post(Api.User.Business.FinancialYear.Project.EditProject()){
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId",businessId)
            header("FinancialId",financialYearId)
            setBody(request)
        }
    }

    suspend fun getProjectDetail(businessId: Long,financialYearId: Long,request: ProjectIdRequest):HttpResponse{
        // Detail read for one project.
        return client.post(Api.User.Business.FinancialYear.Project.ProjectDetails()){
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId",businessId)
            header("FinancialId",financialYearId)
            setBody(request)
        }
    }

    suspend fun getProjectOperationData(businessId: Long,financialYearId: Long,request: ProjectIdRequest):HttpResponse{
        // Operation data read for one project.
        return client.post(Api.User.Business.FinancialYear.Project.ProjectOperationData()){
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId",businessId)
            header("FinancialId",financialYearId)
            setBody(request)
        }
    }

    suspend fun deleteProject(businessId: Long,financialYearId: Long,request: ProjectIdRequest):HttpResponse{
        // Deletes a project by ProjectIdRequest.
        return client.post(Api.User.Business.FinancialYear.Project.DeleteProject()){
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId",businessId)
            header("FinancialId",financialYearId)
            setBody(request)
        }
    }

    suspend fun getInvoiceData(businessId: Long,financialYearId: Long,invoiceListRequest: InvoiceListRequest):HttpResponse{
        // Lists invoices from InvoiceListRequest.
        return client.post(Api.User.Business.FinancialYear.Invoice.InvoiceList()){
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId",businessId)
            header("FinancialId",financialYearId)
            setBody(invoiceListRequest)
        }
    }

    // Requests that fetch invoice contact product lists, invoice details, invoice
    // operation data and preferences, and invoice product lists for a business and
    // financial year.
    suspend fun getContactProductInvoiceList(
        businessId: Long,
        financialYearId: Long,
        request: ContactProductInvoiceListRequest
    ): HttpResponse {
        // Posts ContactProductInvoiceListRequest to the Invoice group's contact product list.
        return client.post(
            resource = Api.User.Business.FinancialYear.Invoice.ContactProductInvoiceList()
        ) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun getInvoiceDetailData(
        businessId: Long,
        financialYearId: Long,
        invoiceIdRequest: InvoiceIdRequest
    ): HttpResponse {
        // Invoice details by InvoiceIdRequest; operation data and transaction summary below send
        // the same type.
        return client.post(
            resource = Api.User.Business.FinancialYear.Invoice.InvoiceDetails()
        ) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(invoiceIdRequest)
        }
    }

    suspend fun getInvoiceOperationData(
        businessId: Long,
        financialYearId: Long,
        invoiceIdRequest: InvoiceIdRequest
    ): HttpResponse {
        // Operation data for one invoice.
        return client.post(
            resource = Api.User.Business.FinancialYear.Invoice.InvoiceOperationData()
        ) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(invoiceIdRequest)
        }
    }

    suspend fun getInvoiceOperationPreferences(
        businessId: Long,
        financialYearId: Long
    ): HttpResponse {
        return client.post(
            resource = Api.User.Business.FinancialYear.Invoice.InvoiceOperationPreferences()
        ) {
            // Bodyless read that sets accept only, with no content type and no body.
            accept(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }
    }

    suspend fun getInvoiceProductListData(
        businessId: Long,
        financialYearId: Long,
        request: InvoiceProductListRequest
    ): HttpResponse {
        return client.post(
            resource = Api.User.Business.FinancialYear.Invoice.InvoiceProductList()
        ) {
            // Lists invoice products from InvoiceProductListRequest.
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun getInvoiceTransactionSummaryData(
        businessId: Long,
        financialYearId: Long,
        request: InvoiceIdRequest
    ): HttpResponse {
        // Transaction summary for one invoice by InvoiceIdRequest.
        return client.post(Api.User.Business.FinancialYear.Invoice.InvoiceTransactionSummary()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun addInvoice(
        businessId: Long,
        financialYearId: Long,
        request: AddInvoiceRequest
    ): HttpResponse {
        // Adds an invoice from AddInvoiceRequest; editing uses a different type,
        // EditInvoiceRequest.
        return client.post(Api.User.Business.FinancialYear.Invoice.AddInvoice()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun editInvoice(
        businessId: Long,
        financialYearId: Long,
        request: EditInvoiceRequest
    ): HttpResponse {
        // Edits an invoice from EditInvoiceRequest.
        return client.post(Api.User.Business.FinancialYear.Invoice.EditInvoice()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun getInvoicePrintData(
        businessId: Long,
        financialYearId: Long,
        invoiceListPrintRequest: InvoiceListPrintRequest
    ) = client.post(Api.User.Business.FinancialYear.Invoice.InvoiceListPrint()) {
        // Invoice list print with the long-running timeout.
        longRunningTimeout()
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(invoiceListPrintRequest)
    }

    /**
     * === Invoice Operations ===
     */

    suspend fun getInvoiceExportExcelData(
        businessId: Long,
        financialYearId: Long,
        invoiceListPrintRequest: InvoiceListPrintRequest
    ): HttpResponse = client.post(Api.User.Business.FinancialYear.Invoice.InvoiceListExportExcel()) {
        // Export reusing InvoiceListPrintRequest; headers and body come before accept and
        // contentType, which does not change the request.
        longRunningTimeout()
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(invoiceListPrintRequest)
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
    }

    suspend fun getPrintInvoicesData(
        businessId: Long,
        financialYearId: Long,
        request: PrintInvoiceRequest
    ): HttpResponse = client.post(Api.User.Business.FinancialYear.Invoice.PrintInvoices()) {
        // Prints the invoices selected by PrintInvoiceRequest, with the long-running timeout.
        longRunningTimeout()
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
    }

    suspend fun getPrintInvoiceAddressLabelsData(
        businessId: Long,
        financialYearId: Long,
        request: PrintInvoiceAddressLabelRequest
    ): HttpResponse = client.post(Api.User.Business.FinancialYear.Invoice.PrintInvoiceAddressLabels()) {
        // Prints address labels for invoices, with the long-running timeout.
        longRunningTimeout()
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
    }

    suspend fun deleteInvoice(
        businessId: Long,
        financialYearId: Long,
        invoiceMultiIdRequest: InvoiceMultiIdRequest
    ): HttpResponse = client.post(Api.User.Business.FinancialYear.Invoice.DeleteInvoice()) {
        // Deletes invoices in bulk by InvoiceMultiIdRequest.
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(invoiceMultiIdRequest)
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
    }

    suspend fun changeInvoiceCheckout(
        businessId: Long,
        financialYearId: Long,
        invoiceMultiIdBooleanRequest: InvoiceMultiIdBooleanRequest
    ): HttpResponse {
        // Checkout and return share InvoiceMultiIdBooleanRequest, so the resource is what
        // distinguishes the two operations.
        return client.post(Api.User.Business.FinancialYear.Invoice.ChangeInvoiceCheckout()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(invoiceMultiIdBooleanRequest)
        }
    }

    suspend fun changeInvoiceReturn(
        businessId: Long,
        financialYearId: Long,
        invoiceMultiIdBooleanRequest: InvoiceMultiIdBooleanRequest
    ): HttpResponse {
        // Return counterpart of changeInvoiceCheckout.
        return client.post(Api.User.Business.FinancialYear.Invoice.ChangeInvoiceReturn()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(invoiceMultiIdBooleanRequest)
        }
    }

    //CashFlow
    suspend fun getCashFlowData(
        direction: CashFlowDirection,
        businessId: Long,
        financialYearId: Long,
        cashFlowListRequest: CashFlowListRequest,
    ): HttpResponse {
        // The body sent is cashFlowListRequest.copy(direction = direction), so the direction
        // argument decides what is sent: a request built with one direction but called with the
        // other goes out with the argument's value.
        return client.post(Api.User.Business.FinancialYear.Payment.CashFlowList()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(cashFlowListRequest.copy(direction = direction))
        }
    }

    suspend fun getCashFlowDetailData(
        businessId: Long,
        financialYearId: Long,
        request: CashFlowDetailRequest,
    ): HttpResponse {
        // Cash flow details by CashFlowDetailRequest; operation data below sends the same type.
        return client.post(Api.User.Business.FinancialYear.Payment.CashFlowDetails()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    // Cash Flow

    suspend fun getCashFlowOperationData(
        businessId: Long,
        financialYearId: Long,
        request: CashFlowDetailRequest
    ): HttpResponse {
        // Operation data for one cash flow, built like getCashFlowDetailData.
        return client.post(Api.User.Business.FinancialYear.Payment.CashFlowOperationData()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun getCashFlowTransactionListData(
        businessId: Long,
        financialYearId: Long,
        request: CashFlowTransactionListRequest
    ): HttpResponse {
        // Lists transactions for a cash flow with CashFlowTransactionListRequest.
        return client.post(Api.User.Business.FinancialYear.Payment.CashFlowTransactionList()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    // Receive

    suspend fun addReceive(
        businessId: Long,
        financialYearId: Long,
        request: AddReceiveRequest
    ): HttpResponse {
        // Adds a receive through the Receive group, while the payment calls below use the Payment
        // group.
        return client.post(Api.User.Business.FinancialYear.Receive.AddReceive()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun editReceive(
        businessId: Long,
        financialYearId: Long,
        request: EditReceiveRequest
    ): HttpResponse {
        // Edits a receive from EditReceiveRequest.
        return client.post(Api.User.Business.FinancialYear.Receive.EditReceive()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    // Payment

    suspend fun addPayment(
        businessId: Long,
        financialYearId: Long,
        request: AddPaymentRequest
    ): HttpResponse {
        // Adds a payment from AddPaymentRequest.
        return client.post(Api.User.Business.FinancialYear.Payment.AddPayment()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun editPayment(
        businessId: Long,
        financialYearId: Long,
        request: EditPaymentRequest
    ): HttpResponse {
        // Edits a payment from EditPaymentRequest.
        return client.post(Api.User.Business.FinancialYear.Payment.EditPayment()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun getCashFlowPrintData(
        direction: CashFlowDirection,
        businessId: Long,
        financialYearId: Long,
        cashFlowListPrintRequest: CashFlowListPrintRequest
    ): HttpResponse {
        // Only direction is named in the nested copy calls, so every other field of the request
        // and its filters goes out as the caller set it.
        return client.post(Api.User.Business.FinancialYear.Payment.CashFlowListPrint()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            // The requested direction overrides the one in the filters
            setBody(
                cashFlowListPrintRequest.copy(
                    filters = cashFlowListPrintRequest.filters.copy(
                        direction = direction
                    )
                )
            )
        }
    }

    suspend fun getCashFlowExportExcelData(
        direction: CashFlowDirection,
        businessId: Long,
        financialYearId: Long,
        cashFlowListPrintRequest: CashFlowListPrintRequest
    ): HttpResponse {
        // Export built like the print above, with the same direction override into the filters.
        return client.post(Api.User.Business.FinancialYear.Payment.CashFlowListExportExcel()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            // The requested direction overrides the one in the filters
            setBody(
                cashFlowListPrintRequest.copy(
                    filters = cashFlowListPrintRequest.filters.copy(
                        direction = direction
                    )
                )
            )
        }
    }

    suspend fun getPrintCashFlowReceiptsData(
        businessId: Long,
        financialYearId: Long,
        request: PrintCashFlowReceiptRequest
    ): HttpResponse {
        // Prints cash flow receipts chosen by PrintCashFlowReceiptRequest, with the long-running
        // timeout.
        return client.post(Api.User.Business.FinancialYear.Payment.PrintCashFlowReceipts()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    // Posts transfer and cash flow requests for a business and financial year through the HTTP client.
    // --- Transfer list ------------------------------------------------------------

    suspend fun getTransferData(
        businessId: Long,
        financialYearId: Long,
        transferListRequest: TransferListRequest
    ): HttpResponse {
        // Lists transfers from TransferListRequest.
        return client.post(resource = Api.User.Business.FinancialYear.Transfer.TransferList()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(transferListRequest)
        }
    }

    // --- Transfer print -----------------------------------------------------------

    suspend fun getTransferPrintData(
        businessId: Long,
        financialYearId: Long,
        transferListPrintRequest: TransferListPrintRequest
    ): HttpResponse {
        // Transfer print with TransferListPrintRequest.
        return client.post(resource = Api.User.Business.FinancialYear.Transfer.TransferListPrint()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(transferListPrintRequest)
        }
    }

    // --- Transfer export excel ----------------------------------------------------

    suspend fun getTransferExportExcelData(
        businessId: Long,
        financialYearId: Long,
        transferListPrintRequest: TransferListPrintRequest
    ): HttpResponse {
        // Export reusing TransferListPrintRequest, so print and export take the same object.
        return client.post(resource = Api.User.Business.FinancialYear.Transfer.TransferListExportExcel()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(transferListPrintRequest)
        }
    }

    // --- Delete cash flows --------------------------------------------------------

    suspend fun deleteCashFlow(
        direction: CashFlowDirection,
        businessId: Long,
        financialYearId: Long,
        ids: List<Long>
    ): HttpResponse {
        // Each id is wrapped in its own CashFlowIdRequest in order: ids 4, 9, 4 become three
        // entries, duplicates included. This function neither removes duplicates nor skips an
        // empty list.
        return client.post(resource = Api.User.Business.FinancialYear.Payment.DeleteCashFlow()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(
                CashFlowMultiIdRequest(
                    direction,
                    ids.map { CashFlowIdRequest(it) }.toMutableList()
                )
            )
        }
    }

    /*
     * POST requests that read and write financial year transfers. Each request
     * sends the business and financial year identifiers as headers and a JSON body.
     */
    suspend fun getTransferDetail(
        businessId: Long,
        financialYearId: Long,
        transferIdRequest: TransferIdRequest
    ): HttpResponse {
        // Transfer details by TransferIdRequest; operation data and view details below send the
        // same type.
        return client.post(Api.User.Business.FinancialYear.Transfer.TransferDetails()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(transferIdRequest)
        }
    }

    suspend fun getTransferOperationData(
        businessId: Long,
        financialYearId: Long,
        transferIdRequest: TransferIdRequest
    ): HttpResponse {
        // Operation data for one transfer.
        return client.post(Api.User.Business.FinancialYear.Transfer.TransferOperationData()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(transferIdRequest)
        }
    }

    suspend fun getTransferViewDetail(
        businessId: Long,
        financialYearId: Long,
        transferIdRequest: TransferIdRequest
    ): HttpResponse {
        // View details for one transfer, at a resource separate from TransferDetails.
        return client.post(Api.User.Business.FinancialYear.Transfer.TransferViewDetails()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(transferIdRequest)
        }
    }

    suspend fun addTransfer(
        businessId: Long,
        financialYearId: Long,
        operationTransferRequest: OperationTransferRequest
    ): HttpResponse {
        // Adds a transfer from OperationTransferRequest; editTransfer sends the same type.
        return client.post(Api.User.Business.FinancialYear.Transfer.AddTransfer()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(operationTransferRequest)
        }
    }

    suspend fun editTransfer(
        businessId: Long,
        financialYearId: Long,
        operationTransferRequest: OperationTransferRequest
    ): HttpResponse {
        // Edit counterpart of addTransfer.
        return client.post(Api.User.Business.FinancialYear.Transfer.EditTransfer()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(operationTransferRequest)
        }
    }

    /*
     * Sends financial-year transfer deletion and salary list and print requests over the
     * Ktor client, building each request from its resource, headers and JSON body.
     */
    suspend fun deleteTransfer(
        businessId: Long,
        financialYearId: Long,
        transferMultiIdRequest: TransferMultiIdRequest
    ): HttpResponse {
        // Deletes transfers in bulk by TransferMultiIdRequest.
        return client.post(Api.User.Business.FinancialYear.Transfer.DeleteTransfer()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(transferMultiIdRequest)
        }
    }

    suspend fun getSalaryData(
        businessId: Long,
        financialYearId: Long,
        salaryListRequest: SalaryListRequest
    ): HttpResponse {
        // Lists salaries from SalaryListRequest.
        return client.post(Api.User.Business.FinancialYear.Salary.SalaryList()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(salaryListRequest)
        }
    }

    /**
     * Prints salaries chosen by PrintSalaryRequest; this targets PrintSalaries, separate from the
     * salary list print below.
     */
    suspend fun printSalaries(businessId: Long, financialYearId: Long, request: PrintSalaryRequest): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Salary.PrintSalaries()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun getSalaryPrintData(
        businessId: Long,
        financialYearId: Long,
        salaryListPrintRequest: SalaryListPrintRequest
    ): HttpResponse {
        // Salary list print with SalaryListPrintRequest.
        return client.post(Api.User.Business.FinancialYear.Salary.SalaryListPrint()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(salaryListPrintRequest)
        }
    }

    // Salary requests, scoped to a business and financial year through request headers.
    suspend fun getSalaryDetail(
        businessId: Long,
        financialYearId: Long,

        salaryIdRequest: SalaryIdRequest
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Salary.SalaryDetails()) {
            // toString() on the ids gives the same header text as passing the Long directly, as
            // the other functions do.
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId.toString())
            header("FinancialId", financialYearId.toString())

            setBody(salaryIdRequest)
        }

    suspend fun getSalaryViewDetail(
        businessId: Long,
        financialYearId: Long,

        salaryIdRequest: SalaryIdRequest
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Salary.SalaryViewDetails()) {
            // View details for one salary, distinct from SalaryDetails.
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId.toString())
            header("FinancialId", financialYearId.toString())

            setBody(salaryIdRequest)
        }

    suspend fun getSalaryOperationData(
        businessId: Long,
        financialYearId: Long,

        salaryIdRequest: SalaryIdRequest
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Salary.SalaryOperationData()) {
            // Operation data for one salary.
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId.toString())
            header("FinancialId", financialYearId.toString())

            setBody(salaryIdRequest)
        }

    suspend fun getSalaryExportExcelData(
        businessId: Long,
        financialYearId: Long,

        salaryListPrintRequest: SalaryListPrintRequest
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Salary.SalaryListExportExcel()) {
            // Export reusing SalaryListPrintRequest, with the long-running timeout.
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId.toString())
            header("FinancialId", financialYearId.toString())

            setBody(salaryListPrintRequest)
        }

    // Salary endpoints of the business API service: adding, editing and deleting
    // salaries, reading salary settings and saving them. Each function builds a
    // resource-based POST request, sets the business and financial year headers,
    // attaches the body and executes it.
    suspend fun addSalary(businessId: Long, financialYearId: Long, operationSalaryRequest: OperationSalaryRequest ): HttpResponse = client.post(Api.User.Business.FinancialYear.Salary.AddSalary()) {
        // Adds a salary from OperationSalaryRequest, the type editSalary also sends.
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(operationSalaryRequest)
    }

    /**
     * Edit counterpart of addSalary.
     */
    suspend fun editSalary(businessId: Long, financialYearId: Long, operationSalaryRequest: OperationSalaryRequest ): HttpResponse = client.post(Api.User.Business.FinancialYear.Salary.EditSalary()) {
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(operationSalaryRequest)
    }

    /**
     * Deletes salaries in bulk by SalaryMultiIdRequest.
     */
    suspend fun deleteSalary(businessId: Long, financialYearId: Long, salaryMultiIdRequest: SalaryMultiIdRequest ): HttpResponse = client.post(Api.User.Business.FinancialYear.Salary.DeleteSalary()) {
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(salaryMultiIdRequest)
    }

    /**
     * useDefaults defaults to false and is a resource argument, so it is encoded in the URL. The
     * body is SalaryIdRequest() built with no arguments, so this compiles only while
     * SalaryIdRequest can be constructed that way.
     */
    suspend fun getSalarySettings(businessId: Long, financialYearId: Long, useDefaults: Boolean = false ): HttpResponse = client.post(Api.User.Business.FinancialYear.Salary.SalarySettings(useDefaults = useDefaults)) {
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(SalaryIdRequest())
    }

    /**
     * Sends a SalarySettingsResponse as the body, the same model type named for the settings read.
     */
    suspend fun saveSalarySettings(businessId: Long, financialYearId: Long, settings: SalarySettingsResponse ): HttpResponse = client.post(Api.User.Business.FinancialYear.Salary.SaveSalarySettings()) {
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(settings)
    }

    /*
     * Document requests: the document list, the document view detail, the transaction
     * list and the print data. Each one posts a typed resource with business and
     * financial year headers, and a body, and returns the raw response.
     */
    suspend fun getDocumentData(
        businessId: Long,
        financialYearId: Long,
        documentListRequest: DocumentListRequest
    ): HttpResponse {
        // Lists documents from DocumentListRequest.
        return client.post(
            Api.User.Business.FinancialYear.Document.DocumentList()
        ) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(documentListRequest)
        }
    }

    suspend fun getDocumentViewDetail(
        businessId: Long,
        financialYearId: Long,
        documentIdRequest: DocumentIdRequest
    ): HttpResponse {
        return client.post(
            Api.User.Business.FinancialYear.Document.DocumentViewDetails()
        ) {
            // View details for one document by DocumentIdRequest.
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(documentIdRequest)
        }
    }

    suspend fun getDocumentTransactionList(
        businessId: Long,
        financialYearId: Long,
        documentTransactionListRequest: DocumentTransactionListRequest
    ): HttpResponse {
        return client.post(
            Api.User.Business.FinancialYear.Document.DocumentTransactionList()
        ) {
            // Lists a document's transactions with DocumentTransactionListRequest.
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(documentTransactionListRequest)
        }
    }

    suspend fun getDocumentPrintData(
        businessId: Long,
        financialYearId: Long,
        documentListPrintRequest: DocumentListPrintRequest
    ): HttpResponse {
        return client.post(
            Api.User.Business.FinancialYear.Document.DocumentListPrint()
        ) {
            // Printing may take longer than an ordinary request
            longRunningTimeout()
            // Document list print with DocumentListPrintRequest, the type the export below also
            // takes.
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(documentListPrintRequest)
        }
    }

    //Document
    suspend fun getPrintAccountingDocumentsData(
        businessId: Long,
        financialYearId: Long, request: PrintAccountingDocumentRequest
    ) =
        client.post(Api.User.Business.FinancialYear.Document.PrintAccountingDocuments()) {
            // Prints accounting documents chosen by PrintAccountingDocumentRequest, with the
            // long-running timeout.
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    suspend fun getDocumentExportExcelData(
        businessId: Long,
        financialYearId: Long, documentListPrintRequest: DocumentListPrintRequest
    ) =
        client.post(Api.User.Business.FinancialYear.Document.DocumentListExportExcel()) {
            // Export reusing DocumentListPrintRequest.
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(documentListPrintRequest)
        }

    suspend fun getDocumentDetail(
        businessId: Long,
        financialYearId: Long, documentIdRequest: DocumentIdRequest
    ) =
        client.post(Api.User.Business.FinancialYear.Document.DocumentDetails()) {
            // Document details by DocumentIdRequest, at a resource separate from
            // DocumentViewDetails.
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(documentIdRequest)
        }

    suspend fun getDocumentOperationData(
        businessId: Long,
        financialYearId: Long, documentIdRequest: DocumentIdRequest
    ) =
        client.post(Api.User.Business.FinancialYear.Document.DocumentOperationData()) {
            // Operation data for one document.
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(documentIdRequest)
        }

    /*
     * Suspend requests for financial year documents and account lists, each sent
     * as a JSON POST with the business and financial year identifiers in the headers.
     */
    suspend fun addDocument(
        businessId: Long,
        financialYearId: Long,
        operationDocumentRequest: OperationDocumentRequest
    ): HttpResponse {
        // Adds a document from OperationDocumentRequest; editDocument sends the same type.
        return client.post(Api.User.Business.FinancialYear.Document.AddDocument()) { // ✨ استفاده از کلاس Resource
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(operationDocumentRequest)
        }
    }

    suspend fun editDocument(
        businessId: Long,
        financialYearId: Long,
        operationDocumentRequest: OperationDocumentRequest
    ): HttpResponse {
        // Edit counterpart of addDocument.
        return client.post(Api.User.Business.FinancialYear.Document.EditDocument()) { // ✨ استفاده از کلاس Resource
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(operationDocumentRequest)
        }
    }

    suspend fun deleteDocument(
        businessId: Long,
        financialYearId: Long,
        documentMultiIdRequest: DocumentMultiIdRequest
    ): HttpResponse {
        // Deletes documents in bulk by DocumentMultiIdRequest.
        return client.post(Api.User.Business.FinancialYear.Document.DeleteDocument()) { // ✨ استفاده از کلاس Resource
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(documentMultiIdRequest)
        }
    }

    suspend fun changeDocumentLock(
        businessId: Long,
        financialYearId: Long,
        documentMultiIdBooleanRequest: DocumentLockRequest
    ): HttpResponse {
        // Sends the DocumentLockRequest to ChangeDocumentLock.
        return client.post(Api.User.Business.FinancialYear.Document.ChangeDocumentLock()) { // ✨ استفاده از کلاس Resource
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(documentMultiIdBooleanRequest)
        }
    }

    /**
     * دریافت داده‌های حساب‌ها.
     */
    suspend fun getAccountData(
        businessId: Long,
        financialYearId: Long,
        accountListRequest: AccountListRequest
    ): HttpResponse = client.post(Api.User.Business.FinancialYear.Account.AccountList()) { // ✨ استفاده از کلاس Resource
        // Lists accounts from AccountListRequest.
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(accountListRequest)
    }

    // Account
    suspend fun getAccountSimpleList(businessId: Long, financialYearId: Long) =
        client.post(Api.User.Business.FinancialYear.Account.AccountSimpleList()) {
            // Bodyless read of the simple account list that still declares a JSON content type.
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }

    suspend fun getAccountDetail(businessId: Long, financialYearId: Long, request: AccountIdRequest) =
        client.post(Api.User.Business.FinancialYear.Account.AccountDetails()) {
            // Headers are set before accept here, which does not change the request;
            // AccountIdRequest is also used by item, operation data and delete.
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            setBody(request)
        }

    suspend fun getAccountItem(businessId: Long, financialYearId: Long, request: AccountIdRequest) =
        client.post(Api.User.Business.FinancialYear.Account.GetAccountItem()) {
            // Item read for one account.
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            setBody(request)
        }

    suspend fun addAccount(businessId: Long, financialYearId: Long, request: AccountOperationRequest) =
        client.post(Api.User.Business.FinancialYear.Account.AddAccount()) {
            // Adds an account from AccountOperationRequest, the type editAccount also sends.
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            setBody(request)
        }

    suspend fun editAccount(businessId: Long, financialYearId: Long, request: AccountOperationRequest) =
        client.post(Api.User.Business.FinancialYear.Account.EditAccount()) {
            // Edit counterpart of addAccount.
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            setBody(request)
        }

    /*
     * Request functions for account operations, account names, account deletion and cheque lists.
     * Each one posts JSON to the API with the business and financial year headers set.
     */
    suspend fun getAccountOperationData(
        businessId: Long,
        financialYearId: Long,
        request: AccountIdRequest
    ): HttpResponse = client.post(Api.User.Business.FinancialYear.Account.AccountOperationData()) {
        // Operation data for one account.
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    suspend fun getAccountNames(
        businessId: Long,
        financialYearId: Long,
        request: AccountIdsRequest
    ): HttpResponse = client.post(Api.User.Business.FinancialYear.Account.AccountNames()) {
        // Fetches account names for the ids in AccountIdsRequest.
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    suspend fun deleteAccount(
        businessId: Long,
        financialYearId: Long,
        accountIdRequest: AccountIdRequest
    ): HttpResponse = client.post(Api.User.Business.FinancialYear.Account.DeleteAccount()) {
        // Deletes one account by AccountIdRequest.
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(accountIdRequest)
    }

    suspend fun getChequeData(
        businessId: Long,
        financialYearId: Long,
        chequeListRequest: ChequeListRequest
    ): HttpResponse = client.post(Api.User.Business.FinancialYear.Cheque.ChequeList()) {
        // Lists cheques; getContactChequeData below sends the same ChequeListRequest to a resource
        // in the Contact group.
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(chequeListRequest)
    }

    suspend fun getContactChequeData(
        businessId: Long,
        financialYearId: Long,
        chequeListRequest: ChequeListRequest
    ): HttpResponse = client.post(Api.User.Business.FinancialYear.Contact.ContactChequeList()) {
        // Same body as getChequeData, posted to ContactChequeList instead.
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(chequeListRequest)
    }

    suspend fun getChequeDetailData(
        businessId: Long,
        financialYearId: Long,
        request: ChequeDetailRequest
    ): HttpResponse {
        // Cheque details by ChequeDetailRequest.
        return client.post(Api.User.Business.FinancialYear.Cheque.ChequeDetails()){
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun getChequeDocumentData(
        businessId: Long,
        financialYearId: Long,
        request: ChequeDocumentListRequest
    ): HttpResponse {
        // Lists documents tied to cheques with ChequeDocumentListRequest.
        return client.post(Api.User.Business.FinancialYear.Cheque.ChequeDocumentList()){
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun getChequePrintData(
        businessId: Long,
        financialYearId: Long,
        chequeListPrintRequest: ChequeListPrintRequest
    ): HttpResponse {
        // Cheque list print with ChequeListPrintRequest.
        return client.post(Api.User.Business.FinancialYear.Cheque.ChequeListPrint()){
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(chequeListPrintRequest)
        }
    }

    suspend fun getChequeExportExcelData(
        businessId: Long,
        financialYearId: Long,
        chequeListPrintRequest: ChequeListPrintRequest
    ): HttpResponse {
        // Export reusing ChequeListPrintRequest.
        return client.post(Api.User.Business.FinancialYear.Cheque.ChequeListExportExcel()){
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(chequeListPrintRequest)
        }
    }

    /*
     * Cheque endpoints: each posts a JSON request to a financial year cheque
     * resource and returns the raw response.
     */
    suspend fun passReceivedCheque(
        businessId: Long,
        financialYearId: Long,
        request: PassReceivedChequeRequest
    ): HttpResponse = client.post(Api.User.Business.FinancialYear.Cheque.PassReceivedCheque()) {
        // Posts PassReceivedChequeRequest to PassReceivedCheque.
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    suspend fun normalReceivedCheque(
        businessId: Long,
        financialYearId: Long,
        request: ChequeIdRequest
    ): HttpResponse = client.post(Api.User.Business.FinancialYear.Cheque.NormalReceivedCheque()) {
        // Takes only a ChequeIdRequest, so the server gets the cheque id and nothing else.
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    suspend fun returnReceivedCheque(
        businessId: Long,
        financialYearId: Long,
        request: ReturnReceivedChequeRequest
    ): HttpResponse = client.post(Api.User.Business.FinancialYear.Cheque.ReturnReceivedCheque()) {
        // Posts ReturnReceivedChequeRequest to ReturnReceivedCheque.
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    suspend fun setReceivingCheque(
        businessId: Long,
        financialYearId: Long,
        request: ReceivingChequeRequest
    ): HttpResponse = client.post(Api.User.Business.FinancialYear.Cheque.SetReceivingCheque()) {
        // Posts ReceivingChequeRequest to SetReceivingCheque.
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    suspend fun passReceivingCheque(businessId: Long, financialYearId: Long, request: PassReceivingChequeRequest) = client.post(
        Api.User.Business.FinancialYear.Cheque.PassReceivingCheque()
    ) {
        // Posts PassReceivingChequeRequest to PassReceivingCheque.
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    suspend fun passPaidCheque(businessId: Long, financialYearId: Long, request: PassPaidChequeRequest) = client.post(
        Api.User.Business.FinancialYear.Cheque.PassPaidCheque()
    ) {
        // Posts PassPaidChequeRequest to PassPaidCheque.
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    suspend fun normalPaidCheque(businessId: Long, financialYearId: Long, request: ChequeIdRequest) = client.post(
        Api.User.Business.FinancialYear.Cheque.NormalPaidCheque()
    ) {
        // Paid counterpart of normalReceivedCheque, again with only a ChequeIdRequest.
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    suspend fun returnPaidCheque(businessId: Long, financialYearId: Long, request: ReturnPaidChequeRequest) = client.post(
        Api.User.Business.FinancialYear.Cheque.ReturnPaidCheque()
    ) {
        // Posts ReturnPaidChequeRequest to ReturnPaidCheque.
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    /**
     * The when has no else branch and is used as an expression, so adding a PreferenceImageFormat
     * value stops compilation until it gets a content type here; editPreferences and
     * editBusinessLogo both depend on it.
     */
    private fun PreferenceImageFormat.toContentType(): ContentType {
        return when(this) {
            PreferenceImageFormat.JPEG -> ContentType.Image.JPEG
            PreferenceImageFormat.PNG -> ContentType.Image.PNG
        }
    }
}

/**
 * Encodes the whole ProductOperationRequest with localJson into a payload part marked
 * application/json; addProduct and editProduct both call it before appending images.
 */
private fun FormBuilder.appendProductForm(productData: ProductOperationRequest) {
    append(
        key = "payload",
        value = localJson.encodeToString(productData),
        headers = Headers.build {
            append(HttpHeaders.ContentType, ContentType.Application.Json.toString())
        }
    )
}

/**
 * Turns image tokens into file parts named image_ plus the token. For tokens a, null, a and b with
 * only a in imageFiles, mapNotNull drops the null, distinct leaves a and b, and b is skipped for
 * lack of bytes, so one part image_a is sent.
 */
private fun FormBuilder.appendProductImages(
    productData: ProductOperationRequest,
    imageFiles: Map<String, ByteArray>
) {
    // Order follows productData.images, and map entries whose token is not listed there are never
    // sent.
    productData.images
        .mapNotNull { it.token }
        .distinct()
        .forEach { token ->
            val imageBytes = imageFiles[token] ?: return@forEach
            append(
                key = "image_$token",
                value = imageBytes,
                headers = Headers.build {
                    // Content type and file name are fixed to JPEG here whatever the bytes are,
                    // unlike editPreferences, which derives both from the upload's format.
                    append(HttpHeaders.ContentType, ContentType.Image.JPEG)
                    append(
                        HttpHeaders.ContentDisposition,
                        ContentDisposition.File.withParameter(ContentDisposition.Parameters.FileName, "$token.jpg")
                    )
                }
            )
        }
}
