/*
 * Shows and edits the profile of the current business: it loads the business types and the stored
 * business details through SettingsViewModel, fills a form with them, and sends an edit request
 * with an optional cropped logo. OperationBusinessScreen turns the view model's load and save
 * states into plain values and flags and handles what follows a save. OperationBusinessContent
 * owns the field states and fills them once per business id. It also keeps a trimmed snapshot of
 * the loaded values, which feeds the unsaved-changes check, and runs the logo picker, crop dialog
 * and validation. The top-level helpers take those state holders as arguments, so the form data
 * lives only in OperationBusinessContent's remembered state.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.navigation.NavHostController
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.BusinessInformationResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.extentions.Result
import com.garvatia.aino.kmp.ui.utils.handleState
import com.garvatia.aino.kmp.ui.component.OperationFormStateScope
import com.garvatia.aino.kmp.ui.component.formByteArraySaver
import com.garvatia.aino.kmp.ui.component.formStringSaver
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.SettingsViewModel
import kotlinx.serialization.json.Json
import org.koin.compose.koinInject
import org.koin.core.context.loadKoinModules
import org.koin.core.context.unloadKoinModules
import com.garvatia.aino.data.di.sharedBusinessModule
import com.garvatia.aino.platform.PreferencesHelper
import org.koin.compose.viewmodel.koinViewModel
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.EditBusinessRequest
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.PatternFormLayout
import com.garvatia.aino.kmp.ui.component.canSubmitOperationForm
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.CropCompressionOptions
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.CropDialog
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.CropImageResult
import com.garvatia.aino.kmp.ui.screen.dialog.UnsavedChangesDialog
import com.garvatia.aino.kmp.ui.screen.dialog.rememberUnsavedChangesHandler
import com.garvatia.aino.platform.PlatformBackHandler
import io.github.vinceglb.filekit.ImageFormat
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.ui.tooling.preview.Preview
import com.garvatia.aino.data.model.BusinessTypeDataResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.utils.clearField
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.compose.resources.decodeToImageBitmap
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.Check
import com.garvatia.aino.kmp.ui.component.AppBarButton
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import coil3.compose.AsyncImage
import coil3.compose.LocalPlatformContext
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Camera
import com.adamglin.phosphoricons.regular.Image as PhosphorImage
import com.adamglin.phosphoricons.regular.Trash
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.model.ScreenOrientation
import com.garvatia.aino.kmp.ui.screen.dialog.UnsavedChangesHandlerState
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.platform.businessLogo
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Briefcase
import com.garvatia.aino.kmp.ui.component.CustomTextField
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.ui.text.style.TextDirection
import com.adamglin.phosphoricons.duotone.SquaresFour
import com.adamglin.phosphoricons.duotone.TreeStructure
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.adamglin.phosphoricons.duotone.Hash
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.adamglin.phosphoricons.duotone.Flag
import com.adamglin.phosphoricons.duotone.Buildings
import com.adamglin.phosphoricons.duotone.MapTrifold
import com.adamglin.phosphoricons.duotone.MapPin
import com.adamglin.phosphoricons.duotone.Phone
import com.adamglin.phosphoricons.duotone.Link
import com.adamglin.phosphoricons.duotone.NewspaperClipping
import androidx.compose.material3.HorizontalDivider
import com.adamglin.phosphoricons.duotone.Envelope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import com.garvatia.aino.kmp.ui.component.OperationLoadingOverlay
import com.garvatia.aino.kmp.ui.component.isGreaterThan
import com.garvatia.aino.kmp.ui.model.WindowType
import com.garvatia.aino.platform.MyLazyGridScrollbar
import androidx.compose.runtime.saveable.SaverScope
import com.garvatia.aino.kmp.ui.utils.updateText
import com.garvatia.aino.kmp.security.AutoLockBypassManager
import com.garvatia.aino.platform.toCropImageBitmap
import io.github.vinceglb.filekit.FileKit
import io.github.vinceglb.filekit.dialogs.FileKitType
import io.github.vinceglb.filekit.dialogs.openFilePicker
import com.garvatia.aino.utils.AppConfig
import com.garvatia.aino.utils.localJson
import com.adamglin.phosphoricons.duotone.Signpost

@Composable
fun OperationBusinessScreen(
    viewModel: SettingsViewModel = koinViewModel(),
    businessValue: BusinessValue = koinInject(),
    mainNavController: NavHostController = LocalMainNavController.current,
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current
) {
    // The three load and save states are read by delegation, so this composable recomposes
    // whenever the view model replaces one of them.
    val businessTypeState by viewModel.businessTypeData
    val businessInformationState by viewModel.businessInformationData
    val editBusinessState by viewModel.editBusinessData
    // The type list is passed through as it stands; this screen only tracks whether its load is
    // still running.
    val businessTypeList = viewModel.businessTypeList

    // Keyed on the business id, so switching to a different business starts with fresh loading
    // flags and no cached details instead of the previous business's values.
    val isBusinessTypeLoading = remember(businessValue.businessId) { mutableStateOf(false) }
    val isDetailLoading = remember(businessValue.businessId) { mutableStateOf(false) }
    val isSaving = remember(businessValue.businessId) { mutableStateOf(false) }
    // Holds the loaded details that the content form reads as initialBusiness; null while nothing
    // is loaded or after an empty or failed load.
    val businessInformation = remember(businessValue.businessId) { mutableStateOf<BusinessInformationResponse?>(null) }

    // Resolved during composition because the result callbacks below run outside a composable
    // context and cannot look up string resources themselves.
    val updateSuccessString = stringResource(TextKey.business_profile_updated)
    val loadFailedString = stringResource(TextKey.business_load_failed)

    // Runs once when the screen enters composition, before the result effects below read the edit
    // result, so an earlier save is not handled again here.
    remember { viewModel.clearBusinessOperations() }
    // Keyed on Unit, so this runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        // Both requests start together; their results come back through the state holders read at
        // the top of this composable.
        viewModel.loadBusinessTypeData()
        viewModel.loadBusinessInformation()
    }

    // Only the loading flag is driven from this state; no extra callbacks are given for the type
    // list.
    businessTypeState.Result {
        isBusinessTypeLoading.handleState(it)
    }

    // Empty and error results both set the details back to null, so the form's load effect sees no
    // data; only the error case also shows a short snackbar.
    businessInformationState.Result {
        isDetailLoading.handleState(
            it,
            onEmpty = {
                businessInformation.value = null
            },
            onSuccess = { success: State.Success<BusinessInformationResponse?> ->
                businessInformation.value = success.data
            },
            onError = {
                businessInformation.value = null
                mySnackBar.showErrorSnackbar(loadFailedString, duration = StackedSnackbarDuration.Short)
            }
        )
    }

    // A successful save stores the new name for the business's header, clears the operations,
    // confirms with a snackbar and leaves the screen.
    val preferencesHelper: PreferencesHelper = koinInject()
    // Survives recompositions, so the launched preference and module update is not tied to the
    // result block that started it.
    val scope = rememberCoroutineScope()
    // On success the work is ordered: persist the name, rebuild the module, clear the view model
    // operations, show the snackbar, then navigate up.
    editBusinessState.Result {
        isSaving.handleState(
            it,
            onSuccess = {
                scope.launch {
                    // Stores the name the view model recorded for this edit under the
                    // "business_name" preference key.
                    preferencesHelper.setString("business_name", viewModel.editedBusinessName)
                    // The shared business module is unloaded and then loaded again with a copy of
                    // businessValue whose businessName is the edited name. Other fields such as
                    // businessId are kept, so later injections of BusinessValue see the new name.
                    unloadKoinModules(sharedBusinessModule())
                    loadKoinModules(sharedBusinessModule(businessValue.copy(businessName = viewModel.editedBusinessName)))
                }
                viewModel.clearBusinessOperations()
                mySnackBar.showSuccessSnackbar(updateSuccessString, duration = StackedSnackbarDuration.Short)
                mainNavController.navigateUp()
            }
        )
    }

    // The business id is passed as the identity key alongside a fixed screen key, tying the form
    // scope to the business being edited.
    OperationFormStateScope(
        screenKey = "business",
        identityKey = businessValue.businessId,
    ) {
        // Hands the content plain values read from the state holders, so it recomposes when any
        // flag or the loaded details change.
        operationBusinessScreenContent(
            businessTypeList = businessTypeList,
            businessValue = businessValue,
            businessInformation = businessInformation,
            isBusinessTypeLoading = isBusinessTypeLoading,
            isDetailLoading = isDetailLoading,
            isSaving = isSaving,
            mainNavController = mainNavController,
            viewModel = viewModel,
        )
    }
}

// Keeps the loaded form baseline across configuration changes as a JSON string.
private val businessFormSnapshotSaver: Saver<MutableState<BusinessFormSnapshot?>, String> = formStringSaver(
    { state -> Json.encodeToString<BusinessFormSnapshot?>(state.value) },
    { saved -> mutableStateOf(Json.decodeFromString<BusinessFormSnapshot?>(saved)) },
)

// Keeps the cropped image bytes across configuration changes.
private val businessImageByteArraySaver: Saver<MutableState<ByteArray?>, ByteArray> = formByteArraySaver(
    { state -> state.value },
    { saved -> mutableStateOf<ByteArray?>(saved) },
)

/**
 * Renders the editable business form and keeps all of its state: fifteen text fields, the selected
 * type, the logo in several forms and a snapshot of the loaded values. A load effect fills the
 * fields from initialBusiness once per business id and records the baseline. Back navigation
 * compares the form with that baseline before leaving. The check button validates the name, legal
 * name and type in that order and passes the picked image bytes and the built request to onSubmit.
 * The composable does no network work itself; loading and saving are signalled only through its
 * parameters.
 */
