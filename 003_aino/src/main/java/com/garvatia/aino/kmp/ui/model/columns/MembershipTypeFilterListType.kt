/*
 * Maps each business membership type, plus an ALL entry that carries null, to a filter option with
 * a translated title. Each read of titleKey builds a new composable lambda that switches on the
 * wrapped type.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.BusinessMembershipType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.FilterListType
import com.garvatia.aino.kmp.ui.utils.stringResource

enum class MembershipTypeFilterListType(private val type: BusinessMembershipType?) : FilterListType {
    /**
     * ALL wraps no type, so its title comes from the null branch below.
     */
    ALL(null),
    OWNER(BusinessMembershipType.OWNER),
    MANAGER(BusinessMembershipType.MANAGER),
    READONLY(BusinessMembershipType.READONLY),
    STANDARD(BusinessMembershipType.STANDARD),
    ONLY_INVOICE(BusinessMembershipType.ONLY_INVOICE),
    ACCOUNTANTS(BusinessMembershipType.ACCOUNTANTS);

    override val titleKey: @Composable () -> String
        get() = {
            when (type) {
                BusinessMembershipType.OWNER -> stringResource(TextKey.owner)
                BusinessMembershipType.MANAGER -> stringResource(TextKey.manager)
                BusinessMembershipType.READONLY -> stringResource(TextKey.read_only)
                BusinessMembershipType.STANDARD -> stringResource(TextKey.standard)
                BusinessMembershipType.ONLY_INVOICE -> stringResource(TextKey.invoice_only)
                BusinessMembershipType.ACCOUNTANTS -> stringResource(TextKey.accountant)
                null -> stringResource(TextKey.all)
            }
        }
}
