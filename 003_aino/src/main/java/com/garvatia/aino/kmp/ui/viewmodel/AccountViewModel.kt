/*
 * Holds account screen state and turns user-edited filter settings into paged account queries.
 * Filter edits live in a Compose snapshot map, and snapshotFlow rebuilds an AccountListRequest
 * from it whenever a value it read changes. flatMapLatest then swaps in a fresh repository paging
 * flow, and cachedIn shares the loaded pages within viewModelScope. Separate functions load the
 * full list, load a single item and delete an account. Each writes the repository's State
 * emissions into its own observable holder. getAccountRequest parses the comma-separated key
 * filters into enum lists and reads the name through getFilterValue.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.garvatia.aino.data.model.AccountIdRequest
import com.garvatia.aino.data.model.AccountItemResponse
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.data.repository.AccountRepository
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.columns.AccountFilter
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import com.garvatia.aino.data.model.AccountKey
import com.garvatia.aino.data.model.AccountListRequest
import com.garvatia.aino.data.model.CashFlowType
import com.garvatia.aino.data.model.ChequeStatus
import com.garvatia.aino.data.model.ContactBalanceType
import com.garvatia.aino.data.model.ContactType
import com.garvatia.aino.data.model.DetailType
import com.garvatia.aino.data.model.DocumentStatus
import com.garvatia.aino.data.model.GroupType
import com.garvatia.aino.data.model.InventoryType
import com.garvatia.aino.data.model.InvoiceStatus
import com.garvatia.aino.data.model.InvoiceType
import com.garvatia.aino.data.model.ProductType
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.utils.firstDayTime
import com.garvatia.aino.utils.toDate
import com.garvatia.aino.utils.toDecimalOrNull
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime

class AccountViewModel(val accountRepository: AccountRepository) : ViewModel() {
    val accountListData: MutableState<State<List<AccountItemResponse?>>> = mutableStateOf(State.Empty)
    /**
     * Only this class writes the item state; screens see the read-only accountItemData view, and
     * clearAccountItem puts it back to Empty.
     */
    private val _accountItemData: MutableStateFlow<State<AccountItemResponse>> = MutableStateFlow(State.Empty)
    val accountItemData: StateFlow<State<AccountItemResponse>> = _accountItemData

    /**
     * Name matches by CONTAINS and the other three by EQUALS. The declared type is a read-only
     * Map, so callers change the MutableState fields inside each item rather than adding keys.
     * Those field reads inside getAccountRequest are what snapshotFlow tracks, so editing any
     * filterType, value or secondValue triggers a new request.
     */
    val filterConfigs: Map<AccountFilter, FilterMutableItem> = mutableStateMapOf(
        AccountFilter.Name to FilterMutableItem(
            filterType = mutableStateOf(FilterType.CONTAINS)
        ),
        AccountFilter.AccountKey to FilterMutableItem(
            filterType = mutableStateOf(FilterType.EQUALS)
        ),
        AccountFilter.DetailType to FilterMutableItem(
            filterType = mutableStateOf(FilterType.EQUALS)
        ),
        AccountFilter.ExcludeAccountKey to FilterMutableItem(
            filterType = mutableStateOf(FilterType.EQUALS)
        )
    )

    @OptIn(ExperimentalCoroutinesApi::class)
    val accountDataPaging: Flow<PagingData<AccountItemResponse>> = snapshotFlow { filterConfigs.getAccountRequest() }
        .flatMapLatest {
            // flatMapLatest cancels the paging flow built for the previous request as soon as a
            // new one arrives, so pages for outdated filters stop loading.
            accountRepository.getAccountData(it)
        }
        .cachedIn(viewModelScope)

    val deleteAccountData: MutableState<State<String>> = mutableStateOf(State.Empty)

    fun getAccountList() {
        // Loading is set synchronously before the coroutine starts, so the screen sees it even
        // before the repository flow runs.
        accountListData.value = State.Loading
        viewModelScope.launch {
            accountRepository.getAccountList().collect {
                accountListData.value = it
            }
        }
    }

    fun deleteAccount(accountIdRequest: AccountIdRequest) {
        viewModelScope.launch {
            accountRepository.deleteAccount(accountIdRequest)
                .onStart {
                    // onStart sets Loading when collection begins, before the repository's first
                    // emission; each later emission replaces it.
                    deleteAccountData.value = State.Loading
                }.collect {
                    deleteAccountData.value = it
                }
        }
    }

    fun getAccountItem(accountId: Long) {
        viewModelScope.launch {
            accountRepository.getAccountItem(accountId)
                .onStart {
                    // Same pattern as deleteAccount: Loading first, then every State the
                    // repository emits for this id.
                    _accountItemData.value = State.Loading
                }.collect {
                    _accountItemData.value = it
                }
        }
    }

    fun clearAccountItem() {
        _accountItemData.value = State.Empty
    }
}