@Composable
fun OperationBusinessContent(
    businessTypeItems: SnapshotStateList<SimpleListItem>,
    businessId: Long,
    initialBusiness: BusinessInformationResponse? = null,
    isBusinessTypeLoading: Boolean = false,
    isDetailLoading: Boolean = false,
    isSaving: Boolean = false,
    onBackClick: () -> Unit = {},
    onSubmit: (imageByteArray: ByteArray?, request: EditBusinessRequest) -> Unit = { _, _ -> },
) {
    // Labels and messages are resolved once here and passed down, so the validators and menu
    // items, which are not composable, can use them.
    val businessInformationTitle = stringResource(TextKey.business_profile)
    val choosePhotoLabel = stringResource(TextKey.select_photo)
    val removePhotoLabel = stringResource(TextKey.delete_photo)
    val enterBusinessNameString = stringResource(TextKey.enter_business_name)
    val enterLegalNameString = stringResource(TextKey.enter_legal_name)
    val businessNameMinLengthString =
        stringResource(TextKey.business_name_must_be_longer_than_2_characters)
    val selectBusinessTypeString = stringResource(TextKey.select_business_type)

    // One field state per input; each is handed to its grid item, to the populate and reset
    // helpers, to the baseline and change check, and to the request builder.
    val businessNameTextField = rememberTextField()
    val legalNameTextField = rememberTextField()
    val activityTextField = rememberTextField()
    val nationalIdTextField = rememberTextField()
    val economicCodeTextField = rememberTextField()
    val registrationNumberTextField = rememberTextField()
    val countryTextField = rememberTextField()
    val provinceTextField = rememberTextField()
    val cityTextField = rememberTextField()
    val postalCodeTextField = rememberTextField()
    val addressTextField = rememberTextField()
    val phoneTextField = rememberTextField()
    val faxTextField = rememberTextField()
    val websiteTextField = rememberTextField()
    val emailTextField = rememberTextField()

    // Zero stands for "no type selected"; validateRequiredSelection rejects any id at or below
    // zero, so a form that still holds 0 cannot be submitted.
    val selectedBusinessTypeId = rememberSaveable { mutableStateOf(0L) }
    val selectedBusinessTypeName = rememberSaveable { mutableStateOf("") }
    // An empty string means no error; the dropdown shows any non-empty text as its error message.
    val businessTypeError = rememberSaveable { mutableStateOf("") }
    // The stored image name sent with the request; populateForm copies it from the loaded data,
    // and removing the photo sets it back to 0.
    val currentImageName = rememberSaveable { mutableStateOf(0L) }

    // The raw picked picture that the crop dialog works on; plain remember is enough because it is
    // only needed while the dialog is open.
    val imageBitmap = remember { mutableStateOf<ImageBitmap?>(null) }
    // The cropped preview shown in the header; it is not saveable, so after a configuration change
    // it is rebuilt from imageByteArray by the effect below.
    val imageCrop = remember { mutableStateOf<ImageBitmap?>(null) }
    // The cropped bytes that submit uploads; the custom saver keeps them across configuration
    // changes, and null means no new logo was picked.
    val imageByteArray = rememberSaveable(saver = businessImageByteArraySaver) {
        mutableStateOf<ByteArray?>(null)
    }
    // URL of the stored logo; set only when the loaded image name is positive and cleared once a
    // new crop replaces it or the photo is removed.
    val remoteImageUrl = rememberSaveable { mutableStateOf<String?>(null) }
    // The trimmed values captured right after filling or resetting the form; hasFormChanges
    // compares against it, and while it is null no changes are reported.
    val originalBusinessSnapshot = rememberSaveable(saver = businessFormSnapshotSaver) {
        mutableStateOf<BusinessFormSnapshot?>(null)
    }
    val showCropDialog = remember { mutableStateOf(false) }
    val showChooseMenu = rememberSaveable { mutableStateOf(false) }
    // Records which business the fields were filled from. It is saveable, so after a configuration
    // change the load effect does not overwrite the user's edits with the loaded values again.
    var appliedBusinessLoadKey by rememberSaveable { mutableStateOf<String?>(null) }
    // Shared with the validators, which scroll it to the failing field's item index before
    // requesting focus.
    val lazyListState = rememberLazyGridState()
    val scope = rememberCoroutineScope()

    val onSurfaceColor = MaterialTheme.colorScheme.onSurface
    val errorColor = MaterialTheme.colorScheme.error

    // Rebuilds the preview after recreation, when the bytes survived but the bitmap did not. It
    // skips the decode when a crop result already set imageCrop. Bytes that cannot be decoded
    // leave the preview empty.
    LaunchedEffect(imageByteArray.value) {
        val bytes = imageByteArray.value
        if (bytes != null && imageCrop.value == null) {
            imageCrop.value = bytes.toImageBitmapOrNull()
        }
    }

    // Keyed on both the details and the loading flag, so the form is filled only after loading
    // ends and the details are known.
    LaunchedEffect(initialBusiness, isDetailLoading) {
        // While details are loading the form is left untouched, so a partly arrived state cannot
        // clear or overwrite it.
        if (isDetailLoading) return@LaunchedEffect
        val businessData = initialBusiness
        // The key is "business:" plus the id; for business id 42 it is "business:42", and it is
        // null when no details are loaded.
        val loadedBusinessKey = businessData?.let { "business:$businessId" }
        // Fills the form only when details exist and were not yet applied for this id. For
        // example, with "business:42" already recorded, a fresh copy of business 42 leaves the
        // user's edits in place, while moving to business 43 refills the form.
        if (businessData != null && appliedBusinessLoadKey != loadedBusinessKey) {
            populateForm(
                businessNameTextField = businessNameTextField,
                legalNameTextField = legalNameTextField,
                activityTextField = activityTextField,
                nationalIdTextField = nationalIdTextField,
                economicCodeTextField = economicCodeTextField,
                registrationNumberTextField = registrationNumberTextField,
                countryTextField = countryTextField,
                provinceTextField = provinceTextField,
                cityTextField = cityTextField,
                postalCodeTextField = postalCodeTextField,
                addressTextField = addressTextField,
                phoneTextField = phoneTextField,
                faxTextField = faxTextField,
                websiteTextField = websiteTextField,
                emailTextField = emailTextField,
                selectedBusinessTypeId = selectedBusinessTypeId,
                selectedBusinessTypeName = selectedBusinessTypeName,
                currentImageName = currentImageName,
                remoteImageUrl = remoteImageUrl,
                imageCrop = imageCrop,
                imageBitmap = imageBitmap,
                imageByteArray = imageByteArray,
                businessId = businessId,
                data = businessData,
            )
            // Captured after the fields are filled, so the baseline holds the loaded values in the
            // same trimmed form that hasFormChanges compares with.
            updateBaseline(
                originalBusinessSnapshot = originalBusinessSnapshot,
                currentImageName = currentImageName,
                businessNameTextField = businessNameTextField,
                legalNameTextField = legalNameTextField,
                selectedBusinessTypeId = selectedBusinessTypeId,
                activityTextField = activityTextField,
                nationalIdTextField = nationalIdTextField,
                economicCodeTextField = economicCodeTextField,
                registrationNumberTextField = registrationNumberTextField,
                countryTextField = countryTextField,
                provinceTextField = provinceTextField,
                cityTextField = cityTextField,
                postalCodeTextField = postalCodeTextField,
                addressTextField = addressTextField,
                phoneTextField = phoneTextField,
                faxTextField = faxTextField,
                websiteTextField = websiteTextField,
                emailTextField = emailTextField,
            )
            // Set last, after the fields and the baseline, so the key says the form reflects this
            // business only once both steps are done.
            appliedBusinessLoadKey = loadedBusinessKey
        } else if (businessData == null && originalBusinessSnapshot.value == null) {
            resetForm(
                businessNameTextField = businessNameTextField,
                legalNameTextField = legalNameTextField,
                activityTextField = activityTextField,
                nationalIdTextField = nationalIdTextField,
                economicCodeTextField = economicCodeTextField,
                registrationNumberTextField = registrationNumberTextField,
                countryTextField = countryTextField,
                provinceTextField = provinceTextField,
                cityTextField = cityTextField,
                postalCodeTextField = postalCodeTextField,
                addressTextField = addressTextField,
                phoneTextField = phoneTextField,
                faxTextField = faxTextField,
                websiteTextField = websiteTextField,
                emailTextField = emailTextField,
                selectedBusinessTypeId = selectedBusinessTypeId,
                selectedBusinessTypeName = selectedBusinessTypeName,
                currentImageName = currentImageName,
                remoteImageUrl = remoteImageUrl,
                imageCrop = imageCrop,
                imageBitmap = imageBitmap,
                imageByteArray = imageByteArray,
            )
            // The baseline matches the empty form, so nothing counts as a change until the user
            // types or picks a logo.
            updateBaseline(
                originalBusinessSnapshot = originalBusinessSnapshot,
                currentImageName = currentImageName,
                businessNameTextField = businessNameTextField,
                legalNameTextField = legalNameTextField,
                selectedBusinessTypeId = selectedBusinessTypeId,
                activityTextField = activityTextField,
                nationalIdTextField = nationalIdTextField,
                economicCodeTextField = economicCodeTextField,
                registrationNumberTextField = registrationNumberTextField,
                countryTextField = countryTextField,
                provinceTextField = provinceTextField,
                cityTextField = cityTextField,
                postalCodeTextField = postalCodeTextField,
                addressTextField = addressTextField,
                phoneTextField = phoneTextField,
                faxTextField = faxTextField,
                websiteTextField = websiteTextField,
                emailTextField = emailTextField,
            )
        }
    }

    // The crop result replaces the preview and the upload bytes through
    // operationBusinessContentCropResult; the options ask for JPEG output with the byte, quality
    // and dimension limits given here.
    CropDialog(
        showDialog = showCropDialog,
        imageBitmap = imageBitmap.value,
        compressionOptions = CropCompressionOptions(
            format = ImageFormat.JPEG,
            maxBytes = 300_000,
            quality = 80,
            maxDimension = 1024,
        ),
        onCropResult = { result ->
            operationBusinessContentCropResult(imageBitmap, imageCrop, remoteImageUrl, imageByteArray, result)
        },
    )
    // The menu is closed first, then the picker runs in the composition scope; a picked file
    // becomes the crop source, and the dialog flag is set so the crop dialog opens.
    val onShowFilePicker: () -> Unit = {
        showChooseMenu.value = false
        scope.launch { showFilePicker({ bitmap -> imageBitmap.value = bitmap }, { show -> showCropDialog.value = show }) }
    }

    // Clears every image state and sets the image name to 0, so the header falls back to the
    // default logo and the next request carries image name 0. Against a baseline with a positive
    // image name this counts as a change.
    val onDeleteImage = {
        showChooseMenu.value = false
        imageBitmap.value = null
        imageCrop.value = null
        imageByteArray.value = null
        remoteImageUrl.value = null
        currentImageName.value = 0L
    }

    // Detail loading is required here, so the button stays blocked until initialBusiness is
    // non-null, in addition to whatever the helper decides from the saving and loading flags.
    val canSubmit = canSubmitOperationForm(
        isSaving = isSaving,
        requiresLoadedDetail = true,
        isDetailLoading = isDetailLoading,
        hasLoadedDetail = initialBusiness != null,
    )

    // Kept as a lambda so the handler reads the field values at the moment back is pressed rather
    // than the values from this composition.
    val checkFormChanges = {
        hasFormChanges(
            originalBusinessSnapshot = originalBusinessSnapshot,
            currentImageName = currentImageName,
            imageByteArray = imageByteArray,
            businessNameTextField = businessNameTextField,
            legalNameTextField = legalNameTextField,
            selectedBusinessTypeId = selectedBusinessTypeId,
            activityTextField = activityTextField,
            nationalIdTextField = nationalIdTextField,
            economicCodeTextField = economicCodeTextField,
            registrationNumberTextField = registrationNumberTextField,
            countryTextField = countryTextField,
            provinceTextField = provinceTextField,
            cityTextField = cityTextField,
            postalCodeTextField = postalCodeTextField,
            addressTextField = addressTextField,
            phoneTextField = phoneTextField,
            faxTextField = faxTextField,
            websiteTextField = websiteTextField,
            emailTextField = emailTextField,
        )
    }
    // Leaving without saving calls onBackClick, which the screen wires to navigateUp.
    val unsavedChangesHandler = rememberUnsavedChangesHandler(
        hasChanges = checkFormChanges,
        onExitWithoutSaving = onBackClick,
    )

    // Disabled while the unsaved-changes dialog is visible, so a back press at that point is not
    // routed into handleBackNavigation a second time.
    PlatformBackHandler(enabled = !unsavedChangesHandler.isDialogVisible) {
        unsavedChangesHandler.handleBackNavigation()
    }

    // The layout gets two slots: the app bar with the logo header as topContent, and the
    // scrollable field grid as formContent; both slots share the same field states.
    PatternFormLayout(
        250.dp,
        null,
        300.dp,
        1200.dp,
        700.dp,
        false,
        // The app bar with the logo fills its slot: the side slot (topContent), as in the sign-in screens.
        topContent = {
            PatternCreateAppBar(
                businessInformationTitle = businessInformationTitle,
                unsavedChangesHandler = unsavedChangesHandler,
                onSubmit = onSubmit,
                canSubmit = canSubmit,
                businessNameTextField = businessNameTextField,
                lazyListState = lazyListState,
                coroutineScope = scope,
                enterBusinessNameString = enterBusinessNameString,
                businessNameMinLengthString = businessNameMinLengthString,
                legalNameTextField = legalNameTextField,
                enterLegalNameString = enterLegalNameString,
                selectedBusinessTypeId = selectedBusinessTypeId,
                selectBusinessTypeString = selectBusinessTypeString,
                businessTypeError = businessTypeError,
                imageByteArray = imageByteArray,
                activityTextField = activityTextField,
                nationalIdTextField = nationalIdTextField,
                economicCodeTextField = economicCodeTextField,
                registrationNumberTextField = registrationNumberTextField,
                countryTextField = countryTextField,
                provinceTextField = provinceTextField,
                cityTextField = cityTextField,
                postalCodeTextField = postalCodeTextField,
                addressTextField = addressTextField,
                phoneTextField = phoneTextField,
                faxTextField = faxTextField,
                websiteTextField = websiteTextField,
                emailTextField = emailTextField,
                currentImageName = currentImageName,
                isSaving = isSaving,
                imageCrop = imageCrop,
                remoteImageUrl = remoteImageUrl,
                choosePhotoLabel = choosePhotoLabel,
                removePhotoLabel = removePhotoLabel,
                onSurfaceColor = onSurfaceColor,
                errorColor = errorColor,
                onShowFilePicker = onShowFilePicker,
                onDeleteImage = onDeleteImage,
                showChooseMenu = showChooseMenu,
            )
        },
        formContent = {
            PatternCreateFormContent(
                lazyListState = lazyListState,
                businessNameTextField = businessNameTextField,
                legalNameTextField = legalNameTextField,
                selectedBusinessTypeName = selectedBusinessTypeName,
                businessTypeError = businessTypeError,
                isBusinessTypeLoading = isBusinessTypeLoading,
                selectedBusinessTypeId = selectedBusinessTypeId,
                businessTypeItems = businessTypeItems,
                activityTextField = activityTextField,
                nationalIdTextField = nationalIdTextField,
                economicCodeTextField = economicCodeTextField,
                registrationNumberTextField = registrationNumberTextField,
                countryTextField = countryTextField,
                provinceTextField = provinceTextField,
                cityTextField = cityTextField,
                postalCodeTextField = postalCodeTextField,
                addressTextField = addressTextField,
                phoneTextField = phoneTextField,
                faxTextField = faxTextField,
                websiteTextField = websiteTextField,
                emailTextField = emailTextField,
                isDetailLoading = isDetailLoading,
            )
        },
    )
    // Placed after the layout so the dialog driven by the handler is composed over the form.
    UnsavedChangesDialog(
        state = unsavedChangesHandler,
    )
}

