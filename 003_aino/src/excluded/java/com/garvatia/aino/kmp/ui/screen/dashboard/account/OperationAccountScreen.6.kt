/*
 * Builds the add-or-edit account form, shows a loading or error view instead while loading or
 * after an error, and reports the finished account through onSave. Field values and their error
 * messages live in Compose state created at the top of OperationAccountScreen, so they stay in
 * place across the early return for the loading view. The text fields check themselves on every
 * keystroke. The save action runs validateAccountForm over every field, then applies a
 * parent-account rule that depends on the lock state. Only when all checks pass is an
 * AccountOperationRequest built from the current state and handed to onSave.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.account

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.ListStar
import com.adamglin.phosphoricons.duotone.SealCheck
import com.adamglin.phosphoricons.duotone.SquaresFour
import com.adamglin.phosphoricons.duotone.Tag
import com.garvatia.aino.data.model.AccountOperationRequest
import com.garvatia.aino.data.model.DetailType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CheckableCard
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.DropdownType
import com.garvatia.aino.kmp.ui.utils.appStringsOrDefault
import com.garvatia.aino.kmp.ui.utils.stringResource
import kotlinx.coroutines.delay

@Composable
fun OperationAccountScreen(
    darkTheme: Boolean = true,
    strings: AppStrings? = null,
    isDarkIconsThemeOverride: Boolean? = null,
    isEdit: Boolean = false,
    initialAccount: AccountOperationRequest? = null,
    availableParents: List<DetailItemModel> = emptyList(),
    fullAccountsTree: List<DetailItemModel> = emptyList(),
    isLoading: Boolean = false,
    errorMessage: String? = null,
    onErrorShown: () -> Unit = {},
    accountChooserKey: String,
    onBack: () -> Unit,
    onSave: (AccountOperationRequest) -> Unit,
) {
    val focusManager = LocalFocusManager.current

    // Clears the error message after a short delay
    LaunchedEffect(errorMessage) {
        if (errorMessage != null) {
            delay(3000)
            onErrorShown()
        }
    }

    // ── Detail type → DB value ──
    val detailTypeDbValues: Map<DetailType, String> = remember {
        // The only detail type offered is SUBSIDIARY, and it is stored as the string "0".
        // subsidiaryType holds this stored form, and subsidiaryDetailType holds the enum.
        mapOf(DetailType.SUBSIDIARY to "0")
    }
    // Display titles of the detail types
    val subsidiaryTitle = stringResource(TextKey.subsidiary)
    // Keyed on the localized title, so the map is rebuilt when the language string changes rather
    // than keeping a stale title.
    val detailTypeTitles: Map<DetailType, String> = remember(subsidiaryTitle) {
        mapOf(DetailType.SUBSIDIARY to subsidiaryTitle)
    }
    val detailTypeDbToEnum: Map<String, DetailType> = remember {
        // Inverts the map above so a stored value can be turned back into its enum: "0" becomes
        // SUBSIDIARY.
        detailTypeDbValues.entries.associate { (k, v) -> v to k }
    }

    // Derive initial detail type value
    val initialDetailTypeValue = remember(initialAccount?.accountDetailType) {
        // For example, an account stored with detail type "0" starts as SUBSIDIARY. Any other
        // string, an empty one or a null one gives null, and the dropdown then shows an empty
        // title.
        initialAccount?.accountDetailType
            ?.let { detailTypeDbToEnum[it] }
    }

    // Subsidiary inputs
    val subsidiaryName = rememberSaveable(initialAccount?.accountName) {
        // The ifEmpty/?: chain makes both a null and an empty stored name start as "". Keying on
        // the name resets the field whenever a different initial account arrives.
        mutableStateOf(initialAccount?.accountName?.ifEmpty { null } ?: "")
    }
    val subsidiaryType = rememberSaveable(initialAccount?.accountDetailType) {
        mutableStateOf(initialAccount?.accountDetailType?.ifEmpty { null } ?: "")
    }
    val subsidiaryCode = rememberSaveable(initialAccount?.accountCode) {
        mutableStateOf(initialAccount?.accountCode?.ifEmpty { null } ?: "")
    }
    // Uses remember rather than rememberSaveable, so unlike subsidiaryType this enum is not
    // written to saved instance state. Its starting value comes from initialDetailTypeValue above.
    val subsidiaryDetailType = remember(initialAccount?.accountDetailType) { mutableStateOf(initialDetailTypeValue) }

    // Subsidiary error states
    val subsidiaryNameError = remember { mutableStateOf<String?>(null) }
    val subsidiaryTypeError = remember { mutableStateOf<String?>(null) }
    val subsidiaryCodeError = remember { mutableStateOf<String?>(null) }

    // Parent account selection
    val selectedParentId = remember(initialAccount?.accountParentId) { mutableStateOf(initialAccount?.accountParentId) }
    val selectedParentName = remember(initialAccount?.accountParentId) { mutableStateOf("") }

    // Parent account error
    val parentAccountError = remember { mutableStateOf<String?>(null) }

    // Allow document posting
    val allowDocument = remember(initialAccount) {
        // Only edit mode reads the stored flag, with a missing flag treated as false. A new
        // account always starts with posting disallowed.
        mutableStateOf(if (isEdit) initialAccount?.allowDocument ?: false else false)
    }

    // Items of the parent account dropdown; the accounts are picked through the chooser
    val emptyDropdownItems = remember { mutableStateListOf<DropdownItem>() }

    val isLocked = remember(isEdit, initialAccount) {
        // Locked only when editing an account whose canBeEdit is exactly false. A null canBeEdit
        // leaves the form unlocked.
        mutableStateOf(isEdit && initialAccount?.canBeEdit == false)
    }

    // Returns before the form is composed, so the form subtree leaves composition. The state
    // declared above stays alive and reappears unchanged once loading ends or the error is
    // cleared.
    if (isLoading || errorMessage != null) {
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .background(AppTheme.colors.mainBackgroundColor)
        ) {
            Crossfade(
                targetState = when {
                    // Loading takes priority when both flags are set. The else branch is only
                    // reached with a non-null errorMessage, so the "" fallback exists only to
                    // satisfy the type.
                    isLoading -> LoadingContentType.Loading
                    else -> LoadingContentType.Error(errorMessage ?: "")
                },
                label = "loading-crossfade",
            ) { type ->
                when (type) {
                    is LoadingContentType.Loading -> CardsLoadingIndicator(maxHeight = maxHeight)
                    is LoadingContentType.Error -> CardsErrorIndicator(
                        message = type.message,
                        maxHeight = maxHeight,
                    )
                }
            }
        }
        return
    }

    // Falls back to appStringsOrDefault when no strings are passed. Everything inside reads its
    // text through LocalI18n.
    CompositionLocalProvider(
        LocalI18n provides (strings ?: appStringsOrDefault()),
        LocalIsDarkIconsThemeOverride provides isDarkIconsThemeOverride,
    ) {
        // Detail types offered in the subsidiary dropdown
        val detailTypeItems = remember { mutableStateListOf<DetailType>(DetailType.SUBSIDIARY) }

        AppTheme(darkTheme = darkTheme) {
            BoxWithConstraints(
                modifier = Modifier
                    .fillMaxSize()
                    .background(AppTheme.colors.background)
                    .pointerInput(Unit) {
                        // Tapping anywhere on the background clears focus, which dismisses the
                        // keyboard from any text field.
                        detectTapGestures(onTap = { focusManager.clearFocus() })
                    }
            ) {
                // Title and end button switch on isEdit. onUserAction only acts on index 0, the
                // save action. Every action, including any other index, ends by clearing focus.
                ScreenScaffold(
                    screenDensity = screenDensity(),
                    backgroundColor = AppTheme.colors.mainBackgroundColor,
                    contentColor = AppTheme.colors.primaryColor,
                    title = if (isEdit) R.string.edit_account_title else R.string.add_account_title,
                    buttonsEnd = listOf(
                        if (isEdit) R.drawable.icon_phosphor_duotone_edit_24px
                        else R.drawable.icon_phosphor_duotone_add_24px
                    ),
                    buttonsStart = listOf(R.drawable.icon_phosphor_duotone_arrow_left_24px),
                    header = true,
                    onUserAction = {
                        when (it) {
                            0 -> {
                                // Passes isSubsidiary as true, so the validator already fails and
                                // sets a parent error whenever selectedParentId is null. It also
                                // sets or clears every field's error state in the same pass.
                                val isValid = validateAccountForm(
                                    subsidiaryName.value,
                                    subsidiaryType.value,
                                    subsidiaryCode.value,
                                    subsidiaryNameError,
                                    subsidiaryTypeError,
                                    subsidiaryCodeError,
                                    selectedParentId.value,
                                    parentAccountError,
                                    true
                                )

                                val finalParentId = selectedParentId.value
                                if (finalParentId == null) {
                                    // Replaces the validator's parent message with this one when
                                    // no parent is chosen. The dropdown then shows this text.
                                    parentAccountError.value = "انتخاب حساب مرجع الزامی است"
                                }

                                // A parent is only required while the account isn't locked
                                val isParentRequired = !isLocked.value
                                // When the account is locked the parent counts as valid here. The
                                // overall result still depends on isValid from the validator.
                                val isParentValid = if (isParentRequired) parentAccountError.value == null && finalParentId != null else true

                                val isValid2 = isValid && isParentValid
                                // Example: name "Cash", type "0", code "12" and parent 5 all pass,
                                // so onSave receives them. A blank name makes isValid false and
                                // nothing is sent.
                                if (isValid2) {
                                    // The request carries accountId and accountTaxObject over from
                                    // initialAccount, and both are null when adding.
                                    // accountTaxType is always sent as null.
                                    onSave(
                                        AccountOperationRequest(
                                            accountName = subsidiaryName.value,
                                            accountParentId = if (isEdit) {
                                                // In edit mode this picks the new parent when it
                                                // differs and the original one otherwise.
                                                if (selectedParentId.value != initialAccount?.accountParentId) {
                                                    selectedParentId.value
                                                } else {
                                                    initialAccount?.accountParentId
                                                }
                                            } else {
                                                selectedParentId.value
                                            },
                                            allowDocument = allowDocument.value,
                                            accountTaxObject = initialAccount?.accountTaxObject,
                                            accountId = initialAccount?.accountId,
                                            accountCode = subsidiaryCode.value,
                                            accountTaxType = null, // اگر نیاز به ذخیره تیپ اضافه‌ارزش دارید، اضافه کنید
                                            accountDetailType = subsidiaryType.value,
                                        )
                                    )
                                } else {
                                    // Log the failed validation
                                    println("❌ Form validation failed")
                                }
                            }
                        }
                        focusManager.clearFocus()
                    },
                ) { padding ->

                    LazyVerticalGrid(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(padding),
                        columns = GridCells.Adaptive(350.dp),
                        contentPadding = PaddingValues(12.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // ── Subsidiary details section ──────────────────────────────────
                        item {
                            // Validates on every change: a value of only spaces trims to empty and
                            // shows the required message at once. The save action repeats the same
                            // check.
                            EditTextLauncher(
                                title = TextKey.subsidiary_name,
                                titleIcon = PhosphorIcons.Duotone.Tag,
                                errorMessage = subsidiaryNameError.value,
                                text = subsidiaryName,
                                isError = subsidiaryNameError.value != null,
                                modifier = Modifier.fillMaxWidth(),
                                onTextValueChanged = { value, isComplete ->
                                    subsidiaryName.value = value
                                    // Show the error as the user types
                                    subsidiaryNameError.value =
                                        if (value.trim().isEmpty()) "نام زیرشاخه الزامی است" else null
                                },
                                hint = stringResource(TextKey.subsidiary_name_required),
                            )
                        }
                        item {
                            // Selecting an item stores it in two forms, the enum in
                            // subsidiaryDetailType for display and its stored string in
                            // subsidiaryType for validation and saving. An item that is not a
                            // DetailType sets null and "", which makes the type check fail on
                            // save.
                            CustomDropdownMenuBox(
                                modifier = Modifier.fillMaxWidth(),
                                title = stringResource(TextKey.subsidiary),
                                titleIcon = PhosphorIcons.Duotone.SquaresFour,
                                selectedItemFaTitle = subsidiaryDetailType.value
                                    ?.let { detailTypeTitles[it] }
                                    ?: "",
                                items = detailTypeItems,
                                isSearchable = false,
                                isDeletable = false,
                                onDropdownItemSelected = { _: Long, _: String, _: String, item: Any?, _: Boolean ->
                                    subsidiaryDetailType.value = item as? DetailType
                                    subsidiaryType.value = (item as? DetailType)?.let { detailTypeDbValues[it] } ?: ""
                                },
                            )
                        }
                        item {
                            // Uses the NUMBER_PASSWORD input type. Like the name field, it shows
                            // the required message as soon as the trimmed value is empty.
                            EditTextLauncher(
                                title = TextKey.subsidiary_code,
                                titleIcon = PhosphorIcons.Duotone.ListStar,
                                errorMessage = subsidiaryCodeError.value,
                                text = subsidiaryCode,
                                isError = subsidiaryCodeError.value != null,
                                inputType = EditTextInputType.NUMBER_PASSWORD,
                                modifier = Modifier.fillMaxWidth(),
                                onTextValueChanged = { value, _ ->
                                    subsidiaryCode.value = value
                                    subsidiaryCodeError.value =
                                        if (value.trim().isEmpty()) "کد زیرشاخه الزامی است" else null
                                },
                                hint = stringResource(TextKey.subsidiary_code_required),
                            )
                        }

                        // ── Reference account section ────────────────────────────────────
                        item {
                            // The items list passed here stays empty, and choices come from the
                            // chooser keyed by accountChooserKey with the ACCOUNTS type. The field
                            // is marked mandatory when adding, or when editing an account that
                            // already had a parent. Selecting stores the id, and deleting resets
                            // it to null so the save action reports a missing parent.
                            CustomDropdownMenuBox(
                                modifier = Modifier.fillMaxWidth(),
                                title = stringResource(TextKey.reference_account),
                                titleIcon = PhosphorIcons.Duotone.ListStar,
                                selectedId = selectedParentId.value,
                                items = emptyDropdownItems,
                                chooserKey = accountChooserKey,
                                isMandatory = !isEdit || initialAccount?.accountParentId != null,
                                errorMessage = parentAccountError.value,
                                isSearchable = true,
                                customDropdownType = DropdownType.ACCOUNTS,
                                selectableLevel = 1,
                                isTree = true,
                                onDropdownItemSelected = { id: Long, name: String, _: String, _: Any?, _: Boolean ->
                                    selectedParentId.value = id
                                    selectedParentName.value = name
                                },
                                onDropdownItemDeleted = {
                                    selectedParentId.value = null
                                    selectedParentName.value = ""
                                },
                            )
                        }

                        // ── Posting permission section ───────────────────────────────────
                        item {
                            // Disabled when the account is locked, so a locked account keeps the
                            // loaded posting flag.
                            CheckableCard(
                                title = stringResource(TextKey.allow_journal_entry_posting),
                                titleIcon = PhosphorIcons.Duotone.SealCheck,
                                isChecked = allowDocument.value,
                                onCheckedChange = { allowDocument.value = it },
                                enable = !isLocked.value,
                            )
                        }
                    }
                }
            }
        }
    }
}

// ============================================
// 🚀 HELPER FUNCTIONS FOR ACCOUNT OPERATIONS
// ============================================

private fun validateAccountForm(
    name: String,
    type: String,
    code: String,
    nameError: MutableState<String?>,
    typeError: MutableState<String?>,
    codeError: MutableState<String?>,
    parentId: Long?,
    parentErrorState: MutableState<String?>,
    isSubsidiary: Boolean,
): Boolean {
    // Each check runs even after an earlier one fails, so all four error states are set or cleared
    // in one call. The result is true only if none failed.
    var isValid = true

    // اعتبارسنجی نام زیرشاخه
    if (name.trim().isEmpty()) {
        nameError.value = "نام زیرشاخه الزامی است"
        isValid = false
    } else {
        nameError.value = null
    }

    // اعتبارسنجی نوع زیرشاخه
    if (type.isEmpty()) {
        // Unlike the name and code checks, the type is not trimmed, so only a truly empty string
        // fails. The dropdown only ever writes "0" or "".
        typeError.value = "انواع زیر شاخه الزامی است"
        isValid = false
    } else {
        typeError.value = null
    }

    // اعتبارسنجی کد زیرشاخه
    if (code.trim().isEmpty()) {
        codeError.value = "کد زیرشاخه الزامی است"
        isValid = false
    } else {
        codeError.value = null
    }

    // اعتبارسنجی حساب معین والد
    if (isSubsidiary && parentId == null) {
        // With isSubsidiary true, as the save action passes it, a null parent always fails here.
        parentErrorState.value = "انتخاب حساب معین الزامی است"
        isValid = false
    } else {
        parentErrorState.value = null
    }

    // The caller combines this result with its own parent check before saving.
    return isValid
}
