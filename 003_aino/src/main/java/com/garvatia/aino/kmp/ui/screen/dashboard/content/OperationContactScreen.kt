/*
 * Builds the add-and-edit contact form. OperationContactScreen fetches contact details and price
 * lists through ContactViewModel, reacts to add and edit results, and feeds
 * OperationContactContent. That composable keeps every field as saveable state, along with a list
 * of bank rows and a baseline snapshot used for unsaved-change checks. Keyed effects reset the
 * form for a new contact or fill it from a loaded one, and saved applied-keys stop either step
 * from repeating after recreation. Submitting checks the nickname, accounting code and bank rows,
 * focuses the first bad field, and sends a ContactOperationRequest to onSubmit or onUpdate.
 * Private adapters further down map the names these calls use onto shared components and models.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.ContactOperationRequest
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.canSubmitOperationForm
import com.garvatia.aino.kmp.ui.component.formStringSaver
import com.garvatia.aino.kmp.ui.component.isGreaterThan
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.component.tour.GuidedTourHost
import com.garvatia.aino.kmp.ui.component.tour.GuidedTourState
import com.garvatia.aino.kmp.ui.model.ScreenOrientation
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import com.garvatia.aino.kmp.ui.model.WindowType
import com.garvatia.aino.kmp.ui.screen.dialog.UnsavedChangesDialog
import com.garvatia.aino.kmp.ui.screen.dialog.rememberUnsavedChangesHandler
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.utils.CurrencyHelper
import com.garvatia.aino.platform.PlatformBackHandler
import com.garvatia.aino.platform.rememberContactPickerLauncher
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.tooling.preview.Preview
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.platform.PickedDeviceContact
import com.garvatia.aino.platform.PickedDevicePhoneType
import com.garvatia.aino.data.model.ContactBankAccountRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.ui.utils.clearField
import com.garvatia.aino.utils.textToDecimal
import com.garvatia.aino.utils.textToLongOrNull
import com.garvatia.aino.kmp.ui.utils.updateText
import com.garvatia.aino.kmp.ui.viewmodel.ContactViewModel
import com.garvatia.aino.platform.PickedDevicePhoneNumber
import io.github.kormium.decimal.Decimal
import androidx.compose.runtime.rememberCoroutineScope
import androidx.navigation.NavHostController
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.Check
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.tour.guidedTourTarget
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.User
import com.garvatia.aino.kmp.ui.screen.dialog.UnsavedChangesHandlerState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.adamglin.phosphoricons.duotone.Hash
import com.adamglin.phosphoricons.duotone.SquaresFour
import com.adamglin.phosphoricons.duotone.Star
import com.adamglin.phosphoricons.duotone.TreeStructure
import com.garvatia.aino.kmp.ui.component.DropdownGroupType
import com.garvatia.aino.kmp.ui.component.DropdownType
import com.garvatia.aino.kmp.ui.component.sendDropdownResultIfNeeded
import com.garvatia.aino.kmp.extentions.Result
import com.adamglin.phosphoricons.duotone.Buildings
import androidx.compose.foundation.lazy.grid.LazyGridScope
import com.adamglin.phosphoricons.duotone.Briefcase
import com.garvatia.aino.platform.ContactPickerLauncher
import com.adamglin.phosphoricons.duotone.ListStar
import com.adamglin.phosphoricons.duotone.Wallet
import androidx.compose.ui.text.style.TextDirection
import com.adamglin.phosphoricons.duotone.IdentificationCard
import androidx.compose.foundation.lazy.grid.GridItemSpan
import com.adamglin.phosphoricons.duotone.MapPin
import com.adamglin.phosphoricons.duotone.Flag
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.derivedStateOf
import androidx.compose.ui.text.font.FontWeight
import com.adamglin.phosphoricons.duotone.At
import com.adamglin.phosphoricons.duotone.Barcode
import com.adamglin.phosphoricons.duotone.LinkSimpleHorizontal
import com.adamglin.phosphoricons.duotone.MapTrifold
import com.adamglin.phosphoricons.duotone.Note
import com.adamglin.phosphoricons.duotone.Phone
import com.adamglin.phosphoricons.duotone.UserCircle
import com.adamglin.phosphoricons.duotone.DeviceMobile
import com.adamglin.phosphoricons.duotone.Fax
import androidx.compose.foundation.layout.wrapContentSize
import com.adamglin.phosphoricons.duotone.Pen
import com.adamglin.phosphoricons.duotone.EnvelopeOpen
import com.adamglin.phosphoricons.duotone.Envelope
import com.adamglin.phosphoricons.duotone.Globe
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.ui.unit.Dp
import androidx.compose.foundation.ScrollState
import com.garvatia.aino.kmp.ui.component.ExpandableSection
import com.garvatia.aino.kmp.ui.component.ExpandableSectionType
import com.garvatia.aino.kmp.ui.component.OperationLoadingOverlay
import com.garvatia.aino.kmp.ui.component.ScrollLazyVerticalGrid
import com.garvatia.aino.platform.MyVerticalScrollbar
import com.garvatia.aino.utils.localJson
import kotlinx.serialization.json.Json
import com.adamglin.phosphoricons.duotone.Signpost
import com.garvatia.aino.platform.getPlatform
import com.adamglin.phosphoricons.duotone.Trash
import com.adamglin.phosphoricons.duotone.Bank
import androidx.compose.material3.OutlinedButton
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.first
import kotlin.reflect.KClass
import com.garvatia.aino.kmp.ui.component.tour.GuidedTourStep
import com.garvatia.aino.kmp.ui.component.tour.rememberFirstVisitGuidedTour

/**
 * Stateful contact form shared by add and edit mode. It owns the field states and decides from
 * isEdit, formResetKey and initialContact when to reset or fill them. It reports results only
 * through callbacks: onSubmit receives a new contact, onUpdate an edited one, and onBackClick is
 * handed to the unsaved-changes handler. The defaults let it compose with no caller-supplied data:
 * an empty price list, no tour and add mode. currencyHelper comes from Koin when it is not passed.
 */
