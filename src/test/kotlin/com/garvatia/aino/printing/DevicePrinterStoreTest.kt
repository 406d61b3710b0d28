/*
 * Checks DevicePrinterStore over a preferences DataStore file in a fresh temporary directory.
 * Saving trims the printer's name. A saved id can become the default for a usage, and an unknown
 * id fails. Removing the printer clears that default. The revision counts the writes: save,
 * setDefault and remove give 3, and the failed setDefault adds none.
 */
package com.garvatia.aino.printing

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import com.garvatia.aino.platform.PreferencesHelper
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okio.Path.Companion.toOkioPath

class DevicePrinterStoreTest {
    /**
     * Each call gets a new temporary directory, so stores never share a file.
     */
    private fun store(): DevicePrinterStore {
        val file = Files.createTempDirectory("printers").resolve("p.preferences_pb")
        return DevicePrinterStore(PreferencesHelper(PreferenceDataStoreFactory.createWithPath(produceFile = { file.toOkioPath() })))
    }

    @Test
    fun savedPrinterBecomesDefaultAndRemovingItClearsTheDefault() = runBlocking {
        val store = store()
        val tcp = PrinterProfile(connection = PrinterConnection.TCP, address = "127.0.0.1")
        // A null first argument creates a new printer.
        val printer = store.save(null, "  Front desk ", tcp)
        assertEquals("Front desk", printer.name)
        store.setDefault(PrinterUsage.INVOICE, printer.id)
        assertEquals(printer.id, store.observe().first().getOrThrow().invoiceDefault)
        // An id that is not in the list throws IllegalStateException.
        assertFailsWith<IllegalStateException> { store.setDefault(PrinterUsage.LABEL, "missing") }
        val left = store.remove(printer.id)
        assertEquals(emptyList(), left.printers)
        assertNull(left.invoiceDefault)
        // Three successful writes took place, so the revision is 3.
        assertEquals(3, left.revision)
    }
}