/**
 * Trims every value the same way hasFormChanges and buildBusinessRequest do, so leading or
 * trailing spaces alone never count as a change. The image bytes are not part of the snapshot;
 * hasFormChanges treats any pending bytes as a change on their own.
 */
private fun updateBaseline(
    originalBusinessSnapshot: MutableState<BusinessFormSnapshot?>,
    currentImageName: MutableState<Long>,
    businessNameTextField: FieldStates,
    legalNameTextField: FieldStates,
    selectedBusinessTypeId: MutableState<Long>,
    activityTextField: FieldStates,
    nationalIdTextField: FieldStates,
    economicCodeTextField: FieldStates,
    registrationNumberTextField: FieldStates,
    countryTextField: FieldStates,
    provinceTextField: FieldStates,
    cityTextField: FieldStates,
    postalCodeTextField: FieldStates,
    addressTextField: FieldStates,
    phoneTextField: FieldStates,
    faxTextField: FieldStates,
    websiteTextField: FieldStates,
    emailTextField: FieldStates,
) {
    originalBusinessSnapshot.value = BusinessFormSnapshot(
        currentImageName = currentImageName.value,
        businessName = businessNameTextField.text.trim(),
        legalName = legalNameTextField.text.trim(),
        businessTypeId = selectedBusinessTypeId.value,
        businessSphere = activityTextField.text.trim(),
        nationalId = nationalIdTextField.text.trim(),
        economicCode = economicCodeTextField.text.trim(),
        registrationNumber = registrationNumberTextField.text.trim(),
        country = countryTextField.text.trim(),
        province = provinceTextField.text.trim(),
        city = cityTextField.text.trim(),
        postalCode = postalCodeTextField.text.trim(),
        address = addressTextField.text.trim(),
        phoneNumber = phoneTextField.text.trim(),
        faxNumber = faxTextField.text.trim(),
        website = websiteTextField.text.trim(),
        email = emailTextField.text.trim(),
    )
}

// Compares the current form with the baseline taken when the business was loaded.
private fun hasFormChanges(
    originalBusinessSnapshot: MutableState<BusinessFormSnapshot?>,
    currentImageName: MutableState<Long>,
    imageByteArray: MutableState<ByteArray?>,
    businessNameTextField: FieldStates,
    legalNameTextField: FieldStates,
    selectedBusinessTypeId: MutableState<Long>,
    activityTextField: FieldStates,
    nationalIdTextField: FieldStates,
    economicCodeTextField: FieldStates,
    registrationNumberTextField: FieldStates,
    countryTextField: FieldStates,
    provinceTextField: FieldStates,
    cityTextField: FieldStates,
    postalCodeTextField: FieldStates,
    addressTextField: FieldStates,
    phoneTextField: FieldStates,
    faxTextField: FieldStates,
    websiteTextField: FieldStates,
    emailTextField: FieldStates
): Boolean {
    // Without a baseline the form has not been filled or reset yet, so there is nothing to compare
    // and back navigation is not held up.
    val baseline = originalBusinessSnapshot.value ?: return false
    // True as soon as one comparison differs. For example, a baseline name "Acme" and a field
    // holding " Acme " compare equal after trimming, while "Acme Co" differs. Any non-null image
    // bytes also count, even if they match the stored logo.
    return baseline.currentImageName != currentImageName.value ||
        imageByteArray.value != null ||
        baseline.businessName != businessNameTextField.text.trim() ||
        baseline.legalName != legalNameTextField.text.trim() ||
        baseline.businessTypeId != selectedBusinessTypeId.value ||
        baseline.businessSphere != activityTextField.text.trim() ||
        baseline.nationalId != nationalIdTextField.text.trim() ||
        baseline.economicCode != economicCodeTextField.text.trim() ||
        baseline.registrationNumber != registrationNumberTextField.text.trim() ||
        baseline.country != countryTextField.text.trim() ||
        baseline.province != provinceTextField.text.trim() ||
        baseline.city != cityTextField.text.trim() ||
        baseline.postalCode != postalCodeTextField.text.trim() ||
        baseline.address != addressTextField.text.trim() ||
        baseline.phoneNumber != phoneTextField.text.trim() ||
        baseline.faxNumber != faxTextField.text.trim() ||
        baseline.website != websiteTextField.text.trim() ||
        baseline.email != emailTextField.text.trim()
}

/**
 * Serializable, so the saver can keep it as a JSON string in saved state; businessSphere holds the
 * activity field's text.
 */
@Serializable
private data class BusinessFormSnapshot(
    val currentImageName: Long,
    val businessName: String,
    val legalName: String,
    val businessTypeId: Long,
    val businessSphere: String,
    val nationalId: String,
    val economicCode: String,
    val registrationNumber: String,
    val country: String,
    val province: String,
    val city: String,
    val postalCode: String,
    val address: String,
    val phoneNumber: String,
    val faxNumber: String,
    val website: String,
    val email: String,
)

