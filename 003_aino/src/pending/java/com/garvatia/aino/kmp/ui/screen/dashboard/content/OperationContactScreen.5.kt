package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.Check
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.ContactOperationRequest
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.component.tour.GuidedTourState
import com.garvatia.aino.kmp.ui.component.tour.guidedTourTarget
import com.garvatia.aino.kmp.ui.utils.updateText
import com.garvatia.aino.kmp.ui.viewmodel.ContactViewModel
import com.garvatia.aino.platform.PickedDeviceContact
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock

@Composable
fun OperationContactScreen(
    contactId: Long? = null,
    viewModel: ContactViewModel,
    businessValue: BusinessValue,
    mainNavController: NavHostController,
    mySnackBar: StackedSnakbarHostState,
    isDialog: Boolean = false
) {
    val platform = getPlatform()
    val guidedTour = rememberMainGuidedTour()
    val scope = rememberCoroutineScope()
    val minRequestTime = 100.milliseconds

    val contactDetail =
        remember(contactId) { mutableStateOf<ContactOperationRequest?>(null) }
    val isSaveLoading = remember(contactId) { mutableStateOf(false) }
    // This starts true only in edit mode, so the save button is not shown as loading before the
    // fetch begins.
    val isDetailLoading = remember(contactId) {
        mutableStateOf(contactId != null)
    }
    // Keying on businessId gives each business its own empty list and a fresh loading flag.
    val priceListItems = remember(businessValue.model?.businessId) {
        mutableStateListOf<PriceListModel>()
    }
    val isPriceListLoading = remember(businessValue.model?.businessId) {
        mutableStateOf(true)
    }
    // Keyed on both the contact and the business. This counter is bumped on each business change
    // so the content can rebuild its form state.
    val contactFormResetKey = remember(
        contactId,
        businessValue.model?.businessId
    ) { mutableStateOf(0) }

    // This restarts whenever contactId changes. For null (create mode) it does nothing, so the
    // freshly remembered detail stays null and the detail spinner never shows.
    LaunchedEffect(contactId) {
        if (contactId != null) {
            val start = Clock.System.now()
            isDetailLoading.value = true
            // A missing contact leaves contactDetail null, and the form gets no prefilled data.
            contactDetail.value =
                viewModel.getById(contactId)?.toContactOperationRequest()

            // The spinner is cleared in the screen's own scope, not this effect's. A fetch faster
            // than minRequestTime waits the full 100 ms on top of its own time, so a 30 ms load
            // shows the spinner for about 130 ms. A slower load clears it at once.
            scope.launch {
                val end = Clock.System.now()
                // The full minRequestTime is waited here, not just the time left over.
                if (end - start < minRequestTime) delay(minRequestTime)
                isDetailLoading.value = false
            }
        }
    }

    LaunchedEffect(businessValue.model?.businessId) {
        // This runs on first composition too, so the key is already 1 before any business switch.
        contactFormResetKey.value += 1
        var currentList = businessValue.model?.id.serverList(PriceListModel::class, viewModel = viewModel)
        // A null or empty result leaves the list as it was. Because the list is remembered per
        // business, a new business then shows no price lists. The loading flag is cleared either
        // way.
        if (currentList?.isNotEmpty() == true) {
            priceListItems.clear()
            priceListItems.addAll(currentList)
        }
        isPriceListLoading.value = false
    }

    OperationContactScreenContent(
        contactId = contactId,
        contactDetail = contactDetail,
        isSaveLoading = isSaveLoading,
        isDetailLoading = isDetailLoading,
        isPriceListLoading = isPriceListLoading,
        priceListItems = priceListItems,
        mainNavController = mainNavController,
        viewModel = viewModel,
        platform = platform,
        isDialog = isDialog,
        guidedTour = guidedTour,
        resetKeyState = contactFormResetKey,
    )
}

