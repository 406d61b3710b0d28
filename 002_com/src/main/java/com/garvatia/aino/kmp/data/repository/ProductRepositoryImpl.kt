/*
 * Implements ProductRepository on top of BusinessApiService, and every API call it makes passes
 * the businessId and financialYearId fixed at construction. List screens get Paging 3 flows. Their
 * Pager builds a new paging source from the same request for each load generation. Every other
 * operation is a cold flow that emits State.Loading, performs one API call, and then emits a
 * single Success or Error state unless the collector is cancelled. Print and Excel operations hand
 * a 200 OK response to saveFile, and its State<FileResult> becomes the emitted value. All request,
 * decoding and saving work runs in the DIO context through flowOn, and coroutine cancellation is
 * always rethrown rather than reported as an error state.
 */
package com.garvatia.aino.kmp.data.repository

import androidx.paging.Pager
import androidx.paging.PagingData
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.ProductItemResponse
import com.garvatia.aino.data.model.ProductBarcodeRequest
import com.garvatia.aino.data.model.ProductListPrintRequest
import com.garvatia.aino.data.model.ProductListRequest
import com.garvatia.aino.data.model.ProductType
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.paging.ProductPagingSource
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.kmp.extentions.saveFile
import com.garvatia.aino.platform.DIO
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.call.body
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import com.garvatia.aino.data.model.ProductTransactionListPrintRequest
import androidx.compose.runtime.internal.StabilityInferred
import com.garvatia.aino.data.model.ProductTransactionListRequest
import com.garvatia.aino.data.model.ProductCustomerVendorListPrintRequest
import com.garvatia.aino.data.model.ProductCustomerVendorListRequest
import io.ktor.util.reflect.typeInfo
import com.garvatia.aino.data.model.ProductDraftListPrintRequest
import com.garvatia.aino.data.model.ProductDraftListRequest
import com.garvatia.aino.data.model.ProductOtherListPrintRequest
import com.garvatia.aino.data.model.ProductOtherListRequest
import com.garvatia.aino.data.model.ProductViewExportExcelRequest
import com.garvatia.aino.data.model.ProductMultiIdRequest
import com.garvatia.aino.data.model.ProductBulkPriceUpdateRequest
import com.garvatia.aino.data.model.ProductIdRequest
import kotlin.Unit
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.kmp.data.model.ProductOperationPayload
import com.garvatia.aino.data.model.ProductOperationRequest
import com.garvatia.aino.data.model.ProductCustomerVendorItemResponse
import com.garvatia.aino.data.model.ProductOperationDataResponse
import com.garvatia.aino.data.model.ProductTransactionItemResponse
import com.garvatia.aino.data.paging.ProductCustomerVendorPagingSource
import com.garvatia.aino.data.paging.ProductTransactionPagingSource
import io.github.kormium.decimal.Decimal
import io.ktor.client.statement.HttpResponse
import com.garvatia.aino.data.model.ProductDraftItemResponse
import com.garvatia.aino.data.model.ProductOtherAccountItemResponse
import com.garvatia.aino.data.model.ProductOtherAccountListDataResponse
import com.garvatia.aino.data.model.ProductOtherAccountListRequest
import com.garvatia.aino.data.paging.ProductDraftPagingSource
import com.garvatia.aino.data.model.ProductOtherItemResponse
import com.garvatia.aino.data.paging.ProductOtherPagingSource
import com.garvatia.aino.data.model.ProductUnitListResponse
import com.garvatia.aino.data.model.ProductPriceListDataResponse
import com.garvatia.aino.data.model.ProductPriceListRequest

