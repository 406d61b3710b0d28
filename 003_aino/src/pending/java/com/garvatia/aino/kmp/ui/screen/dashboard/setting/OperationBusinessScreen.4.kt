package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.Check
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.FieldStates
import kotlinx.coroutines.CoroutineScope

// App bar check button; a click validates and submits the business form.
@Composable
private fun OperationBusinessAppBarButton(
    onSubmit: (
        newBusiness: BusinessRequest,
        image: ByteArray?,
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
    currentImageName: MutableState<String>,
    isSaving: Boolean,
) {
    // The lambda is remembered so AppBarButton gets the same onClick across recompositions; it is
    // rebuilt only when a key changes. MutableState keys compare as state objects, not their
    // values, so a new value in one of them keeps the old lambda. Any new parameter passed to
    // submitForm must be added here too, or clicks keep using its stale value. isSaving is left
    // out because only loading reads it.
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
                // These arguments are positional and follow submitForm's parameter order, not the
                // key order above. onSubmit, imageByteArray and businessTypeError appear in a
                // different order there. canSubmit is passed even though the button is already
                // disabled when it is false.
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
        loading = isSaving,
        enabled = canSubmit,
    )
}
