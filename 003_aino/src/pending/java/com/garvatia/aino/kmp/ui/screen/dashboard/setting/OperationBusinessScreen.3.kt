package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.tooling.preview.Preview
import com.garvatia.aino.data.model.BusinessInformationResponse
import com.garvatia.aino.data.model.BusinessTypeDataResponse
import com.garvatia.aino.data.model.EditBusinessRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.utils.clearField
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.decodeToImageBitmap

// Returns null when the bytes cannot be decoded as an image.
private fun ByteArray.toImageBitmapOrNull(): ImageBitmap? {
    return runCatching { decodeToImageBitmap() }.getOrNull()
}

private fun validateName(
    businessNameTextField: FieldStates,
    lazyGridState: LazyGridState,
    coroutineScope: CoroutineScope,
    enterBusinessNameMessage: String,
    businessNameMinLengthMessage: String,
): Boolean {
    // The name is trimmed before both checks, so "  ab " counts as two characters and fails the
    // three-character minimum.
    return if (businessNameTextField.textField.value.text.trim().isBlank()) {
        businessNameTextField.error.value = enterBusinessNameMessage
        // Focus is requested only after the scroll to the first grid item finishes, so the field
        // is on screen when it takes focus.
        coroutineScope.launch {
            lazyGridState.scrollToItem(0)
            businessNameTextField.focusRequester.requestFocus()
        }
        false
    } else if (businessNameTextField.textField.value.text.trim().length < 3) {
        // This branch moves focus at once, without a coroutine or a scroll.
        businessNameTextField.error.value = businessNameMinLengthMessage
        businessNameTextField.focusRequester.requestFocus()
        false
    } else {
        // A valid name clears any earlier message, so a corrected field stops showing its error.
        businessNameTextField.error.value = ""
        true
    }
}

private fun validateRequiredTextField(
    field: FieldStates,
    lazyGridState: LazyGridState,
    coroutineScope: CoroutineScope,
    requiredFieldMessage: String,
    itemIndex: Int,
): Boolean {
    // Whitespace-only input counts as empty. itemIndex must be this field's position in the grid,
    // or the scroll lands on the wrong item.
    return if (field.textField.value.text.trim().isBlank()) {
        field.error.value = requiredFieldMessage
        coroutineScope.launch {
            lazyGridState.scrollToItem(itemIndex)
            field.focusRequester.requestFocus()
        }
        false
    } else {
        // A filled field clears its earlier error message.
        field.error.value = ""
        true
    }
}

/**
 * Reports its message through onError, so the caller decides where the selection error is shown.
 */
private fun validateRequiredSelection(
    selectedId: Long,
    lazyGridState: LazyGridState,
    coroutineScope: CoroutineScope,
    requiredFieldMessage: String,
    itemIndex: Int,
    onError: (String) -> Unit,
): Boolean {
    // An id of zero or below means nothing is selected. resetForm sets the type id to 0L, so a
    // reset form always fails this check.
    return if (selectedId <= 0L) {
        onError(requiredFieldMessage)
        // Only scrolls, because a selection has no focus requester passed in.
        coroutineScope.launch {
            lazyGridState.scrollToItem(itemIndex)
        }
        false
    } else {
        onError("")
        true
    }
}

@Preview
@Composable
private fun OperationBusinessPreview() {
    // The preview uses fixed states: online, a free business, the dialog hidden and an empty
    // subscription key.
    AinoTheme {
        OperationBusinessScreen(
            hasInternetState = { true },
            initBusinessIsFreeState = { true },
            businessIsFreeDialogVisibleState = { false },
            onChangeBusinessIsFreeDialogVisible = {},
            changeSubscriptionKeyState = { "" },
            onChangeSubscriptionKeyState = {},
            ainoPlansNavigation = {},
            onInitBusinessIsFree = {}
        )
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
    // Every text value is trimmed, so " Acme " and "Acme" build equal requests.
    return EditBusinessRequest(
        businessName = businessNameTextField.textField.value.text.trim(),
        legalName = legalNameTextField.textField.value.text.trim(),
        businessTypeId = selectedBusinessTypeId.value,
        businessActivity = activityTextField.textField.value.text.trim(),
        nationalId = nationalIdTextField.textField.value.text.trim(),
        economicCode = economicCodeTextField.textField.value.text.trim(),
        businessRegistrationNumber = registrationNumberTextField.textField.value.text.trim(),
        country = countryTextField.textField.value.text.trim(),
        province = provinceTextField.textField.value.text.trim(),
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
    // Clears every text field that buildBusinessRequest reads.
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
    // Zero is the "nothing selected" value that validateRequiredSelection rejects.
    selectedBusinessTypeId.value = 0L
    selectedBusinessTypeName.value = ""
    // All image state is dropped together, so no earlier preview, crop or bytes remain after a
    // reset.
    currentImageName.value = 0L
    remoteImageUrl.value = null
    imageCrop.value = null
    imageBitmap.value = null
    imageByteArray.value = null
}

// Stores the current form values as the unchanged baseline.
private fun updateBaseline(
    originalBusinessSnapshot: MutableState<BusinessFormSnapshot>,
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
    // The baseline is built with buildBusinessRequest, the same trimming builder the request uses.
    // A later form equals it unless a trimmed value, the type id or the image name changed.
    originalBusinessSnapshot.value = BusinessFormSnapshot(
        buildBusinessRequest(
            businessNameTextField,
            legalNameTextField,
            selectedBusinessTypeId,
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
            currentImageName
        ),
        currentImageName.value
    )
}
