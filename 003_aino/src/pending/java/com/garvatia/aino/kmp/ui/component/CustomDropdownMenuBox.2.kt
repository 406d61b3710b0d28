package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.AccountItemResponse
import com.garvatia.aino.data.model.AccountKey
import com.garvatia.aino.data.model.DetailType
import org.koin.compose.koinInject

@Composable
fun MultiDropdownTag(
    text: String,
    enabled: Boolean,
    onRemove: () -> Unit
) {
    Surface(
        color = MaterialTheme.colorScheme.surfaceContainerLowest,
        shape = RoundedCornerShape(8.dp),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
        tonalElevation = 0.dp,
    ) {
        Row(
            modifier = Modifier.padding(start = 0.dp, end = 0.dp, top = 0.dp, bottom = 0.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = text,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMediumEmphasized,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(start = 4.dp, end = 4.dp, top = 2.dp, bottom = 2.dp)
            )
            // The 8dp top-end and bottom-start corners line this box up with the tag's rounded
            // edge at the end of the row.
            Box(
                modifier = Modifier.size(20.dp)
                    .background(
                        MaterialTheme.colorScheme.error,
                        RoundedCornerShape(topEnd = 8.dp, bottomStart = 8.dp)
                    ),
                contentAlignment = Alignment.Center
            ) {
                // Only the 14dp icon is clickable, and it ignores taps while enabled is false.
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = "Remove",
                    tint = MaterialTheme.colorScheme.onError,
                    modifier = Modifier
                        .size(14.dp)
                        .clip(CircleShape)
                        .clickable(
                            enabled = enabled,
                            onClick = onRemove
                        )
                )
            }
        }
    }
}

/**
 * Delivers a picked or created item back to the screen that opened the dropdown. It does so only
 * when that screen left a request of the same type and the id is non-null. It returns true only
 * when a result was written.
 */
fun NavHostController.sendDropdownResultIfNeeded(type: DropdownType, id: Long?): Boolean {
    val prev = previousBackStackEntry ?: return false

    val requestStr = prev.savedStateHandle.get<String>("custom_dropdown_result_request") ?: return false
    val request = requestStr.toDropdownResultRequestOrNull() ?: return false
    
    if (request.type == type && id != null) {
        prev.savedStateHandle.set(
            request.resultKey,
            DropdownNewItemResult(id = id, type = type).toPersistableString()
        )
        // Clearing the request makes the result go out once. A later call for the same type then
        // returns false.
        prev.savedStateHandle.set("custom_dropdown_result_request", null)
        return true
    }
    return false
}

/**
 * Types without a display formatter show the raw name unchanged.
 */
private fun formatSelectedName(type: DropdownType, name: String, accountingCode: Long?): String {
    return when (type) {
        DropdownType.SOURCES -> sourceDisplayName(name, accountingCode)
        DropdownType.PRODUCTS -> productDisplayName(name, accountingCode)
        DropdownType.CONTACTS -> contactDisplayName(name, accountingCode)
        else -> name
    }
}

/**
 * For types whose display name carries an accounting code, that prefix is removed. A query typed
 * over a shown name then searches by the name itself.
 */
private fun String.toDropdownSearchQuery(type: DropdownType): String {
    val query = trim()
    if (!type.hasAccountingCodeDisplayPrefix()) return query
    return stripAccountingCodePrefix(query)
}

private fun DropdownType.hasAccountingCodeDisplayPrefix(): Boolean =
    this == DropdownType.CONTACTS || this == DropdownType.PRODUCTS || this == DropdownType.SOURCES