// Returns null when the bytes cannot be decoded as an image.
private fun ByteArray.toImageBitmapOrNull(): ImageBitmap? {
    /**
     * Catches any decode failure, so corrupt or non-image bytes give null instead of throwing
     * inside the effect that calls this.
     */
    return runCatching { decodeToImageBitmap() }.getOrNull()
}

/**
 * Checks the business name in two steps. Blank text after trimming gets the "enter name" message;
 * otherwise fewer than three characters get the minimum-length message. "  Ab  " trims to "Ab",
 * length 2, and fails; "Abc" passes and clears the error. On failure the grid scrolls to item 0,
 * the name field, and then requests focus.
 */
private fun validateName(
    businessNameTextField: FieldStates,
    lazyGridState: LazyGridState,
    coroutineScope: CoroutineScope,
    enterBusinessNameMessage: String,
    businessNameMinLengthMessage: String,
): Boolean {
    // Trimming first means text made only of spaces counts as blank, not as short text.
    return if (businessNameTextField.textField.value.text.trim().isBlank()) {
        businessNameTextField.error.value = enterBusinessNameMessage
        coroutineScope.launch {
            // The scroll comes before the focus request in the same coroutine, so the field's item
            // is brought into the grid before it is asked to take focus.
            lazyGridState.scrollToItem(0)
            businessNameTextField.focusRequester.requestFocus()
        }
        false
    } else if (businessNameTextField.textField.value.text.trim().length < 3) {
        // As in the blank case, focus is requested after the scroll to the first grid item.
        businessNameTextField.error.value = businessNameMinLengthMessage
        coroutineScope.launch {
            lazyGridState.scrollToItem(0)
            businessNameTextField.focusRequester.requestFocus()
        }
        false
    } else {
        // A valid name clears any earlier message, so an error does not stay after the user
        // corrects the text.
        businessNameTextField.error.value = ""
        true
    }
}

/**
 * Generic required-text check: blank text after trimming sets the given message, scrolls to
 * itemIndex and then focuses the field. itemIndex has to match the field's position among the grid
 * items; submitForm passes 1 for the legal name.
 */
private fun validateRequiredTextField(
    field: FieldStates,
    lazyGridState: LazyGridState,
    coroutineScope: CoroutineScope,
    requiredFieldMessage: String,
    itemIndex: Int,
): Boolean {
    return if (field.textField.value.text.trim().isBlank()) {
        field.error.value = requiredFieldMessage
        coroutineScope.launch {
            lazyGridState.scrollToItem(itemIndex)
            field.focusRequester.requestFocus()
        }
        false
    } else {
        field.error.value = ""
        true
    }
}

/**
 * A selection check for ids where anything at or below zero means "none". The message goes out
 * through onError because the error lives outside FieldStates. The grid is scrolled to the item
 * but no focus is requested.
 */
private fun validateRequiredSelection(
    selectedId: Long,
    lazyGridState: LazyGridState,
    coroutineScope: CoroutineScope,
    requiredFieldMessage: String,
    itemIndex: Int,
    onError: (String) -> Unit,
): Boolean {
    return if (selectedId <= 0L) {
        // The same callback is given "" on success, which clears the message once a type is
        // chosen.
        onError(requiredFieldMessage)
        coroutineScope.launch {
            lazyGridState.scrollToItem(itemIndex)
        }
        false
    } else {
        onError("")
        true
    }
}

/**
 * With an empty type list, business id 0 and no details, the content does not load anything and
 * shows the empty reset form.
 */
@Preview
@Composable
private fun OperationBusinessPreview() {
    AinoTheme {
        OperationBusinessContent(businessTypeItems = remember { mutableStateListOf() }, businessId = 0L)
    }
}

private fun businessTypeStateOf(
    businessTypeState: androidx.compose.runtime.MutableState<State<BusinessTypeDataResponse>>,
): State<BusinessTypeDataResponse> = businessTypeState.value

private fun businessInformationStateOf(
    businessInformationState: androidx.compose.runtime.MutableState<State<BusinessInformationResponse>>,
): State<BusinessInformationResponse> = businessInformationState.value

private fun editBusinessStateOf(
    editBusinessState: androidx.compose.runtime.MutableState<State<String>>,
): State<String> = editBusinessState.value

private fun appliedBusinessLoadKeyOf(appliedBusinessLoadKey: MutableState<String>): String =
    appliedBusinessLoadKey.value

private fun setAppliedBusinessLoadKey(appliedBusinessLoadKey: MutableState<String>, value: String) {
    appliedBusinessLoadKey.value = value
}

/**
 * Builds the request from the trimmed field texts. The province field is sent as area and the
 * activity field as activity. The image name is the one currently held: the loaded name, or 0
 * after the photo was removed.
 */
private fun buildBusinessRequest(
    businessNameTextField: FieldStates,
    legalNameTextField: FieldStates,
    selectedBusinessTypeId: MutableState<Long>,
    activityTextField: FieldStates,
    nationalIdTextField: FieldStates,
    economicCodeTextField: FieldStates,
    registrationNumberTextField: FieldStates,
    countryTextField: FieldStates,
    provinceTextField: FieldStates,
    cityTextField: FieldStates,
    postalCodeTextField: FieldStates,
    addressTextField: FieldStates,
    phoneTextField: FieldStates,
    faxTextField: FieldStates,
    websiteTextField: FieldStates,
    emailTextField: FieldStates,
    currentImageName: MutableState<Long>,
): EditBusinessRequest {
    return EditBusinessRequest(
        name = businessNameTextField.textField.value.text.trim(),
        legalName = legalNameTextField.textField.value.text.trim(),
        businessType = selectedBusinessTypeId.value,
        activity = activityTextField.textField.value.text.trim(),
        nationalId = nationalIdTextField.textField.value.text.trim(),
        economicCode = economicCodeTextField.textField.value.text.trim(),
        registrationNumber = registrationNumberTextField.textField.value.text.trim(),
        country = countryTextField.textField.value.text.trim(),
        area = provinceTextField.textField.value.text.trim(),
        city = cityTextField.textField.value.text.trim(),
        postalCode = postalCodeTextField.textField.value.text.trim(),
        phone = phoneTextField.textField.value.text.trim(),
        fax = faxTextField.textField.value.text.trim(),
        address = addressTextField.textField.value.text.trim(),
        website = websiteTextField.textField.value.text.trim(),
        email = emailTextField.textField.value.text.trim(),
        imageName = currentImageName.value
    )
}

/**
 * Puts every field, the selected type and all image states back to empty or zero; the load effect
 * uses it when there are no details and no baseline.
 */
private fun resetForm(
    businessNameTextField: FieldStates,
    legalNameTextField: FieldStates,
    activityTextField: FieldStates,
    nationalIdTextField: FieldStates,
    economicCodeTextField: FieldStates,
    registrationNumberTextField: FieldStates,
    countryTextField: FieldStates,
    provinceTextField: FieldStates,
    cityTextField: FieldStates,
    postalCodeTextField: FieldStates,
    addressTextField: FieldStates,
    phoneTextField: FieldStates,
    faxTextField: FieldStates,
    websiteTextField: FieldStates,
    emailTextField: FieldStates,
    selectedBusinessTypeId: MutableState<Long>,
    selectedBusinessTypeName: MutableState<String>,
    currentImageName: MutableState<Long>,
    remoteImageUrl: MutableState<String?>,
    imageCrop: MutableState<ImageBitmap?>,
    imageBitmap: MutableState<ImageBitmap?>,
    imageByteArray: MutableState<ByteArray?>,
) {
    clearField(businessNameTextField)
    clearField(legalNameTextField)
    clearField(activityTextField)
    clearField(nationalIdTextField)
    clearField(economicCodeTextField)
    clearField(registrationNumberTextField)
    clearField(countryTextField)
    clearField(provinceTextField)
    clearField(cityTextField)
    clearField(postalCodeTextField)
    clearField(addressTextField)
    clearField(phoneTextField)
    clearField(faxTextField)
    clearField(websiteTextField)
    clearField(emailTextField)
    selectedBusinessTypeId.value = 0L
    selectedBusinessTypeName.value = ""
    currentImageName.value = 0L
    remoteImageUrl.value = null
    imageCrop.value = null
    imageBitmap.value = null
    imageByteArray.value = null
}

// App bar check button; a click validates and submits the business form.
@Composable
private fun OperationBusinessAppBarButton(
    onSubmit: (
        image: ByteArray?,
        newBusiness: EditBusinessRequest,
    ) -> Unit,
    canSubmit: Boolean,
    businessNameTextField: FieldStates,
    lazyListState: LazyGridState,
    coroutineScope: CoroutineScope,
    enterBusinessNameString: String,
    businessNameMinLengthString: String,
    legalNameTextField: FieldStates,
    enterLegalNameString: String,
    selectedBusinessTypeId: MutableState<Long>,
    selectBusinessTypeString: String,
    businessTypeError: MutableState<String>,
    imageByteArray: MutableState<ByteArray?>,
    activityTextField: FieldStates,
    nationalIdTextField: FieldStates,
    economicCodeTextField: FieldStates,
    registrationNumberTextField: FieldStates,
    countryTextField: FieldStates,
    provinceTextField: FieldStates,
    cityTextField: FieldStates,
    postalCodeTextField: FieldStates,
    addressTextField: FieldStates,
    phoneTextField: FieldStates,
    faxTextField: FieldStates,
    websiteTextField: FieldStates,
    emailTextField: FieldStates,
    currentImageName: MutableState<Long>,
    isSaving: Boolean,
) {
    // The click lambda is remembered with every value it captures as a key, so it is rebuilt when
    // canSubmit or any state holder changes; otherwise a click could act on an outdated canSubmit.
    AppBarButton(
        icon = PhosphorIcons.Bold.Check,
        iconSize = 18.dp,
        onClick = remember(
            canSubmit,
            businessNameTextField,
            lazyListState,
            coroutineScope,
            enterBusinessNameString,
            businessNameMinLengthString,
            legalNameTextField,
            enterLegalNameString,
            selectedBusinessTypeId,
            selectBusinessTypeString,
            businessTypeError,
            onSubmit,
            imageByteArray,
            activityTextField,
            nationalIdTextField,
            economicCodeTextField,
            registrationNumberTextField,
            countryTextField,
            provinceTextField,
            cityTextField,
            postalCodeTextField,
            addressTextField,
            phoneTextField,
            faxTextField,
            websiteTextField,
            emailTextField,
            currentImageName,
        ) {
            {
                // submitForm checks canSubmit again itself, so a click that gets through while the
                // button is disabled still does nothing.
                submitForm(
                    canSubmit,
                    businessNameTextField,
                    lazyListState,
                    coroutineScope,
                    enterBusinessNameString,
                    businessNameMinLengthString,
                    legalNameTextField,
                    enterLegalNameString,
                    selectedBusinessTypeId,
                    selectBusinessTypeString,
                    onSubmit,
                    imageByteArray,
                    businessTypeError,
                    activityTextField,
                    nationalIdTextField,
                    economicCodeTextField,
                    registrationNumberTextField,
                    countryTextField,
                    provinceTextField,
                    cityTextField,
                    postalCodeTextField,
                    addressTextField,
                    phoneTextField,
                    faxTextField,
                    websiteTextField,
                    emailTextField,
                    currentImageName,
                )
            }
        },
        isLoading = isSaving,
        enabled = canSubmit,
    )
}

