package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * A small spinner in the top corner of a detail header while its data reloads over the copy
 * already shown; nothing otherwise.
 */
@Composable
fun BoxScope.FloatingDetailLoadingIndicator(isLoading: Boolean) {
    if (isLoading) {
        CircularProgressIndicator(
            modifier = Modifier.align(Alignment.TopEnd).padding(12.dp).size(20.dp),
            strokeWidth = 2.dp
        )
    }
}
