/*
 * Declares the salary data contract: salary settings (read, default and save), a paged salary
 * list, print and Excel export, delete, add, edit, and per-salary detail lookups. Single results
 * are wrapped in State, and the list arrives as PagingData.
 */
package com.garvatia.aino.kmp.data.repository

import androidx.paging.PagingData

import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.OperationSalaryRequest
import com.garvatia.aino.data.model.PrintSalaryRequest
import com.garvatia.aino.data.model.SalaryDetailsDataResponse
import com.garvatia.aino.data.model.SalaryItemResponse
import com.garvatia.aino.data.model.SalaryListPrintRequest
import com.garvatia.aino.data.model.SalaryListRequest
import com.garvatia.aino.data.model.SalaryMultiIdRequest
import com.garvatia.aino.data.model.SalarySettingsResponse
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.Flow

interface SalaryRepository {
    fun getSalarySettings(): Flow<State<SalarySettingsResponse>>
    fun getDefaultSalarySettings(): Flow<State<SalarySettingsResponse>>

    /**
     * Saving takes and returns the same settings response type that the two getters produce.
     */
    fun saveSalarySettings(settings: SalarySettingsResponse): Flow<State<SalarySettingsResponse>>
    fun getSalaryData(salaryListRequest: SalaryListRequest): Flow<PagingData<SalaryItemResponse>>
    fun printSalaries(request: PrintSalaryRequest): Flow<State<FileResult>>

    fun salaryListPrint(salaryListPrintRequest: SalaryListPrintRequest): Flow<State<FileResult>>
    /**
     * Excel export takes SalaryListPrintRequest, the same request type as the print call above.
     */
    fun salaryListExportExcel(
        salaryListPrintRequest: SalaryListPrintRequest,
    ): Flow<State<FileResult>>

    /**
     * Deletion takes a multi-id request, so one call can cover several salaries, and its result is
     * a String.
     */
    fun deleteSalary(salaryMultiIdRequest: SalaryMultiIdRequest): Flow<State<String>>
    fun addSalary(operationSalaryRequest: OperationSalaryRequest): Flow<State<IdResponse>>
    fun editSalary(operationSalaryRequest: OperationSalaryRequest): Flow<State<IdResponse>>
    /**
     * getSalaryDetail and getSalaryOperationData both return OperationSalaryRequest, the type that
     * addSalary and editSalary accept, while getSalaryViewDetail returns a separate details type.
     */
    fun getSalaryDetail(salaryId: Long): Flow<State<OperationSalaryRequest>>
    fun getSalaryOperationData(salaryId: Long): Flow<State<OperationSalaryRequest>>

    fun getSalaryViewDetail(salaryId: Long): Flow<State<SalaryDetailsDataResponse>>
}