/**
 * Body of the business content: the top bar, the business logo with its
 * choose/remove pop-up menu and the button that opens it.
 */
@Composable
private fun ColumnScope.PatternCreateAppBar(
    businessInformationTitle: String,
    unsavedChangesHandler: UnsavedChangesHandlerState,
    onSubmit: (ByteArray?, EditBusinessRequest) -> Unit,
    canSubmit: Boolean,
    businessNameTextField: FieldStates,
    lazyListState: LazyGridState,
    coroutineScope: CoroutineScope,
    enterBusinessNameString: String,
    businessNameMinLengthString: String,
    legalNameTextField: FieldStates,
    enterLegalNameString: String,
    selectedBusinessTypeId: MutableState<Long>,
    selectBusinessTypeString: String,
    businessTypeError: MutableState<String>,
    imageByteArray: MutableState<ByteArray?>,
    activityTextField: FieldStates,
    nationalIdTextField: FieldStates,
    economicCodeTextField: FieldStates,
    registrationNumberTextField: FieldStates,
    countryTextField: FieldStates,
    provinceTextField: FieldStates,
    cityTextField: FieldStates,
    postalCodeTextField: FieldStates,
    addressTextField: FieldStates,
    phoneTextField: FieldStates,
    faxTextField: FieldStates,
    websiteTextField: FieldStates,
    emailTextField: FieldStates,
    currentImageName: MutableState<Long>,
    isSaving: Boolean,
    imageCrop: MutableState<ImageBitmap?>,
    remoteImageUrl: MutableState<String?>,
    choosePhotoLabel: String,
    removePhotoLabel: String,
    onSurfaceColor: Color,
    errorColor: Color,
    onShowFilePicker: () -> Unit,
    onDeleteImage: () -> Unit,
    showChooseMenu: MutableState<Boolean>,
) {
    // The app bar and the logo header share one box filling the side slot; the header column is
    // centred in it.
    Box(modifier = Modifier.fillMaxSize()) {
        // Back from the app bar goes through the unsaved-changes handler, the same path as the
        // system back handler.
        AppBar(
            title = businessInformationTitle,
            showBackButton = true,
            showMoreButton = true,
            onBackClick = {
                unsavedChangesHandler.handleBackNavigation()
            }
        ) {
            // The check button sits in the app bar's action slot and receives every state it needs
            // to validate and build the request.
            OperationBusinessAppBarButton(
                onSubmit,
                canSubmit,
                businessNameTextField,
                lazyListState,
                coroutineScope,
                enterBusinessNameString,
                businessNameMinLengthString,
                legalNameTextField,
                enterLegalNameString,
                selectedBusinessTypeId,
                selectBusinessTypeString,
                businessTypeError,
                imageByteArray,
                activityTextField,
                nationalIdTextField,
                economicCodeTextField,
                registrationNumberTextField,
                countryTextField,
                provinceTextField,
                cityTextField,
                postalCodeTextField,
                addressTextField,
                phoneTextField,
                faxTextField,
                websiteTextField,
                emailTextField,
                currentImageName,
                isSaving,
            )
        }

        // In portrait a 40 dp spacer sits above the logo; other orientations place it directly in
        // the centred column.
        Column(modifier = Modifier.fillMaxWidth().align(Alignment.Center)) {
            if (LocalWindowSize.current.screenOrientation == ScreenOrientation.PORTRAIT) {
                Spacer(Modifier.height(40.dp))
            }
            Box(modifier = Modifier.align(Alignment.CenterHorizontally)) {
                // The header picks the logo in this order: a fresh crop from memory, then the
                // stored logo by URL, then the default business logo.
                if (imageCrop.value != null) {
                    Image(
                        bitmap = imageCrop.value!!,
                        contentDescription = null,
                        modifier = Modifier
                            .size(120.dp)
                            .clip(CircleShape)
                            .border(4.dp, MaterialTheme.colorScheme.primary, CircleShape)
                    )
                } else if (remoteImageUrl.value != null) {
                    // Loads the stored logo with a crossfade; the default logo shows both while
                    // loading and if the request fails.
                    AsyncImage(
                        model = ImageRequest.Builder(LocalPlatformContext.current)
                            .data(remoteImageUrl.value)
                            .crossfade(true)
                            .build(),
                        contentDescription = null,
                        modifier = Modifier
                            .size(120.dp)
                            .clip(CircleShape)
                            .border(4.dp, MaterialTheme.colorScheme.primary, CircleShape),
                        placeholder = businessLogo,
                        error = businessLogo,
                    )
                } else {
                    Image(
                        painter = businessLogo,
                        contentDescription = null,
                        modifier = Modifier
                            .size(120.dp)
                            .clip(CircleShape)
                            .border(4.dp, MaterialTheme.colorScheme.primary, CircleShape)
                    )
                }

                // Rebuilt only when one of the two labels or colors changes; the callbacks
                // captured here are the ones from the composition that built the list.
                val menuItems = remember(choosePhotoLabel, removePhotoLabel, onSurfaceColor, errorColor) {
                    // Ids 1 and 2 identify the choose and remove entries; the remove entry uses
                    // the error color for both colors passed to it.
                    mutableStateListOf(
                        PopUpMenuItem(
                            1,
                            PopUpItem.CHOOSE_PHOTO,
                            choosePhotoLabel,
                            PhosphorIcons.Regular.PhosphorImage,
                            onSurfaceColor,
                            onSurfaceColor,
                            action = { onShowFilePicker() }
                        ),
                        PopUpMenuItem(
                            2,
                            PopUpItem.REMOVE_PHOTO,
                            removePhotoLabel,
                            PhosphorIcons.Regular.Trash,
                            errorColor,
                            errorColor,
                            action = { onDeleteImage() }
                        ),
                    )
                }

                // The camera button and its pop-up menu are aligned to the bottom-start corner of
                // the logo box, so the menu opens from the button.
                Box(modifier = Modifier.align(Alignment.BottomStart)) {
                    Button(
                        // Without any image the picker opens directly, otherwise the menu is shown
                        onClick = remember(remoteImageUrl, showChooseMenu) {
                            {
                                // Reads the current image states at click time; the remembered
                                // lambda holds the state objects, not their values, so its keys do
                                // not need to change.
                                if (imageCrop.value == null && remoteImageUrl.value == null) {
                                    onShowFilePicker()
                                } else {
                                    showChooseMenu.value = true
                                }
                            }
                        },
                        modifier = Modifier
                            .size(30.dp)
                            .clip(CircleShape)
                            .pointerHoverIcon(PointerIcon.Hand),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MaterialTheme.colorScheme.primary,
                            disabledContainerColor = MaterialTheme.colorScheme.primary
                        ),
                        contentPadding = PaddingValues(0.dp),
                    ) {
                        Icon(
                            imageVector = PhosphorIcons.Regular.Camera,
                            contentDescription = null,
                        )
                    }
                    // The menu is visible while showChooseMenu is true; dismissing it sets the
                    // flag back to false, and each menu action also closes it.
                    MyPopupMenu(
                        menuItems,
                        showChooseMenu.value,
                        { showChooseMenu.value = false }
                    )
                }
            }
        }
    }
}

// Business name and legal name text fields shown as lazy grid items of the operation business screen.
@Composable
private fun LazyGridItemScope.businessNameItem(businessNameTextField: FieldStates) {
    // Business name input capped at 40 characters; typing or clearing removes any validation
    // message, so an error does not stay on text the user is changing.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.business_name),
        value = businessNameTextField.textField.value,
        leadingIcon = PhosphorIcons.Duotone.Briefcase,
        focusRequester = businessNameTextField.focusRequester,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        maxLength = 40,
        error = businessNameTextField.error.value,
        // Clearing keeps the selection and composition of the current value
        onClearClick = remember(businessNameTextField) {
            {
                // The text is emptied with copy, keeping the other parts of the current value.
                businessNameTextField.textField.value = businessNameTextField.textField.value.copy(text = "")
                businessNameTextField.error.value = ""
            }
        },
        onValueChange = remember(businessNameTextField) {
            { value: TextFieldValue ->
                businessNameTextField.textField.value = value
                // Clearing the error on each edit means a message set by validateName is removed
                // as soon as the user types.
                businessNameTextField.error.value = ""
            }
        }
    )
}

/**
 * Legal name input capped at 50 characters; like the name field, any change removes the message
 * that validateRequiredTextField set.
 */
@Composable
private fun LazyGridItemScope.legalNameItem(legalNameTextField: FieldStates) {
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.legal_name),
        value = legalNameTextField.textField.value,
        leadingIcon = PhosphorIcons.Duotone.Briefcase,
        focusRequester = legalNameTextField.focusRequester,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        maxLength = 50,
        error = legalNameTextField.error.value,
        // Clearing keeps the selection and composition of the current value
        onClearClick = remember(legalNameTextField) {
            {
                // The text is emptied with copy, keeping the other parts of the current value.
                legalNameTextField.textField.value = legalNameTextField.textField.value.copy(text = "")
                legalNameTextField.error.value = ""
            }
        },
        onValueChange = remember(legalNameTextField) {
            { value: TextFieldValue ->
                legalNameTextField.textField.value = value
                // Removes the "enter legal name" message as soon as the user edits the field.
                legalNameTextField.error.value = ""
            }
        }
    )
}

