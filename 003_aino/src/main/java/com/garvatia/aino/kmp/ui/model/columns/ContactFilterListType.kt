/*
 * Lists the options of the contact-type list filter, each with a title resolved from a text key
 * when composed.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.FilterListType
import com.garvatia.aino.kmp.ui.utils.stringResource

enum class ContactFilterListType (override val titleKey: @Composable () -> String = {""}) : FilterListType {
    // Declaration order here is the order ContactFilter.ContactType receives through entries.
    ALL(titleKey = { stringResource(TextKey.all) }),
    CUSTOMERS(titleKey = { stringResource(TextKey.customers) }),
    SUPPLIERS(titleKey = { stringResource(TextKey.suppliers) }),
    EMPLOYEES(titleKey = { stringResource(TextKey.employees) });
}
