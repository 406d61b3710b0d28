/*
 * Drives TransferViewModel from the shared Program. One test walks a transfer between Books.cash
 * and Books.bank through add, view, list, edit and delete. Two tests render
 * OperationTransferScreen off screen over the view model and act on its semantics nodes. Each
 * view-model step is paired with awaitSuccess, which is given the state to read and the call to
 * make, and each later step uses the data returned before it, so the steps run in order on one
 * transfer id. The screen tests press, click and focus on the Swing thread, then wait for the
 * rendered form to change.
 */
package com.garvatia.aino.jobs

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.input.pointer.PointerEventType
import com.garvatia.aino.onSwing
import com.garvatia.aino.Program
import com.garvatia.aino.awaitSuccess
import com.garvatia.aino.data.model.OperationTransferRequest
import com.garvatia.aino.data.model.TransferIdRequest
import com.garvatia.aino.data.model.TransferMultiIdRequest
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.screen.dashboard.transfer.OperationTransferScreen
import com.garvatia.aino.kmp.ui.utils.getString
import com.garvatia.aino.kmp.ui.viewmodel.DocumentViewModel
import com.garvatia.aino.kmp.ui.viewmodel.TransferViewModel
import com.garvatia.aino.stub.server.jsonOf
import com.garvatia.aino.stub.server.shaped
import io.github.kormium.decimal.Decimal
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlin.math.abs

/** Transfers between sources through TransferViewModel as the transfer screens drive it. */
class TransferJobTest {
    @Test
    fun transferIsAddedShownEditedAndDeleted() {
        // This line only evaluates Program.business, and its value is unused; it runs before any
        // view model is taken from Program.
        Program.business
        val transfers = Program.get<TransferViewModel>()
        val request = shaped<OperationTransferRequest>(jsonOf("origin_id" to Books.cash, "destination_id" to Books.bank, "price" to 70))
        // The new transfer's id keys every later step. Either !! fails the test if the success
        // carries no body or no id.
        val id = awaitSuccess({ transfers.addTransferData.value }) { transfers.addTransfer(request) }!!.id!!
        val shown = awaitSuccess({ transfers.transferViewDetailData.value }) { transfers.loadTransferViewDetail(id) }!!.transfer
        assertEquals(listOf("Till", "City bank"), listOf(shown.originName, shown.destinationName))
        // The list's journal entry column shows the number of its journal entry.
        val documents = Program.get<DocumentViewModel>()
        val entry = awaitSuccess({ documents.documentViewDetailData.value }) { documents.loadDocumentViewDetail(shown.documentId!!) }!!.number
        // single fails unless exactly one row on the first page has this id, so the new transfer
        // must appear there exactly once.
        assertEquals(entry, firstPage(transfers.transferDataPaging).single { it.id == id }.documentNumber)
        val stored = awaitSuccess({ transfers.transferDetailData.value }) { transfers.getTransferOperationData(id) }!!
        // The edit is built from the stored operation data with only the price changed, from 70 to
        // 75, so every other field goes back as it was read.
        awaitSuccess({ transfers.editTransferData.value }) { transfers.editTransfer(stored.copy(price = Decimal.of(75))) }
        // Read back through getTransferDetail into the same transferDetailData state that the
        // stored data came from.
        assertEquals(Decimal.of(75), awaitSuccess({ transfers.transferDetailData.value }) { transfers.getTransferDetail(id) }!!.price)
        // Deletion takes a list of id wrappers; here the list holds the one transfer.
        awaitSuccess({ transfers.deleteTransferData.value }) { transfers.deleteTransfer(TransferMultiIdRequest(listOf(TransferIdRequest(id)))) }
        // Once the transfer is deleted, a request for the same id's view detail must be refused.
        refused({ transfers.transferViewDetailData.value }) { transfers.getTransferViewDetail(id) }
    }

    /** The new-transfer form after a save lists the sources anew: here the origin's banks, first shown after the save. */
    @Test
    fun afterASaveTheFormListsTheSourcesAsTheyNowStand() {
        Program.business
        val (cash, bank) = Books.cash to Books.bank
        val transfers = Program.get<TransferViewModel>()
        // A 1600 by 1000 form bound to the same view model that the test later calls addTransfer
        // on.
        val form = offScreen(1600, 1000) { OperationTransferScreen(viewModel = transfers) }
        // A side's type chip, and the source picker below it: the origin's stand above the destination's.
        fun chip(type: TextKey) = form.all(getString(type)).filter { SemanticsActions.OnClick in it.config }.minBy { it.boundsInRoot.top }
        fun open(type: TextKey) {
            val chip = chip(type).boundsInRoot
            // The source picker is taken to be the text-input node whose top is at or below the
            // chip's bottom. Nodes are scored by vertical position plus horizontal distance from
            // the chip's left, so the field just under the chip wins over fields further down or
            // off to the side.
            val field = form.nodes().filter { SemanticsActions.SetText in it.config && it.boundsInRoot.top >= chip.bottom }
                .minBy { it.boundsInRoot.top + abs(it.boundsInRoot.left - chip.left) }.boundsInRoot.center
            // Press and release at the field's centre, then render, all on the Swing thread, so
            // the picker is open before the test waits on it.
            onSwing {
                form.sendPointerEvent(PointerEventType.Press, field)
                form.sendPointerEvent(PointerEventType.Release, field)
                form.render()
            }
        }
        // Clicks the first node with the transfer label to bring up the transfer form.
        form.click(form.all(getString(TextKey.transfer)).first())
        form.click(chip(TextKey.cash))
        open(TextKey.cash)
        assertTrue(form.await { all("Till").isNotEmpty() })
        form.click(form.all("Till").first())
        // Saved straight through the view model, not through the form's button. This call is not
        // awaited; the test waits on the form below instead.
        transfers.addTransfer(shaped<OperationTransferRequest>(jsonOf("origin_id" to cash, "destination_id" to bank, "price" to 70)))
        // The saved form resets its origin to Bank.
        assertTrue(form.await { chip(TextKey.bank).config.let { it.getOrNull(SemanticsProperties.Selected) == true || it.getOrNull(SemanticsProperties.ToggleableState) == ToggleableState.On } })
        open(TextKey.bank)
        assertTrue(form.await { all("City bank").isNotEmpty() })
    }

    /** Focusing the new transfer's empty number leaves it empty, so the number stays automatic. */
    @Test
    fun focusingTheEmptyNumberLeavesItAutomatic() {
        Program.business
        val form = offScreen(1600, 1000) { OperationTransferScreen(viewModel = Program.get<TransferViewModel>()) }
        val number = getString(TextKey.number)
        // Waits until the number field is composed before acting on it.
        assertTrue(form.await { all(number).isNotEmpty() })
        onSwing {
            // Focus is requested through the node's RequestFocus action; !! fails the test if the
            // node has no such action.
            form.all(number).first().config[SemanticsActions.RequestFocus].action!!()
            form.render()
        }
        assertTrue(form.await { all(number).first().config.getOrNull(SemanticsProperties.Focused) == true })
        // The text is still empty after focus, and the automatic label still shows, so focusing
        // put no number into the field.
        assertEquals("", form.all(number).first().config[SemanticsProperties.EditableText].text)
        assertTrue(form.all(getString(TextKey.automatic)).isNotEmpty())
    }
}
