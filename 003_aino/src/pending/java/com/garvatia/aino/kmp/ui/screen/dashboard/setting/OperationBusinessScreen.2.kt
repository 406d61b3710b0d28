package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.BusinessInformationResponse
import com.garvatia.aino.data.model.EditBusinessRequest
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.PatternFormLayout
import com.garvatia.aino.kmp.ui.component.canSubmitOperationForm
import com.garvatia.aino.kmp.ui.component.formByteArraySaver
import com.garvatia.aino.kmp.ui.component.formStringSaver
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.CropCompressionOptions
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.CropDialog
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.CropImageResult
import com.garvatia.aino.kmp.ui.screen.dialog.UnsavedChangesDialog
import com.garvatia.aino.kmp.ui.screen.dialog.rememberUnsavedChangesHandler
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.platform.PlatformBackHandler
import io.github.vinceglb.filekit.ImageFormat
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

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

@Composable
fun OperationBusinessContent(
    businessTypeItems: SnapshotStateList<SimpleListItem>,
    businessId: Long,
    initialBusiness: BusinessInformationResponse? = null,
    isBusinessTypeLoading: Boolean = false,
    isDetailLoading: Boolean = false,
    isSaving: Boolean = false,
    onBackClick: () -> Unit = {},
    onSubmit: (imageByteArray: ByteArray, request: EditBusinessRequest) -> Unit = { _, _ -> },
) {
    // Labels are resolved here once and passed down, so child composables receive plain strings.
    val businessInformationTitle = stringResource(TextKey.business_profile)
    val choosePhotoLabel = stringResource(TextKey.select_photo)
    val removePhotoLabel = stringResource(TextKey.delete_photo)
    val enterBusinessNameString = stringResource(TextKey.enter_business_name)
    val enterLegalNameString = stringResource(TextKey.enter_legal_name)
    val businessNameMinLengthString =
        stringResource(TextKey.business_name_must_be_longer_than_2_characters)
    val selectBusinessTypeString = stringResource(TextKey.select_business_type)

    // Each field has its own remembered state. The same instances must reach populateForm,
    // resetForm, updateBaseline and hasFormChanges, or the change check compares the wrong fields.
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

    // Starts at 0L until a type is chosen or populated. Both this id and the name are saveable, so
    // the selection survives configuration changes.
    val selectedBusinessTypeId = rememberSaveable { mutableStateOf(0L) }
    val selectedBusinessTypeName = rememberSaveable { mutableStateOf("") }
    val businessTypeError = rememberSaveable { mutableStateOf("") }
    // 0L is also the value onDeleteImage writes when the picture is removed.
    val currentImageName = rememberSaveable { mutableStateOf(0L) }

    // Bitmaps are not saveable. The source bitmap and the crop preview are lost on configuration
    // change, and only imageByteArray survives.
    val imageBitmap = remember { mutableStateOf<ImageBitmap?>(null) }
    val imageCrop = remember { mutableStateOf<ImageBitmap?>(null) }
    val imageByteArray = rememberSaveable(saver = businessImageByteArraySaver) {
        mutableStateOf<ByteArray?>(null)
    }
    // The server image address. It is cleared whenever a local crop or a delete replaces the
    // picture.
    val remoteImageUrl = rememberSaveable { mutableStateOf<String?>(null) }
    // Starts null, which makes hasFormChanges report no changes until a load or reset sets it.
    val originalBusinessSnapshot = rememberSaveable(saver = businessFormSnapshotSaver) {
        mutableStateOf<BusinessFormSnapshot?>(null)
    }
    // Not saveable, because the source bitmap the dialog crops does not survive a configuration
    // change either.
    val showCropDialog = remember { mutableStateOf(false) }
    val showChooseMenu = rememberSaveable { mutableStateOf(false) }
    // Holds "business:<id>" once a business has been applied. It stays null while nothing is
    // loaded.
    var appliedBusinessLoadKey by rememberSaveable { mutableStateOf<String?>(null) }
    val lazyListState = rememberLazyGridState()
    val scope = rememberCoroutineScope()

    val onSurfaceColor = MaterialTheme.colorScheme.onSurface
    val errorColor = MaterialTheme.colorScheme.error

    // imageCrop is plain remembered state and is lost on configuration change, while the bytes are
    // saved. This rebuilds the preview from the restored bytes. It only runs while imageCrop is
    // null, so it never overwrites a bitmap just set by the crop dialog.
    LaunchedEffect(imageByteArray.value) {
        val bytes = imageByteArray.value
        if (bytes != null && imageCrop.value == null) {
            imageCrop.value = bytes.toImageBitmapOrNull()
        }
    }

    // Keyed on the detail data and its loading flag, so the form is filled once loading finishes,
    // not from stale data while a reload is running.
    LaunchedEffect(initialBusiness, isDetailLoading) {
        if (isDetailLoading) return@LaunchedEffect
        val businessData = initialBusiness
        // The key is only non-null when data is present. Storing it in saveable state means a
        // configuration change or recomposition with the same business does not re-populate the
        // form and wipe the user's edits.
        val loadedBusinessKey = businessData?.let { "business:$businessId" }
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
                business = businessData,
            )
            // The baseline is taken after populateForm, so it holds the loaded values and the
            // freshly filled form compares as unchanged.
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
            // Marks this business id as applied. A different businessId yields a new key, and the
            // form is filled again.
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
            // Gives the empty form a baseline, so hasFormChanges can report edits even when no
            // business was supplied.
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

    // The crop output is requested as JPEG, with at most 300,000 bytes, quality 80 and a largest
    // side of 1024 px.
    CropDialog(
        open = showCropDialog,
        bitmap = imageBitmap.value,
        options = CropCompressionOptions(
            format = ImageFormat.JPEG,
            maxBytes = 300_000,
            preferredQuality = 80,
            maxDim = 1024,
        ),
        onResult = { result ->
            imageBitmap.value = null
            when (result) {
                is CropImageResult.Success -> {
                    // The source bitmap has already been cleared above. On success, the crop
                    // replaces both the preview and the remote image. On error, the previous image
                    // state stays untouched.
                    imageCrop.value = result.bitmap
                    // Clearing the remote URL keeps the old server image from being shown in place
                    // of the new crop.
                    remoteImageUrl.value = null
                    imageByteArray.value = result.byteArray
                }

                is CropImageResult.Error -> {}
            }
        },
    )
    // The menu is closed before the picker opens. The picker hands back the source bitmap and then
    // opens the crop dialog through these two setters.
    val onShowFilePicker = {
        showChooseMenu.value = false
        scope.launch { showFilePicker({ imageBitmap.value = it }, { showCropDialog.value = it }) }
    }

    // Clears every image source. Setting currentImageName to 0L makes a removal show up as a
    // change when the loaded business had an image name.
    val onDeleteImage = {
        showChooseMenu.value = false
        imageBitmap.value = null
        imageCrop.value = null
        imageByteArray.value = null
        remoteImageUrl.value = null
        currentImageName.value = 0L
    }

    // Submitting stays blocked while saving, while details load, and whenever initialBusiness is
    // null.
    val canSubmit = canSubmitOperationForm(
        isSaving = isSaving,
        showImagePlaceholder = true,
        isLoadingInfo = isDetailLoading,
        hasRequiredLoadedData = initialBusiness != null,
    )

    // A lambda, so every back attempt reads the current field values instead of a value captured
    // at composition.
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
    // Back is routed through this handler, so leaving with changes shows the dialog first and
    // otherwise calls onBackClick directly.
    val unsavedChangesHandler = rememberUnsavedChangesHandler(
        hasChanges = checkFormChanges,
        onExit = onBackClick,
    )

    // Disabled while the dialog is visible, so a back press then does not call
    // handleBackNavigation a second time.
    PlatformBackHandler(enabled = !unsavedChangesHandler.isDialogVisible) {
        unsavedChangesHandler.handleBackNavigation()
    }

    PatternFormLayout(
        250.dp,
        null,
        300.dp,
        1200.dp,
        700.dp,
        false,
        appBarContent = {
            PatternCreateAppBar(
                businessInformationTitle = businessInformationTitle,
                unsavedChangesHandler = unsavedChangesHandler,
                onSubmit = onSubmit,
                canSubmit = canSubmit,
                businessNameTextField = businessNameTextField,
                lazyListState = lazyListState,
                scope = scope,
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
    UnsavedChangesDialog(
        handlerState = unsavedChangesHandler,
    )
}

/**
 * Records the current trimmed field values as the "unchanged" reference for hasFormChanges. It
 * must be called after the fields have been filled or reset.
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
    // Values are trimmed here and in hasFormChanges, so whitespace-only edits do not count as
    // changes. Both sides must trim the same way, or a loaded value with spaces would always look
    // edited.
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
    // With no baseline yet, nothing counts as changed, so a back press before the business has
    // loaded (or been reset) exits without the unsaved-changes dialog.
    val baseline = originalBusinessSnapshot.value ?: return false
    // Any non-null cropped bytes count as a change, even if the picture looks the same. The
    // baseline stores only currentImageName, not image bytes, so a freshly cropped image can't be
    // matched against it.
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
 * Serialized to JSON by businessFormSnapshotSaver so the baseline survives configuration changes.
 * A field added here also needs a line in updateBaseline and hasFormChanges, or edits to it will
 * never count as changes.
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
