package com.garvatia.aino.kmp.data.repository

import androidx.paging.Pager
import androidx.paging.PagingData

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ProductDraftItemResponse
import com.garvatia.aino.data.model.ProductDraftListRequest
import com.garvatia.aino.data.model.ProductOtherAccountItemResponse
import com.garvatia.aino.data.model.ProductOtherAccountListDataResponse
import com.garvatia.aino.data.model.ProductOtherAccountListRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.paging.ProductDraftPagingSource
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.platform.DIO

import io.github.kormium.decimal.Decimal
import io.ktor.client.call.body
import io.ktor.client.call.NoTransformationFoundException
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
	override fun getProductDraftList(
		request: ProductDraftListRequest,
		onSummary: (Decimal, Decimal) -> Unit
	): Flow<PagingData<ProductDraftItemResponse>> {
		// Pager calls this factory again after each invalidation, so it must return a fresh paging
		// source each time. Every source reuses the same request and onSummary.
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

	override fun getProductOtherAccountList(request: ProductOtherAccountListRequest): Flow<State<List<ProductOtherAccountItemResponse>>> = flow {
		emit(State.Loading)
		// The resulting state is computed first and emitted once, outside the error handling.
		val state: State<List<ProductOtherAccountItemResponse>> = try {
			val response = businessApiService.getProductOtherAccountList(
				businessId,
				financialYearId,
				request
			)
			if (response.status.isSuccess()) {
				// Only 200 OK counts as success; any other 2xx status becomes an unknown error.
				when (response.status) {
					HttpStatusCode.OK -> {
						val data: ProductOtherAccountListDataResponse = response.body()
						State.Success(data = data.accountList, code = response.status)
					}

					else -> State.Error(unknownError.toThrowable())
				}
			} else {
				// A failure while reading the error body becomes an unknown error. It never
				// reaches the network or invalid-data mapping below.
				try {
					println("response: $response")
					// Without a content type the error body cannot be decoded.
					if (response.contentType() == null) {
						State.Error(unknownError.toThrowable())
					} else {
						val errorResponse = response.body<ErrorResponse>()
						State.Error(errorResponse.toThrowable())
					}
				} catch (ex1: Throwable) {
					// Cancellation is rethrown so the coroutine stops instead of emitting an error
					// state.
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
		// Emitting outside the try keeps exceptions thrown by the collector from being caught here
		// and turned into a state.
		emit(state)
	}.flowOn(DIO)
}