fun accountMatchesDropdownFilters(
    accountId: Long,
    accounts: List<AccountItemResponse>,
    accountsKey: List<AccountKey>?,
    detailTypes: List<DetailType>?,
    excludeAccountsKey: List<AccountKey>?,
    allowAllSelection: Boolean
): Boolean {
    val accountsById = accounts.associateBy { it.id }
    val account = accountsById[accountId] ?: return false
    // Non-selectable accounts are rejected unless allowAllSelection is set. An id absent from
    // accounts is rejected too.
    if (!allowAllSelection && !account.isSelectable) return false

    // An empty list counts as no filter, the same as null. The same holds for the key and exclude
    // lists below.
    val allowedDetailTypes = detailTypes?.toSet()?.takeIf { it.isNotEmpty() }
    if (allowedDetailTypes != null && account.detailType !in allowedDetailTypes) return false

    // Account keys of the account and all of its ancestors; visited guards against parent cycles
    val hierarchyKeys = buildSet {
        val visited = mutableSetOf<Long>()
        var current: AccountItemResponse? = account
        while (current != null && visited.add(current.id)) {
            current.accountKey?.let(::add)
            current = current.parentId?.let(accountsById::get)
        }
    }

    val allowedAccountKeys = accountsKey?.toSet()?.takeIf { it.isNotEmpty() }
    // An account passes if it or any ancestor carries an allowed key. So a keyless child of a
    // keyed parent still matches.
    if (allowedAccountKeys != null && hierarchyKeys.none(allowedAccountKeys::contains)) return false

    val excludedAccountKeys = excludeAccountsKey?.toSet()?.takeIf { it.isNotEmpty() }
    // Exclusion also uses the whole ancestry, so one excluded ancestor rejects every descendant.
    if (excludedAccountKeys != null && hierarchyKeys.any(excludedAccountKeys::contains)) return false

    return true
}

@Composable
private fun userDefaultDropdownItemId(
    dropdownType: DropdownType,
    dropdownSourceType: DropdownSourceType
): Long? {
    // Only sources and projects have profile defaults. ALL sources has none, because no single
    // source type applies.
    if (dropdownType != DropdownType.SOURCES && dropdownType != DropdownType.PROJECTS) return null

    val businessValue = koinInject<BusinessValue>()
    val defaults = businessValue.accessProfile.defaults
    val defaultId = when (dropdownType) {
        DropdownType.SOURCES -> when (dropdownSourceType) {
            DropdownSourceType.ALL -> null
            DropdownSourceType.BANK -> defaults.bankId
            DropdownSourceType.CASH -> defaults.cashId
            DropdownSourceType.WALLET -> defaults.pettyCashId
        }
        DropdownType.PROJECTS -> defaults.projectId
        else -> null
    }
    // Zero or negative ids mean no default is configured, so they become null.
    return defaultId?.takeIf { it > 0L }
}

@Composable
private fun canCreateDropdownItem(
    dropdownType: DropdownType,
    dropdownSourceType: DropdownSourceType,
    isShowAddButton: Boolean
): Boolean {
    if (!isShowAddButton) return true

    val creatableTypes = setOf(
        DropdownType.ACCOUNTS,
        DropdownType.PRODUCTS,
        DropdownType.CONTACTS,
        DropdownType.SOURCES,
        DropdownType.PROJECTS,
        DropdownType.GROUPS,
    )
    // Types outside this set are never permission-gated and always report true.
    if (dropdownType !in creatableTypes) return true

    val businessValue = koinInject<BusinessValue>()
    val profile = businessValue.accessProfile
    return when (dropdownType) {
        DropdownType.SOURCES -> when (dropdownSourceType) {
            DropdownSourceType.BANK -> profile.hasPermission("bank.save")
            DropdownSourceType.CASH -> profile.hasPermission("cash.save")
            DropdownSourceType.WALLET -> profile.hasPermission("petty_cash.save")
            // ALL asks for at least one of the three save permissions, not all of them.
            DropdownSourceType.ALL -> listOf("bank.save", "cash.save", "petty_cash.save")
                .any(profile::hasPermission)
        }
        DropdownType.ACCOUNTS -> profile.hasPermission("account.save")
        DropdownType.PRODUCTS -> profile.hasPermission("product.save")
        DropdownType.CONTACTS -> profile.hasPermission("contact.save")
        DropdownType.PROJECTS -> profile.hasPermission("project.save")
        DropdownType.GROUPS -> profile.hasPermission("category.save")
        else -> true
    }
}
