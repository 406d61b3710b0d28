package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.navigation.NavHostController
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.BusinessInformationResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.extentions.Result
import com.garvatia.aino.kmp.extentions.handleState
import com.garvatia.aino.kmp.ui.component.OperationFormStateScope
import com.garvatia.aino.kmp.ui.component.formByteArraySaver
import com.garvatia.aino.kmp.ui.component.formStringSaver
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.SettingsViewModel
import kotlinx.serialization.json.Json
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

// Keeps the edited business form across recreation as an encoded string.
private val businessFormSnapshotSaver: Saver<MutableState<BusinessFormSnapshot>, String> = formStringSaver(
    { state -> Json.encodeToString(BusinessFormSnapshot.serializer(), state.value) },
    { encoded -> mutableStateOf(Json.decodeFromString(BusinessFormSnapshot.serializer(), encoded)) }
)

// Keeps the picked business image across recreation.
private val businessImageByteArraySaver: Saver<MutableState<ByteArray?>, ByteArray> = formByteArraySaver(
    { state -> state.value },
    { bytes -> mutableStateOf(bytes) }
)

@Composable
fun OperationBusinessScreen(
    viewModel: SettingsViewModel = koinViewModel(),
    businessValue: BusinessValue = koinInject(),
    mainNavController: NavHostController = LocalMainNavController.current,
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current
) {
    val businessTypeState by viewModel.businessTypeData
    val businessInformationState by viewModel.businessInformationData
    val editBusinessState by viewModel.editBusinessData
    val businessTypeList = viewModel.businessTypeList

    // Keyed on the business id, so switching businesses resets the loading flags and drops the
    // loaded information instead of showing another business's data.
    val isBusinessTypeLoading = remember(businessValue.businessId) { mutableStateOf(false) }
    val isDetailLoading = remember(businessValue.businessId) { mutableStateOf(false) }
    val isSaving = remember(businessValue.businessId) { mutableStateOf(false) }
    val businessInformation = remember(businessValue.businessId) { mutableStateOf<BusinessInformationResponse?>(null) }

    // Resolved here because the handleState callbacks below are not composable and cannot call
    // stringResource themselves.
    val updateSuccessString = stringResource(TextKey.business_profile_updated)
    val loadFailedString = stringResource(TextKey.business_load_failed)

    // Keyed on Unit, so this runs once when the screen enters composition, not on every
    // recomposition. The clear call runs before both loads are started.
    LaunchedEffect(Unit) {
        viewModel.clearBusinessOperations()
        viewModel.getBusinessTypeData_2()
        viewModel.loadBusinessInformation()
    }

    businessTypeState.Result {
        isBusinessTypeLoading.handleState(it)
    }

    businessInformationState.Result {
        // Both empty and failed loads reset the information to null. Only a failure also shows an
        // error snackbar.
        isDetailLoading.handleState(
            it,
            onEmpty = {
                businessInformation.value = null
            },
            onSuccess = { success ->
                businessInformation.value = success.data
            },
            onError = {
                businessInformation.value = null
                mySnackBar.showErrorSnackbar(loadFailedString, duration = StackedSnackbarDuration.Short)
            }
        )
    }

    // A successful save clears the operations, confirms with a snackbar and leaves the screen.
    editBusinessState.Result {
        isSaving.handleState(
            it,
            onSuccess = {
                viewModel.clearBusinessOperations()
                mySnackBar.showSuccessSnackbar(updateSuccessString, duration = StackedSnackbarDuration.Short)
                mainNavController.navigateUp()
            }
        )
    }

    // Form state is scoped by the "business" flow key plus the business id, so saved edits for one
    // business are not restored for another.
    OperationFormStateScope(
        flowKey = "business",
        entityId = businessValue.businessId,
    ) {
        OperationBusinessContent(
            businessTypeList = businessTypeList,
            businessValue = businessValue,
            businessInformation = businessInformation,
            isBusinessTypeLoading = isBusinessTypeLoading,
            isDetailLoading = isDetailLoading,
            isSaving = isSaving,
            mainNavController = mainNavController,
            viewModel = viewModel,
        )
    }
}
