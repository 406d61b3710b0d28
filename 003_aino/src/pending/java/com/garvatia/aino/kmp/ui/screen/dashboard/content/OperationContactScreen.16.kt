package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.At
import com.adamglin.phosphoricons.duotone.Barcode
import com.adamglin.phosphoricons.duotone.Buildings
import com.adamglin.phosphoricons.duotone.Flag
import com.adamglin.phosphoricons.duotone.LinkSimpleHorizontal
import com.adamglin.phosphoricons.duotone.MapPin
import com.adamglin.phosphoricons.duotone.MapTrifold
import com.adamglin.phosphoricons.duotone.Note
import com.adamglin.phosphoricons.duotone.Phone
import com.adamglin.phosphoricons.duotone.UserCircle
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.utils.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview

@Composable
fun OperationContactContent(
    viewModel: OperationContactViewModel,
    contactInfo: ContactInfo,
    onSave: () -> Unit
) {
    // Save is enabled only while every one of the eleven fields has a null error. derivedStateOf
    // recomputes only when one of these error states changes, and keying remember on viewModel
    // rebuilds the check if a different view model is passed in.
    val isValidForm by remember(viewModel) {
        derivedStateOf {
            viewModel.fullNameField.error.value == null &&
                    viewModel.employerField.error.value == null &&
                    viewModel.phonesField.error.value == null &&
                    viewModel.emailField.error.value == null &&
                    viewModel.socialField.error.value == null &&
                    viewModel.countryField.error.value == null &&
                    viewModel.provinceField.error.value == null &&
                    viewModel.cityField.error.value == null &&
                    viewModel.postalCodeField.error.value == null &&
                    viewModel.addressField.error.value == null &&
                    viewModel.noteField.error.value == null
        }
    }

    // Keyed on Unit, this runs once when the content enters composition. A later contactInfo
    // passed to the same composition does not fill the fields again.
    LaunchedEffect(Unit) {
        // An id of zero is treated as a new contact, so edit is skipped.
        if (contactInfo.id != 0) {
            viewModel.edit(contactInfo)
        }

        // This runs after edit, so for each non-null property below the text set here is what the
        // field shows. A null property leaves the field's current text untouched.
        if (contactInfo.fullName != null) {
            viewModel.fullNameField {
                // The selection is a collapsed range at the end of the text, so the cursor starts
                // after the last character. For example, "Tehran" gives TextRange(6).
                textField.value = textField.value.copy(
                    text = contactInfo.fullName ?: EMPTY,
                    selection = TextRange(
                        index = (contactInfo.fullName ?: EMPTY).count()
                    )
                )
            }
        }

        if (contactInfo.employer != null) {
            viewModel.employerField {
                textField.value = textField.value.copy(
                    text = contactInfo.employer ?: EMPTY,
                    selection = TextRange(
                        index = (contactInfo.employer ?: EMPTY).count()
                    )
                )
            }
        }

        if (contactInfo.country != null) {
            viewModel.countryField {
                textField.value = textField.value.copy(
                    text = contactInfo.country ?: EMPTY,
                    selection = TextRange(
                        index = (contactInfo.country ?: EMPTY).count()
                    )
                )
            }
        }

        if (contactInfo.province != null) {
            viewModel.provinceField {
                textField.value = textField.value.copy(
                    text = contactInfo.province ?: EMPTY,
                    selection = TextRange(
                        index = (contactInfo.province ?: EMPTY).count()
                    )
                )
            }
        }

        if (contactInfo.city != null) {
            viewModel.cityField {
                textField.value = textField.value.copy(
                    text = contactInfo.city ?: EMPTY,
                    selection = TextRange(
                        index = (contactInfo.city ?: EMPTY).count()
                    )
                )
            }
        }

        if (contactInfo.postalCode != null) {
            viewModel.postalCodeField {
                textField.value = textField.value.copy(
                    text = contactInfo.postalCode ?: EMPTY,
                    selection = TextRange(
                        index = (contactInfo.postalCode ?: EMPTY).count()
                    )
                )
            }
        }

        if (contactInfo.address != null) {
            viewModel.addressField {
                textField.value = textField.value.copy(
                    text = contactInfo.address ?: EMPTY,
                    selection = TextRange(
                        index = (contactInfo.address ?: EMPTY).count()
                    )
                )
            }
        }

        if (contactInfo.note != null) {
            viewModel.noteField {
                textField.value = textField.value.copy(
                    text = contactInfo.note ?: EMPTY,
                    selection = TextRange(
                        index = (contactInfo.note ?: EMPTY).count()
                    )
                )
            }
        }
    }

    // The Row centres the column horizontally, so on wide screens the form is capped at 650dp and
    // sits in the middle.
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Center
    ) {
        Column(
            modifier = Modifier
                .widthIn(max = 650.dp)
                .fillMaxHeight(),
            horizontalAlignment = Alignment.Start
        ) {
            HorizontalDivider(thickness = 1.2.dp)

            // weight(1f) gives the grid all height left over after the dividers and the button, so
            // the grid scrolls and the Save button stays fixed at the bottom.
            LazyVerticalGrid(
                modifier = Modifier.weight(1f),
                columns = GridCells.Fixed(2),
                contentPadding = PaddingValues(vertical = Key.LARGE)
            ) {
                // The grid has two fixed columns. Items with GridItemSpan(2) fill a whole row, and
                // unspanned items pair up in order. Phone sits beside email, country beside
                // province, and city beside postal code, so reordering these items changes which
                // fields share a row.
                item(span = { GridItemSpan(2) }) {
                    Text(
                        text = stringResource(TextKey.general_information),
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.ExtraBold,
                        modifier = Modifier.padding(bottom = Key.LARGE)
                    )
                }

                item(span = { GridItemSpan(2) }) {
                    FullNameField(
                        fullNameField = viewModel.fullNameField
                    )
                }

                item(span = { GridItemSpan(2) }) {
                    EmployerField(
                        employerField = viewModel.employerField
                    )
                }

                // This item and the email item each take one column of the same row.
                item {
                    PhoneNumbersField(
                        phonesField = viewModel.phonesField
                    )
                }

                item {
                    EmailField(
                        emailField = viewModel.emailField
                    )
                }

                item(span = { GridItemSpan(2) }) {
                    SocialNetworkField(
                        socialField = viewModel.socialField
                    )
                }

                item(span = { GridItemSpan(2) }) {
                    Text(
                        text = stringResource(TextKey.address_details),
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.ExtraBold,
                        modifier = Modifier.padding(vertical = Key.LARGE)
                    )
                }

                item {
                    CountryField(
                        countryField = viewModel.countryField
                    )
                }

                // Province and city are capped at 50 characters. Postal code sets no maxLength.
                item {
                    CustomTextField(
                        modifier = Modifier.fillMaxWidth(),
                        label = stringResource(TextKey.province),
                        value = viewModel.provinceField.textField.value,
                        icon = PhosphorIcons.Duotone.MapTrifold,
                        imeAction = ImeAction.Next,
                        keyboardType = KeyboardType.Text,
                        requester = viewModel.provinceField.focusRequester,
                        errorMessage = viewModel.provinceField.error.value,
                        maxLength = 50,
                        onIconClick = {
                            viewModel.provinceField.textField.value = it.copy(text = "")
                        },
                        onValueChange = { value ->
                            viewModel.provinceField.textField.value = value
                        }
                    )
                }

                item {
                    CustomTextField(
                        modifier = Modifier.fillMaxWidth(),
                        label = stringResource(TextKey.city),
                        value = viewModel.cityField.textField.value,
                        icon = PhosphorIcons.Duotone.Buildings,
                        imeAction = ImeAction.Next,
                        keyboardType = KeyboardType.Text,
                        requester = viewModel.cityField.focusRequester,
                        errorMessage = viewModel.cityField.error.value,
                        maxLength = 50,
                        onIconClick = {
                            viewModel.cityField.textField.value = it.copy(text = "")
                        },
                        onValueChange = { value ->
                            viewModel.cityField.textField.value = value
                        }
                    )
                }

                item {
                    // The Decimal keyboard type only chooses the keyboard shown. It does not stop
                    // other characters from being pasted.
                    CustomTextField(
                        modifier = Modifier.fillMaxWidth(),
                        label = stringResource(TextKey.postal_code),
                        value = viewModel.postalCodeField.textField.value,
                        icon = PhosphorIcons.Duotone.Barcode,
                        imeAction = ImeAction.Next,
                        keyboardType = KeyboardType.Decimal,
                        requester = viewModel.postalCodeField.focusRequester,
                        errorMessage = viewModel.postalCodeField.error.value,
                        onIconClick = {
                            viewModel.postalCodeField.textField.value = it.copy(text = "")
                        },
                        onValueChange = { value ->
                            viewModel.postalCodeField.textField.value = value
                        }
                    )
                }

                item(span = { GridItemSpan(2) }) {
                    AddressField(
                        addressField = viewModel.addressField
                    )
                }

                item(span = { GridItemSpan(2) }) {
                    Text(
                        text = stringResource(TextKey.payment_info),
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.ExtraBold,
                        modifier = Modifier.padding(vertical = Key.LARGE)
                    )
                }

                item(span = { GridItemSpan(2) }) {
                    NoteField(
                        noteField = viewModel.noteField
                    )
                }
            }

            HorizontalDivider(thickness = 1.2.dp)

            // The order matters here. save runs first, while the fields still hold what was typed,
            // then focus is cleared to drop the keyboard, and onSave runs last.
            Button(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(Key.LARGE),
                onClick = {
                    viewModel.save()

                    globalFocusManager.clearFocus()

                    onSave()
                },
                enabled = isValidForm
            ) {
                Text(
                    text = stringResource(TextKey.save_btn),
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(vertical = Key.NORMAL)
                )
            }
        }
    }
}

