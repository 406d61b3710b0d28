/*
 * Checks password fields held in FieldStates. On failure it writes the caller's message into the
 * field's error state, requests focus and returns false. On success it clears the error and
 * returns true. validatePassword and validateNewPassword apply the same rules: the text must not
 * be blank and must have at least six characters after trimming. The two repeat checks both
 * require trimmed equality with the first field.
 */
package com.garvatia.aino.kmp.ui.component

fun validatePassword(
    textFieldData: FieldStates,
    enterPassword: String,
    passwordMinLength: String
): Boolean {
    // Blank is checked first, so empty or all-space input gets the enter message, not the
    // minimum-length one.
    return if (textFieldData.textField.value.text.trim().isBlank()) {
        textFieldData.error.value = enterPassword
        textFieldData.focusRequester.requestFocus()
        false
    } else if (textFieldData.textField.value.text.trim().length < 6) {
        textFieldData.error.value = passwordMinLength
        textFieldData.focusRequester.requestFocus()
        false
    } else {
        textFieldData.error.value = ""
        true
    }
}

fun validateRepeatPassword(
    repeatPasswordTextFieldData: FieldStates,
    passwordTextFieldData: FieldStates,
    errorMessage: String
): Boolean {
    // Both sides are trimmed, so "secret1 " matches " secret1". The error and focus go only to the
    // repeat field.
    return if (passwordTextFieldData.textField.value.text.trim() != repeatPasswordTextFieldData.textField.value.text.trim()) {
        repeatPasswordTextFieldData.error.value = errorMessage
        repeatPasswordTextFieldData.focusRequester.requestFocus()
        false
    } else {
        repeatPasswordTextFieldData.error.value = ""
        true
    }
}

fun validateNewPassword(
    textFieldData: FieldStates,
    enterNewPassword: String,
    newPasswordMinLength: String
): Boolean {
    return if (textFieldData.textField.value.text.trim().isBlank()) {
        textFieldData.error.value = enterNewPassword
        textFieldData.focusRequester.requestFocus()
        false
    } else if (textFieldData.textField.value.text.trim().length < 6) {
        textFieldData.error.value = newPasswordMinLength
        textFieldData.focusRequester.requestFocus()
        false
    } else {
        textFieldData.error.value = ""
        true
    }
}

fun validateRepeatNewPassword(
    repeatPasswordTextFieldData: FieldStates,
    passwordTextFieldData: FieldStates,
    errorMessage: String
): Boolean {
    return if (passwordTextFieldData.textField.value.text.trim() != repeatPasswordTextFieldData.textField.value.text.trim()) {
        repeatPasswordTextFieldData.error.value = errorMessage
        repeatPasswordTextFieldData.focusRequester.requestFocus()
        false
    } else {
        repeatPasswordTextFieldData.error.value = ""
        true
    }
}
