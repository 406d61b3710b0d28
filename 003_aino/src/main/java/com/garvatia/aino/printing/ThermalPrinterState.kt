/*
 * Holds the Compose-observable state behind a thermal printer screen: which stored printer is the
 * default for one usage, device discovery, and print and calibration jobs.
 * `rememberThermalPrinter` builds the state and migrates the stored selection. It then streams the
 * printer catalog into `applyCatalog`, deferring each update until no job or discovery is running.
 * Print calls go through `submit` and `runJob`, which fetch an image file from the repository and
 * hand it to the transport. The transport receives either driver images or encoded thermal bytes.
 * A single file-level mutex lets only one job run at a time across every instance.
 */
package com.garvatia.aino.printing

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.FileType
import com.garvatia.aino.data.model.Language
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PrintInvoiceAddressLabelRequest
import com.garvatia.aino.data.model.PrintInvoiceRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.i18n.LocalizedException
import com.garvatia.aino.i18n.LocalizedStateException
import com.garvatia.aino.i18n.Strings
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.i18n.localizedText
import com.garvatia.aino.kmp.data.repository.InvoiceRepository
import com.garvatia.aino.kmp.ui.utils.currentAppLanguage
import com.garvatia.aino.kmp.ui.utils.getString
import java.util.concurrent.CancellationException
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.garvatia.aino.platform.PreferencesHelper
import kotlinx.coroutines.sync.Mutex
import org.koin.compose.koinInject

/**
 * Compose state for choosing a thermal printer destination, discovering devices
 * and running print and calibration jobs.
 */