@Composable
@Preview
private fun PreviewOperationContactScreen() {
    // The preview uses a fresh view model and a default ContactInfo inside the app theme.
    AinoTheme {
        Column {
            OperationContactContent(OperationContactViewModel(), ContactInfo(), {})
        }
    }
}

@Composable
private fun FullNameField(
    fullNameField: FieldStates
) {
    // This field and the others below bind the view model's FieldStates directly, so edits write
    // straight into the view model's state.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        textField = fullNameField.textField,
        requester = fullNameField.focusRequester,
        label = stringResource(TextKey.full_name),
        errorText = fullNameField.errorText.value,
        errorMessage = fullNameField.error.value,
        isHideErrorText = true,
        imeAction = ImeAction.Next,
        icon = PhosphorIcons.Duotone.UserCircle,
        onClick = {
            itemTextField {
                // The first character is upper-cased and the selection is reused so the cursor
                // does not move. For example, "sara" becomes "Sara".
                value = TextFieldValue(
                    text = this@CustomTextField.value.text.replaceFirstCharToUppercase(),
                    selection = this@CustomTextField.value.selection
                )
            }
        },
        onIconClick = {
            itemTextField {
                // The icon clears the field to an empty value with the cursor at zero.
                textField.value = TextFieldValue(EMPTY)
            }
        }
    )
}

