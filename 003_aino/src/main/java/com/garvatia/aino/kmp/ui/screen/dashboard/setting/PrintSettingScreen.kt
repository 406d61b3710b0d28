/*
 * Builds the print settings screen, where five printable document types each get a title, a
 * subtitle, a signature-area toggle and five signature rows with a signature image and a stamp
 * image. PrintSettingScreen watches the view model's load and save results and turns a loaded
 * preference list into a key-to-value map. It hands that map to PrintSettingContent, which refills
 * one remembered section state per config and records a baseline snapshot of the form. Edits are
 * compared against that baseline to enable saving and to guard back navigation. Saving flattens
 * every section into one request plus a map of pending image bytes, and a successful save triggers
 * a reload that resets both the form and the baseline.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import com.garvatia.aino.data.model.PreferenceKey
import com.garvatia.aino.i18n.TextKey
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.navigation.NavHostController
import coil3.network.NetworkHeaders
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.EditPreferenceRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.PreferenceListResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.kmp.LocalBusinessNavController
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.PrintSettingViewModel
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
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
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.PreferenceImageUpload
import com.garvatia.aino.kmp.ui.component.ImagePreviewDialog
import com.garvatia.aino.kmp.ui.component.isGreaterThan
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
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
import com.garvatia.aino.platform.PlatformBackHandler
import io.github.vinceglb.filekit.ImageFormat
import kotlinx.coroutines.launch
import com.garvatia.aino.data.model.PreferenceImageFormat
import com.garvatia.aino.data.model.PreferenceItemRequest
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.utils.updateText
import com.garvatia.aino.utils.toBooleanPref
import com.garvatia.aino.utils.toPrefString
import io.github.vinceglb.filekit.PlatformFile
import io.github.vinceglb.filekit.mimeType
import io.github.vinceglb.filekit.name
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.text.input.ImeAction
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Signature
import com.adamglin.phosphoricons.duotone.Stamp
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.Dp
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Eye
import com.adamglin.phosphoricons.regular.Image
import com.adamglin.phosphoricons.regular.Signature
import com.adamglin.phosphoricons.regular.Trash
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import java.util.LinkedHashMap
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.ui.text.input.TextFieldValue
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.Check
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.screen.dialog.UnsavedChangesHandlerState
import com.garvatia.aino.kmp.ui.utils.clearField
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import com.adamglin.phosphoricons.duotone.ArticleNyTimes
import com.garvatia.aino.kmp.ui.component.CheckableCard
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType
import com.adamglin.phosphoricons.duotone.Subtitles
import androidx.compose.material3.HorizontalDivider
import com.garvatia.aino.kmp.ui.component.ScrollLazyVerticalGrid
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import com.garvatia.aino.kmp.ui.component.MyTab

// Labels for the five signature positions, in display order.
private val signatureLabelResources: List<TextKey> = listOf(
    TextKey.first_position,
    TextKey.second_position,
    TextKey.third_position,
    TextKey.fourth_position,
    TextKey.fifth_position
)

// Preference keys backing the print settings of each printable document type.
private val printSectionConfigs: List<PrintSectionConfig> = listOf(
    PrintSectionConfig(
        tabTitle = TextKey.accounting_journal_entry,
        titleKey = PreferenceKey.DOCUMENT_PRINT_TITLE,
        subtitleKey = PreferenceKey.DOCUMENT_PRINT_SUBTITLE,
        signatureToggleKey = PreferenceKey.DOCUMENT_PRINT_SHOW_SIGNATURE,
        signatureKeys = listOf(
            PreferenceKey.DOCUMENT_PRINT_SIGNATURE_1,
            PreferenceKey.DOCUMENT_PRINT_SIGNATURE_2,
            PreferenceKey.DOCUMENT_PRINT_SIGNATURE_3,
            PreferenceKey.DOCUMENT_PRINT_SIGNATURE_4,
            PreferenceKey.DOCUMENT_PRINT_SIGNATURE_5
        ),
        signatureImageKeys = listOf(
            PreferenceKey.DOCUMENT_PRINT_SIGNATURE_IMAGE_1,
            PreferenceKey.DOCUMENT_PRINT_SIGNATURE_IMAGE_2,
            PreferenceKey.DOCUMENT_PRINT_SIGNATURE_IMAGE_3,
            PreferenceKey.DOCUMENT_PRINT_SIGNATURE_IMAGE_4,
            PreferenceKey.DOCUMENT_PRINT_SIGNATURE_IMAGE_5
        ),
        stampImageKeys = listOf(
            PreferenceKey.DOCUMENT_PRINT_STAMP_IMAGE_1,
            PreferenceKey.DOCUMENT_PRINT_STAMP_IMAGE_2,
            PreferenceKey.DOCUMENT_PRINT_STAMP_IMAGE_3,
            PreferenceKey.DOCUMENT_PRINT_STAMP_IMAGE_4,
            PreferenceKey.DOCUMENT_PRINT_STAMP_IMAGE_5
        )
    ),
    PrintSectionConfig(
        tabTitle = TextKey.receipt_voucher,
        titleKey = PreferenceKey.RECEIVE_PRINT_TITLE,
        subtitleKey = PreferenceKey.RECEIVE_PRINT_SUBTITLE,
        signatureToggleKey = PreferenceKey.RECEIVE_PRINT_SHOW_SIGNATURE,
        signatureKeys = listOf(
            PreferenceKey.RECEIVE_PRINT_SIGNATURE_1,
            PreferenceKey.RECEIVE_PRINT_SIGNATURE_2,
            PreferenceKey.RECEIVE_PRINT_SIGNATURE_3,
            PreferenceKey.RECEIVE_PRINT_SIGNATURE_4,
            PreferenceKey.RECEIVE_PRINT_SIGNATURE_5
        ),
        signatureImageKeys = listOf(
            PreferenceKey.RECEIVE_PRINT_SIGNATURE_IMAGE_1,
            PreferenceKey.RECEIVE_PRINT_SIGNATURE_IMAGE_2,
            PreferenceKey.RECEIVE_PRINT_SIGNATURE_IMAGE_3,
            PreferenceKey.RECEIVE_PRINT_SIGNATURE_IMAGE_4,
            PreferenceKey.RECEIVE_PRINT_SIGNATURE_IMAGE_5
        ),
        stampImageKeys = listOf(
            PreferenceKey.RECEIVE_PRINT_STAMP_IMAGE_1,
            PreferenceKey.RECEIVE_PRINT_STAMP_IMAGE_2,
            PreferenceKey.RECEIVE_PRINT_STAMP_IMAGE_3,
            PreferenceKey.RECEIVE_PRINT_STAMP_IMAGE_4,
            PreferenceKey.RECEIVE_PRINT_STAMP_IMAGE_5
        )
    ),
    PrintSectionConfig(
        tabTitle = TextKey.payment_voucher,
        titleKey = PreferenceKey.PAYMENT_PRINT_TITLE,
        subtitleKey = PreferenceKey.PAYMENT_PRINT_SUBTITLE,
        signatureToggleKey = PreferenceKey.PAYMENT_PRINT_SHOW_SIGNATURE,
        signatureKeys = listOf(
            PreferenceKey.PAYMENT_PRINT_SIGNATURE_1,
            PreferenceKey.PAYMENT_PRINT_SIGNATURE_2,
            PreferenceKey.PAYMENT_PRINT_SIGNATURE_3,
            PreferenceKey.PAYMENT_PRINT_SIGNATURE_4,
            PreferenceKey.PAYMENT_PRINT_SIGNATURE_5
        ),
        signatureImageKeys = listOf(
            PreferenceKey.PAYMENT_PRINT_SIGNATURE_IMAGE_1,
            PreferenceKey.PAYMENT_PRINT_SIGNATURE_IMAGE_2,
            PreferenceKey.PAYMENT_PRINT_SIGNATURE_IMAGE_3,
            PreferenceKey.PAYMENT_PRINT_SIGNATURE_IMAGE_4,
            PreferenceKey.PAYMENT_PRINT_SIGNATURE_IMAGE_5
        ),
        stampImageKeys = listOf(
            PreferenceKey.PAYMENT_PRINT_STAMP_IMAGE_1,
            PreferenceKey.PAYMENT_PRINT_STAMP_IMAGE_2,
            PreferenceKey.PAYMENT_PRINT_STAMP_IMAGE_3,
            PreferenceKey.PAYMENT_PRINT_STAMP_IMAGE_4,
            PreferenceKey.PAYMENT_PRINT_STAMP_IMAGE_5
        )
    ),
    PrintSectionConfig(
        tabTitle = TextKey.sales_invoice,
        titleKey = PreferenceKey.SALE_INVOICE_PRINT_TITLE,
        subtitleKey = PreferenceKey.SALE_INVOICE_PRINT_SUBTITLE,
        signatureToggleKey = PreferenceKey.SALE_INVOICE_PRINT_SHOW_SIGNATURE,
        signatureKeys = listOf(
            PreferenceKey.SALE_INVOICE_PRINT_SIGNATURE_1,
            PreferenceKey.SALE_INVOICE_PRINT_SIGNATURE_2,
            PreferenceKey.SALE_INVOICE_PRINT_SIGNATURE_3,
            PreferenceKey.SALE_INVOICE_PRINT_SIGNATURE_4,
            PreferenceKey.SALE_INVOICE_PRINT_SIGNATURE_5
        ),
        signatureImageKeys = listOf(
            PreferenceKey.SALE_INVOICE_PRINT_SIGNATURE_IMAGE_1,
            PreferenceKey.SALE_INVOICE_PRINT_SIGNATURE_IMAGE_2,
            PreferenceKey.SALE_INVOICE_PRINT_SIGNATURE_IMAGE_3,
            PreferenceKey.SALE_INVOICE_PRINT_SIGNATURE_IMAGE_4,
            PreferenceKey.SALE_INVOICE_PRINT_SIGNATURE_IMAGE_5
        ),
        stampImageKeys = listOf(
            PreferenceKey.SALE_INVOICE_PRINT_STAMP_IMAGE_1,
            PreferenceKey.SALE_INVOICE_PRINT_STAMP_IMAGE_2,
            PreferenceKey.SALE_INVOICE_PRINT_STAMP_IMAGE_3,
            PreferenceKey.SALE_INVOICE_PRINT_STAMP_IMAGE_4,
            PreferenceKey.SALE_INVOICE_PRINT_STAMP_IMAGE_5
        )
    ),
    PrintSectionConfig(
        tabTitle = TextKey.temporary_invoice,
        titleKey = PreferenceKey.DRAFT_INVOICE_PRINT_TITLE,
        subtitleKey = PreferenceKey.DRAFT_INVOICE_PRINT_SUBTITLE,
        signatureToggleKey = PreferenceKey.DRAFT_INVOICE_PRINT_SHOW_SIGNATURE,
        signatureKeys = listOf(
            PreferenceKey.DRAFT_INVOICE_PRINT_SIGNATURE_1,
            PreferenceKey.DRAFT_INVOICE_PRINT_SIGNATURE_2,
            PreferenceKey.DRAFT_INVOICE_PRINT_SIGNATURE_3,
            PreferenceKey.DRAFT_INVOICE_PRINT_SIGNATURE_4,
            PreferenceKey.DRAFT_INVOICE_PRINT_SIGNATURE_5
        ),
        signatureImageKeys = listOf(
            PreferenceKey.DRAFT_INVOICE_PRINT_SIGNATURE_IMAGE_1,
            PreferenceKey.DRAFT_INVOICE_PRINT_SIGNATURE_IMAGE_2,
            PreferenceKey.DRAFT_INVOICE_PRINT_SIGNATURE_IMAGE_3,
            PreferenceKey.DRAFT_INVOICE_PRINT_SIGNATURE_IMAGE_4,
            PreferenceKey.DRAFT_INVOICE_PRINT_SIGNATURE_IMAGE_5
        ),
        stampImageKeys = listOf(
            PreferenceKey.DRAFT_INVOICE_PRINT_STAMP_IMAGE_1,
            PreferenceKey.DRAFT_INVOICE_PRINT_STAMP_IMAGE_2,
            PreferenceKey.DRAFT_INVOICE_PRINT_STAMP_IMAGE_3,
            PreferenceKey.DRAFT_INVOICE_PRINT_STAMP_IMAGE_4,
            PreferenceKey.DRAFT_INVOICE_PRINT_STAMP_IMAGE_5
        )
    )
)

/**
 * Connects the view model to the stateless content. It starts the load, translates load and save
 * results into local loading, saving and preference-map state, shows snackbars, and passes stable
 * callbacks for back, save and image URLs down to PrintSettingContent.
 */
