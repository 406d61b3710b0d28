package com.garvatia.aino.printing

import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.getString
import java.awt.print.PrinterJob
import javax.print.PrintService
import javax.print.attribute.HashPrintRequestAttributeSet
import javax.print.attribute.standard.Chromaticity
import javax.print.attribute.standard.JobName
import javax.print.attribute.standard.PrintQuality
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

class DesktopDriverPrinter(
    private val services: () -> Array<PrintService> = { PrinterJob.lookupPrintServices() },
    private val createJob: () -> PrinterJob = { PrinterJob.getPrinterJob() }
) {
    suspend fun devices(): List<PrinterDevice> = withContext(Dispatchers.IO) {
        services().map { PrinterDevice(it.name, it.name) }
            .distinct()
            .sortedBy { it.name }
    }

    suspend fun send(profile: PrinterProfile, document: DriverPrintDocument, progress: (Int) -> Unit) {
        withContext(Dispatchers.IO) {
            profile.validate()
            require(profile.usesDriver) { getString(TextKey.select_driver_print) }
            // Devices use the service name as address, so zero matches or two services with the
            // same name both ask the user to pick again.
            val service = services().singleOrNull { it.name == profile.address }
                ?: error(getString(TextKey.select_printer_again))
            val job = createJob().apply {
                printService = service
                jobName = "Aino"
                copies = 1
            }
            // The 120 s limit covers page preparation and printing; expiry cancels the coroutine,
            // which calls job.cancel().
            withTimeout(120_000L) {
                document.prepareDriverPages(job::validatePage, progress).use { pages ->
                    job.pageable = pages
                    val attrs = HashPrintRequestAttributeSet().apply {
                        add(JobName("Aino", null))
                        // Only request attributes the service supports.
                        listOf(Chromaticity.MONOCHROME, PrintQuality.HIGH).forEach { attr ->
                            if (service.isAttributeValueSupported(attr, null, null)) add(attr)
                        }
                    }
                    currentCoroutineContext().ensureActive()
                    suspendCancellableCoroutine { continuation ->
                        continuation.invokeOnCancellation { runCatching { job.cancel() } }
                        // If cancellation already happened, invokeOnCancellation has run its
                        // handler, so skip printing entirely.
                        if (!continuation.isActive) return@suspendCancellableCoroutine
                        try {
                            job.print(attrs)
                            // A cancel from the handler may let print() return normally; this
                            // turns that into a failure instead of reporting success.
                            if (job.isCancelled) error(getString(TextKey.print_cancelled))
                            continuation.resume(Unit)
                        } catch (error: Exception) {
                            continuation.resumeWithException(error)
                        }
                    }
                    currentCoroutineContext().ensureActive()
                    // Reached only after printing finished uncancelled.
                    progress(100)
                }
            }
        }
    }
}
