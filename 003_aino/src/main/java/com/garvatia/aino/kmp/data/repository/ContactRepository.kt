/*
 * Declares the contact data contract for listing, editing, detail, transaction, product-trade,
 * draft and other-account views, plus pin, visibility, delete and merge actions. Paged lists
 * return a Flow of PagingData. Single results, files and actions return a Flow wrapped in State.
 * Some paged lists also report running totals through an onSummary callback, outside the Flow.
 */
package com.garvatia.aino.kmp.data.repository

import androidx.paging.PagingData

import com.garvatia.aino.data.model.ContactDraftItemResponse
import com.garvatia.aino.data.model.ContactDraftListPrintRequest
import com.garvatia.aino.data.model.ContactDraftListRequest
import com.garvatia.aino.data.model.ContactIdRequest
import com.garvatia.aino.data.model.ContactItemResponse
import com.garvatia.aino.data.model.ContactListPrintRequest
import com.garvatia.aino.data.model.ContactListRequest
import com.garvatia.aino.data.model.ContactMergeTransactionsRequest
import com.garvatia.aino.data.model.ContactMultiIdRequest
import com.garvatia.aino.data.model.ContactOperationDataResponse
import com.garvatia.aino.data.model.ContactOperationRequest
import com.garvatia.aino.data.model.ContactOtherAccountItemResponse
import com.garvatia.aino.data.model.ContactOtherAccountListRequest
import com.garvatia.aino.data.model.ContactOtherItemResponse
import com.garvatia.aino.data.model.ContactOtherListPrintRequest
import com.garvatia.aino.data.model.ContactOtherListRequest
import com.garvatia.aino.data.model.ContactProductTradeItemResponse
import com.garvatia.aino.data.model.ContactProductTradeListPrintRequest
import com.garvatia.aino.data.model.ContactProductTradeListRequest
import com.garvatia.aino.data.model.ContactTransactionDetailsItemResponse
import com.garvatia.aino.data.model.ContactTransactionItemResponse
import com.garvatia.aino.data.model.ContactTransactionListPrintRequest
import com.garvatia.aino.data.model.ContactTransactionListRequest
import com.garvatia.aino.data.model.ContactViewExportExcelRequest
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.ProductPriceListDataResponse
import com.garvatia.aino.data.model.State

import io.github.kormium.decimal.Decimal

import kotlinx.coroutines.flow.Flow

interface ContactRepository {
    fun getContactData(contactListRequest: ContactListRequest): Flow<PagingData<ContactItemResponse>>
    fun addContact(contactData: ContactOperationRequest): Flow<State<IdResponse>>
    fun editContact(contactData: ContactOperationRequest): Flow<State<IdResponse>>
    /**
     * Returns the same ContactOperationRequest type that addContact and editContact accept, so a
     * loaded detail can be changed and passed straight back to editContact.
     */
    fun getContactDetail(contactId: Long): Flow<State<ContactOperationRequest>>
    fun getContactOperationData(contactId: Long): Flow<State<ContactOperationDataResponse>>
    fun getContactItem(request: ContactIdRequest): Flow<State<ContactItemResponse>>
    /**
     * Besides the paged rows, passes debit and credit totals as Decimal to onSummary. The
     * interface does not fix when or how often the callback runs, so callers should not tie it to
     * a given page.
     */
    fun getContactTransactionList(
        request: ContactTransactionListRequest,
        onSummary: (debit: Decimal, credit: Decimal) -> Unit
    ): Flow<PagingData<ContactTransactionItemResponse>>

    /**
     * The print variant takes a ContactTransactionListPrintRequest, but the Excel export on the
     * next line takes the plain list request. The same split appears for details, product trades,
     * drafts and other entries.
     */
    fun contactTransactionListPrint(request: ContactTransactionListPrintRequest): Flow<State<FileResult>>
    fun contactTransactionListExportExcel(request: ContactTransactionListRequest): Flow<State<FileResult>>
    fun getContactTransactionDetailsList(request: ContactTransactionListRequest): Flow<PagingData<ContactTransactionDetailsItemResponse>>
    fun contactTransactionDetailsListPrint(request: ContactTransactionListPrintRequest): Flow<State<FileResult>>
    fun contactTransactionDetailsListExportExcel(request: ContactTransactionListRequest): Flow<State<FileResult>>
    /**
     * Its onSummary callback receives social credit and social debit amounts, in that order. This
     * differs from the debit-then-credit order in getContactTransactionList, so keep argument
     * positions straight.
     */
    fun getContactProductTradeList(
        request: ContactProductTradeListRequest,
        onSummary: (socialCreditAmount: Decimal, socialDebitAmount: Decimal) -> Unit
    ): Flow<PagingData<ContactProductTradeItemResponse>>

    fun contactProductTradeListPrint(request: ContactProductTradeListPrintRequest): Flow<State<FileResult>>
    fun contactProductTradeListExportExcel(request: ContactProductTradeListRequest): Flow<State<FileResult>>
    fun getContactDraftList(request: ContactDraftListRequest): Flow<PagingData<ContactDraftItemResponse>>
    fun contactDraftListPrint(request: ContactDraftListPrintRequest): Flow<State<FileResult>>
    fun contactDraftListExportExcel(request: ContactDraftListRequest): Flow<State<FileResult>>
    /**
     * Unlike the other contact lists, this one is not paged. It returns the whole list at once
     * inside a single State.
     */
    fun getContactOtherAccountList(request: ContactOtherAccountListRequest): Flow<State<List<ContactOtherAccountItemResponse>>>
    /**
     * Its onSummary callback reports the first debit and first credit amounts alongside the paged
     * rows.
     */
    fun getContactOtherList(
        request: ContactOtherListRequest,
        onSummary: (firstDebit: Decimal, firstCredit: Decimal) -> Unit
    ): Flow<PagingData<ContactOtherItemResponse>>

    fun contactOtherListPrint(request: ContactOtherListPrintRequest): Flow<State<FileResult>>
    fun contactOtherListExportExcel(request: ContactOtherListRequest): Flow<State<FileResult>>
    /**
     * The only export that also takes a filePrefix string separate from its request.
     */
    fun contactViewExportExcel(
        request: ContactViewExportExcelRequest,
        filePrefix: String
    ): Flow<State<FileResult>>

    fun contactListPrint(contactListPrintRequest: ContactListPrintRequest): Flow<State<FileResult>>
    fun contactListExportExcel(contactListPrintRequest: ContactListPrintRequest): Flow<State<FileResult>>
    /**
     * Takes a multi-id request, so one call can delete several contacts.
     */
    fun deleteContact(contactMultiIdRequest: ContactMultiIdRequest): Flow<State<String>>
    fun mergeContactTransactions(request: ContactMergeTransactionsRequest): Flow<State<String>>
    fun getProductPriceList(): Flow<State<ProductPriceListDataResponse>>
    /**
     * Pin, unpin, show and hide return State of Unit, which signals only the outcome. Show and
     * hide take several ids, while pin and unpin take one.
     */
    fun pinContact(request: ContactIdRequest): Flow<State<Unit>>
    fun unpinContact(request: ContactIdRequest): Flow<State<Unit>>
    fun showContacts(request: ContactMultiIdRequest): Flow<State<Unit>>
    fun hideContacts(request: ContactMultiIdRequest): Flow<State<Unit>>
}
