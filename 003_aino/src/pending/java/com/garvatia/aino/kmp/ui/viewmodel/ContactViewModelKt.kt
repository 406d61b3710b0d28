package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.ContactIdRequest
import com.garvatia.aino.data.model.ContactListRequest
import com.garvatia.aino.data.model.ContactMultiIdRequest
import com.garvatia.aino.data.model.ContactOrderColumn
import com.garvatia.aino.kmp.ui.component.getFilterSecondValue
import com.garvatia.aino.kmp.ui.component.getFilterType
import com.garvatia.aino.kmp.ui.component.getFilterValue
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.columns.ContactFilter
import com.garvatia.aino.utils.toDecimal
import io.github.kormium.decimal.Decimal

// This file holds a part of the contact view model's top-level code: the tab
// constants, the builder that turns the filter map into a contact list request,
// and the helper that wraps a list of ids into a multi-id request.

private const val CONTACT_VIEW_TAB_TRANSACTIONS = 1
private const val CONTACT_VIEW_TAB_TRANSACTION_DETAILS = 2
private const val CONTACT_VIEW_TAB_PRODUCT_TRADE = 3
private const val CONTACT_VIEW_TAB_RECEIVED_CHEQUES = 4
private const val CONTACT_VIEW_TAB_PAID_CHEQUES = 5
private const val CONTACT_VIEW_TAB_DRAFTS = 6
private const val CONTACT_VIEW_TAB_OTHER = 7

/**
 * includeHidden is the only request field not read from the map, and it defaults to leaving hidden
 * accounts out.
 */
fun Map<ContactFilter, FilterMutableItem>.getContactRequest(includeHidden: Boolean = false): ContactListRequest {
    // Copies each item's current filter type, value and second value into a FilterItem. The keys
    // become the ContactFilter toString() text, so every lookup below must use that same form.
    val filter =
        mapValues {
            FilterItem(
                it.value.filterType.value,
                it.value.value.value,
                it.value.secondValue.value
            )
        }.mapKeys { it.key.toString() }.toMutableMap()
    // The stored text must match a ContactOrderColumn constant name exactly, or valueOf throws
    // IllegalArgumentException. A missing entry or null value falls back to ID_DESC.
    val order =
        filter[ContactFilter.OrderColumn.toString()]?.value?.let { ContactOrderColumn.valueOf(it) }
            ?: ContactOrderColumn.ID_DESC
    return ContactListRequest(
        groupId = filter.getFilterValue(ContactFilter.GroupId),
        type = filter.getFilterValue(ContactFilter.ContactType),
        balanceType = filter.getFilterValue(ContactFilter.BalanceType),
        includeHiddenAccount = includeHidden,
        search = filter.getFilterValue(ContactFilter.Search),
        groupCode = filter.getFilterValue(ContactFilter.GroupSearch),
        code = filter.getFilterValue(ContactFilter.AccountingCode),
        secondCode = filter.getFilterSecondValue(ContactFilter.AccountingCode),
        codeFilterType = getFilterType(filter, ContactFilter.AccountingCode),
        groupName = filter.getFilterValue(ContactFilter.GroupName),
        groupNameFilterType = getFilterType(filter, ContactFilter.GroupName),
        nickName = filter.getFilterValue(ContactFilter.NickName),
        nickNameFilterType = getFilterType(filter, ContactFilter.NickName),
        companyName = filter.getFilterValue(ContactFilter.Company),
        companyNameFilterType = getFilterType(filter, ContactFilter.Company),
        balance = filter.getFilterValue<Decimal>(ContactFilter.Balance)?.toDecimal(),
        secondBalance = filter.getFilterSecondValue<Decimal>(ContactFilter.Balance)?.toDecimal(),
        balanceFilterType = getFilterType(filter, ContactFilter.Balance),
        province = filter.getFilterValue(ContactFilter.Province),
        provinceFilterType = getFilterType(filter, ContactFilter.Province),
        city = filter.getFilterValue(ContactFilter.City),
        cityFilterType = getFilterType(filter, ContactFilter.City),
        mobile = filter.getFilterValue(ContactFilter.Mobile),
        mobileFilterType = getFilterType(filter, ContactFilter.Mobile),
        phone = filter.getFilterValue(ContactFilter.Phone),
        phoneFilterType = getFilterType(filter, ContactFilter.Phone),
        nationalCode = filter.getFilterValue(ContactFilter.NationalId),
        nationalCodeFilterType = getFilterType(filter, ContactFilter.NationalId),
        economicCode = filter.getFilterValue(ContactFilter.EconomicCode),
        economicCodeFilterType = getFilterType(filter, ContactFilter.EconomicCode),
        registrationCode = filter.getFilterValue(ContactFilter.RegistrationNumber),
        registrationCodeFilterType = getFilterType(filter, ContactFilter.RegistrationNumber),
        orderColumn = order,
    )
}

/**
 * An empty collection yields a request with an empty id list.
 */
fun Collection<Long>.toContactMultiIdRequest(): ContactMultiIdRequest {
    // distinct() drops repeated ids and keeps the first occurrence in its place, so [3, 1, 3]
    // becomes ids 3 and 1 in that order.
    val list = distinct().map { ContactIdRequest(id = it) }.toMutableList()
    return ContactMultiIdRequest(list)
}