@Composable
fun OperationContactContent(
    priceListItems: SnapshotStateList<SimpleListItem> = mutableStateListOf(),
    onBackClick: () -> Unit = {},
    onSubmit: (ContactOperationRequest) -> Unit = {},
    onUpdate: (ContactOperationRequest) -> Unit = {},
    isEdit: Boolean = false,
    contactId: Long? = null,
    initialContact: ContactOperationRequest? = null,
    isSaveLoading: Boolean = false,
    isDetailLoading: Boolean = false,
    isPriceListLoading: Boolean = false,
    formResetKey: Int = 0,
    platform: Platform? = Platform.UNKNOW,
    isDialog: Boolean = false,
    guidedTourState: GuidedTourState? = null,
    currencyHelper: CurrencyHelper = koinInject()
) {
    // Each field is a text state from rememberTextField. The code in this function reads it
    // through fieldValueState.text, writes it through fieldValueState or onValueChange, and moves
    // focus through focusRequester. The same objects are handed to operationContactContent and
    // submitForm as FieldStates.
    val accountingCode = rememberTextField()
    val nickname = rememberTextField()
    val title = rememberTextField()
    val firstName = rememberTextField()
    val lastName = rememberTextField()
    val company = rememberTextField()
    val creditBalance = rememberTextField()
    val nationalId = rememberTextField()
    val economicCode = rememberTextField()
    val registrationNumber = rememberTextField()
    val branchCode = rememberTextField()
    val description = rememberTextField()
    val country = rememberTextField()
    val province = rememberTextField()
    val city = rememberTextField()
    val postalCode = rememberTextField()
    val address = rememberTextField()
    val phone = rememberTextField()
    val mobile = rememberTextField()
    val fax = rememberTextField()
    val phone1 = rememberTextField()
    val phone2 = rememberTextField()
    val phone3 = rememberTextField()
    val website = rememberTextField()
    val email = rememberTextField()

    // Selections are kept by id and survive recreation through rememberSaveable. A null group or
    // price list id means nothing is chosen, and null is exactly what goes into the request.
    val selectedGroupId = rememberSaveable { mutableStateOf<Long?>(null) }
    val selectedPriceListId = rememberSaveable { mutableStateOf<Long?>(null) }
    // The price list name is stored apart from its id because the lists may not be loaded yet. The
    // effect keyed on the list size fills the name in once items arrive, and it stays "" when the
    // id is not among them.
    val selectedPriceListName = rememberSaveable { mutableStateOf("") }
    // Bank rows are saved as one JSON string by contactBankAccountsSaver, so they survive
    // recreation. The list starts empty; the reset and load steps decide how many rows it holds.
    val bankAccounts = rememberSaveable(saver = contactBankAccountsSaver) { mutableStateListOf<BankAccountFormState>() }
    // Next id for a new bank row. Row ids serve as lazy item keys, so each add takes the current
    // value and then increments it. resetForm and populateForm set it just past the ids they
    // create.
    var bankAccountIdCounter by rememberSaveable { mutableStateOf(0L) }
    // Baseline for unsaved-change detection. It stays null until the first reset or load, and
    // while it is null hasFormChanges returns false, so nothing counts as edited before the form
    // is initialised.
    val originalForm = rememberSaveable(saver = contactFormSnapshotSaver) { mutableStateOf<ContactFormSnapshot?>(null) }
    // The formResetKey value last applied to the add form. Saving it lets the reset effect tell a
    // new key apart from a recomposition or a restore, so typed input is not wiped when the screen
    // is recreated with the same key.
    var appliedNewContactResetKey by rememberSaveable { mutableStateOf<Int?>(null) }
    // The edit key of the contact already copied into the form, or null. The add-mode reset clears
    // it, so a later switch to edit mode fills the form again.
    var appliedLoadedContactKey by rememberSaveable { mutableStateOf<String?>(null) }

    // Shared with the form column so that the reset effect can scroll it back to the top.
    val columnScrollState = rememberScrollState()
    // The messages are resolved here, during composition, and passed on as plain strings to the
    // validation helpers, which are ordinary functions.
    val nicknameRequiredMessage = stringResource(TextKey.nickname_required)
    val bankNameRequiredMessage = stringResource(TextKey.bank_name_required)
    val accountingCodeInvalidMessage = stringResource(TextKey.accounting_code_is_not_valid)

    // Card numbers are compared and stored as ASCII digits only. convertPersianDigits runs first,
    // then every non-digit is dropped, so "6037 9912-34" becomes "6037991234". The lambda is
    // remembered, so the same instance reaches the children on every recomposition.
    val normalizeCardNumber: (String) -> String = remember {
        { input -> convertPersianDigits(input).filter { it.isDigit() } }
    }

    // Empties every text field and both selections. It then leaves exactly one blank bank row with
    // id 0 and sets the counter to 1, so the next added row gets id 1 and cannot collide with the
    // blank one. The baseline is not touched here; callers take it afterwards.
    fun resetForm() {
        accountingCode.fieldValueState = TextFieldValue("")
        nickname.fieldValueState = TextFieldValue("")
        title.fieldValueState = TextFieldValue("")
        firstName.fieldValueState = TextFieldValue("")
        lastName.fieldValueState = TextFieldValue("")
        company.fieldValueState = TextFieldValue("")
        creditBalance.fieldValueState = TextFieldValue("")
        nationalId.fieldValueState = TextFieldValue("")
        economicCode.fieldValueState = TextFieldValue("")
        registrationNumber.fieldValueState = TextFieldValue("")
        branchCode.fieldValueState = TextFieldValue("")
        description.fieldValueState = TextFieldValue("")
        country.fieldValueState = TextFieldValue("")
        province.fieldValueState = TextFieldValue("")
        city.fieldValueState = TextFieldValue("")
        postalCode.fieldValueState = TextFieldValue("")
        address.fieldValueState = TextFieldValue("")
        phone.fieldValueState = TextFieldValue("")
        mobile.fieldValueState = TextFieldValue("")
        fax.fieldValueState = TextFieldValue("")
        phone1.fieldValueState = TextFieldValue("")
        phone2.fieldValueState = TextFieldValue("")
        phone3.fieldValueState = TextFieldValue("")
        website.fieldValueState = TextFieldValue("")
        email.fieldValueState = TextFieldValue("")
        selectedGroupId.value = null
        selectedPriceListId.value = null
        selectedPriceListName.value = ""
        bankAccounts.clear()
        bankAccounts.add(BankAccountFormState(id = 0L, cardNumber = ""))
        bankAccountIdCounter = 1L
    }

    // Stores the current form values as the baseline for unsaved-change detection
    fun updateBaseline(baselineContactId: Long?) {
        // Card numbers enter the baseline in normalized form, and hasFormChanges builds its
        // current snapshot the same way. A card shown as "1234 5678" therefore matches a baseline
        // of "12345678". The contact id is recorded too, so a baseline taken for one contact
        // differs from a form that shows another.
        originalForm.value = ContactFormSnapshot(
            contactId = baselineContactId,
            bankAccounts = bankAccounts.map { it.copy(cardNumber = normalizeCardNumber(it.cardNumber.value)) },
            selectedGroupId = selectedGroupId.value,
            selectedPriceListId = selectedPriceListId.value,
            accountingCode = accountingCode.fieldValueState.text,
            nickname = nickname.fieldValueState.text,
            title = title.fieldValueState.text,
            firstName = firstName.fieldValueState.text,
            lastName = lastName.fieldValueState.text,
            company = company.fieldValueState.text,
            creditBalance = creditBalance.fieldValueState.text,
            nationalIdCode = nationalId.fieldValueState.text,
            economicCode = economicCode.fieldValueState.text,
            registrationNumber = registrationNumber.fieldValueState.text,
            branchCode = branchCode.fieldValueState.text,
            description = description.fieldValueState.text,
            country = country.fieldValueState.text,
            province = province.fieldValueState.text,
            city = city.fieldValueState.text,
            postalCode = postalCode.fieldValueState.text,
            address = address.fieldValueState.text,
            phone = phone.fieldValueState.text,
            mobile = mobile.fieldValueState.text,
            fax = fax.fieldValueState.text,
            phone1 = phone1.fieldValueState.text,
            phone2 = phone2.fieldValueState.text,
            phone3 = phone3.fieldValueState.text,
            website = website.fieldValueState.text,
            email = email.fieldValueState.text
        )
    }

    // Rebuilds a snapshot from the live fields in the same shape as updateBaseline and compares
    // the two with !=. Without a baseline it returns false. It is handed to the unsaved-changes
    // handler as a lambda, so it runs only when the handler calls it.
    fun hasFormChanges(): Boolean {
        val baseline = originalForm.value ?: return false
        val current = ContactFormSnapshot(
            contactId = contactId,
            bankAccounts = bankAccounts.map { it.copy(cardNumber = normalizeCardNumber(it.cardNumber.value)) },
            selectedGroupId = selectedGroupId.value,
            selectedPriceListId = selectedPriceListId.value,
            accountingCode = accountingCode.fieldValueState.text,
            nickname = nickname.fieldValueState.text,
            title = title.fieldValueState.text,
            firstName = firstName.fieldValueState.text,
            lastName = lastName.fieldValueState.text,
            company = company.fieldValueState.text,
            creditBalance = creditBalance.fieldValueState.text,
            nationalIdCode = nationalId.fieldValueState.text,
            economicCode = economicCode.fieldValueState.text,
            registrationNumber = registrationNumber.fieldValueState.text,
            branchCode = branchCode.fieldValueState.text,
            description = description.fieldValueState.text,
            country = country.fieldValueState.text,
            province = province.fieldValueState.text,
            city = city.fieldValueState.text,
            postalCode = postalCode.fieldValueState.text,
            address = address.fieldValueState.text,
            phone = phone.fieldValueState.text,
            mobile = mobile.fieldValueState.text,
            fax = fax.fieldValueState.text,
            phone1 = phone1.fieldValueState.text,
            phone2 = phone2.fieldValueState.text,
            phone3 = phone3.fieldValueState.text,
            website = website.fieldValueState.text,
            email = email.fieldValueState.text
        )
        return baseline != current
    }

    // The order matters. The fields are cleared first and the baseline is taken last, from the
    // empty form, so a fresh add form does not count as changed. Focus moves to the nickname only
    // when requestFocus is true; the reset effect passes false while a guided tour is unchecked or
    // running.
    fun resetFormToDefaults(requestFocus: Boolean) {
        resetForm()
        if (requestFocus) {
            nickname.focusRequester.requestFocus()
        }
        updateBaseline(contactId)
    }

    // Copies a loaded contact into the fields and rebuilds the bank rows, then takes the filled
    // form as the baseline, so a freshly opened contact shows no unsaved changes. Optional texts
    // that are null show as empty fields.
    fun populateForm(contact: ContactOperationRequest) {
        nickname.fieldValueState = TextFieldValue(contact.nickname)
        accountingCode.fieldValueState = TextFieldValue(contact.accountCode ?: "")
        title.fieldValueState = TextFieldValue(contact.title ?: "")
        firstName.fieldValueState = TextFieldValue(contact.firstName ?: "")
        lastName.fieldValueState = TextFieldValue(contact.lastName ?: "")
        company.fieldValueState = TextFieldValue(contact.company ?: "")
        // A missing balance shows "0" while other missing fields show "". The full amount is
        // kept, so 1500.75 stays "1500.75".
        creditBalance.fieldValueState = TextFieldValue(contact.currentBalance?.toPlainString() ?: "0")
        nationalId.fieldValueState = TextFieldValue(contact.nationalIdCode ?: "")
        economicCode.fieldValueState = TextFieldValue(contact.economicCode ?: "")
        registrationNumber.fieldValueState = TextFieldValue(contact.registrationNumber ?: "")
        branchCode.fieldValueState = TextFieldValue(contact.branchCode ?: "")
        description.fieldValueState = TextFieldValue(contact.description ?: "")
        country.fieldValueState = TextFieldValue(contact.country ?: "")
        province.fieldValueState = TextFieldValue(contact.province ?: "")
        city.fieldValueState = TextFieldValue(contact.city ?: "")
        postalCode.fieldValueState = TextFieldValue(contact.postalCode ?: "")
        address.fieldValueState = TextFieldValue(contact.address ?: "")
        phone.fieldValueState = TextFieldValue(contact.phone ?: "")
        mobile.fieldValueState = TextFieldValue(contact.mobile ?: "")
        fax.fieldValueState = TextFieldValue(contact.fax ?: "")
        phone1.fieldValueState = TextFieldValue(contact.phone1 ?: "")
        phone2.fieldValueState = TextFieldValue(contact.phone2 ?: "")
        phone3.fieldValueState = TextFieldValue(contact.phone3 ?: "")
        website.fieldValueState = TextFieldValue(contact.website ?: "")
        email.fieldValueState = TextFieldValue(contact.email ?: "")

        selectedGroupId.value = contact.visitorGroupId
        selectedPriceListId.value = contact.priceListId
        // Looked up in the price lists held at this moment. If they have not arrived yet, the name
        // is "" and the price-list effect below fills it in later.
        selectedPriceListName.value = priceListItems.find { it.id == contact.priceListId }?.name ?: ""
        bankAccounts.clear()
        // Rows get ids 0, 1, 2 … from their list position. The card number, account number and
        // accountIban texts have their digits converted to ASCII. Other characters in the card
        // number are not removed here; normalizeCardNumber does that when a snapshot is taken.
        bankAccounts.addAll(
            contact.bankAccounts.mapIndexed { index, account ->
                BankAccountFormState(
                    id = index.toLong(),
                    cardNumber = convertPersianDigits(account.bankCardNumber),
                    bankName = account.bankName,
                    accountNumber = convertPersianDigits(account.accountNumber),
                    accountPaba = convertPersianDigits(account.accountIban),
                    isDefault = index == 0
                )
            }
        )
        // The counter continues after the last index: three loaded accounts get ids 0, 1 and 2,
        // and the counter becomes 3.
        bankAccountIdCounter = contact.bankAccounts.size.toLong()
        // A contact without accounts still shows one blank row, the same shape resetForm leaves,
        // with the counter at 1.
        if (bankAccounts.isEmpty()) {
            bankAccounts.add(BankAccountFormState(id = 0L, cardNumber = ""))
            bankAccountIdCounter = 1L
        }
        // Taken after the rows and fields are set, so the baseline matches what the user sees.
        updateBaseline(contactId)
    }

    // Resets the add form once per formResetKey value. The saved applied key stops a rerun from
    // wiping input after recomposition or recreation with the same key. The nickname is focused
    // only when there is no tour, or when the tour is checked and not running. Example: with key 0
    // the form is cleared without scrolling; when the key becomes 1 it is cleared again and
    // scrolled back to the top.
    LaunchedEffect(isEdit, formResetKey) {
        if (!isEdit && appliedNewContactResetKey != formResetKey) {
            resetFormToDefaults(guidedTourState == null || (guidedTourState.isChecked && !guidedTourState.isActive))
            if (formResetKey > 0) {
                columnScrollState.scrollTo(0)
            }
            appliedNewContactResetKey = formResetKey
            // Forgetting the loaded contact means that a later switch to edit mode fills the form
            // again instead of keeping the cleared values.
            appliedLoadedContactKey = null
        }
    }

    // In add mode, focuses the nickname once the tour is checked, not running and has never
    // displayed a step. The effect is keyed on isChecked, so it also runs when that flag turns
    // true after the reset effect has already run.
    LaunchedEffect(guidedTourState?.isChecked, isEdit) {
        if (!isEdit) {
            if (guidedTourState?.isChecked == true && !guidedTourState.isActive && !guidedTourState.hasDisplayedStep) {
                nickname.focusRequester.requestFocus()
            }
        }
    }

    // Fills the edit form once per contact. It reruns when the loaded contact's id or the loading
    // flag changes, and does nothing in add mode. The saved applied key makes it skip a contact
    // that is already in the form, so later recompositions and restores keep the user's edits.
    LaunchedEffect(initialContact?.contactId, isDetailLoading, isEdit) {
        if (!isEdit) {
            return@LaunchedEffect
        }

        // Key of the contact whose data is already in the form, so it is loaded only once
        val loadedContactKey = "edit:${initialContact?.contactId ?: contactId ?: "missing"}"
        if (appliedLoadedContactKey == loadedContactKey) {
            return@LaunchedEffect
        }

        // Data is copied only once loading has finished and a contact is present. While loading is
        // still running, the effect waits for its next run.
        if (initialContact != null && !isDetailLoading) {
            populateForm(initialContact)
            appliedLoadedContactKey = loadedContactKey
        } else if (!isDetailLoading && originalForm.value == null) {
            resetForm()
            updateBaseline(contactId)
        }
    }

    // The handler receives a lambda, not a value, so hasFormChanges is evaluated against the form
    // as it stands when the handler asks. Its handleBackNavigation and isDialogVisible are used
    // below, and UnsavedChangesDialog renders its dialog at the end.
    val unsavedChangesHandler = rememberUnsavedChangesHandler(
        { hasFormChanges() },
        onBackClick
    )

    // System back is routed through the same handler as the on-screen back arrow. It is disabled
    // while the handler's dialog is visible or a guided tour is active, so this callback does not
    // take those back presses.
    PlatformBackHandler(enabled = !unsavedChangesHandler.isDialogVisible && (guidedTourState == null || !guidedTourState.isActive)) {
        unsavedChangesHandler.handleBackNavigation()
    }

    // The section open flags survive recreation. The device-contact picker sets a flag to true for
    // each section it writes into, so imported values are visible. The picker never closes a
    // section.
    val generalExpanded = rememberSaveable { mutableStateOf(false) }
    val addressExpanded = rememberSaveable { mutableStateOf(false) }
    val contactExpanded = rememberSaveable { mutableStateOf(false) }
    val bankExpanded = rememberSaveable { mutableStateOf(false) }

    // Picked values arrive already trimmed, cut to ContactTextLimit and with phones normalized by
    // toContactFormValues. Writes go through onValueChange, the same path a keystroke in the form
    // takes.
    val contactPickerLauncher = rememberContactPickerLauncher(
        onContactPicked = { result ->
            result.nickname?.let {
                // The nickname is always replaced. Title and first name take the nickname only
                // while they are blank. This block runs before the first-name block, so a blank
                // first name has already been filled from the nickname when that block checks it.
                nickname.onValueChange(TextFieldValue(it))
                if (title.fieldValueState.text.isBlank()) title.onValueChange(TextFieldValue(it))
                if (firstName.fieldValueState.text.isBlank()) firstName.onValueChange(TextFieldValue(it))
            }
            result.firstName?.let {
                if ((firstName.fieldValueState.text.isBlank())) {
                    firstName.onValueChange(TextFieldValue(it))
                    generalExpanded.value = true
                }
            }
            result.lastName?.let {
                if (lastName.fieldValueState.text.isBlank()) {
                    lastName.onValueChange(TextFieldValue(it))
                    generalExpanded.value = true
                }
            }
            result.company?.let {
                if (company.fieldValueState.text.isBlank()) {
                    company.onValueChange(TextFieldValue(it))
                    generalExpanded.value = true
                }
            }
            result.description?.let {
                if (description.fieldValueState.text.isBlank()) {
                    description.onValueChange(TextFieldValue(it))
                    generalExpanded.value = true
                }
            }

            if (result.country.isNotBlank()) {
                // Address-type values overwrite whatever is in the field whenever the picked value
                // is non-blank. Website and fax are grouped with them and open the address
                // section; phones and email open the contact section.
                country.onValueChange(TextFieldValue(result.country))
                addressExpanded.value = true
            }
            if (result.province.isNotBlank()) {
                province.onValueChange(TextFieldValue(result.province))
                addressExpanded.value = true
            }
            if (result.city.isNotBlank()) {
                city.onValueChange(TextFieldValue(result.city))
                addressExpanded.value = true
            }
            if (result.postalCode.isNotBlank()) {
                postalCode.onValueChange(TextFieldValue(result.postalCode))
                addressExpanded.value = true
            }
            if (result.address.isNotBlank()) {
                address.onValueChange(TextFieldValue(result.address))
                addressExpanded.value = true
            }
            if (result.website.isNotBlank()) {
                website.onValueChange(TextFieldValue(result.website))
                addressExpanded.value = true
            }
            if (result.fax.isNotBlank()) {
                fax.onValueChange(TextFieldValue(result.fax))
                addressExpanded.value = true
            }
            result.phone?.takeIf { it.isNotBlank() }?.let {
                // Phone values may be null. Null and blank values are both skipped, which leaves
                // the field as it was.
                phone.onValueChange(TextFieldValue(it))
                contactExpanded.value = true
            }
            result.mobile?.takeIf { it.isNotBlank() }?.let {
                mobile.onValueChange(TextFieldValue(it))
                contactExpanded.value = true
            }

            if (result.email.isNotBlank()) {
                email.onValueChange(TextFieldValue(result.email))
                contactExpanded.value = true
            }
            result.phone1?.takeIf { it.isNotBlank() }?.let {
                phone1.onValueChange(TextFieldValue(it))
                contactExpanded.value = true
            }
            result.phone2?.takeIf { it.isNotBlank() }?.let {
                phone2.onValueChange(TextFieldValue(it))
                contactExpanded.value = true
            }
            result.phone3?.takeIf { it.isNotBlank() }?.let {
                phone3.onValueChange(TextFieldValue(it))
                contactExpanded.value = true
            }
        }
    )

    // Each section grid has its own state, so its scroll position survives while other sections
    // open or close. The top grid's state is also handed to the full form, and the guided tour
    // scrolls it.
    val gridState = rememberLazyGridState()
    val generalGridState = rememberLazyGridState()
    val addressGridState = rememberLazyGridState()
    val contactGridState = rememberLazyGridState()
    val bankGridState = rememberLazyGridState()

    // The shared canSubmitOperationForm helper decides from the loading flags, the mode and
    // whether a loaded contact is present. Both the check button and submitForm consult the
    // result.
    val canSubmit = canSubmitOperationForm(
        isSaveLoading,
        isEdit,
        isDetailLoading,
        initialContact != null
    )

    // Keeps the shown price list name in step with the id. It reruns when the list size or the
    // selected id changes, does nothing while either is missing, and falls back to "" for an id
    // that is not in the list.
    LaunchedEffect(priceListItems.size, selectedPriceListId.value) {
        if (priceListItems.isNotEmpty() && selectedPriceListId.value != null) {
            selectedPriceListName.value = priceListItems.find { it.id == selectedPriceListId.value }?.name ?: ""
        }
    }

    val windowSize = LocalWindowSize.current
    // Two columns only in landscape on a window wider than the XL class; every other case gets one
    // column, including portrait on a wide screen.
    val columns = if (
        windowSize.screenOrientation == ScreenOrientation.LANDSCAPE &&
        windowSize.width.isGreaterThan(WindowType.XL)
    ) 2 else 1

    // A lazy grid inside a vertically scrolling column needs a bounded height. Each section grid
    // is therefore capped at the window height, or at 600 dp while the window reports a height of
    // zero.
    val maxHeight = remember(windowSize.height) {
        if (windowSize.height > 0.dp) windowSize.height else 600.dp
    }

    // Compact top bar. Back goes through the unsaved-changes handler, and the check button is
    // disabled during a guided tour.
    val appBarContent: @Composable ColumnScope.() -> Unit = {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = { unsavedChangesHandler.handleBackNavigation() }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
            }
            Spacer(modifier = Modifier.weight(1f))
            // While saving or loading, the check button is replaced by a spinner rather than
            // disabled, so it cannot be tapped then.
            if (isSaveLoading || isDetailLoading) {
                CircularProgressIndicator()
            } else {
                IconButton(
                    enabled = canSubmit && guidedTourState?.isActive != true,
                    onClick = {
                        val accountingCodeText = accountingCode.fieldValueState.text
                        when {
                            // The checks run in order and the first failure wins. A blank nickname
                            // takes focus. A non-empty accounting code with any non-digit takes
                            // focus, so "12a" fails and "" passes. A row whose card number has
                            // digits but no bank name opens the bank section. A request is built
                            // only when all checks pass.
                            nickname.fieldValueState.text.isBlank() -> nickname.focusRequester.requestFocus()
                            accountingCodeText.isNotEmpty() && !accountingCodeText.all { it.isDigit() } ->
                                accountingCode.focusRequester.requestFocus()
                            bankAccounts.any { normalizeCardNumber(it.cardNumber.value).isNotEmpty() && it.bankName.value.isBlank() } ->
                                bankExpanded.value = true
                            else -> {
                                // Blank optional texts become null here. The
                                // ContactOperationRequest builder below turns null into "" for the
                                // model and parses the accounting code text into a number.
                                val request = ContactOperationRequest(
                                    contactId = contactId,
                                    nickname = nickname.fieldValueState.text,
                                    accountCode = accountingCodeText.ifBlank { null },
                                    title = title.fieldValueState.text.ifBlank { null },
                                    firstName = firstName.fieldValueState.text.ifBlank { null },
                                    lastName = lastName.fieldValueState.text.ifBlank { null },
                                    company = company.fieldValueState.text.ifBlank { null },
                                    nationalIdCode = nationalId.fieldValueState.text.ifBlank { null },
                                    economicCode = economicCode.fieldValueState.text.ifBlank { null },
                                    registrationNumber = registrationNumber.fieldValueState.text.ifBlank { null },
                                    branchCode = branchCode.fieldValueState.text.ifBlank { null },
                                    description = description.fieldValueState.text.ifBlank { null },
                                    country = country.fieldValueState.text.ifBlank { null },
                                    province = province.fieldValueState.text.ifBlank { null },
                                    city = city.fieldValueState.text.ifBlank { null },
                                    postalCode = postalCode.fieldValueState.text.ifBlank { null },
                                    address = address.fieldValueState.text.ifBlank { null },
                                    phone = phone.fieldValueState.text.ifBlank { null },
                                    mobile = mobile.fieldValueState.text.ifBlank { null },
                                    fax = fax.fieldValueState.text.ifBlank { null },
                                    phone1 = phone1.fieldValueState.text.ifBlank { null },
                                    phone2 = phone2.fieldValueState.text.ifBlank { null },
                                    phone3 = phone3.fieldValueState.text.ifBlank { null },
                                    website = website.fieldValueState.text.ifBlank { null },
                                    email = email.fieldValueState.text.ifBlank { null },
                                    visitorGroupId = selectedGroupId.value,
                                    priceListId = selectedPriceListId.value
                                )
                                if (isEdit) onUpdate(request) else onSubmit(request)
                            }
                        }
                    }
                ) {
                    Icon(Icons.Filled.Check, contentDescription = null)
                }
            }
        }
    }

    // Plain form body: a picker button, the nickname and accounting code, then four sections, each
    // opened by its own arrow button. Everything scrolls in one column, and each nested grid is
    // capped at maxHeight.
    val formContent: @Composable ColumnScope.() -> Unit = {
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(columnScrollState)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(
                    enabled = !isDetailLoading,
                    onClick = { contactPickerLauncher.launch() }
                ) {
                    Icon(Icons.Filled.Person, contentDescription = null)
                }
            }
            LazyVerticalGrid(
                columns = GridCells.Fixed(columns),
                state = gridState,
                modifier = Modifier.heightIn(max = maxHeight)
            ) {
                // Nickname and accounting code are read-only while an edit is still loading. Input
                // typed then would be replaced when the loaded contact is copied in.
                items(listOf(nickname, accountingCode)) { field ->
                    OutlinedTextField(
                        value = field.fieldValueState,
                        onValueChange = { field.onValueChange(it) },
                        enabled = !(isEdit && isDetailLoading),
                        modifier = Modifier.focusRequester(field.focusRequester)
                    )
                }
            }

            // Each arrow toggles its section. A closed section's grid leaves composition, but its
            // grid state is held above, so the scroll position is kept.
            IconButton(onClick = { generalExpanded.value = !generalExpanded.value }) {
                Icon(Icons.Filled.ArrowDropDown, contentDescription = null)
            }
            if (generalExpanded.value) {
                LazyVerticalGrid(
                    columns = GridCells.Fixed(columns),
                    state = generalGridState,
                    modifier = Modifier.heightIn(max = maxHeight)
                ) {
                    // General fields in a fixed order, followed by the price lists.
                    items(
                        listOf(
                            title, firstName, lastName, company, creditBalance, nationalId,
                            economicCode, registrationNumber, branchCode, description
                        )
                    ) { field ->
                        OutlinedTextField(
                            value = field.fieldValueState,
                            onValueChange = { field.onValueChange(it) },
                            modifier = Modifier.focusRequester(field.focusRequester)
                        )
                    }
                    // While the price lists load, a spinner takes their place. Afterwards each
                    // list is a button that sets the id and the name together, so both change in
                    // one tap.
                    if (isPriceListLoading) {
                        item { CircularProgressIndicator() }
                    } else {
                        items(priceListItems) { item ->
                            TextButton(
                                onClick = {
                                    selectedPriceListId.value = item.id
                                    selectedPriceListName.value = item.name
                                }
                            ) {
                                Text(item.name)
                            }
                        }
                    }
                }
            }

            IconButton(onClick = { addressExpanded.value = !addressExpanded.value }) {
                Icon(Icons.Filled.ArrowDropDown, contentDescription = null)
            }
            if (addressExpanded.value) {
                LazyVerticalGrid(
                    columns = GridCells.Fixed(columns),
                    state = addressGridState,
                    modifier = Modifier.heightIn(max = maxHeight)
                ) {
                    items(listOf(address, country, province, city, postalCode)) { field ->
                        OutlinedTextField(
                            value = field.fieldValueState,
                            onValueChange = { field.onValueChange(it) },
                            modifier = Modifier.focusRequester(field.focusRequester)
                        )
                    }
                }
            }

            IconButton(onClick = { contactExpanded.value = !contactExpanded.value }) {
                Icon(Icons.Filled.ArrowDropDown, contentDescription = null)
            }
            if (contactExpanded.value) {
                LazyVerticalGrid(
                    columns = GridCells.Fixed(columns),
                    state = contactGridState,
                    modifier = Modifier.heightIn(max = maxHeight)
                ) {
                    items(listOf(phone, mobile, fax, phone1, phone2, phone3, email, website)) { field ->
                        OutlinedTextField(
                            value = field.fieldValueState,
                            onValueChange = { field.onValueChange(it) },
                            modifier = Modifier.focusRequester(field.focusRequester)
                        )
                    }
                }
            }

            IconButton(onClick = { bankExpanded.value = !bankExpanded.value }) {
                Icon(Icons.Filled.ArrowDropDown, contentDescription = null)
            }
            if (bankExpanded.value) {
                LazyVerticalGrid(
                    columns = GridCells.Fixed(columns),
                    state = bankGridState,
                    modifier = Modifier.heightIn(max = maxHeight)
                ) {
                    // Rows are keyed by id, so an edit keeps its row's item identity. Each
                    // keystroke replaces the row at its index with a copy whose text states are
                    // new. Card input is normalized as it is typed, so "1234 56" is stored as
                    // "123456".
                    itemsIndexed(bankAccounts, key = { _, account -> account.id }) { index, account ->
                        Column {
                            OutlinedTextField(
                                value = account.cardNumber.value,
                                onValueChange = { bankAccounts[index] = account.copy(cardNumber = normalizeCardNumber(it)) }
                            )
                            OutlinedTextField(
                                value = account.bankName.value,
                                onValueChange = { bankAccounts[index] = account.copy(bankName = it) }
                            )
                        }
                    }
                    item {
                        // A new row takes the counter's current value and then increases it, so
                        // ids stay unique within the list.
                        IconButton(
                            onClick = {
                                bankAccounts.add(BankAccountFormState(id = bankAccountIdCounter, cardNumber = ""))
                                bankAccountIdCounter++
                            }
                        ) {
                            Icon(Icons.Filled.Add, contentDescription = null)
                        }
                    }
                }
            }
        }
    }

    // The full form: labelled fields, and a submit that validates through submitForm.
    val fullForm = operationContactContent(
        isEdit, isSaveLoading, isDetailLoading, onUpdate = {}, canSubmit = canSubmit, unsavedChangesHandler = unsavedChangesHandler,
        guidedTourState = guidedTourState, nicknameField = nickname, nicknameRequiredMessage = nicknameRequiredMessage,
        accountingCodeField = accountingCode, invalidAccountingCodeMessage = accountingCodeInvalidMessage, bankAccounts = bankAccounts,
        bankNameRequiredMessage = bankNameRequiredMessage, contactId = contactId, titleField = title, firstNameField = firstName,
        lastNameField = lastName, companyField = company, financialCreditField = creditBalance, nationalIdField = nationalId,
        economicCodeField = economicCode, registrationNumberField = registrationNumber, branchCodeField = branchCode,
        descriptionField = description, countryField = country, provinceField = province, cityField = city, postalCodeField = postalCode,
        addressField = address, phoneField = phone, mobileField = mobile, faxField = fax, phone1Field = phone1, phone2Field = phone2,
        phone3Field = phone3, websiteField = website, emailField = email, normalizeCardNumber = normalizeCardNumber,
        bankExpanded = bankExpanded, selectedGroupId = selectedGroupId, selectedPriceListId = selectedPriceListId,
        selectedPriceListName = selectedPriceListName, priceListItems = priceListItems, isPriceListLoading = isPriceListLoading, gridState = gridState,
        onSubmit = {
            submitForm(
                canSubmit, guidedTourState, nickname, nicknameRequiredMessage, accountingCode, accountingCodeInvalidMessage, bankExpanded,
                isEdit, contactId, onUpdate, onSubmit, bankAccounts, normalizeCardNumber, bankNameRequiredMessage, selectedGroupId,
                selectedPriceListId, title, firstName, lastName, company, creditBalance, nationalId, economicCode, registrationNumber,
                branchCode, description, country, province, city, postalCode, address, phone, mobile, fax, phone1, phone2, phone3, website, email,
            )
        },
    )
    // Hosts the tour around the form. When a step needs its target on screen, the step's key is
    // looked up among the ContactTourTarget entries and the main grid scrolls to that entry's
    // index; an entry without an index causes no scroll. Every key a step sends must match an
    // entry, because first throws otherwise.
    GuidedTourHost(
        guidedTourState,
        contactGuidedTourSteps(),
        onScrollToTarget = { key ->
            ContactTourTarget.entries.first { it.key == key }.gridIndex?.let { index ->
                gridState.scrollToItem(index)
            }
        }
    ) {
        // In a dialog the form takes only the width and leaves the height to the dialog; on a full
        // screen it fills both.
        Column(modifier = if (isDialog) Modifier.fillMaxWidth() else Modifier.fillMaxSize()) {
            fullForm()
        }
    }

    // Placed after the form, so its dialog draws on top of it.
    UnsavedChangesDialog(unsavedChangesHandler)
}

/**
 * Captures what a field needs in order to be rebuilt after recreation: its text, both selection
 * ends, its error and its mask. The focus requester is not saved.
 */
private fun FieldStates.toContactFieldSnapshot(): ContactFieldSnapshot {
    val fieldValue = textField.value
    return ContactFieldSnapshot(
        text = fieldValue.text,
        selectionStart = fieldValue.selection.start,
        selectionEnd = fieldValue.selection.end,
        error = error.value,
        mask = mask.value,
    )
}

/**
 * Rebuilds a field from its saved form with a new focus requester. Selection ends are clamped to
 * the text, so a saved 2..9 on the text "abc" becomes 2..3.
 */
private fun ContactFieldSnapshot.toFieldStates(): FieldStates {
    val safeSelectionStart = selectionStart.coerceIn(0, text.length)
    val safeSelectionEnd = selectionEnd.coerceIn(0, text.length)
    return FieldStates(
        textField = mutableStateOf(
            TextFieldValue(
                text = text,
                selection = TextRange(safeSelectionStart, safeSelectionEnd),
            ),
        ),
        error = mutableStateOf(error),
        mask = mutableStateOf(mask),
        focusRequester = FocusRequester(),
    )
}

