package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ProductUnitListResponse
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

class ProductRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : ProductRepository {

    /**
     * Emits Loading, then exactly one Success or Error. Collectors receive both on DIO.
     */
    override fun getProductUnits(): Flow<State<ProductUnitListResponse>> = flow {
        emit(State.Loading)
        val state: State<ProductUnitListResponse> = try {
            val response = businessApiService.getProductUnits(businessId, financialYearId)
            if (response.status.isSuccess()) {
                // Only 200 has its body parsed. Other 2xx codes such as 204 become an unknown
                // error.
                if (response.status == HttpStatusCode.OK) {
                    val responseData: ProductUnitListResponse = response.body()
                    State.Success(responseData, response.status)
                } else {
                    State.Error(unknownError.toThrowable())
                }
            } else {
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
                    // Cancellation is rethrown here too, so the fallback below does not swallow
                    // it.
                    throw e
                } catch (e: Throwable) {
                    println("ex1: $e")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so a cancelled collector stops the flow instead of getting
            // an Error state.
            throw e
        } catch (e: Throwable) {
            println("ex2: $e")
            // Transport failures map to a network error. A body that cannot be converted to the
            // expected type maps to invalid data. Anything else is an unknown error.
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
        emit(state)
    }.flowOn(DIO)
}