/**
 * Adds the type dropdown as its own grid item, the third in the grid, which is index 2 and the
 * index submitForm scrolls to when no type is chosen.
 */
private fun LazyGridScope.businessTypeItem(
    selectedBusinessTypeName: MutableState<String>,
    businessTypeError: MutableState<String>,
    isBusinessTypeLoading: Boolean,
    selectedBusinessTypeId: MutableState<Long>,
    businessTypeItems: SnapshotStateList<SimpleListItem>,
) = item {
    // Selecting an item stores its id and name and clears the error; a null id is stored as 0,
    // which validation treats as no selection. Removing the selection resets the id to 0 and the
    // name to empty.
    CustomDropdownMenuBox(
        modifier = Modifier.fillMaxWidth(),
        selectedItemName = selectedBusinessTypeName.value,
        label = stringResource(TextKey.business_type),
        leadingIcon = PhosphorIcons.Duotone.SquaresFour,
        errorMessage = businessTypeError.value,
        isLoading = isBusinessTypeLoading,
        onItemSelected = { id, name, _, _, _ ->
            selectedBusinessTypeId.value = id ?: 0L
            selectedBusinessTypeName.value = name
            businessTypeError.value = ""
        },
        onRemoveSelectedItem = {
            selectedBusinessTypeId.value = 0
            selectedBusinessTypeName.value = ""
            businessTypeError.value = ""
        },
        items = businessTypeItems,
        selectedItemId = selectedBusinessTypeId.value
    )
}

/**
 * Business activity input, the fourth grid item; unlike the name fields, an edit here does not
 * touch the field's error text.
 */
private fun LazyGridScope.activityItem(activityTextField: FieldStates) = item {
    // Input is capped through maxLength = 30, and the Next action moves focus on to the
    // following field.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.activity_field),
        value = activityTextField.textField.value,
        leadingIcon = PhosphorIcons.Duotone.TreeStructure,
        focusRequester = activityTextField.focusRequester,
        maxLength = 30,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        error = activityTextField.error.value,
        // Empties the text while keeping the current selection and composition
        onClearClick = { activityTextField.textField.value = activityTextField.textField.value.copy(text = "") },
        onValueChange = { activityTextField.textField.value = it }
    )
}


/**
 * National id input with the phone keyboard and a 20-character cap; both callbacks are remembered
 * per field state, so they are not recreated on each recomposition.
 */
fun LazyGridScope.nationalIdItem(
    nationalIdTextField: FieldStates
) {
    item {
        CustomTextField(
            modifier = Modifier
                .fillMaxWidth(),
            label = stringResource(TextKey.national_id),
            value = nationalIdTextField.textField.value,
            leadingIcon = PhosphorIcons.Duotone.Hash,
            focusRequester = nationalIdTextField.focusRequester,
            keyboardType = KeyboardType.Phone,
            imeAction = ImeAction.Next,
            error = nationalIdTextField.error.value,
            onClearClick = remember(nationalIdTextField) {
                {
                    // Empties the text, keeping selection and composition
                    nationalIdTextField.textField.value = nationalIdTextField.textField.value.copy(text = "")
                }
            },
            onValueChange = remember(nationalIdTextField) {
                { it: TextFieldValue ->
                    nationalIdTextField.textField.value = it
                }
            },
            maxLength = 20
        )
    }
}

/**
 * Economic code input, set up the same way as the national id with the phone keyboard and a
 * 20-character cap.
 */
fun LazyGridScope.economicCodeItem(
    economicCodeTextField: FieldStates,
) {
    item {
        CustomTextField(
            modifier = Modifier
                .fillMaxWidth(),
            label = stringResource(TextKey.economic_code),
            value = economicCodeTextField.textField.value,
            leadingIcon = PhosphorIcons.Duotone.Hash,
            focusRequester = economicCodeTextField.focusRequester,
            keyboardType = KeyboardType.Phone,
            imeAction = ImeAction.Next,
            error = economicCodeTextField.error.value,
            onClearClick = remember(economicCodeTextField) {
                {
                    // Empties the text, keeping selection and composition
                    economicCodeTextField.textField.value = economicCodeTextField.textField.value.copy(text = "")
                }
            },
            onValueChange = remember(economicCodeTextField) {
                { it: TextFieldValue ->
                    economicCodeTextField.textField.value = it
                }
            },
            maxLength = 20
        )
    }
}

private fun LazyGridScope.registrationNumberItem(
    registrationNumberTextField: FieldStates,
) {
    item {
        CustomTextField(
            modifier = Modifier
                .fillMaxWidth(),
            value = registrationNumberTextField.textField.value,
            focusRequester = registrationNumberTextField.focusRequester,
            error = registrationNumberTextField.error.value,
            onClearClick = remember(registrationNumberTextField) {
                {
                    // Empties the text, keeping selection and composition
                    registrationNumberTextField.textField.value = registrationNumberTextField.textField.value.copy(text = "")
                }
            },
            onValueChange = remember(registrationNumberTextField) {
                { it: TextFieldValue ->
                    registrationNumberTextField.textField.value = it
                }
            }
        )
    }
}

// Grid item for the registration number text field.
@Composable
private fun LazyGridItemScope.RegistrationNumberItem(
    registrationNumberTextField: FieldStates
) {
    // The registration number input normalises each edit: spaces are removed and Persian or
    // Arabic-Indic digits become ASCII digits, so "۱۲ ۳" is stored as "123". The selection is
    // taken from the incoming value. No clear action is passed.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.registration_number),
        value = registrationNumberTextField.textField.value,
        leadingIcon = PhosphorIcons.Duotone.Hash,
        focusRequester = registrationNumberTextField.focusRequester,
        error = registrationNumberTextField.error.value,
        keyboardType = KeyboardType.Phone,
        imeAction = ImeAction.Next,
        maxLength = 20,
        onValueChange = {
            registrationNumberTextField.textField.value = it.copy(
                text = it.text.replace(" ", "").convertFarsiDigitsToLatinDigits(),
                selection = it.selection,
            )
        }
    )
}

// Span covering the given number of grid columns.
private fun LazyGridItemSpanScope.OperationBusinessItemSpan(
    value: Int
): GridItemSpan {
    // Builds a span of the given number of columns; the grid passes its column count, so the item
    // covers a full row.
    return GridItemSpan(value)
}

// Grid item for the country text field.
@Composable
private fun LazyGridItemScope.CountryItem(
    countryTextField: FieldStates
) {
    // Country input capped at 50 characters; the let blocks only give the state a local name
    // inside the two callbacks.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.country),
        value = countryTextField.textField.value,
        leadingIcon = PhosphorIcons.Duotone.Flag,
        focusRequester = countryTextField.focusRequester,
        error = countryTextField.error.value,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        maxLength = 50,
        onClearClick = countryTextField.let { textField ->
            { textField.textField.value = textField.textField.value.copy(text = "") }
        },
        onValueChange = countryTextField.let { textField ->
            { textField.textField.value = it }
        }
    )
}

// Province and city entries of the operation business settings grid.
// Each entry builds its labelled text field from the shared field state,
// with the icon, label, error text and input behaviour.
private fun LazyGridScope.provinceItem(
    provinceTextField: FieldStates
) {
    // Province input capped at 50 characters, with its icon in the trailing position rather than
    // the leading one.
    item {
        CustomTextField(
            keyboardType = KeyboardType.Text,
            value = provinceTextField.textField.value,
            modifier = Modifier.fillMaxWidth(),
            label = stringResource(TextKey.province),
            maxLength = 50,
            focusRequester = provinceTextField.focusRequester,
            imeAction = ImeAction.Next,
            trailingIcon = PhosphorIcons.Duotone.MapTrifold,
            onValueChange = { provinceTextField.textField.value = it },
            onClearClick = { provinceTextField.textField.value = provinceTextField.textField.value.copy(text = "") },
            error = provinceTextField.error.value
        )
    }
}

private fun LazyGridScope.cityItem(
    cityTextField: FieldStates
) {
    item {
        // City input capped at 50 characters, with a trailing icon like the province field.
        CustomTextField(
            keyboardType = KeyboardType.Text,
            value = cityTextField.textField.value,
            modifier = Modifier.fillMaxWidth(),
            label = stringResource(TextKey.city),
            maxLength = 50,
            focusRequester = cityTextField.focusRequester,
            imeAction = ImeAction.Next,
            trailingIcon = PhosphorIcons.Duotone.Buildings,
            onValueChange = { cityTextField.textField.value = it },
            onClearClick = { cityTextField.textField.value = cityTextField.textField.value.copy(text = "") },
            error = cityTextField.error.value
        )
    }
}

@Composable
private fun LazyGridItemScope.addressFieldItem(addressTextField: FieldStates) {
    // The address field is the only multi-line input, capped at 150 characters; its grid item
    // spans all columns.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.address),
        value = addressTextField.textField.value,
        leadingIcon = PhosphorIcons.Duotone.MapPin,
        focusRequester = addressTextField.focusRequester,
        error = addressTextField.error.value,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        singleLine = false,
        maxLength = 150,
        onClearClick = {
            clearAddress(addressTextField, addressTextField.textField.value)
        },
        onValueChange = {
            updateAddress(addressTextField, it)
        },
    )
}

/**
 * Used for the full-width items in the grid: the address and one of the dividers.
 */
private fun LazyGridItemSpanScope.itemSpan(count: Int): GridItemSpan {
    return GridItemSpan(count)
}

// Empties the text while keeping the selection and composition of the current value.
private fun phoneFieldClear(phoneTextField: FieldStates, it: TextFieldValue) {
    // Reads the field's own current value; the passed value is not used.
    phoneTextField.textField.value = phoneTextField.textField.value.copy(text = "")
}

/**
 * Stores the edited value as given, with no filtering.
 */
private fun phoneFieldUpdate(phoneTextField: FieldStates, it: TextFieldValue) {
    phoneTextField.textField.value = it
}

