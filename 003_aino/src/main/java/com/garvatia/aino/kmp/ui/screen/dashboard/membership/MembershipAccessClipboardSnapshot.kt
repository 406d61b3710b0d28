/*
 * Groups a membership's access settings into one value: permission strings, lists keyed by string,
 * start and end times and dates with Boolean flags beside them, edit deadline fields, and default
 * ids paired with names.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.membership

import com.garvatia.aino.kmp.ui.model.SimpleListItem
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalTime

/**
 * As a data class, two snapshots with equal fields compare equal, and copy() can change single
 * fields. Each default id is nullable while its name is not, and the contact group has an id but
 * no name.
 */
internal data class MembershipAccessClipboardSnapshot(
    val permissions: Set<String>,
    val restrictions: Map<String, List<SimpleListItem>>,
    val hourlyRestrictionEnabled: Boolean,
    val accessStartTime: LocalTime,
    val accessEndTime: LocalTime,
    val weekdayRestrictionEnabled: Boolean,
    val selectedAccessWeekdays: List<SimpleListItem>,
    val dateRestrictionEnabled: Boolean,
    val accessStartDate: LocalDate,
    val accessEndDate: LocalDate,
    val editDeadlineUseDefault: Boolean,
    val editDeadlineMinutes: String,
    val defaultBankId: Long?,
    val defaultBankName: String,
    val defaultCashId: Long?,
    val defaultCashName: String,
    val defaultPettyCashId: Long?,
    val defaultPettyCashName: String,
    val defaultProjectId: Long?,
    val defaultProjectName: String,
    val defaultSellerId: Long?,
    val defaultSellerName: String,
    val defaultContactId: Long?,
    val defaultContactName: String,
    val defaultContactGroupId: Long?
)