@Composable
private fun OperationContactScreenContent(
    contactId: Long?,
    contactDetail: MutableState<ContactOperationRequest?>,
    isSaveLoading: MutableState<Boolean>,
    isDetailLoading: MutableState<Boolean>,
    isPriceListLoading: MutableState<Boolean>,
    priceListItems: SnapshotStateList<PriceListModel>,
    mainNavController: NavHostController,
    viewModel: ContactViewModel,
    platform: Platform,
    isDialog: Boolean,
    guidedTour: GuidedTourState,
    resetKeyState: MutableState<Int>,
) {
    val isEdit = contactId != null

    // Reading each .value here makes this composable recompose when the loading flags, detail or
    // reset key change.
    OperationContactContent(
        isEdit = isEdit,
        contactId = contactId,
        contactDetail = contactDetail.value,
        isSaveLoading = isSaveLoading.value,
        isDetailLoading = isDetailLoading.value,
        isPriceListLoading = isPriceListLoading.value,
        priceLists = priceListItems,
        formResetKey = resetKeyState.value,
        platform = platform,
        isDialog = isDialog,
        guidedTourState = guidedTour,
        onBack = {
            mainNavController.navigateUp()
        },
        onUpdate = { request ->
            viewModel.onContactUpdate(request)
        },
        onSubmit = { request ->
            viewModel.onContactSave(request)
        },
    )
}

/**
 * Holds no state of its own. A click passes every field to submitForm.
 */
@Composable
private fun SubmitButton(
    isSaveLoading: Boolean,
    isEdit: Boolean,
    isDetailLoading: Boolean,
    onUpdate: (request: ContactOperationRequest) -> Unit,
    onSubmit: (request: ContactOperationRequest) -> Unit,
    canSubmit: Boolean,
    guidedTourState: GuidedTourState,
    nicknameField: FieldStates,
    nicknameRequiredMessage: String,
    accountingCodeField: FieldStates,
    invalidAccountingCodeMessage: String,
    bankAccounts: SnapshotStateList<BankAccountFormState>,
    bankNameRequiredMessage: String,
    bankExpanded: MutableState<Boolean>,
    contactId: Long?,
    selectedGroupId: MutableState<Long?>,
    selectedPriceListId: MutableState<Long?>,
    titleField: FieldStates,
    firstNameField: FieldStates,
    lastNameField: FieldStates,
    companyField: FieldStates,
    financialCreditField: FieldStates,
    nationalIdField: FieldStates,
    economicCodeField: FieldStates,
    registrationNumberField: FieldStates,
    branchCodeField: FieldStates,
    descriptionField: FieldStates,
    countryField: FieldStates,
    provinceField: FieldStates,
    cityField: FieldStates,
    postalCodeField: FieldStates,
    addressField: FieldStates,
    phoneField: FieldStates,
    mobileField: FieldStates,
    faxField: FieldStates,
    phone1Field: FieldStates,
    phone2Field: FieldStates,
    phone3Field: FieldStates,
    websiteField: FieldStates,
    emailField: FieldStates,
    normalizeCardNumber: (String) -> String,
) {
    AppBarButton(
        modifier = Modifier.guidedTourTarget(ContactTourTarget.Save.key),
        onClick = {
            submitForm(
                canSubmit = canSubmit,
                guidedTourState = guidedTourState,
                nicknameField = nicknameField,
                nicknameRequiredMessage = nicknameRequiredMessage,
                accountingCodeField = accountingCodeField,
                invalidAccountingCodeMessage = invalidAccountingCodeMessage,
                bankExpanded = bankExpanded,
                isEdit = isEdit,
                contactId = contactId,
                onUpdate = onUpdate,
                onSubmit = onSubmit,
                bankAccounts = bankAccounts,
                bankNameRequiredMessage = bankNameRequiredMessage,
                normalizeCardNumber = normalizeCardNumber,
                selectedGroupId = selectedGroupId,
                selectedPriceListId = selectedPriceListId,
                titleField = titleField,
                firstNameField = firstNameField,
                lastNameField = lastNameField,
                companyField = companyField,
                financialCreditField = financialCreditField,
                nationalIdField = nationalIdField,
                economicCodeField = economicCodeField,
                registrationNumberField = registrationNumberField,
                branchCodeField = branchCodeField,
                descriptionField = descriptionField,
                countryField = countryField,
                provinceField = provinceField,
                cityField = cityField,
                postalCodeField = postalCodeField,
                addressField = addressField,
                phoneField = phoneField,
                mobileField = mobileField,
                faxField = faxField,
                phone1Field = phone1Field,
                phone2Field = phone2Field,
                phone3Field = phone3Field,
                websiteField = websiteField,
                emailField = emailField,
            )
        },
        icon = PhosphorIcons.Bold.Check,
        iconSize = 18.dp,
        isLoading = isSaveLoading || isEdit && isDetailLoading,
        enabled = canSubmit,
    )
}

