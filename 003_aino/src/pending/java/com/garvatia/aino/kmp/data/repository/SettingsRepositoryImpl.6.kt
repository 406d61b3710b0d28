package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.EditPreferenceRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.PreferenceImageUpload
import com.garvatia.aino.data.model.PreferenceKey
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.platform.DIO
import com.garvatia.aino.utils.AppConfig
import io.ktor.client.call.body
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * Every request is scoped to this business and financial year.
 */
class SettingsRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService,
) : SettingsRepository {

    // ══════════════════════════════════════════════
    //  Edit Preferences
    // ══════════════════════════════════════════════

    override fun editPreferences(
        request: EditPreferenceRequest,
        imageFiles: Map<PreferenceKey, PreferenceImageUpload>,
    ): Flow<State<String>> = flow {
        emit(State.Loading)

        val result: State<String> = try {
            val response = businessApiService.editPreferences(
                businessId,
                financialYearId,
                request,
                imageFiles,
            )
            if (response.status.isSuccess()) {
                // Only 200 counts as success; any other 2xx status, such as 204, becomes an
                // unknown error.
                if (response.status == HttpStatusCode.OK) {
                    State.Success(null, response.status)
                } else {
                    State.Error(unknownError.toThrowable())
                }
            } else {
                // A separate try keeps a failed error-body parse as an unknown error instead of
                // the network or invalid-data errors mapped below.
                try {
                    println("response: $response")
                    // Without a content type there is no error body to parse.
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        val data = response.body<ErrorResponse>()
                        State.Error(data.toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Coroutine cancellation must propagate instead of becoming an error state, or
                    // a cancelled collector would still get State.Error.
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            // Rethrown for the same reason: cancellation is not a failure to report.
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            when (ex) {
                is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> State.Error(unknownError.toThrowable())
            }
        }
        // The flow always emits exactly two values: Loading, then one Success or Error.
        emit(result)
    }.flowOn(DIO)

    override fun getPreferenceImageUrl(preferenceKey: PreferenceKey, imageName: String): String =
        "${AppConfig.API_URL}user/business/financial_year/setting/preference_image?preference_key=${preferenceKey.name}&image=$imageName"


}
