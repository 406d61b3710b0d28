package com.garvatia.aino.printing

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import com.garvatia.aino.i18n.localizedText
import com.garvatia.aino.kmp.data.repository.InvoiceRepository
import com.garvatia.aino.kmp.ui.utils.currentAppLanguage
import com.garvatia.aino.platform.PreferencesHelper
import kotlinx.coroutines.sync.Mutex
import org.koin.compose.koinInject
import java.util.concurrent.CancellationException

private val printerJobMutex = Mutex()

@Composable
fun rememberThermalPrinter(
    preferenceKey: String,
    usage: PrinterUsage = PrinterUsage.INVOICE,
    preferences: PreferencesHelper = koinInject(),
    repository: InvoiceRepository = koinInject(),
): ThermalPrinterState {
    val transport = rememberTestablePrinterTransport()
    val coroutineScope = rememberCoroutineScope()
    val store = rememberDevicePrinterStore(preferences)
    val state = remember(
        preferenceKey,
        usage,
        transport,
        repository,
        store,
    ) {
        ThermalPrinterState(
            profile = PrinterProfile(),
            transport = transport,
            repository = repository,
            scope = coroutineScope,
        ).also {
            it.store = store
            it.usage = usage
            it.selectionReady = false
        }
    }
    // Keyed on state, so a rebuilt state starts with no catalog.
    var latest by remember(state) { mutableStateOf<Result<DevicePrinters>?>(null) }
    LaunchedEffect(state) {
        try {
            // A failed migration is reported, but the stored selection is still observed.
            try {
                // The legacy key is derived from preferenceKey, e.g. "receipt" reads
                // "receipt_printer_v1".
                store.migrate("${preferenceKey}_printer_v1", usage)
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (error: Exception) {
                state.migrationError = localizedText(error, currentAppLanguage())
            }
            store.observe().collect { latest = it }
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (error: Exception) {
            state.selectionError = localizedText(error, currentAppLanguage())
            // Ready is set even on failure, so the selection stops counting as pending.
            state.selectionReady = true
        }
    }
    // Keyed on busy and discovering so a catalog that arrives during a job or a scan is held back,
    // then applied when the effect restarts after both clear.
    LaunchedEffect(latest, state.busy, state.discovering) {
        if (state.busy || state.discovering) return@LaunchedEffect
        latest?.let { result -> result.onSuccess { state.applyCatalog(it) }.onFailure {
            state.selectionError = localizedText(it, currentAppLanguage())
            state.selectionReady = true
        } }
    }
    return state
}

@Composable
fun rememberTestablePrinterTransport(): TestablePrinterTransport {
    val transport = rememberPrinterTransport()
    return remember(transport) { TestablePrinterTransport(transport) }
}
