package com.garvatia.aino.kmp.extentions

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.StoredFile
import com.garvatia.aino.data.model.error
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.extetion.div
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.platform.cacheDirectory
import com.garvatia.aino.platform.extractZipArchiveOrNull
import com.garvatia.aino.platform.platform
import com.garvatia.aino.utils.millisecond
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpHeaders
import kotlinx.coroutines.launch
import kotlinx.io.buffered
import kotlinx.io.files.Path
import kotlinx.io.files.SystemFileSystem
import org.koin.compose.koinInject

private const val ZIP_LOCAL_FILE_HEADER = 0x04034b50
private const val ZIP_CENTRAL_DIRECTORY_HEADER = 0x02014b50
private const val ZIP_END_OF_CENTRAL_DIRECTORY = 0x06054b50
private const val ZIP64_END_OF_CENTRAL_DIRECTORY = 0x06064b50
private const val ZIP64_END_OF_CENTRAL_DIRECTORY_LOCATOR = 0x07064b50
private const val ZIP_DATA_DESCRIPTOR = 0x08074b50

private val IMAGE_EXTENSIONS = setOf("jpg", "jpeg", "png", "webp")

@Composable
inline fun <T> State<T>.Result(
    screenHelper: ScreenHelper = koinInject(),
    mainNavController: NavHostController = LocalRootNavController.current,
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    crossinline result: (State<T>) -> Unit,
) {
    // Only a State.Error yields an ErrorResponse; an error that is not an ErrorThrowable is
    // reported as StatusResponse.UnKnown.
    val errorResponse = if (this is State.Error) (this.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(
        StatusResponse.UnKnown
    )
    else null
    val errorText = errorResponse?.errorMessage() ?: ""
    // Keying on errorText as well as the state re-runs the effect when the same state's message
    // changes.
    DisposableEffect(this, errorText) {
        when (val state = this@Result) {

            is State.Empty -> result(state)

            is State.Loading -> result(state)

            is State.Success -> {
                // The done flag makes Success and Error reach the callback and error handling once
                // per state object, even when the effect re-runs. Empty and Loading are delivered
                // on every run.
                if (!state.done) {
                    result(state)
                    state.done = true
                }
            }

            is State.Error -> {
                if (!state.done) {
                    errorResponse.handleErrorResponse(
                        screenHelper,
                        mainNavController,
                        mySnackBar,
                        errorText,
                    )
                    result(state)
                    state.done = true
                }
            }
        }
        onDispose { }
    }
}

suspend fun HttpResponse.saveFile(
    filePrefix: String,
    fileExtension: String,
    directory: String,
    extractArchive: Boolean = true,
    cacheOnDisk: Boolean = true,
): State<FileResult> {
    val data = body<ByteArray>()
    // The random part always has six digits, so the seed looks like "report_<millis>123456".
    val fileSeed = "${filePrefix}_$millisecond${
        (100000..999999).random()
    }"
    val requestedExtension = fileExtension.normalizeExtension().ifBlank { "bin" }
    val serverFileName = headers[HttpHeaders.ContentDisposition]
        ?.extractFileNameFromContentDisposition()
    val serverExtension = serverFileName?.normalizeExtension().orEmpty()
    val serverContentType = headers[HttpHeaders.ContentType]
    // A server filename ending in .zip or a ZIP content type overrides the requested extension.
    // Extraction also needs a ZIP signature in the bytes.
    val effectiveExtension = when {
        serverExtension == "zip" -> "zip"
        isZipContentType(serverContentType) -> "zip"
        else -> requestedExtension
    }
    val shouldExtractArchive = extractArchive && shouldExtractAsArchive(
        data = data,
        expectedExtension = effectiveExtension,
    )
    val fileName = "$fileSeed.${if (shouldExtractArchive) "zip" else effectiveExtension}"
    // On web, or when caching is off, nothing is written. The path is only the file name and the
    // bytes travel in memory.
    if (!cacheOnDisk || platform == Platform.WEB) {
        return State.Success(
            FileResult(
                Path(fileName),
                fileName,
                data.toList(),
            ),
            status,
        )
    }
    val printDir = cacheDirectory / directory
    SystemFileSystem.createDirectories(printDir, false)
    if (!shouldExtractArchive) {
        return saveAsSingleFile(
            printDir = printDir,
            data = data,
            response = this,
            targetFileName = fileName,
        )
    }
    val extractedDir = printDir / fileSeed
    val extractedFiles = extractZipArchiveOrNull(
        data,
        extractedDir,
    )
    // Fall back to storing the raw archive when nothing could be extracted
    if (extractedFiles.isNullOrEmpty()) {
        return saveAsSingleFile(
            printDir = printDir,
            data = data,
            response = this,
            targetFileName = fileName,
        )
    }
    // Extraction succeeded with at least one file, so first() cannot fail.
    val normalizedExtractedFiles = normalizeExtractedFilesForSaving(
        extractedFiles = extractedFiles,
        requestedExtension = requestedExtension,
        fileSeed = fileSeed,
    )
    return State.Success(
        FileResult(
            normalizedExtractedFiles.first(),
            normalizedExtractedFiles,
        ),
        status,
    )
}

