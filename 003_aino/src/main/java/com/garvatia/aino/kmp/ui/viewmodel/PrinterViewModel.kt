/*
 * Holds Compose state for one printer's detail screen and its add and edit forms, backed by
 * DevicePrinterStore. prepare binds the model to a printer id, resets the form states and starts
 * loadPrinter, which reads the store once and picks the matching printer. editPrinter needs a
 * loaded detail state, and both add and edit go through save, which runs one save job at a time
 * and writes its outcome to the add or edit state.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.garvatia.aino.data.model.State
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.getString
import com.garvatia.aino.printing.DevicePrinterStore
import com.garvatia.aino.printing.PrinterProfile
import com.garvatia.aino.printing.SavedPrinter

import io.ktor.http.HttpStatusCode

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class PrinterViewModel(
    private val store: DevicePrinterStore
) : ViewModel() {
    val printerDetailData: MutableState<State<SavedPrinter>> = mutableStateOf<State<SavedPrinter>>(State.Empty)
    val addPrinterData: MutableState<State<SavedPrinter>> = mutableStateOf<State<SavedPrinter>>(State.Empty)
    val editPrinterData: MutableState<State<SavedPrinter>> = mutableStateOf<State<SavedPrinter>>(State.Empty)

    private var initialized = false
    private var identity: String? = null
    private var detailJob: Job? = null
    private var saveJob: Job? = null
    private var savingId: String? = null

    fun prepare(printerId: String?) {
        // A repeat call with the same id, including null, changes nothing, so an already loaded
        // detail or form result is kept.
        if (initialized && identity == printerId) return
        initialized = true
        identity = printerId
        clearPrinterOperations()
        printerDetailData.value = State.Empty
        detailJob?.cancel()
        if (printerId != null) loadPrinter(printerId)
    }

    fun loadPrinter(printerId: String) {
        // Reloading is skipped while this same printer is being saved; for an add, savingId is
        // null, so no id is blocked.
        if (saveJob?.isActive == true && savingId == printerId) return
        detailJob?.cancel()
        printerDetailData.value = State.Loading
        detailJob = viewModelScope.launch {
            try {
                // Only the first emission of the store is read; a failed result throws through
                // getOrThrow and, like a missing id, ends in the Error state.
                val printer = store.observe().first().getOrThrow().printers.firstOrNull { it.id == printerId }
                    ?: error(getString(TextKey.printer_missing).toString())
                printerDetailData.value = State.Success(printer, HttpStatusCode.OK)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                printerDetailData.value = State.Error(error)
            }
        }
    }

    fun addPrinter(name: String, profile: PrinterProfile) = save(null, name, profile)

    fun editPrinter(name: String, profile: PrinterProfile) {
        // Without a successfully loaded printer the edit is dropped silently.
        val existing = (printerDetailData.value as? State.Success)?.data ?: return
        save(existing, name, profile)
    }

    private fun save(existing: SavedPrinter?, name: String, profile: PrinterProfile) {
        // A second save while one is running is ignored, not queued.
        if (saveJob?.isActive == true) return
        val target = if (existing == null) addPrinterData else editPrinterData
        target.value = State.Loading
        savingId = existing?.id
        saveJob = viewModelScope.launch {
            try {
                val printer = store.save(existing?.id, name, profile, existing)
                target.value = State.Success(printer, HttpStatusCode.OK)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                target.value = State.Error(error)
            }
        }
    }

    /**
     * Leaves printerDetailData untouched; prepare resets it separately.
     */
    fun clearPrinterOperations() {
        addPrinterData.value = State.Empty
        editPrinterData.value = State.Empty
    }
}
