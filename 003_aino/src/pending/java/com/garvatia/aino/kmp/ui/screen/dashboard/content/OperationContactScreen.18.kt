package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.At
import com.adamglin.phosphoricons.duotone.Pen
import com.adamglin.phosphoricons.duotone.Phone
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomSearchableSelectionDropDown
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.SearchableSelectionDropDownType
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Renders the contact form from state the caller owns; each FieldStates supplies the text value,
 * an error string and a focus requester, and this function only writes typed or cleared text back
 * into them. An empty error string means the field shows no error.
 */
@Composable
private fun ColumnScope.OperationContactContent(
    firstNameField: FieldStates,
    lastNameField: FieldStates,
    positionField: FieldStates,
    emailField: FieldStates,
    faxField: FieldStates,
    phone1Field: FieldStates,
    phone2Field: FieldStates,
    phone3Field: FieldStates,
    socialNetworkField: FieldStates
) {
    // weight(1f) needs the ColumnScope receiver, so this box takes whatever height the calling
    // column leaves over, and only the form scrolls.
    Box(
        modifier = Modifier
            .weight(1f)
            .padding(horizontal = 4.dp, vertical = 8.dp)
            .verticalScroll(rememberScrollState())
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 4.dp),
            verticalArrangement = Arrangement.Top
        ) {
            // Adaptive(300.dp) fits as many columns as the width allows, each at least 300dp wide.
            // Horizontal padding adds up to 40dp (4 from the box, 8 from the column and 8 from the
            // content padding, on each side). On a 680dp width that leaves 640dp, and with 12dp
            // spacing that gives (640 + 12) / (300 + 12) = 2 columns.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(300.dp),
                modifier = Modifier.wrapContentSize(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 8.dp)
            ) {
                // The salutation picker comes first, so on a grid of two or more columns it sits
                // in the same row as the first name.
                item {
                    // The selection is fixed at "" with errors off, so this item holds no state of
                    // its own.
                    CustomSearchableSelectionDropDown(
                        modifier = Modifier
                            .fillMaxWidth(),
                        placeholderText = stringResource(TextKey.Salutation),
                        label = stringResource(TextKey.Salutation),
                        selected = "",
                        errorDisplay = false,
                        errorMessage = "",
                        onClick = {},
                        icon = {},
                        chip = {},
                        type = SearchableSelectionDropDownType.OTHER,
                        topBarTitle = stringResource(TextKey.Salutation)
                    ) {

                    }
                }
                item {
                    // The error string serves as both the error flag and its message in label2, so
                    // clearing that string also removes the error state.
                    CustomTextField(
                        modifier = Modifier.fillMaxWidth(),
                        value = firstNameField.textField.value,
                        label = stringResource(TextKey.First_Name),
                        onValueChange = {
                            firstNameField.textField.value = it
                        },
                        onClearClick = {
                            firstNameField.textField.value = firstNameField.textField.value.copy(text = "")
                        },
                        trailingIcon = PhosphorIcons.Duotone.Pen,
                        errorDisplay = firstNameField.error.value.isNotEmpty(),
                        label2 = firstNameField.error.value,
                        focusRequester = firstNameField.focusRequester,
                        imeAction = ImeAction.Next
                    )
                }
                item {
                    CustomTextField(
                        modifier = Modifier.fillMaxWidth(),
                        value = lastNameField.textField.value,
                        label = stringResource(TextKey.Last_Name),
                        onValueChange = {
                            lastNameField.textField.value = it
                        },
                        onClearClick = {
                            lastNameField.textField.value = lastNameField.textField.value.copy(text = "")
                        },
                        trailingIcon = PhosphorIcons.Duotone.Pen,
                        focusRequester = lastNameField.focusRequester,
                        errorDisplay = lastNameField.error.value.isNotEmpty(),
                        label2 = lastNameField.error.value,
                        imeAction = ImeAction.Next
                    )
                }
                item {
                    CustomTextField(
                        modifier = Modifier.fillMaxWidth(),
                        value = positionField.textField.value,
                        label = stringResource(TextKey.Position_In_Company),
                        onValueChange = {
                            positionField.textField.value = it
                        },
                        onClearClick = {
                            positionField.textField.value = positionField.textField.value.copy(text = "")
                        },
                        trailingIcon = PhosphorIcons.Duotone.Pen,
                        focusRequester = positionField.focusRequester,
                        errorDisplay = positionField.error.value.isNotEmpty(),
                        label2 = positionField.error.value,
                        imeAction = ImeAction.Next
                    )
                }
                item {
                    // The Email keyboard type changes only the soft keyboard layout and does not
                    // check what is typed.
                    CustomTextField(
                        modifier = Modifier.fillMaxWidth(),
                        value = emailField.textField.value,
                        label = stringResource(TextKey.Email),
                        onValueChange = {
                            emailField.textField.value = it
                        },
                        onClearClick = {
                            emailField.textField.value = emailField.textField.value.copy(text = "")
                        },
                        keyboardType = KeyboardType.Email,
                        trailingIcon = PhosphorIcons.Duotone.At,
                        focusRequester = emailField.focusRequester,
                        errorDisplay = emailField.error.value.isNotEmpty(),
                        label2 = emailField.error.value,
                        imeAction = ImeAction.Next
                    )
                }
                // Fax and phone 1 pass no errorDisplay, so they keep the CustomTextField default
                // for that flag even when their error string is not empty; only label2 carries
                // their error text.
                item {
                    // maxLength = 15 is passed only to fax and phone 1, so phone 2 and phone 3 get
                    // no length cap from this call.
                    CustomTextField(
                        modifier = Modifier.fillMaxWidth(),
                        value = faxField.textField.value,
                        label = stringResource(TextKey.Fax),
                        onValueChange = {
                            faxField.textField.value = it
                        },
                        onClearClick = {
                            faxField.textField.value = it.copy(text = "")
                        },
                        trailingIcon = PhosphorIcons.Duotone.Phone,
                        keyboardType = KeyboardType.Phone,
                        focusRequester = faxField.focusRequester,
                        label2 = faxField.error.value,
                        imeAction = ImeAction.Next,
                        maxLength = 15
                    )
                }
                item {
                    // The Phone keyboard type changes only the soft keyboard, so letters can still
                    // arrive through paste or a hardware keyboard.
                    CustomTextField(
                        modifier = Modifier.fillMaxWidth(),
                        value = phone1Field.textField.value,
                        label = stringResource(TextKey.Phone_1),
                        onValueChange = {
                            phone1Field.textField.value = it
                        },
                        onClearClick = {
                            phone1Field.textField.value = it.copy(text = "")
                        },
                        trailingIcon = PhosphorIcons.Duotone.Phone,
                        keyboardType = KeyboardType.Phone,
                        focusRequester = phone1Field.focusRequester,
                        label2 = phone1Field.error.value,
                        imeAction = ImeAction.Next,
                        maxLength = 15
                    )
                }
                item {
                    CustomTextField(
                        modifier = Modifier.fillMaxWidth(),
                        value = phone2Field.textField.value,
                        label = stringResource(TextKey.Phone_2),
                        onValueChange = {
                            phone2Field.textField.value = it
                        },
                        onClearClick = {
                            phone2Field.textField.value = it.copy(text = "")
                        },
                        trailingIcon = PhosphorIcons.Duotone.Phone,
                        keyboardType = KeyboardType.Phone,
                        focusRequester = phone2Field.focusRequester,
                        errorDisplay = phone2Field.error.value.isNotEmpty(),
                        label2 = phone2Field.error.value,
                        imeAction = ImeAction.Next
                    )
                }
                item {
                    CustomTextField(
                        modifier = Modifier.fillMaxWidth(),
                        value = phone3Field.textField.value,
                        label = stringResource(TextKey.Phone_3),
                        onValueChange = {
                            phone3Field.textField.value = it
                        },
                        onClearClick = {
                            phone3Field.textField.value = phone3Field.textField.value.copy(text = "")
                        },
                        trailingIcon = PhosphorIcons.Duotone.Phone,
                        keyboardType = KeyboardType.Phone,
                        focusRequester = phone3Field.focusRequester,
                        errorDisplay = phone3Field.error.value.isNotEmpty(),
                        label2 = phone3Field.error.value,
                        imeAction = ImeAction.Next
                    )
                }
                item {
                    // The last field also uses ImeAction.Next, so the keyboard action here never
                    // submits the form.
                    CustomTextField(
                        modifier = Modifier.fillMaxWidth(),
                        value = socialNetworkField.textField.value,
                        label = stringResource(TextKey.Social_Network),
                        onValueChange = {
                            socialNetworkField.textField.value = it
                        },
                        onClearClick = {
                            socialNetworkField.textField.value = socialNetworkField.textField.value.copy(text = "")
                        },
                        trailingIcon = PhosphorIcons.Duotone.Pen,
                        focusRequester = socialNetworkField.focusRequester,
                        errorDisplay = socialNetworkField.error.value.isNotEmpty(),
                        label2 = socialNetworkField.error.value,
                        imeAction = ImeAction.Next
                    )
                }
            }
        }
    }
}
