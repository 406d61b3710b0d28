package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.EditBusinessRequest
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

class SettingsRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : SettingsRepository {

  /** Emits Loading, then the state mapped from the server's answer to the edit request. */
  override fun editBusiness(image: ByteArray?, editBusinessRequest: EditBusinessRequest): Flow<State<String>> =
      flow<State<String>> {
        emit(State.Loading)
        val state: State<String> = try {
          val response =
              businessApiService.editBusiness(
                  businessId,
                  financialYearId,
                  image,
                  editBusinessRequest
              )
          if (response.status.isSuccess()) {
            // Only 200 counts as success; any other 2xx, such as 204, yields the generic error.
            if (response.status == HttpStatusCode.OK) {
                State.Success(null, response.status)
            } else {
                State.Error(unknownError.toThrowable())
            }
          } else {
            // A body that fails to decode falls back to the generic error here, so it never
            // reaches the outer mapping to ReceivedDataNotValid.
            try {
              println("response: $response")
              if (response.contentType() == null) {
                  State.Error(unknownError.toThrowable())

              } else {
                State.Error(response.body<ErrorResponse>().toThrowable())
              }
            } catch (ex1: Throwable) {
              // Cancellation must propagate, or a cancelled collector would receive an Error state
              // instead of stopping.
              if (ex1 is CancellationException) throw ex1
              println("ex1: $ex1")
              State.Error(unknownError.toThrowable())
            }
          }
        } catch (ex2: Throwable) {
          if (ex2 is CancellationException) throw ex2
          println("ex2: $ex2")
          // Only failures of the call itself reach here: IOException is reported as a network
          // failure.
          when (ex2) {
            is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
            is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
            else -> State.Error(unknownError.toThrowable())
          }
        }
        // Emitting outside the try keeps exceptions thrown downstream from being turned into Error
        // states.
        emit(state)
      }.flowOn(DIO)
}
