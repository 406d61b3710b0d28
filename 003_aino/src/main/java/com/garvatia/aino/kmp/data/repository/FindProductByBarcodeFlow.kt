/*
 * Runs the body of a product-by-barcode flow: invoke normalizes the barcode and calls the business
 * API with the repository's business and financial-year ids. It then turns the result into one
 * final State. Success statuses go to successState, other statuses go to errorState, and thrown
 * exceptions go to outerFailureState. Cancellation is rethrown at each catch so it is not reported
 * as an error.
 */
package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ProductBarcodeRequest
import com.garvatia.aino.data.model.ProductItemResponse
import com.garvatia.aino.data.model.ProductType
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.kmp.utils.normalizeBarcodeValue

import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess

import java.io.IOException
import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow body that emits Loading, then the product found for the normalized barcode.
 */
internal class FindProductByBarcodeFlow(
    private val barcode: String,
    private val repository: ProductRepositoryImpl,
    private val productType: ProductType,
) {

    /**
     * Emits Loading and then one result state, unless a cancellation is rethrown after Loading.
     */
    public suspend operator fun invoke(flowCollector: FlowCollector<State<ProductItemResponse?>>) {
        flowCollector.emit(State.Loading)
        val normalized = normalizeBarcodeValue(barcode)
        // A barcode that normalizes to empty makes no request and yields Success with a null item
        // and OK status.
        if (normalized.isEmpty()) {
            flowCollector.emit(State.Success(null, HttpStatusCode.OK))
            return
        }
        // Exceptions from the request, or from parsing a success body, reach outerFailureState. A
        // 200 body that cannot be converted therefore ends as ReceivedDataNotValid.
        val state = try {
            val response = repository.businessApiService.getProductByBarcode(
                repository.businessId,
                repository.financialYearId,
                ProductBarcodeRequest(normalized, productType),
            )
            if (response.status.isSuccess()) {
                successState(response)
            } else {
                errorState(response)
            }
        } catch (ex: Throwable) {
            outerFailureState(ex)
        }
        flowCollector.emit(state)
    }

    /**
     * Only 200 carries an item and 204 maps to null, so another 2xx status such as 201 becomes an
     * unknown error.
     */
    private suspend fun successState(response: HttpResponse): State<ProductItemResponse?> {
        return when (response.status) {
            HttpStatusCode.OK ->
                State.Success(response.body<ProductItemResponse>(), response.status)
            HttpStatusCode.NoContent -> State.Success(null, response.status)
            else -> State.Error(unknownError.toThrowable())
        }
    }

    /**
     * The body is parsed as ErrorResponse only when a content type is present. A missing type or a
     * failed parse gives the unknown error instead.
     */
    private suspend fun errorState(response: HttpResponse): State<ProductItemResponse?> {
        return try {
            println("response: $response")
            if (response.contentType() == null) {
                State.Error(unknownError.toThrowable())
            } else {
                val errorResponse = response.body<ErrorResponse>()
                State.Error(errorResponse.toThrowable())
            }
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            println("ex1: $e")
            State.Error(unknownError.toThrowable())
        }
    }

    private fun outerFailureState(ex: Throwable): State<ProductItemResponse?> {
        if (ex is CancellationException) throw ex
        println("ex2: $ex")
        // Connection failures (IOException) and bodies with no matching converter get their own
        // statuses, and everything else is unknown.
        return when (ex) {
            is IOException ->
                State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
            is NoTransformationFoundException ->
                State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
            else -> State.Error(unknownError.toThrowable())
        }
    }
}
