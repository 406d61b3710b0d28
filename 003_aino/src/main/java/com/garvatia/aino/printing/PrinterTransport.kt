/*
 * Defines the contract transports use to list connections and devices and to send raw bytes, plus
 * the shared chunked write loops. transferPrinterJob validates the profile and passes non-Phomemo
 * jobs to transferPrinterBytes. For Phomemo it walks the encoder steps, writing each step's range
 * in small chunks before any reply wait and pause. Both loops rely on write(offset, count)
 * returning how many bytes it accepted.
 */
package com.garvatia.aino.printing

import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.getString
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withTimeout

internal interface PrinterTransport {
    val connections: List<PrinterConnection>

    suspend fun devices(profile: PrinterProfile): List<PrinterDevice>

    suspend fun send(profile: PrinterProfile, bytes: ByteArray, progress: (Int) -> Unit)

    suspend fun sendImages(
        profile: PrinterProfile,
        document: DriverPrintDocument,
        progress: (Int) -> Unit,
    ) {
        // The default throws IllegalStateException with the localized unavailable message.
        error(getString(TextKey.driver_print_unavailable))
    }
}

internal suspend fun transferPrinterJob(
    profile: PrinterProfile,
    bytes: ByteArray,
    progress: (Int) -> Unit,
    chunkBytes: Int = profile.chunkBytes,
    delayMs: Int = profile.delayMs,
    prepareReply: (() -> Unit)? = null,
    awaitReply: (suspend (PhomemoReply) -> Unit)? = null,
    write: suspend (Int, Int) -> Int,
) {
    require(!profile.usesDriver) {
        getString(TextKey.driver_images_required)
    }
    profile.options.validateDirect()

    if (profile.options.language != ThermalLanguage.PHOMEMO) {
        transferPrinterBytes(bytes, chunkBytes, delayMs, progress, write)
        return
    }

    val steps = PhomemoEncoder.transferSteps(bytes, profile.options)
    // By operator precedence this reads as: replies are not required, or both reply callbacks are
    // supplied.
    require(!profile.requiresReplies || prepareReply != null && awaitReply != null) {
        getString(TextKey.ble_notifications_required)
    }
    // Phomemo writes are capped at 128 bytes; for example, chunkBytes 512 gives 128, and
    // chunkBytes 64 stays 64.
    val ackSafeChunk = minOf(chunkBytes, 128)
    require(chunkBytes in 1..4096 && delayMs in 0..200)
    val phases = PrinterProgress(progress)
    for (step in steps) {
        currentCoroutineContext().ensureActive()
        if (step.awaitReply) prepareReply?.invoke()

        var offset = step.offset
        val end = step.offset + step.length
        while (offset < end) {
            currentCoroutineContext().ensureActive()
            val count = minOf(ackSafeChunk, end - offset)
            val written = withTimeout(30_000L) { write(offset, count) }
            // A return of zero, a negative count or more than requested aborts the job; a short
            // positive write advances offset and the loop sends the rest.
            if (written !in 1..count) error(getString(TextKey.printer_not_accepting_data))
            offset += written
            // 100 is reported only once every step has finished
            phases.update(minOf(99, offset * 100 / bytes.size))
            // The pause falls only between chunks and lasts the larger of delayMs and either 60 ms
            // (unacknowledged writes) or 20 ms; for example, delayMs 30 gives 60 or 30.
            if (offset < end) {
                delay(maxOf(if (profile.requiresUnacknowledgedWrites) 60L else 20L, delayMs.toLong()))
            }
        }

        // Blocks until awaitReply returns, bounded by the request's own timeout.
        step.reply?.let { request ->
            withTimeout(request.timeoutMs) {
                requireNotNull(awaitReply).invoke(request)
            }
        }
        if (step.pauseMs > 0) delay(step.pauseMs.toLong())
    }
    phases.update(100)
}

suspend fun transferPrinterBytes(
    bytes: ByteArray,
    chunkBytes: Int,
    delayMs: Int,
    progress: (Int) -> Unit,
    write: suspend (Int, Int) -> Int,
) {
    // Rejects empty input and anything over 16 MiB.
    require(bytes.size in 1..16_777_216)
    require(chunkBytes in 1..4096 && delayMs in 0..200)
    val phases = PrinterProgress(progress)
    var offset = 0

    while (offset < bytes.size) {
        currentCoroutineContext().ensureActive()
        val count = minOf(chunkBytes, bytes.size - offset)
        val written = withTimeout(30_000L) {
            write(offset, count)
        }
        if (written !in 1..count) {
            error(getString(TextKey.printer_not_accepting_data))
        }
        offset += written
        // Long math avoids Int overflow; for example, 250 of 1000 bytes reports 25, and the last
        // chunk reports 100.
        phases.update((offset.toLong() * 100 / bytes.size).toInt())
        if (delayMs > 0 && offset < bytes.size) delay(delayMs.toLong())
    }
}
