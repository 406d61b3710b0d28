package com.garvatia.aino.kmp.ui.screen.dashboard.membership

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import com.garvatia.aino.data.model.BusinessInvite
import com.garvatia.aino.data.model.BusinessMembershipType
import com.garvatia.aino.data.model.MembershipItemResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.ListItemInfoSegment
import com.garvatia.aino.kmp.ui.component.MyBox
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import com.garvatia.aino.kmp.ui.utils.stringResource

fun MembershipItemResponse.canBeManagedBy(
    canManagePrivilegedUsers: Boolean,
    currentMembershipId: Long,
): Boolean {
    // The owner check must come first, because not even a privileged manager may manage the owner.
    if (type == BusinessMembershipType.OWNER) return false
    // Privileged managers may manage every non-owner membership, including their own.
    if (canManagePrivilegedUsers) return true
    // Without the privilege, users cannot manage their own membership, and (below) cannot manage
    // managers.
    if (id == currentMembershipId) return false
    return type != BusinessMembershipType.MANAGER
}

@Composable
fun MembershipListItem(
    item: MembershipItemResponse,
    canManage: Boolean = true,
    onEditClick: (MembershipItemResponse) -> Unit = {},
    onDeleteClick: (MembershipItemResponse) -> Unit = {},
) {
    // Opened by a long click, and kept across recompositions.
    val showMenu = remember { mutableStateOf(false) }
    val canEdit = canManage
    // Owner rows never show the active or invitation status segments.
    val showStatusSegments = item.type != BusinessMembershipType.OWNER
    val displayPhone = item.displayPhone()
    MyBox(
        modifier = Modifier.fillMaxWidth(),
    ) {
        // On mobile the name leads and the phone follows. On wider layouts the username and email
        // are shown instead.
        MyListItem(
            title = if (isMobile) item.name else item.username,
            subtitle = if (isMobile) displayPhone else item.email,
            subtext = if (isMobile) item.email else item.username.unGuid(),
            showMoreIcon = canEdit,
            onClick = if (canEdit) { { onEditClick(item) } } else null,
            onLongClick = if (canEdit) { { showMenu.value = true } } else null,
            trailing = {
                ListItemPopupMenu(
                    showLabel = {
                        item.type == BusinessMembershipType.OWNER ||
                                item.type == BusinessMembershipType.MANAGER
                    },
                    label = { },
                    editLabel = { ": " }
                ) {
                    // Edit and delete are offered only when the item is manageable. Otherwise the
                    // popup has no menu entries.
                    if (canEdit) {
                        ListItemMenuEditItem(
                            onClick = { onEditClick(item) }
                        )
                        ListItemMenuDeleteItem(
                            onClick = { onDeleteClick(item) }
                        )
                    }
                }
            },
            bodySegments = listOfNotNull(
                ListItemInfoSegment(
                    text = listOfNotNull(
                        businessMembershipTypeName(item.type),
                        item.positionName.takeIf { it.isNotBlank() },
                    ).joinToString(" - ")
                ).takeIf { item.type.isNotNone }
            ),
            labelSegments = if (showStatusSegments) {
                listOf(
                    enabledStatusSegment(item.isEnable),
                    invitationStatusSegment(item.invite),
                )
            } else {
                emptyList()
            },
            modifier = Modifier.clip(MaterialTheme.shapes.medium)
        )
    }
}

private fun MembershipItemResponse.displayPhone(): String {
    val normalizedCountryCode = countryCode.trim().removePrefix("+")
    val normalizedPhone = phone.trim().removePrefix("+")
    // A blank phone returns an empty string with no isolate marks, so the subtitle stays empty.
    if (normalizedPhone.isBlank()) return ""
    // With no country code, the number is shown as given, with no leading "+".
    val phoneText = if (normalizedCountryCode.isBlank()) {
        normalizedPhone
    } else {
        // The country code is stripped from the start of the number so it is not shown twice. For
        // example, countryCode "+98" and phone "+989121234567" give "+98 9121234567".
        val nationalPhone = normalizedPhone.removePrefix(normalizedCountryCode)
        "+$normalizedCountryCode $nationalPhone"
    }

    // Left-to-right isolate marks keep the number readable inside right-to-left text
    return "\u2066$phoneText\u2069"
}

@Composable
private fun businessMembershipTypeName(type: BusinessMembershipType): String = when (type) {
    BusinessMembershipType.OWNER -> stringResource(TextKey.owner)
    BusinessMembershipType.MANAGER -> stringResource(TextKey.manager)
    BusinessMembershipType.READONLY -> stringResource(TextKey.read_only)
    BusinessMembershipType.STANDARD -> stringResource(TextKey.standard)
    BusinessMembershipType.ONLY_INVOICE -> stringResource(TextKey.invoice_only)
    BusinessMembershipType.ACCOUNTANTS -> stringResource(TextKey.accountant)
}

@Composable
private fun businessInviteName(invite: BusinessInvite): String = when (invite) {
    BusinessInvite.INVITED -> stringResource(TextKey.pending_invitation)
    BusinessInvite.ACCEPTED -> stringResource(TextKey.accepted)
    BusinessInvite.REJECTED -> stringResource(TextKey.rejected)
}

@Composable
private fun enabledStatusSegment(isEnabled: Boolean): ListItemInfoSegment {
    val colors = LocalColorScheme.current
    return if (isEnabled) {
        ListItemInfoSegment(
            text = stringResource(TextKey.active),
            textColor = colors.onOliveGreenContainer,
            containerColor = colors.oliveGreenContainer,
        )
    } else {
        ListItemInfoSegment(
            text = stringResource(TextKey.inactive),
            textColor = colors.onRosewoodContainer,
            containerColor = colors.rosewoodContainer,
        )
    }
}

@Composable
private fun invitationStatusSegment(invite: BusinessInvite): ListItemInfoSegment {
    val colors = LocalColorScheme.current
    // Each invite state has its own colours: navy for pending, olive for accepted, rosewood for
    // rejected.
    return when (invite) {
        BusinessInvite.INVITED -> ListItemInfoSegment(
            text = businessInviteName(invite),
            textColor = colors.onNavyBlueContainer,
            containerColor = colors.navyBlueContainer,
        )
        BusinessInvite.ACCEPTED -> ListItemInfoSegment(
            text = businessInviteName(invite),
            textColor = colors.onOliveGreenContainer,
            containerColor = colors.oliveGreenContainer,
        )
        BusinessInvite.REJECTED -> ListItemInfoSegment(
            text = businessInviteName(invite),
            textColor = colors.onRosewoodContainer,
            containerColor = colors.rosewoodContainer,
        )
    }
}
