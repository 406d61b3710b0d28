package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.CircularWavyProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.dp
import coil3.network.NetworkHeaders
import com.garvatia.aino.data.model.EditPreferenceRequest
import com.garvatia.aino.data.model.PreferenceImageUpload
import com.garvatia.aino.data.model.PreferenceKey
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.ImagePreviewDialog
import com.garvatia.aino.kmp.ui.component.isGreaterThan
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.TabItem
import com.garvatia.aino.kmp.ui.model.WindowType
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.CropCompressionOptions
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.CropDialog
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.SignatureDrawDialog
import com.garvatia.aino.kmp.ui.screen.dialog.UnsavedChangesDialog
import com.garvatia.aino.kmp.ui.screen.dialog.rememberUnsavedChangesHandler
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.kmp.ui.utils.cropkit.CropScale
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import com.garvatia.aino.kmp.ui.utils.rememberStroke
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.platform.PlatformBackHandler
import io.github.vinceglb.filekit.ImageFormat
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
private fun PrintSettingContent(
    preferences: Map<PreferenceKey, String>,
    isLoading: Boolean,
    isSaving: Boolean,
    isLoaded: Boolean,
    snackBarHostState: StackedSnakbarHostState,
    imageSelectionErrorMessage: String,
    onBackClick: () -> Unit,
    onSubmit: (EditPreferenceRequest, Map<PreferenceKey, PreferenceImageUpload>) -> Unit,
    imageRequestHeaders: NetworkHeaders,
    onBuildImageUrl: (PreferenceKey, String) -> String,
) {
    // Each section state is remembered by call position, so the config list must keep the same
    // length and order across compositions.
    val sectionStates = printSectionConfigs.map { rememberPrintSectionState(it) }
    var baselinePreferences by remember { mutableStateOf<Map<PreferenceKey, String>>(emptyMap()) }
    val scope = rememberCoroutineScope()
    // The pager shows one page per section; tab titles below are listed in page order, since a tab
    // index is used directly as the page index.
    val pagerState = rememberPagerState(pageCount = { sectionStates.size })
    val pendingBitmap = remember { mutableStateOf<ImageBitmap?>(null) }
    // The dialog flags survive state restoration; the bitmap and target image do not, and those
    // are cleared once the flag is false.
    val showCropDialog = rememberSaveable { mutableStateOf(false) }
    val activeImageState = remember { mutableStateOf<PreferenceImageState?>(null) }
    val pendingImageFormat = remember { mutableStateOf(ImageFormat.PNG) }
    val pendingCropScale = remember { mutableStateOf<CropScale>(CropScale.Free) }
    val selectedImagePreview = remember { mutableStateOf<PreferenceImagePreview?>(null) }
    val showSignatureDrawDialog = rememberSaveable { mutableStateOf(false) }
    val activeSignatureImageState = remember { mutableStateOf<PreferenceImageState?>(null) }
    val accountingDocumentTabTitle = stringResource(TextKey.accounting_journal_entry)
    val receiptVoucherTabTitle = stringResource(TextKey.receipt_voucher)
    val paymentVoucherTabTitle = stringResource(TextKey.payment_voucher)
    val salesInvoiceTabTitle = stringResource(TextKey.sales_invoice)
    val temporaryInvoiceTabTitle = stringResource(TextKey.temporary_invoice)
    val tabItems = remember(
        accountingDocumentTabTitle,
        receiptVoucherTabTitle,
        paymentVoucherTabTitle,
        salesInvoiceTabTitle,
        temporaryInvoiceTabTitle,
    ) {
        listOf(
            TabItem(title = accountingDocumentTabTitle),
            TabItem(title = receiptVoucherTabTitle),
            TabItem(title = paymentVoucherTabTitle),
            TabItem(title = salesInvoiceTabTitle),
            TabItem(title = temporaryInvoiceTabTitle),
        )
    }

    // Reload the form from the given preferences and take it as the new unchanged state.
    LaunchedEffect(preferences) {
        sectionStates.forEach { section -> section.populateFrom(preferences) }
        // The baseline is read back from the populated form rather than copied from preferences,
        // so it has the same shape as the current form and hasChanges is false right after a
        // reload.
        baselinePreferences = sectionStates.buildCurrentPreferenceMap()
    }

    // Clear the pending crop once the crop dialog is closed.
    LaunchedEffect(showCropDialog.value) {
        if (!showCropDialog.value) {
            pendingBitmap.value = null
            activeImageState.value = null
            pendingCropScale.value = CropScale.Free
        }
    }

    LaunchedEffect(showSignatureDrawDialog.value) {
        if (!showSignatureDrawDialog.value) {
            activeSignatureImageState.value = null
        }
    }

    // derivedStateOf re-evaluates when form state read inside changes, but readers recompose only
    // when the Boolean result flips.
    val hasChanges by remember {
        derivedStateOf { sectionStates.hasFormChanges(baselinePreferences) }
    }
    val unsavedChangesHandler = rememberUnsavedChangesHandler(
        hasChanges = { hasChanges },
        onConfirmExit = onBackClick,
    )

    // While the unsaved-changes dialog is showing, back presses are not routed to
    // handleBackNavigation.
    PlatformBackHandler(enabled = !unsavedChangesHandler.isDialogVisible) {
        unsavedChangesHandler.handleBackNavigation()
    }

    val canSubmit = isLoaded && hasChanges && !isSaving && !isLoading

    val onTabSelected = remember(pagerState, scope) {
        { index: Int ->
            scope.launch {
                pagerState.animateScrollToPage(index)
            }
            // Return Unit so the handler is (Int) -> Unit rather than returning the launched Job.
            Unit
        }
    }

    val onPickImage = remember(scope, snackBarHostState, imageSelectionErrorMessage) {
        { image: PreferenceImageState ->
            pickPreferenceImage(
                scope,
                activeImageState,
                snackBarHostState,
                imageSelectionErrorMessage,
                pendingBitmap,
                pendingImageFormat,
                pendingCropScale,
                showCropDialog,
                image,
            )
        }
    }

    // Cropped output is compressed in the picked image's format, with maxBytes capping the result
    // at 500_000 bytes.
    CropDialog(
        showDialog = showCropDialog,
        imageBitmap = pendingBitmap.value,
        cropScale = pendingCropScale.value,
        compressionOptions = CropCompressionOptions(
            format = pendingImageFormat.value,
            maxBytes = 500_000,
            qualityStart = 100,
            qualityFloor = 512,
        ),
        onResult = { result ->
            val image = activeImageState.value
            if (result == null || image == null) {
                // Cancelled or orphaned crop: reset the pending state and close without changing
                // any image.
                activeImageState.value = null
                pendingBitmap.value = null
                showCropDialog.value = false
                return@CropDialog
            }

            image.currentPath = result.estimatedFileName
            image.selectedBytes = result.bytes
            image.selectedRemoteUrl = null
            image.currentUrl = null
            image.removeRequested = false
            image.isDirty = true
            activeImageState.value = null
            pendingBitmap.value = null
            showCropDialog.value = false
        },
    )

    SignatureDrawDialog(
        showDialog = showSignatureDrawDialog,
        onResult = { bitmap ->
            val image = activeSignatureImageState.value
            if (image != null) {
                // The target image was captured before launching, so the auto-crop still writes to
                // it after the dialog closes and clears activeSignatureImageState.
                scope.launch {
                    val croppedResult = bitmap.couponAutoCropImageOrNull(
                        format = ImageFormat.PNG,
                        maxBytes = 500_000,
                        qualityStart = 100,
                        qualityFloor = 512,
                    )
                    // If auto-crop yields no result, the image is left untouched and is not marked
                    // dirty.
                    if (croppedResult != null) {
                        image.currentPath = croppedResult.estimatedFileName
                        image.selectedBytes = croppedResult.bytes
                        image.selectedRemoteUrl = null
                        image.currentUrl = null
                        image.removeRequested = false
                        image.isDirty = true
                    }
                }
            }
        },
    )

    val onViewImage = remember(onBuildImageUrl) {
        { image: PreferenceImageState ->
            selectedImagePreview.value = image.toPreview(onBuildImageUrl)
            Unit
        }
    }

    // Keeps the click handler stable while always running the latest submit logic.
    val submitAction by rememberUpdatedState(
        remember(canSubmit, sectionStates, onSubmit) {
            {
                // canSubmit is checked again at click time, so a click that lands while saving or
                // loading, or with no changes, sends nothing.
                if (canSubmit) {
                    val (request, images) = sectionStates.buildPreferencePayload()
                    onSubmit(request, images)
                }
            }
        }
    )
    // This lambda is created once, so the top bar gets a stable instance, yet it always calls the
    // latest submitAction and so sees the current canSubmit.
    val onSubmitClick = remember { { submitAction() } }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Two columns only when the window is wider than WindowType.LG; otherwise one.
        val columns = if (LocalWindowSize.current.width.isGreaterThan(WindowType.LG)) 2 else 1
        Scaffold(
            modifier = Modifier
                .fillMaxHeight()
                .screenContentMaxWidth(),
            topBar = {
                PrintSettingTopBar(unsavedChangesHandler, canSubmit, isSaving, onSubmitClick)
            },
            containerColor = MaterialTheme.colorScheme.surface,
        ) { paddingValue ->
            PrintSettingPages(
                pagerState, tabItems, onTabSelected, sectionStates,
                columns, onPickImage, showSignatureDrawDialog, onViewImage,
                activeSignatureImageState, paddingValue
            )
        }
    }

    // Drawn after the content so this translucent layer covers the form while loading.
    if (isLoading) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.4f)),
            contentAlignment = Alignment.Center,
        ) {
            CircularWavyProgressIndicator(
                modifier = Modifier.size(35.dp),
                stroke = rememberStroke(5.dp),
                trackStroke = rememberStroke(5.dp),
            )
        }
    }

    selectedImagePreview.value?.let { preview ->
        ImagePreviewDialog(
            onDismissRequest = { selectedImagePreview.value = null },
            bytes = preview.bytes,
            remoteUrl = preview.remoteUrl,
            headers = imageRequestHeaders,
        )
    }

    UnsavedChangesDialog(unsavedChangesHandler)
}