@Composable
fun PrintSettingScreen(
    viewModel: PrintSettingViewModel = koinViewModel(),
    businessNavController: NavHostController = LocalBusinessNavController.current,
    snackBarHostState: StackedSnakbarHostState = LocalSnackBarHostState.current,
) {
    // Both results are read through State delegation, so this composable recomposes whenever the
    // view model replaces either the load result or the save result.
    val preferenceState by viewModel.preferenceData
    val editPreferenceState by viewModel.editPreferenceData

    // isDetailLoading and loadedPrefs use plain remember and start over after a configuration
    // change. isSaving uses rememberSaveable, so it survives one.
    var isDetailLoading by remember { mutableStateOf(false) }
    var isSaving by rememberSaveable { mutableStateOf(false) }
    // Always replaced as a whole map, never changed in place. That lets PrintSettingContent's
    // LaunchedEffect(preferences) see a new key and refill the form.
    var loadedPrefs by remember { mutableStateOf<Map<PreferenceKey, String>>(emptyMap()) }

    val loadFailedText = stringResource(TextKey.print_settings_load_failed)
    val savedText = stringResource(TextKey.print_settings_saved)
    val logoErrorRes = stringResource(TextKey.image_was_not_selected_please_try_again)

    // The Unit key runs the first load once when the screen enters composition, not on every
    // recomposition. Later loads come only from a successful save.
    LaunchedEffect(Unit) {
        viewModel.loadPreferences()
    }

    val screenHelper = koinInject<ScreenHelper>()
    val mainNavController = LocalRootNavController.current
    val mySnackBar = LocalSnackBarHostState.current

    // Loading the preferences: each Success/Error result is handled only once
    val preferenceResult = preferenceState
    // An error that is not an ErrorThrowable, or one that carries no response, becomes an UnKnown
    // status response. handleErrorResponse therefore always receives a non-null value on the error
    // path.
    val preferenceError = if (preferenceResult is State.Error) {
        (preferenceResult.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        null
    }
    // Empty while there is no error. The message is also an effect key, so a different message for
    // the same result object re-runs the effect below.
    val preferenceErrorMessage = preferenceError?.errorMessage() ?: ""
    // Re-runs only when the result object or its message changes. onDispose is empty because
    // nothing set up here needs undoing.
    DisposableEffect(preferenceResult, preferenceErrorMessage) {
        // Maps each load state onto the loading overlay flag and the preference map. Every state
        // except Loading clears the overlay.
        fun handlePreferenceState(state: State<PreferenceListResponse>) {
            when (state) {
                is State.Empty -> {
                    isDetailLoading = false
                    loadedPrefs = emptyMap()
                }
                is State.Loading -> isDetailLoading = true
                is State.Success -> {
                    isDetailLoading = false
                    // Items without a name are dropped, and toMap keeps the last value when a name
                    // repeats. For example, [(TITLE,"A"), (null,"x"), (TITLE,"B")] becomes
                    // {TITLE="B"}. A missing list gives an empty map.
                    loadedPrefs = state.data?.preferences?.mapNotNull { item -> item.name?.let { it to item.value } }?.toMap() ?: emptyMap()
                }
                is State.Error -> {
                    isDetailLoading = false
                    loadedPrefs = emptyMap()
                    // Uses the load-failed text resolved during composition. The effect body is
                    // not a composable scope, so stringResource cannot be called here.
                    snackBarHostState.showErrorSnackbar(loadFailedText, duration = StackedSnackbarDuration.Short)
                }
            }
        }

        // Empty and Loading are applied on every run. Success and Error are guarded by their done
        // flag, which is set right after handling. A result object that is already handled is
        // skipped if the effect runs again for it, so its snackbar does not repeat.
        when (preferenceResult) {
            is State.Empty, is State.Loading -> handlePreferenceState(preferenceResult)
            is State.Success -> if (!preferenceResult.done) {
                handlePreferenceState(preferenceResult)
                preferenceResult.done = true
            }
            is State.Error -> if (!preferenceResult.done) {
                // The shared error handler receives the response and its message first. Then the
                // local handler clears the map, hides the overlay and shows the load-failed
                // snackbar.
                preferenceError.handleErrorResponse(screenHelper, mainNavController, mySnackBar, preferenceErrorMessage)
                handlePreferenceState(preferenceResult)
                preferenceResult.done = true
            }
        }
        onDispose { }
    }

    // Saving the preferences: each Success/Error result is handled only once
    val editResult = editPreferenceState
    // Same conversion as for loading: a non-ErrorThrowable error, or a missing response, falls
    // back to an UnKnown status response.
    val editError = if (editResult is State.Error) {
        (editResult.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        null
    }
    val editErrorMessage = editError?.errorMessage() ?: ""
    // Mirrors the load effect for the save result. It is keyed on the result object and its error
    // message, and it uses the same done-flag guard for Success and Error.
    DisposableEffect(editResult, editErrorMessage) {
        // Only drives the isSaving flag, plus the success follow-up. The error snackbar comes from
        // handleErrorResponse in the Error branch below.
        fun handleEditState(state: State<String>) {
            when (state) {
                is State.Empty -> isSaving = false
                is State.Loading -> isSaving = true
                is State.Success -> {
                    isSaving = false
                    // After the saved snackbar, the preferences are reloaded. The new map flows
                    // into PrintSettingContent, which refills every section and takes the server's
                    // values as the new baseline, so hasChanges turns false again.
                    snackBarHostState.showSuccessSnackbar(savedText, duration = StackedSnackbarDuration.Short)
                    viewModel.loadPreferences()
                }
                is State.Error -> isSaving = false
            }
        }

        when (editResult) {
            is State.Empty, is State.Loading -> handleEditState(editResult)
            is State.Success -> if (!editResult.done) {
                handleEditState(editResult)
                editResult.done = true
            }
            is State.Error -> if (!editResult.done) {
                // The error response goes through the shared handler before isSaving is cleared.
                // The save button's spinner stays on until this branch runs.
                editError.handleErrorResponse(screenHelper, mainNavController, mySnackBar, editErrorMessage)
                handleEditState(editResult)
                editResult.done = true
            }
        }
        onDispose { }
    }

    val businessValue = koinInject<BusinessValue>()
    val businessId = businessValue.businessId
    val yearId = businessValue.financialYearId
    // Rebuilt only when the business or financial year id changes. These headers are sent with
    // remote image requests in ImagePreviewDialog.
    val headers: NetworkHeaders = remember(businessId, yearId) {
        NetworkHeaders.Builder()
            .set("BusinessId", businessId.toString())
            .set("FinancialId", yearId.toString())
            .build()
    }

    // Passed down as the unsaved-changes handler's exit action rather than wired to back presses
    // directly. Leaving the screen goes through that handler.
    val onBack: () -> Unit = remember(businessNavController) {
        { businessNavController.navigateUp() }
    }

    // Builds a remote image URL from a preference key and a stored image name. It is remembered
    // per view model so its identity stays stable, which keeps the onViewImage remember in the
    // content from being rebuilt.
    val onBuildImageUrl = remember(viewModel) {
        { key: PreferenceKey, imageName: String -> viewModel.getPreferenceImageUrl(key, imageName) }
    }

    // Forwards the flattened request and the map of pending image uploads to the view model. The
    // save result comes back through editPreferenceData.
    val onSave: (EditPreferenceRequest, Map<PreferenceKey, PreferenceImageUpload>) -> Unit = remember(viewModel) {
        { request: EditPreferenceRequest, images: Map<PreferenceKey, PreferenceImageUpload> ->
            viewModel.editPreferences(request, images)
        }
    }

    // isLoaded is true only while the load result is Success. Because canSubmit requires it,
    // saving is blocked while loading, after a failed load, and in the Empty state.
    PrintSettingContent(
        preferences = loadedPrefs,
        isLoading = isDetailLoading,
        isSaving = isSaving,
        isLoaded = preferenceState is State.Success,
        snackBarHostState = snackBarHostState,
        imageSelectionErrorMessage = logoErrorRes,
        onBackClick = onBack,
        onSubmit = onSave,
        imageRequestHeaders = headers,
        onBuildImageUrl = onBuildImageUrl
    )
}

/**
 * Owns all editable state: one section state per config, the baseline map, the pager, the crop and
 * draw dialog inputs and the image preview. A new preference map resets the sections. Edits are
 * compared with the baseline, and the result drives the save button and back handling.
 */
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
    // remember calls run inside map, so they depend on printSectionConfigs keeping the same size
    // and order on every composition. Changing the list at runtime would shift which remembered
    // state belongs to which config.
    val sectionStates = printSectionConfigs.map { rememberPrintSectionState(it) }
    // Snapshot of the form as it looked right after the last populate. It is state, so hasChanges
    // recomputes when it is replaced.
    var baselinePreferences by remember { mutableStateOf<Map<PreferenceKey, String>>(emptyMap()) }
    val scope = rememberCoroutineScope()
    // pageCount follows the section list, so every page index the pager produces is a valid index
    // into sectionStates.
    val pagerState = rememberPagerState(pageCount = { sectionStates.size })
    // Bitmap waiting to be cropped. It is cleared together with the target image and the crop
    // scale whenever the crop dialog closes.
    val pendingBitmap = remember { mutableStateOf<ImageBitmap?>(null) }
    val showCropDialog = rememberSaveable { mutableStateOf(false) }
    // The image state that a crop result will be written into. It is handed to pickPreferenceImage
    // together with the bitmap, format, scale and dialog flag.
    val activeImageState = remember { mutableStateOf<PreferenceImageState?>(null) }
    // Starts as PNG. CropDialog also falls back to PNG whenever this holds null.
    val pendingImageFormat = remember { mutableStateOf<ImageFormat?>(ImageFormat.PNG) }
    val pendingCropScale = remember { mutableStateOf<CropScale>(CropScale.Free) }
    // Non-null while the preview dialog is shown. It holds either pending bytes, a remote URL, or
    // both.
    val selectedImagePreview = remember { mutableStateOf<PreferenceImagePreview?>(null) }
    // Draw-dialog flag and the signature image the drawing is meant for. The target is cleared
    // each time the dialog closes.
    val showSignatureDrawDialog = rememberSaveable { mutableStateOf(false) }
    val activeSignatureImageState = remember { mutableStateOf<PreferenceImageState?>(null) }
    val accountingDocumentTabTitle = stringResource(TextKey.accounting_journal_entry)
    val receiptVoucherTabTitle = stringResource(TextKey.receipt_voucher)
    val paymentVoucherTabTitle = stringResource(TextKey.payment_voucher)
    val salesInvoiceTabTitle = stringResource(TextKey.sales_invoice)
    val temporaryInvoiceTabTitle = stringResource(TextKey.temporary_invoice)
    // Tab titles are listed in the same order as printSectionConfigs, so tab index, pager page and
    // section index always refer to the same document type.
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
        // The baseline is built from the sections after populating, not from the raw map. It
        // therefore holds what the form shows: "" for missing keys and the toggle passed through
        // toBooleanPref and then toPrefString. An untouched form compares equal to it. The effect
        // restarts only when the new map differs by equals from the previous one.
        sectionStates.forEach { section -> populateFrom(section, preferences) }
        baselinePreferences = buildCurrentPreferenceMap(sectionStates)
    }

    // Clear the pending crop once the crop dialog is closed.
    LaunchedEffect(showCropDialog.value) {
        // Runs on each change of the flag, including the first composition. When the dialog is
        // closed, by a result or by dismissing it, the pending bitmap, target image and crop scale
        // are reset.
        if (!showCropDialog.value) {
            pendingBitmap.value = null
            activeImageState.value = null
            pendingCropScale.value = CropScale.Free
        }
    }

    // Clears the draw target whenever the draw dialog is not showing, so a later confirm cannot
    // write into a stale image.
    LaunchedEffect(showSignatureDrawDialog.value) {
        if (!showSignatureDrawDialog.value) {
            activeSignatureImageState.value = null
        }
    }

    // derivedStateOf tracks every text field, toggle, image name and pending-bytes state read
    // inside hasFormChanges, plus the baseline. hasChanges updates on any edit without manual
    // keys.
    val hasChanges by remember {
        derivedStateOf { hasFormChanges(sectionStates, baselinePreferences) }
    }
    // hasChanges is passed as a lambda, so the handler reads the current value at the moment back
    // is pressed.
    val unsavedChangesHandler = rememberUnsavedChangesHandler(
        hasChanges = { hasChanges },
        onExitWithoutSaving = onBackClick,
    )

    // While the unsaved-changes dialog is visible, this handler is disabled and back presses are
    // not intercepted here.
    PlatformBackHandler(enabled = !unsavedChangesHandler.isDialogVisible) {
        unsavedChangesHandler.handleBackNavigation()
    }

    // All four conditions must hold. For example, loaded with one edited field, not saving and not
    // loading gives true. Saving, reloading, or a form equal to its baseline all give false.
    val canSubmit = isLoaded && hasChanges && !isSaving && !isLoading

    // The explicit Unit makes the lambda's type (Int) -> Unit instead of returning the launched
    // Job. The scroll animation runs in the content's coroutine scope.
    val onTabSelected = remember(pagerState, scope) {
        { index: Int ->
            scope.launch {
                pagerState.animateScrollToPage(index)
            }
            Unit
        }
    }

    // Launches image picking in the content scope and hands pickPreferenceImage every holder it
    // needs to prepare a crop. The lambda is rebuilt only when the scope, the snackbar host or the
    // error text changes.
    val onPickImage = remember(scope, snackBarHostState, imageSelectionErrorMessage) {
        { image: PreferenceImageState ->
            scope.launch { pickPreferenceImage(
                activeImageState,
                image,
                snackBarHostState,
                imageSelectionErrorMessage,
                pendingBitmap,
                pendingImageFormat,
                pendingCropScale,
                showCropDialog,
            ) }
            Unit
        }
    }

    // The dialog receives the flag as MutableState so it can close itself. On a result with a
    // target image, the cropped bytes and format become that image's pending upload while its
    // stored name stays unchanged. That makes hasImage and hasFormChanges true until the next
    // populate.
    CropDialog(
        showDialog = showCropDialog,
        imageBitmap = pendingBitmap.value,
        cropScale = pendingCropScale.value,
        compressionOptions = CropCompressionOptions(
            format = pendingImageFormat.value ?: ImageFormat.PNG,
            maxBytes = 500_000,
            minQuality = 100,
            maxDimension = 512,
        ),
        onCropResult = { result ->
            val image = activeImageState.value
            if (image == null) {
                // A result that arrives with no target image is discarded. The dialog still closes
                // and the pending bitmap is dropped.
                activeImageState.value = null
                pendingBitmap.value = null
                showCropDialog.value = false
                return@CropDialog
            }

            image.pendingBytes.value = result.bytes
            image.pendingFormat.value = result.format
            activeImageState.value = null
            pendingBitmap.value = null
            showCropDialog.value = false
        },
    )

    // A confirmed drawing is handed to processPreferenceImage for the current signature target in
    // a coroutine. Without a target, the drawing is ignored.
    SignatureDrawDialog(
        showDialog = showSignatureDrawDialog,
        onConfirm = { bitmap ->
            val image = activeSignatureImageState.value
            if (image != null) {
                scope.launch {
                    processPreferenceImage(bitmap, image)
                }
            }
        },
    )

    // Converts an image state into preview data at click time. Pending bytes and the stored name
    // are read when the user clicks, not when the lambda is created.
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
                // canSubmit is checked again when the click runs, so a click that arrives after
                // saving started or after the form returned to its baseline sends nothing.
                if (canSubmit) {
                    // The payload is built from the live section states at click time, not from
                    // the baseline.
                    val (request, images) = buildPreferencePayload(sectionStates)
                    onSubmit(request, images)
                }
            }
        }
    )
    // Remembered once with no keys, so the app bar always receives the same lambda. Each call
    // still runs the latest submitAction that rememberUpdatedState holds.
    val onSubmitClick = remember { { submitAction() } }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Two grid columns when the window width is greater than LG, otherwise one. In two
        // columns, the full-span items fill whole rows while the five signature rows sit two per
        // row, with the fifth alone.
        val columns = if (LocalWindowSize.current.width.isGreaterThan(WindowType.LG)) 2 else 1
        // Scaffold width is limited by screenContentMaxWidth inside a full-width column centered
        // horizontally, so on wide windows the content stays centered.
        Scaffold(
            modifier = Modifier
                .fillMaxHeight()
                .screenContentMaxWidth(),
            topBar = {
                PrintSettingAppBar(unsavedChangesHandler, canSubmit, isSaving, onSubmitClick)
            },
            containerColor = MaterialTheme.colorScheme.surface,
        ) { paddingValue ->
            PrintSettingPagerBody(
                pagerState, tabItems, onTabSelected, sectionStates,
                columns, onPickImage, showSignatureDrawDialog, onViewImage,
                activeSignatureImageState, paddingValue
            )
        }
    }

    // Drawn after the Scaffold, so this translucent layer with a progress indicator covers the
    // form while preferences load.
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

    // Composed only while a preview is selected. Dismissing clears the selection, which removes
    // the dialog.
    selectedImagePreview.value?.let { preview ->
        ImagePreviewDialog(
            onDismissRequest = { selectedImagePreview.value = null },
            imageBytes = preview.bytes,
            imageUrl = preview.remoteUrl,
            imageRequestHeaders = imageRequestHeaders,
        )
    }

    // Shows the confirmation dialog whenever the handler decides that back navigation must ask
    // about unsaved changes.
    UnsavedChangesDialog(unsavedChangesHandler)
}


