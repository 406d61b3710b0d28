package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.SaverScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.ImageBitmap
import androidx.navigation.NavHostController
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.BusinessInformationResponse
import com.garvatia.aino.data.model.EditBusinessRequest
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.CropImageResult
import com.garvatia.aino.kmp.ui.utils.updateText
import com.garvatia.aino.kmp.ui.viewmodel.SettingsViewModel
import com.garvatia.aino.utils.AppConfig
import com.garvatia.aino.utils.localJson
import kotlinx.coroutines.CoroutineScope

private fun populateForm(businessNameTextField : FieldStates, legalNameTextField : FieldStates, activityTextField : FieldStates, nationalIdTextField : FieldStates, economicCodeTextField : FieldStates, registrationNumberTextField : FieldStates, countryTextField : FieldStates, provinceTextField : FieldStates, cityTextField : FieldStates, postalCodeTextField : FieldStates, addressTextField : FieldStates, phoneTextField : FieldStates, faxTextField : FieldStates, websiteTextField : FieldStates, emailTextField : FieldStates, selectedBusinessTypeId : MutableState<Long>, selectedBusinessTypeName : MutableState<String?>, currentImageName : MutableState<Long>, remoteImageUrl : MutableState<String?>,imageCrop : MutableState<ImageBitmap?>, imageBitmap : MutableState<ImageBitmap?>, imageByteArray : MutableState<ByteArray?>, businessId:Long, data : BusinessInformationResponse){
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

    selectedBusinessTypeId.value = data.businessType
    selectedBusinessTypeName.value = data.businessTypeName
    // Kept separately from the request fields so hasFormChanges can compare it with the baseline's
    // imageName on its own.
    currentImageName.value = data.imageName
    // Only a positive image name refers to a stored business image.
    remoteImageUrl.value = data.imageName.takeIf { it > 0 }?.let { imageNameValue ->
        "${AppConfig.API_URL}user/business_image" +
                "?business_id=${businessId}&image=$imageNameValue"
    }
    // Clear any locally picked or cropped image so that reloaded server data is shown. This also
    // leaves no pending upload, so the new-image check in hasFormChanges is false after a reload.
    imageCrop.value = null
    imageBitmap.value = null
    imageByteArray.value = null
}

