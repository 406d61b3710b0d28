/*
 * Builds the app's modal dialogs on Material 3 AlertDialog: a confirm dialog, a pick-from-list
 * dialog and a single-field input dialog, plus a suspend helper that closes a bottom sheet. Each
 * dialog composes only while the caller's visible state is true and never sets it false itself, so
 * the confirm, dismiss and item-click callbacks must close it. State remembered inside a dialog,
 * such as the list scroll position and the input field, lives only while the dialog is shown and
 * starts fresh on each reopening. The first ConfirmDialog overload maps alternative argument names
 * onto the second, and InputDialog checks its text with validateText before handing it on.
 */
package com.garvatia.aino.kmp.ui.screen.dialog

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.MyButton
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.DialogType
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.platform.MyLazyColumnScrollbar
import io.github.kormium.decimal.Decimal

/** One row of ChooseListDialog: a tap hands the item's id to onItemClick. */
@Composable
private fun ChooseListItem(index: Int, item: SimpleListItem, list: List<SimpleListItem>, onItemClick: (Long) -> Unit) {
    // Click handling and row content come from ChooseListItemClick and ChooseListItemContent, and
    // index and list are passed on only to the content builder; the row spans the full width and
    // shows a hand pointer on hover.
    Row(
        modifier = Modifier.fillMaxWidth().pointerHoverIcon(PointerIcon.Hand)
            .clickable(onClick = ChooseListItemClick(onItemClick, item)),
    ) { ChooseListItemContent(item, index, list).invoke(this) }
}

/**
 * Closes a sheet and leaves the screen in a fixed order: hide() suspends until the sheet is
 * hidden, the back stack then pops, and a snackbar may follow on the given host.
 */
@OptIn(ExperimentalMaterial3Api::class)
suspend fun SheetState.back(
    navController: NavHostController?,
    mySnackBar: StackedSnakbarHostState,
    message: String = "",
    error: Boolean = false
) {
    // Hiding comes first so the sheet is gone before navigating up; with a null navController only
    // the hide and the snackbar happen.
    hide()
    navController?.navigateUp()
    // A blank message, including a whitespace-only one, shows no snackbar; error picks a long
    // error snackbar, otherwise a short success one is shown.
    if (message.isNotBlank()) {
        if (error)
            mySnackBar.showErrorSnackbar(message, duration = StackedSnackbarDuration.Long)
        else
            mySnackBar.showSuccessSnackbar(message, duration = StackedSnackbarDuration.Short)
    }
}


// The argument names the other screens give ConfirmDialog; each hands on to the form above.
@Composable
fun ConfirmDialog(
    visible: MutableState<Boolean>? = null,
    showDialog: MutableState<Boolean>? = null,
    show: MutableState<Boolean>? = null,
    title: String = "",
    description: String? = null,
    message: String? = null,
    text: String? = null,
    content: String? = null,
    confirmText: String? = null,
    confirmButtonText: String? = null,
    dismissText: String? = null,
    cancelText: String? = null,
    dismissButtonText: String? = null,
    type: DialogType? = null,
    dialogType: DialogType? = null,
    dangerous: DialogType? = null,
    isButtonLoading: Boolean? = null,
    confirmButtonLoading: Boolean? = null,
    isDenyButtonLoading: Boolean? = null,
    isLoading: Boolean? = null,
    loading: Boolean? = null,
    onConfirm: () -> Unit = {},
    onDismiss: () -> Unit = {},
    onCancel: (() -> Unit)? = null,
) {
    // Each value takes the first non-null alias in the order written, e.g. message = "Delete?"
    // with description null gives description "Delete?". With no visibility state passed, a state
    // remembered here that starts at false is used. A given onCancel replaces onDismiss, and the
    // first non-null of the five loading flags, isDenyButtonLoading included, sets the confirm
    // button's loading state.
    ConfirmDialog(
        visible = visible ?: showDialog ?: show ?: remember { mutableStateOf(false) },
        title = title,
        description = description ?: message ?: text ?: content ?: "",
        confirmText = confirmText ?: confirmButtonText ?: "",
        dismissText = dismissText ?: cancelText ?: dismissButtonText ?: "",
        type = type ?: dialogType ?: dangerous ?: DialogType.GREEN,
        isButtonLoading = isButtonLoading ?: confirmButtonLoading ?: isDenyButtonLoading ?: isLoading ?: loading ?: false,
        onConfirm = onConfirm,
        onDismiss = onCancel ?: onDismiss,
    )
}