private fun invalidDataError(): State.Error = State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())

private suspend fun saveAsSingleFile(
    printDir: Path,
    data: ByteArray,
    response: HttpResponse,
    targetFileName: String,
): State<FileResult> {
    val tempPath = printDir / targetFileName
    SystemFileSystem.sink(tempPath).buffered().use { sink -> sink.write(data) }
    return if (SystemFileSystem.exists(tempPath)) {
        State.Success(FileResult(tempPath, targetFileName, data.toList()), response.status)
    } else {
        invalidDataError()
    }
}

/**
 * Each signature also requires at least the fixed header length of that record; a 22-byte archive
 * holding only an end-of-central-directory record still counts as ZIP.
 */
private fun ByteArray.isZipArchive(): Boolean {
    if (size < 4) {
        return false
    }

    // Little-endian signature of the first ZIP record
    val signature = (this[0].toInt() and 0xFF) or
        ((this[1].toInt() and 0xFF) shl 8) or
        ((this[2].toInt() and 0xFF) shl 16) or
        ((this[3].toInt() and 0xFF) shl 24)

    return when (signature) {
        ZIP_CENTRAL_DIRECTORY_HEADER -> size >= 46
        ZIP_LOCAL_FILE_HEADER -> size >= 30
        ZIP_END_OF_CENTRAL_DIRECTORY -> size >= 22
        ZIP64_END_OF_CENTRAL_DIRECTORY -> size >= 56
        ZIP64_END_OF_CENTRAL_DIRECTORY_LOCATOR -> size >= 20
        ZIP_DATA_DESCRIPTOR -> size >= 16
        else -> false
    }
}

private fun shouldExtractAsArchive(data: ByteArray, expectedExtension: String): Boolean {
    val normalizedExtension = expectedExtension.normalizeExtension()
    val isZipByExtension = normalizedExtension == "zip"
    return isZipByExtension && data.isZipArchive()
}

private fun normalizeExtractedFilesForSaving(
    extractedFiles: List<StoredFile>,
    requestedExtension: String,
    fileSeed: String,
): List<StoredFile> {
    // On a non-empty list, prefixing applies when the requested type is an image or every
    // extracted entry is one.
    val shouldPrefix = requestedExtension.normalizeExtension() in IMAGE_EXTENSIONS ||
        extractedFiles.all { it.fileName.normalizeExtension() in IMAGE_EXTENSIONS }
    if (!shouldPrefix) {
        return extractedFiles
    }
    // Directory parts are dropped and the seed is prepended, so "scans/a.png" becomes
    // "<seed>_a.png". A name already carrying the prefix is left unchanged.
    return extractedFiles.map { storedFile ->
        val normalizedName = storedFile.fileName
            .substringAfterLast('/')
            .substringAfterLast('\\')
            .trim()
        val prefixedName = if (normalizedName.startsWith("${fileSeed}_")) {
            normalizedName
        } else {
            "${fileSeed}_$normalizedName"
        }
        storedFile.copy(fileName = prefixedName)
    }
}

/**
 * Without a dot the whole string is used, so "PDF" gives "pdf"; "a.tar.gz" gives "gz".
 */
private fun String.normalizeExtension(): String =
    trim()
        .substringAfterLast('.')
        .lowercase()

private fun isZipContentType(contentType: String?): Boolean {
    // Parameters are ignored, so "Application/ZIP; charset=binary" counts as ZIP.
    val normalized = contentType
        ?.substringBefore(';')
        ?.trim()
        ?.lowercase()
        ?: return false
    return normalized == "application/zip" ||
        normalized == "application/x-zip-compressed" ||
        normalized == "multipart/x-zip"
}

private fun String.extractFileNameFromContentDisposition(): String? {
    if (isBlank()) {
        return null
    }
    val tokens = split(';')
        .map { it.trim() }
    val encoded = tokens.firstOrNull { it.startsWith("filename*=", ignoreCase = true) }
    val plain = tokens.firstOrNull { it.startsWith("filename=", ignoreCase = true) }
    // The extended "filename*=" form takes precedence over the plain one
    val fileNameToken = when {
        encoded != null -> {
            // For "filename*=UTF-8''report.zip" this yields "report.zip"; without "''" the whole
            // value is kept.
            val encodedValue = encoded.substringAfter('=')
            encodedValue.substringAfter("''", encodedValue)
        }

        plain != null -> plain.substringAfter('=')

        else -> return null
    }

    val rawName = fileNameToken
        .trim()
        .trim('"')
    if (rawName.isBlank()) {
        return null
    }
    // Path components are stripped, so a server name cannot point outside the target directory.
    val name = rawName
        .substringAfterLast('/')
        .substringAfterLast('\\')
    return name.takeIf { it.isNotBlank() }
}

