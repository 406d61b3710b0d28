/*
 * Holds two fixed pieces of composable content for the membership screens. One is a row entry that
 * pairs an eye icon with a localized label about showing and changing user permissions. The other
 * is a small, muted, localized "minute" label.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.membership

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Eye
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource

internal object ComposableSingletonsOperationMembershipScreenKt {
    /**
     * Because this is an extension on RowScope, it can only be called inside a Row, which places
     * the icon, spacer and text side by side.
     */
    @Composable
    fun RowScope.eyeIconShowAndChangeText() {
        // The content description is null, so accessibility services skip the icon and rely on the
        // text next to it.
        Icon(
            imageVector = PhosphorIcons.Regular.Eye,
            modifier = Modifier.size(18.dp),
            contentDescription = null,
        )
        // An 8 dp gap separates the 18 dp icon from its label.
        Spacer(Modifier.size(8.dp))
        Text(text = stringResource(TextKey.show_and_change_user_permissions))
    }

    @Composable
    fun minuteText() {
        // Uses the theme's onSurfaceVariant colour at 12 sp, so the label follows the active
        // colour scheme and stays smaller than the main text.
        Text(
            stringResource(TextKey.minute),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
        )
    }
}
