/*
 * Lists the groups that dashboard shortcuts are sorted into, each tied to the text key of its
 * heading. The heading text is resolved through stringResource when it is read, so it follows the
 * current language but can only be read from composable code.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource

enum class DashboardShortcutGroup(
    val titleResource: TextKey,
) {
    /**
     * Entries follow declaration order, which sets their ordinal and their place in entries.
     */
    CONTACTS(TextKey.contacts),
    PRODUCTS_AND_SERVICES(TextKey.products_and_services),
    BANKING(TextKey.banking),
    SALES_INCOME(TextKey.sales_income),
    PURCHASES_EXPENSES(TextKey.purchases_expenses),
    ACCOUNTING(TextKey.accounting),
    OTHER(TextKey.other),
    SETTINGS(TextKey.settings),
    REPORTS(TextKey.reports),
    FINANCIAL_REPORTS(TextKey.financial_reports),
    ACCOUNTING_REPORTS(TextKey.accounting_reports),
    CONTACT_REPORTS(TextKey.contact_reports),
    PRODUCT_REPORTS(TextKey.product_reports),
    PURCHASE_SALE_REPORTS(TextKey.purchase_sale_reports),
    OTHER_REPORTS(TextKey.other_reports),
    ;

    @get:Composable
    val title: String
        get() = stringResource(titleResource)
}