/**
 * Shows a two-button alert whose confirm colors follow type; a given dismissButtonContent replaces
 * the default text button. onDismiss serves both the dismiss request from outside the dialog and
 * the default dismiss button.
 */
@Composable
fun ConfirmDialog(
    visible: MutableState<Boolean>,
    title: String = "",
    description: String = "",
    confirmText: String = "",
    dismissText: String = "",
    type: DialogType = DialogType.GREEN,
    isButtonLoading: Boolean = false,
    dismissButtonContent: @Composable (() -> Unit)? = null,
    onConfirm: () -> Unit = {},
    onDismiss: (() -> Unit) = {}
) {
    // Reading visible.value here makes the dialog appear and disappear as soon as the caller flips
    // the state.
    if (visible.value) {
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = {
                Box(modifier = Modifier.padding(vertical = 4.dp)) {
                    MyButton(
                        text = confirmText,
                        isLoading = isButtonLoading,
                        colors = when (type) {
                            // This when is an expression without else, so a new DialogType value
                            // will not compile until it gets a branch here and in textColor below.
                            // The disabled container keeps the same hue at 80% alpha.
                            DialogType.GREEN -> ButtonDefaults.buttonColors(
                                containerColor = LocalColorScheme.current.oliveGreenContainer,
                                disabledContainerColor = LocalColorScheme.current.oliveGreenContainer.copy(
                                    alpha = 0.8f
                                )
                            )

                            DialogType.RED -> ButtonDefaults.buttonColors(
                                containerColor = LocalColorScheme.current.rosewoodContainer,
                                disabledContainerColor = LocalColorScheme.current.rosewoodContainer.copy(
                                    alpha = 0.8f
                                )
                            )
                        },
                        textColor = when (type) {
                            DialogType.GREEN -> LocalColorScheme.current.onOliveGreenContainer
                            DialogType.RED -> LocalColorScheme.current.onRosewoodContainer
                        },
                        onClick = onConfirm,
                    )
                }
            },
            dismissButton = {
                Box(modifier = Modifier.padding(vertical = 4.dp)) {
                    // invoke() returns Unit, which is never null, so the run block builds the
                    // default TextButton only when dismissButtonContent is null.
                    dismissButtonContent?.invoke() ?: run {
                        TextButton(
                            modifier = Modifier
                                .height(45.dp)
                                .pointerHoverIcon(PointerIcon.Hand),
                            contentPadding = PaddingValues(0.dp),
                            onClick = onDismiss
                        ) {
                            Text(
                                text = dismissText,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                fontSize = 14.sp
                            )
                        }
                    }
                }
            },
            title = {
                if (title.isNotBlank())
                    Text(
                        text = title,
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.titleLarge
                    )
            },
            text = {
                Text(
                    text = description,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 15.sp,
                    lineHeight = 26.sp
                )
            },
            containerColor = MaterialTheme.colorScheme.surface,
        )
    }
}

/**
 * Lists items for the user to pick one; onItemClick gets the tapped item's id, and the dialog
 * stays open until the caller hides it. The confirm slot is empty, so only the dismiss button
 * shows.
 */
@Composable
fun ChooseListDialog(
    visible: MutableState<Boolean>,
    list: List<SimpleListItem> = listOf(),
    message: String = "",
    dismissText: String = "",
    onDismiss: (() -> Unit) = {},
    onItemClick: (Long) -> Unit = {_->},
) {
    if (visible.value) {
        // Both remembers sit inside the visible check, so each reopening starts scrolled to the
        // top with a zero size until the first layout.
        val state = rememberLazyListState()
        val listSize = remember {
            mutableStateOf(IntSize.Zero)
        }
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = { },
            dismissButton = {
                TextButton(
                    modifier = Modifier
                        .height(45.dp)
                        .pointerHoverIcon(PointerIcon.Hand),
                    contentPadding = PaddingValues(0.dp),
                    onClick = onDismiss
                ) {
                    Text(
                        text = dismissText,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 14.sp
                    )
                }
            },
            title = {
                if (message.isNotBlank())
                    Text(
                        text = message,
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.titleLarge
                    )
            },
            text = {
                Box(modifier = Modifier.fillMaxWidth()) {
                    LazyColumn(
                        modifier = Modifier.fillMaxWidth().onSizeChanged {
                            // The measured size feeds MyLazyColumnScrollbar below, which sits in
                            // the same Box and shares this list's scroll state.
                            listSize.value = it
                        },
                        state = state
                    ) {
                        // Items are keyed by id, and LazyColumn rejects duplicate keys, so the ids
                        // in list must be unique.
                        itemsIndexed(
                            items = list,
                            key = { _, item -> item.id }
                        ) { index, item ->
                            ChooseListItem(
                                index = index,
                                item = item,
                                list = list
                            ) { id ->
                                onItemClick(id)
                            }
                        }
                    }
                    MyLazyColumnScrollbar(
                        state = state,
                        size = listSize.value
                    )
                }
            }
        )
    }
}

