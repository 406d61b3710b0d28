/*
 * Describes each filter a contact list can offer: its title, whether it is shown, what input it
 * takes and the limits on that input. Each entry passes only what differs from the constructor
 * defaults, which are no options, visible, type NONE, length 100, number limit zero and no
 * digit-only rule. List filters take their options from other enums, and most field filters reuse
 * the title lambda of the matching ContactColumn entry so both show the same label.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterListType
import com.garvatia.aino.kmp.ui.utils.stringResource
import io.github.kormium.decimal.Decimal

/**
 * Enum entries are single shared instances, so the MutableList in list lives for the whole process
 * and any change to it is seen by every reader of that entry.
 */
enum class ContactFilter(
    override val titleKey: @Composable () -> String,
    override val list: MutableList<FilterListType> = mutableListOf(),
    override val visibility: Boolean = true,
    override val filterType: FilterFiledType = FilterFiledType.NONE,
    override val maxLength: Int = 100,
    override val maxNumberValue: Decimal = Decimal.ZERO,
    override val textDigitsOnly: Boolean = false
) : Filter {
    /**
     * These four entries are hidden and keep the default NONE type with an empty option list.
     */
    OrderColumn(titleKey = { "" }, visibility = false),
    GroupId(titleKey = { "" }, visibility = false),
    Search(titleKey = { "" }, visibility = false),
    GroupSearch(titleKey = { "" }, visibility = false),
    /**
     * toMutableList builds a new list holding every ContactFilterListType entry in declaration
     * order.
     */
    ContactType(
        titleKey = { stringResource(TextKey.contact_type) },
        list = ContactFilterListType.entries.toMutableList(),
        filterType = FilterFiledType.LIST
    ),
    BalanceType(
        titleKey = { stringResource(TextKey.remaining) },
        list = BalanceFilterListType.entries.toMutableList(),
        filterType = FilterFiledType.LIST
    ),
    /**
     * The two limits agree: six digits allow at most 999999, which equals maxNumberValue.
     */
    AccountingCode(
        titleKey = ContactColumn.AccountingCode.titleKey,
        filterType = FilterFiledType.NUMBER,
        maxLength = 6,
        maxNumberValue = Decimal.of(999999L)
    ),
    GroupName(
        titleKey = ContactColumn.Group.titleKey,
        filterType = FilterFiledType.TEXT,
        maxLength = 40
    ),
    NickName(
        titleKey = ContactColumn.NickName.titleKey,
        filterType = FilterFiledType.TEXT
    ),
    Company(
        titleKey = ContactColumn.Company.titleKey,
        filterType = FilterFiledType.TEXT
    ),
    Balance(
        titleKey = ContactColumn.Balance.titleKey,
        filterType = FilterFiledType.PRICE
    ),
    Province(
        titleKey = ContactColumn.Province.titleKey,
        filterType = FilterFiledType.TEXT,
        maxLength = 50
    ),
    City(
        titleKey = ContactColumn.City.titleKey,
        filterType = FilterFiledType.TEXT,
        maxLength = 50
    ),
    /**
     * Mobile and Phone are flagged digits-only and capped at 15 characters.
     */
    Mobile(
        titleKey = ContactColumn.Mobile.titleKey,
        filterType = FilterFiledType.TEXT,
        maxLength = 15,
        textDigitsOnly = true
    ),
    Phone(
        titleKey = ContactColumn.Phone.titleKey,
        filterType = FilterFiledType.TEXT,
        maxLength = 15,
        textDigitsOnly = true
    ),
    NationalId(
        titleKey = ContactColumn.NationalId.titleKey,
        filterType = FilterFiledType.TEXT,
        maxLength = 20
    ),
    EconomicCode(
        titleKey = ContactColumn.EconomicCode.titleKey,
        filterType = FilterFiledType.TEXT,
        maxLength = 20
    ),
    RegistrationNumber(
        titleKey = ContactColumn.RegistrationNumber.titleKey,
        filterType = FilterFiledType.TEXT,
        maxLength = 20
    ),
}