/**
 * The row id is kept, so restored rows keep their lazy item keys.
 */
private fun BankAccountFormState.toStateSnapshot(): BankAccountStateSnapshot = BankAccountStateSnapshot(
    id = id,
    bankField = bankField.toContactFieldSnapshot(),
    accountNumberField = accountNumberField.toContactFieldSnapshot(),
    cardNumberField = cardNumberField.toContactFieldSnapshot(),
    shebaField = shebaField.toContactFieldSnapshot(),
)

private fun BankAccountStateSnapshot.toFormState(): BankAccountFormState = BankAccountFormState(
    id = id,
    bankField = bankField.toFieldStates(),
    accountNumberField = accountNumberField.toFieldStates(),
    cardNumberField = cardNumberField.toFieldStates(),
    shebaField = shebaField.toFieldStates(),
)

/**
 * Tall preview so the whole form fits. The private overload composes the real screen with its
 * defaults, including the Koin-injected view model.
 */
@Preview(heightDp = 2000)
@Composable
private fun OperationContactPreview() {
    AinoTheme {
        OperationContactScreen(
            navigateBack = {},
            onAddAndClick = {},
            showSnack = {},
        )
    }
}

/**
 * Turns a device contact into the form's plain values. Phones are normalized, entries without
 * digits are dropped and duplicates are removed by normalized value, then takePhone hands them out
 * by type. Example: MOBILE "0912 111", OTHER "+1 555" and MOBILE "0912-111" become "0912111",
 * "+1555" and a dropped duplicate. Mobile gets "0912111", fax gets "", phone gets "+1555", and no
 * extras are left.
 */
private fun PickedDeviceContact.toContactFormValues(): PickedContactFormValues {
    val normalizedPhones = phoneNumbers
        .mapNotNull { phone ->
            phone.value.toFormPhoneNumber()?.let { normalized ->
                phone.copy(value = normalized)
            }
        }
        .distinctBy { it.value }
    // Indexes of phones already assigned. takePhone adds to this set, and the extras skip every
    // index in it.
    val usedPhoneIndexes = linkedSetOf<Int>()

    // Takes the first not yet used phone of the given type and marks it as used.
    fun takePhone(type: PickedDevicePhoneType): String =
        normalizedPhones.withIndex()
            .firstOrNull { it.index !in usedPhoneIndexes && it.value.type == type }
            ?.also { usedPhoneIndexes += it.index }
            ?.value
            ?.value
            .orEmpty()

    // The order decides which phone goes where. The first mobile goes to mobile, the first fax to
    // fax, and the first OTHER to phone. A second mobile gets no typed slot and ends up among the
    // extras.
    val mobile = takePhone(PickedDevicePhoneType.MOBILE)
    val fax = takePhone(PickedDevicePhoneType.FAX)
    val phone = takePhone(PickedDevicePhoneType.OTHER)
    // Phones not yet used keep their original order and fill phone1 to phone3; any beyond the
    // third are dropped. Example: five unused numbers fill the three extras and the last two are
    // lost.
    val extras = normalizedPhones
        .filterIndexed { index, _ -> index !in usedPhoneIndexes }
        .map { it.value }
        .take(3)
    // Given and middle names join into the first name, skipping blanks: "Ana" and "" give "Ana",
    // while "Ana" and "Maria" give "Ana Maria". Family name and suffix join into the last name the
    // same way.
    val fullName = listOf(givenName, middleName)
        .filter { it.isNotBlank() }
        .joinToString(" ")
    val lastName = listOf(familyName, nameSuffix)
        .filter { it.isNotBlank() }
        .joinToString(" ")
    // Job title, department and note are trimmed, blank ones are dropped and exact repeats
    // removed, and the rest go one per line. Example: "Manager", "Sales", "Manager" give
    // "Manager\nSales".
    val description = listOf(jobTitle, department, note)
        .map(String::trim)
        .filter(String::isNotBlank)
        .distinct()
        .joinToString("\n")

    // Each value is trimmed and cut to its ContactTextLimit. The nickname falls back to the
    // display name, then to the organization, whenever the one before it is blank. Only the first
    // website and the first email are used. Example: a 70-character first name keeps its first 50
    // characters, the FULL_NAME limit.
    return PickedContactFormValues(
        nickname = nickname
            .ifBlank { displayName }
            .ifBlank { organization }
            .toFormValue(ContactTextLimit.NAME),
        title = namePrefix.toFormValue(ContactTextLimit.FULL_NAME),
        firstName = fullName.toFormValue(ContactTextLimit.FULL_NAME),
        lastName = lastName.toFormValue(ContactTextLimit.FULL_NAME),
        company = organization.toFormValue(ContactTextLimit.ORGANIZATION),
        description = description.toFormValue(ContactTextLimit.DESCRIPTION),
        country = country.toFormValue(ContactTextLimit.ADDRESS),
        province = region.toFormValue(ContactTextLimit.ADDRESS),
        city = city.toFormValue(ContactTextLimit.ADDRESS),
        postalCode = postalCode.toFormValue(ContactTextLimit.POSTAL_CODE),
        address = streetAddress.toFormValue(ContactTextLimit.STREET_ADDRESS),
        phone = phone,
        mobile = mobile,
        fax = fax,
        phone1 = extras.getOrElse(0) { "" },
        phone2 = extras.getOrElse(1) { "" },
        phone3 = extras.getOrElse(2) { "" },
        website = websites.firstOrNull().orEmpty().toFormValue(ContactTextLimit.WEBSITE),
        email = emailAddresses.firstOrNull().orEmpty().toFormValue(ContactTextLimit.EMAIL),
    )
}

/**
 * Trims first and cuts second, so surrounding spaces do not use up the limit: "  abcdef  " with a
 * limit of 3 gives "abc".
 */
private fun String.toFormValue(maxLength: Int): String =
    trim().take(maxLength)

/**
 * Keeps only the digits, with a leading plus when the trimmed text starts with one, then cuts to
 * the PHONE limit, plus included. " +12 (34) 567-89 " gives "+123456789". Text with no digits
 * gives null, and the caller drops that entry.
 */
private fun String.toFormPhoneNumber(): String? {
    val value = trim()
    val digits = value.filter(Char::isDigit)
    if (digits.isEmpty()) return null
    val normalized = if (value.startsWith('+')) "+$digits" else digits
    return normalized.take(ContactTextLimit.PHONE)
}

/**
 * Plain texts of one row, as the unsaved-change check compares them. The row id is left out.
 */
private fun BankAccountFormState.toSnapshot(): BankAccountSnapshot = BankAccountSnapshot(
    bankName = bankField.textField.value.text,
    accountNumber = accountNumberField.textField.value.text,
    cardNumber = cardNumberField.textField.value.text,
    sheba = shebaField.textField.value.text,
)

/**
 * Character caps for values copied from the device contact picker. nicknameItem and CityFieldItem
 * also reuse NAME and ADDRESS as their own length limits.
 */
private object ContactTextLimit {
    const val NAME = 100
    const val FULL_NAME = 50
    const val ORGANIZATION = 100
    const val DESCRIPTION = 500
    const val WEBSITE = 200
    const val EMAIL = 100
    const val PHONE = 15
    const val POSTAL_CODE = 10
    const val ADDRESS = 50
    const val STREET_ADDRESS = 150
}

/**
 * Thin accessors for the MutableState holders. readBankAccountIdCounter and
 * writeBankAccountIdCounter are used by the add-row button in bankAccountItems.
 */
private fun readContactDetailData(
    contactDetailData: MutableState<State<ContactOperationRequest>>,
): State<ContactOperationRequest> = contactDetailData.value

private fun readAddContactResetKey(addContactResetKey: MutableState<Int>): Int =
    addContactResetKey.value

private fun writeAddContactResetKey(addContactResetKey: MutableState<Int>, value: Int) {
    addContactResetKey.value = value
}

private fun readBankAccountIdCounter(bankAccountIdCounter: MutableState<Long>): Long =
    bankAccountIdCounter.value

private fun writeBankAccountIdCounter(bankAccountIdCounter: MutableState<Long>, value: Long) {
    bankAccountIdCounter.value = value
}

private fun readAppliedNewContactResetKey(appliedNewContactResetKey: MutableState<Int?>): Int? =
    appliedNewContactResetKey.value

private fun writeAppliedNewContactResetKey(appliedNewContactResetKey: MutableState<Int?>, value: Int?) {
    appliedNewContactResetKey.value = value
}

private fun readAppliedLoadedContactKey(appliedLoadedContactKey: MutableState<String?>): String? =
    appliedLoadedContactKey.value

private fun writeAppliedLoadedContactKey(appliedLoadedContactKey: MutableState<String?>, value: String?) {
    appliedLoadedContactKey.value = value
}

/**
 * Empties every field through clearField and clears both selections. Unlike the local reset inside
 * OperationContactContent, it leaves no bank rows and sets the counter to 0, so the first row
 * added afterwards gets id 0.
 */
private fun resetForm(
    accountingCodeField: FieldStates,
    nicknameField: FieldStates,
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
    selectedGroupId: MutableState<Long?>,
    selectedPriceListId: MutableState<Long?>,
    selectedPriceListName: MutableState<String>,
    bankAccounts: SnapshotStateList<BankAccountFormState>,
    bankAccountIdCounter: MutableState<Long>
) {
    accountingCodeField.clearField()
    nicknameField.clearField()
    titleField.clearField()
    firstNameField.clearField()
    lastNameField.clearField()
    companyField.clearField()
    financialCreditField.clearField()
    nationalIdField.clearField()
    economicCodeField.clearField()
    registrationNumberField.clearField()
    branchCodeField.clearField()
    descriptionField.clearField()
    countryField.clearField()
    provinceField.clearField()
    cityField.clearField()
    postalCodeField.clearField()
    addressField.clearField()
    phoneField.clearField()
    mobileField.clearField()
    faxField.clearField()
    phone1Field.clearField()
    phone2Field.clearField()
    phone3Field.clearField()
    websiteField.clearField()
    emailField.clearField()
    selectedGroupId.value = null
    selectedPriceListId.value = null
    selectedPriceListName.value = ""
    bankAccounts.clear()
    bankAccountIdCounter.value = 0L
}

// Returns the filled-in accounts and the first account that lacks a bank name.
private fun prepareBankAccounts(
    bankAccounts: SnapshotStateList<BankAccountFormState>,
    normalizeCardNumber: (String) -> String,
    bankNameRequiredMessage: String
): Pair<List<ContactBankAccountRequest>, BankAccountFormState?> {
    val preparedAccounts = mutableListOf<ContactBankAccountRequest>()
    var invalidAccount: BankAccountFormState? = null
    // Values are trimmed, and the card number is reduced to ASCII digits, before any check, so a
    // row holding only spaces counts as empty.
    bankAccounts.forEach { account ->
        val bankName = account.bankField.textField.value.text.trim()
        val accountNumber = account.accountNumberField.textField.value.text.trim()
        val cardNumber = normalizeCardNumber(account.cardNumberField.textField.value.text)
        val sheba = account.shebaField.textField.value.text.trim()
        // A row whose four values are all empty is skipped: it is not sent and it gets no error.
        val hasAnyValue = listOf(bankName, accountNumber, cardNumber, sheba).any { it.isNotEmpty() }
        // The bank-name error is cleared on every row first, so a message from an earlier attempt
        // disappears once the row is filled or emptied.
        account.bankField.error.value = ""
        if (!hasAnyValue) return@forEach
        // A row with any value but no bank name is left out of the result and marked with the
        // message. Only the first such row is returned, so it can take focus. Example: rows empty,
        // {card 1234, bank ""} and {bank "X"} give one prepared account for "X", with the second
        // row as the invalid one.
        if (bankName.isEmpty()) {
            if (invalidAccount == null) {
                invalidAccount = account
            }
            account.bankField.error.value = bankNameRequiredMessage
            return@forEach
        }
        preparedAccounts += ContactBankAccountRequest(
            bankName = bankName,
            accountNumber = accountNumber,
            cardNumber = cardNumber,
            sheba = sheba
        )
    }
    return preparedAccounts to invalidAccount
}

/**
 * Builds the request from the field texts. When preparedBankAccounts is given, it is used as it
 * is; otherwise prepareBankAccounts runs again, which also rewrites the bank-name errors on the
 * rows. Texts are trimmed, the accounting code goes through textToLongOrNull, the credit goes
 * through textToDecimal, and id defaults to contactId.
 */
private fun buildContactData(
    contactId: Long?,
    selectedGroupId: MutableState<Long?>,
    selectedPriceListId: MutableState<Long?>,
    accountingCodeField: FieldStates,
    nicknameField: FieldStates,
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
    bankAccounts: SnapshotStateList<BankAccountFormState>,
    normalizeCardNumber: (String) -> String,
    bankNameRequiredMessage: String,
    id: Long? = contactId,
    preparedBankAccounts: List<ContactBankAccountRequest>? = null
): ContactOperationRequest {
    val accounts = preparedBankAccounts ?: prepareBankAccounts(
        bankAccounts = bankAccounts,
        normalizeCardNumber = normalizeCardNumber,
        bankNameRequiredMessage = bankNameRequiredMessage
    ).first
    return ContactOperationRequest(
        id = id,
        contactGroupId = selectedGroupId.value,
        priceListId = selectedPriceListId.value,
        accountingCode = accountingCodeField.textField.value.text.textToLongOrNull(),
        nickName = nicknameField.textField.value.text.trim(),
        title = titleField.textField.value.text.trim(),
        firstName = firstNameField.textField.value.text.trim(),
        lastName = lastNameField.textField.value.text.trim(),
        companyName = companyField.textField.value.text.trim(),
        financialCredit = financialCreditField.textField.value.text.textToDecimal(),
        nationalCode = nationalIdField.textField.value.text.trim(),
        economicCode = economicCodeField.textField.value.text.trim(),
        commercialCode = registrationNumberField.textField.value.text.trim(),
        branchCode = branchCodeField.textField.value.text.trim(),
        description = descriptionField.textField.value.text.trim(),
        country = countryField.textField.value.text.trim(),
        province = provinceField.textField.value.text.trim(),
        city = cityField.textField.value.text.trim(),
        postalCode = postalCodeField.textField.value.text.trim(),
        address = addressField.textField.value.text.trim(),
        phone = phoneField.textField.value.text.trim(),
        mobile = mobileField.textField.value.text.trim(),
        fax = faxField.textField.value.text.trim(),
        phone1 = phone1Field.textField.value.text.trim(),
        phone2 = phone2Field.textField.value.text.trim(),
        phone3 = phone3Field.textField.value.text.trim(),
        webSite = websiteField.textField.value.text.trim(),
        email = emailField.textField.value.text.trim(),
        bankAccounts = accounts,
    )
}

/**
 * Builds the snapshot that the unsaved-change check stores and compares. Because it goes through
 * buildContactData without prepared accounts, taking a snapshot also runs prepareBankAccounts and
 * rewrites the rows' bank-name errors.
 */
private fun buildContactSnapshot(
    contactId: Long?,
    bankAccounts: SnapshotStateList<BankAccountFormState>,
    selectedGroupId: MutableState<Long?>,
    selectedPriceListId: MutableState<Long?>,
    accountingCodeField: FieldStates,
    nicknameField: FieldStates,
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
    bankNameRequiredMessage: String,
    id: Long? = contactId
): ContactFormSnapshot {
    val request = buildContactData(
        contactId = contactId,
        selectedGroupId = selectedGroupId,
        selectedPriceListId = selectedPriceListId,
        accountingCodeField = accountingCodeField,
        nicknameField = nicknameField,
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
        bankAccounts = bankAccounts,
        normalizeCardNumber = normalizeCardNumber,
        bankNameRequiredMessage = bankNameRequiredMessage,
        id = id
    )
    // The raw row texts are kept next to the request because the request leaves empty rows out.
    // Adding a blank row changes bankAccounts while the request stays the same.
    return ContactFormSnapshot(
        data = request,
        bankAccounts = bankAccounts.map { it.toSnapshot() }
    )
}

/**
 * Stores the snapshot of the current form as the baseline; id is the value carried by the
 * snapshot's request.
 */
private fun updateBaseline(
    originalContactSnapshot: MutableState<ContactFormSnapshot?>,
    contactId: Long?,
    bankAccounts: SnapshotStateList<BankAccountFormState>,
    selectedGroupId: MutableState<Long?>,
    selectedPriceListId: MutableState<Long?>,
    accountingCodeField: FieldStates,
    nicknameField: FieldStates,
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
    bankNameRequiredMessage: String,
    id: Long?
) {
    originalContactSnapshot.value = buildContactSnapshot(
        contactId = contactId,
        bankAccounts = bankAccounts,
        selectedGroupId = selectedGroupId,
        selectedPriceListId = selectedPriceListId,
        accountingCodeField = accountingCodeField,
        nicknameField = nicknameField,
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
        normalizeCardNumber = normalizeCardNumber,
        bankNameRequiredMessage = bankNameRequiredMessage,
        id = id
    )
}

// Helpers that reset, fill, check, validate and submit the contact form, a phone picker for
// device contacts, and two small callbacks that forward a request to the contact view model.

// Clears the form, takes the empty form as the new baseline and optionally focuses the nickname.
private fun resetFormToDefaults(
    nicknameField: FieldStates,
    accountingCodeField: FieldStates,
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
    selectedGroupId: MutableState<Long?>,
    selectedPriceListId: MutableState<Long?>,
    selectedPriceListName: MutableState<String>,
    bankAccounts: SnapshotStateList<BankAccountFormState>,
    bankAccountIdCounter: MutableState<Long>,
    originalContactSnapshot: MutableState<ContactFormSnapshot?>,
    contactId: Long?,
    normalizeCardNumber: (String) -> String,
    bankNameRequiredMessage: String,
    requestFocus: Boolean = false,
) {
    // Clears first and takes the baseline second, from the empty form with a null id. Focus is
    // requested last, and only when it is asked for.
    resetForm(
        accountingCodeField, nicknameField, titleField, firstNameField, lastNameField,
        companyField, financialCreditField, nationalIdField, economicCodeField, registrationNumberField,
        branchCodeField, descriptionField, countryField, provinceField, cityField, postalCodeField,
        addressField, phoneField, mobileField, faxField, phone1Field, phone2Field, phone3Field, websiteField,
        emailField, selectedGroupId, selectedPriceListId, selectedPriceListName, bankAccounts,
        bankAccountIdCounter,
    )
    updateBaseline(
        originalContactSnapshot, contactId, bankAccounts, selectedGroupId,
        selectedPriceListId, accountingCodeField, nicknameField, titleField, firstNameField, lastNameField,
        companyField, financialCreditField, nationalIdField, economicCodeField, registrationNumberField,
        branchCodeField, descriptionField, countryField, provinceField, cityField, postalCodeField,
        addressField, phoneField, mobileField, faxField, phone1Field, phone2Field, phone3Field, websiteField,
        emailField, normalizeCardNumber, bankNameRequiredMessage, null,
    )
    if (requestFocus) {
        nicknameField.focusRequester.requestFocus()
    }
}

/**
 * Fills the fields from a loaded contact and rebuilds the bank rows with fresh ids starting at 0.
 * It then takes the filled form as the baseline with the contact's own id.
 */
