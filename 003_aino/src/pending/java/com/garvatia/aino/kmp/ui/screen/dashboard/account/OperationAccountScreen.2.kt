package com.garvatia.aino.kmp.ui.screen.dashboard.account

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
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
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.AccountOperationRequest
import com.garvatia.aino.data.model.DetailType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.FORM_SNAPSHOT_SEPARATOR
import com.garvatia.aino.kmp.ui.component.PatternFormLayout
import com.garvatia.aino.kmp.ui.component.canSubmitOperationForm
import com.garvatia.aino.kmp.ui.component.formStringSaver
import com.garvatia.aino.kmp.ui.component.isGreaterThan
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.model.ScreenOrientation
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import com.garvatia.aino.kmp.ui.model.WindowType
import com.garvatia.aino.kmp.ui.screen.dialog.UnsavedChangesDialog
import com.garvatia.aino.kmp.ui.screen.dialog.rememberUnsavedChangesHandler
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.platform.PlatformBackHandler

// Saves the baseline account snapshot as a single string so it survives configuration changes.
private val operationAccountSnapshotSaver: Saver<MutableState<AccountOperationRequest?>, String> = formStringSaver(
    save = { state ->
        state.value?.let { snapshot ->
            listOf(
                snapshot.accountId?.toString().orEmpty(),
                snapshot.name,
                snapshot.detailType.name,
                snapshot.parentAccountId?.toString().orEmpty(),
                snapshot.allowDocument.toString(),
                snapshot.canAccessVoucher?.toString().orEmpty(),
                snapshot.isLocked.toString()
            ).joinToString(prefix = FORM_SNAPSHOT_SEPARATOR, separator = FORM_SNAPSHOT_SEPARATOR)
        }.orEmpty()
    },
    restore = { saved ->
        val fields = saved.split(FORM_SNAPSHOT_SEPARATOR).drop(1)
        mutableStateOf(
            fields.takeIf { it.size == 7 }?.let { data ->
                AccountOperationRequest(
                    accountId = data[0].toLongOrNull(),
                    name = data[1],
                    detailType = DetailType.valueOf(data[2]),
                    parentAccountId = data[3].toLongOrNull(),
                    allowDocument = data[4].toBoolean(),
                    canAccessVoucher = data[5].toBooleanStrictOrNull(),
                    isLocked = data[6].toBoolean()
                )
            }
        )
    }
)

/**
 * Add/edit form for an account. Unsaved-change checks compare the fields against originalSnapshot,
 * the baseline set by a reset or by loading the account.
 */
