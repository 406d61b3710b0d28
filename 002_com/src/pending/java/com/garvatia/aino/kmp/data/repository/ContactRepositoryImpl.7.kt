package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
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

/**
 * Every request from this instance is scoped to the businessId and financialYearId fixed at
 * construction.
 */
class ContactRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService,
) : ContactRepository {

    /**
     * Requests the contact transaction details PDF from the business API, saves it
     * and maps the outcome to a [State].
     */
    override fun contactTransactionDetailsListPrint(request: com.garvatia.aino.data.model.ContactTransactionListPrintRequest): Flow<State<com.garvatia.aino.data.model.FileResult>> =
        flow {
            // Collectors always see Loading first, then exactly one final state.
            emit(State.Loading)
            val state: State<com.garvatia.aino.data.model.FileResult> = try {
                val response = businessApiService
                    .getContactTransactionDetailsPrintData(businessId, financialYearId, request)
                if (response.status.isSuccess()) {
                    // Only a 200 saves the file; any other 2xx status, such as 204, is reported as
                    // an unknown error.
                    if (response.status == HttpStatusCode.OK) {
                        response.saveFile(
                            "contact_transaction_details",
                            "pdf",
                            "documents"
                        )
                    } else {
                        com.garvatia.aino.data.model.State.Error(com.garvatia.aino.extetion.unknownError.toThrowable())
                    }
                } else {
                    println("response: $response")
                    com.garvatia.aino.data.model.State.Error(
                        try {
                            // Without a content type there is no error body to parse. A body that
                            // fails to parse also falls back to the unknown error.
                            if (response.contentType() == null) com.garvatia.aino.extetion.unknownError.toThrowable()
                            else response.body<com.garvatia.aino.data.model.ErrorResponse>().toThrowable()
                        } catch (ex: Throwable) {
                            // Cancellation is rethrown so the coroutine stops instead of emitting
                            // an Error.
                            if (ex is CancellationException) throw ex
                            println("ex1: $ex")
                            com.garvatia.aino.extetion.unknownError.toThrowable()
                        }
                    )
                }
            } catch (ex: Throwable) {
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                // An IOException means the network failed, while NoTransformationFoundException
                // means the body could not be converted.
                when (ex) {
                    is IOException -> {
                        com.garvatia.aino.data.model.State.Error(
                            com.garvatia.aino.data.model.ErrorResponse(
                                com.garvatia.aino.data.model.StatusResponse.NetworkConnectionFiled
                            ).toThrowable()
                        )
                    }

                    is NoTransformationFoundException -> {
                        com.garvatia.aino.data.model.State.Error(
                            com.garvatia.aino.data.model.ErrorResponse(com.garvatia.aino.data.model.StatusResponse.ReceivedDataNotValid)
                                .toThrowable()
                        )
                    }

                    else -> com.garvatia.aino.data.model.State.Error(com.garvatia.aino.extetion.unknownError.toThrowable())
                }

            }
            // Emitting outside the try keeps exceptions thrown downstream from being caught and
            // turned into an Error.
            emit(state)
        }.flowOn(DIO)
}
