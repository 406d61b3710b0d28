package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Envelope
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Adds the add-business form to the grid. Fields appear in the order these item calls run, so
 * reordering the calls reorders the form. The first three fields are always added, and
 * showMoreDetails is passed on to them.
 */
private fun addBusinessContent_lambda_34_0_0_0(
    showMoreDetails: Boolean,
    businessNameTextField: FieldStates,
    legalNameTextField: FieldStates,
    isBusinessTypeLoading: Boolean,
    onBusinessTypeSelected: (Any?, Any?) -> Unit,
    selectedBusinessTypeName: String,
    onClearBusinessType: () -> Unit,
    businessTypeItems: SnapshotStateList<Any?>,
    activityTextField: FieldStates,
    count: Int,
    nationalIdTextField: FieldStates,
    economicCodeTextField: FieldStates,
    registrationNumberTextField: FieldStates,
    countryTextField: FieldStates,
    areaTextField: FieldStates,
    cityTextField: FieldStates,
    postalCodeTextField: FieldStates,
    addressTextField: FieldStates,
    phoneTextField: FieldStates,
    faxTextField: FieldStates,
    websiteTextField: FieldStates,
    mailTextField: FieldStates,
    lazyVerticalGrid: LazyGridScope
) {
    // Items added without a span argument use the grid's default span.
    lazyVerticalGrid.item {
        addBusinessContent_lambda_34_0_0_0_0(showMoreDetails, businessNameTextField, this)
    }

    lazyVerticalGrid.item {
        addBusinessContent_lambda_34_0_0_0_1(showMoreDetails, legalNameTextField, this)
    }

    lazyVerticalGrid.item {
        addBusinessContent_lambda_34_0_0_0_2(
            showMoreDetails,
            isBusinessTypeLoading,
            onBusinessTypeSelected,
            selectedBusinessTypeName,
            onClearBusinessType,
            businessTypeItems,
            this
        )
    }

    // The remaining fields are shown only with more details.
    if (!showMoreDetails) return

    lazyVerticalGrid.item {
        addBusinessContent_lambda_34_0_0_0_3(activityTextField, this)
    }

    // The span is computed from count, the grid's column count, so this spacer fills its own row
    // and starts a new group (national id, economic code, registration number).
    lazyVerticalGrid.item(
        span = { addBusinessContent_lambda_34_0_0_0_4(count, this) }
    ) {
        Spacer(modifier = Modifier.height(16.dp))
    }

    lazyVerticalGrid.item {
        addBusinessContent_lambda_34_0_0_0_5(nationalIdTextField, this)
    }

    lazyVerticalGrid.item {
        addBusinessContent_lambda_34_0_0_0_6(economicCodeTextField, this)
    }

    lazyVerticalGrid.item {
        addBusinessContent_lambda_34_0_0_0_7(registrationNumberTextField, this)
    }

    lazyVerticalGrid.item(
        span = { addBusinessContent_lambda_34_0_0_0_8(count, this) }
    ) {
        Spacer(modifier = Modifier.height(16.dp))
    }

    lazyVerticalGrid.item {
        addBusinessContent_lambda_34_0_0_0_9(countryTextField, this)
    }

    lazyVerticalGrid.item {
        addBusinessContent_lambda_34_0_0_0_10(areaTextField, this)
    }

    lazyVerticalGrid.item {
        addBusinessContent_lambda_34_0_0_0_11(cityTextField, this)
    }

    lazyVerticalGrid.item {
        addBusinessContent_lambda_34_0_0_0_12(postalCodeTextField, this)
    }

    // The address field takes the same count-based span as the spacers rather than one cell,
    // unlike the other fields.
    lazyVerticalGrid.item(
        span = { addBusinessContent_lambda_34_0_0_0_13(count, this) }
    ) {
        addBusinessContent_lambda_34_0_0_0_14(addressTextField, this)
    }

    lazyVerticalGrid.item(
        span = { addBusinessContent_lambda_34_0_0_0_15(count, this) }
    ) {
        Spacer(modifier = Modifier.height(16.dp))
    }

    lazyVerticalGrid.item {
        addBusinessContent_lambda_34_0_0_0_16(phoneTextField, this)
    }

    lazyVerticalGrid.item {
        addBusinessContent_lambda_34_0_0_0_17(faxTextField, this)
    }

    lazyVerticalGrid.item {
        addBusinessContent_lambda_34_0_0_0_18(websiteTextField, this)
    }

    // Email is the last field in the grid, so its action is Done rather than Next. Its onNext
    // handler is still routed through a helper that receives mailTextField. Input is capped at 100
    // characters.
    lazyVerticalGrid.item {
        CustomTextField(
            modifier = Modifier.fillMaxWidth(),
            label = stringResource(TextKey.email),
            textField = mailTextField.textField.value,
            focusRequester = mailTextField.focusRequester,
            error = mailTextField.error.value,
            keyboardType = KeyboardType.Email,
            imeAction = ImeAction.Done,
            maxLength = 100,
            onNext = { addBusinessContent_lambda_34_0_0_0_19_0_0(mailTextField, it) },
            onValueChange = { mailTextField.textField.value = it },
            leadingIcon = PhosphorIcons.Duotone.Envelope
        )
    }
}
