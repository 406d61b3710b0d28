package com.garvatia.aino.printing

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import coil3.compose.LocalPlatformContext
import androidx.navigation.NavHostController
import com.garvatia.aino.data.model.State
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.localMainNavController
import com.garvatia.aino.kmp.ui.component.OperationFormStateScope
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.theme.localSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.PrinterViewModel
import org.koin.compose.viewmodel.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.parameter.parametersOf

@Composable
fun OperationPrinterScreen(
    printerId: String? = null,
    store: DevicePrinterStore = koinInject(),
    viewModel: PrinterViewModel = koinViewModel {
        // The view model receives the same store object this screen was given.
        parametersOf(store)
    },
    mainNavController: NavHostController = localMainNavController.current,
    transport: PrinterTransport = rememberTestablePrinterTransport(),
    isDialog: Boolean = false
) {
    val detailState by viewModel.printerDetailData
    val addState by viewModel.addPrinterData
    val editState by viewModel.editPrinterData
    val snackbar = localSnackBarHostState.current
    // stringResource is composable and cannot be called inside the LaunchedEffect bodies below, so
    // both messages are resolved here during composition.
    val addedSuccessfullyMsg = stringResource(TextKey.printer_created)
    val updatedSuccessfullyMsg = stringResource(TextKey.printer_updated)

    // Re-runs only when printerId changes, and null is passed on unchanged.
    LaunchedEffect(printerId) {
        viewModel.prepare(printerId)
    }

    // Keyed on the state value, so this runs once per new value; a repeated Success would not
    // re-fire it.
    LaunchedEffect(addState) {
        if (addState is State.Success) {
            // The operation data is cleared before the snackbar is shown and the screen is left.
            viewModel.clearPrinterOperations()
            snackbar.showSuccessSnackbar(
                title = addedSuccessfullyMsg,
                duration = StackedSnackbarDuration.Short
            )
            mainNavController.navigateUp()
        }
    }

    LaunchedEffect(editState) {
        if (editState is State.Success) {
            viewModel.clearPrinterOperations()
            snackbar.showSuccessSnackbar(
                title = updatedSuccessfullyMsg,
                duration = StackedSnackbarDuration.Short
            )
            mainNavController.navigateUp()
        }
    }

    OperationFormStateScope(
        entityId = printerId,
        entityName = "printer"
    ) {
        val formData = rememberPrinterFormData(printerId, detailState, isDialog)
        var showPairedDeviceSheet by remember { mutableStateOf(false) }
        // This is a snapshot list, so adding or removing items recomposes whatever reads it.
        val testCopyQueue = remember { mutableStateListOf<PrinterPrintQueueItem>() }
        var isSendingTestPrint by remember { mutableStateOf(false) }
        // An Int counter rather than a Boolean, so every update can bring a new value even after
        // earlier requests.
        var validateSignal by remember { mutableStateOf(0) }
        val context = LocalPlatformContext.current


        if (showPairedDeviceSheet) {
            PairedBluetoothDevicesSheet(
                onDismissRequest = { showPairedDeviceSheet = false },
                onDeviceSelected = { selectedDevice ->
                    formData.selectedDevice = selectedDevice

                    formData.bluetoothDeviceAddress = selectedDevice.address
                    formData.bluetoothDeviceName = selectedDevice.name

                    if (formData.deviceName.isBlank()) {
                        formData.deviceName = selectedDevice.displayName()
                    }

                    if (formData.code.isBlank()) {
                        formData.code = buildPrinterCode(
                            devicePrinterName = selectedDevice.displayName(),
                            currentCode = formData.code
                        )
                    }

                    showPairedDeviceSheet = false
                }
            )
        }

        PrinterOperationContent(
            editId = editId,
            isDialog = isDialog,
            snackbar = localSnackBarHostState.current,
            state = state,
            transport = transport,
            testCopyQueue = testCopyQueue,
            isSendingTestPrint = isSendingTestPrint,
            context = context,
            isLoading = isLoading,
            loadState = loadState,
            validateSignal = validateSignal,
            refreshData = { this.refreshData() },
            holdOperationForm = { this.holdOperationForm() },
            onPreLoadedEdit = { this.onPreLoadedEdit() },
            onPreLoadedAdd = { this.onPreLoadedAdd() },
            onValidate = { this.onValidate() },
            onNavUp = { this.onNavUp() },
            updateIsPrinting = { this.updateIsPrinting(it) },
            updateIsSendingTestPrint = { this.updateIsSendingTestPrint(it) },
            updateValidateSignal = { this.updateValidateSignal(it) },
            clearPrinterOperationData = { this.clearPrinterOperationData() },
            testPrint = { this.testPrint() },
            addPrinterOperation = { this.addPrinterOperation() }
        )
    }
}
