/*
 * Implements the project repository by turning BusinessApiService calls into cold flows scoped to
 * one business and financial year. Listing goes through a Paging Pager that builds a
 * ProjectPagingSource from the same ids. Every other operation follows one shared pattern: emit
 * State.Loading, make a single API call, map the HTTP response or any thrown exception to
 * State.Success or State.Error, then emit that. The constructor's businessId and financialYearId
 * are fixed per instance and sent with every request. Each flow is cold, so every new collection
 * issues a new request, and the request block runs in the DIO context through flowOn.
 */
package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.ProjectOperationRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.extetion.unknownError
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.call.body
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import androidx.paging.Pager
import androidx.paging.PagingData
import com.garvatia.aino.data.model.ProjectIdRequest
import com.garvatia.aino.data.model.ProjectItemResponse
import com.garvatia.aino.data.model.ProjectListRequest
import com.garvatia.aino.data.paging.ProjectPagingSource
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.platform.DIO
import kotlinx.coroutines.flow.flowOn

/**
 * Holds no mutable state; the two ids are read-only vals used on every call, so working with
 * another business or financial year needs another instance.
 */
class ProjectRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : ProjectRepository {
    /**
     * Returns Pager.flow. The factory lambda runs each time Paging needs a fresh source, such as
     * after invalidation, and every source gets the request and ids captured here, so new filters
     * mean calling this method again with a new ProjectListRequest.
     */
    override fun getProjectData(projectListRequest: ProjectListRequest): Flow<PagingData<ProjectItemResponse>> {
        return Pager(
            config = serverPagingConfig(),
            pagingSourceFactory = {
                ProjectPagingSource(
                    businessApiService,
                    businessId,
                    financialYearId,
                    projectListRequest
                )
            }
        ).flow
    }