private fun populateForm(
    accountingCodeField: FieldStates,
    nicknameField: FieldStates,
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
    selectedGroupId: MutableState<Long?>,
    selectedPriceListId: MutableState<Long?>,
    selectedPriceListName: MutableState<String>,
    priceListItems: SnapshotStateList<SimpleListItem>,
    bankAccounts: SnapshotStateList<BankAccountFormState>,
    currencyHelper: CurrencyHelper,
    bankAccountIdCounter: MutableState<Long>,
    normalizeCardNumber: (String) -> String,
    originalContactSnapshot: MutableState<ContactFormSnapshot?>,
    contactId: Long?,
    bankNameRequiredMessage: String,
    contact: ContactOperationRequest,
) {
    // A zero accounting code shows as an empty field: 0 gives "" and 42 gives "42".
    updateText(accountingCodeField, contact.accountingCode?.takeIf { it != 0L }?.toString().orEmpty())
    updateText(nicknameField, contact.alias)
    updateText(titleField, contact.title)
    updateText(firstNameField, contact.firstName)
    updateText(lastNameField, contact.lastName)
    updateText(companyField, contact.company)
    // A zero credit also shows as empty. Any other amount is formatted by currencyHelper without a
    // currency unit.
    updateText(financialCreditField, contact.financialCredit?.takeIf { it != Decimal.ZERO }?.let { currencyHelper.getMoneyText(it, false) }.orEmpty())
    updateText(nationalIdField, contact.nationalId)
    updateText(economicCodeField, contact.economicCode)
    updateText(registrationNumberField, contact.registrationNumber)
    updateText(branchCodeField, contact.branchCode)
    updateText(descriptionField, contact.description)
    updateText(countryField, contact.country)
    updateText(provinceField, contact.area)
    updateText(cityField, contact.city)
    updateText(postalCodeField, contact.postalCode)
    updateText(addressField, contact.address)
    updateText(phoneField, contact.phone)
    updateText(mobileField, contact.mobile)
    updateText(faxField, contact.fax)
    updateText(phone1Field, contact.phone1)
    updateText(phone2Field, contact.phone2)
    updateText(phone3Field, contact.phone3)
    updateText(websiteField, contact.website)
    updateText(emailField, contact.email)
    // The group and price list ids are copied as they are, null included.
    selectedGroupId.value = contact.groupId
    selectedPriceListId.value = contact.priceListId
    // Found in the price lists as currently loaded; an id that is not among them gives "".
    selectedPriceListName.value = priceListItems
        .firstOrNull { it.id == contact.priceListId }
        ?.name
        .orEmpty()
    // Existing rows are dropped and the counter starts again at 0.
    bankAccounts.clear()
    bankAccountIdCounter.value = 0L
    // Each account takes the counter's value and increments it, so three accounts get ids 0, 1 and
    // 2 and leave the counter at 3. Card numbers are normalized before they are shown.
    contact.bankAccounts.forEach { account ->
        val id = bankAccountIdCounter.value
        bankAccountIdCounter.value = id + 1L
        val bankAccount = BankAccountFormState(id)
        updateText(bankAccount.bankField, account.bankName)
        updateText(bankAccount.accountNumberField, account.accountNumber)
        updateText(bankAccount.cardNumberField, normalizeCardNumber(account.cardNumber))
        updateText(bankAccount.shebaField, account.sheba)
        bankAccounts.add(bankAccount)
    }
    // The baseline is taken after all fields and rows are set, so the loaded contact counts as
    // unchanged.
    updateBaseline(
        originalContactSnapshot, contactId, bankAccounts, selectedGroupId,
        selectedPriceListId, accountingCodeField, nicknameField, titleField, firstNameField, lastNameField,
        companyField, financialCreditField, nationalIdField, economicCodeField, registrationNumberField,
        branchCodeField, descriptionField, countryField, provinceField, cityField, postalCodeField,
        addressField, phoneField, mobileField, faxField, phone1Field, phone2Field, phone3Field, websiteField,
        emailField, normalizeCardNumber, bankNameRequiredMessage, contact.contactId,
    )
}

// Compares the current form with the stored baseline; without a baseline nothing counts as changed.
private fun hasFormChanges(
    originalContactSnapshot: MutableState<ContactFormSnapshot?>,
    contactId: Long?,
    bankAccounts: SnapshotStateList<BankAccountFormState>,
    selectedGroupId: MutableState<Long?>,
    selectedPriceListId: MutableState<Long?>,
    accountingCodeField: FieldStates,
    nicknameField: FieldStates,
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
    bankNameRequiredMessage: String,
): Boolean {
    val baseline = originalContactSnapshot.value ?: return false
    val currentSnapshot = buildContactSnapshot(
        contactId, bankAccounts,
        selectedGroupId, selectedPriceListId, accountingCodeField, nicknameField, titleField, firstNameField,
        lastNameField, companyField, financialCreditField, nationalIdField, economicCodeField,
        registrationNumberField, branchCodeField, descriptionField, countryField, provinceField, cityField,
        postalCodeField, addressField, phoneField, mobileField, faxField, phone1Field, phone2Field, phone3Field,
        websiteField, emailField, normalizeCardNumber, bankNameRequiredMessage, contactId,
    )
    // The request data and the row texts are compared separately; a difference in either one
    // counts as a change.
    return currentSnapshot.data != baseline.data ||
        currentSnapshot.bankAccounts != baseline.bankAccounts
}

// Validates the form, focuses the first invalid field and otherwise sends the contact to add or update.
private fun submitForm(
    canSubmit: Boolean,
    guidedTourState: GuidedTourState?,
    nicknameField: FieldStates,
    nicknameRequiredMessage: String,
    accountingCodeField: FieldStates,
    invalidAccountingCodeMessage: String,
    bankExpanded: MutableState<Boolean>,
    isEdit: Boolean,
    contactId: Long?,
    onUpdate: (ContactOperationRequest) -> Unit,
    onSubmit: (ContactOperationRequest) -> Unit,
    bankAccounts: SnapshotStateList<BankAccountFormState>,
    normalizeCardNumber: (String) -> String,
    bankNameRequiredMessage: String,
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
) {
    // Does nothing while submitting is not allowed or a guided tour is running, so a tap during
    // the tour cannot save.
    if (!canSubmit || guidedTourState?.isActive == true) return

    // Every check runs even after one fails, so all messages show at once. Focus goes only to the
    // first failing field, because isValid is still true only when the first failure is found.
    var isValid = true

    // A nickname made only of spaces counts as empty.
    val nickname = nicknameField.textField.value.text.trim()
    if (nickname.isEmpty()) {
        nicknameField.error.value = nicknameRequiredMessage
        nicknameField.focusRequester.requestFocus()
        isValid = false
    } else {
        nicknameField.error.value = ""
    }

    val rawAccountingCode = accountingCodeField.textField.value.text
    val accountingCode = rawAccountingCode.textToLongOrNull()
    // A non-blank accounting code is rejected only when textToLongOrNull gives 0. A null result is
    // not rejected here, and the request then carries a null code.
    if (rawAccountingCode.isNotBlank() && accountingCode == 0L) {
        accountingCodeField.error.value = invalidAccountingCodeMessage
        if (isValid) accountingCodeField.focusRequester.requestFocus()
        isValid = false
    } else {
        accountingCodeField.error.value = ""
    }

    // The bank check runs last. A row missing its bank name takes focus only when nothing failed
    // before it.
    val (preparedBankAccounts, invalidBankAccount) = prepareBankAccounts(
        bankAccounts, normalizeCardNumber,
        bankNameRequiredMessage,
    )
    if (invalidBankAccount != null) {
        // The section is opened only if it is closed, so the rows are composed and the focus
        // request can reach the row's bank field.
        if (!bankExpanded.value) bankExpanded.value = true
        if (isValid) invalidBankAccount.bankField.focusRequester.requestFocus()
        isValid = false
    }

    // Nothing is sent when any check failed.
    if (!isValid) return

    // An update needs both edit mode and a contact id; otherwise the contact is sent as a new one.
    // The prepared accounts are passed in, so prepareBankAccounts does not run a second time.
    if (isEdit && contactId != null) {
        onUpdate(
            buildContactData(
                contactId, selectedGroupId,
                selectedPriceListId, accountingCodeField, nicknameField, titleField, firstNameField,
                lastNameField, companyField, financialCreditField, nationalIdField, economicCodeField,
                registrationNumberField, branchCodeField, descriptionField, countryField, provinceField,
                cityField, postalCodeField, addressField, phoneField, mobileField, faxField, phone1Field,
                phone2Field, phone3Field, websiteField, emailField, bankAccounts, normalizeCardNumber,
                bankNameRequiredMessage, contactId, preparedBankAccounts,
            ),
        )
    } else {
        onSubmit(
            buildContactData(
                contactId, selectedGroupId,
                selectedPriceListId, accountingCodeField, nicknameField, titleField, firstNameField,
                lastNameField, companyField, financialCreditField, nationalIdField, economicCodeField,
                registrationNumberField, branchCodeField, descriptionField, countryField, provinceField,
                cityField, postalCodeField, addressField, phoneField, mobileField, faxField, phone1Field,
                phone2Field, phone3Field, websiteField, emailField, bankAccounts, normalizeCardNumber,
                bankNameRequiredMessage, preparedBankAccounts = preparedBankAccounts,
            ),
        )
    }
}

// Returns the first not yet used phone of the given type and marks it as used; "" when none is left.
private fun takePhone(
    normalizedPhones: List<PickedDevicePhoneNumber>,
    usedPhoneIndexes: MutableSet<Int>,
    type: PickedDevicePhoneType,
): String {
    // Scans in list order for the first index that is not yet used and whose type matches; -1
    // stands for no match.
    val index = normalizedPhones.indices.firstOrNull { candidateIndex ->
        candidateIndex !in usedPhoneIndexes && normalizedPhones[candidateIndex].type == type
    } ?: -1
    // No match leaves the used set untouched and gives "".
    if (index < 0) return ""

    usedPhoneIndexes += index
    return normalizedPhones[index].value
}

/**
 * Forwarders to the view model's add and edit calls.
 */
private fun submitContact(
    viewModel: ContactViewModel,
    request: ContactOperationRequest,
) {
    viewModel.addContact(request)
}

private fun updateContact(
    viewModel: ContactViewModel,
    request: ContactOperationRequest,
) {
    viewModel.editContact(request)
}

/**
 * Route-level screen. It injects the view model and the business, fetches the contact when
 * contactId is given and the price lists for the current business, and turns add and edit results
 * into snackbars and navigation. It hands the state holders to OperationContactScreenContent. A
 * null contactId means add mode.
 */
@Composable
fun OperationContactScreen(
    contactId: Long? = null,
    viewModel: ContactViewModel = koinViewModel(),
    businessValue: BusinessValue = koinInject(),
    mainNavController: NavHostController = LocalMainNavController.current,
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    isDialog: Boolean = false
) {
    val platform = getPlatform()
    // Tour state for the form, remembered per business. It drives focus, the save guard and back
    // handling further down.
    val guidedTour = rememberMainGuidedTour()
    val scope = rememberCoroutineScope()
    // Minimum amount by which the end of the detail loading state is delayed.
    val minRequestTime = 100.milliseconds

    // Holders keyed on contactId start over when another contact is opened. Detail loading starts
    // as true in edit mode, so the form shows its skeleton from the first frame rather than an
    // empty form.
    val contactDetail =
        remember(contactId) { mutableStateOf<ContactOperationRequest?>(null) }
    val isSaveLoading = remember(contactId) { mutableStateOf(false) }
    val isDetailLoading = remember(contactId) {
        mutableStateOf(contactId != null)
    }
    // The price lists and their loading flag are keyed on the business id, so a business switch
    // starts again from an empty list that is loading.
    val priceListItems = remember(businessValue.model?.businessId) {
        mutableStateListOf<PriceListModel>()
    }
    val isPriceListLoading = remember(businessValue.model?.businessId) {
        mutableStateOf(true)
    }
    // The reset key is keyed on both the contact and the business, so either change starts it
    // again at 0 before the effects raise it.
    val contactFormResetKey = remember(
        contactId,
        businessValue.model?.businessId
    ) { mutableStateOf(0) }

    // Fetches the contact in edit mode and stores it, or stores null when the fetch fails.
    // Example: if the fetch took 40 ms, the code waits a further 100 ms, so the loading state ends
    // about 140 ms after it began.
    LaunchedEffect(contactId) {
        if (contactId != null) {
            val start = Clock.System.now()
            isDetailLoading.value = true
            contactDetail.value =
                viewModel.getById(contactId)?.toContactOperationRequest()

            // The flag is cleared from the screen's coroutine scope. That scope is not cancelled
            // when this effect restarts for a new key; it is cancelled only when the screen leaves
            // composition.
            scope.launch {
                val end = Clock.System.now()
                if (end - start < minRequestTime) delay(minRequestTime)
                isDetailLoading.value = false
            }
        }
    }

    // Runs when the business changes. The reset key goes up, so an add form is cleared, and the
    // price lists are fetched. A failed or empty fetch keeps the current list, and the loading
    // flag is cleared either way.
    LaunchedEffect(businessValue.model?.businessId) {
        contactFormResetKey.value += 1
        // The lists are fetched through the view model; serverList waits for the first state after
        // Loading.
        var currentList = businessValue.model?.id.serverList(PriceListModel::class, viewModel = viewModel)
        // Only a non-empty result replaces the list, and the list is cleared first so that no
        // entry appears twice.
        if (currentList?.isNotEmpty() == true) {
            priceListItems.clear()
            priceListItems.addAll(currentList)
        }
        isPriceListLoading.value = false
    }

    // Add and edit results: a new contact goes back to the dropdown that asked for it, else a fresh
    // form starts; an edited one goes back.
    val contactCreatedString = stringResource(TextKey.contact_created)
    val contactUpdatedString = stringResource(TextKey.contact_updated)
    // Runs once, when the screen first composes, before the result states below are read.
    remember { viewModel.clearContactOperations() }
    // Loading on the add call shows in the save button. On success a snackbar appears and the
    // results are cleared. If a dropdown asked for a new contact, the new id is sent back and the
    // screen closes; otherwise the reset key rises and an empty form is ready for the next
    // contact.
    viewModel.addContactData.value.Result { state ->
        isSaveLoading.value = state is State.Loading
        if (state is State.Success) {
            mySnackBar.showSuccessSnackbar(contactCreatedString, duration = StackedSnackbarDuration.Short)
            viewModel.clearContactOperations()
            if (sendDropdownResultIfNeeded(mainNavController, DropdownType.CONTACTS, state.data?.id)) mainNavController.navigateUp()
            else contactFormResetKey.value += 1
        }
    }
    // After an edit, the id is sent to any waiting dropdown, with contactId as the fallback when
    // the result has none, and then the screen closes.
    viewModel.editContactData.value.Result { state ->
        isSaveLoading.value = state is State.Loading
        if (state is State.Success) {
            mySnackBar.showSuccessSnackbar(contactUpdatedString, duration = StackedSnackbarDuration.Short)
            sendDropdownResultIfNeeded(mainNavController, DropdownType.CONTACTS, state.data?.id ?: contactId)
            mainNavController.navigateUp()
        }
    }

    // The state holders go down as they are, so their values are read inside the child.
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

/**
 * Reads the holders' current values, which makes the form recompose when they change. It wires
 * back navigation and the add and edit calls to the view model. A non-null contactId means edit
 * mode.
 */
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
 * Top-bar save button that runs submitForm with the form's states. It shows loading while saving,
 * or while an edit is still loading its contact, and it is tagged as the tour's Save target.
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
    // Unlike the picker callback inside OperationContactContent, this overwrites every field,
    // writing "" when the device contact had no value, and it clears the nickname's error.
    val values = contact.toContactFormValues()
    nicknameField.updateText(values.nickname)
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
    // Sections are only ever opened here: a section that is already open stays open even when
    // nothing was copied into it.
    generalExpanded.value = generalExpanded.value || values.description.isNotBlank()
    addressExpanded.value = addressExpanded.value || values.hasAddress
    contactExpanded.value = contactExpanded.value || values.hasContactInformation
}

private fun filterDigits(value: String): String =
    value.filter { it.isDigit() }

// Contact form screen content: a top bar with a centered icon that hosts the form sections.
private fun operationContactContent(isEdit: Boolean, isSaveLoading: Boolean, isDetailLoading: Boolean, onUpdate: (String) -> Unit, onSubmit: (Boolean) -> Unit, canSubmit: Boolean, unsavedChangesHandler: UnsavedChangesHandlerState, guidedTourState: GuidedTourState?, nicknameField: FieldStates, nicknameRequiredMessage: String, accountingCodeField: FieldStates, invalidAccountingCodeMessage: String, bankAccounts: SnapshotStateList<BankAccount>, bankNameRequiredMessage: String, contactId: Long?, titleField: FieldStates, firstNameField: FieldStates, lastNameField: FieldStates, companyField: FieldStates, financialCreditField: FieldStates, nationalIdField: FieldStates, economicCodeField: FieldStates, registrationNumberField: FieldStates, branchCodeField: FieldStates, descriptionField: FieldStates, countryField: FieldStates, provinceField: FieldStates, cityField: FieldStates, postalCodeField: FieldStates, addressField: FieldStates, phoneField: FieldStates, mobileField: FieldStates, faxField: FieldStates, phone1Field: FieldStates, phone2Field: FieldStates, phone3Field: FieldStates, websiteField: FieldStates, emailField: FieldStates, normalizeCardNumber: (String) -> String, bankExpanded: MutableState<Boolean>, selectedGroupId: MutableState<Long?>, selectedPriceListId: MutableState<Long?>, selectedPriceListName: MutableState<String>, priceListItems: List<SimpleListItem>, isPriceListLoading: Boolean, gridState: LazyGridState): @Composable ColumnScope.() -> Unit = {
    AppBarWithCenteredIconContent(
        title = if (isEdit) stringResource(TextKey.edit_contact) else stringResource(TextKey.new_contact),
        centeredIcon = PhosphorIcons.Duotone.User,
        onBackClick = { unsavedChangesHandler.handleBackNavigation() },
        leadingBoxWidth = 100.dp,
        iconSize = 25.dp,
        showBackButton = true,
        content = {
        if (isDetailLoading) {
            // While details load, a spinner replaces the whole form and the return skips the
            // fields, so they are not shown half-filled.
            FormSkeletonContent()
            return@AppBarWithCenteredIconContent
        }

        GuidedTourTarget(
            state = guidedTourState,
            tourId = GuidedTourIds.CONTACT_FORM,
            modifier = Modifier.fillMaxSize(),
        ) {
        Column(
            modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
        ) {
            // Each item holds a whole section as a one-column grid with a capped height, because a
            // lazy grid inside a lazy column must have a bounded height.
            LazyColumn(
                modifier = Modifier.weight(1F),
            ) {
                item {
                    GuidedTourTarget(
                        state = guidedTourState,
                        tourId = GuidedTourIds.CONTACT_GENERAL_SECTION,
                    ) {
                        ContactGeneralInfoSection(
                            nicknameField = nicknameField,
                            nicknameRequiredMessage = nicknameRequiredMessage,
                            accountingCodeField = accountingCodeField,
                            invalidAccountingCodeMessage = invalidAccountingCodeMessage,
                            bankAccounts = bankAccounts,
                            bankNameRequiredMessage = bankNameRequiredMessage,
                            bankExpanded = bankExpanded,
                            contactId = contactId,
                            selectedGroup = selectedGroupId,
                            selectedPriceList = selectedPriceListId,
                            selectedPriceListName = selectedPriceListName,
                            priceListItems = priceListItems,
                            isPriceListLoading = isPriceListLoading,
                            normalizeCardNumber = normalizeCardNumber,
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
                            gridState = gridState,
                        )
                    }
                }

                item {
                    GuidedTourTarget(
                        state = guidedTourState,
                        tourId = GuidedTourIds.CONTACT_CONTACT_SECTION,
                    ) {
                        ContactContactAndAddressSection(
                            contactId = contactId,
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
                            normalizeCardNumber = normalizeCardNumber,
                        )
                    }
                }
            }

            // Emits nothing.
            KeepScreenOnWhileEditing()

            // The button passes isEdit to onSubmit, and the lambda built for it calls submitForm
            // with its own captured values. While saving, it shows the saving label with a small
            // spinner and cannot be pressed.
            LoadingOutlinedButton(
                text = if (isEdit) stringResource(TextKey.edit_contact_save) else stringResource(TextKey.add_contact),
                onClick = { onSubmit(isEdit) },
                modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).padding(vertical = 8.dp).guidedTourTarget(ContactTourTarget.Save.key),
                isLoading = isSaveLoading,
                loadingContent = {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = stringResource(if (isEdit) TextKey.edit_contact_saving else TextKey.saving),
                            color = Primary500,
                            style = AppTypography.labelLargeStrong,
                        )
                        CircularProgressIndicator(
                            color = Primary500,
                            strokeWidth = 2.dp,
                            modifier = Modifier.size(20.dp),
                        )
                    }
                },
            )
        }
        }
    },
    )
}

// Clears the accounting code text while keeping its selection and composition.
private fun clearAccountingCode(
    accountingCodeField: FieldStates,
    it: TextFieldValue,
) {
    accountingCodeField.textField.value = it.copy(text = "")
}

private fun updateAccountingCode(
    accountingCodeField: FieldStates,
    value: TextFieldValue,
) {
    accountingCodeField.textField.value = value
}

/**
 * Accounting code input, at most 6 characters, with a number keyboard. The clear icon empties the
 * text and keeps the selection.
 */
