package com.garvatia.aino.kmp.ui.screen.user

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.selection.DisableSelection
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates

/**
 * The caller owns the countryCode and selectedItem states. This field writes both when an item is
 * picked, and the mask reads countryCode on each text change.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun MobileNumberInputField(
    phoneTextField: FieldStates,
    countryCode: MutableState<String>,
    selectedItem: MutableIntState,
    modifier: Modifier = Modifier,
    placeholder: String,
    isReadOnly: Boolean,
    isClearable: Boolean = true,
) {

    // The 11-character limit equals the digit count of the longest mask, "#### ### ####".
    CustomTextField(
        modifier = modifier.fillMaxWidth(),
        value = phoneTextField.textField.value,
        mask = phoneTextField.mask.value,
        maxCharacters = 11,
        placeholder = placeholder,
        focusOn = phoneTextField.focusRequester,
        keyboardType = KeyboardType.Phone,
        isReadOnly = isReadOnly,
        isClearable = isClearable,
        error = phoneTextField.error.value,
        direction = TextDirection.Ltr,
        onValueChange = { textFieldValue: TextFieldValue -> onPhoneValueChange(phoneTextField, textFieldValue) },
        onTextChange = { textFieldValue ->
            phoneTextField.textField.value = textFieldValue
            if (textFieldValue.text.isNotBlank()) {
                // A leading zero needs one more digit; country code 93 uses one digit less
                phoneTextField.mask.value = when (textFieldValue.text.first().toString()) {
                    "0" -> if (countryCode.value == "93")"### ### ####"else "#### ### ####"
                    else -> if (countryCode.value == "93") "## ### ####" else "### ### ####"
                }
            }
        },
        prefix = {
            var expanded by remember { mutableStateOf(false) }
            if (!isReadOnly) {
                // The picker exists only when the field is editable, so a read-only field keeps
                // whatever countryCode it was given.
                ExposedDropdownMenuBox(
                    expanded = expanded,
                    onExpandedChange = { expanded = it }) {
                    DisableSelection {
                        // The arrow turns 180 degrees while the menu is open.
                        Icon(
                            imageVector = Icons.Filled.ArrowDropDown,
                            contentDescription = "arrowDown",
                            tint = MaterialTheme.colorScheme.onBackground,
                            modifier = Modifier.rotate(if (expanded) 180f else 0f)
                        )
                    }

                    // exposedDropdownSize(true) gives the menu the same width as the anchoring
                    // field.
                    ExposedDropdownMenu(
                        expanded = expanded,
                        onDismissRequest = { expanded = false },
                        shape = MaterialTheme.shapes.medium,
                        containerColor = MaterialTheme.colorScheme.background,
                        border = BorderStroke(
                            1.dp,
                            MaterialTheme.colorScheme.surface.copy(alpha = 0.40f)
                        ),
                        modifier = Modifier.exposedDropdownSize(true)
                    ) {
                        // Every entry here needs a non-null flag and numberCode, because both are
                        // read with !! and a null throws while the menu is open or an item is
                        // clicked.
                        countryCodes.forEachIndexed { index, option ->
                            DropdownMenuItem(
                                colors = MenuDefaults.itemColors().copy(
                                    textColor = MaterialTheme.colorScheme.onBackground,
                                    trailingIconColor = MaterialTheme.colorScheme.onBackground
                                ),
                                text = {
                                    Row {
                                        // The flag here is drawn as an icon, while in
                                        // listCountries it is drawn as text.
                                        Icon(
                                            modifier = Modifier.padding(horizontal = 8.dp),
                                            imageVector = option.flag!!,
                                            contentDescription = null,
                                            tint = MaterialTheme.colorScheme.onBackground
                                        )

                                        Text(
                                            modifier = Modifier,
                                            style = TextStyle(
                                                color = MaterialTheme.colorScheme.onBackground,
                                                fontWeight = FontWeight.Normal,
                                                fontSize = MaterialTheme.typography.labelMedium.fontSize
                                            ),
                                            maxLines = 1,
                                            text = buildAnnotatedString {
                                                if (option.code != null) {
                                                    append(option.code)
                                                    append(" ")
                                                }
                                                append(option.country)
                                                // The numberCode in parentheses appears only next to
                                                // a non-null country.
                                                if (option.country != null) {
                                                    append(" (${option.numberCode})")
                                                }
                                            },
                                        )
                                    }


                                },
                                onClick = {
                                    countryCode.value = option.numberCode!!
                                    selectedItem.intValue = index
                                    expanded = false
                                }
                            )
                        }
                        // This list writes its own forEachIndexed position into selectedItem, just
                        // as countryCodes does.
                        listCountries.forEachIndexed { index, option ->
                            DropdownMenuItem(
                                colors = MenuDefaults.itemColors().copy(
                                    textColor = MaterialTheme.colorScheme.onBackground,
                                    trailingIconColor = MaterialTheme.colorScheme.onBackground
                                ),
                                text = {
                                    Row {
                                        // An empty flag is skipped, but a null one still throws at
                                        // the !! below.
                                        if (option.flag != "") {
                                            Text(text = option.flag!!)
                                        }
                                        Text(
                                            modifier = Modifier,
                                            style = TextStyle(
                                                color = MaterialTheme.colorScheme.onBackground,
                                                fontWeight = FontWeight.Normal,
                                                fontSize = MaterialTheme.typography.labelMedium.fontSize
                                            ),
                                            maxLines = 1,
                                            text = buildAnnotatedString {
                                                // This leading space separates the text flag from
                                                // the label, and it is added even when no flag is
                                                // shown.
                                                append(" ")
                                                if (option.code != null) {
                                                    append(option.code)
                                                    append(" ")
                                                }
                                                append(option.country)
                                                if (option.country != null) {
                                                    append(" (${option.numberCode})")
                                                }
                                            },
                                        )
                                    }
                                },
                                onClick = {
                                    countryCode.value = option.numberCode!!
                                    selectedItem.intValue = index
                                    expanded = false
                                }
                            )
                        }
                        SecureFlag()
                    }
                }
            }
        }
    )
}

/**
 * Drops one leading "0" per edit and moves the cursor to the end. For example, "0912" becomes
 * "912" with the cursor at 3, while "00912" becomes "0912".
 */
private fun onPhoneValueChange(
    phoneTextField: FieldStates,
    textFieldValue: TextFieldValue
) {
    var text = textFieldValue.text

    // isNotBlank guards first(), which would throw on an empty string.
    if (text.isNotBlank() && text.first().toString() == "0") {
        text = text.substring(1, text.length)
    }
    // Whatever the user selected, the selection collapses to the end, so an edit mid-number moves
    // the cursor to the end.
    phoneTextField.textField.value = textFieldValue.copy(
        text = text,
        selection = TextRange(text.length)
    )
}