/**
 * Creates the state for one document type: title, subtitle, signature toggle, and one signature
 * row per label in signatureLabelResources.
 */
@Composable
private fun rememberPrintSectionState(config: PrintSectionConfig): PrintSectionState {
    val titleFieldState = rememberTextField()
    val subtitleFieldState = rememberTextField()
    // rememberSaveable keyed by the toggle key's name, so each section's toggle survives a
    // configuration change independently of the other sections.
    val showSignature = rememberSaveable(config.signatureToggleKey.name) { mutableStateOf(false) }
    // One row per label, five in all. Each config's signatureKeys, signatureImageKeys and
    // stampImageKeys must therefore have at least five entries, otherwise the index lookup throws.
    val signatureFields = signatureLabelResources.mapIndexed { index, labelRes ->
        rememberSignatureFieldState(
            labelRes = labelRes,
            textKey = config.signatureKeys[index],
            signatureKey = config.signatureImageKeys[index],
            stampKey = config.stampImageKeys[index],
        )
    }
    return PrintSectionState(
        config = config,
        titleField = titleFieldState,
        subtitleField = subtitleFieldState,
        showSignature = showSignature,
        signatureFields = signatureFields,
    )
}

/**
 * Pairs a label and a text preference key with a text field and two image states, one for the
 * signature and one for the stamp.
 */
