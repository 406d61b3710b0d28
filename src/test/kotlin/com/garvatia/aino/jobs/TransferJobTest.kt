package com.garvatia.aino.jobs

import com.garvatia.aino.Program
import com.garvatia.aino.awaitSuccess
import com.garvatia.aino.data.model.OperationTransferRequest
import com.garvatia.aino.data.model.TransferIdRequest
import com.garvatia.aino.data.model.TransferMultiIdRequest
import com.garvatia.aino.kmp.ui.viewmodel.TransferViewModel
import com.garvatia.aino.stub.server.jsonOf
import com.garvatia.aino.stub.server.shaped
import io.github.kormium.decimal.Decimal
import kotlin.test.Test
import kotlin.test.assertEquals

/** Transfers between sources through TransferViewModel as the transfer screens drive it. */
class TransferJobTest {
    @Test
    fun transferIsAddedShownEditedAndDeleted() {
        Program.business
        val transfers = Program.get<TransferViewModel>()
        val request = shaped<OperationTransferRequest>(jsonOf("origin_id" to Books.cash, "destination_id" to Books.bank, "price" to 70))
        val id = awaitSuccess({ transfers.addTransferData.value }) { transfers.addTransfer(request) }!!.id!!
        val shown = awaitSuccess({ transfers.transferViewDetailData.value }) { transfers.loadTransferViewDetail(id) }!!.transfer
        assertEquals(listOf("Till", "City bank"), listOf(shown.originName, shown.destinationName))
        // The list's journal entry column shows the number its journal rows carry.
        assertEquals(shown.number, firstPage(transfers.transferDataPaging).single { it.id == id }.documentNumber)
        val stored = awaitSuccess({ transfers.transferDetailData.value }) { transfers.getTransferOperationData(id) }!!
        awaitSuccess({ transfers.editTransferData.value }) { transfers.editTransfer(stored.copy(price = Decimal.of(75))) }
        assertEquals(Decimal.of(75), awaitSuccess({ transfers.transferDetailData.value }) { transfers.getTransferDetail(id) }!!.price)
        awaitSuccess({ transfers.deleteTransferData.value }) { transfers.deleteTransfer(TransferMultiIdRequest(listOf(TransferIdRequest(id)))) }
        refused({ transfers.transferViewDetailData.value }) { transfers.getTransferViewDetail(id) }
    }
}
