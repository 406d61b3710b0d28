/*
 * Loads the account balance for one business and financial year as a cold flow that emits Loading
 * and then exactly one Success or Error state. Both ids are fixed at construction, so each new
 * collection repeats the same request. The flow runs upstream on DIO through flowOn. Every failure
 * becomes an Error state rather than an exception, except cancellation, which is rethrown.
 */
package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.AccountBalanceDataResponse
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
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

class BalanceRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : BalanceRepository {
    override fun getAccountBalanceData(): Flow<State<AccountBalanceDataResponse>> = flow<State<AccountBalanceDataResponse>> {

        emit(State.Loading)


        // The try is an expression whose value is the single state emitted afterwards; every
        // branch and catch yields a State.
        val result = try {
            val response = businessApiService.getAccountBalanceData(businessId,financialYearId)
            if (response.status.isSuccess()) {
                // A 2xx status other than 200, for example 204, becomes an unknown error and its
                // body is never read.
                if (response.status == HttpStatusCode.OK) {
                    val data = response.body<AccountBalanceDataResponse>()
                    State.Success(data, response.status)
                } else {
                    State.Error((unknownError).toThrowable())
                }
            } else {
                // Failures while reading the error body fall back to an unknown error
                try {
                    val responseString = "$response"
                    println("response: $responseString")
                    // A response without a Content-Type is not parsed as ErrorResponse.
                    if (response.contentType() == null) {
                        State.Error((unknownError).toThrowable())
                    } else {
                        val error = response.body<ErrorResponse>()
                        State.Error(error.toThrowable())
                    }
                } catch (ex1: Throwable) {
                    // Rethrowing keeps coroutine cancellation from being reported as an Error
                    // state.
                    if (ex1 is CancellationException) throw ex1
                    val exString1 = "$ex1"
                    println("ex1: $exString1")
                    State.Error((unknownError).toThrowable())
                }
            }
        } catch (ex: Throwable) {
            if (ex is CancellationException) throw ex
            val exString = "$ex"
            println("ex2: $exString")
            // This catch handles failures from the request itself and from the success-body read.
            // IOException maps to a network failure, and NoTransformationFoundException, thrown
            // when body() cannot convert the response, maps to invalid data. Errors while reading
            // the error body were already handled by the inner catch.
            if (ex is IOException) {
                State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
            } else if (ex is NoTransformationFoundException) {
                State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
            } else {
                State.Error((unknownError).toThrowable())
            }
        }
        emit(result)
    }.flowOn(DIO)
}