@Composable
fun OperationAccountContent(
    onBackClick: () -> Unit = {},
    onSubmit: (AccountOperationRequest) -> Unit = {
        println("Submit clicked with name: ${it.name}, type: ${it.detailType}")
    },
    onUpdate: (AccountOperationRequest) -> Unit = {
        println("Update clicked with id: ${it.accountId}, name: ${it.name}")
    },
    isEdit: Boolean = false,
    accountId: Long? = null,
    initialAccount: AccountOperationRequest? = null,
    isSaveLoading: Boolean = false,
    isDetailLoading: Boolean = false,
    formResetKey: Int = 0,
    isDialog: Boolean = false
) {
    val pleaseEnterAccountName = stringResource(TextKey.account_name_required)
    val pleaseSelectReferenceAccount = stringResource(TextKey.select_the_reference_account)
    val referenceAccountCannotBeCurrent = stringResource(TextKey.reference_account_cannot_be_the_current_account)
    val referenceAccountNotAllowedForMainGroup = stringResource(TextKey.root_reference_forbidden)
    val account = stringResource(TextKey.account)
    val person = stringResource(TextKey.contact)
    val bank = stringResource(TextKey.bank)
    val cashbox = stringResource(TextKey.cashbox)
    val pettyCash = stringResource(TextKey.petty_cash)
    val product = stringResource(TextKey.product)
    val service = stringResource(TextKey.service)
    val shareholder = stringResource(TextKey.shareholder)
    // State variables
    val name = rememberTextField()
    // Saveable like the other fields, so input and errors survive configuration changes.
    val parentAccountError = rememberSaveable { mutableStateOf("") }
    val detailType = rememberSaveable { mutableStateOf(DetailType.ACCOUNT) }
    val parentAccountId = rememberSaveable { mutableStateOf<Long?>(null) }
    val parentAccountName = rememberSaveable { mutableStateOf("") }
    val allowDocument = rememberSaveable { mutableStateOf(true) }

    val isLocked = rememberSaveable { mutableStateOf(false) }
    // Baseline for hasChanges. The custom saver keeps it across configuration changes, so restored
    // edits still count as changes.
    val originalSnapshot = rememberSaveable(saver = operationAccountSnapshotSaver) {
        mutableStateOf<AccountOperationRequest?>(null)
    }
    // Holds the formResetKey already applied. It is saveable, so recreating the screen doesn't
    // reset again and wipe user input.
    var appliedNewAccountResetKey by rememberSaveable { mutableStateOf<Int?>(null) }
    // Holds the "edit:<id>" key already loaded into the fields. A reset clears it, so a later
    // switch to edit mode loads the account again.
    var appliedLoadedAccountKey by rememberSaveable { mutableStateOf<String?>(null) }

    val detailTypeItems = remember { mutableStateListOf<SimpleListItem>() }
    // The list order is the order in which types are offered.
    val detailTypeOptions = listOf(
        DetailType.ACCOUNT,
        DetailType.CONTACT,
        DetailType.BANK,
        DetailType.CASH,
        DetailType.WALLET,
        DetailType.PRODUCT,
        DetailType.SERVICE,
        DetailType.SHAREHOLDER
    )
    // Rebuilt only when a localized title changes.
    val detailTypeTitleMap = remember(account, person, bank, cashbox, pettyCash, product, service, shareholder) {
        mapOf(
            DetailType.ACCOUNT to account,
            DetailType.CONTACT to person,
            DetailType.BANK to bank,
            DetailType.CASH to cashbox,
            DetailType.WALLET to pettyCash,
            DetailType.PRODUCT to product,
            DetailType.SERVICE to service,
            DetailType.SHAREHOLDER to shareholder
        )
    }
    val mainGroupItems = remember { mutableStateListOf<SimpleListItem>() }
    val dropdownState = rememberLazyGridState()

    // One key per edited account, or "OperationAccountParentChooser-new" when accountId is null,
    // so each form gets its own parent chooser key.
    val reSelectAccountKey = remember(accountId) { "OperationAccountParentChooser-${accountId ?: "new"}" }

    // Initialize detail type items
    LaunchedEffect(account, person, bank, cashbox, pettyCash, product, service, shareholder) {
        // Cleared first because the effect re-runs when the localized titles change. Without this,
        // items would be appended twice.
        detailTypeItems.clear()
        detailTypeOptions.forEach { type ->
            val title = when (type) {
                DetailType.ACCOUNT -> account
                DetailType.CONTACT -> person
                DetailType.BANK -> bank
                DetailType.CASH -> cashbox
                DetailType.WALLET -> pettyCash
                DetailType.PRODUCT -> product
                DetailType.SERVICE -> service
                DetailType.SHAREHOLDER -> shareholder
                // NONE is not in detailTypeOptions, but the when must be exhaustive over
                // DetailType.
                DetailType.NONE -> ""
            }
            // The item id is the enum ordinal and its key is the enum name, so reordering
            // DetailType constants changes the ids.
            detailTypeItems.add(SimpleListItem(type.ordinal, type.name, title))
        }
    }

    // Reset the form once for every new reset key while creating an account
    LaunchedEffect(isEdit, formResetKey) {
        // On first composition the stored key is null, which never equals formResetKey, so a new
        // form always resets once. Each later key change resets once more.
        if (!isEdit && appliedNewAccountResetKey != formResetKey) {
            resetFormToDefaults(
                name = name,
                parentAccountError = parentAccountError,
                detailType = detailType,
                parentAccountId = parentAccountId,
                parentAccountName = parentAccountName,
                allowDocument = allowDocument,
                isLocked = isLocked,
                originalSnapshot = originalSnapshot,
                accountId = accountId
            )
            // Only a later reset (key above 0) scrolls back to the top. The first open keeps the
            // grid's initial position.
            if (formResetKey > 0) {
                dropdownState.scrollToItem(0)
            }
            appliedNewAccountResetKey = formResetKey
            appliedLoadedAccountKey = null
        }
    }

    // Load data for edit mode
    LaunchedEffect(initialAccount?.accountId, isDetailLoading, isEdit) {
        if (!isEdit) return@LaunchedEffect
        // For example, initialAccount id 42 gives "edit:42". Without either id the key is
        // "edit:missing".
        val loadedKey = "edit:${initialAccount?.accountId ?: accountId ?: "missing"}"
        // Once this account is loaded, re-running the effect (for example when isDetailLoading
        // flips) must not overwrite the user's edits.
        if (appliedLoadedAccountKey == loadedKey) return@LaunchedEffect
        if (initialAccount != null && !isDetailLoading) {
            populateForm(
                name = name,
                detailType = detailType,
                parentAccountId = parentAccountId,
                parentAccountName = parentAccountName,
                allowDocument = allowDocument,
                isLocked = isLocked,
                originalSnapshot = originalSnapshot,
                accountId = accountId,
                initialAccount = initialAccount
            )
            appliedLoadedAccountKey = loadedKey
        } else if (!isDetailLoading && originalSnapshot.value == null) {
            resetForm(
                name = name,
                parentAccountError = parentAccountError,
                detailType = detailType,
                parentAccountId = parentAccountId,
                parentAccountName = parentAccountName,
                allowDocument = allowDocument,
                isLocked = isLocked
            )
            updateBaseline(
                originalSnapshot,
                accountId,
                name,
                detailType,
                parentAccountId,
                parentAccountName,
                allowDocument,
                isLocked,
                accountId
            )
        }
    }

    // Any new parent choice clears the earlier parent validation message.
    LaunchedEffect(parentAccountId.value) {
        parentAccountError.value = ""
    }

    val isSubmitEnabled = canSubmitOperationForm(isSaveLoading, isEdit, isDetailLoading, initialAccount != null)
    // Keyed on the state holders, not their values, so the lambda stays stable. Each call still
    // reads the current field values.
    val hasChanges = remember(
        originalSnapshot,
        accountId,
        name,
        detailType,
        parentAccountId,
        parentAccountName,
        allowDocument,
        isLocked
    ) {
        { hasFormChanges(originalSnapshot, accountId, name, detailType, parentAccountId, parentAccountName, allowDocument, isLocked) }
    }
    val unsavedChangesHandler = rememberUnsavedChangesHandler(hasChanges, onBackClick)
    // The handler is off while the unsaved-changes dialog is visible, so a back press is not
    // routed through handleBackNavigation a second time.
    PlatformBackHandler(enabled = !unsavedChangesHandler.isDialogVisible) {
        unsavedChangesHandler.handleBackNavigation()
    }

    val windowSizeInfo = LocalWindowSize.current
    val isTwoColumn = when (windowSizeInfo.screenOrientation) {
        // Two columns only in landscape on a width greater than XL. Portrait is always one column.
        ScreenOrientation.LANDSCAPE -> windowSizeInfo.width.isGreaterThan(WindowType.XL)
        else -> false
    }
    val columnCount = if (isTwoColumn) 2 else 1


    val headerContent: @Composable ColumnScope.() -> Unit = {
        OperationAccountHeader(
            isEdit = isEdit,
            onHistory = unsavedChangesHandler::handleBackNavigation,
            onSubmit = {
                if (isEdit) {
                    // In edit mode the update is sent only while isSubmitEnabled holds.
                    if (isSubmitEnabled) {
                        onUpdate(
                            AccountOperationRequest(
                                accountId = accountId,
                                name = name.value.text.trim(),
                                detailType = detailType.value,
                                parentAccountId = parentAccountId.value,
                                allowDocument = allowDocument.value,
                                canAccessVoucher = null,
                                isLocked = if (isEdit) isLocked.value else false
                            )
                        )
                    }
                } else {
                    onSubmit(
                        AccountOperationRequest(
                            accountId = accountId,
                            name = name.value.text.trim(),
                            detailType = detailType.value,
                            parentAccountId = parentAccountId.value,
                            allowDocument = allowDocument.value,
                            canAccessVoucher = null,
                            isLocked = if (isEdit) isLocked.value else false
                        )
                    )
                }
            },
            isSubmitEnabled = isSubmitEnabled,
            accountName = name.value.text.trim(),
            detailType = detailType.value,
            parentAccountId = parentAccountId.value,
            parentAccountError = parentAccountError.value,
            pleaseEnterAccountName = pleaseEnterAccountName,
            currentAccountId = accountId,
            referenceAccountCannotBeCurrent = referenceAccountCannotBeCurrent,
            mainGroupAllowUncheckError = referenceAccountNotAllowedForMainGroup,
            pleaseSelectReferenceAccount = pleaseSelectReferenceAccount,
            setParentAccountError = { parentAccountError.value = it },
            allowDocument = allowDocument.value,
            isLocked = isLocked.value,
        )
    }

    val contentBody: @Composable ColumnScope.() -> Unit = {
        OperationAccountBody(
            columnCount = columnCount,
            listState = dropdownState,
            name = name,
            detailType = detailType,
            detailTypeTitleMap = detailTypeTitleMap,
            parentAccountId = parentAccountId,
            parentAccountName = parentAccountName,
            isEdit = isEdit,
            accountId = initialAccount?.accountId,
            parentAccountError = parentAccountError,
            cachedParentAccountName = parentAccountName.value,
            reSelectAccountKey = reSelectAccountKey,
            documentListItems = detailTypeItems,
            mainGroupItems = mainGroupItems
        )
    }

    PatternFormLayout(
        cardWidthMin = 230.dp,
        cardWidthMax = 300.dp,
        cardWidthMaxLarge = 1200.dp,
        cardHeightMax = 650.dp,
        createHeaderLeadingContent = headerContent,
        createScreenContent = contentBody,
        isGlassShape = !isDialog
    )

    // Placed after the layout so the dialog draws above the form.
    UnsavedChangesDialog(unsavedChangesHandler)
}