@Composable
private fun rememberSignatureFieldState(
    labelRes: TextKey,
    textKey: PreferenceKey,
    signatureKey: PreferenceKey,
    stampKey: PreferenceKey,
): SignatureFieldState {
    return SignatureFieldState(
        labelRes = labelRes,
        textKey = textKey,
        textField = rememberTextField(),
        signatureImage = rememberPreferenceImageState(signatureKey),
        stampImage = rememberPreferenceImageState(stampKey),
    )
}

/**
 * The stored image name is saveable, keyed by the preference key's name. Pending bytes and format
 * use plain remember, so a picked but unsaved image is lost on configuration change while the
 * stored name survives.
 */
@Composable
private fun rememberPreferenceImageState(key: PreferenceKey): PreferenceImageState =
    PreferenceImageState(
        key = key,
        value = rememberSaveable(key.name) { mutableStateOf("") },
        pendingBytes = remember { mutableStateOf<ByteArray?>(null) },
        pendingFormat = remember { mutableStateOf<ImageFormat?>(null) },
    )

// Prefers the MIME subtype and falls back to the file extension, defaulting to PNG.
internal fun guessImageFormat(file: PlatformFile): ImageFormat {
    // Suffixes after '+' are cut off before comparing. A subtype of "svg+xml" becomes "svg",
    // matches neither branch, and the code then falls back to the extension.
    val mime = file.mimeType()?.subtype?.substringBefore('+')?.lowercase()
    if (mime == "jpeg" || mime == "jpg") return ImageFormat.JPEG
    if (mime == "png") return ImageFormat.PNG
    // With no dot the extension is "". For example, "logo.JPG" gives "jpg", which maps to JPEG,
    // while "scan.webp" and "photo" both end in the PNG default.
    return when (file.name.substringAfterLast('.', "").lowercase()) {
        "jpg", "jpeg" -> ImageFormat.JPEG
        "png" -> ImageFormat.PNG
        else -> ImageFormat.PNG
    }
}

