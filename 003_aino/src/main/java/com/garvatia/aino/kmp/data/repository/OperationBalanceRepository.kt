/*
 * Declares reads and writes of opening balances, grouped by account kind, each exposed as a flow
 * of State. Getters load the opening transactions for one kind of account. Setters send a list
 * request for that kind. Every setter carries Unit, so it reports only whether the write
 * succeeded.
 */
package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.AccountKey
import com.garvatia.aino.data.model.CapitalBalanceDataResponse
import com.garvatia.aino.data.model.CollectingChequeBalanceListRequest
import com.garvatia.aino.data.model.CollectingDocumentsBalanceDataResponse
import com.garvatia.aino.data.model.ContactBalanceListRequest
import com.garvatia.aino.data.model.InventoryBalanceDataResponse
import com.garvatia.aino.data.model.LegalReserveRetainedEarningsBalanceDataResponse
import com.garvatia.aino.data.model.LegalReserveRetainedEarningsBalanceListRequest
import com.garvatia.aino.data.model.OperationBalanceDataResponse
import com.garvatia.aino.data.model.OtherBalanceDataResponse
import com.garvatia.aino.data.model.OtherBalanceListRequest
import com.garvatia.aino.data.model.PaidChequeBalanceListRequest
import com.garvatia.aino.data.model.PayableDocumentsBalanceDataResponse
import com.garvatia.aino.data.model.ProductInventoryListRequest
import com.garvatia.aino.data.model.ReceivableDocumentsBalanceDataResponse
import com.garvatia.aino.data.model.ReceivedChequeBalanceListRequest
import com.garvatia.aino.data.model.SourceBalanceListRequest
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.Flow

interface OperationBalanceRepository {
    /**
     * Only the general read and the other-balance read are selected by an AccountKey. The
     * remaining getters each serve one fixed kind and take no argument.
     */
    fun getOpeningTransactions(accountKey: AccountKey): Flow<State<OperationBalanceDataResponse>>
    fun getOtherOpeningTransactions(accountKey: AccountKey): Flow<State<OtherBalanceDataResponse>>
    fun getCapitalOpeningTransactions(): Flow<State<CapitalBalanceDataResponse>>
    fun getLegalReserveRetainedEarningsTransactions(): Flow<State<LegalReserveRetainedEarningsBalanceDataResponse>>
    fun getInventoryTransactions(): Flow<State<InventoryBalanceDataResponse>>
    fun getReceivableDocumentsTransactions(): Flow<State<ReceivableDocumentsBalanceDataResponse>>
    fun getCollectingDocumentsTransactions(): Flow<State<CollectingDocumentsBalanceDataResponse>>
    fun getPayableDocumentsTransactions(): Flow<State<PayableDocumentsBalanceDataResponse>>

    /**
     * A successful write carries no new ids or data back to the collector.
     */
    fun setProductInventories(request: ProductInventoryListRequest): Flow<State<Unit>>
    fun setSourceBalances(request: SourceBalanceListRequest): Flow<State<Unit>>
    fun setLegalReserveRetainedEarningsBalances(request: LegalReserveRetainedEarningsBalanceListRequest): Flow<State<Unit>>
    fun setPaidChequeBalances(request: PaidChequeBalanceListRequest): Flow<State<Unit>>
    fun setReceivedChequeBalances(request: ReceivedChequeBalanceListRequest): Flow<State<Unit>>
    fun setCollectingChequeBalances(request: CollectingChequeBalanceListRequest): Flow<State<Unit>>
    fun setContactBalances(request: ContactBalanceListRequest): Flow<State<Unit>>
    /**
     * This is the only setter keyed by AccountKey, which pairs it with
     * getOtherOpeningTransactions, the read that takes the same key type.
     */
    fun setOtherBalances(accountKey: AccountKey, request: OtherBalanceListRequest): Flow<State<Unit>>
}