@Stable
class ThermalPrinterState internal constructor(
    initial: PrinterProfile,
    internal val transport: PrinterTransport,
    private val repository: InvoiceRepository?,
    private val scope: CoroutineScope,
) {
    /**
     * Backing value for `profile`; reads go through the getter so Compose tracks them.
     */
    private var currentProfile by mutableStateOf(initial)
    /**
     * The most recent launched job, kept only so `cancelPrint` can cancel it.
     */
    private var printJob: Job? = null

    /**
     * Any real change clears the last job's result, error, progress and virtual output, so stale
     * results never describe a different printer.
     */
    var profile: PrinterProfile
        get() = currentProfile
        set(value) {
            if (currentProfile == value) return
            currentProfile = value
            sent = false
            error = null
            progress = null
            virtualPrinter?.clear()
        }

    var busy by mutableStateOf(false)
        private set
    var calibrating by mutableStateOf(false)
        private set
    var discovering by mutableStateOf(false)
        private set
    var progress: Int? by mutableStateOf(null)
        private set
    var sent by mutableStateOf(false)
        private set
    var error: String? by mutableStateOf(null)
        private set
    var devices: List<PrinterDevice>? by mutableStateOf(null)
        private set
    var catalog by mutableStateOf(DevicePrinters())
        private set
    var selectedPrinterId: String? by mutableStateOf(null)
        private set
    var selectionReady by mutableStateOf(true)
        internal set
    var selectionError: String? by mutableStateOf(null)
        internal set
    var migrationError: String? by mutableStateOf(null)
        internal set
    /**
     * Both are set by `rememberThermalPrinter` right after construction; without a store,
     * `choosePrinter` does nothing.
     */
    internal var store: DevicePrinterStore? = null
    internal var usage = PrinterUsage.INVOICE

    /**
     * Revisions lower than the current one are ignored, so a late, older catalog cannot undo a
     * newer selection. The copy count is carried over from the current profile. For example, with
     * 3 copies chosen and a stored profile saying 1, the merged profile keeps 3. If the default id
     * matches no printer, a default `PrinterProfile()` is used.
     */
    internal fun applyCatalog(value: DevicePrinters) {
        if (value.revision < catalog.revision) return
        catalog = value
        val selected = value.defaultId(usage)
        val printer = value.printers.firstOrNull { it.id == selected }
        val previous = printer?.profile ?: PrinterProfile()
        val merged = previous.copy(options = previous.options.copy(copies = profile.options.copies))
        if (profile != merged || selectedPrinterId != selected) {
            profile = merged
            selectedPrinterId = selected
            virtualPrinter?.clear()
            devices = null
            sent = false
            error = null
        }
        // Runs even when nothing changed, because receiving any catalog ends the pending selection
        // state.
        selectionReady = true
        selectionError = null
    }

    /**
     * `selectionReady` stays false until the store answers, which blocks a second choice and makes
     * `destinationAvailable` false. On failure the error is recorded and selection is re-enabled.
     */
    fun choosePrinter(id: String?) {
        if (busy || discovering || !selectionReady) return
        val target = store ?: return
        selectionReady = false
        scope.launch {
            try {
                applyCatalog(target.setDefault(usage, id))
                migrationError = null
            } catch (cause: CancellationException) {
                throw cause
            } catch (cause: Exception) {
                selectionError = cause.localizedText(currentAppLanguage())
                selectionReady = true
            }
        }
    }

    /**
     * True only when no selection is pending or failed, and the profile's current connection is
     * among those the transport and profile allow together.
     */
    val destinationAvailable: Boolean
        get() = selectionReady && selectionError == null &&
            profile.allowedConnections(transport.connections).contains(profile.connection)
    val direct: Boolean get() = profile.connection != PrinterConnection.SYSTEM
    val virtualPrinter: VirtualPrinterTransport?
        get() = (transport as? TestablePrinterTransport)?.virtual

    fun clearVirtualResult() {
        if (busy || discovering) return
        virtualPrinter?.clear()
        sent = false
        error = null
    }

    /**
     * Driver-only options first reset the model to none, then the connection switches to the
     * virtual printer.
     */
    fun startVirtual() {
        if (busy || discovering || virtualPrinter == null) return
        if (profile.options.driverOnly) selectModel(null)
        selectConnection(PrinterConnection.VIRTUAL)
    }

    fun selectModel(model: PrinterModel?) {
        if (busy || discovering) return
        profile = profile.selectModel(model, transport.connections)
        virtualPrinter?.clear()
        devices = null
        sent = false
        error = null
    }

    fun selectBrand(brand: PrinterBrand) {
        selectModel(PrinterModel.defaultFor(brand))
    }

    /**
     * Unlike the silent guards, an unsupported connection throws to the caller instead of being
     * ignored.
     */
    fun selectConnection(connection: PrinterConnection) {
        if (busy || discovering) return
        if (connection == profile.connection) return
        if (!profile.allowedConnections(transport.connections).contains(connection)) {
            val key = TextKey.unsupported_printer_connection
            throw LocalizedException(key, emptyList(), Strings.text(key, Language.EN))
        }
        // The virtual connection gets a fixed address; every other connection starts with an empty
        // address, so a device has to be picked again.
        profile = profile.copy(
            connection = connection,
            address = if (connection == PrinterConnection.VIRTUAL) "aino-virtual-printer" else "",
        )
        virtualPrinter?.clear()
        devices = null
        sent = false
        error = null
    }

    /**
     * The profile is captured before launch, and `discovering` blocks every profile change until
     * the coroutine's `finally` clears it.
     */
    fun discover() {
        if (busy || discovering) return
        discovering = true
        error = null
        devices = null
        val target = profile
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            try {
                devices = transport.devices(target)
            } catch (cause: CancellationException) {
                throw cause
            } catch (cause: Exception) {
                error = cause.localizedText(currentAppLanguage())
            } finally {
                discovering = false
            }
        }
    }

    /**
     * Only the 8 cm page type is accepted. Thermal options go to the repository only for direct
     * printing, and driver jobs pass null. The file type is forced to an image either way.
     */
    fun printInvoice(request: PrintInvoiceRequest) = submit(DriverPaper()) { target ->
        if (request.pageType != PageType.EIGHT_CM) {
            val key = TextKey.invalid_print_page
            throw LocalizedException(key, emptyList(), Strings.text(key, Language.EN))
        }
        if (!target.usesDriver) target.options.validateInvoice()
        if (repository == null) {
            val key = TextKey.print_document_unavailable
            throw LocalizedStateException(key, emptyList(), Strings.text(key, Language.EN))
        }
        repository.printInvoices(request.copy(
            fileType = FileType.IMAGE,
            thermal = if (target.usesDriver) null else target.options,
        ))
    }

    /**
     * The driver paper is the label plus padding on both sides, so a 50 mm label with 3 mm padding
     * gives 56 mm. `expectedPages` is distinct invoices times printed sides: 3 invoices with
     * sender and receiver gives 6. Both values are computed at call time, before the checks inside
     * the block run.
     */
    fun printLabels(request: PrintInvoiceAddressLabelRequest) = submit(
        DriverPaper(
            widthMm = request.labelWidthMm + (2 * request.horizontalPaddingMm),
            heightMm = request.labelHeightMm + (2 * request.verticalPaddingMm),
        ),
        expectedPages = request.invoiceIds.distinct().size *
            ((if (request.printSender) 1 else 0) + (if (request.printReceiver) 1 else 0)),
    ) { target ->
        if (request.pageType != PageType.EIGHT_CM) {
            val key = TextKey.invalid_print_page
            throw LocalizedException(key, emptyList(), Strings.text(key, Language.EN))
        }
        checkLabelSize(request)
        require(request.invoiceIds.isNotEmpty() && (request.printSender || request.printReceiver)) {
            getString(TextKey.select_invoice_labels)
        }
        if (!target.usesDriver) target.options.validateLabel(request.labelWidthMm, request.horizontalPaddingMm)
        if (repository == null) {
            val key = TextKey.print_document_unavailable
            throw LocalizedStateException(key, emptyList(), Strings.text(key, Language.EN))
        }
        repository.printInvoiceAddressLabels(
            request.copy(
                thermal = if (target.usesDriver) null else target.options,
                fileType = FileType.IMAGE,
            )
        )
    }

    /** The label rule, which the label sheet holds its request to before any print or file. */
    fun checkLabelSize(request: PrintInvoiceAddressLabelRequest) {
        // Width and height must be 1–150 mm, and each padding 0–20 mm; any value outside these
        // ranges fails with an `IllegalArgumentException`.
        require(
            request.labelWidthMm in 1..150 && request.labelHeightMm in 1..150 &&
                request.horizontalPaddingMm in 0..20 && request.verticalPaddingMm in 0..20
        ) { getString(TextKey.invalid_label_size) }
    }

    /**
     * Loading states from the repository flow are skipped; the first Success or Error decides the
     * outcome. Driver paper is checked before anything is requested.
     */
    private fun submit(
        paper: DriverPaper,
        expectedPages: Int? = null,
        request: (PrinterProfile) -> Flow<State<FileResult>>,
    ) = runJob { target ->
        if (target.usesDriver) paper.validate()
        val state = request(target).first { it is State.Success || it is State.Error }
        when (state) {
            is State.Success -> {
                val result = state.data ?: run {
                    val key = TextKey.print_document_unavailable
                    throw LocalizedStateException(key, emptyList(), Strings.text(key, Language.EN))
                }
                // `progress` becomes 0 only once the file is in hand, so null means the document
                // is still being prepared.
                val bytes = result.byteArray.toByteArray()
                progress = 0
                if (target.usesDriver) {
                    transport.sendImages(
                        profile = target,
                        document = DriverPrintDocument.Images(
                            bytes = bytes,
                            paper = paper,
                            copies = target.options.copies,
                            expectedPages = expectedPages,
                        ),
                        progress = ::reportProgress,
                    )
                } else {
                    transport.send(target, unpackThermalJob(bytes), ::reportProgress)
                }
                // Virtual output is checked against the expected page count times copies, for
                // example 6 × 2 = 12. Null is passed when no count is known.
                if (target.connection == PrinterConnection.VIRTUAL) {
                    virtualPrinter?.validatePageCount(expectedPages?.let { it * target.options.copies })
                }
            }
            is State.Error -> throw state.error
            else -> throw IllegalStateException(getString(TextKey.print_document_unavailable))
        }
    }

    /**
     * For direct printers it draws a 1-bit test pattern, encodes it and sends it. The pattern is
     * at least 20 mm tall: 203 dpi with a 15 mm minimum gives 203·20/25.4 ≈ 159 rows. Copies are
     * forced to 1 both when encoding and in the sent profile.
     */
    fun calibration(paper: DriverPaper = DriverPaper()) = runJob(calibration = true) { target ->
        if (target.usesDriver) {
            progress = 0
            transport.sendImages(target, DriverPrintDocument.Calibration(paper), ::reportProgress)
        } else {
            val width = target.options.widthDots
            val height = (target.options.dpi * max(20, target.options.minimumHeightMm) / 25.4).toInt()
            val rowBytes = width / 8
            val pixels = ByteArray(rowBytes * height)
            val margin = 2
            for (y in 0 until height) for (x in 0 until width) {
                // Frame border, a horizontal center line and 10 mm ticks along the upper third.
                val border = x < margin || x >= width - margin || y < margin || y >= height - margin
                val centerLine = y in height / 2..height / 2 + 1
                // Tick spacing is 10 mm in dots: 203·10/25.4 ≈ 79, so each tick is 2 dots wide
                // every 79 dots. The `max(1, …)` guards against a modulo by zero at very low dpi.
                val ticks = x % max(1, (target.options.dpi * 10 / 25.4).toInt()) < 2 && y < height / 3
                if (border || centerLine || ticks) {
                    val index = (y * rowBytes) + (x / 8)
                    // Pixels are packed most-significant bit first. For x = 10, byte 1 of the row
                    // gets mask 128 ushr 2 = 32.
                    pixels[index] = (pixels[index].toInt() or (128 ushr (x % 8))).toByte()
                }
            }
            val bytes = ThermalEncoder.encode(
                MonochromeRaster(width, height, pixels),
                target.options.copy(copies = 1),
            )
            progress = 0
            transport.send(target.copy(options = target.options.copy(copies = 1)), bytes, ::reportProgress)
        }
    }

    /**
     * Transport progress is capped at 99, so 100 appears only after `runJob` sees the job finish.
     */
    private fun reportProgress(value: Int) {
        progress = value.coerceIn(0, 99)
    }

    fun cancelPrint() {
        printJob?.cancel()
    }

    /**
     * This is the shared entry for every job. It returns silently on the state's own guards and
     * shows a busy error when another instance holds the mutex. Since the coroutine starts
     * undispatched, the checks below run immediately in the caller's frame until the first
     * suspension. The `finally` block always releases the mutex and the busy flags.
     */
    private fun runJob(calibration: Boolean = false, document: suspend (PrinterProfile) -> Unit) {
        if (busy || discovering || !destinationAvailable || !scope.isActive) return
        if (!printerJobMutex.tryLock()) {
            error = getString(TextKey.print_busy)
            return
        }
        val target = profile
        busy = true
        this.calibrating = calibration
        sent = false
        error = null
        progress = null
        virtualPrinter?.clear()
        printJob = scope.launch(start = CoroutineStart.UNDISPATCHED) {
            try {
                // The system connection is rejected here even when the transport lists it, so only
                // direct and driver connections can run jobs.
                if (!transport.connections.contains(target.connection) || target.connection == PrinterConnection.SYSTEM) {
                    val key = TextKey.unsupported_printer_connection
                    throw LocalizedException(key, emptyList(), Strings.text(key, Language.EN))
                }
                target.validate()
                if (!target.usesDriver) target.options.validateDirect()
                document(target)
                // A cancellation that arrives as the transport returns still counts as cancelled,
                // not sent.
                ensureActive()
                progress = 100
                sent = true
            } catch (cause: TimeoutCancellationException) {
                error = getString(TextKey.print_timeout)
            } catch (cause: CancellationException) {
                error = getString(TextKey.print_cancelled)
                throw cause
            } catch (cause: Exception) {
                error = cause.localizedText(currentAppLanguage())
            } finally {
                busy = false
                calibrating = false
                printerJobMutex.unlock()
            }
        }
    }
}

