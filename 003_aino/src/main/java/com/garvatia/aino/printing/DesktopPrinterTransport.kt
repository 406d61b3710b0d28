/*
 * Sends print jobs from a desktop application to printers, and lists the devices a printer profile
 * can target. Driver-rendered image documents go to one printer helper and raw spooler jobs to
 * another. Serial ports are set up directly through jSerialComm, and TCP jobs go to sendTcp.
 * Serial work and device listing run on the IO dispatcher.
 */
package com.garvatia.aino.printing

import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.getString
import com.fazecast.jSerialComm.SerialPort
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

class DesktopPrinterTransport : PrinterTransport {
    /**
     * SYSTEM and DRIVER are listed here, but send rejects both with the use_system_print message;
     * DRIVER output goes through sendImages instead.
     */
    override val connections = listOf(
        PrinterConnection.SYSTEM,
        PrinterConnection.DRIVER,
        PrinterConnection.TCP,
        PrinterConnection.SPOOLER,
        PrinterConnection.SERIAL,
    )
    private val driver = DesktopDriverPrinter()
    private val raw = DesktopRawPrinter()

    /**
     * TCP and SYSTEM profiles get an empty device list.
     */
    override suspend fun devices(profile: PrinterProfile): List<PrinterDevice> = withContext(Dispatchers.IO) {
        when (profile.connection) {
            PrinterConnection.DRIVER -> driver.devices()
            PrinterConnection.SPOOLER -> raw.devices()
            // Each port's system path is the device id, and it is also repeated in parentheses
            // after the descriptive name in the label.
            PrinterConnection.SERIAL -> SerialPort.getCommPorts().map { PrinterDevice(it.systemPortPath, "${it.descriptivePortName} (${it.systemPortPath})") }
            else -> emptyList()
        }
    }

    override suspend fun send(profile: PrinterProfile, bytes: ByteArray, progress: (Int) -> Unit) {
        // Validation comes before any branch, so an invalid profile fails before a port is
        // touched.
        profile.validate()
        when (profile.connection) {
            PrinterConnection.TCP -> sendTcp(profile, bytes, progress)
            PrinterConnection.SERIAL -> withContext(Dispatchers.IO) {
                val serial = SerialPort.getCommPort(profile.address)
                // Any stopBits value other than 2 means one stop bit, and any unrecognised parity
                // string means no parity.
                val stopBits = if (profile.stopBits == 2) SerialPort.TWO_STOP_BITS else SerialPort.ONE_STOP_BIT
                val parity = when (profile.parity) {
                    "even" -> SerialPort.EVEN_PARITY
                    "odd" -> SerialPort.ODD_PARITY
                    else -> SerialPort.NO_PARITY
                }
                // Each check throws IllegalStateException with a localized message; the port is
                // not open yet, so nothing needs closing.
                check(serial.setComPortParameters(profile.baudRate, profile.dataBits, stopBits, parity)) {
                    getString(TextKey.serial_format_unsupported)
                }
                val flowControl = when (profile.flowControl) {
                    "rtscts" -> SerialPort.FLOW_CONTROL_RTS_ENABLED or SerialPort.FLOW_CONTROL_CTS_ENABLED
                    "xonxoff" -> SerialPort.FLOW_CONTROL_XONXOFF_IN_ENABLED or SerialPort.FLOW_CONTROL_XONXOFF_OUT_ENABLED
                    else -> SerialPort.FLOW_CONTROL_DISABLED
                }
                check(serial.setFlowControl(flowControl)) { getString(TextKey.serial_flow_unsupported) }
                // Writes block, with a 5000 ms write timeout.
                check(serial.setComPortTimeouts(SerialPort.TIMEOUT_WRITE_BLOCKING, 0, 5000)) {
                    getString(TextKey.serial_timeout_unsupported)
                }
                // A failed open throws before the try, so closePort is not called.
                check(serial.openPort()) { getString(TextKey.serial_open_failed) }
                try {
                    // Progress stays below 100 until the port is confirmed to still be open.
                    transferPrinterJob(profile, bytes, { progress(it.coerceAtMost(99)) }) { offset, count ->
                        serial.writeBytes(bytes, count, offset)
                    }
                    // If the job was cancelled, this throws before 100 is reported, and the
                    // finally block still closes the port.
                    currentCoroutineContext().ensureActive()
                    check(serial.isOpen) { getString(TextKey.serial_disconnected) }
                    progress(100)
                } finally {
                    serial.closePort()
                }
            }
            PrinterConnection.SPOOLER -> raw.send(profile, bytes, progress)
            else -> error(getString(TextKey.use_system_print))
        }
    }

    /**
     * Images go to the driver printer without checking profile.connection.
     */
    override suspend fun sendImages(profile: PrinterProfile, document: DriverPrintDocument, progress: (Int) -> Unit) {
        driver.send(profile, document, progress)
    }
}
