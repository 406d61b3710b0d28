package com.garvatia.aino.kmp.ui.screen.dashboard.membership

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Eye
import com.garvatia.aino.data.model.AddMembershipRequest
import com.garvatia.aino.data.model.BusinessMembershipType
import com.garvatia.aino.data.model.EditMembershipRequest
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.MembershipAccessTimeRestrictionRequest
import com.garvatia.aino.data.model.MembershipDefaultsRequest
import com.garvatia.aino.data.model.MembershipOperationResponse
import com.garvatia.aino.data.model.MembershipPermissionCatalog
import com.garvatia.aino.data.model.MembershipRestrictionRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.i18n.localizedText
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.MyButton
import com.garvatia.aino.kmp.ui.component.ScrollColumn
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.theme.LocalLanguage
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.ui.utils.getString
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.MembershipViewModel
import org.koin.compose.viewmodel.koinViewModel

/**
 * Adds a member by phone, or edits the member `membershipId` names: the membership type, whether
 * it is enabled, its permissions and its edit deadline. Restrictions, access times and defaults
 * that an edited member already has are sent back unchanged.
 */
@Composable
fun OperationMembershipPricesScreen(
    membershipId: Long? = null,
    viewModel: MembershipViewModel = koinViewModel(),
    mainNavController: NavHostController = LocalMainNavController.current,
) {
    val detailState by viewModel.membershipDetailData
    val addState by viewModel.addMembershipData
    val editState by viewModel.editMembershipData
    val snackBarHostState = LocalSnackBarHostState.current
    val language = LocalLanguage.current
    val countryCode = rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue("98")) }
    val phone = rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue()) }
    val type = rememberSaveable { mutableStateOf(BusinessMembershipType.STANDARD) }
    val isEnabled = rememberSaveable { mutableStateOf(true) }
    val permissions = rememberSaveable {
        mutableStateOf(MembershipPermissionCatalog.defaultPermissionsFor(BusinessMembershipType.STANDARD).toList())
    }
    val showPermissions = rememberSaveable { mutableStateOf(false) }
    val editDeadline = rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue()) }
    val loaded = rememberSaveable(membershipId) { mutableStateOf(membershipId == null) }
    val detail = (detailState as? State.Success<MembershipOperationResponse>)?.data

    LaunchedEffect(membershipId) {
        viewModel.clearOperations()
        if (membershipId != null) viewModel.getMembershipDetail(membershipId)
    }
    // The form takes the loaded member once; later edits stay the user's.
    LaunchedEffect(detail) {
        if (detail != null && !loaded.value) {
            countryCode.value = TextFieldValue(detail.countryCode)
            phone.value = TextFieldValue(detail.phone)
            type.value = detail.type
            isEnabled.value = detail.isEnabled
            permissions.value = detail.permissions
            editDeadline.value = TextFieldValue(
                if (detail.accessTimeRestriction.editDeadlineUseDefault) "" else detail.accessTimeRestriction.editDeadlineMinutes.toString()
            )
            loaded.value = true
        }
    }
    // A server status reads as its message (ErrorMessages), not as the status name the throwable carries.
    val statusMessage = listOf(addState, editState).firstNotNullOfOrNull { ((it as? State.Error)?.error as? ErrorThrowable)?.errorResponse }
        ?.errorMessage()
    LaunchedEffect(addState, editState) {
        listOf(addState, editState).forEach { state ->
            when (state) {
                is State.Success -> {
                    viewModel.clearOperations()
                    viewModel.loadMemberships()
                    mainNavController.navigateUp()
                }
                is State.Error -> {
                    snackBarHostState.showErrorSnackbar(title = statusMessage ?: state.error.localizedText(language))
                    viewModel.clearOperations()
                }
                else -> Unit
            }
        }
    }

    val submit = {
        val selected = MembershipPermissionCatalog.sanitizeSubmittedOperationSelection(permissions.value.toSet()).toList()
        val deadline = editDeadline.value.text.toIntOrNull()
        val timeRestriction = (detail?.accessTimeRestriction?.let {
            MembershipAccessTimeRestrictionRequest(
                hourlyEnabled = it.hourlyEnabled,
                startTime = it.startTime,
                endTime = it.endTime,
                weekdaysEnabled = it.weekdaysEnabled,
                weekdays = it.weekdays,
                dateEnabled = it.dateEnabled,
                startDate = it.startDate,
                endDate = it.endDate,
            )
        } ?: MembershipAccessTimeRestrictionRequest()).copy(
            editDeadlineUseDefault = deadline == null,
            editDeadlineMinutes = deadline ?: 0,
        )
        val restrictions = detail?.restrictions.orEmpty().map { MembershipRestrictionRequest(it.key, it.targetIds) }
        val defaults = detail?.defaults?.let {
            MembershipDefaultsRequest(it.bankId, it.cashId, it.pettyCashId, it.projectId, it.sellerId, it.contactId)
        } ?: MembershipDefaultsRequest()
        if (membershipId == null) {
            viewModel.addMembership(
                AddMembershipRequest(
                    countryCode = countryCode.value.text,
                    phone = phone.value.text,
                    type = type.value,
                    isEnabled = isEnabled.value,
                    permissions = selected,
                    restrictions = restrictions,
                    accessTimeRestriction = timeRestriction,
                    defaults = defaults,
                )
            )
        } else {
            viewModel.editMembership(
                EditMembershipRequest(
                    membershipId = membershipId,
                    countryCode = countryCode.value.text,
                    phone = phone.value.text,
                    type = type.value,
                    isEnabled = isEnabled.value,
                    permissions = selected,
                    restrictions = restrictions,
                    accessTimeRestriction = timeRestriction,
                    defaults = defaults,
                )
            )
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Scaffold(
            modifier = Modifier.fillMaxHeight().screenContentMaxWidth(),
            topBar = {
                AppBar(
                    title = stringResource(TextKey.permissions),
                    onBackClick = { mainNavController.navigateUp() },
                )
            },
            bottomBar = {
                MyButton(
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                    text = stringResource(TextKey.save),
                    isLoading = addState is State.Loading || editState is State.Loading,
                    isEnabled = loaded.value && phone.value.text.isNotBlank(),
                    onClick = submit,
                )
            },
            containerColor = MaterialTheme.colorScheme.surface,
        ) { paddingValues ->
            ScrollColumn(
                modifier = Modifier.fillMaxSize().padding(paddingValues),
                contentModifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    CustomTextField(
                        modifier = Modifier.weight(1f),
                        value = countryCode.value,
                        onValueChange = { countryCode.value = it },
                        keyboardType = KeyboardType.Phone,
                        maxLength = 5,
                    )
                    CustomTextField(
                        modifier = Modifier.weight(3f),
                        value = phone.value,
                        onValueChange = { phone.value = it },
                        label = stringResource(TextKey.phone),
                        keyboardType = KeyboardType.Phone,
                        enabled = membershipId == null,
                    )
                }
                // Owners are made by creating a business, not here.
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    BusinessMembershipType.entries.filter { it != BusinessMembershipType.OWNER }.forEach { entry ->
                        FilterChip(
                            selected = type.value == entry,
                            onClick = {
                                type.value = entry
                                permissions.value = MembershipPermissionCatalog.defaultPermissionsFor(entry).toList()
                            },
                            label = { Text(businessMembershipTypeName(entry)) },
                        )
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(TextKey.active), modifier = Modifier.weight(1f))
                    Switch(checked = isEnabled.value, onCheckedChange = { isEnabled.value = it })
                }
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    CustomTextField(
                        modifier = Modifier.weight(1f),
                        value = editDeadline.value,
                        onValueChange = { value -> editDeadline.value = value.copy(text = value.text.filter(Char::isDigit)) },
                        label = stringResource(TextKey.edit_deadline),
                        keyboardType = KeyboardType.Number,
                        maxLength = 6,
                    )
                    MinuteText()
                }
                Row(
                    modifier = Modifier.fillMaxWidth().clickable { showPermissions.value = !showPermissions.value },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    EyeIconShowAndChangeText()
                }
                if (showPermissions.value) {
                    MembershipPermissionCatalog.operationGroups.forEach { group ->
                        Text(
                            text = permissionLabel(language, group.key),
                            style = MaterialTheme.typography.titleSmall,
                        )
                        FlowRow {
                            group.actions.forEach { action ->
                                val checked = action.key in permissions.value
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Checkbox(
                                        checked = checked,
                                        onCheckedChange = {
                                            permissions.value = if (checked) {
                                                MembershipPermissionCatalog.unselectPermission(action.key, permissions.value.toSet())
                                            } else {
                                                MembershipPermissionCatalog.selectPermission(action.key, permissions.value.toSet())
                                            }.toList()
                                        },
                                    )
                                    Text(permissionLabel(language, action.key))
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Groups and actions whose text the string tables hold under another key: a whole key where one
 * group's action reads otherwise, else the group or action name.
 */
private val permissionTextKeys = mapOf(
    "contact.account_card" to "person_account_card",
    "product.account_card" to "product_account_card",
    "dashboard.sale_invoice" to "sales_invoices",
    "received_cheque" to "received_check",
    "paid_cheque" to "issued_check",
    "sale_invoice" to "sales_invoice",
    "sale_return_invoice" to "sales_return_invoice",
    "cost" to "expense",
    "document" to "accounting_document",
    "excel" to "excel_output",
    "change_to_normal" to "change_status_to_normal",
    "reference_view" to "view_check_reference",
    "transactions_view" to "view_transactions",
    "transactions_delete" to "delete_transactions",
    "account_book" to "ledger_accounts",
    "ledger" to "general_ledger",
    "debtors_creditors" to "debtors_and_creditors",
    "business_info" to "business_information",
    "financial" to "financial_settings",
    "users" to "users_access",
    "previous_years" to "access_to_previous_financial_years",
    "costs" to "expenses",
    "sale_chart" to "sales_chart",
    "cost_chart" to "expense_chart",
    "paid_cheques" to "issued_checks",
    "received_cheques" to "received_checks",
    "last_documents" to "latest_documents",
)

/** The text of a group or action key where the string tables hold one, else its name. */
internal fun permissionLabel(language: com.garvatia.aino.data.model.Language, key: String): String {
    val name = permissionTextKeys[key] ?: key.substringAfter('.').let { permissionTextKeys[it] ?: it }
    return runCatching { getString(language, TextKey(name)) }.getOrDefault(name)
}

@Composable
internal fun businessMembershipTypeName(type: BusinessMembershipType): String = when (type) {
    BusinessMembershipType.OWNER -> stringResource(TextKey.owner)
    BusinessMembershipType.MANAGER -> stringResource(TextKey.manager)
    BusinessMembershipType.READONLY -> stringResource(TextKey.read_only)
    BusinessMembershipType.STANDARD -> stringResource(TextKey.standard)
    BusinessMembershipType.ONLY_INVOICE -> stringResource(TextKey.invoice_only)
    BusinessMembershipType.ACCOUNTANTS -> stringResource(TextKey.accountant)
}

@Composable
private fun RowScope.EyeIconShowAndChangeText() {
    // No content description, because the text beside the icon already says what it means.
    Icon(
        imageVector = PhosphorIcons.Regular.Eye,
        modifier = Modifier.size(18.dp),
        contentDescription = null,
    )
    Spacer(Modifier.size(8.dp))
    Text(text = stringResource(TextKey.show_and_change_user_permissions))
}

@Composable
private fun MinuteText() {
    // Muted colour and 12sp keep this unit label below nearby values.
    Text(
        stringResource(TextKey.minute),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 12.sp,
    )
}
