package com.garvatia.aino.jobs

import com.garvatia.aino.Program
import com.garvatia.aino.awaitSuccess
import com.garvatia.aino.data.model.DocumentIdRequest
import com.garvatia.aino.data.model.DocumentLockRequest
import com.garvatia.aino.data.model.DocumentMultiIdRequest
import com.garvatia.aino.data.model.PrintAccountingDocumentRequest
import com.garvatia.aino.kmp.ui.viewmodel.DocumentViewModel
import io.github.kormium.decimal.Decimal
import kotlin.test.Test
import kotlin.test.assertEquals

/** Journal documents through DocumentViewModel as the document screens drive it. */
class DocumentJobTest {
    @Test
    fun documentIsAddedShownEditedPrintedLockedAndDeleted() {
        Program.business
        val documents = Program.get<DocumentViewModel>()
        val id = awaitSuccess({ documents.addDocumentData.value }) { documents.addDocument(Books.documentRequest(120)) }!!.id!!
        assertEquals(Decimal.of(120), awaitSuccess({ documents.documentViewDetailData.value }) { documents.loadDocumentViewDetail(id) }!!.amountPrice)
        val rows = firstPage(documents.getDocumentTransactionDataPaging(id))
        assertEquals(listOf("Rent", "Capital"), rows.map { it.accountName })
        awaitSuccess({ documents.editDocumentData.value }) { documents.editDocument(Books.documentRequest(130, id)) }
        assertEquals(Decimal.of(130), awaitSuccess({ documents.documentViewDetailData.value }) { documents.loadDocumentViewDetail(id) }!!.amountPrice)
        savedFile({ documents.accountingDocumentPrintData.value }) { documents.printAccountingDocuments(PrintAccountingDocumentRequest(listOf(id))) }
        val ids = listOf(DocumentIdRequest(id))
        awaitSuccess({ documents.changeDocumentLockData.value }) { documents.changeDocumentLock(DocumentLockRequest(true, ids)) }
        refused({ documents.deleteDocumentData.value }) { documents.deleteDocument(DocumentMultiIdRequest(ids)) }
        awaitSuccess({ documents.changeDocumentLockData.value }) { documents.changeDocumentLock(DocumentLockRequest(false, ids)) }
        awaitSuccess({ documents.deleteDocumentData.value }) { documents.deleteDocument(DocumentMultiIdRequest(ids)) }
    }
}
