package com.garvatia.aino.printing

/**
 * Shared interface sets for models. None of them includes BLE.
 */
private val wired = setOf(PrinterInterface.USB, PrinterInterface.SERIAL, PrinterInterface.TCP)
private val mobile = setOf(PrinterInterface.USB, PrinterInterface.SERIAL, PrinterInterface.BLUETOOTH)
private val usbBluetooth = setOf(PrinterInterface.USB, PrinterInterface.BLUETOOTH)
