package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garvatia.aino.kmp.ui.model.ListViewType

// Link text of a table cell: boxed with the given alignment in TABLE view, padded directly otherwise.
@Composable
private fun rowColumnLinkContentText(
    listViewType: ListViewType,
    alignment: Alignment,
    linkModifier: Modifier,
    text: String?,
    color: Color,
    textAlign: TextAlign
) {
    // Only TABLE wraps the text in a full-width Box so contentAlignment can place it. Other views
    // ignore alignment and rely on textAlign. TABLE_VERTICAL also skips fillMaxWidth, so its text
    // sizes to its content.
    if (listViewType == ListViewType.TABLE)
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(5.dp),
            contentAlignment = alignment
        ) {
            // linkModifier is applied to the Text alone, not the Box, so it covers the text bounds
            // inside the padding. Null text renders empty.
            Text(
                text = text ?: "",
                modifier = linkModifier,
                color = color,
                fontSize = 14.sp,
                textAlign = textAlign,
                overflow = TextOverflow.Ellipsis
            )
        } else Text(
        text = text ?: "",
        modifier = Modifier.then(
            if (listViewType == ListViewType.TABLE_VERTICAL)
                Modifier.padding(5.dp)
            else
                Modifier
                    .fillMaxWidth()
                    .padding(5.dp)
        ).then(linkModifier),
        color = color,
        fontSize = 14.sp,
        textAlign = textAlign,
        overflow = TextOverflow.Ellipsis
    )
}