@Composable
private fun LazyGridItemScope.accountingCodeItem(accountingCodeField: FieldStates) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .guidedTourTarget(ContactTourTarget.AccountingCode.key),
        contentAlignment = Alignment.TopStart
    ) {
        CustomTextField(
            modifier = Modifier.fillMaxWidth(),
            title = stringResource(TextKey.accounting_code),
            iconImageVector = PhosphorIcons.Duotone.Hash,
            textFieldValue = accountingCodeField.textField.value,
            keyboardType = KeyboardType.Number,
            imeAction = ImeAction.Next,
            focusRequester = accountingCodeField.focusRequester,
            maxLength = 6,
            error = accountingCodeField.error.value,
            onClearClick = { accountingCodeField.textField.value = it.copy(text = "") },
            onValueChange = { value -> accountingCodeField.textField.value = value }
        )

        // Blank counts as empty here, so a code made of spaces still shows the badge.
        val isEmpty = accountingCodeField.textField.value.text.isBlank()

        // While no code is entered, show a badge telling that one is assigned automatically.
        if (isEmpty) {
            // Pulled 18 dp in from the end edge and centred vertically at the field's end side.
            Text(
                modifier = Modifier
                    .offset((-18).dp)
                    .background(
                        color = MaterialTheme.colorScheme.tertiaryContainer,
                        shape = CircleShape
                    )
                    .align(Alignment.CenterEnd)
                    .padding(horizontal = 10.dp, vertical = 1.dp),
                text = stringResource(TextKey.automatic),
                color = MaterialTheme.colorScheme.onTertiaryContainer,
                fontSize = 12.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * Sets the nickname text to "" and keeps the selection and composition of the given value.
 */
private fun onNicknameTextChanged(nicknameField: FieldStates, it: TextFieldValue) {
    nicknameField.textField.value = it.copy(text = "")
}

private fun onNicknameValueChanged(nicknameField: FieldStates, value: TextFieldValue) {
    nicknameField.textField.value = value
}

/**
 * Group dropdown for contacts. The callbacks are remembered per state holder, so they keep their
 * identity across recompositions. A pick stores only the id, and reset sets it to null. fieldKey
 * is passed to the dropdown as its cache key.
 */
@Composable
internal fun LazyGridItemScope.operationContactGroupItem(selectedGroupId: MutableState<Long?>) {
    CustomDropdownMenuBox(
        modifier =
            Modifier.fillMaxWidth()
                .guidedTourTarget(ContactTourTarget.Group.key),
        title = stringResource(TextKey.group),
        hint = PhosphorIcons.Duotone.SquaresFour,
        dropdownType = DropdownType.GROUPS,
        groupType = DropdownGroupType.CONTACT,
        inputText = selectedGroupId.value,
        onDropdownValueChanged =
            remember(selectedGroupId) {
                { id: Long, title: String, subtitle: String, extra: Any?, ishasChild: Boolean ->
                    operationContactGroupSelected(selectedGroupId, id, title, subtitle, extra, ishasChild)
                }
            },
        onResetClick = remember(selectedGroupId) { { selectedGroupId.value = null } },
        fieldKey = "OperationContactGroup",
        isShowResetButton = true,
        maxLines = 1,
    )
}

/**
 * Title field capped at 50 characters and tagged as a tour target. Clearing empties the text and
 * keeps the selection.
 */
@Composable
internal fun LazyGridItemScope.operationContactTitleItem(titleField: FieldStates) {
    CustomTextField(
        modifier = Modifier.fillMaxWidth().guidedTourTarget(ContactTourTarget.Title.key),
        title = stringResource(TextKey.title),
        inputField = titleField.textField.value,
        hint = PhosphorIcons.Duotone.TreeStructure,
        focusRequester = titleField.focusRequester,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        errorMessage = titleField.error.value,
        onTrailingIconClick =
            remember(titleField) { { titleField.textField.value = it.copy(text = "") } },
        onValueChange =
            remember(titleField) { { value -> titleField.textField.value = value } },
        maxCharacterLength = 50,
    )
}

/**
 * First-name field with no length cap, unlike firstNameItem below, which allows 50 characters.
 */
@Composable
internal fun LazyGridItemScope.operationContactFirstNameItem(firstNameField: FieldStates) {
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        title = stringResource(TextKey.contact_first_name_ph),
        inputField = firstNameField.textField.value,
        hint = PhosphorIcons.Duotone.Star,
        focusRequester = firstNameField.focusRequester,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        errorMessage = firstNameField.error.value,
        onTrailingIconClick =
            remember(firstNameField) { { firstNameField.textField.value = it.copy(text = "") } },
        onValueChange =
            remember(firstNameField) { { value -> firstNameField.textField.value = value } },
    )
}

/**
 * First name, capped at 50 characters.
 */
@Composable
private fun LazyGridItemScope.firstNameItem(firstNameField: FieldStates) {
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        icon = PhosphorIcons.Duotone.User,
        focusRequester = firstNameField.focusRequester,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        hintText = stringResource(TextKey.first_name),
        textValue = firstNameField.textField.value,
        textErrorValue = firstNameField.error.value,
        onTextValueChanged = remember(firstNameField) {
            { value -> firstNameField.textField.value = value }
        },
        onTextValueClear = remember(firstNameField) {
            { firstNameField.textField.value = it.copy(text = "") }
        },
        maxChars = 50,
    )
}

/**
 * Last name, capped at 50 characters.
 */
@Composable
private fun LazyGridItemScope.lastNameItem(lastNameField: FieldStates) {
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        icon = PhosphorIcons.Duotone.User,
        focusRequester = lastNameField.focusRequester,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        hintText = stringResource(TextKey.last_name),
        textValue = lastNameField.textField.value,
        textErrorValue = lastNameField.error.value,
        onTextValueChanged = remember(lastNameField) {
            { value -> lastNameField.textField.value = value }
        },
        onTextValueClear = remember(lastNameField) {
            { lastNameField.textField.value = it.copy(text = "") }
        },
        maxChars = 50,
    )
}

/**
 * Company name, capped at 80 characters. companyFieldItem below is the variant with a
 * 100-character cap and a tour target.
 */
@Composable
private fun LazyGridItemScope.companyItem(companyField: FieldStates) {
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        icon = PhosphorIcons.Duotone.Buildings,
        focusRequester = companyField.focusRequester,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        hintText = stringResource(TextKey.company_name),
        textValue = companyField.textField.value,
        textErrorValue = companyField.error.value,
        onTextValueChanged = remember(companyField) {
            { value -> companyField.textField.value = value }
        },
        onTextValueClear = remember(companyField) {
            { companyField.textField.value = it.copy(text = "") }
        },
        maxChars = 80,
    )
}

/**
 * Adds the top fields in a fixed order, one grid item each: accounting code, nickname with the
 * picker, group, title, first name, last name and company.
 */
private fun LazyGridScope.addContactGridItems(
    accountingCodeField: FieldStates,
    isEdit: Boolean,
    contactPickerLauncher: ContactPickerLauncher,
    nicknameField: FieldStates,
    selectedGroupId: MutableState<Int?>,
    titleField: FieldStates,
    firstNameField: FieldStates,
    lastNameField: FieldStates,
    companyField: FieldStates
) {
    item {
        accountingCodeItem(accountingCodeField)
    }
    item {
        nicknameItem(
            isEdit = isEdit,
            contactPickerLauncher = contactPickerLauncher,
            nicknameField = nicknameField
        )
    }
    item {
        groupItem(selectedGroupId = selectedGroupId)
    }
    item {
        titleItem(titleField = titleField)
    }
    item {
        firstNameItem(firstNameField = firstNameField)
    }
    item {
        lastNameItem(lastNameField = lastNameField)
    }
    item {
        companyFieldItem(companyField = companyField)
    }
}

/**
 * Both change callbacks store the value as typed. Through the adapter, onValueChange is the store
 * and onValueFinalChange runs right after it with the same value.
 */
@Composable
private fun LazyGridItemScope.companyFieldItem(companyField: FieldStates) {
    CustomTextField(
        modifier = Modifier
            .fillMaxWidth()
            .guidedTourTarget(ContactTourTarget.Company.key),
        label = stringResource(TextKey.Company),
        value = companyField.textField.value as TextFieldValue,
        imeAction = ImeAction.Next,
        keyboardType = KeyboardType.Text,
        focusRequester = companyField.focusRequester,
        leadingIcon = PhosphorIcons.Duotone.Briefcase,
        error = companyField.error.value,
        onValueChange = remember(companyField) { { value ->
            onCompanyValueChange(companyField, value)
        } },
        onValueFinalChange = remember(companyField) { { value ->
            onCompanyValueEdited(companyField, value)
        } },
        maxLength = 100
    )
}

private fun setFinancialCreditText(
    financialCreditField: FieldStates,
    textFieldValue: TextFieldValue
) {
    financialCreditField.textField.value = textFieldValue
}

/**
 * Replaces the text with "0" and puts the cursor after it.
 */
private fun setFinancialCreditZero(
    financialCreditField: FieldStates,
    textFieldValue: TextFieldValue
) {
    financialCreditField.textField.value = textFieldValue.copy(
        text = "0",
        selection = TextRange(1)
    )
}

/**
 * Formats the amount without a unit and puts the cursor at the end. For example, if the formatted
 * text is 5 characters long, the selection becomes 5.
 */
private fun setFinancialCreditAmount(
    financialCreditField: FieldStates,
    currencyHelper: CurrencyHelper,
    result: Decimal
) {
    financialCreditField.textField.value = (financialCreditField.textField.value as TextFieldValue)
        .copy(
            text = currencyHelper.getMoneyText(
                money = result,
                withUnit = false
            ),
            selection = TextRange(
                currencyHelper.getMoneyText(
                    money = result,
                    withUnit = false
                ).length
            )
        )
}

// Credit limit and price list fields of the operation contact form.
private fun LazyGridScope.financialItems(
    financialCreditField: FieldStates,
    platform: Platform,
    currencyHelper: CurrencyHelper,
    selectedPriceListId: MutableState<Long?>,
    selectedPriceListName: MutableState<String>,
    priceListItems: List<StandardEntry?>,
    isPriceListLoading: Boolean,
) {
    item {
        // Both change callbacks store the value as typed. The decimal callback replaces it with
        // currencyHelper's formatted text, built as a fresh TextFieldValue, so the field puts the
        // cursor at the end.
        MoneyTextField(modifier = Modifier.fillMaxWidth(), label = stringResource(TextKey.credit_limit), value = financialCreditField.textField.value, focusRequester = financialCreditField.focusRequester, onValueChange = { financialCreditField.textField.value = it }, onRawValueChange = { financialCreditField.textField.value = it }, onDecimalChange = { result -> financialCreditField.textField.value = TextFieldValue(currencyHelper.formatValue(result.toPlainString())) }, leadingIcon = PhosphorIcons.Duotone.Wallet, platform = platform, imeAction = ImeAction.Next, errorMessage = financialCreditField.error.value)
    }

    // Picking sets the id and the name together. Clearing sets the id to null and the name to "".
    item {
        CustomDropdownMenuBox(modifier = Modifier.fillMaxWidth(), label = stringResource(TextKey.price_list), leadingIcon = PhosphorIcons.Duotone.ListStar, items = priceListItems, selectedValue = selectedPriceListName.value, onSelected = { id, name, _, _, _ ->
                selectedPriceListId.value = id
                selectedPriceListName.value = name
            }, onClear = {
                selectedPriceListId.value = null
                selectedPriceListName.value = ""
            }, isLoading = isPriceListLoading)
    }
}

// Empties the national ID text while keeping the rest of the field state.
private fun clearNationalIdText(nationalIdField: FieldStates, it: TextFieldValue) {
    nationalIdField.textField.value = it.copy(text = "")
}

private fun setNationalIdText(nationalIdField: FieldStates, value: TextFieldValue) {
    nationalIdField.textField.value = value
}

// Grid items for the national ID and economic code fields of the contact form.
@Composable
private fun NationalIdItem(nationalIdField: FieldStates, item: LazyGridItemScope) {
    // Up to 20 characters, laid out left to right in any language. The clear icon empties the
    // text.
    with(item) {
        CustomTextField(
            modifier = Modifier.fillMaxWidth(),
            title = stringResource(key = TextKey.national_id),
            value = nationalIdField.textField.value,
            imageVector = PhosphorIcons.Duotone.IdentificationCard,
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Next,
            onValueChange = { value: TextFieldValue -> nationalIdField.textField.value = value },
            error = nationalIdField.error.value,
            textDirection = TextDirection.Ltr,
            focus = nationalIdField.focusRequester,
            onTrailingClick = { nationalIdField.textField.value = it.copy(text = "")},
            maxChars = 20
        )
    }
}

@Composable
private fun EconomicCodeItem(economicCodeField: FieldStates, item: LazyGridItemScope) {
    // Same shape as the national ID item: up to 20 characters, laid out left to right.
    with(item) {
        CustomTextField(
            modifier = Modifier.fillMaxWidth(),
            title = stringResource(key = TextKey.economic_code),
            value = economicCodeField.textField.value,
            imageVector = PhosphorIcons.Duotone.Hash,
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Next,
            onValueChange = { value: TextFieldValue -> economicCodeField.textField.value = value },
            error = economicCodeField.error.value,
            textDirection = TextDirection.Ltr,
            focus = economicCodeField.focusRequester,
            onTrailingClick = { economicCodeField.textField.value = it.copy(text = "")},
            maxChars = 20

        )
    }
}

// Registration number and branch code entry items of the operation contact grid,
// with the value handlers their text fields use.
// registrationNumberChangeHandler is declared elsewhere in this file.
@Composable
private fun LazyGridItemScope.registrationNumberItem(registrationNumberField: FieldStates) = CustomTextField(
    value = registrationNumberField.textField.value,
    modifier = Modifier.fillMaxWidth(),
    label = stringResource(TextKey.registration_number),
    imeAction = ImeAction.Next,
    keyboardType = KeyboardType.Text,
    textDirection = TextDirection.Ltr,
    maxLength = 20,
    focusRequester = registrationNumberField.focusRequester,
    errorText = registrationNumberField.error.value,
    prefixIcon = PhosphorIcons.Duotone.Hash,
    onValueChange = {
        registrationNumberChangeHandler(registrationNumberField, it)
    }, onInputChange = {
        registrationNumberValueHandler(registrationNumberField, it)
    })

private fun registrationNumberValueHandler(registrationNumberField: FieldStates, value: TextFieldValue) {
    registrationNumberField.textField.value = value
}

/**
 * Branch code, up to 4 characters. Typed input reaches branchCodeValueHandler through
 * onInputChange. onValueChange, the handler that empties the field, is what the adapter turns into
 * the clear action.
 */
@Composable
private fun LazyGridItemScope.branchCodeItem(branchCodeField: FieldStates) = CustomTextField(
    value = branchCodeField.textField.value,
    modifier = Modifier.fillMaxWidth(),
    label = stringResource(TextKey.branch_code),
    focusRequester = branchCodeField.focusRequester,
    imeAction = ImeAction.Next,
    keyboardType = KeyboardType.Text,
    textDirection = TextDirection.Ltr,
    maxLength = 4,
    errorText = branchCodeField.error.value,
    prefixIcon = PhosphorIcons.Duotone.Hash,
    onValueChange = {
        branchCodeChangeHandler(branchCodeField, it)
    }, onInputChange = { value ->
        branchCodeValueHandler(branchCodeField, value)
    }
)

// Clears the text and keeps the rest of the field state.
private fun branchCodeChangeHandler(branchCodeField: FieldStates, it: TextFieldValue) {
    branchCodeField.textField.value = it.copy(text = "")
}

private fun branchCodeValueHandler(branchCodeField: FieldStates, value: TextFieldValue) {
    branchCodeField.textField.value = value
}

/**
 * Description, up to 500 characters, shown with a placeholder rather than a label. The clear icon
 * empties the text.
 */
@Composable
private fun LazyGridItemScope.descriptionItem(descriptionField: FieldStates) {
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        placeholder = stringResource(TextKey.description),
        leadingIcon = PhosphorIcons.Duotone.User,
        maxLength = 500,
        value = descriptionField.textField.value,
        imeAction = ImeAction.Next,
        keyboardType = KeyboardType.Text,
        focusRequester = descriptionField.focusRequester,
        onClearText = { descriptionField.textField.value = it.copy(text = "") },
        error = descriptionField.error.value,
        onValueChange = { descriptionField.textField.value = it },

        )
}

// Grid items of the contact's expandable details section; the description spans the full row.
private fun LazyGridScope.operationContactItems(
    financialCreditField: FieldStates,
    platform: Platform,
    localCurrencyHelper: CurrencyHelper,
    selectedPriceListName: MutableState<String>,
    isPriceListLoading: Boolean,
    selectedPriceListId: MutableState<String>,
    priceListItems: SnapshotStateList<String>,
    nationalIdField: FieldStates,
    economicCodeField: FieldStates,
    registrationNumberField: FieldStates,
    branchCodeField: FieldStates,
    columnCount: Int,
    descriptionField: FieldStates
) {
    // Order of the details grid: credit, price list, national ID, economic code, registration
    // number and branch code, then the description on a row of its own.
    item { financialCreditItem(financialCreditField, platform, localCurrencyHelper) }


    item { priceListItem(selectedPriceListName, isPriceListLoading, selectedPriceListId, priceListItems) }





    item { nationalIdItem(nationalIdField) }
    item { economicCodeItem(economicCodeField) }
    item { registrationNumberItem(registrationNumberField) }
    item { branchCodeItem(branchCodeField) }

    // The span equals columnCount, so the description fills its row. columnCount must not exceed
    // the grid's column count, because Compose rejects a larger span.
    item(span = { GridItemSpan(currentLineSpan = columnCount) }) {
        descriptionItem(descriptionField)
    }

}

/**
 * Address, up to 150 characters, with clear and set handlers remembered per field.
 */
@Composable
private fun LazyGridItemScope.addressItem(
    addressField: FieldStates
) = CustomTextField(
    modifier = Modifier.fillMaxWidth(),
    label = stringResource(TextKey.address),
    value = addressField.textField.value,
    leadingIcon = PhosphorIcons.Duotone.MapPin,
    imeAction = ImeAction.Next,
    keyboardType = KeyboardType.Text,
    focusRequester = addressField.focusRequester,
    error = addressField.error.value,
    maxLength = 150,
    onClickClear = remember(addressField) {
        { it: TextFieldValue ->
            addressField.textField.value = it.copy(text = "")
        }
    },
    onClickSet = remember(addressField) {
        { it: TextFieldValue ->
            addressField.textField.value = it
        }
    }
)

/**
 * Country, up to 50 characters.
 */
@Composable
private fun LazyGridItemScope.countryItem(
    countryField: FieldStates
) = CustomTextField(
    modifier = Modifier.fillMaxWidth(),
    label = stringResource(TextKey.country),
    value = countryField.textField.value,
    leadingIcon = PhosphorIcons.Duotone.Flag,
    imeAction = ImeAction.Next,
    keyboardType = KeyboardType.Text,
    focusRequester = countryField.focusRequester,
    error = countryField.error.value,
    maxLength = 50,
    onClickClear = remember(countryField) {
        { it: TextFieldValue ->
            countryField.textField.value = it.copy(text = "")
        }
    },
    onClickSet = remember(countryField) {
        { it: TextFieldValue ->
            countryField.textField.value = it
        }
    }
)

/**
 * Province with no length cap, using the adapter's default keyboard and ime action.
 */
@Composable
private fun LazyGridItemScope.provinceItem(
    provinceField: FieldStates
) = CustomTextField(
    modifier = Modifier.fillMaxWidth(),
    label = stringResource(TextKey.province),
    value = provinceField.textField.value,
    leadingIcon = PhosphorIcons.Duotone.MapPin,
    focusRequester = provinceField.focusRequester,
    error = provinceField.error.value,
    onClickClear = remember(provinceField) {
        { it: TextFieldValue ->
            provinceField.textField.value = it.copy(text = "")
        }
    },
    onClickSet = remember(provinceField) {
        { it: TextFieldValue ->
            provinceField.textField.value = it
        }
    }
)

/**
 * Through the adapter, onClick runs after every change; here it capitalizes the first character
 * and keeps the selection, so typing "ana" shows "Ana". onIconClick empties the field.
 */
