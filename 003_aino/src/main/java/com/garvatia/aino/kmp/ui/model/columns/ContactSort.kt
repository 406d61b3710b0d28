/*
 * Maps each sortable contact field to a header title and to the ascending and descending
 * ContactOrderColumn values for that field. Titles are composable lambdas, so they are resolved
 * only when invoked during composition. Every entry except Id reuses the title lambda of the
 * matching ContactColumn entry, so sort labels follow the column headers.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.ContactOrderColumn
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.TableSort
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * The three constructor properties override TableSort's members. titleKey is a composable lambda
 * rather than a String because stringResource is itself composable and must run inside
 * composition.
 */
enum class ContactSort(
    override val titleKey: @Composable () -> String,
    override val sortASC: OrderColumn,
    override val sortDESC: OrderColumn,
) : TableSort {
    /**
     * Id builds its own title from TextKey.entry_order instead of reusing a ContactColumn title.
     */
    Id(
        titleKey = { stringResource(TextKey.entry_order) },
        sortASC = ContactOrderColumn.ID_ASC,
        sortDESC = ContactOrderColumn.ID_DESC
    ),
    /**
     * Passing ContactColumn.AccountingCode.titleKey shares that same lambda, so the sort label and
     * the column header resolve to one string, and editing that column's title changes this label
     * too.
     */
    AccountingCode(
        titleKey = ContactColumn.AccountingCode.titleKey,
        sortASC = ContactOrderColumn.ACCOUNTING_CODE_ASC,
        sortDESC = ContactOrderColumn.ACCOUNTING_CODE_DESC
    ),
    Group(
        titleKey = ContactColumn.Group.titleKey,
        sortASC = ContactOrderColumn.GROUP_ASC,
        sortDESC = ContactOrderColumn.GROUP_DESC
    ),
    NickName(
        titleKey = ContactColumn.NickName.titleKey,
        sortASC = ContactOrderColumn.NICKNAME_ASC,
        sortDESC = ContactOrderColumn.NICKNAME_DESC
    ),
    Company(
        titleKey = ContactColumn.Company.titleKey,
        sortASC = ContactOrderColumn.COMPANY_ASC,
        sortDESC = ContactOrderColumn.COMPANY_DESC
    ),
    /**
     * Each entry pairs two constants of the same field, such as BALANCE_ASC with BALANCE_DESC, so
     * swapping one of them would make one direction sort a different field.
     */
    Balance(
        titleKey = ContactColumn.Balance.titleKey,
        sortASC = ContactOrderColumn.BALANCE_ASC,
        sortDESC = ContactOrderColumn.BALANCE_DESC
    ),
    Province(
        titleKey = ContactColumn.Province.titleKey,
        sortASC = ContactOrderColumn.PROVINCE_ASC,
        sortDESC = ContactOrderColumn.PROVINCE_DESC
    ),
    City(
        titleKey = ContactColumn.City.titleKey,
        sortASC = ContactOrderColumn.CITY_ASC,
        sortDESC = ContactOrderColumn.CITY_DESC,
    ),
    Mobile(
        titleKey = ContactColumn.Mobile.titleKey,
        sortASC = ContactOrderColumn.MOBILE_ASC,
        sortDESC = ContactOrderColumn.MOBILE_DESC
    ),
    Phone(
        titleKey = ContactColumn.Phone.titleKey,
        sortASC = ContactOrderColumn.PHONE_ASC,
        sortDESC = ContactOrderColumn.PHONE_DESC
    ),
    NationalId(
        titleKey = ContactColumn.NationalId.titleKey,
        sortASC = ContactOrderColumn.NATIONAL_ID_ASC,
        sortDESC = ContactOrderColumn.NATIONAL_ID_DESC
    ),
    EconomicCode(
        titleKey = ContactColumn.EconomicCode.titleKey,
        sortASC = ContactOrderColumn.ECONOMIC_CODE_ASC,
        sortDESC = ContactOrderColumn.ECONOMIC_CODE_DESC
    ),
    /**
     * The semicolon closes the entry list. A new sortable field needs both its ASC and DESC
     * ContactOrderColumn constants, plus a title.
     */
    RegistrationNumber(
        titleKey = ContactColumn.RegistrationNumber.titleKey,
        sortASC = ContactOrderColumn.REGISTRATION_NUMBER_ASC,
        sortDESC = ContactOrderColumn.REGISTRATION_NUMBER_DESC
    );
}