fun Map<AccountFilter, FilterMutableItem>.getAccountRequest(): AccountListRequest {
    // Each entry is copied into a FilterItem holding the current state values, and reading those
    // values here is what registers them for snapshot tracking.
    val parameters = mapValues {
        FilterItem(
            it.value.filterType.value,
            it.value.value.value,
            it.value.secondValue.value
        )
    }
    // Keys become their toString form, which is the same form getFilterValue uses for lookup.
    val filters = parameters.mapKeys { it.key.toString() }.toMutableMap()
    // Comma-separated enum names, trimmed. valueOf throws IllegalArgumentException on any unknown
    // or blank entry, so "A, ,B" fails the whole request. The list is null when the filter is
    // absent or its value is null or blank.
    val accountKeys: List<AccountKey>? =
        filters[AccountFilter.AccountKey.toString()]?.value?.takeIf { it.isNotBlank() }?.split(",")?.map {
            AccountKey.valueOf(it.trim())
        }?.takeIf { it.isNotEmpty() }

    // Detail types follow the same parsing rules as account keys: trimmed entries, with valueOf
    // throwing on any unknown or blank one.
    val detailTypes: List<DetailType>? =
        filters[AccountFilter.DetailType.toString()]?.value?.takeIf { it.isNotBlank() }?.split(",")?.map {
            DetailType.valueOf(it.trim())
        }?.takeIf { it.isNotEmpty() }

    val excludeAccountKeys: List<AccountKey>? =
        filters[AccountFilter.ExcludeAccountKey.toString()]?.value?.takeIf { it.isNotBlank() }?.split(",")?.map {
            AccountKey.valueOf(it.trim())
        }?.takeIf { it.isNotEmpty() }

    // With String as the type, the value is returned as-is, so an empty or blank name is passed on
    // rather than turned into null.
    val name = filters.getFilterValue<String?>(AccountFilter.Name)

    // The first two request fields are always null here; only the name and the three key lists
    // come from the filters.
    val accountListRequest = AccountListRequest(
        null,
        null,
        name,
        accountKeys,
        detailTypes,
        excludeAccountKeys
    )
    return accountListRequest
}


// Reads the filter's value and converts it to the requested type.
private inline fun <reified T> Map<String, FilterItem>.getFilterValue(filter: Filter): T? {
    // A filter missing from the map gives a null item, so every branch below returns null.
    val filterItem = this[filter.toString()]
    // T is reified, so its class is known at run time; the first matching branch wins, and a type
    // not listed falls to else and gives null.
    return when (T::class) {
        // toLongOrNull returns null for text that is not a whole number, such as "12a", instead of
        // throwing.
        Long::class -> filterItem?.value?.toLongOrNull() as? T
        Decimal::class -> filterItem?.value?.toDecimalOrNull() as? T
        String::class -> filterItem?.value as? T
        // toBoolean is true only for "true" in any letter case; every other text, "yes" included,
        // gives false, not null.
        Boolean::class -> filterItem?.value?.toBoolean() as? T
        // A date-only value is combined with firstDayTime to make a LocalDateTime.
        LocalDateTime::class -> filterItem?.value?.toDate()?.let { LocalDateTime(it, firstDayTime) } as? T
        LocalDate::class -> filterItem?.value?.toDate() as? T
        // The enum branches call valueOf on the untrimmed text, so a padded or unknown name throws
        // IllegalArgumentException instead of returning null.
        ProductType::class -> filterItem?.value?.let { ProductType.valueOf(it) } as? T
        InventoryType::class -> filterItem?.value?.let { InventoryType.valueOf(it) } as? T
        ContactType::class -> filterItem?.value?.let { ContactType.valueOf(it) } as? T
        ContactBalanceType::class -> filterItem?.value?.let { ContactBalanceType.valueOf(it) } as? T
        SourceType::class -> filterItem?.value?.let { SourceType.valueOf(it) } as? T
        GroupType::class -> filterItem?.value?.let { GroupType.valueOf(it) } as? T
        InvoiceType::class -> filterItem?.value?.let { InvoiceType.valueOf(it) } as? T
        InvoiceStatus::class -> filterItem?.value?.let { InvoiceStatus.valueOf(it) } as? T
        CashFlowType::class -> filterItem?.value?.let { CashFlowType.valueOf(it) } as? T
        CashFlowType::class -> filterItem?.value?.let { CashFlowType.valueOf(it) } as? T
        DocumentStatus::class -> filterItem?.value?.let { DocumentStatus.valueOf(it) } as? T
        ChequeStatus::class -> filterItem?.value?.let { ChequeStatus.valueOf(it) } as? T
        else -> null
    }
}