/**
 * File-level, so one lock covers all `ThermalPrinterState` instances in the process.
 */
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
    // A new state is created whenever any key changes. It starts with selection pending until the
    // first catalog arrives.
    val state = remember(
        preferenceKey,
        usage,
        transport,
        repository,
        store,
    ) {
        ThermalPrinterState(
            initial = PrinterProfile(),
            transport = transport,
            repository = repository,
            scope = coroutineScope,
        ).also {
            it.store = store
            it.usage = usage
            it.selectionReady = false
        }
    }
    // The latest catalog result is held here so the next effect can apply it later.
    var latest by remember(state) { mutableStateOf<Result<DevicePrinters>?>(null) }
    LaunchedEffect(state) {
        try {
            // A failed migration is reported, but the stored selection is still observed.
            try {
                // The old per-screen key is migrated once per state. Its failure lands in
                // `migrationError` but does not stop observation.
                store.migrate("${preferenceKey}_printer_v1", usage)
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (error: Exception) {
                state.migrationError = error.localizedText(currentAppLanguage())
            }
            // Each emission only replaces `latest`; applying it is left to the effect below.
            store.observe().collect { latest = it }
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (error: Exception) {
            state.selectionError = error.localizedText(currentAppLanguage())
            state.selectionReady = true
        }
    }
    // This effect reruns whenever `busy` or `discovering` changes. A catalog update that arrives
    // mid-job is therefore applied as soon as the job or discovery ends, never during it.
    LaunchedEffect(latest, state.busy, state.discovering) {
        if (state.busy || state.discovering) return@LaunchedEffect
        latest?.let { result -> result.onSuccess { state.applyCatalog(it) }.onFailure {
            state.selectionError = it.localizedText(currentAppLanguage())
            state.selectionReady = true
        } }
    }
    return state
}

@Composable
internal fun rememberTestablePrinterTransport(): TestablePrinterTransport {
    // Wraps the platform transport once per transport instance, so the virtual printer keeps its
    // output across recompositions.
    val transport = rememberPrinterTransport()
    return remember(transport) { TestablePrinterTransport(transport) }
}
