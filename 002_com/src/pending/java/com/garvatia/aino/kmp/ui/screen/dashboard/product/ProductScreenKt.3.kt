package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.garvatia.aino.data.model.ProductItemResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.utils.stringResource

// Sales price block: a label above the formatted price, aligned to the end.
@Composable
private fun ProductSelectionSalePrice(modifier: Modifier = Modifier, item: ProductItemResponse) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.End
    ) {
        // The label stays on one line and shrinks from 11sp down to 8sp, so it stays a step
        // smaller than the price.
        BasicText(
            text = stringResource(TextKey.sales_price),
            style = MaterialTheme.typography.bodySmall.copy(
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            ),
            maxLines = 1,
            autoSize = TextAutoSize.StepBased(
                minFontSize = 8.sp,
                maxFontSize = 11.sp
            )
        )
        // Alignment.End on the Column only places this text's box. TextAlign.End also right-aligns
        // each wrapped line. The price may take two lines, and the font shrinks from 12sp down to
        // 8sp until the text fits.
        BasicText(
            text = item.salesPrice.formatCurrency(showSymbol = true),
            style = MaterialTheme.typography.bodySmall.copy(
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.End,
            ),
            maxLines = 2,
            autoSize = TextAutoSize.StepBased(
                minFontSize = 8.sp,
                maxFontSize = 12.sp
            )
        )
    }
}