/**
 * Any format other than JPEG, including null when no format was recorded, is uploaded as PNG.
 */
private fun toPreferenceImageFormat(format: ImageFormat?): PreferenceImageFormat {
    return when (format) {
        ImageFormat.JPEG -> PreferenceImageFormat.JPEG
        else -> PreferenceImageFormat.PNG
    }
}

/**
 * Writes one section's fields from the map, using "" for any missing key. Pending bytes and
 * formats are cleared, so images picked but not yet saved are discarded on every reload.
 */
private fun populateFrom(
    sectionState: PrintSectionState,
    preferences: Map<PreferenceKey, String>,
) {
    sectionState.titleField.updateText(preferences[sectionState.config.titleKey].orEmpty())
    sectionState.subtitleField.updateText(preferences[sectionState.config.subtitleKey].orEmpty())
    sectionState.showSignature.value = preferences[sectionState.config.signatureToggleKey].toBooleanPref()
    sectionState.signatureFields.forEach { fieldState ->
        fieldState.textField.updateText(preferences[fieldState.textKey].orEmpty())
        fieldState.signatureImage.value.value = preferences[fieldState.signatureImage.key].orEmpty()
        fieldState.signatureImage.pendingBytes.value = null
        fieldState.signatureImage.pendingFormat.value = null
        fieldState.stampImage.value.value = preferences[fieldState.stampImage.key].orEmpty()
        fieldState.stampImage.pendingBytes.value = null
        fieldState.stampImage.pendingFormat.value = null
    }
}

/**
 * Merges every section's collectValues into one insertion-ordered map. If two sections share a
 * key, the later section's value wins.
 */
private fun buildCurrentPreferenceMap(sectionStates: List<PrintSectionState>): Map<PreferenceKey, String> {
    val current = linkedMapOf<PreferenceKey, String>()
    sectionStates.forEach { sectionState ->
        sectionState.collectValues().forEach { (key, value) ->
            current[key] = value
        }
    }
    return current
}

/**
 * Compares each field with its baseline entry, treating a missing key as "". Text is trimmed
 * first, so baseline "Invoice" against typed " Invoice " is not a change. Any pending image bytes
 * always count as a change, even if the stored names match.
 */
private fun hasFormChanges(
    sectionStates: List<PrintSectionState>,
    baseline: Map<PreferenceKey, String>,
): Boolean {
    return sectionStates.any { sectionState ->
        baseline[sectionState.config.titleKey].orEmpty() != sectionState.titleField.textField.value.text.trim() ||
                baseline[sectionState.config.subtitleKey].orEmpty() != sectionState.subtitleField.textField.value.text.trim() ||
                baseline[sectionState.config.signatureToggleKey].orEmpty() != sectionState.showSignature.value.toPrefString() ||
                sectionState.signatureFields.any { signatureField ->
                    baseline[signatureField.textKey].orEmpty() != signatureField.textField.textField.value.text.trim() ||
                            baseline[signatureField.signatureImage.key].orEmpty() != signatureField.signatureImage.value.value ||
                            baseline[signatureField.stampImage.key].orEmpty() != signatureField.stampImage.value.value ||
                            signatureField.signatureImage.pendingBytes.value != null ||
                            signatureField.stampImage.pendingBytes.value != null
                }
    }
}

/**
 * Sends every field of every section, changed or not: 3 section-level items plus 3 per signature
 * row. With five rows that is 18 items per section and 90 for all five sections. Image keys carry
 * their stored names, and any pending bytes go separately in the upload map under the same key.
 */