private fun submitForm(canSubmit: Boolean, businessNameTextField: FieldStates, lazyListState: LazyGridState, coroutineScope: CoroutineScope, enterBusinessNameString: String, businessNameMinLengthString: String, legalNameTextField: FieldStates, enterLegalNameString: String, selectedBusinessTypeId: MutableState<Long>, selectBusinessTypeString: String, onSubmit: ( ByteArray?, EditBusinessRequest) -> Unit, imageByteArray: MutableState<ByteArray?>, businessTypeError: MutableState<String>, activityTextField: FieldStates, nationalIdTextField: FieldStates, economicCodeTextField: FieldStates, registrationNumberTextField: FieldStates, countryTextField: FieldStates, provinceTextField: FieldStates, cityTextField: FieldStates, postalCodeTextField: FieldStates, addressTextField: FieldStates, phoneTextField: FieldStates, faxTextField: FieldStates, websiteTextField: FieldStates, emailTextField: FieldStates, currentImageName: MutableState<Long>){
    // Stops here before any validation, so no field errors are shown while submitting is not
    // allowed.
    if (!canSubmit) return
    // Checks run in form order and stop at the first failure, so only one field is scrolled to and
    // marked at a time.
    if (!validateName(
            businessNameTextField,
            lazyListState,
            coroutineScope,
            enterBusinessNameString,
            businessNameMinLengthString
        )
    ) return
    // Legal name only has to be non-empty (minimum length 1).
    if (!validateRequiredTextField(
            legalNameTextField,
            lazyListState,
            coroutineScope,
            enterLegalNameString,
            1
        )
    ) return

    // Item index 2 is the grid position to scroll to when no business type is chosen. The error
    // text goes to businessTypeError, not to a FieldStates.
    if (!validateRequiredSelection(
            selectedId = selectedBusinessTypeId.value,
            lazyGridState = lazyListState,
            coroutineScope = coroutineScope,
            requiredFieldString = selectBusinessTypeString,
            itemIndex = 2,
            onErrorChange = { businessTypeError.value = it }
        )
    ) return

    // The image is null when none was picked. The request carries currentImageName, so an
    // unchanged image keeps its stored name.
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

private fun hasFormChanges(originalBusinessSnapshot: MutableState<BusinessFormSnapshot?>, currentImageName: MutableState<Long>, imageByteArray: MutableState<ByteArray?>, businessNameTextField: FieldStates, legalNameTextField: FieldStates, selectedBusinessTypeId: MutableState<Long>, activityTextField: FieldStates, nationalIdTextField: FieldStates, economicCodeTextField: FieldStates, registrationNumberTextField: FieldStates, countryTextField: FieldStates, provinceTextField: FieldStates, cityTextField: FieldStates, postalCodeTextField: FieldStates, addressTextField: FieldStates, phoneTextField: FieldStates, faxTextField: FieldStates, websiteTextField: FieldStates, emailTextField: FieldStates): Boolean {
    // With no baseline snapshot yet (still loading or not restored), the form never counts as
    // changed.
    val baseline = originalBusinessSnapshot.value ?: return false

    val currentRequest = buildBusinessRequest(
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

    // The form is rebuilt into a request the same way submitForm builds it, so the check and the
    // submit see the same values.
    val hasDataChange = currentRequest != baseline.request
    val hasImageChange = currentImageName.value != baseline.imageName
    // Any picked image counts as a change, even if it matches the stored one, because bytes are
    // not compared.
    val hasNewImageSelection = imageByteArray.value != null

    return hasDataChange || hasImageChange || hasNewImageSelection
}

// An empty string stands for "no snapshot" in saved state.
private fun SaverScope.businessFormSnapshotToString(state: MutableState<BusinessFormSnapshot?>): String =
    state.value?.let { localJson.encodeToString(BusinessFormSnapshot.serializer(), it) }.orEmpty()

private fun businessFormSnapshotFromString(value: String): MutableState<BusinessFormSnapshot?> =
    mutableStateOf(
        value.takeIf { it.isNotBlank() }?.let {
            // A snapshot that fails to decode is dropped as null rather than thrown. The restored
            // screen then has no baseline until the data is loaded again.
            runCatching { localJson.decodeFromString(BusinessFormSnapshot.serializer(), it) }.getOrNull()
        }
    )

// An empty array stands for "no image selected" in saved state.
private fun SaverScope.businessImageToBytes(state: MutableState<ByteArray?>): ByteArray = state.value ?: byteArrayOf()

/**
 * An empty array from saved state is read back as no selection, matching businessImageToBytes.
 */
private fun businessImageFromBytes(value: ByteArray): MutableState<ByteArray?> =
    mutableStateOf(value.takeIf { it.isNotEmpty() })

private fun submitBusinessEdit(viewModel: SettingsViewModel, image: ByteArray?, request: EditBusinessRequest) {
    viewModel.editBusiness(image, request)
}

/**
 * State values are read here, so changes in loading, saving or data recompose the content.
 */
@Composable
private fun operationBusinessScreenContent(businessTypeList: SnapshotStateList<String>, businessValue: BusinessValue, businessInformation: MutableState<BusinessInformationResponse?> , isBusinessTypeLoading: MutableState<Boolean>, isDetailLoading: MutableState<Boolean>, isSaving: MutableState<Boolean>, mainNavController: NavHostController, viewModel: SettingsViewModel): Unit {
    OperationBusinessContent(
        businessTypeList = businessTypeList,
        businessId = businessValue.businessId,
        data = businessInformation.value,
        isBusinessTypeLoading = isBusinessTypeLoading.value,
        isDetailLoading = isDetailLoading.value,
        isSaving = isSaving.value,
        onBackClick = { mainNavController.navigateUp() },
        onSubmit = { image, request -> submitBusinessEdit(viewModel, image, request) },
    )
}

/**
 * A no-op submit handler for callers that must not send anything.
 */
private fun operationBusinessContentIgnoreRequest(bytes: ByteArray?, request: EditBusinessRequest) {}

/**
 * Applies a crop result. The remote URL is cleared so the cropped bitmap is shown instead. The
 * bytes become the pending upload, so hasFormChanges reports a change.
 */
private fun operationBusinessContentCropResult(imageBitmap: MutableState<ImageBitmap?>, imageCrop: MutableState<ImageBitmap?>, remoteImageUrl: MutableState<String?>, imageByteArray: MutableState<ByteArray?> , result: CropImageResult): Unit {
    // Drops the old local bitmap so it cannot take the place of the new crop.
    imageBitmap.value = null
    imageCrop.value = result.bitmap
    remoteImageUrl.value = null
    imageByteArray.value = result.bytes
}
