/*
 * Shows content inside Material 3 pull-to-refresh only on mobile UI platforms and falls back to a
 * plain Box elsewhere, so callers can use one composable on every platform.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.garvatia.aino.kmp.ui.utils.isMobileUiPlatform
import com.garvatia.aino.platform.getPlatform

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlatformPullToRefreshBox(
    modifier: Modifier = Modifier,
    isRefreshing: Boolean,
    onRefresh: () -> Unit,
    enabled: Boolean = true,
    content: @Composable BoxScope.() -> Unit,
) {
    // Both checks must pass; when disabled or on a non-mobile platform, onRefresh is never called
    // and isRefreshing is ignored.
    if (isMobileUiPlatform(getPlatform()) && enabled) {
        PullToRefreshBox(
            isRefreshing = isRefreshing,
            onRefresh = onRefresh,
            modifier = modifier,
            content = content,
        )
    } else {
        // The caller's modifier is applied here too, so the layout is the same in both branches.
        Box(modifier = modifier) {
            content()
        }
    }
}
