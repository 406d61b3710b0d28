/*
 * Checks SourceViewModel over a source's lifecycle and over its balance. One test adds a default
 * cash source, finds it as the default, renames it and deletes it. The other moves money in
 * through TransferViewModel and CashFlowViewModel and reads both balances back. Every call waits
 * on its matching state flow, so each step sees what the step before it wrote.
 */
package com.garvatia.aino.jobs

import com.garvatia.aino.Program
import com.garvatia.aino.awaitState
import com.garvatia.aino.awaitSuccess
import com.garvatia.aino.data.model.AddReceiveRequest
import com.garvatia.aino.data.model.OperationTransferRequest
import com.garvatia.aino.data.model.SourceIdRequest
import com.garvatia.aino.data.model.SourceOperationRequest
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.ui.viewmodel.CashFlowViewModel
import com.garvatia.aino.kmp.ui.viewmodel.SourceViewModel
import com.garvatia.aino.kmp.ui.viewmodel.TransferViewModel
import com.garvatia.aino.stub.server.jsonOf
import com.garvatia.aino.stub.server.shaped
import io.github.kormium.decimal.Decimal
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs

/** Sources (bank, cash, wallet), as the source form and source view drive SourceViewModel. */
class SourceJobTest {
    @Test
    fun sourceIsAddedMadeDefaultEditedAndDeleted() {
        Program.business
        val sources = Program.get<SourceViewModel>()
        val request = shaped<SourceOperationRequest>(jsonOf("type" to "CASH", "name" to "Till", "is_default" to true))
        val id = awaitSuccess({ sources.addSourceData.value }) { sources.addSource(request) }!!.id!!
        // The source was added with is_default true, so loading the CASH default must give back
        // the same id.
        assertEquals(id, awaitSuccess({ sources.defaultSource.value }) { sources.loadDefaultSource(SourceType.CASH) }!!.id)
        // The edit below starts from these details, so any field not changed there is sent back as
        // it was read.
        val read = awaitSuccess({ sources.sourceDetailData.value }) { sources.getSourceOperationData(id) }!!
        // The copy sets sourceId explicitly alongside the new name.
        awaitSuccess({ sources.editSourceData.value }) { sources.editSource(read.copy(sourceId = id, name = "Front till")) }
        assertEquals("Front till", awaitSuccess({ sources.sourceItemData.value }) { sources.getSourceItem(id) }!!.name)
        awaitSuccess({ sources.deleteSourceData.value }) { sources.deleteSource(SourceIdRequest(id)) }
        // Once the source is deleted, reading its details must fail. getSourceDetail is awaited on
        // the same sourceDetailData that getSourceOperationData filled above.
        assertIs<State.Error>(awaitState({ sources.sourceDetailData.value }) { sources.getSourceDetail(id) })
    }

    @Test
    fun aSourceBalanceIsTheSumOfItsTransactions() {
        Program.business
        val sources = Program.get<SourceViewModel>()
        // Adds a source of the given type and name and returns its id; no is_default is sent.
        fun add(name: String, type: String) = awaitSuccess({ sources.addSourceData.value }) {
            sources.addSource(shaped<SourceOperationRequest>(jsonOf("type" to type, "name" to name)))
        }!!.id!!
        val bank = add("Harbour bank", "BANK")
        val cash = add("Back till", "CASH")
        val transfers = Program.get<TransferViewModel>()
        // 500 leaves the bank source for the cash source.
        awaitSuccess({ transfers.addTransferData.value }) {
            transfers.addTransfer(shaped<OperationTransferRequest>(jsonOf("origin_id" to bank, "destination_id" to cash, "price" to 500)))
        }
        val flows = Program.get<CashFlowViewModel>()
        // A receive of 150 from Books.contact, paid into the cash source.
        awaitSuccess({ flows.addReceiveData.value }) {
            flows.addReceive(
                shaped<AddReceiveRequest>(
                    jsonOf("type" to "CONTACT", "contact_id" to Books.contact, "list" to listOf(jsonOf("type" to "CASH", "source_id" to cash, "price" to 150))),
                ),
            )
        }
        // A source's inventory field is read as its balance.
        fun balance(id: Long) = awaitSuccess({ sources.sourceItemData.value }) { sources.getSourceItem(id) }!!.inventory
        // Cash is 500 in from the transfer plus 150 received, so 650. The bank has nothing in and
        // 500 out, so -500.
        assertEquals(Decimal.of(650) to Decimal.of(-500), balance(cash) to balance(bank))
    }
}