private fun buildPreferencePayload(
    sectionStates: List<PrintSectionState>,
): Pair<EditPreferenceRequest, Map<PreferenceKey, PreferenceImageUpload>> {
    val items = mutableListOf<PreferenceItemRequest>()
    val imageUploads = linkedMapOf<PreferenceKey, PreferenceImageUpload>()
    sectionStates.forEach { sectionState ->
        items.add(
            PreferenceItemRequest(
                name = sectionState.config.titleKey,
                value = sectionState.titleField.textField.value.text.trim(),
            )
        )
        items.add(
            PreferenceItemRequest(
                name = sectionState.config.subtitleKey,
                value = sectionState.subtitleField.textField.value.text.trim(),
            )
        )
        items.add(
            PreferenceItemRequest(
                name = sectionState.config.signatureToggleKey,
                value = sectionState.showSignature.value.toPrefString(),
            )
        )
        sectionState.signatureFields.forEach { fieldState ->
            items.add(
                PreferenceItemRequest(
                    name = fieldState.textKey,
                    value = fieldState.textField.textField.value.text.trim(),
                )
            )
            items.add(
                PreferenceItemRequest(
                    name = fieldState.signatureImage.key,
                    value = fieldState.signatureImage.value.value,
                )
            )
            items.add(
                PreferenceItemRequest(
                    name = fieldState.stampImage.key,
                    value = fieldState.stampImage.value.value,
                )
            )
            // Only images with pending bytes are uploaded. A missing pending format makes
            // toPreferenceImageFormat pick PNG.
            fieldState.signatureImage.pendingBytes.value?.let { bytes ->
                imageUploads[fieldState.signatureImage.key] = PreferenceImageUpload(
                    bytes = bytes,
                    format = toPreferenceImageFormat(fieldState.signatureImage.pendingFormat.value),
                )
            }
            fieldState.stampImage.pendingBytes.value?.let { bytes ->
                imageUploads[fieldState.stampImage.key] = PreferenceImageUpload(
                    bytes = bytes,
                    format = toPreferenceImageFormat(fieldState.stampImage.pendingFormat.value),
                )
            }
        }
    }
    // The upload map is insertion-ordered, following section order and then row order, with each
    // signature image added before its stamp.
    return EditPreferenceRequest(items) to imageUploads
}

// Text field for a signature entry, followed by buttons that open the menus for its
// signature image and its stamp image.
@Composable
internal fun SignatureFieldRow(
    fieldState: SignatureFieldState,
    onSignatureClick: () -> Unit,
    onSignatureDraw: () -> Unit,
    onSignatureRemove: () -> Unit,
    onSignatureView: (PreferenceImageState) -> Unit,
    onStampClick: () -> Unit,
    onStampRemove: () -> Unit,
    onStampView: (PreferenceImageState) -> Unit
) {
    val selectPhotoTitle = stringResource(TextKey.select_photo)
    val deletePhotoTitle = stringResource(TextKey.delete_photo)
    val viewPhotoTitle = stringResource(TextKey.view_photo)
    val drawSignatureTitle = stringResource(TextKey.draw_signature)

    // Menu expansion flags are plain remember, so an open menu closes after a configuration
    // change.
    val expandedSignatureMenu = remember { mutableStateOf(false) }
    val expandedStampMenu = remember { mutableStateOf(false) }

    val textColor = MaterialTheme.colorScheme.onSurface
    val removeColor = MaterialTheme.colorScheme.error

    // hasSignature is a remember key, so the menu is rebuilt when the signature image appears or
    // disappears, and View and Delete show or hide with it.
    val hasSignature = fieldState.signatureImage.hasImage()
    val signatureMenuItems = remember(
        selectPhotoTitle, deletePhotoTitle, viewPhotoTitle, drawSignatureTitle, textColor, removeColor, hasSignature
    ) {
        // Every action first closes the signature menu and then calls the row's callback. View
        // passes this row's signature image so the caller knows which image to preview.
        buildSignatureMenuItems(
            choosePhotoLabel = selectPhotoTitle,
            removePhotoLabel = deletePhotoTitle,
            viewPhotoLabel = viewPhotoTitle,
            drawSignatureLabel = drawSignatureTitle,
            onChoose = {
                expandedSignatureMenu.value = false
                onSignatureClick()
            },
            onDraw = {
                expandedSignatureMenu.value = false
                onSignatureDraw()
            },
            onRemove = {
                expandedSignatureMenu.value = false
                onSignatureRemove()
            },
            onView = {
                expandedSignatureMenu.value = false
                onSignatureView(fieldState.signatureImage)
            },
            showView = fieldState.signatureImage.hasImage(),
            showRemove = fieldState.signatureImage.hasImage(),
            showDraw = true,
            onSurfaceColor = textColor,
            errorColor = removeColor
        )
    }

    // Built like the signature menu but with onDraw set to null and showDraw false, so stamps can
    // only be chosen, viewed or removed.
    val hasStamp = fieldState.stampImage.hasImage()
    val stampMenuItems = remember(selectPhotoTitle, deletePhotoTitle, viewPhotoTitle, textColor, removeColor, hasStamp) {
        buildSignatureMenuItems(
            choosePhotoLabel = selectPhotoTitle,
            removePhotoLabel = deletePhotoTitle,
            viewPhotoLabel = viewPhotoTitle,
            drawSignatureLabel = drawSignatureTitle,
            onChoose = {
                expandedStampMenu.value = false
                onStampClick()
            },
            onDraw = null,
            onRemove = {
                expandedStampMenu.value = false
                onStampRemove()
            },
            onView = {
                expandedStampMenu.value = false
                onStampView(fieldState.stampImage)
            },
            showView = fieldState.stampImage.hasImage(),
            showRemove = fieldState.stampImage.hasImage(),
            showDraw = false,
            onSurfaceColor = textColor,
            errorColor = removeColor
        )
    }

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Typing replaces the field value and clears its error text, so an error shown for this
        // row disappears on the next edit.
        CustomTextField(
            modifier = Modifier.weight(1f),
            label = stringResource(fieldState.labelRes),
            value = fieldState.textField.textField.value,
            leadingIcon = PhosphorIcons.Duotone.Signature,
            error = fieldState.textField.error.value,
            imeAction = ImeAction.Next,
            onValueChange = { newValue ->
                fieldState.textField.textField.value = newValue
                fieldState.textField.error.value = ""
            }
        )

        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(contentAlignment = Alignment.TopStart) {
                // selected follows hasImage, which includes a pending image that has not been
                // uploaded yet.
                val signatureSelected = fieldState.signatureImage.hasImage()

                SignatureActionButton(
                    icon = PhosphorIcons.Duotone.Signature,
                    contentDescription = stringResource(TextKey.select_signature_image),
                    selected = signatureSelected,
                    containerColor = MaterialTheme.colorScheme.primaryContainer,
                    contentColor = MaterialTheme.colorScheme.onPrimaryContainer,
                    onClick = { expandedSignatureMenu.value = true }
                )

                // The popup is anchored in the same Box as the button, at its top-start corner.
                MyPopupMenu(
                    menuItems = signatureMenuItems,
                    expanded = expandedSignatureMenu.value,
                    onDismiss = { expandedSignatureMenu.value = false }
                )
            }

            // The stamp button uses the app's own olive green container colors from
            // LocalColorScheme rather than MaterialTheme.
            Box(contentAlignment = Alignment.TopStart) {
                val stampSelected = fieldState.stampImage.hasImage()

                SignatureActionButton(
                    icon = PhosphorIcons.Duotone.Stamp,
                    contentDescription = stringResource(TextKey.select_stamp_image),
                    selected = stampSelected,
                    containerColor = LocalColorScheme.current.oliveGreenContainer,
                    contentColor = LocalColorScheme.current.onOliveGreenContainer,
                    onClick = {
                        // Without a stamp image the picker opens directly instead of the menu
                        if (fieldState.stampImage.hasImage()) {
                            expandedStampMenu.value = true
                        } else {
                            onStampClick()
                        }
                    }
                )

                MyPopupMenu(
                    menuItems = stampMenuItems,
                    expanded = expandedStampMenu.value,
                    onDismiss = { expandedStampMenu.value = false }
                )
            }
        }
    }
}

