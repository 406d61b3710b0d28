/*
 * Defines a saved printer profile: connection kind, address, TCP, serial and BLE transfer
 * parameters, and thermal options. validate checks the rules in order and throws a
 * LocalizedException at the first one that fails. allowedConnections narrows connections to what
 * the selected model supports. selectModel builds a fresh profile with model-dependent defaults
 * and picks its connection from that allowed list, using fallbackConnections as the last ordered
 * choice. The hardwareInterface mapping links connections to a model's declared interfaces.
 */
package com.garvatia.aino.printing

import com.garvatia.aino.data.model.Language
import com.garvatia.aino.i18n.LocalizedException
import com.garvatia.aino.i18n.Strings
import com.garvatia.aino.i18n.TextKey
import kotlinx.serialization.Serializable

/** Connections offered when none could be discovered on this device. */
internal val fallbackConnections = listOf(
    PrinterConnection.USB,
    PrinterConnection.SPOOLER,
    PrinterConnection.TCP,
    PrinterConnection.BLUETOOTH,
    PrinterConnection.BLE,
    PrinterConnection.SERIAL,
    PrinterConnection.DRIVER,
)

/** Maps a connection to its [PrinterInterface]; connections without a hardware interface map to null. */
internal val PrinterConnection.hardwareInterface: PrinterInterface?
    get() = when (this) {
        PrinterConnection.USB -> PrinterInterface.USB
        PrinterConnection.SERIAL -> PrinterInterface.SERIAL
        PrinterConnection.TCP -> PrinterInterface.TCP
        PrinterConnection.BLUETOOTH -> PrinterInterface.BLUETOOTH
        PrinterConnection.BLE -> PrinterInterface.BLE
        else -> null
    }

/**
 * The defaults describe a SYSTEM printer with a blank address, which passes validate because only
 * non-SYSTEM connections need an address. They also hold port 9100 and 9600 baud serial with 8
 * data bits, 1 stop bit and no parity.
 */