@Composable
private fun LazyGridItemScope.phoneFieldItem(phoneTextField: FieldStates) {
    // Phone input with the phone keyboard, capped at 15 characters.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.phone),
        value = phoneTextField.textField.value,
        leadingIcon = PhosphorIcons.Duotone.Phone,
        focusRequester = phoneTextField.focusRequester,
        error = phoneTextField.error.value,
        keyboardType = KeyboardType.Phone,
        imeAction = ImeAction.Next,
        maxLength = 15,
        onClearClick = {
            phoneFieldClear(phoneTextField, phoneTextField.textField.value)
        },
        onValueChange = {
            phoneFieldUpdate(phoneTextField, it)
        },
    )
}

// Fax and website text field items of the business settings grid, with the
// input change handlers they pass to the shared custom text field.
@Composable
private fun LazyGridItemScope.faxTextFieldItem(faxTextField: FieldStates) {
    // Fax input, also capped at 15 characters with the phone keyboard; both callbacks are
    // remembered per field state.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.fax),
        value = faxTextField.textField.value,
        leadingIcon = PhosphorIcons.Duotone.NewspaperClipping,
        focusRequester = faxTextField.focusRequester,
        error = faxTextField.error.value,
        keyboardType = KeyboardType.Phone,
        imeAction = ImeAction.Next,
        maxLength = 15,
        // Clearing empties the text but keeps the current selection and composition.
        onClearClick = remember(faxTextField) {
            { faxTextField.textField.value = faxTextField.textField.value.copy(text = "") }
        },
        onValueChange = remember(faxTextField) {
            { input -> faxTextField.textField.value = input }
        }
    )
}

@Composable
private fun LazyGridItemScope.websiteTextFieldItem(websiteTextField: FieldStates) {
    // Website input with the URI keyboard, capped at 200 characters.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.website),
        value = websiteTextField.textField.value,
        leadingIcon = PhosphorIcons.Duotone.Link,
        focusRequester = websiteTextField.focusRequester,
        error = websiteTextField.error.value,
        keyboardType = KeyboardType.Uri,
        imeAction = ImeAction.Next,
        maxLength = 200,
        // Clearing empties the text but keeps the current selection and composition.
        onClearClick = remember(websiteTextField) {
            { websiteTextField.textField.value = websiteTextField.textField.value.copy(text = "") }
        },
        onValueChange = remember(websiteTextField) {
            { input -> websiteTextField.textField.value = input }
        }
    )
}

/**
 * Email is the last field, so its keyboard action is Done instead of Next; the item scope is
 * passed in and applied with with.
 */
@Composable
private fun emailItem(
    emailTextField: FieldStates,
    scope: LazyGridItemScope
) = with(scope) {
    CustomTextField(
        focusRequester = emailTextField.focusRequester,
        modifier = Modifier.fillMaxWidth(),
        value = emailTextField.textField.value,
        label = stringResource(TextKey.email),
        maxLength = 100,
        leadingIcon = PhosphorIcons.Duotone.Envelope,
        error = emailTextField.error.value,
        keyboardType = KeyboardType.Email,
        imeAction = ImeAction.Done,
        onClearClick = { emailTextField.textField.value = emailTextField.textField.value.copy(text = "") },
        onValueChange = { emailTextField.textField.value = it },
    )
}

// Adds every business form field to the grid; full-width span items separate the field groups.
private fun LazyGridScope.addOperationBusinessItems(
    businessNameTextField: FieldStates,
    legalNameTextField: FieldStates,
    selectedBusinessTypeName: MutableState<String>,
    businessTypeError: MutableState<String>,
    isBusinessTypeLoading: Boolean,
    selectedBusinessTypeId: MutableState<Long>,
    businessTypeItems: SnapshotStateList<SimpleListItem>,
    activityTextField: FieldStates,
    count: Int,
    nationalIdTextField: FieldStates,
    economicCodeTextField: FieldStates,
    registrationNumberTextField: FieldStates,
    countryTextField: FieldStates,
    provinceTextField: FieldStates,
    cityTextField: FieldStates,
    postalCodeTextField: FieldStates,
    addressTextField: FieldStates,
    phoneTextField: FieldStates,
    faxTextField: FieldStates,
    websiteTextField: FieldStates,
    emailTextField: FieldStates
) {
    // The order of these items is relied on by submitForm, which scrolls to index 0 for the name,
    // 1 for the legal name and 2 for the type. Inserting an item before them means updating those
    // indices.
    item { businessNameItem(businessNameTextField) }
    item { legalNameItem(legalNameTextField) }
        // businessTypeItem adds its own grid item, so it is not wrapped in item like the entries
        // around it.
        businessTypeItem(
            selectedBusinessTypeName,
            businessTypeError,
            isBusinessTypeLoading,
            selectedBusinessTypeId,
            businessTypeItems,
        )
    activityItem(activityTextField)
    // Each divider spans count columns, so with two columns it fills a whole row and the next
    // group starts on a new row.
    item(span = { itemSpan(count, this) }) { HorizontalDivider() }
    nationalIdItem(nationalIdTextField)
    economicCodeItem(economicCodeTextField)
    item { RegistrationNumberItem(registrationNumberTextField) }
    item(span = { OperationBusinessItemSpan(count) }) { HorizontalDivider() }
    item { CountryItem(countryTextField) }
    provinceItem(provinceTextField)
    cityItem(cityTextField)
    // The item scope is passed to postalCodeItem explicitly instead of being used as a receiver.
    item { postalCodeItem(postalCodeTextField, this) }
    // Spanning every column gives the multi-line address a full row even in the two-column layout.
    item(span = { itemSpan(count) }) { addressFieldItem(addressTextField) }
    item(span = { itemSpan(count) }) { HorizontalDivider() }
    item { phoneFieldItem(phoneTextField) }
    item { faxTextFieldItem(faxTextField) }
    item { websiteTextFieldItem(websiteTextField) }
    item { emailItem(emailTextField, this) }
}

// Lazy grid of business fields inside a box, with a scrollbar and a loading overlay.
@Composable
private fun ColumnScope.PatternCreateFormContent(
    lazyListState: LazyGridState,
    businessNameTextField: FieldStates,
    legalNameTextField: FieldStates,
    selectedBusinessTypeName: MutableState<String>,
    businessTypeError: MutableState<String>,
    isBusinessTypeLoading: Boolean,
    selectedBusinessTypeId: MutableState<Long>,
    businessTypeItems: SnapshotStateList<SimpleListItem>,
    activityTextField: FieldStates,
    nationalIdTextField: FieldStates,
    economicCodeTextField: FieldStates,
    registrationNumberTextField: FieldStates,
    countryTextField: FieldStates,
    provinceTextField: FieldStates,
    cityTextField: FieldStates,
    postalCodeTextField: FieldStates,
    addressTextField: FieldStates,
    phoneTextField: FieldStates,
    faxTextField: FieldStates,
    websiteTextField: FieldStates,
    emailTextField: FieldStates,
    isDetailLoading: Boolean
) {
    Box(modifier = Modifier.fillMaxSize()) {
        val windowSize = LocalWindowSize.current
        val isLandscape = windowSize.screenOrientation == ScreenOrientation.LANDSCAPE
        // Two columns only on wide landscape screens
        val widthToCenterScreen = isLandscape && windowSize.width.isGreaterThan(WindowType.XL)
        // One column unless the screen is landscape and wider than the XL window type; the same
        // count sets the divider spans.
        val count = if (widthToCenterScreen) 2 else 1
        // Two columns get 40 dp horizontal padding and one column gets 20 dp; items are spaced 15
        // dp apart in both directions.
        LazyVerticalGrid(
            columns = GridCells.Fixed(count),
            modifier = Modifier.fillMaxSize(),
            state = lazyListState,
            contentPadding = PaddingValues(
                horizontal = if (count == 2) 40.dp else 20.dp,
                vertical = 10.dp
            ),
            verticalArrangement = Arrangement.spacedBy(15.dp),
            horizontalArrangement = Arrangement.spacedBy(15.dp)
        ) {
            // The grid state passed above is the one the validators scroll, so index-based
            // scrolling targets these items.
            addOperationBusinessItems(
                businessNameTextField,
                legalNameTextField,
                selectedBusinessTypeName,
                businessTypeError,
                isBusinessTypeLoading,
                selectedBusinessTypeId,
                businessTypeItems,
                activityTextField,
                count,
                nationalIdTextField,
                economicCodeTextField,
                registrationNumberTextField,
                countryTextField,
                provinceTextField,
                cityTextField,
                postalCodeTextField,
                addressTextField,
                phoneTextField,
                faxTextField,
                websiteTextField,
                emailTextField,
            )
        }
        // The scrollbar follows the grid's own state and sits at the centre-end of the box.
        MyLazyGridScrollbar(state = lazyListState, modifier = Modifier.align(Alignment.CenterEnd))
        // Drawn last, so while details are loading it lies over the grid and the scrollbar.
        OperationLoadingOverlay(isLoading = isDetailLoading)
    }
}

private fun setBusinessTypeError(businessTypeError: MutableState<String>, error: String) {
    businessTypeError.value = error
}

/**
 * Copies the loaded details into the form: each text field, the type id and name, and the image
 * name. It builds the stored logo's URL only for a positive image name; for business id 7 and
 * image name 3 the URL ends in "user/business_image?business_id=7&image=3". The local crop, source
 * bitmap and bytes are cleared, so the header shows the stored logo.
 */
