package com.garvatia.aino.jobs

import com.garvatia.aino.Program
import com.garvatia.aino.awaitSuccess
import com.garvatia.aino.data.model.AddReceiveRequest
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.ChequeStateType
import com.garvatia.aino.kmp.ui.viewmodel.CashFlowViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ChequeViewModel
import com.garvatia.aino.stub.server.jsonOf
import com.garvatia.aino.stub.server.shaped
import io.github.kormium.decimal.Decimal
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.datetime.LocalDateTime

/** Received cheques through ChequeViewModel as the cheque screens drive it. */
class ChequeJobTest {
    @Test
    fun aReceivedChequeIsListedCollectedIntoTheBankAndReturnedToRegular() {
        Program.business
        val flows = Program.get<CashFlowViewModel>()
        val row = jsonOf("type" to "CHEQUE", "price" to 90, "cheque_no" to "771", "cheque_bank_name" to "City")
        awaitSuccess({ flows.addReceiveData.value }) {
            flows.addReceive(shaped<AddReceiveRequest>(jsonOf("type" to "CONTACT", "contact_id" to Books.contact, "list" to listOf(row))))
        }
        val cheques = Program.get<ChequeViewModel>()
        val listed = firstPage(cheques.getChequeDataPaging(CashFlowDirection.RECEIVE, null)).single { it.number == "771" }
        assertEquals(Decimal.of(90) to "Nima Azad", listed.amountPrice to listed.contactName)
        val on = LocalDateTime(2026, 6, 1, 10, 0)
        awaitSuccess({ cheques.passReceivedChequeData.value }) { cheques.passReceivedCheque(listed.id, Books.bank, on, Decimal.ZERO, "r1") }
        val passed = awaitSuccess({ cheques.chequeDetailData.value }) { cheques.loadChequeViewDetail(listed.id) }!!
        assertEquals(ChequeStateType.COLLECTED, passed.cheque.status)
        awaitSuccess({ cheques.normalReceivedChequeData.value }) { cheques.normalReceivedCheque(listed.id) }
        assertEquals(ChequeStateType.REGULAR, awaitSuccess({ cheques.chequeDetailData.value }) { cheques.getChequeDetail(listed.id) }!!.cheque.status)
    }
}
