package com.garvatia.aino.printing

import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.getString

internal interface PrinterTransport {
    val connections: List<PrinterConnection>

    suspend fun devices(profile: PrinterProfile): List<PrinterDevice>

    suspend fun send(profile: PrinterProfile, bytes: ByteArray, progress: (Int) -> Unit)

    /**
     * Transports without image printing inherit this and always fail with a localized error.
     */
    suspend fun sendImages(
        profile: PrinterProfile,
        document: DriverPrintDocument,
        progress: (Int) -> Unit,
    ) {
        error(getString(TextKey.driver_print_unavailable))
    }
}