@Composable
private fun FullNameField(
    fullNameField: FieldStates
) {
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

/**
 * Same behaviour as FullNameField with the employer label: the first character is capitalized
 * after each change, and the icon clears the field.
 */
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

/**
 * After each change only digits and plus signs are kept, with the old selection: "+12 (34) 567"
 * becomes "+1234567". TextFieldValue clamps a selection that now lies past the shorter text.
 */
@Composable
private fun PhoneNumbersField(
    phonesField: FieldStates
) {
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

/**
 * Social network link. It gets no normalization, and the icon only clears it.
 */
@Composable
private fun SocialNetworkField(
    socialField: FieldStates
) {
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

/**
 * Country, with its first character capitalized after each change.
 */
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

/**
 * Address that may wrap to several lines, because a lineLimit above 1 turns single-line mode off
 * in the adapter.
 */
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

/**
 * Multi-line note that ends with the Done action. It capitalizes its first character after each
 * change, and the icon clears it directly without going through the scope.
 */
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

// Phone, mobile and fax text fields of the contact form.
@Composable
fun OperationContactContent(operationType: OperationType) {
    // The three fields are remembered, not saved, so their text is lost on recreation.
    val phoneField: FieldStates = remember { getField(ContactFieldKeys.Phone, "", listOf(ContactTextFieldValidation.NoCharacter)) }
    val mobileField: FieldStates = remember { getField(ContactFieldKeys.Mobile, "", listOf(ContactTextFieldValidation.NoCharacter)) }
    val faxField: FieldStates = remember { getField(ContactFieldKeys.Fax, "", listOf(ContactTextFieldValidation.NoCharacter)) }
    // Two fixed columns: phone and mobile share a row and fax starts the next one. Phone and
    // mobile are capped at 15 characters; fax has no cap.
    LazyVerticalGrid(columns = GridCells.Fixed(2)) {
        item {
            CustomTextField(
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(TextKey.Phone),
                value = phoneField.textField.value,
                trailingIcon = PhosphorIcons.Duotone.Phone,
                imeAction = ImeAction.Next,
                keyboardType = KeyboardType.Phone,
                focusRequester = phoneField.focusRequester,
                maxLength = 15,
                error = phoneField.error.value,
                onClearValue = { phoneField.textField.value = it.copy(text = "") },
                onValueChange = { phoneField.textField.value = it }
            )
        }
        item {
            CustomTextField(
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(TextKey.Mobile),
                value = mobileField.textField.value,
                trailingIcon = PhosphorIcons.Duotone.DeviceMobile,
                imeAction = ImeAction.Next,
                keyboardType = KeyboardType.Phone,
                focusRequester = mobileField.focusRequester,
                maxLength = 15,
                error = mobileField.error.value,
                onClearValue = { mobileField.textField.value = it.copy(text = "") },
                onValueChange = { mobileField.textField.value = it }
            )
        }
        item {
            CustomTextField(
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(TextKey.Fax),
                value = faxField.textField.value,
                trailingIcon = PhosphorIcons.Duotone.Fax,
                imeAction = ImeAction.Next,
                keyboardType = KeyboardType.Phone,
                focusRequester = faxField.focusRequester,
                error = faxField.error.value,
                onClearValue = { faxField.textField.value = it.copy(text = "") },
                onValueChange = { faxField.textField.value = it }
            )
        }
    }
}

/**
 * Contact-person layout. The box takes the remaining height and scrolls, and an adaptive grid fits
 * as many 300 dp columns as the width allows. The salutation picker has no choices and does
 * nothing when tapped.
 */
@Composable
private fun ColumnScope.OperationContactContent(
    firstNameField: FieldStates,
    lastNameField: FieldStates,
    positionField: FieldStates,
    emailField: FieldStates,
    faxField: FieldStates,
    phone1Field: FieldStates,
    phone2Field: FieldStates,
    phone3Field: FieldStates,
    socialNetworkField: FieldStates
) {
    Box(
        modifier = Modifier
            .weight(1f)
            .padding(horizontal = 4.dp, vertical = 8.dp)
            .verticalScroll(rememberScrollState())
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 4.dp),
            verticalArrangement = Arrangement.Top
        ) {
            LazyVerticalGrid(
                columns = GridCells.Adaptive(300.dp),
                modifier = Modifier.wrapContentSize(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 8.dp)
            ) {
                item {
                    CustomSearchableSelectionDropDown(
                        modifier = Modifier
                            .fillMaxWidth(),
                        placeholderText = stringResource(TextKey.Salutation),
                        label = stringResource(TextKey.Salutation),
                        selected = "",
                        errorDisplay = false,
                        errorMessage = "",
                        onClick = {},
                        icon = {},
                        chip = {},
                        type = SearchableSelectionDropDownType.OTHER,
                        topBarTitle = stringResource(TextKey.Salutation)
                    ) {

                    }
                }
                item {
                    CustomTextField(
                        modifier = Modifier.fillMaxWidth(),
                        value = firstNameField.textField.value,
                        label = stringResource(TextKey.First_Name),
                        onValueChange = {
                            firstNameField.textField.value = it
                        },
                        onClearClick = {
                            firstNameField.textField.value = firstNameField.textField.value.copy(text = "")
                        },
                        trailingIcon = PhosphorIcons.Duotone.Pen,
                        errorDisplay = firstNameField.error.value.isNotEmpty(),
                        label2 = firstNameField.error.value,
                        focusRequester = firstNameField.focusRequester,
                        imeAction = ImeAction.Next
                    )
                }
                item {
                    CustomTextField(
                        modifier = Modifier.fillMaxWidth(),
                        value = lastNameField.textField.value,
                        label = stringResource(TextKey.Last_Name),
                        onValueChange = {
                            lastNameField.textField.value = it
                        },
                        onClearClick = {
                            lastNameField.textField.value = lastNameField.textField.value.copy(text = "")
                        },
                        trailingIcon = PhosphorIcons.Duotone.Pen,
                        focusRequester = lastNameField.focusRequester,
                        errorDisplay = lastNameField.error.value.isNotEmpty(),
                        label2 = lastNameField.error.value,
                        imeAction = ImeAction.Next
                    )
                }
                item {
                    CustomTextField(
                        modifier = Modifier.fillMaxWidth(),
                        value = positionField.textField.value,
                        label = stringResource(TextKey.Position_In_Company),
                        onValueChange = {
                            positionField.textField.value = it
                        },
                        onClearClick = {
                            positionField.textField.value = positionField.textField.value.copy(text = "")
                        },
                        trailingIcon = PhosphorIcons.Duotone.Pen,
                        focusRequester = positionField.focusRequester,
                        errorDisplay = positionField.error.value.isNotEmpty(),
                        label2 = positionField.error.value,
                        imeAction = ImeAction.Next
                    )
                }
                item {
                    CustomTextField(
                        modifier = Modifier.fillMaxWidth(),
                        value = emailField.textField.value,
                        label = stringResource(TextKey.Email),
                        onValueChange = {
                            emailField.textField.value = it
                        },
                        onClearClick = {
                            emailField.textField.value = emailField.textField.value.copy(text = "")
                        },
                        keyboardType = KeyboardType.Email,
                        trailingIcon = PhosphorIcons.Duotone.At,
                        focusRequester = emailField.focusRequester,
                        errorDisplay = emailField.error.value.isNotEmpty(),
                        label2 = emailField.error.value,
                        imeAction = ImeAction.Next
                    )
                }
                // Fax and phone 1 are capped at 15 characters. They show their error text whenever
                // it is non-empty, because errorDisplay keeps its default of true.
                item {
                    CustomTextField(
                        modifier = Modifier.fillMaxWidth(),
                        value = faxField.textField.value,
                        label = stringResource(TextKey.Fax),
                        onValueChange = {
                            faxField.textField.value = it
                        },
                        onClearClick = {
                            faxField.textField.value = it.copy(text = "")
                        },
                        trailingIcon = PhosphorIcons.Duotone.Phone,
                        keyboardType = KeyboardType.Phone,
                        focusRequester = faxField.focusRequester,
                        label2 = faxField.error.value,
                        imeAction = ImeAction.Next,
                        maxLength = 15
                    )
                }
                item {
                    CustomTextField(
                        modifier = Modifier.fillMaxWidth(),
                        value = phone1Field.textField.value,
                        label = stringResource(TextKey.Phone_1),
                        onValueChange = {
                            phone1Field.textField.value = it
                        },
                        onClearClick = {
                            phone1Field.textField.value = it.copy(text = "")
                        },
                        trailingIcon = PhosphorIcons.Duotone.Phone,
                        keyboardType = KeyboardType.Phone,
                        focusRequester = phone1Field.focusRequester,
                        label2 = phone1Field.error.value,
                        imeAction = ImeAction.Next,
                        maxLength = 15
                    )
                }
                item {
                    CustomTextField(
                        modifier = Modifier.fillMaxWidth(),
                        value = phone2Field.textField.value,
                        label = stringResource(TextKey.Phone_2),
                        onValueChange = {
                            phone2Field.textField.value = it
                        },
                        onClearClick = {
                            phone2Field.textField.value = it.copy(text = "")
                        },
                        trailingIcon = PhosphorIcons.Duotone.Phone,
                        keyboardType = KeyboardType.Phone,
                        focusRequester = phone2Field.focusRequester,
                        errorDisplay = phone2Field.error.value.isNotEmpty(),
                        label2 = phone2Field.error.value,
                        imeAction = ImeAction.Next
                    )
                }
                item {
                    CustomTextField(
                        modifier = Modifier.fillMaxWidth(),
                        value = phone3Field.textField.value,
                        label = stringResource(TextKey.Phone_3),
                        onValueChange = {
                            phone3Field.textField.value = it
                        },
                        onClearClick = {
                            phone3Field.textField.value = phone3Field.textField.value.copy(text = "")
                        },
                        trailingIcon = PhosphorIcons.Duotone.Phone,
                        keyboardType = KeyboardType.Phone,
                        focusRequester = phone3Field.focusRequester,
                        errorDisplay = phone3Field.error.value.isNotEmpty(),
                        label2 = phone3Field.error.value,
                        imeAction = ImeAction.Next
                    )
                }
                item {
                    CustomTextField(
                        modifier = Modifier.fillMaxWidth(),
                        value = socialNetworkField.textField.value,
                        label = stringResource(TextKey.Social_Network),
                        onValueChange = {
                            socialNetworkField.textField.value = it
                        },
                        onClearClick = {
                            socialNetworkField.textField.value = socialNetworkField.textField.value.copy(text = "")
                        },
                        trailingIcon = PhosphorIcons.Duotone.Pen,
                        focusRequester = socialNetworkField.focusRequester,
                        errorDisplay = socialNetworkField.error.value.isNotEmpty(),
                        label2 = socialNetworkField.error.value,
                        imeAction = ImeAction.Next
                    )
                }
            }
        }
    }
}

/**
 * Phone 2 and phone 3, each capped at 15 characters, and email, each in its own cell.
 * onChangeClick is their clear action through the adapter.
 */
fun LazyGridScope.contactContent(
    phone2Field: FieldStates,
    phone3Field: FieldStates,
    emailField: FieldStates,
) {
    item {
        CustomTextField(
            modifier = Modifier.fillMaxWidth(),
            label = stringResource(TextKey.phone_2),
            value = phone2Field.textField.value,
            leadingIcon = PhosphorIcons.Duotone.Phone,
            imeAction = ImeAction.Next,
            keyboardType = KeyboardType.Phone,
            focusRequester = phone2Field.focusRequester,
            maxLength = 15,
            error = phone2Field.error.value,
            onChangeClick = { phone2Field.textField.value = it.copy(text = "") },
            onValueChange = {
                phone2Field.textField.value = it
            },
        )
    }

    item {
        CustomTextField(
            modifier = Modifier.fillMaxWidth(),
            label = stringResource(TextKey.phone_3),
            value = phone3Field.textField.value,
            leadingIcon = PhosphorIcons.Duotone.Phone,
            imeAction = ImeAction.Next,
            keyboardType = KeyboardType.Phone,
            focusRequester = phone3Field.focusRequester,
            maxLength = 15,
            error = phone3Field.error.value,
            onChangeClick = { phone3Field.textField.value = it.copy(text = "") },
            onValueChange = {
                phone3Field.textField.value = it
            },
        )
    }

    item {
        CustomTextField(
            modifier = Modifier.fillMaxWidth(),
            label = stringResource(TextKey.email),
            value = emailField.textField.value,
            leadingIcon = PhosphorIcons.Duotone.EnvelopeOpen,
            imeAction = ImeAction.Next,
            keyboardType = KeyboardType.Email,
            focusRequester = emailField.focusRequester,
            error = emailField.error.value,
            onChangeClick = { emailField.textField.value = it.copy(text = "") },
            onValueChange = {
                emailField.textField.value = it
            },
        )
    }

}

/**
 * Email, up to 100 characters, laid out left to right. remember is allowed here because the item
 * content is composable.
 */
private fun LazyGridScope.emailItem(
    emailField: FieldStates
) {
    item {
        CustomTextField(
            modifier = Modifier.fillMaxWidth(),
            text = emailField.textField.value,
            placeholder = stringResource(TextKey.Email),
            leadingIcon = PhosphorIcons.Duotone.Envelope,
            onClearClick = remember(emailField) {
                {
                    emailField.textField.value = it.copy(text = "")
                }
            },
            onValueChange = remember(emailField) {
                {
                    emailField.textField.value = it
                }
            },
            maxChars = 100,
            keyboardType = KeyboardType.Email,
            focusRequester = emailField.focusRequester,
            imeAction = ImeAction.Next,
            errorText = emailField.error.value,
            textDirection = TextDirection.Ltr
        )
    }
}

/**
 * Website, up to 200 characters with a URI keyboard. It ends the input chain with the Done action.
 */
private fun LazyGridScope.websiteItem(
    websiteField: FieldStates
) {
    item {
        CustomTextField(
            modifier = Modifier.fillMaxWidth(),
            text = websiteField.textField.value,
            placeholder = stringResource(TextKey.Website),
            leadingIcon = PhosphorIcons.Duotone.Globe,
            onClearClick = remember(websiteField) {
                {
                    websiteField.textField.value = it.copy(text = "")
                }
            },
            onValueChange = remember(websiteField) {
                {
                    websiteField.textField.value = it
                }
            },
            maxChars = 200,
            keyboardType = KeyboardType.Uri,
            focusRequester = websiteField.focusRequester,
            imeAction = ImeAction.Done,
            errorText = websiteField.error.value,
            textDirection = TextDirection.Ltr
        )
    }
}

/**
 * Contact fields in a fixed order, one cell each: phone, mobile, fax, phones 1 to 3, email and
 * website.
 */
private fun LazyGridScope.contactInfoItems(
    phoneField: FieldStates,
    mobileField: FieldStates,
    faxField: FieldStates,
    phone1Field: FieldStates,
    phone2Field: FieldStates,
    phone3Field: FieldStates,
    emailField: FieldStates,
    websiteField: FieldStates,
) {
    item { contactPhoneItem(phoneField, this) }
    item { contactMobileItem(mobileField, this) }
    item { contactFaxItem(faxField, this) }
    item { contactPhone1Item(phone1Field, this) }
    item { contactPhone2Item(phone2Field, this) }
    item { contactPhone3Item(phone3Field, this) }
    item { contactEmailItem(emailField, this) }
    item { contactWebsiteItem(websiteField, this) }
}

/**
 * One full-width section per bank row, keyed by id, followed by a full-width add button. Each
 * section edits the row's card number, its account number under the card-name label, and its bank
 * name.
 */
private fun LazyGridScope.bankAccountItems(
    bankAccounts: SnapshotStateList<BankAccountFormState>,
    columnCount: Int,
    sectionMaxHeight: Dp,
    gridState: LazyGridState,
    normalizeCardNumber: (String) -> String,
    bankAccountIdCounter: MutableState<Long>,
) {
    items(
        items = bankAccounts,
        key = { account -> account.id },
        span = { GridItemSpan(columnCount) },
    ) { account ->
        val cardNameState = remember(account.id, account.cardName.value) {
            mutableStateOf(TextFieldValue(account.cardName.value))
        }
        val cardNumberState = remember(account.id, account.cardNumber.value) {
            mutableStateOf(TextFieldValue(account.cardNumber.value))
        }
        // Delete removes the row by its id, so the intended row goes even after other rows have
        // moved. The card number field hands up only ASCII digits, so the row stores a normalized
        // number. The bank name is written to the row on every keystroke.
        AntiqueSection(
            title = stringResource(TextKey.bank_account_info),
            maxHeight = sectionMaxHeight,
            scrollState = gridState,
            actions = {
                AnimatedIconButton(
                    id = 1,
                    key = "delete_bank_account_${account.id}",
                    visible = true,
                    icon = MyIcon.Trash,
                    onClick = {
                        bankAccounts.removeAll { it.id == account.id }
                    },
                    modifier = Modifier.size(32.dp).padding(end = 6.dp),
                )
            },
            content = {
                MyFixedLabeledNumberTextField(
                    textFieldValueState = cardNumberState,
                    onError = account.cardNumber.isError,
                    label = stringResource(TextKey.card_number),
                    errorMessage = account.cardNumber.errorMessage,
                    normalizeDigits = normalizeCardNumber,
                    onValueChange = { newValue ->
                        cardNumberState.value = newValue
                        account.cardNumber.value = newValue.text
                    },
                )
                MyFixedLabeledTextField(
                    textFieldValueState = cardNameState,
                    onError = account.cardName.isError,
                    label = stringResource(TextKey.card_name),
                    errorMessage = account.cardName.errorMessage,
                    onValueChange = { newValue ->
                        cardNameState.value = newValue
                        account.cardName.value = newValue.text
                    },
                )
                MyBankAutoCompleteDto(
                    mTitle = stringResource(TextKey.bank_name),
                    mSelectedItem = account.bankName.value,
                    mOnError = account.bankName.isError,
                    mErrorMsg = account.bankName.errorMessage,
                    onItemSelect = { selected ->
                        account.bankName.value = selected
                    },
                )
            },
        )
    }

    item(span = { GridItemSpan(columnCount) }) {
        val newBankAccountLabel = stringResource(TextKey.new_bank_account)

        // Each new bank account row takes the next id from the counter.
        val onAddBankAccount: () -> Unit = remember(bankAccounts, bankAccountIdCounter) {
            {
                // Reads and then writes the shared counter, so the next press gets the next id.
                val newId = readBankAccountIdCounter(bankAccountIdCounter)
                writeBankAccountIdCounter(bankAccountIdCounter, newId + 1)
                bankAccounts.add(
                    BankAccountFormState(
                        id = newId,
                    )
                )
            }
        }

        MyButton(
            btnText = newBankAccountLabel,
            onClick = onAddBankAccount,
        )
    }
}


/**
 * Unknown keys are ignored, so a payload written with extra fields still decodes. Defaults are
 * encoded, so every field is present in what is saved.
 */
private val contactOperationStateJson = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
}

// Bank account rows are saved as a JSON string; a payload that can't be decoded restores an empty list.
internal val contactBankAccountsSaver = formStringSaver(
    save = { rows: SnapshotStateList<BankAccountFormState> ->
        contactOperationStateJson.encodeToString(
            ListSerializer(BankAccountStateSnapshot.serializer()),
            rows.map { it.toStateSnapshot() }
        )
    },
    restore = { encoded: String ->
        val restoredRows = runCatching {
            contactOperationStateJson.decodeFromString(
                ListSerializer(BankAccountStateSnapshot.serializer()),
                encoded
            ).map { item -> item.toFormState() }
        }.getOrDefault(emptyList())
        mutableStateListOf<BankAccountFormState>().apply {
            // The restored rows go into a new snapshot-state list, so Compose observes later adds
            // and removals.
            addAll(restoredRows)
        }
    }
)

// A missing snapshot is saved as an empty string; blank or undecodable input restores a null snapshot.
internal val contactFormSnapshotSaver = formStringSaver(
    save = { state: MutableState<ContactFormSnapshot?> ->
        state.value?.let { snapshot ->
            localJson.encodeToString(ContactFormSnapshot.serializer(), snapshot)
        }.orEmpty()
    },
    restore = { encoded: String ->
        mutableStateOf(
            encoded
                .takeIf { it.isNotBlank() }
                ?.let { payload ->
                    runCatching {
                        localJson.decodeFromString(ContactFormSnapshot.serializer(), payload)
                    }.getOrNull()
                }
        )
    }
)

// Grid item with the postal code field of the address section.
@Composable
private fun LazyGridItemScope.PostalCodeFieldItem(postalCodeField: FieldStates) {
    // Postal code, up to 10 characters with a number keyboard. The adapter's onClear parameter is
    // used directly as the clear action.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.postal_code),
        value = postalCodeField.textField.value,
        leadingIcon = PhosphorIcons.Duotone.Signpost,
        imeAction = ImeAction.Next,
        keyboardType = KeyboardType.Number,
        focusRequester = postalCodeField.focusRequester,
        maxLength = 10,
        error = postalCodeField.error.value,
        onClear = remember(postalCodeField) { { clearPostalCode(postalCodeField, it) } },
        onValueChange = remember(postalCodeField) { { updatePostalCode(postalCodeField, it) } },
    )
}

// Items of the expandable address section: the address spans the columns given by
// columnCount, the other fields take one cell each.
private fun LazyGridScope.addressSectionItems(
    columnCount: Int,
    addressField: FieldStates,
    countryField: FieldStates,
    provinceField: FieldStates,
    cityField: FieldStates,
    postalCodeField: FieldStates
) {
    item(span = { addressItemSpan(columnCount) }) { AddressFieldItem(addressField) }
    item { CountryFieldItem(countryField) }
    item { ProvinceFieldItem(provinceField) }
    item { CityFieldItem(cityField) }
    item { PostalCodeFieldItem(postalCodeField) }
}

// Empties the phone text and keeps the rest of the field value.
private fun clearPhone(phoneField: FieldStates, value: TextFieldValue) {
    phoneField.textField.value = value.copy(text = "")
}

