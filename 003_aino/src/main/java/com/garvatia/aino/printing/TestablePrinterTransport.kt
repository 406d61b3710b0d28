/*
 * Adds a virtual printer beside a native transport: connections lists the native ones plus
 * VIRTUAL. devices and send go to the virtual transport when the profile's connection is VIRTUAL,
 * and to the native one otherwise. sendImages always goes to the native transport and refuses
 * VIRTUAL profiles with a localized message.
 */
package com.garvatia.aino.printing

import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.getString

internal class TestablePrinterTransport(
    private val native: PrinterTransport,
) : PrinterTransport {
    val virtual = VirtualPrinterTransport()

    override val connections: List<PrinterConnection>
        get() = (native.connections + PrinterConnection.VIRTUAL).distinct()

    override suspend fun devices(profile: PrinterProfile): List<PrinterDevice> = when {
        profile.connection == PrinterConnection.VIRTUAL -> virtual.devices(profile)
        else -> native.devices(profile)
    }

    override suspend fun send(profile: PrinterProfile, bytes: ByteArray, progress: (Int) -> Unit) {
        when {
            profile.connection == PrinterConnection.VIRTUAL -> virtual.send(profile, bytes, progress)
            else -> native.send(profile, bytes, progress)
        }
    }

    override suspend fun sendImages(
        profile: PrinterProfile,
        document: DriverPrintDocument,
        progress: (Int) -> Unit,
    ) {
        require(profile.connection != PrinterConnection.VIRTUAL) { getString(TextKey.virtual_raster_required) }
        native.sendImages(profile, document, progress)
    }
}
