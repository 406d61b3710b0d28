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

/**
 * The bank rows are kept as one JSON string so they survive saved-state restore. Restore rebuilds
 * a snapshot list so that later edits still trigger recomposition.
 */
private val contactBankAccountsSaver: Saver<SnapshotStateList<BankAccountFormState>, String> = formStringSaver(
    save = { json.encodeToString(ListSerializer(BankAccountFormState.serializer()), it.toList()) },
    restore = { json.decodeFromString(ListSerializer(BankAccountFormState.serializer()), it).toMutableStateList() }
)

/**
 * Uses a nullable serializer so a form with no baseline yet restores as null, not as an empty
 * snapshot.
 */
private val contactFormSnapshotSaver: Saver<MutableState<ContactFormSnapshot?>, String> = formStringSaver(
    save = { json.encodeToString(ContactFormSnapshot.serializer().nullable, it.value) },
    restore = { mutableStateOf(json.decodeFromString(ContactFormSnapshot.serializer().nullable, it)) }
)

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

    val selectedGroupId = rememberSaveable { mutableStateOf<Long?>(null) }
    val selectedPriceListId = rememberSaveable { mutableStateOf<Long?>(null) }
    val selectedPriceListName = rememberSaveable { mutableStateOf("") }
    val bankAccounts = rememberSaveable(saver = contactBankAccountsSaver) { mutableStateListOf<BankAccountFormState>() }
    // Next id for a new bank row. Ids are the grid item keys, so they must stay unique within the
    // list. It is always one past the highest id handed out.
    var bankAccountIdCounter by rememberSaveable { mutableStateOf(0L) }
    val originalForm = rememberSaveable(saver = contactFormSnapshotSaver) { mutableStateOf<ContactFormSnapshot?>(null) }
    // Saved last-applied keys are what stop the LaunchedEffects below from repeating a reset or
    // load after recreation.
    var appliedNewContactResetKey by rememberSaveable { mutableStateOf<Int?>(null) }
    var appliedLoadedContactKey by rememberSaveable { mutableStateOf<String?>(null) }

    val columnScrollState = rememberScrollState()
    val nicknameRequiredMessage = stringResource(TextKey.nickname_required)
    val bankNameRequiredMessage = stringResource(TextKey.bank_name_required)
    val accountingCodeInvalidMessage = stringResource(TextKey.accounting_code_is_not_valid)

    // Keeps only digit characters after converting Persian digits. For example, "1234-5678 90"
    // becomes "1234567890". Used for both storage and comparison, so spacing or dashes never count
    // as a change.
    val normalizeCardNumber: (String) -> String = remember {
        { input -> convertPersianDigits(input).filter { it.isDigit() } }
    }

    // Leaves exactly one empty bank row with id 0, and the counter at 1, so the next added row
    // gets id 1.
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
        // Card numbers are normalized here exactly as in hasFormChanges. Otherwise a baseline and
        // an unchanged form could differ.
        originalForm.value = ContactFormSnapshot(
            contactId = baselineContactId,
            bankAccounts = bankAccounts.map { it.copy(cardNumber = normalizeCardNumber(it.cardNumber)) },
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

    // Returns false while no baseline exists, so back navigation is never blocked before the form
    // is initialised. The price list name is not compared, only its id.
    fun hasFormChanges(): Boolean {
        val baseline = originalForm.value ?: return false
        val current = ContactFormSnapshot(
            contactId = contactId,
            bankAccounts = bankAccounts.map { it.copy(cardNumber = normalizeCardNumber(it.cardNumber)) },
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

    fun resetFormToDefaults(requestFocus: Boolean) {
        resetForm()
        if (requestFocus) {
            nickname.focusRequester.requestFocus()
        }
        // The baseline is taken after the reset, so an untouched new form reports no changes.
        updateBaseline(contactId)
    }

    fun populateForm(contact: ContactOperationRequest) {
        nickname.fieldValueState = TextFieldValue(contact.nickname)
        accountingCode.fieldValueState = TextFieldValue(contact.accountCode ?: "")
        title.fieldValueState = TextFieldValue(contact.title ?: "")
        firstName.fieldValueState = TextFieldValue(contact.firstName ?: "")
        lastName.fieldValueState = TextFieldValue(contact.lastName ?: "")
        company.fieldValueState = TextFieldValue(contact.company ?: "")
        // A missing balance shows "0" while other missing fields show "". toLong drops any
        // fraction, so 1500.75 becomes "1500".
        creditBalance.fieldValueState = TextFieldValue(contact.currentBalance?.toLong()?.toString() ?: "0")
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
        // Empty when price lists have not loaded yet. The effect on priceListItems fills the name
        // in once they arrive.
        selectedPriceListName.value = priceListItems.find { it.id == contact.priceListId }?.name ?: ""
        bankAccounts.clear()
        // Row ids are the list positions 0..n-1, and the first account is marked default.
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
        // With three accounts the counter becomes 3, so the next added row gets id 3 without
        // clashing.
        bankAccountIdCounter = contact.bankAccounts.size.toLong()
        // An empty account list still shows one blank row, matching resetForm.
        if (bankAccounts.isEmpty()) {
            bankAccounts.add(BankAccountFormState(id = 0L, cardNumber = ""))
            bankAccountIdCounter = 1L
        }
        // Baseline after populating, so freshly loaded data does not count as unsaved.
        updateBaseline(contactId)
    }

    // New-contact mode resets the form only when formResetKey differs from the last applied key.
    // That key is saved, so rotation or process recreation keeps the user's input instead of
    // wiping it.
    LaunchedEffect(isEdit, formResetKey) {
        if (!isEdit && appliedNewContactResetKey != formResetKey) {
            // Nickname gets focus only when no guided tour exists, or the tour is checked and not
            // running, so the keyboard does not cover a running tour.
            resetFormToDefaults(guidedTourState == null || (guidedTourState.isChecked && !guidedTourState.isActive))
            // Key 0 is the first open, and only later resets scroll back to the top.
            if (formResetKey > 0) {
                columnScrollState.scrollTo(0)
            }
            appliedNewContactResetKey = formResetKey
            // Cleared so that switching back to edit mode loads the contact again.
            appliedLoadedContactKey = null
        }
    }

    // Focuses nickname once the tour state is known to be checked, inactive and has shown no step
    // yet. In that case the reset effect may have skipped focusing.
    LaunchedEffect(guidedTourState?.isChecked, isEdit) {
        if (!isEdit) {
            if (guidedTourState?.isChecked == true && !guidedTourState.isActive && !guidedTourState.hasDisplayedStep) {
                nickname.focusRequester.requestFocus()
            }
        }
    }

    // Edit mode loads the contact into the form once per contact. The effect re-runs when the
    // detail finishes loading or a different contact arrives.
    LaunchedEffect(initialContact?.contactId, isDetailLoading, isEdit) {
        if (!isEdit) {
            return@LaunchedEffect
        }

        // Key of the contact whose data is already in the form, so it is loaded only once
        val loadedContactKey = "edit:${initialContact?.contactId ?: contactId ?: "missing"}"
        if (appliedLoadedContactKey == loadedContactKey) {
            return@LaunchedEffect
        }

        if (initialContact != null && !isDetailLoading) {
            populateForm(initialContact)
            appliedLoadedContactKey = loadedContactKey
        } else if (!isDetailLoading && originalForm.value == null) {
            resetForm()
            updateBaseline(contactId)
        }
    }

    // The check is passed as a lambda, so it runs at the moment back is pressed, against the
    // current field values.
    val unsavedChangesHandler = rememberUnsavedChangesHandler(
        { hasFormChanges() },
        onBackClick
    )

    // Disabled while the unsaved-changes dialog is open so the dialog handles back itself. Also
    // disabled during an active tour.
    PlatformBackHandler(enabled = !unsavedChangesHandler.isDialogVisible && (guidedTourState == null || !guidedTourState.isActive)) {
        unsavedChangesHandler.handleBackNavigation()
    }

    val generalExpanded = rememberSaveable { mutableStateOf(false) }
    val addressExpanded = rememberSaveable { mutableStateOf(false) }
    val contactExpanded = rememberSaveable { mutableStateOf(false) }
    val bankExpanded = rememberSaveable { mutableStateOf(false) }

    // Nickname always overwrites, and it also fills title and first name when they are blank. A
    // picked first name is applied only if first name is still blank afterwards, so when the
    // result has a nickname, its first name never reaches the field. Keep this order in mind
    // before reordering these blocks.
    val contactPickerLauncher = rememberContactPickerLauncher(
        onContactPicked = { result ->
            result.nickname?.let {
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
                phone.onValueChange(TextFieldValue(it))
                contactExpanded.value = true
            }
            result.mobile?.takeIf { it.isNotBlank() }?.let {
                mobile.onValueChange(TextFieldValue(it))
                mobile.writeImmediate()
                contactExpanded.value = true
            }

            if (result.email.isNotBlank()) {
                email.onValueChange(TextFieldValue(result.email))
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

    val gridState = rememberLazyGridState()
    val generalGridState = rememberLazyGridState()
    val addressGridState = rememberLazyGridState()
    val contactGridState = rememberLazyGridState()
    val bankGridState = rememberLazyGridState()

    val canSubmit = canSubmitOperationForm(
        isSaveLoading,
        isEdit,
        isDetailLoading,
        initialContact != null
    )

    // Re-resolves the displayed name when the list arrives or the selection changes. It keeps the
    // previous name while the list is empty, and becomes "" if the id is not in the list.
    LaunchedEffect(priceListItems.size, selectedPriceListId.value) {
        if (priceListItems.isNotEmpty() && selectedPriceListId.value != null) {
            selectedPriceListName.value = priceListItems.find { it.id == selectedPriceListId.value }?.name ?: ""
        }
    }

    val windowSize = LocalWindowSize.current
    // Two columns only in landscape and wider than WindowType.XL. Every other case uses one
    // column.
    val columns = if (
        windowSize.screenOrientation == ScreenOrientation.LANDSCAPE &&
        windowSize.width.isGreaterThan(WindowType.XL)
    ) 2 else 1

    // Falls back to 600 dp when the window height is not known yet, i.e. 0 or less.
    val maxHeight = remember(windowSize.height) {
        if (windowSize.height > 0.dp) windowSize.height else 600.dp
    }

    val appBarContent: @Composable ColumnScope.() -> Unit = {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = { unsavedChangesHandler.handleBackNavigation() }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
            }
            Spacer(modifier = Modifier.weight(1f))
            if (isSaveLoading || isDetailLoading) {
                CircularProgressIndicator()
            } else {
                // Submit is disabled while a tour is running.
                IconButton(
                    enabled = canSubmit && guidedTourState?.isActive != true,
                    onClick = {
                        val accountingCodeText = accountingCode.fieldValueState.text
                        when {
                            nickname.fieldValueState.text.isBlank() -> nickname.focusRequester.requestFocus()
                            // Accounting code may be empty. Otherwise every character must be a
                            // digit: "0123" passes and "12a" fails.
                            accountingCodeText.isNotEmpty() && !accountingCodeText.all { it.isDigit() } ->
                                accountingCode.focusRequester.requestFocus()
                            // A row with a card number but no bank name blocks submit. Rows whose
                            // card number normalizes to empty are ignored.
                            bankAccounts.any { normalizeCardNumber(it.cardNumber).isNotEmpty() && it.bankName.isBlank() } ->
                                bankExpanded.value = true
                            else -> {
                                // Blank optional fields are sent as null. Nickname is sent as
                                // typed, since it was checked as not blank above.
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
                                // The same request goes to onUpdate in edit mode and to onSubmit
                                // otherwise.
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
                items(listOf(nickname, accountingCode)) { field ->
                    OutlinedTextField(
                        value = field.fieldValueState,
                        onValueChange = { field.onValueChange(it) },
                        enabled = !(isEdit && isDetailLoading),
                        modifier = Modifier.focusRequester(field.focusRequester)
                    )
                }
            }

            IconButton(onClick = { generalExpanded.value = !generalExpanded.value }) {
                Icon(Icons.Filled.ArrowDropDown, contentDescription = null)
            }
            if (generalExpanded.value) {
                LazyVerticalGrid(
                    columns = GridCells.Fixed(columns),
                    state = generalGridState,
                    modifier = Modifier.heightIn(max = maxHeight)
                ) {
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
                    // Keyed by id rather than position, so rows keep their own field state when
                    // rows are added.
                    itemsIndexed(bankAccounts, key = { _, account -> account.id }) { index, account ->
                        Column {
                            OutlinedTextField(
                                value = account.cardNumber,
                                onValueChange = { bankAccounts[index] = account.copy(cardNumber = normalizeCardNumber(it)) }
                            )
                            OutlinedTextField(
                                value = account.bankName,
                                onValueChange = { bankAccounts[index] = account.copy(bankName = it) }
                            )
                        }
                    }
                    item {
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

    GuidedTourHost(
        guidedTourState,
        contactGuidedTourSteps(),
        onScrollToTarget = { key ->
            ContactTourTarget.entries.first { it.key == key }.gridIndex?.let { index ->
                gridState.scrollToItem(index)
            }
        }
    ) {
        // Inside a dialog the column only fills the width, so the dialog can size to its content.
        Column(modifier = if (isDialog) Modifier.fillMaxWidth() else Modifier.fillMaxSize()) {
            appBarContent()
            formContent()
        }
    }

    UnsavedChangesDialog(unsavedChangesHandler)
}
