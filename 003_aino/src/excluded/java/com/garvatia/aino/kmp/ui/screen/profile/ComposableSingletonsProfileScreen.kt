/*
 * Holds two composable lambdas as shared instances exposed through JvmField. The first draws one
 * list row: a tinted circular badge with a device icon, a localized label, end-aligned secondary
 * text that takes the leftover width, and a trailing caret. Its colors come from both
 * LocalColorScheme and MaterialTheme. Its ColumnScope receiver means it can only be invoked from a
 * column-scoped content slot, while the second lambda just renders ProfileContent.
 */
package com.garvatia.aino.kmp.ui.screen.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Devices
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.platform.phosphorIconsBoldCaretEnd

internal object ComposableSingletonsProfileScreen {

    /**
     * The row fills the parent's bounds minus 15dp on each side; because the weighted text below
     * takes all leftover width, the children sit packed end to end.
     */
    @JvmField
    val lambda1046608513: @Composable ColumnScope.() -> Unit = {
        Row(
            modifier = Modifier.fillMaxSize().padding(horizontal = 15.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            // A 40dp circle centering a 22dp icon leaves a 9dp ring of container color on every
            // side.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .background(LocalColorScheme.current.oliveGreenContainer, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // A null content description marks the icon as decorative, so the label text
                // carries the meaning for accessibility.
                Icon(
                    imageVector = PhosphorIcons.Duotone.Devices,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = LocalColorScheme.current.onOliveGreenContainer,
                )
            }

            Spacer(modifier = Modifier.width(10.dp))

            Text(
                text = stringResource(key = TextKey.active_sessions),
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 14.sp
            )

            Spacer(modifier = Modifier.width(10.dp))

            // Unweighted children are measured first and this text gets the remainder: from the
            // width inside the 15dp padding, 90dp of fixed items (40dp badge, 30dp of spacers,
            // 20dp caret) and the label's own width are removed, and text longer than two lines in
            // that space ends in an ellipsis.
            Text(
                text = "",
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 14.sp,
                letterSpacing = 1f.sp,
                textAlign = TextAlign.End,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )

            Spacer(modifier = Modifier.width(5.dp))

            Icon(
                imageVector = phosphorIconsBoldCaretEnd,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.onSurface,
            )

            Spacer(modifier = Modifier.width(5.dp))
        }
    }

    @JvmField
    val lambda1082499557: @Composable (() -> Unit) = {
        ProfileContent()
    }
}