// The product transaction list print operation emits a loading state, requests
// the print data, saves the returned file or maps the failure to an error state,
// and runs on the DIO dispatcher.
class ProductRepositoryImpl(
    internal val businessId: Long,
    internal val financialYearId: Long,
    internal val businessApiService: BusinessApiService
) : ProductRepository {
    /**
     * Returns a Paging 3 stream of product rows for one filter. The Pager calls the factory lambda
     * whenever it needs a new generation, on first collection and after each invalidation, so each
     * ProductPagingSource is built fresh from the same productListRequest. A changed filter needs
     * a new call to this method. A null initialKey leaves the choice of the first page to the
     * paging source.
     */
    override fun getProductData(productListRequest: ProductListRequest): Flow<PagingData<ProductItemResponse>> =
        Pager(
            config = serverPagingConfig(),
            initialKey = null,
            pagingSourceFactory = {
                ProductPagingSource(
                    businessApiService = businessApiService,
                    businessId = businessId,
                    financialYearId = financialYearId,
                    productListRequest = productListRequest
                )
            }
        ).flow

    /**
     * Looks up a single product by barcode, and productType may be null to leave the type open.
     * Unlike most methods here, any 2xx status counts as success, not only 200 OK. The error-body
     * decode also has no inner catch of its own, so a failure while reading ErrorResponse is
     * classified by the outer handler.
     */
    override fun findProductByBarcode(
        barcode: String,
        productType: ProductType?
    ): Flow<State<ProductItemResponse>> {
        // The flow is cold, so each new collection repeats the request from the start. Because of
        // flowOn below, the body runs in the DIO context while values reach the collector in its
        // own context.
        return flow {
            // Loading goes out before any network work, so a collector can show progress even when
            // the call fails at once.
            emit(State.Loading)
            // The try expression is fully evaluated before emit is called. Emit therefore sits
            // outside the handlers, and an exception thrown by the collector during emission is
            // not turned into an error state.
            emit(
                try {
                    // Exceptions from the call itself, such as a dropped connection, skip the
                    // status checks and go straight to the catch below.
                    val response = businessApiService.getProductByBarcode(
                        businessId,
                        financialYearId,
                        ProductBarcodeRequest(barcode, productType)
                    )
                    // Any status from 200 to 299 decodes the body as ProductItemResponse and keeps
                    // the HTTP status next to the data in State.Success.
                    if (response.status.isSuccess()) {
                        State.Success(response.body<ProductItemResponse>(), response.status)
                    } else if (response.contentType() == null) {
                        // A non-2xx reply without a Content-Type header has no error body to read,
                        // for example a bare 502, so the shared unknownError is reported.
                        State.Error(unknownError.toThrowable())
                    } else {
                        // With a content type present, the server's ErrorResponse is decoded and
                        // converted to a Throwable. If decoding throws, the exception is
                        // classified in the catch below.
                        State.Error(response.body<ErrorResponse>().toThrowable())
                    }
                } catch (ex: Throwable) {
                    // On the JVM, coroutine cancellation uses this CancellationException type.
                    // Rethrowing it lets the flow stop instead of emitting an error to a collector
                    // that is going away.
                    if (ex is CancellationException) {
                        throw ex
                    } else {
                        // Remaining failures map by type. IOException becomes
                        // NetworkConnectionFiled, NoTransformationFoundException (no converter for
                        // the requested body type) becomes ReceivedDataNotValid, and anything else
                        // becomes unknownError.
                        when (ex) {
                            is IOException ->
                                State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())

                            is NoTransformationFoundException ->
                                State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())

                            else -> State.Error(unknownError.toThrowable())
                        }
                    }
                }
            )
        }.flowOn(DIO)
    }

    /**
     * Downloads the product list as a PDF from getProductPrintData and stores it through saveFile.
     * The same request type also drives productListExportExcel, which differs only in endpoint and
     * file extension.
     */
    override fun productListPrint(productListPrintRequest: ProductListPrintRequest): Flow<State<FileResult>> {
        return flow {
            emit(State.Loading)
            emit(
                try {
                    // If this call throws, it bypasses the status handling entirely and ends in
                    // the outer catch.
                    val response = businessApiService.getProductPrintData(
                        businessId = businessId,
                        financialYearId = financialYearId,
                        productListPrintRequest = productListPrintRequest
                    )
                    // Status handling has three outcomes. 200 OK saves the file, any other 2xx
                    // such as 204 becomes unknownError because no file is taken from it, and every
                    // non-2xx status tries to decode an error body.
                    if (response.status.isSuccess()) {
                        when (response.status) {
                            // What saveFile returns is the value emitted for this branch, so
                            // whether the download counts as a success is decided inside saveFile.
                            HttpStatusCode.OK -> response.saveFile(
                                "product",
                                "pdf",
                                "documents"
                            )

                            else -> {
                                State.Error(unknownError.toThrowable())
                            }
                        }
                    } else {
                        // Failed request: read the server's error body when one is present
                        try {
                            // Writes the response summary to standard output before its headers
                            // are inspected.
                            println("response: $response")
                            // Example: a 401 with no Content-Type header is reported as
                            // unknownError here, while a 400 carrying a JSON content type is
                            // decoded as ErrorResponse below.
                            if (response.contentType() == null) {
                                State.Error(unknownError.toThrowable())
                            } else {
                                // The decode sits in its own try, so a malformed error body
                                // becomes unknownError rather than the ReceivedDataNotValid the
                                // outer handler would give.
                                val errorResponse = response.body<ErrorResponse>()
                                State.Error(errorResponse.toThrowable())
                            }
                        } catch (ex: Throwable) {
                            // The inner handler must also pass cancellation through, or a
                            // cancelled decode would be emitted as unknownError.
                            if (ex is CancellationException) {
                                throw ex
                            } else {
                                // Any other decode failure is printed and reported as the generic
                                // unknown error.
                                println("ex1: $ex")
                                State.Error(unknownError.toThrowable())
                            }
                        }
                    }
                } catch (ex: Throwable) {
                    // The outer handler covers failures of the request and of saveFile. An
                    // IOException raised while writing the file is therefore reported with the
                    // NetworkConnectionFiled status, just like a failed download.
                    if (ex is CancellationException) {
                        throw ex
                    } else {
                        // The printed exception is the only trace of the original failure, because
                        // the emitted state carries a mapped error instead.
                        println("ex2: $ex")
                        // The mapping matches the other operations in this class, so every screen
                        // sees the same three error kinds for transport, conversion and other
                        // failures.
                        when (ex) {
                            is IOException ->
                                State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())

                            is NoTransformationFoundException ->
                                State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())

                            else -> State.Error(unknownError.toThrowable())
                        }
                    }
                }
            )
        }.flowOn(DIO)
    }

    /**
     * Requests the product list as an Excel file, saves it and emits the result;
     * failures are mapped to State.Error.
     */
    override fun productListExportExcel(productListPrintRequest: ProductListPrintRequest): Flow<State<FileResult>> = flow {
        emit(State.Loading)
        emit(try {
            // Sends the same ProductListPrintRequest as productListPrint, but to the Excel
            // endpoint. The only other difference is the saved extension.
            val response = businessApiService.getProductExportExcelData(businessId , financialYearId , productListPrintRequest)
            if (response.status.isSuccess()){
                // Within the 2xx range only 200 OK is saved. A 204, for example, reaches the else
                // arm as unknownError.
                when (response.status){
                    HttpStatusCode.OK -> {
                        // This uses the same product prefix and documents directory as the PDF
                        // print, so the two downloads differ only by xlsx versus pdf.
                        response.saveFile(
                            filePrefix = "product",
                            fileExtension = "xlsx",
                            directory = "documents"
                        )
                    }

                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            } else {
                try {
                    println("response: $response")
                    // The when matches on the nullable content type. A null value means the server
                    // sent no Content-Type header, so no error body is read.
                    when (response.contentType()) {
                        null -> State.Error(unknownError.toThrowable())
                        else -> {
                            val errorResponse = response.body<ErrorResponse>()
                            State.Error(errorResponse.toThrowable())
                        }
                    }
                } catch (ex1 : Throwable){
                    // Cancellation is rethrown before logging, so it is never printed or reported
                    // as a failure.
                    if (ex1 is CancellationException) throw ex1
                    println("ex1: $ex1")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex2: Throwable) {
            // This outer catch also receives exceptions thrown by saveFile, because the save runs
            // inside the try.
            if (ex2 is CancellationException) throw ex2
            println("ex2: $ex2")
            // Converts the failure into one of the three error kinds the rest of the class uses.
            when (ex2){
                is IOException -> {
                    State.Error(
                        ErrorResponse(
                            StatusResponse.NetworkConnectionFiled
                        ).toThrowable()
                    )
                }
                is NoTransformationFoundException -> {
                    State.Error(
                        ErrorResponse(
                            StatusResponse.ReceivedDataNotValid
                        ).toThrowable()
                    )
                }
                else -> {
                    State.Error(unknownError.toThrowable())
                }
            }
        })
    }.flowOn(DIO)

    /**
     * Prints one product's transaction list to a PDF saved with the product_transaction prefix.
     * The result is built into mState first and emitted after the try/catch, which has the same
     * effect as emitting the try expression directly.
     */
    override fun productTransactionListPrint(
        request: ProductTransactionListPrintRequest
    ): Flow<State<FileResult>> = flow {

        emit(State.Loading)

        // The explicit State<FileResult> type lets the saveFile result and the State.Error arms
        // unify into one declared type.
        val mState: State<FileResult> = try {

            // The request is passed by name, matching the service's parameter names businessId,
            // financialYearId and request.
            val response =
                businessApiService.getProductTransactionPrintData(
                    businessId = businessId,
                    financialYearId = financialYearId,
                    request = request
                )

            // A when without a subject works as an if/else chain, and its first arm takes every
            // 2xx status.
            when {
                response.status.isSuccess() -> {
                    when (response.status) {
                        // Only an exact 200 reaches saveFile. Other success codes such as 201 or
                        // 204 fall to the else arm.
                        HttpStatusCode.OK -> {
                            response.saveFile(
                                "product_transaction",
                                "pdf",
                                "documents"
                            )
                        }
                        else -> State.Error(unknownError.toThrowable())
                    }
                }

                else -> {
                    try {
                        // Logs the failed response before its error body is read.
                        println("response: $response")
                        // No Content-Type means there is no body worth decoding, so the generic
                        // error is used without calling body().
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            State.Error(response.body<ErrorResponse>().toThrowable())
                        }
                    } catch (ex1: Throwable) {
                        // Cancellation during the error-body read must stop the flow rather than
                        // become an error state.
                        if (ex1 is CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(unknownError.toThrowable())
                    }
                }
            }

        } catch (ex2: Throwable) {
            // Applies the same cancellation rule as the inner handler, this time for the request
            // and the file save.
            if (ex2 is CancellationException) throw ex2
            println("ex2: $ex2")
            when (ex2) {
                is IOException ->
                    State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException ->
                    State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> State.Error(unknownError.toThrowable())
            }
        }

        // Emitting after the handlers keeps emit outside the try, so an exception thrown by the
        // collector is not caught and rewritten as an error state.
        emit(mState)

    }.flowOn(DIO)

    /**
     * Exports the transaction list to Excel. It takes ProductTransactionListRequest rather than
     * the print request type used by productTransactionListPrint, and it saves under the same
     * product_transaction prefix with the xlsx extension.
     */
    override fun productTransactionListExportExcel(request: ProductTransactionListRequest): Flow<State<FileResult>> =
        flow {
            emit(State.Loading)
            emit(
                try {
                    // The arguments are positional in the order businessId, financialYearId,
                    // request.
                    val response =
                        businessApiService.getProductTransactionExportExcelData(
                            businessId,
                            financialYearId,
                            request
                        )
                    // A 2xx status leads to the save-or-reject check, and anything else leads to
                    // reading the error body.
                    if (response.status.isSuccess()) {
                        when (response.status) {
                            HttpStatusCode.OK -> {
                                // Sharing the prefix with the PDF print means the two files are
                                // told apart only by their extension.
                                response.saveFile("product_transaction",
                                    "xlsx",
                                    "documents"
                                )
                            }
                            else -> {
                                // A 2xx status other than 200 carries no file for this method and
                                // is treated as an unknown failure.
                                State.Error(unknownError.toThrowable())
                            }
                        }
                    } else {
                        // The whole error-body read is guarded, so any decode failure falls to the
                        // unknownError arm below.
                        try {
                            println("response: $response")
                            // State.Error wraps whichever Throwable the if expression chooses.
                            // Since body() runs inside the argument, a decode exception is caught
                            // by the surrounding catch.
                            State.Error(
                                if (response.contentType() == null) unknownError.toThrowable()
                                else { response.body<ErrorResponse>().toThrowable() }
                            )
                        } catch (ex: Throwable) {
                            // Cancellation during the decode is passed through untouched.
                            if (ex is CancellationException) throw ex
                            println("ex1: $ex")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } catch (ex: Throwable) {
                    // Here the transport and save failures are classified after cancellation has
                    // been excluded.
                    if (ex is CancellationException) throw ex
                    println("ex2: $ex")
                    // IOException maps to the network status and NoTransformationFoundException to
                    // the invalid-data status. Every other Throwable maps to unknownError.
                    when (ex) {
                        is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                        is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                        else -> State.Error(unknownError.toThrowable())
                    }
                }
            )
        }.flowOn(DIO)

    // Requests the product customer/vendor list print, saves the returned file or
    // maps the failure into a State.Error.
    override fun productCustomerVendorListPrint(request: ProductCustomerVendorListPrintRequest): Flow<State<FileResult>> = flow {
        // Loading is emitted first, so the UI can react before the request leaves.
        emit(State.Loading)
        emit(
            try {
                // Any exception from this call skips the status logic and is classified by the
                // outer catch.
                val response = businessApiService.getProductCustomerVendorPrintData(
                    businessId,
                    financialYearId,
                    request
                )
                // Success here means any 2xx, but only 200 OK produces a saved file.
                if (response.status.isSuccess()) {
                    when (response.status) {
                        HttpStatusCode.OK -> {
                            // This prefix is shared with the customer/vendor Excel export, so only
                            // the pdf or xlsx extension tells the two files apart.
                            response.saveFile(filePrefix = "product_customer_vendor",
                                fileExtension = "pdf",
                                directory = "documents"
                            )
                        }

                        else -> State.Error(unknownError.toThrowable())
                    }
                } else {
                    try {
                        // The response is printed before the header check.
                        println("response: $response")
                        // A when on contentType picks the Throwable: a missing header gives
                        // unknownError, and otherwise the decoded ErrorResponse is converted.
                        State.Error(
                            when (response.contentType()) {
                                null -> unknownError.toThrowable()
                                else -> response.body<ErrorResponse>()
                                    .toThrowable()
                            }
                        )
                    } catch (e: Throwable) {
                        // Cancellation from the decode propagates instead of becoming
                        // unknownError.
                        if (e is CancellationException) {
                            throw e
                        }
                        // Non-cancellation decode failures are logged and reported generically.
                        println("ex1: $e")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (e: Throwable) {
                // This outer rethrow covers cancellation during the request or during saveFile.
                if (e is CancellationException) {
                    throw e
                }
                println("ex2: $e")
                // A single State.Error is built around a when that chooses the Throwable by
                // exception type, with the same mapping as the other operations.
                State.Error(
                    when (e) {
                        is IOException -> ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                        is NoTransformationFoundException -> ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                        else -> unknownError.toThrowable()
                    }
                )
            }
        )
    }.flowOn(DIO)

    // Downloads the product customer/vendor list as an Excel file and saves it under documents;
    // failures are mapped to error states.
    override fun productCustomerVendorListExportExcel(request: ProductCustomerVendorListRequest): Flow<State<FileResult>> =
        flow {
            // Starts with Loading, then emits the single outcome of the export.
            emit(State.Loading)
            emit(
                try {
                    // The Excel export takes the list request type, not the print request type
                    // used by productCustomerVendorListPrint.
                    val response = businessApiService.getProductCustomerVendorExportExcelData(
                        businessId, financialYearId, request
                    )
                    // 2xx statuses go to the save-or-reject choice, and other statuses go to
                    // error-body handling.
                    if (response.status.isSuccess()) {
                        when (response.status) {
                            HttpStatusCode.OK -> {
                                // Positional arguments here are prefix, extension and directory,
                                // in that order.
                                response.saveFile("product_customer_vendor", "xlsx", "documents")
                            }

                            else ->
                                State.Error(error = unknownError.toThrowable())
                        }
                    } else {
                        // runCatching catches every Throwable, including CancellationException, so
                        // getOrElse below has to rethrow cancellation explicitly.
                        runCatching {
                            println("response: $response")
                            if (response.contentType() != null) {
                                // The error body is read through the call with bodyNullable and an
                                // explicit ErrorResponse type. Casting the result to the non-null
                                // ErrorResponse throws if it is null, and getOrElse then reports
                                // unknownError.
                                val errorResponse = response.call.bodyNullable(
                                    typeInfo<ErrorResponse>()
                                ) as ErrorResponse
                                // The decoded server error becomes the Throwable carried by
                                // State.Error.
                                State.Error(error = errorResponse.toThrowable())
                            } else
                                State.Error(
                                    error = unknownError.toThrowable()
                                )
                        }.getOrElse {
                            // Without this rethrow, runCatching would turn a cancellation into an
                            // unknownError state.
                            if (it is CancellationException) throw it
                            // Logs the decode failure before falling back to the generic error.
                            println("ex1: $it")
                            State.Error(
                                error = unknownError.toThrowable()
                            )
                        }
                    }
                } catch (ex: Throwable) {
                    // This rethrow covers cancellation during the request and the save, which run
                    // outside runCatching.
                    if (ex is CancellationException) throw ex
                    println("ex2: $ex")
                    // Classifies request and save failures with the class-wide mapping.
                    when (ex) {
                        is IOException -> State.Error(
                            error = ErrorResponse(
                                StatusResponse.NetworkConnectionFiled
                            ).toThrowable()
                        )

                        is NoTransformationFoundException -> State.Error(
                            error = ErrorResponse(
                                StatusResponse.ReceivedDataNotValid
                            ).toThrowable()
                        )

                        else -> State.Error(
                            error = unknownError.toThrowable()
                        )
                    }
                }
            )
        }.flowOn(DIO)

    // Requests the draft print data, saves the PDF or maps the failure to a State,
    // and emits the result once after Loading.
    override fun productDraftListPrint(
        request: ProductDraftListPrintRequest,
    ): Flow<State<FileResult>> = flow {
        // Loading precedes the request, so a slow network still shows progress.
        emit(State.Loading)
        // The try/catch is an expression, so every branch yields the State<FileResult> that is
        // emitted below.
        val state: State<FileResult> = try {
            // Request parameters are named to match the service signature.
            val response = businessApiService.getProductDraftPrintData(
                businessId = businessId,
                financialYearId = financialYearId,
                request = request
            )
            // A 2xx status goes to the save-or-reject check, and any other status to error-body
            // handling.
            if (response.status.isSuccess()) {
                when (response.status) {
                    HttpStatusCode.OK -> {
                        // The draft PDF is saved with the product_draft prefix, the same prefix
                        // productDraftListExportExcel uses for its xlsx file.
                        response.saveFile(filePrefix = "product_draft",
                            fileExtension = "pdf",
                            directory = "documents"
                        )
                    }

                    else -> {
                        // A 2xx status other than 200, such as 204, is treated as having no file
                        // to save.
                        State.Error(unknownError.toThrowable())
                    }
                }
            } else {
                // The error-body read has its own handler, so decode problems produce
                // unknownError.
                try {
                    println("response: $response")
                    // Example: a 500 with no Content-Type yields unknownError without reading the
                    // body.
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        State.Error(response.body<ErrorResponse>().toThrowable())
                    }
                } catch (ex1: Throwable) {
                    // Cancellation is rethrown from the inner handler as well as from the outer
                    // one.
                    if (ex1 is CancellationException) throw ex1
                    println("ex1: $ex1")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex2: Throwable) {
            // The outer rethrow keeps cancellation of the request or the save from becoming an
            // error state.
            if (ex2 is CancellationException) throw ex2
            println("ex2: $ex2")
            // Transport failures, conversion failures and everything else map to three distinct
            // error states.
            when (ex2) {
                is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> State.Error(unknownError.toThrowable())
            }
        }
        // Emitting outside the handlers keeps collector exceptions out of the catch blocks.
        emit(state)
    }.flowOn(DIO)

    // Requests the product draft list export, saves the returned Excel file,
    // and maps failures to error states.
    override fun productDraftListExportExcel(request: ProductDraftListRequest): Flow<State<FileResult>> {
        // The block body returns a flow built below, which is equivalent to the expression-bodied
        // style of the neighbouring methods.
        return flow {
            emit(State.Loading)
            // The try expression's value becomes the single state emitted after Loading.
            val state = try {
                // A throw from this call lands in the outer catch with no status inspection.
                val response = businessApiService.getProductDraftExportExcelData(
                    businessId,
                    financialYearId,
                    request
                )

                // The status is read once and reused for both the success test and the 200 OK
                // match.
                val statusCode = response.status

                // isSuccess covers the whole 200 to 299 range, and the when below narrows it to
                // exactly 200.
                if (statusCode.isSuccess()
                ) {
                    when (statusCode) {
                        HttpStatusCode.OK -> {
                            // The Excel file shares the product_draft prefix with the draft PDF
                            // print.
                            response.saveFile(
                                "product_draft",
                                "xlsx",
                                "documents"
                            )
                        }

                        else -> {
                            // Any 2xx other than 200 is reported as an unknown failure.
                            State.Error(unknownError.toThrowable())
                        }
                    }

                } else {
                    // Only the error-body read is guarded by this inner try.
                    try {
                        println("response: $response")
                        // A missing Content-Type header short-circuits to unknownError without
                        // calling body().
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            val data = response.body<ErrorResponse>()
                            State.Error(data.toThrowable())
                        }
                    } catch (ex: CancellationException) {
                        // This clause has to stay before the Throwable clause below. In the
                        // reverse order, cancellation would be caught there and reported as
                        // unknownError.
                        throw ex
                    } catch (ex: Throwable) {
                        // Decode failures other than cancellation are logged and mapped to the
                        // generic error.
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }

            } catch (ex: Throwable) {
                // Request or save cancellation propagates out of the flow.
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                // Same three-way mapping as the rest of the class.
                when (ex) {
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    else -> State.Error(unknownError.toThrowable())
                }
            }
            // Emitted once, after all handling is done.
            emit(state)
        }.flowOn(DIO)
    }

    // Requests the product-other print data, saves the returned PDF file or maps the failure into a State.
    override fun productOtherListPrint(request: ProductOtherListPrintRequest): Flow<State<FileResult>> =
        flow {

            // Loading is emitted before any network work.
            emit(State.Loading)
            emit(
                try {
                    // Exceptions raised here skip the status checks.
                    val response =
                        businessApiService.getProductOtherPrintData(
                            businessId,
                            financialYearId,
                            request
                        )
                    // A nested if stands in for the when used elsewhere. 200 OK saves the PDF, and
                    // another 2xx status becomes unknownError.
                    if (response.status.isSuccess()) {
                        if (response.status == HttpStatusCode.OK) {
                            // The prefix product_other is shared with productOtherListExportExcel.
                            response.saveFile(
                                filePrefix = "product_other",
                                fileExtension = "pdf",
                                directory = "documents",
                            )

                        } else
                            State.Error(unknownError.toThrowable())
                    } else {
                        // The inner try guards the error-body decode, so a decode exception gives
                        // unknownError.
                        try {
                            println("response: $response")
                            // Without a Content-Type header there is nothing to decode.
                            if (response.contentType() == null) {
                                State.Error(unknownError.toThrowable())
                            } else {
                                val data = response.body<ErrorResponse>()
                                State.Error(data.toThrowable())
                            }
                        } catch (ex1: Throwable) {
                            // Cancellation is passed through unchanged from the decode.
                            if (ex1 is CancellationException) throw ex1
                            println("ex1: $ex1")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } catch (ex2: Throwable) {
                    // Cancellation is passed through unchanged from the request or the save.
                    if (ex2 is CancellationException) throw ex2
                    println("ex2: $ex2")
                    // This when lists NoTransformationFoundException before IOException, while the
                    // other methods use the opposite order. Each arm still maps its own exception
                    // type to its own status.
                    when (ex2) {
                        is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                        is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                        else -> State.Error(unknownError.toThrowable())
                    }
                }
            )
        }.flowOn(DIO)

    /**
     * Requests the product-other Excel export, emits a loading state, and turns
     * the response or any failure into a file result state.
     */
    override fun productOtherListExportExcel(request: ProductOtherListRequest): Flow<State<FileResult>> =
        flow {
            // Loading is emitted before the request starts.
            emit(State.Loading)
            // The var is assigned on every path that reaches emit: by the when inside the try, or
            // by the when in the catch. If the save throws before assignment, the catch assigns
            // instead.
            var state: State<FileResult>
            try {
                // A throw from the request skips the when and goes to the catch, which assigns
                // state.
                val response = businessApiService.getProductOtherExportExcelData(
                    businessId, financialYearId, request
                )
                // The order of arms matters. The exact 200 OK test comes before the general
                // isSuccess test, because otherwise a 200 would match the broader arm and be
                // reported as an error.
                state = when {
                    response.status == HttpStatusCode.OK -> {
                        // Only this arm produces a saved file, under the product_other prefix with
                        // the xlsx extension.
                        response.saveFile("product_other", "xlsx", "documents")
                    }

                    // any other success status carries no file
                    response.status.isSuccess() -> {
                        // Example: a 204 fails the first arm, matches this one, and becomes
                        // unknownError.
                        State.Error(unknownError.toThrowable())
                    }

                    else -> {
                        // Non-2xx statuses reach this arm, and its error-body read is guarded.
                        try {
                            println("response: $response")
                            // check if has error response
                            if (response.contentType() != null) {
                                // The decoded server error becomes the Throwable inside
                                // State.Error.
                                State.Error(
                                    response.body<ErrorResponse>().toThrowable()
                                )
                            } else {
                                // No content type means nothing is decoded and the generic error
                                // is used.
                                State.Error(unknownError.toThrowable())
                            }
                        } catch (ex1: Throwable) {
                            // Cancellation from the decode propagates.
                            if (ex1 is CancellationException) throw ex1
                            println("ex1: $ex1")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                }
            } catch (ex2: Throwable) {
                // Cancellation from the request or the save propagates, so state is left
                // unassigned and emit is never reached.
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                // The catch assigns state through the class-wide exception mapping.
                state = when (ex2) {
                    is IOException -> {
                        State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    }

                    is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            }
            // This emit runs only after state has been assigned on one of the paths above.
            emit(state)
        }.flowOn(DIO)

    // Excel export of the product view: requests the export, saves the returned
    // file or maps the failure to a State.Error.
    override fun productViewExportExcel(
        request: ProductViewExportExcelRequest,
        filePrefix: String
    ): Flow<State<FileResult>> = flow {
        // Loading comes first, then the single outcome of the export.
        emit(State.Loading)
        emit(
            try {
                // The HttpResponse is held in a variable named result here, but it is handled
                // exactly like response in the other methods.
                val result = businessApiService.getProductViewExportExcelData(
                    businessId, financialYearId, request
                )
                // A 2xx status goes to the save-or-reject choice, and every other status goes to
                // error handling.
                if (result.status.isSuccess()) {
                    when (result.status) {
                        HttpStatusCode.OK -> {
                            // The prefix comes from the caller, so unlike the other exports the
                            // saved file name is not fixed in this class.
                            result.saveFile(filePrefix = filePrefix,
                                fileExtension = "xlsx",
                                directory = "documents"
                            )
                        }

                        else -> State.Error(unknownError.toThrowable())
                    }
                } else {
                    // The inner try guards the header check and the error-body decode.
                    try {
                        println("response: $result")
                        // A missing Content-Type header gives unknownError without decoding.
                        if (result.contentType() == null)
                            State.Error(
                                unknownError.toThrowable()
                            )
                        else
                            result.body<ErrorResponse>().let { errorResponse ->
                                State.Error(errorResponse.toThrowable())
                            }
                    } catch (ex: Throwable) {
                        // Decode cancellation is rethrown before logging.
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex: Throwable) {
                // Request or save cancellation is rethrown before logging.
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                // Maps the failure to the network, invalid-data or unknown error status.
                when (ex) {
                    is IOException ->
                        State.Error(
                            ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                        )

                    is NoTransformationFoundException ->
                        State.Error(
                            ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                        )

                    else -> State.Error(unknownError.toThrowable())
                }
            }
        )
    }.flowOn(DIO)

    /**
     * Deletes the products listed in productMultiIdRequest in one call. On 200 OK the success
     * state carries null data, because the response body is not read and callers get only the
     * status.
     */
    override fun deleteProduct(
        productMultiIdRequest: ProductMultiIdRequest
    ): Flow<State<String>> {
        // The flow is cold, so the delete is sent again each time the flow is collected.
        return flow {
            // Loading is emitted before the delete request.
            emit(State.Loading)
            // The try expression yields the single state emitted at the end.
            val state = try {
                // A throw from the delete call goes to the outer catch.
                val response = businessApiService.deleteProduct(
                    businessId,
                    financialYearId,
                    productMultiIdRequest
                )
                // Only a 2xx status is considered for success, and it is then narrowed to exactly
                // 200.
                if (response.status.isSuccess()) {
                    if (response.status == HttpStatusCode.OK) {
                        // This is a State<String> success with null data, so the HTTP status is
                        // the only payload.
                        State.Success(null, response.status)
                    } else {
                        // Example: a 204 lands here and is reported as unknownError even though it
                        // is a 2xx.
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    // The inner try guards the error-body read.
                    try {
                        println("response: $response")
                        // The non-null test comes first here, but the decision is the same as in
                        // the other methods.
                        if (response.contentType() != null) {
                            val error = response.body<ErrorResponse>()
                            State.Error(error.toThrowable())
                        } else {
                            State.Error(unknownError.toThrowable())
                        }
                    } catch (ex1: Throwable) {
                        // Cancellation must propagate instead of being reported as an error
                        if (ex1 is CancellationException) throw ex1
                        // Logs the decode failure and falls back to the generic error.
                        println("ex1: $ex1")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex2: Throwable) {
                // Cancellation from the request propagates.
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                // Same three-way mapping of transport, conversion and other failures.
                when (ex2) {
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(
                        ErrorResponse(
                            StatusResponse.ReceivedDataNotValid
                        ).toThrowable()
                    )
                    else -> State.Error(unknownError.toThrowable())
                }
            }
            // Emitted once, after the handlers.
            emit(state)

        }.flowOn(DIO)
    }

    // Emits Loading, then the outcome of the bulk price update as Success or Error.
    override fun updateProductPrices(request: ProductBulkPriceUpdateRequest): Flow<State<Unit>> =
        flow<State<Unit>> {
            // The explicit type argument on flow fixes the element type to State<Unit>, so
            // Loading, Success(Unit) and Error all fit.
            emit(State.Loading)
            emit(
                try {
                    // The whole bulk update is a single request, and a throw here goes to the
                    // outer catch.
                    val response = businessApiService.updateProductPrices(
                        businessId,
                        financialYearId,
                        request
                    )
                    // A 2xx status is narrowed to exactly 200 for success.
                    if (response.status.isSuccess()) {
                        if (response.status == HttpStatusCode.OK) {
                            // The update returns no data to callers, only confirmation together
                            // with the status.
                            State.Success(Unit, response.status)
                        } else {
                            // Other 2xx codes are treated as unknown failures.
                            State.Error(unknownError.toThrowable())
                        }
                    } else {
                        // The inner try guards the error-body read.
                        try {
                            println("response: ${response}")
                            // Without a Content-Type header the body is not decoded.
                            if (response.contentType() == null) {
                                State.Error(unknownError.toThrowable())
                            } else {
                                val data = response.body<ErrorResponse>()
                                State.Error(data.toThrowable())
                            }
                        } catch (ex1: Throwable) {
                            // Cancellation during the decode propagates.
                            if (ex1 is CancellationException) {
                                throw ex1
                            }
                            // Logs and falls back to unknownError for other decode failures.
                            println("ex1: $ex1")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } catch (ex2: Throwable) {
                    // Cancellation during the request propagates.
                    if (ex2 is CancellationException) {
                        throw ex2
                    }
                    // Logs the failure before mapping it.
                    println("ex2: $ex2")
                    // IOException, NoTransformationFoundException and everything else map to the
                    // three error kinds.
                    when (ex2) {
                        is IOException -> {
                            State.Error(
                                ErrorResponse(
                                    StatusResponse.NetworkConnectionFiled
                                ).toThrowable()
                            )
                        }

                        is NoTransformationFoundException -> {
                            State.Error(
                                ErrorResponse(
                                    StatusResponse.ReceivedDataNotValid
                                ).toThrowable()
                            )
                        }

                        else -> {
                            State.Error(unknownError.toThrowable())
                        }
                    }
                }
            )
        }.flowOn(DIO)

    /**
     * Emits loading, calls the business API to pin the product and maps the
     * result or any failure into a State.
     */
    override fun pinProduct(request: ProductIdRequest): Flow<State<Unit>> = flow {
        // Loading goes out before the pin request.
        emit(State.Loading)
        // The try expression yields the state emitted at the end.
        val result = try {
            // One request pins the product identified in ProductIdRequest.
            val response = businessApiService.pinProduct(businessId, financialYearId, request)
            // A 2xx status moves on to the exact 200 check.
            if (response.status.isSuccess()) {
                when (response.status) {
                    HttpStatusCode.OK -> {
                        // The pin returns no data, so Unit with the status is the success payload.
                        State.Success(Unit, response.status)
                    }
                    else -> {
                        // A 2xx other than 200 is treated as an unknown failure.
                        State.Error(unknownError.toThrowable())
                    }
                }
            } else {
                // The inner try guards the error-body decode.
                try {
                    println("response: $response")
                    // No Content-Type header gives unknownError without decoding.
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        val err = response.body<ErrorResponse>()
                        State.Error(err.toThrowable())
                    }
                } catch (ex1: Throwable) {
                    // Decode cancellation propagates.
                    if (ex1 is CancellationException) throw ex1
                    println("ex1: $ex1")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            // Request cancellation propagates.
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            // Same mapping as the other operations.
            when (ex) {
                is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> State.Error(unknownError.toThrowable())
            }
        }
        // Emitted once, outside the handlers.
        emit(result)
    }.flowOn(DIO)

    // Emits loading, calls the API and emits the result mapped to a State.
    override fun unpinProduct(request: ProductIdRequest): Flow<State<Unit>> = flow {
        // Loading goes out before the unpin request.
        emit(State.Loading)
        // The explicit State<Unit> type makes every branch of the try expression unify.
        val state: State<Unit> = try {
            // This mirrors pinProduct and differs only in the service call.
            val response = businessApiService.unpinProduct(
                businessId = businessId,
                financialYearId = financialYearId,
                request = request,
            )
            // A 2xx status is narrowed to 200 for success.
            if (response.status.isSuccess()) {
                when (response.status) {
                    HttpStatusCode.OK -> {
                        // Unit data, so callers receive only the status.
                        State.Success(Unit, response.status)
                    }

                    else -> {
                        // Any other 2xx, such as 202, is reported as unknownError.
                        State.Error(unknownError.toThrowable())
                    }
                }
            } else {
                // The inner try guards the decode.
                try {
                    println("response: $response")
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        State.Error(response.body<ErrorResponse>().toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Decode cancellation propagates.
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            // Request cancellation propagates.
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            // Transport failures, conversion failures and others become three distinct error
            // states.
            when (ex) {
                is IOException -> {
                    State.Error(
                        ErrorResponse(StatusResponse.NetworkConnectionFiled)
                            .toThrowable()
                    )
                }

                is NoTransformationFoundException -> {
                    State.Error(
                        ErrorResponse(StatusResponse.ReceivedDataNotValid)
                            .toThrowable()
                    )
                }

                else -> {
                    State.Error(unknownError.toThrowable())
                }
            }
        }
        // Emitted once, outside the handlers.
        emit(state)
    }.flowOn(DIO)

    // Emits a loading state and then the result of the products request.
    override fun showProducts(request: ProductMultiIdRequest): Flow<State<Unit>> = flow {
        // Loading goes out before the request that marks the products shown.
        emit(State.Loading)
        // The try expression yields the single state to emit.
        val state: State<Unit> = try {
            // All listed ids are sent in one request.
            val response = businessApiService.showProducts(businessId, financialYearId, request)
            if (response.status.isSuccess()) {
                // Only an exact 200 is a success, and other 2xx statuses fall to the else branch.
                if (response.status == HttpStatusCode.OK)
                    State.Success(Unit, response.status)
                else
                    State.Error(unknownError.toThrowable())
            } else {
                // The inner try guards the header check and the decode.
                try {
                    println("response: ${response}")
                    if (response.contentType() == null)
                        State.Error(unknownError.toThrowable())
                    else
                        State.Error(response.body<ErrorResponse>().toThrowable())
                } catch (ex: Throwable) {
                    // Decode cancellation propagates.
                    if (ex is CancellationException)
                        throw ex

                    // Logs and falls back to the generic error.
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            // Request cancellation propagates.
            if (ex is CancellationException)
                throw ex

            println("ex2: $ex")
            // Same mapping as elsewhere in the class.
            when (ex) {
                is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> State.Error(unknownError.toThrowable())
            }
        }
        // Emitted once, outside the handlers.
        emit(state)
    }.flowOn(DIO)

    /**
     * This is the counterpart of showProducts. All listed products are hidden through a single
     * request, and the outcome is a State<Unit>.
     */
    override fun hideProducts(request: ProductMultiIdRequest): Flow<State<Unit>> {
        return flow {
            // Loading goes out before the request.
            emit(State.Loading)
            // The value of the try expression is emitted below.
            val state = try {
                // A throw here skips the status logic.
                val response = businessApiService.hideProducts(
                    businessId,
                    financialYearId,
                    request
                )

                // A when without a subject is used as an if/else chain on the status.
                when {
                    response.status.isSuccess() -> {
                        when (response.status) {
                            // Exactly 200 is a success with Unit data, and any other 2xx is
                            // unknownError.
                            HttpStatusCode.OK -> State.Success(Unit, response.status)
                            else -> State.Error(unknownError.toThrowable())
                        }
                    }

                    else -> {
                        // The inner try guards the error-body read.
                        try {
                            println("response: $response")
                            // Only a response with a Content-Type header is decoded.
                            if (response.contentType() != null) {
                                val data = response.body<ErrorResponse>()
                                State.Error(data.toThrowable())
                            } else {
                                State.Error(unknownError.toThrowable())
                            }
                        } catch (ex: Throwable) {
                            // Decode cancellation propagates.
                            if (ex is CancellationException) throw ex
                            println("ex1: $ex")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                }
            } catch (ex: Throwable) {
                // Request cancellation propagates.
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                // Maps transport, conversion and other failures.
                when (ex) {
                    is IOException -> {
                        State.Error(
                            ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                        )
                    }

                    is NoTransformationFoundException -> {
                        State.Error(
                            ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                        )
                    }

                    else -> State.Error(unknownError.toThrowable())
                }
            }

            // Emitted once, outside the handlers.
            emit(state)
        }.flowOn(DIO)
    }

    /**
     * Creates a product from the payload. Its request data and image files go to the service as
     * separate arguments, and on 200 OK the IdResponse body is decoded and returned as the success
     * data.
     */
    override fun addProduct(payload: ProductOperationPayload): Flow<State<IdResponse>> = flow<State<IdResponse>> {
        // Loading goes out before the upload.
        emit(State.Loading)
        emit(
            try {
                // A throw during the call, such as a connection loss, goes to the outer catch.
                val response = businessApiService.addProduct(
                    businessId = businessId,
                    financialYearId = financialYearId,
                    productData = payload.request,
                    imageFiles = payload.imageFiles
                )

                // A 2xx status moves on to the exact 200 check.
                if (response.status.isSuccess()) {
                    if (response.status == HttpStatusCode.OK) {
                        // Only a 200 OK response reads the body, and a failed decode there is
                        // handled by the outer catch.
                        val result = response.body<IdResponse>()
                        State.Success(result, response.status)
                    } else {
                        // Another 2xx, such as 201, is reported as unknownError here.
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    // In this method the println and the header check sit outside the inner try.
                    // Only the ErrorResponse decode is guarded.
                    println("response: $response")
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        // This try guards only the decode, so a malformed error body becomes
                        // unknownError.
                        try {
                            State.Error(response.body<ErrorResponse>().toThrowable())
                        } catch (ex1: Throwable) {
                            // cancellation must reach the flow unchanged
                            if (ex1 is CancellationException) throw ex1
                            // Logs the decode failure before falling back.
                            println("ex1: $ex1")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                }
            } catch (ex2: Throwable) {
                // Request cancellation propagates.
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                // Maps the failure to one of the three error kinds.
                when (ex2) {
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())

                    is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())

                    else -> State.Error(unknownError.toThrowable())
                }
            }
        )
    }.flowOn(DIO)

    /**
     * Updates a product from the same payload shape that addProduct uses, with its request data
     * and image files. The id in the 200 OK IdResponse is returned to the caller.
     */
    override fun editProduct(payload: ProductOperationPayload): Flow<State<IdResponse>> {
        return flow<State<IdResponse>> {
            // Loading goes out before the upload.
            emit(State.Loading)
            emit(
                try {
                    // A throw during the call goes to the outer catch.
                    val response = businessApiService.editProduct(
                        businessId = businessId,
                        financialYearId = financialYearId,
                        productData = payload.request,
                        imageFiles = payload.imageFiles
                    )

                    // A 2xx status is narrowed to 200 for success.
                    if (response.status.isSuccess()) {
                        if (response.status == HttpStatusCode.OK) {
                            // The IdResponse is decoded only on 200 OK.
                            val result = response.body<IdResponse>()
                            State.Success(result, response.status)
                        } else {
                            // Other 2xx statuses are reported as unknownError.
                            State.Error(unknownError.toThrowable())
                        }
                    } else {
                        // The log line and header check are outside the inner try, as in
                        // addProduct.
                        println("response: $response")
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            // Only the ErrorResponse decode is guarded here.
                            try {
                                State.Error(response.body<ErrorResponse>().toThrowable())
                            } catch (ex1: Throwable) {
                                // Decode cancellation propagates.
                                if (ex1 is CancellationException) throw ex1
                                println("ex1: $ex1")
                                State.Error(unknownError.toThrowable())
                            }
                        }
                    }
                } catch (ex2: Throwable) {
                    // Request cancellation propagates.
                    if (ex2 is CancellationException) throw ex2
                    println("ex2: $ex2")
                    // Same mapping as the rest of the class.
                    when (ex2) {
                        is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())

                        is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())

                        else -> State.Error(unknownError.toThrowable())
                    }
                }
            )
        }.flowOn(DIO)
    }

    /**
     * Loads one product's stored data as a ProductOperationRequest. Only a 200 OK body is decoded,
     * and every other outcome becomes State.Error.
     */
    override fun getProductDetail(request: ProductIdRequest): Flow<State<ProductOperationRequest>> =
        flow {
            // Loading goes out before the request.
            emit(State.Loading)
            // The try expression yields the single state emitted below.
            val state = try {
                // A throw here goes to the outer catch.
                val response =
                    businessApiService.getProductDetail(businessId, financialYearId, request)
                // A 2xx status goes to the exact 200 check.
                if (response.status.isSuccess()) {
                    when (response.status) {
                        HttpStatusCode.OK -> {
                            // The 200 body is decoded as ProductOperationRequest, and a decode
                            // failure is classified by the outer catch.
                            val data = response.body<ProductOperationRequest>()
                            State.Success(data, response.status)
                        }

                        else -> {
                            // Other 2xx statuses are unknown failures.
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } else {
                    // The log line and header check run outside the inner try.
                    println("response: $response")
                    // No Content-Type header means the generic error, with no decode attempted.
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        // Only the decode of the error body is guarded.
                        try {
                            val data = response.body<ErrorResponse>()
                            State.Error(data.toThrowable())
                        } catch (ex1: Throwable) {
                            // Decode cancellation propagates.
                            if (ex1 is CancellationException) throw ex1
                            println("ex1: $ex1")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                }
            } catch (ex2: Throwable) {
                // Request cancellation propagates.
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                // Maps the failure to the network, invalid-data or unknown status.
                when (ex2) {
                    is IOException -> {
                        State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    }

                    is NoTransformationFoundException -> {
                        State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    }

                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            }
            // Emitted once after Loading.
            emit(state)
        }.flowOn(DIO)

    /**
     * Fetches the operation data for one product id and emits it as ProductOperationDataResponse
     * on 200 OK.
     */
    override fun getProductOperationData(request: ProductIdRequest): Flow<State<ProductOperationDataResponse>> = flow {
        emit(State.Loading)
        // The result state is computed first and emitted once, outside the error handling.
        val state: State<ProductOperationDataResponse> = try {
            // A throw here skips the status checks.
            val response = businessApiService.getProductOperationData(businessId, financialYearId, request)
            // The if is used as an expression whose then branch is a when. 200 OK decodes the
            // data, and another 2xx gives unknownError.
            if (response.status.isSuccess()) when (response.status) {
                HttpStatusCode.OK -> {
                    // The body is decoded only for an exact 200.
                    val data = response.body<ProductOperationDataResponse>()
                    State.Success(data, response.status)
                }
                else -> State.Error(unknownError.toThrowable())
            } else {
                // The inner try guards the header check and the decode.
                try {
                    println("response: $response")
                    // Only a response with a Content-Type header is decoded.
                    if (response.contentType() != null) {
                        val data = response.body<ErrorResponse>()
                        State.Error(error = data.toThrowable())
                    } else {
                        State.Error(error = unknownError.toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Decode cancellation propagates.
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(error = unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            // Request cancellation propagates.
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            // An if/else-if chain replaces the usual when, with the same mapping: IOException to
            // network, NoTransformationFoundException to invalid data, and anything else to
            // unknown.
            if (ex is IOException) State.Error(error = ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
            else if (ex is NoTransformationFoundException) State.Error(error = ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
            else State.Error(error = unknownError.toThrowable())
        }
        // Emitted once, outside the handlers.
        emit(state)
    }.flowOn(DIO)

    /**
     * Pages one product's transactions. onSummary is handed to every
     * ProductTransactionPagingSource the factory creates, so every generation built after a
     * refresh shares the same callback. No initialKey is given, so the Pager starts with its
     * default null key.
     */
    override fun getProductTransactionList(
        request: ProductTransactionListRequest,
        onSummary: (Decimal, Decimal) -> Unit
    ): Flow<PagingData<ProductTransactionItemResponse>> {
        // A new paging source is created for each generation, as Paging 3 requires, and each one
        // uses the same request.
        return Pager(config = serverPagingConfig(), pagingSourceFactory = {
            ProductTransactionPagingSource(businessApiService, businessId, financialYearId, request, onSummary)
        }).flow
    }

    /**
     * Pages the customer/vendor rows for one product. The four-Decimal onSummary callback is
     * passed unchanged to each ProductCustomerVendorPagingSource the factory builds.
     */
    override fun getProductCustomerVendorList(
        request: ProductCustomerVendorListRequest,
        onSummary: (Decimal, Decimal, Decimal, Decimal) -> Unit
    ): Flow<PagingData<ProductCustomerVendorItemResponse>> {
        // The factory builds a fresh source for each generation, all from the same request and
        // callback.
        return Pager(config = serverPagingConfig(), pagingSourceFactory = {
            ProductCustomerVendorPagingSource(businessApiService, businessId, financialYearId, request, onSummary)
        }).flow
    }

	/**
	 * Pages draft rows for one request. The two-Decimal onSummary callback is passed to each
	 * ProductDraftPagingSource the factory creates.
	 */
	override fun getProductDraftList(
		request: ProductDraftListRequest,
		onSummary: (Decimal, Decimal) -> Unit
	): Flow<PagingData<ProductDraftItemResponse>> {
		// Each generation gets a new ProductDraftPagingSource built from identical arguments.
		return Pager(
			config = serverPagingConfig(),
			pagingSourceFactory = {
				ProductDraftPagingSource(
					businessApiService,
					businessId,
					financialYearId,
					request,
					onSummary
				)
			}
		).flow
	}

	/**
	 * This list is not paged. A single request returns a ProductOtherAccountListDataResponse, and
	 * on success only its accountList field is emitted.
	 */
	override fun getProductOtherAccountList(request: ProductOtherAccountListRequest): Flow<State<List<ProductOtherAccountItemResponse>>> = flow {
		// Loading goes out before the request.
		emit(State.Loading)
		// The resulting state is computed first and emitted once, outside the error handling.
		val state: State<List<ProductOtherAccountItemResponse>> = try {
			// A throw here goes to the outer catch.
			val response = businessApiService.getProductOtherAccountList(
				businessId,
				financialYearId,
				request
			)
			// A 2xx status goes to the exact 200 check.
			if (response.status.isSuccess()) {
				when (response.status) {
					HttpStatusCode.OK -> {
						// The explicit type on data lets body() infer
						// ProductOtherAccountListDataResponse as its type argument.
						val data: ProductOtherAccountListDataResponse = response.body()
						// Only the account list is passed on, together with the status.
						State.Success(data = data.accountList, status = response.status)
					}

					else -> State.Error(unknownError.toThrowable())
				}
			} else {
				// The inner try guards the error-body read.
				try {
					println("response: $response")
					// No Content-Type header gives unknownError without decoding.
					if (response.contentType() == null) {
						State.Error(unknownError.toThrowable())
					} else {
						val errorResponse = response.body<ErrorResponse>()
						State.Error(errorResponse.toThrowable())
					}
				} catch (ex1: Throwable) {
					// Decode cancellation propagates.
					if (ex1 is CancellationException) throw ex1
					println("ex1: $ex1")
					State.Error(unknownError.toThrowable())
				}
			}
		} catch (ex2: Throwable) {
			// Request cancellation propagates.
			if (ex2 is CancellationException) throw ex2
			println("ex2: $ex2")
			// Same three-way mapping as the other operations.
			when (ex2) {
				is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
				is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
				else -> State.Error(unknownError.toThrowable())
			}
		}
		// Emitted once, outside the handlers.
		emit(state)
	}.flowOn(DIO)

    /**
     * Pages the product-other rows. The parameter names sumCreditValue and balance in the
     * onSummary type only label the two values, and the callback is passed to each
     * ProductOtherPagingSource unchanged.
     */
    override fun getProductOtherList(
        request: ProductOtherListRequest,
        onSummary: (sumCreditValue: Decimal, balance: Decimal) -> Unit,
    ): Flow<PagingData<ProductOtherItemResponse>> {
        // initialKey null leaves the first page to the paging source, and the factory creates a
        // fresh source for each generation.
        return Pager(
            config = serverPagingConfig(),
            initialKey = null,
            pagingSourceFactory = {
                ProductOtherPagingSource(
                    businessApiService = businessApiService,
                    businessId = businessId,
                    financialYearId = financialYearId,
                    request = request,
                    onSummary = onSummary,
                )
            }
        ).flow
    }

    /**
     * Fetches a single product by id. The bare productId is wrapped in ProductIdRequest for the
     * service, and the 200 OK body is decoded as ProductItemResponse.
     */
    override fun getProductItem(productId: Long): Flow<State<ProductItemResponse>> = flow {
        // Loading goes out before the request.
        emit(State.Loading)

        // The resulting state is emitted once, outside the error handling
        val state: State<ProductItemResponse> = try {
            // A throw here goes to the outer catch.
            val response = businessApiService.getProductItem(
                businessId = businessId,
                financialYearId = financialYearId,
                request = ProductIdRequest(productId)
            )

            // A 2xx status is narrowed to exactly 200.
            if (response.status.isSuccess()) {
                if (response.status == HttpStatusCode.OK) {
                    // The body is decoded only on 200, and a decode failure is classified by the
                    // outer catch.
                    State.Success(response.body<ProductItemResponse>(), response.status)
                } else {
                    // Other 2xx statuses, such as 204, become unknownError.
                    State.Error(unknownError.toThrowable())
                }
            } else {
                // The inner try guards the error-body read.
                try {
                    println("response: $response")
                    // Without a Content-Type header nothing is decoded.
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        State.Error(response.body<ErrorResponse>().toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Decode cancellation propagates.
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            // Request cancellation propagates.
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            // Maps transport, conversion and other failures.
            when (ex) {
                is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> State.Error(unknownError.toThrowable())
            }
        }

        // Emitted once, outside the handlers.
        emit(state)
    }.flowOn(DIO)

    /**
     * Loads the list of product units. No request body is sent, only businessId and
     * financialYearId, and the 200 OK body is emitted as ProductUnitListResponse.
     */
    override fun getProductUnits(): Flow<State<ProductUnitListResponse>> = flow {
        // Loading goes out before the request.
        emit(State.Loading)
        val state: State<ProductUnitListResponse> = try {
            // A throw here skips the status checks.
            val response = businessApiService.getProductUnits(businessId, financialYearId)
            // A 2xx status goes to the exact 200 check.
            if (response.status.isSuccess()) {
                if (response.status == HttpStatusCode.OK) {
                    // The declared type drives body() inference, and a decode failure is
                    // classified by the outer catch.
                    val responseData: ProductUnitListResponse = response.body()
                    State.Success(responseData, response.status)
                } else {
                    // Other 2xx statuses are unknown failures.
                    State.Error(unknownError.toThrowable())
                }
            } else {
                // The response is logged outside the inner try.
                println("response: $response")
                // Failed responses carry an ErrorResponse body when a content type is present
                try {
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        val responseData = response.body<ErrorResponse>()
                        State.Error(responseData.toThrowable())
                    }
                } catch (e: CancellationException) {
                    // The separate cancellation clause sits before the Throwable clause, so
                    // cancellation escapes instead of being reported.
                    throw e
                } catch (e: Throwable) {
                    // Other decode failures are logged and become unknownError.
                    println("ex1: $e")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (e: CancellationException) {
            // The clause order matters here too. This clause has to precede the Throwable clause
            // for cancellation to propagate.
            throw e
        } catch (e: Throwable) {
            // Logs the failure before mapping it.
            println("ex2: $e")
            // Same three-way mapping as the other operations.
            when (e) {
                is IOException -> {
                    State.Error(
                        ErrorResponse(
                            StatusResponse.NetworkConnectionFiled
                        ).toThrowable()
                    )
                }

                is NoTransformationFoundException -> {
                    State.Error(
                        ErrorResponse(
                            StatusResponse.ReceivedDataNotValid
                        ).toThrowable()
                    )
                }

                else -> State.Error(unknownError.toThrowable())
            }
        }
        // Emitted once, outside the handlers.
        emit(state)
    }.flowOn(DIO)

    // Emits a loading state, requests the product price list, and then emits a success or error state.
    override fun getProductPriceList(): Flow<State<ProductPriceListDataResponse>> = flow {
        // Loading goes out before the request.
        emit(State.Loading)
        val state: State<ProductPriceListDataResponse> = try {
            // The price list is requested once with the constant arguments 1 and 5000 instead of
            // through a Pager, so whatever that single response holds is all this flow delivers.
            val httpResponse = businessApiService.getProductPriceList(
                businessId,
                financialYearId,
                ProductPriceListRequest(1, 5000)
            )
            // A 2xx status goes to the exact 200 check.
            if (httpResponse.status.isSuccess()) {
                when (httpResponse.status) {
                    HttpStatusCode.OK -> {
                        // The body is decoded only on 200 OK, and a decode failure is classified
                        // by the outer catch.
                        val response = httpResponse.body<ProductPriceListDataResponse>()
                        State.Success(response, httpResponse.status)
                    }

                    else -> {
                        // Other 2xx statuses are reported as unknownError.
                        State.Error(unknownError.toThrowable())
                    }
                }
            } else {
                // The inner try guards the header check and the error-body decode.
                try {
                    println("response: $httpResponse")
                    // Without a Content-Type header nothing is decoded.
                    if (httpResponse.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        val response = httpResponse.body<ErrorResponse>()
                        State.Error(response.toThrowable())
                    }
                } catch (ex1: Throwable) {
                    // Decode cancellation propagates.
                    if (ex1 is CancellationException) throw ex1
                    println("ex1: $ex1")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex2: Throwable) {
            // Request cancellation propagates.
            if (ex2 is CancellationException) throw ex2
            println("ex2: $ex2")
            // IOException maps to network, NoTransformationFoundException to invalid data, and
            // anything else to unknown.
            when (ex2) {
                is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> State.Error(unknownError.toThrowable())
            }
        }
        // Emitted once, outside the handlers, so collector exceptions are not rewritten as error
        // states.
        emit(state)
    }.flowOn(DIO)
}