private fun populateForm(businessNameTextField : FieldStates, legalNameTextField : FieldStates, activityTextField : FieldStates, nationalIdTextField : FieldStates, economicCodeTextField : FieldStates, registrationNumberTextField : FieldStates, countryTextField : FieldStates, provinceTextField : FieldStates, cityTextField : FieldStates, postalCodeTextField : FieldStates, addressTextField : FieldStates, phoneTextField : FieldStates, faxTextField : FieldStates, websiteTextField : FieldStates, emailTextField : FieldStates, selectedBusinessTypeId : MutableState<Long>, selectedBusinessTypeName : MutableState<String>, currentImageName : MutableState<Long>, remoteImageUrl : MutableState<String?>,imageCrop : MutableState<ImageBitmap?>, imageBitmap : MutableState<ImageBitmap?>, imageByteArray : MutableState<ByteArray?>, businessId:Long, data : BusinessInformationResponse){
    updateText(businessNameTextField, data.name)
    updateText(legalNameTextField, data.legalName)
    updateText(activityTextField, data.activity)
    updateText(nationalIdTextField, data.nationalId)
    updateText(economicCodeTextField, data.economicCode)
    updateText(registrationNumberTextField, data.registrationNumber)
    updateText(countryTextField, data.country)
    updateText(provinceTextField, data.area)
    updateText(cityTextField, data.city)
    updateText(postalCodeTextField, data.postalCode)
    updateText(addressTextField, data.address)
    updateText(phoneTextField, data.phone)
    updateText(faxTextField, data.fax)
    updateText(websiteTextField, data.website)
    updateText(emailTextField, data.email)

    // The type id and display name both come from the loaded data, so the dropdown shows the
    // stored type without looking it up in the type list.
    selectedBusinessTypeId.value = data.businessType
    selectedBusinessTypeName.value = data.businessTypeName
    currentImageName.value = data.imageName
    // Only a positive image name refers to a stored business image.
    remoteImageUrl.value = data.imageName.takeIf { it > 0 }?.let { imageNameValue ->
        "${AppConfig.API_URL}user/business_image" +
                "?business_id=${businessId}&image=$imageNameValue"
    }
    // Clearing the local image states makes the remote URL the one the header shows, because the
    // header prefers imageCrop when it is set.
    imageCrop.value = null
    imageBitmap.value = null
    imageByteArray.value = null
}

/**
 * Runs the checks in a fixed order and stops at the first failure: the canSubmit gate, the
 * business name, the legal name, then the type. Only one field shows a new error and gets the
 * scroll per click. When all pass, onSubmit gets the current image bytes, null if no new logo was
 * cropped, and the built request.
 */
private fun submitForm(canSubmit: Boolean, businessNameTextField: FieldStates, lazyListState: LazyGridState, coroutineScope: CoroutineScope, enterBusinessNameString: String, businessNameMinLengthString: String, legalNameTextField: FieldStates, enterLegalNameString: String, selectedBusinessTypeId: MutableState<Long>, selectBusinessTypeString: String, onSubmit: ( ByteArray?, EditBusinessRequest) -> Unit, imageByteArray: MutableState<ByteArray?>, businessTypeError: MutableState<String>, activityTextField: FieldStates, nationalIdTextField: FieldStates, economicCodeTextField: FieldStates, registrationNumberTextField: FieldStates, countryTextField: FieldStates, provinceTextField: FieldStates, cityTextField: FieldStates, postalCodeTextField: FieldStates, addressTextField: FieldStates, phoneTextField: FieldStates, faxTextField: FieldStates, websiteTextField: FieldStates, emailTextField: FieldStates, currentImageName: MutableState<Long>){
    // Returns quietly with no messages while submitting is not allowed.
    if (!canSubmit) return
    if (!validateName(
            businessNameTextField,
            lazyListState,
            coroutineScope,
            enterBusinessNameString,
            businessNameMinLengthString
        )
    ) return
    // Index 1 is the legal name's grid position, right after the business name.
    if (!validateRequiredTextField(
            legalNameTextField,
            lazyListState,
            coroutineScope,
            enterLegalNameString,
            1
        )
    ) return

    // Index 2 is the type dropdown's grid position; the message goes into businessTypeError
    // because the dropdown has no FieldStates.
    if (!validateRequiredSelection(
            selectedId = selectedBusinessTypeId.value,
            lazyGridState = lazyListState,
            coroutineScope = coroutineScope,
            requiredFieldMessage = selectBusinessTypeString,
            itemIndex = 2,
            onError = { error -> businessTypeError.value = error }
        )
    ) return

    onSubmit(
        imageByteArray.value,
        buildBusinessRequest(
            businessNameTextField = businessNameTextField,
            legalNameTextField = legalNameTextField,
            selectedBusinessTypeId = selectedBusinessTypeId,
            activityTextField = activityTextField,
            nationalIdTextField = nationalIdTextField,
            economicCodeTextField = economicCodeTextField,
            registrationNumberTextField = registrationNumberTextField,
            countryTextField = countryTextField,
            provinceTextField = provinceTextField,
            cityTextField = cityTextField,
            postalCodeTextField = postalCodeTextField,
            addressTextField = addressTextField,
            phoneTextField = phoneTextField,
            faxTextField = faxTextField,
            websiteTextField = websiteTextField,
            emailTextField = emailTextField,
            currentImageName = currentImageName,
        )
    )
}


// An empty string stands for "no snapshot" in saved state.
private fun SaverScope.businessFormSnapshotToString(state: MutableState<BusinessFormSnapshot?>): String =
    state.value?.let { localJson.encodeToString(BusinessFormSnapshot.serializer(), it) }.orEmpty()

private fun businessFormSnapshotFromString(value: String): MutableState<BusinessFormSnapshot?> =
    mutableStateOf(
        value.takeIf { it.isNotBlank() }?.let {
            runCatching { localJson.decodeFromString(BusinessFormSnapshot.serializer(), it) }.getOrNull()
        }
    )

// An empty array stands for "no image selected" in saved state.
private fun SaverScope.businessImageToBytes(state: MutableState<ByteArray?>): ByteArray = state.value ?: byteArrayOf()

private fun businessImageFromBytes(value: ByteArray): MutableState<ByteArray?> =
    mutableStateOf(value.takeIf { it.isNotEmpty() })

/**
 * Forwards the edit to the view model; the outcome comes back through editBusinessData, which
 * OperationBusinessScreen handles.
 */
private fun submitBusinessEdit(viewModel: SettingsViewModel, image: ByteArray?, request: EditBusinessRequest) {
    viewModel.editBusiness(image, request)
}

@Composable
private fun operationBusinessScreenContent(businessTypeList: SnapshotStateList<SimpleListItem>, businessValue: BusinessValue, businessInformation: MutableState<BusinessInformationResponse?> , isBusinessTypeLoading: MutableState<Boolean>, isDetailLoading: MutableState<Boolean>, isSaving: MutableState<Boolean>, mainNavController: NavHostController, viewModel: SettingsViewModel): Unit {
    // Unwraps each state holder into a value for the content; back goes straight to navigateUp,
    // since the unsaved-changes handler decides beforehand whether to call it.
    OperationBusinessContent(
        businessTypeItems = businessTypeList,
        businessId = businessValue.businessId,
        initialBusiness = businessInformation.value,
        isBusinessTypeLoading = isBusinessTypeLoading.value,
        isDetailLoading = isDetailLoading.value,
        isSaving = isSaving.value,
        onBackClick = { mainNavController.navigateUp() },
        onSubmit = { image, request -> submitBusinessEdit(viewModel, image, request) },
    )
}

private fun operationBusinessContentIgnoreRequest(bytes: ByteArray?, request: EditBusinessRequest) {}

/**
 * Applies a crop result: the source bitmap is dropped, the crop becomes the preview, and the
 * remote URL is cleared so the crop is shown. The bytes become what submit uploads and what saved
 * state keeps. The stored image name is left as it was.
 */
private fun operationBusinessContentCropResult(imageBitmap: MutableState<ImageBitmap?>, imageCrop: MutableState<ImageBitmap?>, remoteImageUrl: MutableState<String?>, imageByteArray: MutableState<ByteArray?> , result: CropImageResult): Unit {
    imageBitmap.value = null
    imageCrop.value = result.bitmap
    remoteImageUrl.value = null
    imageByteArray.value = result.bytes
}

@Composable
private fun postalCodeItem(postalCodeTextField: FieldStates, scope: LazyGridItemScope) {
    // Postal code input with the phone keyboard, capped at 10 characters.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        value = postalCodeTextField.textField.value,
        onValueChange = { postalCodeTextField.textField.value = it },
        focusRequester = postalCodeTextField.focusRequester,
        leadingIcon = PhosphorIcons.Duotone.Signpost,
        keyboardType = KeyboardType.Phone,
        imeAction = ImeAction.Next,
        label = stringResource(TextKey.postal_code),
        maxLength = 10,
        onClearClick = {
            postalCodeTextField.textField.value = postalCodeTextField.textField.value.copy(text = "")
        },
        error = postalCodeTextField.error.value
    )
}

private fun itemSpan(count: Int, scope: LazyGridItemSpanScope): GridItemSpan = GridItemSpan(count)

// Clears the address field, keeping the rest of the given value.
private fun clearAddress(addressTextField: FieldStates, value: TextFieldValue) {
    // Reads the field's own current value; the passed value is not used.
    addressTextField.textField.value = addressTextField.textField.value.copy(text = "")
}

private fun updateAddress(addressTextField: FieldStates, value: TextFieldValue) {
    // Stores the edited address as given.
    addressTextField.textField.value = value
}

/**
 * Delegates to the FieldStates member of the same name; resetForm calls it once per text field.
 */
private fun clearField(field: FieldStates) = field.clearField()

/**
 * Delegates to the FieldStates member of the same name; populateForm calls it with each loaded
 * string.
 */
private fun updateText(field: FieldStates, text: String) = field.updateText(text)

// Opens the image picker; a picked file becomes the bitmap to crop, and the crop dialog opens.
private suspend fun showFilePicker(onImageBitmap: (ImageBitmap) -> Unit, onShowCropDialog: (Boolean) -> Unit) {
    // beginBypass is called before the picker opens, and the finally block pairs it with endBypass
    // even when the picker throws or the coroutine is cancelled.
    AutoLockBypassManager.beginBypass()
    try {
        // A dismissed picker gives null, so nothing changes and the crop dialog stays closed.
        FileKit.openFilePicker(type = FileKitType.Image)?.let { file ->
            onImageBitmap(file.toCropImageBitmap())
            // The dialog flag is set only after the picked file has been turned into the bitmap,
            // so the dialog opens with the picture already in place.
            onShowCropDialog(true)
        }
    } finally {
        AutoLockBypassManager.endBypass()
    }
}

// Persian and Arabic-Indic digits become ASCII digits.
private fun String.convertFarsiDigitsToLatinDigits(): String = map { char ->
    when (char) {
        in '۰'..'۹' -> '0' + (char - '۰')
        in '٠'..'٩' -> '0' + (char - '٠')
        else -> char
    }
}.joinToString("")