private fun updatePhone(phoneField: FieldStates, value: TextFieldValue) {
    phoneField.textField.value = value
}

// Adapters: the calls above name the settled components, models and view model in their own words;
// these hand them on to the settled declarations.

private const val EMPTY = ""

/**
 * Names that the calls use for the shared list item and bank row types.
 */
private typealias PriceListModel = SimpleListItem
private typealias StandardEntry = SimpleListItem
private typealias BankAccount = BankAccountFormState

// Digits of any script (Persian, Arabic-Indic) become ASCII digits; "۱۲۳" gives "123".
private fun convertPersianDigits(input: String?): String =
    input.orEmpty().map { if (it.isDigit()) '0' + it.digitToInt() else it }.joinToString("")

/**
 * Upper-cases only the first character: "ana maria" becomes "Ana maria", and an empty text stays
 * empty.
 */
private fun String.replaceFirstCharToUppercase(): String = replaceFirstChar { it.uppercase() }

/**
 * A null text is written as "".
 */
private fun updateText(field: FieldStates, text: String?) = field.updateText(text.orEmpty())

/**
 * Same state as error, so the errorText and errorMessage that a text field receives always hold
 * the same message.
 */
private val FieldStates.errorText: MutableState<String> get() = error

/**
 * Label keys the calls use, each mapped to an existing key. Several share a key; Salutation and
 * Position_In_Company, for example, both show the title text.
 */
private val TextKey.Companion.Salutation get() = title
private val TextKey.Companion.First_Name get() = first_name
private val TextKey.Companion.Last_Name get() = last_name
private val TextKey.Companion.Position_In_Company get() = title
private val TextKey.Companion.Company get() = company
private val TextKey.Companion.company_name get() = company
private val TextKey.Companion.employer get() = company
private val TextKey.Companion.contact_first_name_ph get() = first_name
private val TextKey.Companion.Email get() = email
private val TextKey.Companion.Website get() = website
private val TextKey.Companion.Phone get() = phone
private val TextKey.Companion.Mobile get() = mobile
private val TextKey.Companion.Fax get() = fax
private val TextKey.Companion.Phone_1 get() = phone_1
private val TextKey.Companion.Phone_2 get() = phone_2
private val TextKey.Companion.Phone_3 get() = phone_3
private val TextKey.Companion.phone_number get() = phone
private val TextKey.Companion.Social_Network get() = website
private val TextKey.Companion.social_network get() = website
private val TextKey.Companion.detail get() = details
private val TextKey.Companion.card_name get() = account_number
private val TextKey.Companion.bank_name get() = bank
private val TextKey.Companion.bank_account_info get() = banking_information
private val TextKey.Companion.edit_contact_save get() = save_changes
private val TextKey.Companion.edit_contact_saving get() = loading
private val TextKey.Companion.saving get() = loading

/**
 * Form-side names for request fields. accountCode gives the number as text, or null when there is
 * none; toContactOperationRequest returns the same object.
 */
private val ContactOperationRequest.nickname get() = alias
private val ContactOperationRequest.accountCode get() = accountingCode?.toString()
private val ContactOperationRequest.currentBalance get() = financialCredit
private val ContactOperationRequest.nationalIdCode get() = nationalId
private val ContactOperationRequest.province get() = area
private val ContactOperationRequest.visitorGroupId get() = groupId
private val ContactBankAccountRequest.bankCardNumber get() = cardNumber
private val ContactBankAccountRequest.accountIban get() = sheba
private fun ContactOperationRequest.toContactOperationRequest() = this

// A bank row's field as the bank-account items read it: its text, and its error. The row holds no
// card name, so cardName is its account number.
private class BankAccountFieldText(private val fieldStates: FieldStates) {
    /**
     * Reads the field's text and writes through updateText, so the wrapper keeps no text of its
     * own.
     */
    var value: String
        get() = fieldStates.text
        set(text) {
            fieldStates.updateText(text)
        }
    /**
     * Any non-empty error message counts as an error.
     */
    val isError: Boolean get() = fieldStates.error.value.isNotEmpty()
    val errorMessage: String get() = fieldStates.error.value
}

/**
 * Each access builds a new wrapper over the row's existing field.
 */
private val BankAccountFormState.cardNumber get() = BankAccountFieldText(cardNumberField)
private val BankAccountFormState.bankName get() = BankAccountFieldText(bankField)
private val BankAccountFormState.cardName get() = BankAccountFieldText(accountNumberField)

/**
 * Same field with a fresh text state holding text, its cursor at the start. The other members are
 * taken from the receiver.
 */
private fun FieldStates.withText(text: String) = copy(textField = mutableStateOf(TextFieldValue(text)))

/**
 * Copies a row with new text states for both card and bank. The field that is not named gets a new
 * state that holds its current text.
 */
private fun BankAccountFormState.copy(
    cardNumber: String = this.cardNumber.value,
    bankName: String = this.bankName.value,
) = copy(cardNumberField = cardNumberField.withText(cardNumber), bankField = bankField.withText(bankName))

// A bank row built from plain texts; rows carry no default flag, so isDefault has no field to set.
private fun BankAccountFormState(
    id: Long,
    cardNumber: String,
    bankName: String = "",
    accountNumber: String = "",
    accountPaba: String = "",
    isDefault: Boolean = false,
) = BankAccountFormState(
    id = id,
    bankField = newFieldStates().withText(bankName),
    accountNumberField = newFieldStates().withText(accountNumber),
    cardNumberField = newFieldStates().withText(cardNumber),
    shebaField = newFieldStates().withText(accountPaba),
)

/**
 * Accepts both the form's names and the model's: each model-side parameter defaults to its
 * form-side partner, so a caller may use either. Nulls become "" in the model, the accounting code
 * text is parsed with textToLongOrNull, and the credit with textToDecimal. Example: company
 * "North" with companyName unset gives company "North", and a null website gives "".
 */
private fun ContactOperationRequest(
    contactId: Long? = null,
    id: Long? = contactId,
    visitorGroupId: Long? = null,
    contactGroupId: Long? = visitorGroupId,
    priceListId: Long? = null,
    accountCode: String? = null,
    accountingCode: Long? = accountCode?.textToLongOrNull(),
    nickname: String = "",
    nickName: String = nickname,
    title: String? = null,
    firstName: String? = null,
    lastName: String? = null,
    company: String? = null,
    companyName: String? = company,
    creditBalance: String? = null,
    financialCredit: Decimal = creditBalance.orEmpty().textToDecimal(),
    nationalIdCode: String? = null,
    nationalCode: String? = nationalIdCode,
    economicCode: String? = null,
    registrationNumber: String? = null,
    commercialCode: String? = registrationNumber,
    branchCode: String? = null,
    description: String? = null,
    country: String? = null,
    province: String? = null,
    city: String? = null,
    postalCode: String? = null,
    address: String? = null,
    phone: String? = null,
    mobile: String? = null,
    fax: String? = null,
    phone1: String? = null,
    phone2: String? = null,
    phone3: String? = null,
    website: String? = null,
    webSite: String? = website,
    email: String? = null,
    bankAccounts: List<ContactBankAccountRequest> = emptyList(),
) = ContactOperationRequest(
    contactId = id,
    groupId = contactGroupId,
    priceListId = priceListId,
    accountingCode = accountingCode,
    alias = nickName,
    title = title.orEmpty(),
    firstName = firstName.orEmpty(),
    lastName = lastName.orEmpty(),
    company = companyName.orEmpty(),
    financialCredit = financialCredit,
    nationalId = nationalCode.orEmpty(),
    economicCode = economicCode.orEmpty(),
    registrationNumber = commercialCode.orEmpty(),
    branchCode = branchCode.orEmpty(),
    description = description.orEmpty(),
    country = country.orEmpty(),
    area = province.orEmpty(),
    city = city.orEmpty(),
    postalCode = postalCode.orEmpty(),
    address = address.orEmpty(),
    phone = phone.orEmpty(),
    mobile = mobile.orEmpty(),
    fax = fax.orEmpty(),
    phone1 = phone1.orEmpty(),
    phone2 = phone2.orEmpty(),
    phone3 = phone3.orEmpty(),
    website = webSite.orEmpty(),
    email = email.orEmpty(),
    bankAccounts = bankAccounts,
)

// The form's plain texts as a snapshot; the bank rows go in as they stand.
private fun ContactFormSnapshot(
    contactId: Long?,
    bankAccounts: List<BankAccountFormState>,
    selectedGroupId: Long?,
    selectedPriceListId: Long?,
    accountingCode: String,
    nickname: String,
    title: String,
    firstName: String,
    lastName: String,
    company: String,
    creditBalance: String,
    nationalIdCode: String,
    economicCode: String,
    registrationNumber: String,
    branchCode: String,
    description: String,
    country: String,
    province: String,
    city: String,
    postalCode: String,
    address: String,
    phone: String,
    mobile: String,
    fax: String,
    phone1: String,
    phone2: String,
    phone3: String,
    website: String,
    email: String,
) = ContactFormSnapshot(
    data = ContactOperationRequest(
        contactId = contactId, visitorGroupId = selectedGroupId, priceListId = selectedPriceListId,
        accountCode = accountingCode, nickname = nickname, title = title, firstName = firstName,
        lastName = lastName, company = company, creditBalance = creditBalance, nationalIdCode = nationalIdCode,
        economicCode = economicCode, registrationNumber = registrationNumber, branchCode = branchCode,
        description = description, country = country, province = province, city = city,
        postalCode = postalCode, address = address, phone = phone, mobile = mobile, fax = fax,
        phone1 = phone1, phone2 = phone2, phone3 = phone3, website = website, email = email,
    ),
    bankAccounts = bankAccounts.map { it.toSnapshot() },
)

/**
 * Wraps the platform picker. A null pick is ignored, and a picked contact is converted with
 * toContactFormValues before the callback sees it. The launcher itself may be null.
 */
@Composable
private fun rememberContactPickerLauncher(onContactPicked: (PickedContactFormValues) -> Unit): ContactPickerLauncher? =
    rememberContactPickerLauncher(onContactSelected = { picked -> picked?.let { onContactPicked(it.toContactFormValues()) } })

/**
 * A null launcher does nothing, so callers need no null check.
 */
private fun ContactPickerLauncher?.launch() {
    this?.launch()
}

/**
 * Tour shown on a first visit, tracked per business under "contact_form", with a count equal to
 * the number of steps.
 */
@Composable
private fun rememberMainGuidedTour(businessValue: BusinessValue = koinInject()): GuidedTourState =
    rememberFirstVisitGuidedTour("contact_form", businessValue.businessId, contactGuidedTourSteps().size)

/**
 * Passes the scroll callback to the shared host as prepareTarget.
 */
@Composable
private fun GuidedTourHost(
    state: GuidedTourState?,
    steps: List<GuidedTourStep>,
    onScrollToTarget: suspend (String) -> Unit,
    content: @Composable () -> Unit,
) = GuidedTourHost(state = state, steps = steps, prepareTarget = onScrollToTarget, content = content)

/**
 * The business value stands in for its own model, and id is its businessId.
 */
private val BusinessValue.model: BusinessValue? get() = this
private val BusinessValue.id: Long get() = businessId

// The business's price lists, fetched through the view model; null unless the fetch succeeds.
private suspend fun Long?.serverList(type: KClass<PriceListModel>, viewModel: ContactViewModel): List<PriceListModel>? {
    // Loading is set before the request, so the flow below waits for this request's result instead
    // of returning an older one at once.
    viewModel.productPriceListData.value = State.Loading
    viewModel.getProductPriceList()
    val result = snapshotFlow { viewModel.productPriceListData.value }
        .first { it !is State.Loading }
    // Only Success returns the items, as a copied list.
    return if (result is State.Success) viewModel.productPriceListItems.toList() else null
}

// The contact's details, fetched through the view model; null unless the fetch succeeds.
private suspend fun ContactViewModel.getById(contactId: Long): ContactOperationRequest? {
    // Same pattern as the price lists: mark Loading, send the request, then wait for the first
    // state that is no longer Loading.
    contactDetailData.value = State.Loading
    getContactDetail(contactId)
    val result = snapshotFlow { contactDetailData.value }
        .first { it !is State.Loading }
    // Any non-Success state, or a Success without data, gives null.
    return (result as? State.Success)?.data
}

/**
 * Adapters naming the view model's edit and add calls.
 */
private fun ContactViewModel.onContactUpdate(request: ContactOperationRequest) = editContact(request)
private fun ContactViewModel.onContactSave(request: ContactOperationRequest) = addContact(request)

/**
 * Maps the screen's parameter names onto the public form composable.
 */
@Composable
private fun OperationContactContent(
    isEdit: Boolean,
    contactId: Long?,
    contactDetail: ContactOperationRequest?,
    isSaveLoading: Boolean,
    isDetailLoading: Boolean,
    isPriceListLoading: Boolean,
    priceLists: SnapshotStateList<SimpleListItem>,
    formResetKey: Int,
    platform: Platform,
    isDialog: Boolean,
    guidedTourState: GuidedTourState,
    onBack: () -> Unit,
    onUpdate: (ContactOperationRequest) -> Unit,
    onSubmit: (ContactOperationRequest) -> Unit,
) = OperationContactContent(
    priceListItems = priceLists,
    onBackClick = onBack,
    onSubmit = onSubmit,
    onUpdate = onUpdate,
    isEdit = isEdit,
    contactId = contactId,
    initialContact = contactDetail,
    isSaveLoading = isSaveLoading,
    isDetailLoading = isDetailLoading,
    isPriceListLoading = isPriceListLoading,
    formResetKey = formResetKey,
    platform = platform,
    isDialog = isDialog,
    guidedTourState = guidedTourState,
)

/**
 * Composes the real screen with its defaults.
 */
@Composable
private fun OperationContactScreen(navigateBack: () -> Unit, onAddAndClick: () -> Unit, showSnack: (String) -> Unit) =
    OperationContactScreen()

// Receiver of the onClick and onIconClick lambdas of the text fields: the field's own state.
private class CustomTextFieldScope(val textField: MutableState<TextFieldValue>) {
    // Reads and writes the field's own state, so setting value inside a block updates the text
    // field.
    var value: TextFieldValue
        get() = textField.value
        set(newValue) {
            textField.value = newValue
        }

    // Runs the block on this scope; the field lambdas use it to write value or textField.
    fun itemTextField(block: CustomTextFieldScope.() -> Unit) = block()
}

private enum class DecimalSeparatorKind { COUNTRY_CODES }

// One text field under every parameter name the calls above use. A call that gives onInputChange
// stores its input there, and its onValueChange clears the field. onClick runs after each change
// (it normalizes the typed text), onIconClick is the clear action.
@Composable
private fun CustomTextField(
    modifier: Modifier = Modifier,
    textField: MutableState<TextFieldValue>? = null,
    value: TextFieldValue = textField?.value ?: TextFieldValue(),
    textFieldValue: TextFieldValue = value,
    inputField: TextFieldValue = textFieldValue,
    textValue: TextFieldValue = inputField,
    text: TextFieldValue = textValue,
    label: String = "",
    title: String = label,
    hintText: String = title,
    placeholder: String? = null,
    leadingIcon: ImageVector? = null,
    iconImageVector: ImageVector? = leadingIcon,
    imageVector: ImageVector? = iconImageVector,
    prefixIcon: ImageVector? = imageVector,
    hint: ImageVector? = prefixIcon,
    icon: ImageVector? = hint,
    trailingIcon: ImageVector? = null,
    focusRequester: FocusRequester = remember { FocusRequester() },
    focus: FocusRequester = focusRequester,
    requester: FocusRequester = focus,
    keyboardType: KeyboardType = KeyboardType.Text,
    imeAction: ImeAction = ImeAction.Next,
    textDirection: TextDirection = TextDirection.Content,
    maxLength: Int = Int.MAX_VALUE,
    maxChars: Int = maxLength,
    maxCharacterLength: Int = maxChars,
    lineLimit: Int = 1,
    error: String? = null,
    errorMessage: String? = error,
    textErrorValue: String? = errorMessage,
    errorText: String? = textErrorValue,
    label2: String? = errorText,
    errorDisplay: Boolean = true,
    isHideErrorText: Boolean = false,
    decimalSeparatorKindValue: DecimalSeparatorKind? = null,
    onValueChange: ((TextFieldValue) -> Unit)? = null,
    onTextValueChanged: ((TextFieldValue) -> Unit)? = onValueChange,
    onClickSet: ((TextFieldValue) -> Unit)? = onTextValueChanged,
    onInputChange: ((TextFieldValue) -> Unit)? = null,
    onValueFinalChange: ((TextFieldValue) -> Unit)? = null,
    onClearClick: ((TextFieldValue) -> Unit)? = null,
    onTrailingIconClick: ((TextFieldValue) -> Unit)? = onClearClick,
    onTextValueClear: ((TextFieldValue) -> Unit)? = onTrailingIconClick,
    onTrailingClick: ((TextFieldValue) -> Unit)? = onTextValueClear,
    onClearText: ((TextFieldValue) -> Unit)? = onTrailingClick,
    onClickClear: ((TextFieldValue) -> Unit)? = onClearText,
    onClearValue: ((TextFieldValue) -> Unit)? = onClickClear,
    onChangeClick: ((TextFieldValue) -> Unit)? = onClearValue,
    onClear: ((TextFieldValue) -> Unit)? = onChangeClick ?: onValueChange.takeIf { onInputChange != null },
    onClick: (CustomTextFieldScope.() -> Unit)? = null,
    onIconClick: (CustomTextFieldScope.() -> Unit)? = null,
) = com.garvatia.aino.kmp.ui.component.CustomTextField(
    modifier = modifier,
    value = text,
    onValueChange = { changed ->
        val store = onInputChange ?: onClickSet
        if (store != null) store(changed) else textField?.value = changed
        onValueFinalChange?.invoke(changed)
        if (textField != null) onClick?.invoke(CustomTextFieldScope(textField))
    },
    label = hintText,
    placeholder = placeholder,
    leadingIcon = icon,
    trailingIcon = trailingIcon,
    focusRequester = requester,
    keyboardType = keyboardType,
    imeAction = imeAction,
    maxLength = maxCharacterLength,
    error = label2.takeIf { errorDisplay },
    singleLine = lineLimit <= 1,
    textDirection = textDirection,
    onClearClick = when {
        // The clear icon uses an explicit clear handler first, called with the text shown. Without
        // one, onIconClick runs on the field's scope when a textField was given; otherwise no
        // clear action is passed. The error shows only while errorDisplay is true, and single-line
        // mode holds when lineLimit is 1 or less.
        onClear != null -> { { onClear(text) } }
        onIconClick != null && textField != null -> { { onIconClick(CustomTextFieldScope(textField)) } }
        else -> null
    },
)

/**
 * Dropdown adapter used by the group and price list fields.
 */
@Composable
private fun CustomDropdownMenuBox(
    modifier: Modifier = Modifier,
    label: String = "",
    title: String = label,
    leadingIcon: ImageVector? = null,
    hint: ImageVector? = leadingIcon,
    dropdownType: DropdownType = DropdownType.SIMPLE,
    groupType: DropdownGroupType = DropdownGroupType.PRODUCT,
    items: List<SimpleListItem?> = emptyList(),
    inputText: Long? = null,
    selectedValue: String = "",
    isLoading: Boolean = false,
    isShowResetButton: Boolean = true,
    fieldKey: String? = null,
    maxLines: Int = 1,
    onDropdownValueChanged: (Long, String, String, Any?, Boolean) -> Unit = { _, _, _, _, _ -> },
    onSelected: (Long?, String, String, Any?, Boolean) -> Unit = { _, _, _, _, _ -> },
    onResetClick: () -> Unit = {},
    onClear: () -> Unit = onResetClick,
) {
    // The component shows the name it is handed; a pick keeps its name while the caller holds its id.
    val picked = remember { mutableStateOf<Pair<Long, String>?>(null) }
    // The shown name prefers the last pick while its id is still the selected one, then the name
    // found in items, then selectedValue. Example: picking id 7 named "Retail" keeps "Retail"
    // shown even when items lack 7. Once the caller clears the id, the pick no longer matches and
    // the fallbacks apply.
    val shownName = picked.value?.takeIf { it.first == inputText }?.second
        ?: items.firstOrNull { it != null && it.id == inputText }?.name ?: selectedValue
    // onSelected runs for every pick, and onDropdownValueChanged only for a non-null id. A null
    // code is passed on as "".
    com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox(
    modifier = modifier,
    label = title,
    leadingIcon = hint,
    allowClearSelection = isShowResetButton,
    // The group field offers a new group through the dropdown's own add flow (DialogOperationGroupScreen).
    isShowAddButton = dropdownType == DropdownType.GROUPS,
    isLoading = isLoading,
    dropdownType = dropdownType,
    items = items.filterNotNull(),
    selectedItemId = inputText,
    selectedItemName = shownName,
    onItemSelected = { id, name, code, data, isLeaf ->
        if (id != null) picked.value = id to name
        onSelected(id, name, code.orEmpty(), data, isLeaf)
        if (id != null) onDropdownValueChanged(id, name, code.orEmpty(), data, isLeaf)
    },
    onRemoveSelectedItem = onClear,
    cacheKey = fieldKey,
    groupType = groupType,
)
}

