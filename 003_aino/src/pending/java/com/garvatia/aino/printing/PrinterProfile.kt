package com.garvatia.aino.printing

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
        // SPOOLER and DRIVER have no hardware interface, so they fall to null.
        PrinterConnection.USB -> PrinterInterface.USB
        PrinterConnection.SERIAL -> PrinterInterface.SERIAL
        PrinterConnection.TCP -> PrinterInterface.TCP
        PrinterConnection.BLUETOOTH -> PrinterInterface.BLUETOOTH
        PrinterConnection.BLE -> PrinterInterface.BLE
        else -> null
    }
