/*
 * Turns a State<FileResult> from a print or Excel export request into one-time side effects. While
 * loading, it marks the triggering button as busy. On success, it opens, saves, shares or prints
 * the produced files through Helper and reports the outcome in a snackbar. On error, it passes the
 * error response to handleErrorResponse. The work runs inside a DisposableEffect, and each state
 * object's done flag keeps it from being handled twice. Sending a text file instead stores the
 * decoded text, which brings up SharePrintText; that composable tries sharing once and, if the
 * platform asks for a user gesture, shows a retry dialog.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.garvatia.aino.data.model.Env
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.FileType
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.StoredFile
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.platform.Helper
import com.garvatia.aino.platform.TextShareResult
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/**
 * isButtonLoading holds the print type whose button is busy: it is set to printType while loading
 * and reset to null once a success or error has been handled. fileType defaults to PDF and affects
 * only the save folder and whether SEND shares text instead of files.
 */
@Composable
fun State<FileResult>.HandlePrintState(
    isButtonLoading: MutableState<PrintType?>,
    printType: PrintType?,
    pageType: PageType,
    fileType: FileType? = FileType.PDF,
    helper: Helper = koinInject(),
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    onDone: () -> Unit = { },
) {
    // Resolved up front so handleSuccess and the effect only read captured strings.
    val displayFailedString = stringResource(TextKey.display_failed_please_try_again)
    val fileSavedSuccessString = stringResource(TextKey.file_saved)
    val fileSaveFailedString = stringResource(TextKey.file_could_not_be_saved_please_try_again)
    val sharingFailedString = stringResource(TextKey.sharing_failed_please_try_again)
    val printFailedString = stringResource(TextKey.printing_failed_please_try_again)
    // Only text exports get a holder. A non-null value makes SharePrintText appear at the end of
    // this composable, and a null holder makes SEND share files instead.
    val textToShare = if (fileType == FileType.TEXT) remember { mutableStateOf<String?>(null) } else null

    val screenHelper: ScreenHelper = koinInject()
    val mainNavController =
        LocalRootNavController.current
    val snackBarHost = LocalSnackBarHostState.current

    // Clears the busy marker first, then dispatches on printType. Each Helper call returns a
    // Boolean, and SHOW, SEND and PRINT report only failures. onDone runs on every path, including
    // a null printType.
    fun handleSuccess(data: FileResult) {
        isButtonLoading.value = null
        val files = data.filesToSave
        when (printType) {
            PrintType.SHOW -> {
                val success = helper.openFiles(files)
                if (!success)
                    mySnackBar.showErrorSnackbar(displayFailedString, duration = StackedSnackbarDuration.Long)
            }
            PrintType.SAVE -> {
                // saveEnv picks the target folder from the archive flag and fileType.
                val success = helper.saveFiles(
                    files = files,
                    env = data.saveEnv(fileType)
                )
                if (success)
                    mySnackBar.showSuccessSnackbar(fileSavedSuccessString, duration = StackedSnackbarDuration.Short)
                else
                    mySnackBar.showErrorSnackbar(fileSaveFailedString, duration = StackedSnackbarDuration.Long)
            }
            PrintType.SEND -> {
                if (textToShare != null) {
                    // Decodes the bytes as UTF-8. Setting the value recomposes and shows
                    // SharePrintText, so sharing finishes after onDone has already run.
                    textToShare.value = data.byteArray.toByteArray().decodeToString()
                } else {
                    val success = helper.shareFiles(files)
                    if (!success)
                        mySnackBar.showErrorSnackbar(sharingFailedString, duration = StackedSnackbarDuration.Long)
                }
            }
            PrintType.PRINT -> {
                val success = helper.printFiles(files, pageType)
                if (!success)
                    mySnackBar.showErrorSnackbar(printFailedString, duration = StackedSnackbarDuration.Long)
            }
            else -> {}
        }
        onDone()
    }

    val e = this

    val error =
        when (e) {
            is State.Error -> {
                // A non-ErrorThrowable cause, or one with no errorResponse, becomes an UnKnown
                // status so the Error branch always has a response to handle.
                val errorThrowable = e.error as? ErrorThrowable
                errorThrowable?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
            }
            else -> null
        }

    val errorMessageText = error?.let { errorMessage(it.status) } ?: ""
    // The effect restarts whenever the state object or its message changes. Loading has no done
    // flag, so every restart during loading marks the button busy again.
    DisposableEffect(e, errorMessageText) {
        // Success and error results are handled only once, marked by their done flag.
        when (e) {
            is State.Empty -> {}
            is State.Loading -> {
                isButtonLoading.value = printType
            }

            is State.Success -> {
                // Assumes a Success always carries data; a null here throws.
                if (!e.done) {
                    handleSuccess(e.data!!)
                    e.done = true
                }
            }

            is State.Error -> {
                if (!e.done) {
                    // error is non-null in this branch because it was built from this same Error
                    // state.
                    error?.handleErrorResponse(
                        screenHelper,
                        mainNavController,
                        snackBarHost,
                        errorMessageText,
                    )
                    isButtonLoading.value = null
                    e.done = true
                }
            }
        }
        onDispose { }
    }

    // The text stays non-null until onDismiss clears it, which removes SharePrintText and cancels
    // its effect and scope.
    textToShare?.value?.let { text ->
        SharePrintText(
            text = text,
            helper = helper,
            snackBar = mySnackBar,
            onDismiss = { textToShare?.value = null },
        )
    }
}