/**
 * Only the id is kept.
 */
private fun operationContactGroupSelected(
    selectedGroupId: MutableState<Long?>,
    id: Long,
    title: String,
    subtitle: String,
    extra: Any?,
    isHasChild: Boolean,
) {
    selectedGroupId.value = id
}

private fun onCompanyValueChange(companyField: FieldStates, value: TextFieldValue) {
    companyField.textField.value = value
}

private fun onCompanyValueEdited(companyField: FieldStates, value: TextFieldValue) {
    companyField.textField.value = value
}

/**
 * Empties the text and keeps the selection. registrationNumberItem passes it as onValueChange,
 * which the adapter turns into the clear action because onInputChange is also given.
 */
private fun registrationNumberChangeHandler(registrationNumberField: FieldStates, it: TextFieldValue) {
    registrationNumberField.textField.value = it.copy(text = "")
}

/**
 * Parses the text as a decimal and formats it without a currency unit.
 */
private fun CurrencyHelper.formatValue(text: String): String = getMoneyText(text.textToDecimal(), false)

/**
 * Each change reaches onValueChange first and onRawValueChange second, and the decimal result goes
 * to onDecimalChange. A missing focus requester is replaced by a remembered one.
 */
@Composable
private fun MoneyTextField(
    modifier: Modifier = Modifier,
    label: String = "",
    value: TextFieldValue,
    focusRequester: FocusRequester? = null,
    platform: Platform? = null,
    imeAction: ImeAction = ImeAction.Next,
    leadingIcon: ImageVector? = null,
    errorMessage: String? = null,
    onValueChange: (TextFieldValue) -> Unit,
    onRawValueChange: (TextFieldValue) -> Unit = {},
    onDecimalChange: (Decimal) -> Unit = {},
) = com.garvatia.aino.kmp.ui.component.MoneyTextField(
    value = value,
    onValueChange = { changed ->
        onValueChange(changed)
        onRawValueChange(changed)
    },
    modifier = modifier,
    label = label,
    error = errorMessage,
    leadingIcon = leadingIcon,
    focusRequester = focusRequester ?: remember { FocusRequester() },
    imeAction = imeAction,
    onValueChangeDecimal = onDecimalChange,
)

@Composable
private fun MyButton(btnText: String, onClick: () -> Unit) =
    com.garvatia.aino.kmp.ui.component.MyButton(text = btnText, onClick = onClick)

/**
 * Forwards to CurrencyHelper's own getMoneyText, with the unit flag passed as currency.
 */
private fun CurrencyHelper.getMoneyText(money: Decimal, withUnit: Boolean): String =
    getMoneyText(value = money, currency = withUnit)

/**
 * Column with the shared app bar on top and the content below it. leadingBoxWidth and iconSize cap
 * the bar's height: 100 dp and 25 dp give at most 150 dp.
 */
@Composable
private fun AppBarWithCenteredIconContent(
    title: String,
    centeredIcon: ImageVector,
    onBackClick: () -> Unit,
    leadingBoxWidth: Dp,
    iconSize: Dp,
    showBackButton: Boolean,
    content: @Composable () -> Unit,
) = Column(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surface)) {
    com.garvatia.aino.kmp.ui.component.AppBarWithCenteredIconContent(
        title = title,
        icon = centeredIcon,
        onBackClick = onBackClick,
        modifier = Modifier.heightIn(max = leadingBoxWidth + iconSize * 2),
        iconSize = iconSize,
    )
    content()
}

// Shown in place of the form while the contact's details load.
@Composable
private fun FormSkeletonContent() = Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
    CircularProgressIndicator()
}

/**
 * Ids for the tour targets that wrap the whole form and its two sections.
 */
private object GuidedTourIds {
    const val CONTACT_FORM = "contact.form"
    const val CONTACT_GENERAL_SECTION = "contact.general"
    const val CONTACT_CONTACT_SECTION = "contact.contact"
}

/**
 * Wraps the content in a box tagged with tourId, so a tour step can find it.
 */
@Composable
private fun GuidedTourTarget(
    state: GuidedTourState?,
    tourId: String,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) = Box(modifier = modifier.guidedTourTarget(tourId)) { content() }

// A desktop window has no screen timeout to hold off while the form is edited.
@Composable
private fun KeepScreenOnWhileEditing() = Unit

/**
 * Disabled while loading, so it cannot be pressed again during a save; loadingContent replaces the
 * label then.
 */
@Composable
private fun LoadingOutlinedButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isLoading: Boolean = false,
    loadingContent: @Composable () -> Unit,
) = OutlinedButton(onClick = onClick, modifier = modifier, enabled = !isLoading) {
    if (isLoading) loadingContent() else Text(text)
}

/**
 * Primary color of the current theme.
 */
private val Primary500: Color @Composable get() = MaterialTheme.colorScheme.primary

/**
 * labelLarge in bold, read from the current theme.
 */
private object AppTypography {
    val labelLargeStrong: TextStyle
        @Composable get() = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold)
}

// The general fields of the form, through the grid items above.
@Composable
private fun ContactGeneralInfoSection(
    nicknameField: FieldStates,
    nicknameRequiredMessage: String,
    accountingCodeField: FieldStates,
    invalidAccountingCodeMessage: String,
    bankAccounts: SnapshotStateList<BankAccount>,
    bankNameRequiredMessage: String,
    bankExpanded: MutableState<Boolean>,
    contactId: Long?,
    selectedGroup: MutableState<Long?>,
    selectedPriceList: MutableState<Long?>,
    selectedPriceListName: MutableState<String>,
    priceListItems: List<SimpleListItem>,
    isPriceListLoading: Boolean,
    normalizeCardNumber: (String) -> String,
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
    gridState: LazyGridState,
) {
    // The currency helper comes from Koin here rather than from the caller.
    val currencyHelper: CurrencyHelper = koinInject()
    val bankGridState = rememberLazyGridState()
    val newBankAccountLabel = stringResource(TextKey.new_bank_account)
    // One column, capped at 4000 dp so the grid can sit inside a LazyColumn item.
    LazyVerticalGrid(columns = GridCells.Fixed(1), state = gridState, modifier = Modifier.heightIn(max = 4000.dp)) {
    item { accountingCodeItem(accountingCodeField) }
    // With a null launcher this nickname item shows no picker icon. Edit mode is taken from a
    // non-null contactId.
    item { nicknameItem(contactId != null, null, nicknameField) }
    item { operationContactGroupItem(selectedGroup) }
    item { operationContactTitleItem(titleField) }
    item { firstNameItem(firstNameField) }
    item { lastNameItem(lastNameField) }
    item { companyFieldItem(companyField) }
    // financialItems adds two items of its own: the credit and the price list.
    financialItems(financialCreditField, getPlatform(), currencyHelper, selectedPriceList, selectedPriceListName, priceListItems, isPriceListLoading)
    item { nationalIdItem(nationalIdField) }
    item { economicCodeItem(economicCodeField) }
    item { registrationNumberItem(registrationNumberField) }
    item { branchCodeItem(branchCodeField) }
    item { descriptionItem(descriptionField) }
    // The bank accounts, one cell each, then a button that adds an empty one; a new id is one past the highest.
    items(bankAccounts.size) { index ->
        OperationContactGridItem(bankAccounts, bankAccounts, 300.dp, 1, bankGridState, normalizeCardNumber)(this, index)
    }
    // Example: rows with ids 0 and 2 give the new row id 3, and an empty list gives 0.
    item { MyButton(newBankAccountLabel) { bankAccounts.add(BankAccountFormState(id = (bankAccounts.maxOfOrNull { it.id } ?: -1) + 1)) } }
    }
}

// The address and contact fields of the form, through the grid items above.
@Composable
private fun ContactContactAndAddressSection(
    contactId: Long?,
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
) = LazyVerticalGrid(columns = GridCells.Fixed(1), modifier = Modifier.heightIn(max = 2000.dp)) {
    // A span of 1 matches the one-column grid, so the address takes a single cell.
    addressSectionItems(1, addressField, countryField, provinceField, cityField, postalCodeField)
    contactInfoItems(phoneField, mobileField, faxField, phone1Field, phone2Field, phone3Field, emailField, websiteField)
}

// The nickname field; a new contact can be filled from the device's contacts through its trailing icon.
@Composable
private fun LazyGridItemScope.nicknameItem(
    isEdit: Boolean,
    contactPickerLauncher: ContactPickerLauncher?,
    nicknameField: FieldStates,
) = com.garvatia.aino.kmp.ui.component.CustomTextField(
    modifier = Modifier.fillMaxWidth().guidedTourTarget(ContactTourTarget.Nickname.key),
    value = nicknameField.textField.value,
    onValueChange = { nicknameField.textField.value = it },
    label = stringResource(TextKey.nickname),
    leadingIcon = PhosphorIcons.Duotone.User,
    trailingIcon = if (!isEdit && contactPickerLauncher != null) PhosphorIcons.Duotone.UserCircle else null,
    focusRequester = nicknameField.focusRequester,
    maxLength = ContactTextLimit.NAME,
    error = nicknameField.error.value,
    onTrailingIconClick = { contactPickerLauncher.launch() },
)

/**
 * Group dropdown for an Int id; values are converted to and from Long at the dropdown.
 */
@Composable
private fun LazyGridItemScope.groupItem(selectedGroupId: MutableState<Int?>) = CustomDropdownMenuBox(
    modifier = Modifier.fillMaxWidth().guidedTourTarget(ContactTourTarget.Group.key),
    title = stringResource(TextKey.group),
    hint = PhosphorIcons.Duotone.SquaresFour,
    dropdownType = DropdownType.GROUPS,
    groupType = DropdownGroupType.CONTACT,
    inputText = selectedGroupId.value?.toLong(),
    onDropdownValueChanged = { id, _, _, _, _ -> selectedGroupId.value = id.toInt() },
    onResetClick = { selectedGroupId.value = null },
)

@Composable
private fun LazyGridItemScope.titleItem(titleField: FieldStates) = operationContactTitleItem(titleField)

@Composable
private fun LazyGridItemScope.nationalIdItem(nationalIdField: FieldStates) = NationalIdItem(nationalIdField, this)

@Composable
private fun LazyGridItemScope.economicCodeItem(economicCodeField: FieldStates) = EconomicCodeItem(economicCodeField, this)

/**
 * Credit field. onDecimalChange replaces the text with the formatted amount as a new
 * TextFieldValue, whose selection is TextRange.Zero.
 */
@Composable
private fun LazyGridItemScope.financialCreditItem(
    financialCreditField: FieldStates,
    platform: Platform,
    currencyHelper: CurrencyHelper,
) = MoneyTextField(
    modifier = Modifier.fillMaxWidth(),
    label = stringResource(TextKey.credit_limit),
    value = financialCreditField.textField.value,
    focusRequester = financialCreditField.focusRequester,
    onValueChange = { financialCreditField.textField.value = it },
    onDecimalChange = { result -> financialCreditField.textField.value = TextFieldValue(currencyHelper.formatValue(result.toPlainString())) },
    leadingIcon = PhosphorIcons.Duotone.Wallet,
    platform = platform,
    errorMessage = financialCreditField.error.value,
)

// Price lists named by text: the list position is the item's id.
@Composable
private fun LazyGridItemScope.priceListItem(
    selectedPriceListName: MutableState<String>,
    isPriceListLoading: Boolean,
    selectedPriceListId: MutableState<String>,
    priceListItems: SnapshotStateList<String>,
) = CustomDropdownMenuBox(
    modifier = Modifier.fillMaxWidth(),
    label = stringResource(TextKey.price_list),
    leadingIcon = PhosphorIcons.Duotone.ListStar,
    items = priceListItems.mapIndexed { index, name -> SimpleListItem(id = index.toLong(), name = name) },
    selectedValue = selectedPriceListName.value,
    onSelected = { id, name, _, _, _ ->
        selectedPriceListId.value = id?.toString().orEmpty()
        selectedPriceListName.value = name
    },
    onClear = {
        selectedPriceListId.value = ""
        selectedPriceListName.value = ""
    },
    isLoading = isPriceListLoading,
)

/**
 * Add or edit mode for the contact-person layout.
 */
enum class OperationType { ADD, EDIT }

private enum class ContactFieldKeys { Phone, Mobile, Fax }

private enum class ContactTextFieldValidation { NoCharacter }

// A field holding text, under its key. FieldStates carries no validation, so the listed ones are not applied.
private fun getField(key: ContactFieldKeys, text: String, validations: List<ContactTextFieldValidation>): FieldStates =
    newFieldStates().withText(text)

private enum class SearchableSelectionDropDownType { OTHER }

/**
 * Maps the searchable picker's parameters onto the shared dropdown. The label falls back to the
 * placeholder, the error shows only when errorDisplay is true, and onClick becomes the remove
 * action.
 */
@Composable
private fun CustomSearchableSelectionDropDown(
    modifier: Modifier = Modifier,
    placeholderText: String = "",
    label: String = "",
    selected: String = "",
    errorDisplay: Boolean = false,
    errorMessage: String = "",
    onClick: () -> Unit = {},
    icon: @Composable () -> Unit = {},
    chip: @Composable () -> Unit = {},
    type: SearchableSelectionDropDownType = SearchableSelectionDropDownType.OTHER,
    topBarTitle: String = label,
    content: @Composable () -> Unit = {},
) = com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox(
    modifier = modifier,
    label = label.ifEmpty { placeholderText },
    errorMessage = errorMessage.takeIf { errorDisplay },
    selectedItemName = selected,
    onRemoveSelectedItem = onClick,
)

/**
 * One contact text field shape, shared by the phone, mobile, fax, extra phone, email and website
 * items. The clear icon empties the text and keeps the selection.
 */
@Composable
private fun contactInfoItem(field: FieldStates, label: TextKey, icon: ImageVector, keyboardType: KeyboardType) = CustomTextField(
    modifier = Modifier.fillMaxWidth(),
    label = stringResource(label),
    value = field.textField.value,
    leadingIcon = icon,
    keyboardType = keyboardType,
    focusRequester = field.focusRequester,
    error = field.error.value,
    onValueChange = { field.textField.value = it },
    onClearClick = { field.textField.value = it.copy(text = "") },
)

/**
 * These wrappers each choose the label, icon and keyboard for one contact field.
 */
@Composable
private fun contactPhoneItem(field: FieldStates, item: LazyGridItemScope) =
    contactInfoItem(field, TextKey.phone, PhosphorIcons.Duotone.Phone, KeyboardType.Phone)

@Composable
private fun contactMobileItem(field: FieldStates, item: LazyGridItemScope) =
    contactInfoItem(field, TextKey.mobile, PhosphorIcons.Duotone.DeviceMobile, KeyboardType.Phone)

@Composable
private fun contactFaxItem(field: FieldStates, item: LazyGridItemScope) =
    contactInfoItem(field, TextKey.fax, PhosphorIcons.Duotone.Fax, KeyboardType.Phone)

@Composable
private fun contactPhone1Item(field: FieldStates, item: LazyGridItemScope) =
    contactInfoItem(field, TextKey.phone_1, PhosphorIcons.Duotone.Phone, KeyboardType.Phone)

@Composable
private fun contactPhone2Item(field: FieldStates, item: LazyGridItemScope) =
    contactInfoItem(field, TextKey.phone_2, PhosphorIcons.Duotone.Phone, KeyboardType.Phone)

@Composable
private fun contactPhone3Item(field: FieldStates, item: LazyGridItemScope) =
    contactInfoItem(field, TextKey.phone_3, PhosphorIcons.Duotone.Phone, KeyboardType.Phone)

@Composable
private fun contactEmailItem(field: FieldStates, item: LazyGridItemScope) =
    contactInfoItem(field, TextKey.email, PhosphorIcons.Duotone.Envelope, KeyboardType.Email)

@Composable
private fun contactWebsiteItem(field: FieldStates, item: LazyGridItemScope) =
    contactInfoItem(field, TextKey.website, PhosphorIcons.Duotone.Globe, KeyboardType.Uri)

/**
 * Empties the postal code and keeps the selection.
 */
private fun clearPostalCode(postalCodeField: FieldStates, value: TextFieldValue) {
    postalCodeField.textField.value = value.copy(text = "")
}

private fun updatePostalCode(postalCodeField: FieldStates, value: TextFieldValue) {
    postalCodeField.textField.value = value
}

/**
 * A span across columnCount cells.
 */
private fun addressItemSpan(columnCount: Int) = GridItemSpan(columnCount)

@Composable
private fun LazyGridItemScope.AddressFieldItem(addressField: FieldStates) = addressItem(addressField)

@Composable
private fun LazyGridItemScope.CountryFieldItem(countryField: FieldStates) = countryItem(countryField)

@Composable
private fun LazyGridItemScope.ProvinceFieldItem(provinceField: FieldStates) = provinceItem(provinceField)

/**
 * City, capped at the ADDRESS limit of 50 characters.
 */
@Composable
private fun LazyGridItemScope.CityFieldItem(cityField: FieldStates) = CustomTextField(
    modifier = Modifier.fillMaxWidth(),
    label = stringResource(TextKey.city),
    value = cityField.textField.value,
    leadingIcon = PhosphorIcons.Duotone.MapTrifold,
    focusRequester = cityField.focusRequester,
    error = cityField.error.value,
    maxLength = ContactTextLimit.ADDRESS,
    onClickClear = { cityField.textField.value = it.copy(text = "") },
    onClickSet = { cityField.textField.value = it },
)

/**
 * Bank row section: a header row with the title and its actions, the content below it, all capped
 * at maxHeight.
 */
@Composable
private fun AntiqueSection(
    title: String,
    maxHeight: Dp,
    scrollState: LazyGridState,
    actions: @Composable () -> Unit,
    content: @Composable () -> Unit,
) = Column(modifier = Modifier.fillMaxWidth().heightIn(max = maxHeight)) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(text = title, modifier = Modifier.weight(1f))
        actions()
    }
    content()
}

/**
 * Draws nothing when not visible.
 */
@Composable
private fun AnimatedIconButton(
    id: Int,
    key: String,
    visible: Boolean,
    icon: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    if (visible) {
        IconButton(onClick = onClick, modifier = modifier) {
            Icon(icon, contentDescription = null)
        }
    }
}

private object MyIcon {
    val Trash: ImageVector get() = PhosphorIcons.Duotone.Trash
}

/**
 * Normalizes digits before passing a change up and keeps the raw selection: typing "12 34" passes
 * "1234". The error shows only when onError is true.
 */
@Composable
private fun MyFixedLabeledNumberTextField(
    textFieldValueState: MutableState<TextFieldValue>,
    onError: Boolean,
    label: String,
    errorMessage: String,
    normalizeDigits: (String) -> String,
    onValueChange: (TextFieldValue) -> Unit,
) = com.garvatia.aino.kmp.ui.component.CustomTextField(
    modifier = Modifier.fillMaxWidth(),
    value = textFieldValueState.value,
    onValueChange = { onValueChange(it.copy(text = normalizeDigits(it.text))) },
    label = label,
    keyboardType = KeyboardType.Number,
    error = errorMessage.takeIf { onError },
    textDirection = TextDirection.Ltr,
)

/**
 * Plain labeled field; the error shows only when onError is true.
 */
@Composable
private fun MyFixedLabeledTextField(
    textFieldValueState: MutableState<TextFieldValue>,
    onError: Boolean,
    label: String,
    errorMessage: String,
    onValueChange: (TextFieldValue) -> Unit,
) = com.garvatia.aino.kmp.ui.component.CustomTextField(
    modifier = Modifier.fillMaxWidth(),
    value = textFieldValueState.value,
    onValueChange = onValueChange,
    label = label,
    error = errorMessage.takeIf { onError },
)

// The bank's name, typed like the bank field of BankAccountFormItem.
@Composable
private fun MyBankAutoCompleteDto(
    mTitle: String,
    mSelectedItem: String,
    mOnError: Boolean,
    mErrorMsg: String,
    onItemSelect: (String) -> Unit,
) {
    // The local state starts over whenever the selected name changes, with the cursor at the end.
    // Each keystroke reports the whole text as the selection.
    val state = remember(mSelectedItem) { mutableStateOf(TextFieldValue(mSelectedItem, TextRange(mSelectedItem.length))) }
    com.garvatia.aino.kmp.ui.component.CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        value = state.value,
        onValueChange = {
            state.value = it
            onItemSelect(it.text)
        },
        label = mTitle,
        leadingIcon = PhosphorIcons.Duotone.Bank,
        error = mErrorMsg.takeIf { mOnError },
    )
}
