/*
 * Enumerates the connection kinds a printer can use, serializable through kotlinx.serialization.
 */
package com.garvatia.aino.printing

import kotlinx.serialization.Serializable

@Serializable
enum class PrinterConnection {
    SYSTEM,
    TCP,
    USB,
    BLUETOOTH,
    BLE,
    SERIAL,
    SPOOLER,
    DRIVER,
    VIRTUAL
}
