/*
 * Wraps each settings call on BusinessApiService in a cold Flow of State values for one business
 * and financial year that are fixed when the object is built. Each flow method emits State.Loading
 * first. It then calls one API method with the stored businessId and financialYearId and emits one
 * mapped state. An HTTP 200 becomes Success, carrying the decoded body or null for the edit and
 * update calls. A non-2xx answer becomes Error built from a decoded ErrorResponse, and other
 * statuses and thrown exceptions become Error from unknownError or a StatusResponse code.
 * Cancellation is rethrown rather than mapped, every flow is moved onto DIO with flowOn, and
 * getPreferenceImageUrl only builds a string from AppConfig.API_URL.
 */
package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FinancialYearCloseDataResponse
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
import com.garvatia.aino.data.model.CloseFinancialYearRequest
import com.garvatia.aino.data.model.CloseFinancialYearResponse
import androidx.compose.runtime.internal.StabilityInferred
import com.garvatia.aino.data.model.BusinessInformationResponse
import com.garvatia.aino.data.model.EditBusinessRequest
import com.garvatia.aino.data.model.PreferenceListResponse
import com.garvatia.aino.data.model.EditPreferenceRequest
import com.garvatia.aino.data.model.PreferenceImageUpload
import com.garvatia.aino.data.model.PreferenceKey
import com.garvatia.aino.utils.AppConfig
import com.garvatia.aino.data.model.FinancialInformationResponse
import com.garvatia.aino.data.model.EditFinancialRequest
import com.garvatia.aino.data.model.FinancialYearInformationResponse
import com.garvatia.aino.data.model.EditFinancialYearRequest
import com.garvatia.aino.data.model.DashboardWidgetRequest
import com.garvatia.aino.data.model.DashboardWidgetResponse
import com.garvatia.aino.data.model.DashboardLayoutResponse
import com.garvatia.aino.data.model.DashboardLayout
import io.ktor.client.statement.HttpResponse
import com.garvatia.aino.data.model.DashboardOptionsResponse
import com.garvatia.aino.data.model.HomeDashboardRequest
import com.garvatia.aino.data.model.HomeDashboardResponse
import com.garvatia.aino.data.model.OnboardingTourResponse
import com.garvatia.aino.data.model.OnboardingTourAction
import com.garvatia.aino.data.model.UpdateOnboardingTourRequest

/**
 * Holds the business and financial year ids given at construction. Every API call below forwards
 * these same two ids, so working on another business or year needs another instance. The ids are
 * not checked here and are passed on as given.
 */
class SettingsRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : SettingsRepository {
    /**
     * Emits Loading, then one state for the close-financial-year data. A 200 decodes the body into
     * FinancialYearCloseDataResponse. Any other 2xx, for example 201 or 204, becomes an unknown
     * error, because only OK is taken as success.
     */
    override fun getCloseFinancialYearData(): Flow<State<FinancialYearCloseDataResponse>> = flow {
        // Loading goes out before the request starts, so a collector sees it even when the call
        // later fails or the collection is cancelled.
        emit(State.Loading)
        // The resulting state is emitted outside the try so collector failures are not caught here.
        val state: State<FinancialYearCloseDataResponse> = try {
            val response = businessApiService.getCloseFinancialYearData(
                businessId = businessId,
                financialYearId = financialYearId,
            )
            // isSuccess is true for codes 200 through 299. A 302 or a 404, for instance, goes to
            // the else branch below.
            if (response.status.isSuccess()) {
                if (response.status == HttpStatusCode.OK)
                    // If decoding the body fails here, the exception leaves this branch and
                    // reaches the outer catch. A NoTransformationFoundException from this line
                    // therefore ends as ReceivedDataNotValid.
                    State.Success(response.body<FinancialYearCloseDataResponse>(), response.status)
                else
                    State.Error(unknownError.toThrowable())
            } else {
                // The inner try makes a failure while reading the error body give a plain unknown
                // error instead of reaching the outer mapping. For example, a 400 whose body
                // cannot be decoded as ErrorResponse ends as unknownError, not as
                // ReceivedDataNotValid.
                try {
                    println("response: $response")
                    // With no Content-Type header the body is not read at all, and the generic
                    // unknown error is used.
                    if (response.contentType() == null)
                        State.Error(unknownError.toThrowable())
                    else {
                        State.Error(response.body<ErrorResponse>().toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Rethrowing keeps coroutine cancellation working. Swallowing it would turn a
                    // cancelled collection into an error state and let the flow go on emitting.
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            // Exceptions from the call itself or from decoding a 200 body end here. An IOException
            // maps to NetworkConnectionFiled, a NoTransformationFoundException to
            // ReceivedDataNotValid, and anything else to unknownError.
            when (ex) {
                is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> State.Error(unknownError.toThrowable())
            }
        }
        // This second emission is the last one; the flow then completes and never retries the
        // request.
        emit(state)
    }.flowOn(DIO)

    // Calls the business API and turns the outcome into a stream of loading,
    // success and error states.
    override fun closeFinancialYear(request: CloseFinancialYearRequest): Flow<State<CloseFinancialYearResponse>> {
        return flow<State<CloseFinancialYearResponse>> {
            emit(State.Loading)

            val result = try {
                // The request object is forwarded unchanged after the two stored ids; nothing here
                // checks its contents.
                val response = businessApiService.closeFinancialYear(businessId, financialYearId, request)

                if (response.status.isSuccess()) {
                    // Only 200 OK counts as success. Another 2xx such as 202 takes the else branch
                    // and is reported as an unknown error.
                    when (response.status) {
                        HttpStatusCode.OK -> {
                            State.Success(response.body<CloseFinancialYearResponse>(), response.status)
                        }
                        else -> {
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } else {
                    try {
                        println("response: $response")
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            // The declared type ErrorResponse tells body() what to decode. If the
                            // body does not match, the exception is caught just below and becomes
                            // unknownError.
                            val errorData: ErrorResponse = response.body()
                            State.Error(errorData.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex: Throwable) {
                // Same rule as the inner catch: cancellation must escape the flow, or a cancelled
                // caller would receive an error state.
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                // The same three-way mapping is used by every method: network failure, unreadable
                // data, or unknown.
                when (ex) {
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    else -> State.Error(unknownError.toThrowable())
                }
            }

            // The result is emitted after the try has finished. An exception thrown by the
            // collector during emit therefore propagates instead of being turned into an error
            // state.
            emit(result)
        }.flowOn(DIO)
    }

    // Emits a loading state, then the business information of the current business and
    // financial year, or an error state mapped from the response or the failure.
    override fun getBusinessInformation(): Flow<State<BusinessInformationResponse>> = flow {
        emit(State.Loading)
        // The whole try expression is evaluated before emit is called. So, as in the methods that
        // use a local, emit runs outside the try and collector exceptions are not caught.
        emit(
            try {
                val response = businessApiService.getBusinessInformation(businessId, financialYearId)
                if (response.status.isSuccess()) {
                    if (response.status == HttpStatusCode.OK) {
                        State.Success(response.body<BusinessInformationResponse>(), response.status)
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    // Here contentType() is read outside the inner try, so a failure reading the
                    // header goes to the outer catch. Only decoding the ErrorResponse body is
                    // guarded by the inner catch.
                    println("response: ${response}")

                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        try {
                            val coreErrorResponse = response.body<ErrorResponse>()
                            State.Error(coreErrorResponse.toThrowable())
                        } catch (ex1: Throwable) {
                            // Cancellation raised while reading the error body is rethrown, not
                            // mapped to unknownError.
                            if (ex1 is CancellationException) throw ex1
                            println("ex1: $ex1")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                }
            } catch (ex2: Throwable) {
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                // Reached by failures from the request, from decoding a 200 body, or from reading
                // the Content-Type header of an error response.
                when (ex2) {
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    else -> State.Error(unknownError.toThrowable())
                }
            }
        )
    }.flowOn(DIO)

  /** Emits Loading, then the state mapped from the server's answer to the edit request. */
  override fun editBusiness(image: ByteArray?, editBusinessRequest: EditBusinessRequest): Flow<State<String>> =
      flow<State<String>> {
        emit(State.Loading)
        val state: State<String> = try {
          // The optional image bytes and the request go out in one call. A null image is forwarded
          // as null.
          val response =
              businessApiService.editBusiness(
                  businessId,
                  financialYearId,
                  image,
                  editBusinessRequest
              )
          if (response.status.isSuccess()) {
            if (response.status == HttpStatusCode.OK) {
                // A 200 carries no payload for the caller. Success holds null data and only the
                // status, so collectors must not expect a String value.
                State.Success(null, response.status)
            } else {
                State.Error(unknownError.toThrowable())
            }
          } else {
            try {
              println("response: $response")
              if (response.contentType() == null) {
                  State.Error(unknownError.toThrowable())

              } else {
                // The server's own error description becomes the throwable, so the caller sees its
                // status instead of the generic unknownError.
                State.Error(response.body<ErrorResponse>().toThrowable())
              }
            } catch (ex1: Throwable) {
              if (ex1 is CancellationException) throw ex1
              println("ex1: $ex1")
              State.Error(unknownError.toThrowable())
            }
          }
        } catch (ex2: Throwable) {
          if (ex2 is CancellationException) throw ex2
          println("ex2: $ex2")
          when (ex2) {
            is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
            is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
            else -> State.Error(unknownError.toThrowable())
          }
        }
        emit(state)
      }.flowOn(DIO)

    // Emits a loading state, then the preference list or a mapped failure, on the IO dispatcher.
    override fun getPreferenceList(): Flow<State<PreferenceListResponse>> = flow {
        emit(State.Loading)
        val result = try {
            // Read-only call that takes only the two stored ids.
            val response = businessApiService.getPreferenceList(businessId, financialYearId)
            if (response.status.isSuccess()) {
                if (response.status == HttpStatusCode.OK)
                    // The response is decoded as PreferenceListResponse only on 200; any other 2xx
                    // code is not decoded.
                    State.Success(response.body<PreferenceListResponse>(), response.status)
                else
                    State.Error(unknownError.toThrowable())
            } else {
                // println and the Content-Type check are inside this try, so any failure among
                // them yields unknownError.
                try {
                    println("response: $response")
                    if (response.contentType() == null)
                        State.Error(unknownError.toThrowable())
                    else
                        State.Error(response.body<ErrorResponse>().toThrowable())
                } catch (ex1: Throwable) {
                    if (ex1 is CancellationException) throw ex1
                    println("ex1: $ex1")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex2: Throwable) {
            if (ex2 is CancellationException) throw ex2
            println("ex2: $ex2")
            when (ex2) {
                is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> State.Error(unknownError.toThrowable())
            }
        }
        // Loading and this result are the only two emissions of the flow.
        emit(result)
    }.flowOn(DIO)

    // ══════════════════════════════════════════════
    //  Edit Preferences
    // ══════════════════════════════════════════════
    override fun editPreferences(
        request: EditPreferenceRequest,
        imageFiles: Map<PreferenceKey, PreferenceImageUpload>,
    ): Flow<State<String>> = flow {
        emit(State.Loading)

        val result: State<String> = try {
            // The upload map is keyed by PreferenceKey, so at most one image per key is sent. An
            // empty map is passed through as it is.
            val response = businessApiService.editPreferences(
                businessId,
                financialYearId,
                request,
                imageFiles,
            )
            if (response.status.isSuccess()) {
                if (response.status == HttpStatusCode.OK) {
                    // Like the other edit calls, success carries no data, only the 200 status.
                    State.Success(null, response.status)
                } else {
                    State.Error(unknownError.toThrowable())
                }
            } else {
                try {
                    println("response: $response")
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        // Decoded only when a Content-Type is present. If decoding throws, the
                        // catch below gives unknownError.
                        val data = response.body<ErrorResponse>()
                        State.Error(data.toThrowable())
                    }
                } catch (ex: Throwable) {
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            when (ex) {
                is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> State.Error(unknownError.toThrowable())
            }
        }
        emit(result)
    }.flowOn(DIO)

    /**
     * Builds a URL and makes no request. API_URL is joined directly to the path, so it must end
     * with a slash for the result to be well formed. For a key whose name is K and imageName
     * a.png, the query reads preference_key=K&image=a.png, with imageName inserted as given.
     */
    override fun getPreferenceImageUrl(preferenceKey: PreferenceKey, imageName: String): String =
        "${AppConfig.API_URL}user/business/financial_year/setting/preference_image?preference_key=${preferenceKey.name}&image=$imageName"

    /**
     * Emits Loading, then the financial information of the stored business and year. Named
     * arguments are used, but the mapping matches the other reads: 200 decodes
     * FinancialInformationResponse and other 2xx codes give unknown errors.
     */
    override fun getFinancialInformation(): Flow<State<FinancialInformationResponse>> = flow {
        emit(value = State.Loading)
        val state: State<FinancialInformationResponse> = try {
            val response = businessApiService.getFinancialInformation(
                businessId = businessId,
                financialYearId = financialYearId
            )
            if (response.status.isSuccess()) {
                if (response.status == HttpStatusCode.OK) {
                    // A decoding failure here skips the inner catch and is mapped by the outer
                    // one.
                    val data = response.body<FinancialInformationResponse>()
                    State.Success(data = data, status = response.status)
                } else {
                    State.Error(error = unknownError.toThrowable())
                }
            } else {
                try {
                    println("response: $response")
                    // A non-2xx answer without a body type is reported with the generic error,
                    // whatever its status code.
                    if (response.contentType() == null) {
                        State.Error(error = unknownError.toThrowable())
                    } else {
                        val error = response.body<ErrorResponse>()
                        State.Error(error = error.toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Cancellation must propagate to the collector
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(error = unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            // Cancellation is checked before the type tests, so it can never be mapped to an error
            // state.
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            // The checks run in order, so an exception that is an IOException is reported as a
            // network failure before the NoTransformationFoundException test is reached.
            when (ex) {
                is IOException -> State.Error(error = ErrorResponse(status = StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> State.Error(error = ErrorResponse(status = StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> State.Error(error = unknownError.toThrowable())
            }
        }
        emit(value = state)
    }.flowOn(DIO)

    // Emits a loading state, sends the edit request and emits the resulting state once.
    override fun editFinancial(request: EditFinancialRequest): Flow<State<String>> = flow {
        emit(State.Loading)
        val state: State<String> = try {
            // Sends the edit request for the stored ids; the answer body is only read on error.
            val response =
                businessApiService.editFinancial(
                    businessId,
                    financialYearId,
                    request
                )
            if (response.status.isSuccess()) {
                if (response.status == HttpStatusCode.OK)
                    // On 200 the answer body is not read; Success holds null data.
                    State.Success(null, response.status)
                else State.Error(unknownError.toThrowable())
            } else {
                try {
                    println("response: $response")
                    if (response.contentType() == null)
                        State.Error(unknownError.toThrowable())
                    else
                        State.Error(response.body<ErrorResponse>().toThrowable())
                } catch (ex1: Throwable) {
                    if (ex1 is CancellationException) throw ex1
                    println("ex1: $ex1")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex2: Throwable) {
            if (ex2 is CancellationException) throw ex2
            println("ex2: $ex2")
            // The when picks the ErrorResponse first and converts it once with toThrowable. The
            // outcomes are the same as in the other methods: network, invalid data or unknown.
            State.Error(
                when (ex2) {
                    is IOException -> ErrorResponse(
                        StatusResponse.NetworkConnectionFiled
                    )

                    is NoTransformationFoundException -> ErrorResponse(
                        StatusResponse.ReceivedDataNotValid
                    )

                    else      -> unknownError
                }.toThrowable()
            )
        }
        emit(state)
    }.flowOn(DIO)

    // Emits a loading state, then the outcome of the request, on the DIO dispatcher.
    override fun getFinancialYearInformation(): Flow<State<FinancialYearInformationResponse>> = flow {
        emit(State.Loading)

        emit(
            try {
                // Named arguments pass the stored ids; there are no other parameters.
                val response = businessApiService.getFinancialYearInformation(
                    businessId = businessId,
                    financialYearId = financialYearId
                )
                if (response.status.isSuccess()) {
                    // The when has a single success case, HttpStatusCode.OK; every other 2xx
                    // status falls into else.
                    when (response.status) {
                        HttpStatusCode.OK -> {
                            val data = response.body<FinancialYearInformationResponse>()
                            State.Success(data = data, status = response.status)
                        }
                        else -> {
                            val errorResponse = unknownError
                            State.Error(errorResponse.toThrowable())
                        }
                    }
                } else {
                    try {
                        println("response: $response")
                        if (response.contentType() == null) {
                            val errorResponse = unknownError
                            State.Error(errorResponse.toThrowable())
                        } else {
                            // The error branch trusts the Content-Type header only as a sign that
                            // a body exists. Its actual shape is checked when decoding, which
                            // throws on mismatch.
                            val errorResponse = response.body<ErrorResponse>()
                            State.Error(errorResponse.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        val errorResponse = unknownError
                        State.Error(errorResponse.toThrowable())
                    }
                }
            } catch (ex: Throwable) {
                // Cancellation from the request or from decoding a 200 body leaves the flow here.
                if (ex is CancellationException) throw ex

                println("ex2: $ex")
                when (ex) {
                    is IOException -> {
                        val errorResponse = ErrorResponse(StatusResponse.NetworkConnectionFiled)
                        State.Error(errorResponse.toThrowable())
                    }
                    is NoTransformationFoundException -> {
                        val errorResponse = ErrorResponse(StatusResponse.ReceivedDataNotValid)
                        State.Error(errorResponse.toThrowable())
                    }
                    else -> {
                        val errorResponse = unknownError
                        State.Error(errorResponse.toThrowable())
                    }
                }
            }
        )
    }.flowOn(DIO)

    // Emits the loading state, sends the request and emits the resulting state on the IO dispatcher.
    override fun editFinancialYear(request: EditFinancialYearRequest): Flow<State<String>> =
        flow {
            emit(State.Loading)
            val statement = try {
                // The edit request is forwarded unchanged with the two stored ids.
                val response = businessApiService.editFinancialYear(
                    businessId,
                    financialYearId,
                    request
                )
                if (response.status.isSuccess()) {
                    when (response.status) {
                        HttpStatusCode.OK -> {
                            State.Success(null, response.status)
                        }

                        else -> State.Error(unknownError.toThrowable())
                    }
                } else {
                    println("response: $response")
                    // A null Content-Type leads straight to unknownError. Any present header, of
                    // whatever type, leads to an attempt to decode ErrorResponse.
                    when (response.contentType()) {
                        null -> {
                            State.Error(unknownError.toThrowable())
                        }

                        else -> {
                            // Only the decoding is guarded here, so a failure of contentType()
                            // itself reaches the outer catch.
                            try {
                                val error = response.body<ErrorResponse>()
                                State.Error(error.toThrowable())
                            } catch (ex1: Throwable) {
                                if (ex1 is CancellationException) throw ex1
                                println("ex1: $ex1")
                                State.Error(unknownError.toThrowable())
                            }
                        }
                    }
                }
            } catch (ex: Throwable) {
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                when (ex) {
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
            // The value named statement is the mapped State, emitted once after the try completes.
            emit(statement)
        }.flowOn(DIO)

    // Requests an invoice documents update and turns the outcome into loading, success or error states.
    override fun updateInvoiceDocuments(): Flow<State<String>> = flow {
        emit(State.Loading)
        val state: State<String> = try {
            // result holds the raw HttpResponse here; the mapped outcome is state.
            val result = businessApiService.updateInvoiceDocuments(
                businessId = businessId,
                financialYearId = financialYearId
            )
            // Only 200 is success; the call takes no request body, only the stored ids.
            if (result.status.isSuccess()) {
                if (result.status == HttpStatusCode.OK) {
                    State.Success(null, result.status)
                } else State.Error(unknownError.toThrowable())
            } else {
                try {
                    println("response: $result")
                    // The body of an error response is only decoded when the header says it has a
                    // type.
                    if (result.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        val errorResponse = result.body<ErrorResponse>()
                        State.Error(errorResponse.toThrowable())
                    }
                } catch (ex: Throwable) {
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            when (ex) {
                is IOException -> State.Error(
                    ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                )

                is NoTransformationFoundException -> State.Error(
                    ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                )

                else -> State.Error(unknownError.toThrowable())
            }
        }
        // After this emission the flow completes.
        emit(state)
    }.flowOn(DIO)

    /**
     * Asks the API to update contact cash-flow documents for the stored ids. It emits Loading,
     * then Success with null data on 200, or an error state mapped in the same way as the other
     * methods.
     */
    override fun updateContactCashFlowDocuments(): Flow<State<String>> =
        flow {
            emit(State.Loading)
            // The try expression is evaluated before emit runs, so emit stays outside the try.
            emit(try {
                val response = businessApiService
                    .updateContactCashFlowDocuments(
                        businessId, financialYearId
                    )
                if (response.status.isSuccess()) {
                    if (response.status == HttpStatusCode.OK) State.Success(
                        null, response.status
                    )
                    else State.Error(unknownError.toThrowable())
                } else {
                    println("response: $response")
                    // runCatching catches every Throwable, including cancellation, so onFailure
                    // rethrows CancellationException itself. Otherwise the fold gives the same two
                    // outcomes as the inner try blocks elsewhere: the decoded error or
                    // unknownError.
                    if (response.contentType() == null) State.Error(unknownError.toThrowable())
                    else runCatching { response.body<ErrorResponse>() }
                        .fold(
                            onSuccess = { data -> State.Error(data.toThrowable()) },
                            onFailure = { ex1 ->
                                if (ex1 is CancellationException) throw ex1
                                println("ex1: $ex1")
                                State.Error(unknownError.toThrowable())
                            }
                        )
                }
            } catch (ex2: Throwable) {
                // Failures from the request or from reading the Content-Type header land here,
                // since only the body decoding is wrapped by runCatching.
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                when (ex2) {
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    else -> State.Error(unknownError.toThrowable())
                }
            })
    }.flowOn(DIO)

    // Emits a loading state, requests the dashboard widget from the server
    // and maps the outcome to a state.
    override fun getDashboardWidget(request: DashboardWidgetRequest): Flow<State<DashboardWidgetResponse>> =
        flow {
            emit(State.Loading)
            val res = try {
                // The widget request is forwarded with the stored ids, and the same request type
                // is also used by getDashboardOptions.
                val response = businessApiService.getDashboardWidget(
                    businessId,
                    financialYearId,
                    request,
                )
                if (response.status.isSuccess()) {
                    if (response.status == HttpStatusCode.OK)
                        // The body is decoded as DashboardWidgetResponse only when the status is
                        // exactly 200.
                        State.Success(response.body<DashboardWidgetResponse>(), response.status)
                    else State.Error(unknownError.toThrowable())
                } else {
                    try {
                        println("response: $response")
                        // The test is the reverse of the other methods, with the same result. A
                        // Content-Type leads to decoding ErrorResponse, and no Content-Type leads
                        // to unknownError.
                        if (response.contentType() != null) {
                            State.Error(
                                response.body<ErrorResponse>().toThrowable()
                            )
                        } else {
                            State.Error(unknownError.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex: Throwable) {
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                when (ex) {
                    is IOException -> State.Error(
                        ErrorResponse(StatusResponse.NetworkConnectionFiled)
                            .toThrowable()
                    )

                    is NoTransformationFoundException -> State.Error(
                        ErrorResponse(StatusResponse.ReceivedDataNotValid)
                            .toThrowable()
                    )

                    else -> State.Error(unknownError.toThrowable())
                }
            }
            // res is emitted once, after the try, so collector exceptions are not mapped.
            emit(res)
        }.flowOn(DIO)

    // Emits a loading state, fetches the dashboard layout and emits a success or error state.
    override fun getDashboardLayout(): Flow<State<DashboardLayoutResponse>> = flow {
        emit(State.Loading)
        val state = try {
            // Takes no request object, only the two stored ids.
            val response = businessApiService.getDashboardLayout(businessId, financialYearId)
            if (response.status.isSuccess()) {
                if (response.status == HttpStatusCode.OK) {
                    val data = response.body<DashboardLayoutResponse>()
                    State.Success(data, response.status)
                } else {
                    State.Error(unknownError.toThrowable())
                }
            } else {
                try {
                    println("response: $response")
                    // Both branches return an Error; only the throwable inside differs.
                    if (response.contentType() == null) State.Error(unknownError.toThrowable())
                    else State.Error(response.body<ErrorResponse>().toThrowable())
                } catch (ex1: Throwable) {
                    if (ex1 is CancellationException) throw ex1
                    println("ex1: $ex1")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex2: Throwable) {
            if (ex2 is CancellationException) throw ex2
            println("ex2: $ex2")
            when (ex2) {
                is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> State.Error(unknownError.toThrowable())
            }
        }
        // Loading and this state are the only two values the flow emits.
        emit(state)
    }.flowOn(DIO)

    /**
     * Sends the layout and, on 200, returns the layout decoded from the response body as
     * DashboardLayoutResponse. The caller receives what the server returned, not the layout it
     * passed in.
     */
    override fun saveDashboardLayout(layout: DashboardLayout): Flow<State<DashboardLayoutResponse>> = flow {
        emit(State.Loading)
        val result: State<DashboardLayoutResponse> = try {
            // The explicit HttpResponse type shows this is the raw answer, before any status
            // check.
            val response: HttpResponse = businessApiService.saveDashboardLayout(businessId, financialYearId, layout)
            if (response.status.isSuccess()) {
                if (response.status == HttpStatusCode.OK) {
                    val bodyData = response.body<DashboardLayoutResponse>()
                    // Success here carries data, unlike the edit calls that return Success with
                    // null.
                    State.Success(bodyData, response.status)
                } else {
                    State.Error(unknownError.toThrowable())
                }
            } else {
                try {
                    println("response: $response")
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        val errorResponse = response.body<ErrorResponse>()
                        State.Error(errorResponse.toThrowable())
                    }
                } catch (ex: Throwable) {
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            when (ex) {
                is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> State.Error(unknownError.toThrowable())
            }
        }
        emit(result)
    }.flowOn(DIO)

    // Emits a loading state, requests the options for the current business and financial year,
    // and maps the outcome, including any failure, to a state emitted on the IO dispatcher.
    override fun getDashboardOptions(request : DashboardWidgetRequest): Flow<State<DashboardOptionsResponse>> =
        flow {
            emit(State.Loading)
            val state = try {
                // The same DashboardWidgetRequest type as getDashboardWidget is sent, but the
                // answer is decoded as DashboardOptionsResponse.
                val response = businessApiService.getDashboardOptions(
                    businessId =businessId,
                    financialYearId = financialYearId,                   request = request,
                )
                when {
                    // The first when branch covers 200..299; inside it only 200 decodes, and other
                    // 2xx codes give unknownError.
                    response.status.isSuccess() ->
                        if (response.status == HttpStatusCode.OK)
                            State.Success(response.body<DashboardOptionsResponse>(), response.status)
                        else
                            State.Error(unknownError.toThrowable())

                    else -> {
                        try {
                            println("response: $response")
                            when {
                                // No Content-Type means no body worth decoding, so the generic
                                // error is used.
                                response.contentType() == null->State.Error(unknownError.toThrowable())
                                else -> {
                                    val error: ErrorResponse = response.body()
                                    State.Error(error.toThrowable())
                                }
                            }
                        } catch (ex1: Throwable) {
                            if (ex1 is CancellationException) throw ex1
                            println("ex1: $ex1")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                }
            } catch (ex2: Throwable) {
                // The final catch maps any remaining failure; cancellation is let through first.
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
            emit(state)
        }.flowOn(DIO)

    /**
     * Loads the home dashboard data from the business API and turns the outcome into a flow of states.
     */
    override fun getHomeDashboardData(request: HomeDashboardRequest): Flow<State<HomeDashboardResponse>> = flow {
        emit(State.Loading)
        val state = try {
            // The home dashboard request is forwarded with the stored ids.
            val response = businessApiService.getHomeDashboardData(businessId, financialYearId, request)


            if (response.status.isSuccess()) {
                if (response.status == HttpStatusCode.OK) {

                    val data = response.body<HomeDashboardResponse>()
                    State.Success(data = data, status = response.status)

                } else {
                    State.Error(
                        error = unknownError.toThrowable()
                    )
                }
            } else {
                // Logged before the inner try, so the raw response is printed even when decoding
                // the error body later fails.
                println("response: $response")

                try {
                    if (response.contentType() == null) {
                        State.Error(
                            error = unknownError.toThrowable()
                        )
                    } else {
                        // If the body is not a valid ErrorResponse, the catch below replaces it
                        // with unknownError.
                        val error = response.body<ErrorResponse>()
                        State.Error(
                            error = error.toThrowable()
                        )
                    }

                } catch (ex: Throwable) {
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(
                        error = unknownError.toThrowable()
                    )
                }

            }

        } catch (ex: Throwable) {
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            // An if chain in place of when. It tests IOException first, so an exception that
            // matches both types is reported as a network failure.
            if (ex is IOException) {
                State.Error(
                    error = ErrorResponse(status = StatusResponse.NetworkConnectionFiled).toThrowable()
                )
            } else if (ex is NoTransformationFoundException) {
                State.Error(
                    error = ErrorResponse(status = StatusResponse.ReceivedDataNotValid).toThrowable()
                )
            } else {
                State.Error(
                    error = unknownError.toThrowable()
                )
            }
        }
        // The state is emitted outside the try, like in the other methods.
        emit(state)
    }.flowOn(DIO)

    /**
     * Emits a loading state, requests the onboarding tour from the business API,
     * maps the response or failure to a single State, and runs on the DIO context.
     */
    override fun getOnboardingTourData(): Flow<State<OnboardingTourResponse>> = flow {
        emit(State.Loading)

        val output: State<OnboardingTourResponse> = try {
            // Passes only the two stored ids; no request body is sent.
            val response = businessApiService.getOnboardingTourData(
                businessId,
                financialYearId
            )

            if (response.status.isSuccess()) {
                // Status 200 decodes OnboardingTourResponse. Any other 2xx, such as 204, is an
                // unknown error, so an empty tour answer is not treated as success.
                when (response.status) {
                    HttpStatusCode.OK -> {
                        val data = response.body<OnboardingTourResponse>()
                        State.Success(data = data, status = response.status)
                    }

                    else -> State.Error(unknownError.toThrowable())
                }
            } else {
                // Printed outside the inner try; only the Content-Type check and decoding are
                // guarded.
                println("response: $response")
                try {
                    if (response.contentType() == null)
                        State.Error(unknownError.toThrowable())
                    else {
                        val data = response.body<ErrorResponse>()
                        State.Error(data.toThrowable())
                    }
                } catch (ex1: Throwable) {
                    if (ex1 is CancellationException) throw ex1
                    println("ex1: $ex1")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex2: Throwable) {
            if (ex2 is CancellationException) throw ex2
            println("ex2: $ex2")
            when (ex2) {
                is IOException ->
                    State.Error(
                        ErrorResponse(StatusResponse.NetworkConnectionFiled)
                            .toThrowable()
                    )

                is NoTransformationFoundException ->
                    State.Error(
                        ErrorResponse(StatusResponse.ReceivedDataNotValid)
                            .toThrowable()
                    )

                else -> State.Error(unknownError.toThrowable())
            }
        }

        // output is the one state emitted after Loading.
        emit(output)
    }.flowOn(DIO)

    // Calls the API and turns the outcome into a flow of states.
    override fun updateOnboardingTour(
        action: OnboardingTourAction,
    ): Flow<State<OnboardingTourResponse>> = flow {
        emit(State.Loading)

        val result = try {
            // The action is wrapped in UpdateOnboardingTourRequest here, so callers only pass the
            // action.
            val response = businessApiService.updateOnboardingTour(
                businessId = businessId,
                financialYearId = financialYearId,
                request = UpdateOnboardingTourRequest(action = action),
            )
            when {
                response.status.isSuccess() -> {
                    if (response.status == HttpStatusCode.OK) {
                        // This inner result shadows the outer one being assigned; it is just the
                        // decoded body that becomes the Success data.
                        val result = response.body<OnboardingTourResponse>()
                        State.Success(result, response.status)
                    } else State.Error(unknownError.toThrowable())
                }
                else -> {
                    try {
                        println("response: $response")
                        if (response.contentType() == null) State.Error(unknownError.toThrowable())
                        else {
                            val error = response.body<ErrorResponse>()
                            State.Error(error.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }
            }
        } catch (ex: Throwable) {
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            // Each branch builds the throwable and wraps it with let; the outcomes match the when
            // blocks in the other methods.
            when (ex) {
                is IOException -> ErrorResponse(StatusResponse.NetworkConnectionFiled)
                    .toThrowable()
                    .let { State.Error(it) }
                is NoTransformationFoundException -> ErrorResponse(StatusResponse.ReceivedDataNotValid)
                    .toThrowable()
                    .let { State.Error(it) }
                else -> State.Error(unknownError.toThrowable())
            }
        }

        emit(result)
    }.flowOn(DIO)

    // Emits a loading state, fetches the logo from the API and emits the
    // resulting success or error state on the IO dispatcher.
    override fun getBusinessLogo(): Flow<State<ByteArray>> {
        // The flow is returned from a block body, but it behaves like the expression-bodied
        // methods.
        return flow {
            emit(State.Loading)
            val state = try {
                val response = businessApiService.getBusinessLogo(businessId, financialYearId)
                if (response.status.isSuccess()) {
                    // Unlike the other methods, 204 No Content is also a success and yields
                    // Success with null data, so collectors must treat a missing logo as null
                    // rather than as an error. For 200 the raw body is read as a ByteArray.
                    when (response.status) {
                        HttpStatusCode.OK -> {
                            State.Success(response.body<ByteArray>(), response.status)
                        }

                        HttpStatusCode.NoContent -> {
                            State.Success(null, response.status)
                        }

                        else -> {
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } else {
                    println("response: $response")
                    // For an error status with no Content-Type the body is never read.
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        // Decoding the error body is guarded separately; a failure there becomes
                        // unknownError instead of ReceivedDataNotValid.
                        try {
                            State.Error(response.body<ErrorResponse>().toThrowable())
                        } catch (ex: Throwable) {
                            if (ex is CancellationException) {
                                throw ex
                            }
                            println("ex1: $ex")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                }
            } catch (e: Throwable) {
                // Cancellation is rethrown before the mapping below, so a cancelled logo load
                // emits nothing further.
                if (e is CancellationException) {
                    throw e
                }
                println("ex2: $e")
                when (e) {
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

                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            }
            emit(state)

        }.flowOn(DIO)
    }

    /**
     * Uploads the business logo, forwarding image as given, including null. It emits Loading, then
     * Success with null data on 200, or an error state from the same mapping as the other methods.
     */
    override fun editBusinessLogo(image: PreferenceImageUpload?): Flow<State<String>> =
        flow {
            emit(State.Loading)

            val result: State<String> = try {
                // The stored ids go first, followed by the optional upload.
                val response = businessApiService.editBusinessLogo(businessId, financialYearId, image)

                // The when has two branches: the success range and everything else. Inside the
                // success range only 200 yields Success.
                when {
                    response.status.isSuccess() -> {
                        if (response.status == HttpStatusCode.OK) {
                            State.Success(null, response.status)
                        } else {
                            State.Error(unknownError.toThrowable())
                        }
                    }

                    else ->
                        try {
                            println("response: $response")
                            if (response.contentType() == null) {
                                State.Error(unknownError.toThrowable())
                            } else {
                                val error = response.body<ErrorResponse>()
                                State.Error(error.toThrowable())
                            }
                        } catch (ex: Throwable) {
                            // Cancellation must propagate to the collector
                            if (ex is CancellationException) throw ex
                            println("ex1: $ex")
                            State.Error(unknownError.toThrowable())
                        }
                }
            } catch (ex: Throwable) {
                // Cancellation from the upload or the status handling is rethrown, not emitted as
                // an error.
                if (ex is CancellationException) throw ex
                println("ex2: $ex")

                // The upload failing with an IOException is reported as NetworkConnectionFiled;
                // other failures follow the usual mapping.
                when (ex) {
                    is IOException -> {
                        val error = ErrorResponse(StatusResponse.NetworkConnectionFiled)
                        State.Error(error.toThrowable())
                    }

                    is NoTransformationFoundException -> {
                        val error =
                            ErrorResponse(StatusResponse.ReceivedDataNotValid)
                        State.Error(error.toThrowable())
                    }

                    else ->
                        State.Error(unknownError.toThrowable())
                }
            }

            // The single result state is emitted after the try, and then the flow completes.
            emit(result)

        }.flowOn(DIO)
}
