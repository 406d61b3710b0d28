package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ContactProductTradeListPrintRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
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

class ContactRepositoryImpl(
    private val businessApiService: BusinessApiService,
) : ContactRepository {

    /**
     * Read once when the repository is built, so later changes in AccountManager are not seen
     * here.
     */
    private val businessId = AccountManager.businessId
    private val financialYearId = AccountManager.financialYearId

    // Fetches the contact product trade list as a PDF, saves it and maps failures to error states.
    override fun contactProductTradeListPrint(request: ContactProductTradeListPrintRequest): Flow<State<FileResult>> = flow {
        // Loading always comes before the single result state.
        emit(State.Loading)
        val result = try {
            val response =
                businessApiService.getContactProductTradePrintData(
                    businessId = businessId,
                    financialYearId = financialYearId,
                    contactProductTradeListPrintRequest = request,
                )
            if (response.status.isSuccess()) {
                // Only a 200 is saved as the file; any other 2xx status, such as 204, becomes an
                // error.
                if (response.status == HttpStatusCode.OK) {
                    response.saveFile(
                        fileName = "contact_product_trade",
                        fileExtension = "pdf",
                        defaultFolder = "documents",
                    )
                } else {
                    State.Error(unknownError.toThrowable())
                }
            } else {
                try {
                    println("response: $response")
                    // Without a content type the body is not parsed as an ErrorResponse, and a
                    // generic error is used.
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        val data: ErrorResponse = response.body()
                        State.Error(data.toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Rethrown for the same reason, so a cancelled error-body read is not reported
                    // as a failure.
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            // Cancellation is rethrown so collection stops instead of emitting an error state.
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            // I/O failures and bodies that cannot be converted get their own statuses; anything
            // else is unknown.
            when (ex) {
                is IOException -> State.Error(ErrorResponse(statusResponse = StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> State.Error(ErrorResponse(statusResponse = StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> State.Error(unknownError.toThrowable())
            }
        }
        emit(result)
    }.flowOn(DIO)
}