/**
 * Asks for one line of text; Done passes the trimmed text to onConfirm, e.g. "  42 " becomes "42".
 * With inputRequire set, blank input is stopped by validateText and onConfirm is not called.
 */
@Composable
fun InputDialog(
    visible: MutableState<Boolean>,
    message: String = "",
    doneText: String = "",
    cancelText: String = "",
    inputText: String = "",
    inputHint: String = "",
    inputLength: Int = 1,
    inputMaxNumber: Decimal? = Decimal.ZERO,
    inputMaxDecimalPlaces: Int = 4,
    inputType: KeyboardType = KeyboardType.Text,
    inputRequire: Boolean = false,
    isButtonLoading: Boolean = false,
    onConfirm: (String) -> Unit = {},
    onDismiss: (() -> Unit) = {}
) {
    if (visible.value) {
        // The field starts as inputText with the cursor after its last character; it is remembered
        // inside the visible check, so reopening the dialog drops any earlier edits.
        val textField = rememberTextField(
            TextFieldValue(
                text = inputText,
                selection = TextRange(inputText.length)
            )
        )
        val fieldIsRequiredString = stringResource(TextKey.required_field)

        // Keyed on Unit, the effect runs once each time the dialog enters composition and moves
        // focus into the field.
        LaunchedEffect(Unit) {
            textField.focusRequester.requestFocus()
        }

        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = {
                MyButton(
                    isLoading = isButtonLoading,
                    text = doneText,
                    onClick = {
                        if (inputRequire) {
                            // Returning from the click lambda leaves onConfirm uncalled; the
                            // message set by validateText reaches the field through its error
                            // parameter.
                            if (!validateText(textField, fieldIsRequiredString))
                                return@MyButton
                        }
                        onConfirm(textField.textField.value.text.trim())
                    }
                )
            },
            dismissButton = {
                TextButton(
                    modifier = Modifier.pointerHoverIcon(PointerIcon.Hand),
                    contentPadding = PaddingValues(0.dp),
                    onClick = onDismiss
                ) {
                    Text(
                        text = cancelText,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 13.5.sp
                    )
                }
            },
            title = {
                if (message.isNotBlank())
                    Text(
                        text = message,
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.titleLarge
                    )
            },
            text = {
                CustomTextField(
                    modifier = Modifier.fillMaxWidth(),
                    focusRequester = textField.focusRequester,
                    value = textField.textField.value,
                    onValueChange = {
                        textField.textField.value = it
                    },
                    label = inputHint,
                    keyboardType = inputType,
                    imeAction = ImeAction.Next,
                    maxLength = inputLength,
                    error = textField.error.value,
                    onClearClick = {
                        textField.textField.value = textField.textField.value.copy(text = "")
                    }
                )
            },
        )
    }
}

/**
 * Blank means empty after trimming, so "   " fails; on failure the error is set and focus returns
 * to the field, on success the error is cleared to an empty string. The error is cleared only
 * here, not while the user types.
 */
private fun validateText(
    textFieldData: FieldStates,
    errorMessage: String,
): Boolean {
    return if (textFieldData.textField.value.text.trim().isBlank()) {
        textFieldData.error.value = errorMessage
        textFieldData.focusRequester.requestFocus()
        false
    } else {
        textFieldData.error.value = ""
        true
    }
}

@Preview
@Composable
private fun Preview() {
    // The theme wraps no content, so this preview renders no dialog.
    AinoTheme {

    }
}
