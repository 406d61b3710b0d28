/*
 * Simulates a printer in memory so print jobs can run without hardware. send checks the profile
 * and payload, then drives transferPrinterJob with a write callback that copies each chunk into a
 * capture buffer. The chosen scenario can refuse, shorten or cut off those writes. Once the
 * captured bytes match the input, they are decoded into pages and the outcome is published as a
 * Compose-observable report. The sending flag stops a second send or clear from touching the
 * report mid-job; validatePageCount needs a report from an earlier send.
 */
@file:JvmName("VirtualPrinterTransportKt")

package com.garvatia.aino.printing

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.getString
import java.util.concurrent.CancellationException
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield

@Stable
class VirtualPrinterTransport : PrinterTransport {
    override val connections: List<PrinterConnection> = listOf(PrinterConnection.VIRTUAL)
    var scenario by mutableStateOf(VirtualPrinterScenario.NORMAL)
    var report by mutableStateOf<VirtualPrinterReport?>(null)
        private set
    /**
     * True only while send runs; it blocks a second send and stops clear from wiping the report
     * during a job.
     */
    private var sending = false

    fun clear() {
        if (!sending) {
            report = null
        }
    }

    /**
     * On a mismatch the existing report is rewritten as FAILED before throwing; a null
     * expectedPages skips the check.
     */
    internal fun validatePageCount(expectedPages: Int?) {
        val result = requireNotNull(report)
        if (expectedPages != null && result.pages.size != expectedPages) {
            report = result.copy(status = VirtualPrinterStatus.FAILED)
            error(getString(TextKey.page_count_mismatch, result.pages.size, expectedPages))
        }
    }

    override suspend fun devices(profile: PrinterProfile): List<PrinterDevice> =
        listOf(PrinterDevice(VIRTUAL_PRINTER_ADDRESS, getString(TextKey.virtual_printer)))

    override suspend fun send(
        profile: PrinterProfile,
        bytes: ByteArray,
        progress: (Int) -> Unit,
    ) {
        check(!sending) { getString(TextKey.virtual_print_busy) }
        report = null
        require(
            profile.connection == PrinterConnection.VIRTUAL &&
                profile.address == VIRTUAL_PRINTER_ADDRESS,
        )
        profile.validate()
        require(bytes.isNotEmpty())
        require(bytes.size <= 16_777_216)
        // The scenario is read once, so changing it during a send does not alter the running job.
        val selectedScenario = scenario
        var received = 0
        var writes = 0
        var pages: List<MonochromeRaster> = emptyList()
        // Starts as FAILED so any exception other than cancellation leaves FAILED in the report
        // written by finally.
        var status = VirtualPrinterStatus.FAILED
        sending = true
        try {
            withContext(Dispatchers.Default) {
                val captured = ByteArray(bytes.size)
                // Progress from the transfer is capped at 99; 100 is reported only after decoding
                // and all checks pass.
                transferPrinterJob(
                    profile = profile,
                    bytes,
                    progress = { value -> progress(min(value, 99)) },
                    delayMs = 0,
                    prepareReply = {},
                    awaitReply = { yield() },
                ) { offset, count ->
                    writes++
                    if (selectedScenario == VirtualPrinterScenario.REJECT) return@transferPrinterJob 0
                    // For a 10-byte job disconnectAt is 5: a write of 8 from offset 0 is cut to 5,
                    // and the next write call throws.
                    val disconnectAt = max(1, bytes.size / 2)
                    if (selectedScenario == VirtualPrinterScenario.DISCONNECT &&
                        received >= disconnectAt
                    ) {
                        error(getString(TextKey.virtual_printer_disconnected))
                    }
                    val actual = when (selectedScenario) {
                        VirtualPrinterScenario.SHORT_WRITES -> min(7, count)
                        VirtualPrinterScenario.DISCONNECT -> min(count, disconnectAt - received)
                        else -> count
                    }
                    // Each write must continue exactly where the previous accepted write ended, so
                    // the capture stays contiguous.
                    if (offset != received) throw IllegalArgumentException(getString(TextKey.transfer_bytes_mismatch))
                    bytes.copyInto(captured, received, offset, offset + actual)
                    received += actual
                    // Yielding every 64 writes gives cancellation and other coroutines a chance to
                    // run.
                    if (writes % 64 == 0) yield()
                    actual
                }
                check(captured.contentEquals(bytes)) { getString(TextKey.received_bytes_mismatch) }
                pages = VirtualPrinterDecoder.decode(captured, profile.options)
                // The page count must be a whole multiple of copies, e.g. 3 copies of a 2-page job
                // decode to 6 pages.
                require(pages.size % profile.options.copies == 0) { getString(TextKey.copy_count_mismatch) }
                status = VirtualPrinterStatus.ACCEPTED
                progress(100)
            }
        } catch (cause: CancellationException) {
            status = VirtualPrinterStatus.CANCELLED
            throw cause
        } finally {
            report = VirtualPrinterReport(
                profile = profile,
                scenario = selectedScenario,
                status = status,
                receivedBytes = received,
                totalBytes = bytes.size,
                writes = writes,
                pages = pages,
            )
            // Reset in finally so a failed or cancelled job does not block later sends.
            sending = false
        }
    }
}

internal const val VIRTUAL_PRINTER_ADDRESS = "aino-virtual-printer"