// Copies a contact picked from the device into the form and opens the sections that received values.
private fun fillFromPickedContact(
    nicknameField: FieldStates,
    titleField: FieldStates,
    firstNameField: FieldStates,
    lastNameField: FieldStates,
    companyField: FieldStates,
    descriptionField: FieldStates,
    countryField: FieldStates,
    provinceField: FieldStates,
    cityField: FieldStates,
    postalCodeField: FieldStates,
    addressField: FieldStates,
    phoneField: FieldStates,
    mobileField: FieldStates,
    faxField: FieldStates,
    phone1Field: FieldStates,
    phone2Field: FieldStates,
    phone3Field: FieldStates,
    websiteField: FieldStates,
    emailField: FieldStates,
    generalExpanded: MutableState<Boolean>,
    addressExpanded: MutableState<Boolean>,
    contactExpanded: MutableState<Boolean>,
    contact: PickedDeviceContact,
) {
    val values = contact.toContactFormValues()
    // Every field is overwritten, including with empty strings, so values typed earlier are
    // replaced by the picked contact's data.
    nicknameField.updateText(values.nickname)
    // Any earlier required-field error on the nickname is cleared because the field was just
    // refilled.
    nicknameField.error.value = ""
    titleField.updateText(values.title)
    firstNameField.updateText(values.firstName)
    lastNameField.updateText(values.lastName)
    companyField.updateText(values.company)
    descriptionField.updateText(values.description)
    countryField.updateText(values.country)
    provinceField.updateText(values.province)
    cityField.updateText(values.city)
    postalCodeField.updateText(values.postalCode)
    addressField.updateText(values.address)
    phoneField.updateText(values.phone)
    mobileField.updateText(values.mobile)
    faxField.updateText(values.fax)
    phone1Field.updateText(values.phone1)
    phone2Field.updateText(values.phone2)
    phone3Field.updateText(values.phone3)
    websiteField.updateText(values.website)
    emailField.updateText(values.email)
    // Each flag only ever opens a section. A section the user already opened stays open even when
    // the picked contact has nothing for it.
    generalExpanded.value = generalExpanded.value || values.description.isNotBlank()
    addressExpanded.value = addressExpanded.value || values.hasAddress
    contactExpanded.value = contactExpanded.value || values.hasContactInformation
}

/**
 * Char.isDigit is Unicode-aware, so non-ASCII digits are kept too. For example "+1 (555) 010"
 * becomes "1555010", and input with no digits gives "".
 */
private fun filterDigits(value: String): String =
    value.filter { it.isDigit() }

/**
 * These are the picked contact's values, already split into form fields. The two flags decide
 * which collapsed sections get opened.
 */
private class PickedContactFormValues(
    val nickname: String,
    val title: String,
    val firstName: String,
    val lastName: String,
    val company: String,
    val description: String,
    val country: String,
    val province: String,
    val city: String,
    val postalCode: String,
    val address: String,
    val phone: String,
    val mobile: String,
    val fax: String,
    val phone1: String,
    val phone2: String,
    val phone3: String,
    val website: String,
    val email: String,
) {
    /**
     * Values made only of whitespace count as absent, so they open no section.
     */
    val hasAddress: Boolean =
        country.isNotBlank() ||
            province.isNotBlank() ||
            city.isNotBlank() ||
            postalCode.isNotBlank() ||
            address.isNotBlank()

    val hasContactInformation: Boolean =
        phone.isNotBlank() ||
            mobile.isNotBlank() ||
            fax.isNotBlank() ||
            phone1.isNotBlank() ||
            phone2.isNotBlank() ||
            phone3.isNotBlank() ||
            website.isNotBlank() ||
            email.isNotBlank()
}

/**
 * One bank-account row of the form. Each row holds its own field states, and its id is a String
 * separate from any field's content.
 */
private data class BankAccountFormState(
    val id: String,
    val cardNumberField: FieldStates,
    val accountNumberField: FieldStates,
    val shabaField: FieldStates,
    val bankNameField: FieldStates,
    val ownerNameField: FieldStates,
)