/**
 * Shares text once per distinct value. If the platform reports that a user gesture is needed, it
 * shows a dialog whose Retry button repeats the attempt from a click.
 */
@Composable
private fun SharePrintText(
    text: String,
    helper: Helper,
    snackBar: StackedSnakbarHostState,
    onDismiss: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Keyed on text so a new text starts without the retry dialog.
    val needsGesture = remember(text) { mutableStateOf(false) }
    val copiedMessage = stringResource(TextKey.invoice_text_copied_to_clipboard)
    val failedMessage = stringResource(TextKey.sharing_failed_please_try_again)

    // allowRetry is true, so a NEEDS_USER_GESTURE result opens the dialog instead of showing an
    // error.
    LaunchedEffect(text) {
        sharePrintTextShare(
            text = text,
            helper = helper,
            snackBar = snackBar,
            copiedMessage = copiedMessage,
            failedMessage = failedMessage,
            onDismiss = onDismiss,
            needsGesture = needsGesture,
            allowRetry = true,
        )
    }

    if (needsGesture.value) {
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = {
                TextButton(
                    onClick = {
                        needsGesture.value = false
                        scope.launch(start = CoroutineStart.UNDISPATCHED) {
                            // The coroutine is started UNDISPATCHED, so this call begins
                            // synchronously inside the click handler and runs until its first
                            // suspension.
                            sharePrintTextSuspend(
                                text = text,
                                helper = helper,
                                snackBar = snackBar,
                                copiedMessage = copiedMessage,
                                failedMessage = failedMessage,
                                onDismiss = onDismiss,
                                needsGesture = needsGesture,
                            )
                        }
                    },
                ) {
                    Text(text = "Retry")
                }
            },
            title = {
                Text(text = "Press retry to try sharing again.")
            },
        )
    }
}

/**
 * Blank text counts as FAILED without calling Helper. COMPLETED is silent, COPIED shows a success
 * snackbar and FAILED shows an error. NEEDS_USER_GESTURE either requests the retry dialog or, when
 * retry is not allowed, shows the error.
 */
internal suspend fun sharePrintTextShare(
    text: String,
    helper: Helper,
    snackBar: StackedSnakbarHostState,
    copiedMessage: String,
    failedMessage: String,
    onDismiss: () -> Unit,
    needsGesture: MutableState<Boolean>,
    allowRetry: Boolean,
) {
    // For example, a text of three spaces is treated as FAILED and never reaches shareText.
    val result = if (text.isBlank()) TextShareResult.FAILED else helper.shareText(text)
    when (result) {
        TextShareResult.COMPLETED -> Unit
        TextShareResult.COPIED ->
            snackBar.showSuccessSnackbar(copiedMessage, duration = StackedSnackbarDuration.Short)
        TextShareResult.NEEDS_USER_GESTURE -> {
            if (allowRetry) {
                needsGesture.value = true
                // Returning here skips onDismiss, so the text remains set and the retry dialog can
                // show; every other outcome dismisses.
                return
            } else {
                snackBar.showErrorSnackbar(failedMessage, duration = StackedSnackbarDuration.Long)
            }
        }
        TextShareResult.FAILED ->
            snackBar.showErrorSnackbar(failedMessage, duration = StackedSnackbarDuration.Long)
    }
    onDismiss()
}

