/*
 * Sends raw byte jobs to desktop print services through the Java print API and lists the services
 * that can accept them. `send` runs on the IO dispatcher and finds the one service whose name
 * matches the profile address. It hands the bytes to `print`, then waits for a job listener to
 * report completion or failure, all bounded by a single timeout.
 */
package com.garvatia.aino.printing

import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.getString

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference

import javax.print.CancelablePrintJob
import javax.print.DocFlavor
import javax.print.PrintService
import javax.print.PrintServiceLookup
import javax.print.SimpleDoc
import javax.print.attribute.HashPrintRequestAttributeSet
import javax.print.attribute.standard.JobName
import javax.print.event.PrintJobAdapter
import javax.print.event.PrintJobEvent

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * `services` is the lookup source and can be replaced, and `timeoutMs` bounds both the `print`
 * call and the wait for job events.
 */
class DesktopRawPrinter(
    private val services: () -> Array<PrintService> = {
        PrintServiceLookup.lookupPrintServices(DocFlavor.BYTE_ARRAY.AUTOSENSE, null)
    },
    private val timeoutMs: Long = 30_000,
) {
    // The service name serves as both the device id and its label, and duplicates are collapsed
    // before sorting by name.
    fun devices(): List<PrinterDevice> = services()
        .map { PrinterDevice(it.name, it.name) }
        .distinct()
        .sortedBy { it.name }

    suspend fun send(
        profile: PrinterProfile,
        bytes: ByteArray,
        progress: (Int) -> Unit,
    ) = withContext(Dispatchers.IO) {
        profile.validate()
        profile.options.validateDirect()
        require(profile.connection == PrinterConnection.SPOOLER)
        // Accepts from 1 byte up to 16 * 1024 * 1024 = 16,777,216 bytes.
        require(bytes.isNotEmpty() && bytes.size <= 16 * 1024 * 1024)
        // Fails when no service matches and also when two services share the name, because
        // `singleOrNull` returns null in both cases.
        val service = services().filter { it.name == profile.address }.singleOrNull()
            ?: error(getString(TextKey.select_printer_again))
        // Whichever of the three success events arrives first completes this, and later
        // completions are ignored.
        val done = CompletableDeferred<Unit>()
        val failure = AtomicReference<Exception?>()
        val job = service.createPrintJob()
        val listener = object : PrintJobAdapter() {
            override fun printDataTransferCompleted(event: PrintJobEvent) {
                done.complete(Unit)
            }

            override fun printJobCompleted(event: PrintJobEvent) {
                done.complete(Unit)
            }

            override fun printJobNoMoreEvents(event: PrintJobEvent) {
                done.complete(Unit)
            }

            // The error is stored as well as used to fail `done`, so it is still seen after `done`
            // has already completed normally.
            private fun failed(message: String) {
                val error = IllegalStateException(message)
                failure.set(error)
                done.completeExceptionally(error)
            }

            override fun printJobFailed(event: PrintJobEvent) {
                failed(getString(TextKey.print_rejected))
            }

            override fun printJobCanceled(event: PrintJobEvent) {
                failed(getString(TextKey.print_cancelled))
            }
        }
        job.addPrintJobListener(listener)
        try {
            withTimeout(timeoutMs) {
                suspendCancellableCoroutine<Unit> { cont ->
                    cont.invokeOnCancellation {
                        if (job is CancelablePrintJob) {
                            runCatching { job.cancel() }
                        }
                    }
                    // Skips printing if the wait was cancelled before this point.
                    if (!cont.isActive) return@suspendCancellableCoroutine
                    try {
                        job.print(
                            SimpleDoc(bytes, DocFlavor.BYTE_ARRAY.AUTOSENSE, null),
                            HashPrintRequestAttributeSet().apply { add(JobName("Aino", null)) },
                        )
                        cont.resume(Unit)
                    } catch (e: Exception) {
                        cont.resumeWithException(e)
                    }
                }
                try {
                    done.await()
                } catch (e: CancellationException) {
                    // A timeout also arrives here as a cancellation, so the job is cancelled
                    // before rethrowing.
                    if (job is CancelablePrintJob) runCatching { job.cancel() }
                    throw e
                }
                // Surfaces a failure event that arrived after a success event.
                failure.get()?.let { throw it }
                currentCoroutineContext().ensureActive()
                progress(100)
            }
        } finally {
            // Runs on every exit path, including failures and timeouts.
            job.removePrintJobListener(listener)
        }
    }
}