/**
 * A circular icon button with a fixed 44 dp size, a 22 dp icon and a hand pointer on hover. The
 * icon is tinted with the same content color as the button.
 */
@Composable
private fun SignatureActionButton(
    icon: ImageVector,
    contentDescription: String,
    selected: Boolean,
    containerColor: Color,
    contentColor: Color,
    onClick: () -> Unit,
    size: Dp = 44.dp,
    iconSize: Dp = 22.dp
) {
    IconButton(
        onClick = onClick,
        modifier = Modifier
            .size(size)
            .pointerHoverIcon(PointerIcon.Hand),
        colors = IconButtonDefaults.iconButtonColors(
            containerColor = containerColor,
            contentColor = contentColor
        ),
        shape = CircleShape
    ) {
        Icon(
            imageVector = icon,
            contentDescription = contentDescription,
            modifier = Modifier.size(iconSize),
            tint = contentColor
        )
    }
}

/**
 * Drops both the stored name and any pending bytes. The next payload sends "" for this key with no
 * upload, and if the baseline had a name, hasFormChanges reports a change.
 */
internal fun PreferenceImageState.clear() {
    value.value = ""
    pendingBytes.value = null
    pendingFormat.value = null
}

private fun PreferenceImageState.hasImage(): Boolean {
    // A blank name such as "   " counts as no image. A pending picked image counts even while the
    // stored name is empty.
    return value.value.isNotBlank() || pendingBytes.value != null
}

/**
 * Pending bytes come with the stored image's address, which buildUrl makes from its name.
 */
private fun PreferenceImageState.toPreview(buildUrl: (PreferenceKey, String) -> String): PreferenceImagePreview =
    PreferenceImagePreview(
        bytes = pendingBytes.value?.toList(),
        remoteUrl = value.value.takeIf { it.isNotBlank() }?.let { buildUrl(key, it) },
    )

/**
 * Returns a free crop for every image, whatever its key.
 */
internal fun PreferenceImageState.cropScale(): CropScale {
    return CropScale.Free
}

/**
 * Items carry an explicit order from 1 to 4: View, Draw, Choose, Delete. Choose is always present,
 * View and Delete only when requested, and Draw only when both showDraw is true and a draw action
 * is given. For example, a stamp with an image gets View, Choose and Delete.
 */
private fun buildSignatureMenuItems(
    choosePhotoLabel: String,
    removePhotoLabel: String,
    viewPhotoLabel: String,
    drawSignatureLabel: String,
    onChoose: () -> Unit,
    onDraw: (() -> Unit)?,
    onRemove: () -> Unit,
    onView: () -> Unit,
    showView: Boolean,
    showRemove: Boolean,
    showDraw: Boolean,
    onSurfaceColor: Color,
    errorColor: Color
): List<PopUpMenuItem> = buildList {
    if (showView) {
        add(
            PopUpMenuItem(
                order = 1,
                id = PopUpItem.VIEW_PHOTO,
                label = viewPhotoLabel,
                icon = PhosphorIcons.Regular.Eye,
                color = onSurfaceColor,
                iconColor = onSurfaceColor,
                action = onView
            )
        )
    }
    if (showDraw && onDraw != null) {
        add(
            PopUpMenuItem(
                order = 2,
                id = PopUpItem.DRAW_SIGNATURE,
                label = drawSignatureLabel,
                icon = PhosphorIcons.Regular.Signature,
                color = onSurfaceColor,
                iconColor = onSurfaceColor,
                action = onDraw
            )
        )
    }
    add(
        PopUpMenuItem(
            order = 3,
            id = PopUpItem.CHOOSE_PHOTO,
            label = choosePhotoLabel,
            icon = PhosphorIcons.Regular.Image,
            color = onSurfaceColor,
            iconColor = onSurfaceColor,
            action = onChoose
        )
    )
    if (showRemove) {
        add(
            PopUpMenuItem(
                order = 4,
                id = PopUpItem.REMOVE_PHOTO,
                label = removePhotoLabel,
                icon = PhosphorIcons.Regular.Trash,
                color = errorColor,
                iconColor = errorColor,
                action = onRemove
            )
        )
    }
}

/**
 * Uses the same keys and trimming as buildPreferencePayload but leaves out pending bytes, which
 * hasFormChanges checks on its own. The LinkedHashMap keeps the fields in form order.
 */
private fun PrintSectionState.collectValues(): Map<PreferenceKey, String> {
    val map = LinkedHashMap<PreferenceKey, String>()
    map[config.titleKey] = titleField.textField.value.text.trim()
    map[config.subtitleKey] = subtitleField.textField.value.text.trim()
    map[config.signatureToggleKey] = showSignature.value.toPrefString()
    signatureFields.forEach { field ->
        map[field.textKey] = field.textField.textField.value.text.trim()
        map[field.signatureImage.key] = field.signatureImage.value.value
        map[field.stampImage.key] = field.stampImage.value.value
    }
    return map
}

/**
 * The Check button shows a loading state while saving and is disabled unless canSubmit is true.
 * Its click handler checks canSubmit again before calling through.
 */
@Composable
private fun PrintSettingSubmitAction(
    canSubmit: Boolean,
    isSaving: Boolean,
    onSubmitClick: () -> Unit,
) {
    androidx.compose.foundation.layout.Row(
        horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppBarButton(
            icon = PhosphorIcons.Bold.Check,
            iconSize = 18.dp,
            isLoading = isSaving,
            onClick = remember(canSubmit) {
                {
                    if (canSubmit) onSubmitClick()
                }
            },
            enabled = canSubmit,
        )
    }
}

/**
 * The app bar's back arrow goes through the unsaved-changes handler, the same path as the system
 * back press.
 */
@Composable
private fun PrintSettingAppBar(
    unsavedChangesHandler: UnsavedChangesHandlerState,
    canSubmit: Boolean,
    isSaving: Boolean,
    onSubmitClick: () -> Unit,
) {
    val titleRes = stringResource(TextKey.print_settings)
    val onBackClick = remember(unsavedChangesHandler) {
        { unsavedChangesHandler.handleBackNavigation() }
    }
    AppBar(
        title = titleRes,
        onBackClick = onBackClick,
        showMoreButton = true,
        moreButtons = {
            PrintSettingSubmitAction(
                canSubmit = canSubmit,
                isSaving = isSaving,
                onSubmitClick = onSubmitClick,
            )
        },
    )
}

/**
 * Spans every column, so the title item takes a full grid row in both the one-column and
 * two-column layouts.
 */
private fun LazyGridItemSpanScope.printSettingItemSpan(
    gridColumns: Int,
): GridItemSpan = GridItemSpan(gridColumns)

// Change handlers for the print title text field.
private fun clearPrintTitleField(state: PrintSectionState, value: TextFieldValue) {
    state.titleField.clearField()
}

private fun setPrintTitleFieldValue(state: PrintSectionState, value: TextFieldValue) {
    state.titleField.textField.value = value
}

/**
 * Title field bound to the section's title state. Clearing goes through the field's clearField,
 * and typing replaces the value directly.
 */