    /**
     * Emits exactly two values per collection, Loading and then the result, unless the coroutine
     * is cancelled, in which case the cancellation propagates instead of a final State.
     */
    override fun addProject(request: ProjectOperationRequest): Flow<State<IdResponse>> {
        return flow {
            // Loading is emitted before the request starts, so a collector sees it even when the
            // call fails immediately.
            emit(State.Loading)
            val result = try {
                val response = businessApiService.addProject(businessId, financialYearId, request)
                if (response.status.isSuccess()) {
                    // isSuccess accepts any 2xx status, but only 200 OK becomes Success; for
                    // example a 201 Created or 204 No Content passes the outer check yet lands in
                    // the else branch as State.Error with unknownError.
                    when (response.status) {
                        // A failure while decoding this success body is not covered by the inner
                        // try, so it reaches the outer catch, where a
                        // NoTransformationFoundException becomes ReceivedDataNotValid.
                        HttpStatusCode.OK -> State.Success(response.body<IdResponse>(), response.status)
                        else -> State.Error(unknownError.toThrowable())
                    }
                } else {
                    println("response: $response")
                    // The inner try keeps error-body failures local: if reading ErrorResponse
                    // throws, even with an IOException, the result is unknownError rather than the
                    // network or invalid-data mapping of the outer catch.
                    try {
                        // With no Content-Type header the body is never read and the result is
                        // unknownError; otherwise the server's ErrorResponse is decoded and
                        // converted with toThrowable.
                        if (response.contentType() == null) State.Error(unknownError.toThrowable())
                        else State.Error(response.body<ErrorResponse>().toThrowable())
                    } catch (ex1: Throwable) {
                        // Cancellation is rethrown before the generic handling, because catching
                        // Throwable would otherwise swallow it and emit an error State from a
                        // cancelled flow.
                        if (ex1 is CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex2: Throwable) {
                // Same rethrow as the inner catch; this one also covers cancellation raised while
                // the API call itself is suspended.
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                // An IOException, such as a dropped connection, yields NetworkConnectionFiled;
                // NoTransformationFoundException, which Ktor's body<T>() throws when no converter
                // fits the response, yields ReceivedDataNotValid; anything else yields
                // unknownError.
                State.Error(
                    when (ex2) {
                        is IOException -> ErrorResponse(StatusResponse.NetworkConnectionFiled)
                            .toThrowable()

                        is NoTransformationFoundException -> ErrorResponse(StatusResponse.ReceivedDataNotValid)
                            .toThrowable()

                        else -> unknownError.toThrowable()
                    }
                )
            }
            // The result is emitted outside the try, so an exception thrown by the downstream
            // collector during emit is not caught and turned into an error State.
            emit(result)
        }.flowOn(DIO)
    }

    /**
     * Same Loading-then-result pattern, 200-only success rule and error mapping as addProject,
     * calling editProject with the same ids and decoding a 200 OK as IdResponse.
     */
    override fun editProject(request: ProjectOperationRequest): Flow<State<IdResponse>> {
        return flow {
            emit(State.Loading)
            val result = try {
                val response = businessApiService.editProject(businessId, financialYearId, request)
                if (response.status.isSuccess()) {
                    when (response.status) {
                        HttpStatusCode.OK -> State.Success(response.body<IdResponse>(), response.status)
                        else -> State.Error(unknownError.toThrowable())
                    }
                } else {
                    println("response: $response")
                    try {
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
                State.Error(
                    when (ex2) {
                        is IOException -> ErrorResponse(StatusResponse.NetworkConnectionFiled)
                            .toThrowable()

                        is NoTransformationFoundException -> ErrorResponse(StatusResponse.ReceivedDataNotValid)
                            .toThrowable()

                        else -> unknownError.toThrowable()
                    }
                )
            }
            emit(result)
        }.flowOn(DIO)
    }

    /**
     * Wraps the id in ProjectIdRequest and decodes a 200 OK body as ProjectOperationRequest, the
     * same type addProject and editProject send, so the result has the shape those methods accept.
     */
    override fun getProjectDetail(projectId: Long): Flow<State<ProjectOperationRequest>> {
        return flow {
            emit(State.Loading)
            val result = try {
                val response = businessApiService.getProjectDetail(businessId, financialYearId, ProjectIdRequest(projectId))
                if (response.status.isSuccess()) {
                    when (response.status) {
                        HttpStatusCode.OK -> State.Success(response.body<ProjectOperationRequest>(), response.status)
                        else -> State.Error(unknownError.toThrowable())
                    }
                } else {
                    println("response: $response")
                    try {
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
                State.Error(
                    when (ex2) {
                        is IOException -> ErrorResponse(StatusResponse.NetworkConnectionFiled)
                            .toThrowable()

                        is NoTransformationFoundException -> ErrorResponse(StatusResponse.ReceivedDataNotValid)
                            .toThrowable()

                        else -> unknownError.toThrowable()
                    }
                )
            }
            emit(result)
        }.flowOn(DIO)
    }

    /**
     * Differs from getProjectDetail only in the API method called; both send
     * ProjectIdRequest(projectId), decode ProjectOperationRequest from a 200 OK and share the same
     * error mapping.
     */
    override fun getProjectOperationData(projectId: Long): Flow<State<ProjectOperationRequest>> {
        return flow {
            emit(State.Loading)
            val result = try {
                val response = businessApiService.getProjectOperationData(businessId, financialYearId, ProjectIdRequest(projectId))
                if (response.status.isSuccess()) {
                    when (response.status) {
                        HttpStatusCode.OK -> State.Success(response.body<ProjectOperationRequest>(), response.status)
                        else -> State.Error(unknownError.toThrowable())
                    }
                } else {
                    println("response: $response")
                    try {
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
                State.Error(
                    when (ex2) {
                        is IOException -> ErrorResponse(StatusResponse.NetworkConnectionFiled)
                            .toThrowable()

                        is NoTransformationFoundException -> ErrorResponse(StatusResponse.ReceivedDataNotValid)
                            .toThrowable()

                        else -> unknownError.toThrowable()
                    }
                )
            }
            emit(result)
        }.flowOn(DIO)
    }

    /**
     * Returns ProjectItemResponse for one id, the same type the paged listing yields, through the
     * shared Loading-then-result pattern.
     */
    override fun getProjectItem(projectId: Long): Flow<State<ProjectItemResponse>> {
        return flow {
            emit(State.Loading)
            val result = try {
                val response = businessApiService.getProjectItem(businessId, financialYearId, ProjectIdRequest(projectId))
                if (response.status.isSuccess()) {
                    when (response.status) {
                        HttpStatusCode.OK -> State.Success(response.body<ProjectItemResponse>(), response.status)
                        else -> State.Error(unknownError.toThrowable())
                    }
                } else {
                    println("response: $response")
                    try {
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
                State.Error(
                    when (ex2) {
                        is IOException -> ErrorResponse(StatusResponse.NetworkConnectionFiled)
                            .toThrowable()

                        is NoTransformationFoundException -> ErrorResponse(StatusResponse.ReceivedDataNotValid)
                            .toThrowable()

                        else -> unknownError.toThrowable()
                    }
                )
            }
            emit(result)
        }.flowOn(DIO)
    }

    /**
     * Takes a ready-made ProjectIdRequest instead of a raw id like the other single-project
     * methods, and passes it through unchanged.
     */
    override fun deleteProject(projectIdRequest: ProjectIdRequest): Flow<State<String>> {
        return flow {
            emit(State.Loading)
            val result = try {
                val response = businessApiService.deleteProject(businessId, financialYearId, projectIdRequest)
                if (response.status.isSuccess()) {
                    when (response.status) {
                        // The 200 OK body is read as a plain String rather than decoded into a
                        // model, and that text becomes the Success value.
                        HttpStatusCode.OK -> State.Success(response.body<String>(), response.status)
                        else -> State.Error(unknownError.toThrowable())
                    }
                } else {
                    println("response: $response")
                    try {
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
                State.Error(
                    when (ex2) {
                        is IOException -> ErrorResponse(StatusResponse.NetworkConnectionFiled)
                            .toThrowable()

                        is NoTransformationFoundException -> ErrorResponse(StatusResponse.ReceivedDataNotValid)
                            .toThrowable()

                        else -> unknownError.toThrowable()
                    }
                )
            }
            emit(result)
        }.flowOn(DIO)
    }

    /**
     * Takes no project id; only the instance's business and financial year select the default
     * project, and a 200 OK is decoded as ProjectItemResponse with the shared error mapping.
     */
    override fun getDefaultProject(): Flow<State<ProjectItemResponse>> {
        return flow {
            emit(State.Loading)
            val result = try {
                val response = businessApiService.getDefaultProject(businessId, financialYearId)
                if (response.status.isSuccess()) {
                    when (response.status) {
                        HttpStatusCode.OK -> State.Success(response.body<ProjectItemResponse>(), response.status)
                        else -> State.Error(unknownError.toThrowable())
                    }
                } else {
                    println("response: $response")
                    try {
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
                State.Error(
                    when (ex2) {
                        is IOException -> ErrorResponse(StatusResponse.NetworkConnectionFiled)
                            .toThrowable()

                        is NoTransformationFoundException -> ErrorResponse(StatusResponse.ReceivedDataNotValid)
                            .toThrowable()

                        else -> unknownError.toThrowable()
                    }
                )
            }
            emit(result)
        }.flowOn(DIO)
    }
}