@Composable
fun <T : Any> LazyPagingItems<T>.HandlePagingError(
    screenHelper: ScreenHelper = koinInject(),
    mainNavController: NavHostController = LocalRootNavController.current,
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current
) {
    // A failed refresh on an empty list still runs error handling, but without a snackbar.
    val isRefreshErrorWithEmptyList = loadState.refresh is LoadState.Error && itemCount == 0
    // When several loads fail, refresh wins over append, and append over prepend.
    val errorState = when {
        loadState.refresh is LoadState.Error -> loadState.refresh
        loadState.append is LoadState.Error -> loadState.append
        loadState.prepend is LoadState.Error -> loadState.prepend
        else -> null
    }
    val error = errorState?.error

    val errorText = error?.errorMessage() ?: ""
    LaunchedEffect(
        loadState.refresh,
        loadState.append,
        loadState.prepend,
        itemCount,
        errorText,
    ) {
        error.handleErrorResponse(
            screenHelper = screenHelper,
            mainNavController = mainNavController,
            mySnackBar = mySnackBar,
            message = errorText,
            showSnackbar = !isRefreshErrorWithEmptyList,
        )
    }
}

fun ErrorResponse?.handleErrorResponse(
    screenHelper: ScreenHelper,
    mainNavController: NavHostController,
    mySnackBar: StackedSnakbarHostState,
    message: String,
    showSnackbar: Boolean = true,
) {
    val errorResponse = this ?: return
    if (showSnackbar) {
        mySnackBar.showErrorSnackbar(
            message = message,
            duration = StackedSnackbarDuration.Long,
        )
    }
    // Invalid user or session signs out. The statuses below instead send the user to Business and
    // clear the dashboard graph from the back stack.
    if (errorResponse.status == StatusResponse.InvalidUser || errorResponse.status == StatusResponse.InvalidSession) {
        screenHelper.signOut(mainNavController)
    }

    if (errorResponse.status in arrayOf(
            StatusResponse.SubscriptionExpired,
            StatusResponse.BusinessAccessTimeRestricted,
            StatusResponse.InvalidFinancialYear,
            StatusResponse.InvalidBusiness,
        )
    ) {
        mainNavController.navigate(Routes.Business) {
            popUpTo(Routes.NavGraphDashboard) { inclusive = true }
        }
    }
}

@Composable
fun OnResume(onResume: suspend () -> Unit) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // The latest lambda is used without restarting the effect on recomposition.
    val currentOnResume by rememberUpdatedState(onResume)
    LaunchedEffect(lifecycleOwner) {
        // The block starts each time the lifecycle reaches RESUMED and is cancelled when it drops
        // below.
        lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            currentOnResume()
        }
    }
}

@Composable
fun OnPause(onPause: suspend () -> Unit) {
    val coroutineScope = rememberCoroutineScope()
    OnLifecycleEvent { owner, event ->
        if (event == Lifecycle.Event.ON_PAUSE) {
            // The observer callback cannot suspend, so work is launched in the composition scope
            // and is cancelled when this leaves composition.
            coroutineScope.launch { onPause() }
        }
    }
}

@Composable
fun OnLifecycleEvent(onEvent: (owner: LifecycleOwner, event: Lifecycle.Event) -> Unit) {
    val eventHandler = rememberUpdatedState(onEvent)
    val lifecycleOwner = rememberUpdatedState(LocalLifecycleOwner.current)

    // The observer is re-registered only when the lifecycle owner changes; handler changes are
    // picked up through eventHandler.
    DisposableEffect(lifecycleOwner.value) {
        val lifecycle = lifecycleOwner.value.lifecycle
        val observer = LifecycleEventObserver { owner, event ->
            eventHandler.value(owner, event)
        }

        lifecycle.addObserver(observer)
        onDispose {
            lifecycle.removeObserver(observer)
        }
    }
}

fun NavController.navigateToSingleTop(route: String) {
    // Pops to the graph's start destination, saving the popped state, and restores any saved state
    // for the target instead of stacking a duplicate.
    navigate(route) {
        popUpTo(graph.findStartDestination().route ?: "") {
            saveState = true
        }
        launchSingleTop = true
        restoreState = true
    }
}
