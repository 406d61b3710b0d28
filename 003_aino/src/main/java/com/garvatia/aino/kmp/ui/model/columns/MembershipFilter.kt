/*
 * Lists the membership fields that can be filtered, reusing the column title lambdas for labels.
 * Name and Phone are free-text filters with their own length caps. Type, Status and Invitation are
 * pick-lists built from the entries of their list enums. LastActivity has a column and a sort but
 * no filter.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterListType

/**
 * The list default is evaluated for each entry that omits it, so the text filters do not share one
 * mutable list. Entries without maxLength get 100.
 */
enum class MembershipFilter(
    override val titleKey: @Composable (() -> String),
    override val list: MutableList<FilterListType> = mutableListOf<FilterListType>(),
    override val visibility: Boolean = true,
    override val filterType: FilterFiledType = FilterFiledType.NONE,
    override val maxLength: Int = 100,
) : Filter {
    /**
     * Text input for names is capped at 150 characters.
     */
    Name(
        titleKey = MembershipColumn.Name.titleKey,
        filterType = FilterFiledType.TEXT,
        maxLength = 150
    ),
    /**
     * Phone text input is capped at 50 characters.
     */
    Phone(
        titleKey = MembershipColumn.Phone.titleKey,
        filterType = FilterFiledType.TEXT,
        maxLength = 50
    ),
    Type(
        titleKey = MembershipColumn.Type.titleKey,
        list = MembershipTypeFilterListType.entries.toMutableList(),
        filterType = FilterFiledType.LIST
    ),
    /**
     * Entries are copied in declaration order, so ALL is the first choice offered.
     */
    Status(
        titleKey = MembershipColumn.Status.titleKey,
        list = MembershipStatusFilterListType.entries.toMutableList(),
        filterType = FilterFiledType.LIST
    ),
    Invitation(
        titleKey = MembershipColumn.Invitation.titleKey,
        list = MembershipInvitationFilterListType.entries.toMutableList(),
        filterType = FilterFiledType.LIST
    )
}
