package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.navigation.NavHostController
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Copy
import com.adamglin.phosphoricons.regular.MicrosoftExcelLogo
import com.adamglin.phosphoricons.regular.PencilSimple
import com.adamglin.phosphoricons.regular.Printer
import com.adamglin.phosphoricons.regular.Trash
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.OperationSalaryRequest
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.data.model.PrintSalaryRequest
import com.garvatia.aino.data.model.SalaryIdRequest
import com.garvatia.aino.data.model.SalaryMultiIdRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalBrowseNavController
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.extentions.OnResume
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.component.HandleExcelState
import com.garvatia.aino.kmp.ui.component.HandlePrintState
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.SalaryViewModel
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun SalaryViewScreen(
    salaryId: Long,
    viewModel: SalaryViewModel = koinViewModel(),
    browseNavController: NavHostController = LocalBrowseNavController.current,
    mainNavController: NavHostController = LocalMainNavController.current,
    businessValue: BusinessValue = koinInject(),
    preferencesFKeys: PreferencesFKeys = koinInject(),
) {
    val salaryDetail by viewModel.salaryDetailData
    // Keyed on salaryId, so the cached record is dropped when the screen switches to another
    // salary and is never shown under the wrong id.
    var cachedSalary by remember(salaryId) { mutableStateOf<OperationSalaryRequest?>(null) }
    // Falls back to the last loaded record until the detail for this salary arrives
    val successSalary = salaryDetail as? State.Success<OperationSalaryRequest?>
    // The view model may still hold the previous salary's detail right after navigating; the id
    // check keeps that stale record off screen.
    val displaySalary = successSalary?.data?.takeIf { it.salaryId == salaryId }
        ?: cachedSalary
    val isDeleteSalaryDialogVisible = remember { mutableStateOf(false) }
    val isPrintVisible = remember { mutableStateOf(false) }
    val printType = remember { mutableStateOf<PrintType?>(null) }
    val pageType = remember { mutableStateOf(PageType.A4) }
    // Unlike the other print state, this survives recreation, so a running print keeps its loading
    // indicator.
    val printLoadingState = rememberSaveable { mutableStateOf<PrintType?>(null) }
    val exportExcelLoading = remember { mutableStateOf(false) }
    var isRefreshing by remember(salaryId) { mutableStateOf(false) }
    // Saveable and keyed on salaryId, so the flag survives recreation but starts over for a
    // different salary.
    var shouldRefreshOnResume by rememberSaveable(salaryId) { mutableStateOf(false) }
    val printData by viewModel.printData
    val exportExcelData by viewModel.exportExcelData

    // Keyed on viewModel and salaryId, so the start, resume and refresh paths share one stable
    // lambda that always targets the current id.
    val refreshCurrentSalary: () -> Unit = remember(viewModel, salaryId) {
        {
            viewModel.getSalaryDetail(salaryId = salaryId)
        }
    }

    LaunchedEffect(salaryId) { loadSalaryOnStart(viewModel, refreshCurrentSalary) }
    // Re-runs on every new detail state; the callback stores the loaded record as the fallback and
    // ends the pull-to-refresh indicator.
    LaunchedEffect(salaryDetail, salaryId) {
        observeSalaryDetail(salaryDetail, salaryId) { succeeded ->
            cachedSalary = succeeded
            isRefreshing = false
        }
    }
    OnResume { refreshOnResume(refreshCurrentSalary, shouldRefreshOnResume) }

    val salaryDetailData = salaryDetail
    val screenHelper = koinInject<ScreenHelper>()
    val rootNavController = LocalRootNavController.current
    val mySnackBar = LocalSnackBarHostState.current
    // An error whose cause is not an ErrorThrowable still maps to an UnKnown status, so every
    // Error state yields a response and a message.
    val errorResponse: ErrorResponse? = if (salaryDetailData is State.Error<*>) {
        (salaryDetailData.error as? ErrorThrowable)?.errorResponse
            ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        // Non-error states give no response and an empty message.
        null
    }
    val errorMessage = errorResponse?.errorMessage() ?: ""

    // Keyed on both the state and the message, so each new result or message runs the effect
    // again.
    DisposableEffect(salaryDetailData, errorMessage) {
        salaryResultEffect(
            salaryDetailData, errorResponse, screenHelper, rootNavController,
            mySnackBar, errorMessage
        )
    }

    // Closes the print sheet through the completion callback.
    HandlePrintState(printData, printLoadingState, printType.value, pageType.value) {
        isPrintVisible.value = false
    }
    HandleExcelState(exportExcelData, exportExcelLoading)

    val textColor = MaterialTheme.colorScheme.onSurface
    val negativeColor = MaterialTheme.colorScheme.error
    val isLocked = displaySalary?.isLocked == true
    // A locked record cannot be edited or deleted even with the permission; with no record loaded,
    // both stay disabled.
    val canEdit = displaySalary != null && !isLocked && businessValue.accessProfile.hasPermission("salary_document.edit")
    val canDelete = displaySalary != null && !isLocked && businessValue.accessProfile.hasPermission("salary_document.delete")
    // Rebuilt on each recomposition, so every isEnabled reflects the current record, lock,
    // permissions and Excel loading state; Excel stays disabled while an export is running.
    val popUpComponents = mutableListOf(
        PopUpMenuItem(
            id = 1,
            tag = PopUpItem.EXPORT_AND_PRINT,
            title = stringResource(TextKey.export_and_print),
            icon = PhosphorIcons.Regular.Printer,
            iconColor = textColor,
            textColor = textColor,
            isEnabled = (displaySalary != null && businessValue.accessProfile.hasPermission("salary_document.print")),
            onItemClick = { isPrintVisible.value = true },
        ),
        PopUpMenuItem(
            id = 2,
            tag = PopUpItem.EXPORT_TO_EXCEL,
            title = stringResource(TextKey.export_to_excel),
            icon = PhosphorIcons.Regular.MicrosoftExcelLogo,
            iconColor = textColor,
            textColor = textColor,
            isNegative = true,
            isEnabled = (displaySalary != null && !exportExcelLoading.value && businessValue.accessProfile.hasPermission("salary_document.excel")),
            onItemClick = { viewModel.exportSalaryDetail(salaryId = salaryId, visibilityPrices = true) },
        ),
        PopUpMenuItem(
            id = 3,
            tag = PopUpItem.COPY_DOCUMENT,
            title = stringResource(TextKey.salary_copy),
            icon = PhosphorIcons.Regular.Copy,
            iconColor = textColor,
            textColor = textColor,
            isEnabled = (displaySalary != null && businessValue.accessProfile.hasPermission("salary_document.save")),
            onItemClick = { mainNavController.navigate(Routes.OperationSalary(copySalaryId = salaryId)) { salaryOptionsBuilder() } },
        ),
        PopUpMenuItem(
            id = 4,
            tag = PopUpItem.EDIT,
            title = stringResource(TextKey.edit),
            icon = PhosphorIcons.Regular.PencilSimple,
            iconColor = textColor,
            textColor = textColor,
            isEnabled = canEdit,
            onItemClick = { mainNavController.navigate(Routes.OperationSalary(salaryId = salaryId)) },
        ),
        PopUpMenuItem(
            id = 5,
            tag = PopUpItem.DELETE,
            title = stringResource(TextKey.delete),
            icon = PhosphorIcons.Regular.Trash,
            iconColor = negativeColor,
            textColor = negativeColor,
            isEnabled = canDelete,
            onItemClick = { isDeleteSalaryDialogVisible.value = true },
        ),
    )

    val onRefresh = remember(refreshCurrentSalary) {
        {
            // refreshSalary receives isRefreshing as it was before this pull, because the flag is
            // only set on the next line; swapping the two lines changes what it sees.
            refreshSalary(isRefreshing, refreshCurrentSalary)
            isRefreshing = true
        }
    }
    val onNavigateUp = remember(browseNavController) {
        {
            browseNavController.navigateUp()
        }
    }
    val onNavigateToSalary = remember(browseNavController) {
        { prevSalaryId: Long? ->
            navigateToSalary(browseNavController, prevSalaryId)
        }
    }
    val onNavigateBackWithReplace = remember(browseNavController) {
        { replaceIndexEvent: Long? ->
            navigateBackOnSalary(browseNavController, replaceIndexEvent)
        }
    }

    SalaryViewContent(
        salary = displaySalary,
        isLoading = (salaryDetail is State.Loading),
        isRefreshing = isRefreshing,
        popUpComponents = popUpComponents,
        onRefresh = onRefresh,
        onNavigateUp = onNavigateUp,
        onNavigateToSalary = onNavigateToSalary,
        onNavigateBackWithReplace = onNavigateBackWithReplace,
        isLoadingExportExcel = exportExcelLoading.value,
    )
    // The print sheet is composed only once a record is shown, since it needs the record's
    // description.
    displaySalary?.let { data ->
        val handlePrint = remember(viewModel) {
            { newPrintType: PrintType, customerPrint: PrintSalaryRequest? ->
                printSalary(printType, pageType, viewModel, newPrintType, customerPrint)
            }
        }
        SalaryPrintBottomSheet(
            isPrintVisible,
            listOf(salaryId),
            data.description,
            preferencesFKeys.salaryPrintSettings,
            printLoadingState.value,
            onPrintClick = handlePrint,
        )
    }
    // The request always holds just this screen's salary.
    DeleteSalaryDialog(
        isDeleteSalaryDialogVisible,
        SalaryMultiIdRequest(
            salaryIdRequests = mutableListOf(
                SalaryIdRequest(salaryId = salaryId)
            )
        ),
        viewModel,
    ) {
        // Once the dialog reports completion, the screen leaves, as the shown record was the one
        // being deleted.
        browseNavController.navigateUp()
    }
}