@Composable
private fun LazyGridItemScope.PrintSettingTitleItem(
  state: PrintSectionState,
) {
  CustomTextField(
    modifier = Modifier.fillMaxWidth(),
    label = stringResource(TextKey.title),
    value = state.titleField.textField.value,
    leadingIcon = PhosphorIcons.Duotone.ArticleNyTimes,
    focusRequester = state.titleField.focusRequester,
    imeAction = ImeAction.Next,
    error = state.titleField.error.value,
    onClearClick = {
      clearPrintTitleField(state, state.titleField.textField.value)
    },
    onValueChange = {
      state.titleField.textField.value = it
    },
  )
}

/**
 * Full-row span used for the divider between the toggle and the signature rows.
 */
private fun LazyGridItemSpanScope.columnSpan(
  gridColumns: Int,
): GridItemSpan = GridItemSpan(gridColumns)

/**
 * Binds the card's checked state to the section's showSignature flag, which is saved as a
 * preference through toPrefString.
 */
@Composable
private fun LazyGridItemScope.PrintSettingSignatureItem(
  state: PrintSectionState,
) {
  CheckableCard(
    title = stringResource(TextKey.show_signature_area),
    icon = PhosphorIcons.Duotone.Signature,
    isChecked = state.showSignature.value,
    onCheckedChange = { state.showSignature.value = it },
  )
}

/**
 * Full-row span for the signature toggle card.
 */
private fun LazyGridItemSpanScope.signatureSpan(
  gridColumns: Int,
): GridItemSpan = GridItemSpan(gridColumns)

/**
 * Full-row span for the subtitle field at the end of the grid.
 */
private fun LazyGridItemSpanScope.subtitleSpan(
  gridColumns: Int,
): GridItemSpan = GridItemSpan(gridColumns)

// Empties the subtitle text while keeping the rest of the field value.
private fun PrintSectionState.clearSubtitle(
  it: TextFieldValue,
) {
  // copy keeps the given value's selection and composition and only replaces the text with an
  // empty string.
  subtitleField.textField.value = it.copy(text = "")
}

/**
 * Replaces the subtitle value as given, with no trimming. Trimming happens only when values are
 * compared or sent.
 */
private fun PrintSectionState.updateSubtitle(
  value: TextFieldValue,
) {
  subtitleField.textField.value = value
}

// Grid items of one print section page: header items, signature image blocks and the subtitle field.
private fun LazyGridScope.PrintSettingGridContent(
    state: PrintSectionState, gridColumns: Int,
    pickImage: (PreferenceImageState) -> Unit, showSignatureDrawDialog: MutableState<Boolean>,
    onViewImage: (PreferenceImageState) -> Unit, activeSignatureImageState: MutableState<PreferenceImageState?>,
) {
    // Items are emitted in this order: title, signature toggle, divider, one item per signature
    // row, then subtitle.
    item(span = { printSettingItemSpan(gridColumns) }) {
        PrintSettingTitleItem(state)
    }

    item(span = { signatureSpan(gridColumns) }) {
        PrintSettingSignatureItem(state)
    }

    item(span = { columnSpan(gridColumns) }) {
        HorizontalDivider()
    }

    // SignatureFieldItem is built once per call from the row list and the image callbacks. It
    // returns a function that is invoked with the item scope and the row index.
    val signatureFieldItem = SignatureFieldItem(
        state.signatureFields, pickImage, showSignatureDrawDialog, onViewImage, activeSignatureImageState
    )
    // Signature rows use the default span of one cell, so they pair up side by side when the grid
    // has two columns.
    items(state.signatureFields.size) { index -> signatureFieldItem(this, index) }

    item(span = { subtitleSpan(gridColumns) }) {
        PrintSettingSubtitleItem(state)
    }
}

/**
 * One pager page: a vertical grid for the section at the given page index, with 20 dp side padding
 * and 16 dp spacing between cells.
 */
@Composable
private fun PagerScope.PrintSettingPage(
    sectionStates: List<PrintSectionState>, gridColumns: Int,
    pickImage: (PreferenceImageState) -> Unit, showSignatureDrawDialog: MutableState<Boolean>,
    onViewImage: (PreferenceImageState) -> Unit, activeSignatureImageState: MutableState<PreferenceImageState?>, page: Int,
) {
    // Safe to index because the pager's pageCount is sectionStates.size.
    val state = sectionStates[page]
    ScrollLazyVerticalGrid(
        columns = GridCells.Fixed(gridColumns),
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 20.dp),
        contentPadding = PaddingValues(vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        content = remember(
            state, gridColumns, pickImage, showSignatureDrawDialog, onViewImage
        ) {
            {
                // The grid content lambda is remembered, so it is not rebuilt on every
                // recomposition of the page, only when its remember keys change.
                PrintSettingGridContent(state, gridColumns, pickImage, showSignatureDrawDialog, onViewImage, activeSignatureImageState)
            }
        }
    )
}

/**
 * Subtitle field for the section. It is rendered with enabled = false and a maxLength of 1000
 * passed to the field.
 */
@Composable
private fun LazyGridItemScope.PrintSettingSubtitleItem(
    state: PrintSectionState,
) {
    // Both handlers are remembered per section state, so the field receives the same lambdas
    // across recompositions.
    CustomTextField(
        modifier = Modifier
            .fillMaxWidth(),
        label = stringResource(TextKey.subtitle),
        value = state.subtitleField.textField.value,
        leadingIcon = PhosphorIcons.Duotone.Subtitles,
        focusRequester = state.subtitleField.focusRequester,
        error = state.subtitleField.error.value,
        imeAction = ImeAction.Next,
        keyboardType = KeyboardType.Text,
        enabled = false,
        maxLength = 1000,
        onValueChange = remember(state) {
            { value: TextFieldValue -> state.updateSubtitle(value) }
        },
        onClearClick = remember(state) {
            { state.clearSubtitle(state.subtitleField.textField.value) }
        },
    )
}

/**
 * Stacks the tab row above the pager, filling the space the Scaffold leaves after its top bar.
 */
@Composable
private fun PrintSettingPagerBody(
    pagerState: PagerState,
    tabItems: List<TabItem>,
    onTabSelected: (Int) -> Unit,
    sectionStates: List<PrintSectionState>,
    gridColumns: Int,
    pickImage: (PreferenceImageState) -> Unit,
    showSignatureDrawDialog: MutableState<Boolean>,
    onViewImage: (PreferenceImageState) -> Unit,
    activeSignatureImageState: MutableState<PreferenceImageState?>,
    paddingValues: PaddingValues,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The highlighted tab follows the pager's current page, so swiping updates the tabs. A tab
        // click calls onTabSelected, which animates the pager.
        MyTab(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 15.dp, vertical = 10.dp),
            currentTab = pagerState.currentPage,
            tabList = tabItems,
            scrollable = true,
            onClick = onTabSelected
        )
        // weight(1f) gives the pager all the height left below the tabs. Each page builds its own
        // grid for its section.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
        ) { page ->
            PrintSettingPage(
                sectionStates, gridColumns, pickImage, showSignatureDrawDialog,
                onViewImage, activeSignatureImageState, page
            )
        }
    }
}

@Composable
private fun SignatureActionButtonIcon(
    iconSize: Dp,
    icon: ImageVector,
    contentDescription: String,
    contentColor: Color
) {
    Icon(
        imageVector = icon,
        contentDescription = contentDescription,
        modifier = Modifier.size(iconSize),
        tint = contentColor
    )
}

private fun clearSignatureField(field: SignatureFieldState) {
    field.textField.clearField()
}

private fun setSignatureFieldValue(field: SignatureFieldState, value: TextFieldValue) {
    field.textField.textField.value = value
}