@Composable
private fun EmployerField(
    employerField: FieldStates
) {
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        textField = employerField.textField,
        requester = employerField.focusRequester,
        label = stringResource(TextKey.employer),
        errorText = employerField.errorText.value,
        errorMessage = employerField.error.value,
        isHideErrorText = true,
        imeAction = ImeAction.Next,
        icon = PhosphorIcons.Duotone.Buildings,
        onClick = {
            itemTextField {
                // This applies the same first-letter capitalisation as the full name field.
                value = TextFieldValue(
                    text = this@CustomTextField.value.text.replaceFirstCharToUppercase(),
                    selection = this@CustomTextField.value.selection
                )
            }
        },
        onIconClick = {
            itemTextField {
                textField.value = TextFieldValue(EMPTY)
            }
        }
    )
}

@Composable
private fun PhoneNumbersField(
    phonesField: FieldStates
) {
    // The phone keyboard is requested, but the text is still filtered on onClick because pasted or
    // hardware input can contain other characters.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        textField = phonesField.textField,
        requester = phonesField.focusRequester,
        label = stringResource(TextKey.phone_number),
        errorText = phonesField.errorText.value,
        errorMessage = phonesField.error.value,
        isHideErrorText = true,
        imeAction = ImeAction.Next,
        icon = PhosphorIcons.Duotone.Phone,
        keyboardType = KeyboardType.Phone,
        onClick = {
            phonesField.textField.value = TextFieldValue(
                text = phonesField.textField.value.text
                    .filter { it.isDigit() || it == '+' || it == '۰' },
                selection = phonesField.textField.value.selection
            )
        },
        onIconClick = {
            itemTextField {
                textField.value = TextFieldValue(EMPTY)
            }
        },
        decimalSeparatorKindValue = DecimalSeparatorKind.COUNTRY_CODES
    )
}

