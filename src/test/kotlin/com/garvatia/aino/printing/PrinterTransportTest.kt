/*
 * Checks three printing paths. transferPrinterBytes hands a byte array to a writer callback in
 * chunks and resumes after a short write. VirtualPrinterTransport records a report for each job it
 * accepts or rejects. prepareDriverPages lays out a calibration page. Each test runs inside
 * runBlocking because these calls suspend.
 */
package com.garvatia.aino.printing

import java.awt.print.PageFormat
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlinx.coroutines.runBlocking

class PrinterTransportTest {
    /**
     * Shared by the virtual-printer test and its profile: a head 128 dots wide, 20 mm paper, two
     * feed lines and a cut.
     */
    private val options = ThermalOptions(widthDots = 128, paperWidthMm = 20, feedLines = 2, cut = true)
    /**
     * The virtual profile sends in 20-byte chunks with no pause between them.
     */
    private val virtualProfile = PrinterProfile(
        connection = PrinterConnection.VIRTUAL,
        address = VIRTUAL_PRINTER_ADDRESS,
        chunkBytes = 20,
        delayMs = 0,
        options = options,
    )

    @Test
    fun bytesGoOutInChunksAndShortWritesResumeWhereTheyStopped(): Unit = runBlocking {
        val bytes = ByteArray(40) { it.toByte() }
        val writes = mutableListOf<Pair<Int, Int>>()
        val reported = mutableListOf<Int>()
        transferPrinterBytes(bytes, chunkBytes = 16, delayMs = 0, progress = { reported += it }) { offset, count ->
            writes += offset to count
            // The write at offset 16 reports only 10 bytes taken. The next write therefore starts
            // at 26 and asks for the 14 bytes left (40 − 26) rather than a full 16.
            if (offset == 16) 10 else count
        }
        assertEquals(listOf(0 to 16, 16 to 16, 26 to 14), writes)
        // Progress is reported as a whole number that ends at 100 once all 40 bytes are written.
        assertEquals(100, reported.last())
        assertFailsWith<IllegalStateException> {
            // A writer that never takes a byte makes the transfer throw instead of retrying
            // forever.
            transferPrinterBytes(bytes, 16, 0, {}) { _, _ -> 0 }
        }
    }

    @Test
    fun virtualPrinterDecodesAnEncodedJobAndRejectsWhenToldTo(): Unit = runBlocking {
        // 128 dots are 16 bytes per row, so 8 rows need 16 × 8 bytes, all set to one repeated
        // byte.
        val raster = MonochromeRaster(128, 8, ByteArray(16 * 8) { 0x55 })
        val job = ThermalEncoder.encode(raster, options)
        val virtual = VirtualPrinterTransport()
        virtual.scenario = VirtualPrinterScenario.SHORT_WRITES
        virtual.send(virtualProfile, job) {}
        // send leaves a report behind, so the non-null assertion holds after a successful job.
        val report = virtual.report!!
        assertEquals(VirtualPrinterStatus.ACCEPTED, report.status)
        // Even with the SHORT_WRITES scenario, the report counts every byte of the job and finds
        // one page.
        assertEquals(job.size, report.receivedBytes)
        assertEquals(1, report.pages.size)

        virtual.scenario = VirtualPrinterScenario.REJECT
        assertFailsWith<IllegalStateException> { virtual.send(virtualProfile, job) {} }
        // A rejected job still leaves a report, now marked FAILED, after send has thrown.
        assertEquals(VirtualPrinterStatus.FAILED, virtual.report!!.status)
    }

    @Test
    fun calibrationOnContinuousPaperLaysOutOneFiftyMillimetrePage(): Unit = runBlocking {
        // The paper gives only a width, and the calibration page comes out 50 mm long. The second
        // argument returns its input unchanged.
        val pages = prepareDriverPages(DriverPrintDocument.Calibration(DriverPaper(widthMm = 80)), { it })
        // use closes the prepared pages once the checks are done.
        pages.use {
            assertEquals(1, it.numberOfPages)
            val format: PageFormat = it.getPageFormat(0)
            // PageFormat measures in points at 72 per inch: 80 mm gives 80 × 72 / 25.4 ≈ 226.77
            // and 50 mm gives ≈ 141.73, each checked to 0.01.
            assertEquals(80 * 72.0 / 25.4, format.width, 0.01)
            assertEquals(50 * 72.0 / 25.4, format.height, 0.01)
        }
        // Paper of zero width is refused with IllegalArgumentException.
        assertFailsWith<IllegalArgumentException> {
            prepareDriverPages(DriverPrintDocument.Calibration(DriverPaper(widthMm = 0)), { it })
        }
    }
}
