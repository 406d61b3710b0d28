package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Briefcase
import com.adamglin.phosphoricons.duotone.SquaresFour
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.MyButton
import com.garvatia.aino.kmp.ui.model.ScreenOrientation
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.utils.updateText
import com.garvatia.aino.platform.MyVerticalScrollbar

// First step of the business setup: business name and default language, followed by a
// button that validates the name, copies it to the legal name field and moves to step two.
@Composable
private fun ColumnScope.addBusinessFirstStepContent(
    firstStepScrollState: ScrollState,
    businessNameTextField: FieldStates,
    defaultBusinessLanguageString: String,
    onLanguageSelected: (String) -> Unit,
    selectedLanguageText: String,
    languageItems: SnapshotStateList<Any>,
    isSaving: Boolean,
    enterBusinessNameString: String,
    businessNameMinLengthString: String,
    legalNameTextField: FieldStates,
    currentStep: MutableState<Int>
) {
    val screenOrientation = LocalWindowSize.current.screenOrientation

    // weight(1f) takes the height left over, which keeps the button row pinned below the scrolling
    // form.
    Box(
        Modifier.fillMaxWidth().weight(1f),
        contentAlignment = if (screenOrientation == ScreenOrientation.PORTRAIT) Alignment.TopCenter else Alignment.Center
    ) {
        Column(
            modifier = Modifier.width(500.dp)
                .verticalScroll(firstStepScrollState)
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(15.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Any edit or clear wipes the current error, so a stale message never stays under new
            // text.
            CustomTextField(
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(TextKey.business_name),
                value = businessNameTextField.textField.value,
                leadingIcon = PhosphorIcons.Duotone.Briefcase,
                focusRequester = businessNameTextField.focusRequester,
                error = businessNameTextField.error.value,
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Next,
                maxLength = 40,
                singleLine = true,
                onValueChange = {
                    businessNameTextField.textField.value = it
                    businessNameTextField.error.value = ""
                },
                onClear = {
                    businessNameTextField.textField.value = it.copy("")
                    businessNameTextField.error.value = ""
                }
            )
            // Only the selected value is passed on. The other callback arguments are ignored.
            CustomDropdownMenuBox(
                label = defaultBusinessLanguageString,
                icon = PhosphorIcons.Duotone.SquaresFour,
                searchable = false,
                multiSelect = false,
                onItemSelected = { _, _, value, _, _ ->
                    onLanguageSelected(value)
                },
                selectedText = selectedLanguageText,
                onDismiss = {},
                items = languageItems
            )
        }
        // This shares the Column's scroll state, so the scrollbar tracks the form's scroll
        // position.
        MyVerticalScrollbar(firstStepScrollState)
    }
    Row(Modifier.fillMaxWidth().padding(15.dp)) {
        // This flexible spacer pushes the button to the end of the row.
        Spacer(Modifier.weight(1f))
        // On tap, the name is trimmed before checking, so surrounding spaces never count. On
        // success the error is cleared, the trimmed name is copied into the legal name field and
        // the step moves to 2. Any failure returns before the step changes.
        MyButton(
            modifier = Modifier.width(150.dp),
            text = stringResource(TextKey.next),
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.primary,
                disabledContainerColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.8f)
            ),
            textColor = MaterialTheme.colorScheme.onPrimary,
            isLoading = isSaving,
            onClick = {
                if (businessNameTextField.textField.value.text.trim().isBlank()) {
                    // Blank input gets its own message, so the length check only sees non-empty
                    // names. Focus returns to the field so it can be fixed at once.
                    businessNameTextField.error.value = enterBusinessNameString
                    businessNameTextField.focusRequester.requestFocus()
                    return@MyButton
                }
                if (businessNameTextField.textField.value.text.trim().length < 3) {
                    // The minimum is three characters after trimming. For example, "  ab  " trims
                    // to "ab" (length 2) and is rejected, while "abc" passes.
                    businessNameTextField.error.value = businessNameMinLengthString
                    businessNameTextField.focusRequester.requestFocus()
                    return@MyButton
                }
                businessNameTextField.error.value = ""
                legalNameTextField.updateText(businessNameTextField.textField.value.text.trim())
                currentStep.value = 2
            }
        )
    }
}