@Composable
private fun EmailField(
    emailField: FieldStates
) {
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        textField = emailField.textField,
        requester = emailField.focusRequester,
        label = stringResource(TextKey.email),
        errorText = emailField.errorText.value,
        errorMessage = emailField.error.value,
        isHideErrorText = true,
        imeAction = ImeAction.Next,
        icon = PhosphorIcons.Duotone.At,
        keyboardType = KeyboardType.Email,
        onClick = {
            itemTextField {
                value = TextFieldValue(
                    text = this@CustomTextField.value.text.lowercase(),
                    selection = this@CustomTextField.value.selection
                )
            }
        },
        onIconClick = {
            itemTextField {
                textField.value = TextFieldValue(EMPTY)
            }
        }
    )
}

@Composable
private fun SocialNetworkField(
    socialField: FieldStates
) {
    // This field has no onClick handler, so social links are stored exactly as typed, with their
    // case preserved.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        textField = socialField.textField,
        requester = socialField.focusRequester,
        label = stringResource(TextKey.social_network),
        errorText = socialField.errorText.value,
        errorMessage = socialField.error.value,
        isHideErrorText = true,
        imeAction = ImeAction.Next,
        icon = PhosphorIcons.Duotone.LinkSimpleHorizontal,
        onIconClick = {
            itemTextField {
                textField.value = TextFieldValue(EMPTY)
            }
        }
    )
}

@Composable
private fun CountryField(
    countryField: FieldStates
) {
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        textField = countryField.textField,
        requester = countryField.focusRequester,
        label = stringResource(TextKey.country),
        errorText = countryField.errorText.value,
        errorMessage = countryField.error.value,
        isHideErrorText = true,
        imeAction = ImeAction.Next,
        icon = PhosphorIcons.Duotone.Flag,
        onClick = {
            itemTextField {
                // This applies the same first-letter capitalisation as the full name field.
                value = TextFieldValue(
                    text = this@CustomTextField.value.text.replaceFirstCharToUppercase(),
                    selection = this@CustomTextField.value.selection
                )
            }
        },
        onIconClick = {
            itemTextField {
                textField.value = TextFieldValue(EMPTY)
            }
        }
    )
}

@Composable
private fun AddressField(
    addressField: FieldStates
) {
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        textField = addressField.textField,
        requester = addressField.focusRequester,
        label = stringResource(TextKey.address),
        errorText = addressField.errorText.value,
        errorMessage = addressField.error.value,
        isHideErrorText = true,
        imeAction = ImeAction.Next,
        lineLimit = Int.MAX_VALUE,
        icon = PhosphorIcons.Duotone.MapPin,
        onClick = {
            itemTextField {
                // Only the first character of the whole address is upper-cased. Later lines keep
                // their case.
                value = TextFieldValue(
                    text = this@CustomTextField.value.text.replaceFirstCharToUppercase(),
                    selection = this@CustomTextField.value.selection
                )
            }
        },
        onIconClick = {
            itemTextField {
                textField.value = TextFieldValue(EMPTY)
            }
        }
    )
}

@Composable
private fun NoteField(
    noteField: FieldStates
) {
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        textField = noteField.textField,
        requester = noteField.focusRequester,
        label = stringResource(TextKey.detail),
        errorText = noteField.errorText.value,
        errorMessage = noteField.error.value,
        isHideErrorText = true,
        icon = PhosphorIcons.Duotone.Note,
        imeAction = ImeAction.Done,
        lineLimit = Int.MAX_VALUE,
        onClick = {
            itemTextField {
                // This applies the same first-letter capitalisation as the full name field.
                value = TextFieldValue(
                    text = this@CustomTextField.value.text.replaceFirstCharToUppercase(),
                    selection = this@CustomTextField.value.selection
                )
            }
        },
        onIconClick = {
            noteField.textField.value = TextFieldValue(EMPTY)
        }
    )
}