@Serializable
data class PrinterProfile(
    val connection: PrinterConnection = PrinterConnection.SYSTEM,
    val address: String = "",
    val port: Int = 9100,
    val baudRate: Int = 9600,
    val dataBits: Int = 8,
    val stopBits: Int = 1,
    val parity: String = "none",
    val flowControl: String = "none",
    val serviceUuid: String = "0000ffe0-0000-1000-8000-00805f9b34fb",
    val characteristicUuid: String = "0000ffe1-0000-1000-8000-00805f9b34fb",
    val notifyCharacteristicUuid: String = "0000ff03-0000-1000-8000-00805f9b34fb",
    val chunkBytes: Int = 512,
    val delayMs: Int = 10,
    val options: ThermalOptions = ThermalOptions(),
) {
    val usesDriver: Boolean get() = connection == PrinterConnection.DRIVER
    /**
     * The comparison with true turns a missing model or missing phomemo protocol into false.
     */
    val requiresReplies: Boolean get() = options.model?.phomemo?.requiresReplies == true
    val requiresUnacknowledgedWrites: Boolean get() = options.model?.phomemo?.requiresUnacknowledgedWrites == true
    val brand: PrinterBrand get() = options.model?.brand ?: PrinterBrand.GENERIC

    // Throws a localized error carrying the key and its English text when the check fails.
    @Suppress("NOTHING_TO_INLINE")
    private inline fun ensure(value: Boolean, key: TextKey) {
        if (!value) throw LocalizedException(key, emptyList(), Strings.text(key, Language.EN), null)
    }

    /**
     * Driver profiles check only copies, connection, address presence and address format, then
     * return before any transfer rule. All other profiles first run options.validate.
     */
    fun validate() {
        if (usesDriver) {
            ensure(options.copies in 1..20, TextKey.invalid_copies)
        } else {
            options.validate()
        }
        // Checking against every entry applies the model filter, so a connection the chosen model
        // does not support is rejected even if it was saved earlier.
        ensure(connection in allowedConnections(PrinterConnection.entries), TextKey.unsupported_printer_connection)
        ensure(connection == PrinterConnection.SYSTEM || address.isNotBlank(), TextKey.select_printer)
        // This applies to every connection, including SYSTEM with a blank address. For example, a
        // 513-character address fails, and so does any address that contains a line break.
        ensure(address.length <= 512 && address.all { it != '\n' && it != '\r' && it != '\u0000' }, TextKey.invalid_printer_address)
        if (usesDriver) return
        if (connection == PrinterConnection.TCP) {
            ensure(port in 1..65535, TextKey.invalid_printer_port)
            ensure(address.none { it.isWhitespace() || it == '/' } && "://" !in address, TextKey.enter_printer_host)
        }
        if (connection == PrinterConnection.SERIAL) {
            // For example, 115200 passes and 600 fails.
            ensure(baudRate in 1200..921_600, TextKey.invalid_baud_rate)
            ensure(dataBits in 7..8 && stopBits in 1..2 && parity in setOf("none", "even", "odd"), TextKey.invalid_serial_format)
            ensure(flowControl in setOf("none", "rtscts", "xonxoff"), TextKey.invalid_flow_control)
        }
        // Serial links may use 7 data bits only when the thermal language is ZPL. Otherwise they
        // need 8.
        ensure(connection != PrinterConnection.SERIAL || dataBits == 8 || options.language == ThermalLanguage.ZPL, TextKey.serial_eight_bits_required)
        // Models limited to software flow control cannot use rtscts over serial.
        ensure(connection != PrinterConnection.SERIAL || options.model?.softwareFlowControlOnly != true || flowControl != "rtscts", TextKey.software_flow_required)
        // This holds for every non-driver connection. The defaults of 512 bytes and 10 ms pass,
        // and so do selectModel's 128 bytes with 20 or 60 ms.
        ensure(chunkBytes in 20..4096 && delayMs in 0..200, TextKey.invalid_transfer_settings)
        if (connection == PrinterConnection.BLE) {
            // Regex.matches needs the whole string to fit, so a UUID must be the full hyphenated
            // 8-4-4-4-12 hex form.
            val uuid = Regex("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}")
            ensure(uuid.matches(serviceUuid) && uuid.matches(characteristicUuid), TextKey.enter_ble_uuids)
            if (requiresReplies) ensure(uuid.matches(notifyCharacteristicUuid), TextKey.enter_ble_notification_uuid)
        }
    }
    /**
     * Without a model, available comes back unchanged. With a model, the order of available is
     * kept. SYSTEM and DRIVER always stay, VIRTUAL stays unless the model is driver-only, and
     * SPOOLER needs raw queue support. The rest need a model that is not driver-only and that
     * lists their hardware interface.
     */
    fun allowedConnections(available: List<PrinterConnection>): List<PrinterConnection> = options.model?.let { model -> available.filter { when (it) { PrinterConnection.SYSTEM, PrinterConnection.DRIVER -> true; PrinterConnection.VIRTUAL -> !model.driverOnly; PrinterConnection.SPOOLER -> model.supportsRawQueue; else -> !model.driverOnly && it.hardwareInterface in model.interfaces } } } ?: available
    fun selectModel(model: PrinterModel?, available: List<PrinterConnection>): PrinterProfile {
        val protocol = model?.phomemo
        // Only the current connection carries over. Address, port and serial settings reset. A
        // model sets 128-byte chunks with a 20 ms delay, or 60 ms when writes go unacknowledged,
        // while no model gives 512 bytes and 10 ms.
        val next = PrinterProfile(options = model?.options() ?: ThermalOptions(), chunkBytes = if (model == null) 512 else 128, delayMs = if (model == null) 10 else if (protocol?.requiresUnacknowledgedWrites == true) 60 else 20, flowControl = if (model?.softwareFlowControlOnly == true) "xonxoff" else "none", serviceUuid = if (protocol == null) "0000ffe0-0000-1000-8000-00805f9b34fb" else "0000ff00-0000-1000-8000-00805f9b34fb", characteristicUuid = if (protocol == null) "0000ffe1-0000-1000-8000-00805f9b34fb" else "0000ff02-0000-1000-8000-00805f9b34fb", notifyCharacteristicUuid = if (protocol?.requiresUnacknowledgedWrites == true) "0000ff01-0000-1000-8000-00805f9b34fb" else "0000ff03-0000-1000-8000-00805f9b34fb")
        val allowed = next.allowedConnections(available)
        // With a model, the preferred connection is the first entry whose interface matches the
        // model's preferred one. A VIRTUAL connection, or the absence of a model, keeps the
        // current connection instead.
        val defaultConnection = if (model != null && connection != PrinterConnection.VIRTUAL) PrinterConnection.entries.firstOrNull { it.hardwareInterface == model.preferredInterface } else connection
        // Tries the model's preferred connection, then the chosen one, then the first allowed entry
        // of fallbackConnections, and finally SYSTEM.
        val selectedConnection = defaultConnection?.takeIf { it in allowed } ?: connection.takeIf { it in allowed } ?: fallbackConnections.firstOrNull { it in allowed } ?: PrinterConnection.SYSTEM
        // The address is cleared, so a non-SYSTEM connection fails validate's select_printer check
        // until the user enters an address. VIRTUAL is the exception and gets a fixed name.
        return next.copy(connection = selectedConnection, address = if (selectedConnection == PrinterConnection.VIRTUAL) "aino-virtual-printer" else "")
    }

}
