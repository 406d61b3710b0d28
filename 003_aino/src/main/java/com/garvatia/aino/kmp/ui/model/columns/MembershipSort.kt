/*
 * Pairs each sortable membership column with the OrderColumn values for ascending and descending
 * order. Titles come from MembershipColumn, so sort labels match column headers. There are six
 * entries, one per column, and that includes LastActivity, which cannot be filtered. The enum only
 * pairs values; choosing between sortASC and sortDESC happens outside this file.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.MembershipOrderColumn
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.kmp.ui.model.TableSort

/**
 * Each entry must supply both directions, and neither has a default.
 */
enum class MembershipSort(
    override val titleKey: @Composable (() -> String),
    override val sortASC: OrderColumn,
    override val sortDESC: OrderColumn,
) : TableSort {
    Name(
        titleKey = MembershipColumn.Name.titleKey,
        sortASC = MembershipOrderColumn.NAME_ASC,
        sortDESC = MembershipOrderColumn.NAME_DESC,
    ),
    Phone(
        titleKey = MembershipColumn.Phone.titleKey,
        sortASC = MembershipOrderColumn.PHONE_ASC,
        sortDESC = MembershipOrderColumn.PHONE_DESC,
    ),
    Type(
        titleKey = MembershipColumn.Type.titleKey,
        sortASC = MembershipOrderColumn.TYPE_ASC,
        sortDESC = MembershipOrderColumn.TYPE_DESC,
    ),
    Status(
        titleKey = MembershipColumn.Status.titleKey,
        sortASC = MembershipOrderColumn.STATUS_ASC,
        sortDESC = MembershipOrderColumn.STATUS_DESC,
    ),
    /**
     * Invitation order uses INVITATION_ASC and INVITATION_DESC.
     */
    Invitation(
        titleKey = MembershipColumn.Invitation.titleKey,
        sortASC = MembershipOrderColumn.INVITATION_ASC,
        sortDESC = MembershipOrderColumn.INVITATION_DESC,
    ),
    /**
     * LastActivity is sortable even though MembershipFilter has no matching entry.
     */
    LastActivity(
        titleKey = MembershipColumn.LastActivity.titleKey,
        sortASC = MembershipOrderColumn.LAST_ACTIVITY_ASC,
        sortDESC = MembershipOrderColumn.LAST_ACTIVITY_DESC,
    );
}