/**
 * all stops at the first false, so later files are not attempted. For example, with three files
 * where the second fails, the third is never saved and the result is false. An empty list returns
 * true.
 */
private fun Helper.saveFiles(
    files: List<StoredFile>,
    env: Env,
): Boolean {
    return files.all { file ->
        saveFile(
            file.tempFile,
            file.fileName,
            file.byteArray.toByteArray(),
            env,
        )
    }
}

/**
 * Archives always go to DOCUMENTS, even for images. Otherwise IMAGE maps to PICTURES, and any
 * other or null fileType maps to DOCUMENTS.
 */
private fun FileResult.saveEnv(fileType: FileType?): Env =
    when {
        isArchive -> Env.DOCUMENTS
        fileType == FileType.IMAGE -> Env.PICTURES
        else -> Env.DOCUMENTS
    }

/**
 * Excel variant with a Boolean busy flag. On success it only saves the files and reports the
 * result, with no print type to dispatch on.
 */
@Composable
fun State<FileResult>.HandleExcelState(
    isButtonLoading: MutableState<Boolean>,
    helper: Helper = koinInject(),
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    onDone: () -> Unit = { },
) {
    val fileSavedSuccessString = stringResource(TextKey.file_saved)
    val fileSaveFailedString = stringResource(TextKey.file_could_not_be_saved_please_try_again)

    val screenHelper: ScreenHelper = koinInject()
    val mainNavController =
        LocalRootNavController.current
    val snackBarHost = LocalSnackBarHostState.current

    fun handleSuccess(data: FileResult) {
        isButtonLoading.value = false
        // Every file goes to DOCUMENTS regardless of type. As in saveFiles, the first failure
        // stops the remaining saves.
        val success = data.filesToSave.all { file ->
            helper.saveFile(
                file.tempFile,
                file.fileName,
                file.byteArray.toByteArray(),
                Env.DOCUMENTS,
            )
        }
        if (success) mySnackBar.showSuccessSnackbar(fileSavedSuccessString, duration = StackedSnackbarDuration.Short)
        else mySnackBar.showErrorSnackbar(fileSaveFailedString, duration = StackedSnackbarDuration.Long)
        onDone()
    }

    val e = this

    val error =
        when (e) {
            is State.Error -> {
                val errorThrowable = e.error as? ErrorThrowable
                errorThrowable?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
            }
            else -> null
        }

    val errorMessageText = error?.let { errorMessage(it.status) } ?: ""
    // Same restart and done-flag rules as in HandlePrintState: Loading marks the button busy on
    // each restart, while Success and Error are handled once.
    DisposableEffect(e, errorMessageText) {
        when (e) {
            is State.Empty -> {}
            is State.Loading -> {
                isButtonLoading.value = true
            }

            is State.Success -> {
                if (!e.done) {
                    handleSuccess(e.data!!)
                    e.done = true
                }
            }

            is State.Error -> {
                if (!e.done) {
                    error?.handleErrorResponse(
                        screenHelper,
                        mainNavController,
                        snackBarHost,
                        errorMessageText,
                    )
                    isButtonLoading.value = false
                    e.done = true
                }
            }
        }
        onDispose { }
    }
}

/**
 * Non-extension entry point that takes the state as a parameter. It uses the injected Helper, the
 * ambient snackbar host and the PDF default for fileType.
 */
@Composable
fun HandlePrintState(
    printData: State<FileResult>,
    isPrintButtonLoading: MutableState<PrintType?>,
    printType: PrintType?,
    pageType: PageType,
    onPrintDismiss: () -> Unit = { },
) = printData.HandlePrintState(isPrintButtonLoading, printType, pageType, onDone = onPrintDismiss)

/**
 * Non-extension entry point that keeps the default Helper and snackbar host.
 */
@Composable
fun HandleExcelState(
    exportExcelData: State<FileResult>,
    isExportExcelButtonLoading: MutableState<Boolean>,
    onDone: () -> Unit = { },
) = exportExcelData.HandleExcelState(isExportExcelButtonLoading, onDone = onDone)
