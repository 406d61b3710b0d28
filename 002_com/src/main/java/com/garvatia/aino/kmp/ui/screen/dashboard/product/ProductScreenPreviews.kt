/*
 * Builds preview content for the product list screen. The sample preview turns localized labels
 * into one product row and two group rows. It wraps each list in a single-snapshot PagingData
 * flow, collects both as lazy paging items and passes them with a selection list to
 * ProductContent. The file also holds the product table header, which calls HeaderColumnContent
 * for sixteen ProductColumn entries in a fixed order, and a percent label drawn in the theme's
 * onSurfaceVariant color.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.paging.PagingData
import androidx.paging.compose.collectAsLazyPagingItems
import com.garvatia.aino.data.model.GroupItemResponse
import com.garvatia.aino.data.model.ProductItemResponse
import com.garvatia.aino.data.model.ProductType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.model.columns.ProductColumn
import com.garvatia.aino.kmp.ui.utils.stringResource
import io.github.kormium.decimal.Decimal
import kotlinx.coroutines.flow.flowOf

@Composable
private fun ProductScreenPreview() {
}

@Composable
private fun ProductScreenSamplePreview() {
    // Labels come from localized text keys, so the sample rows render in the active language;
    // these values also serve as the remember keys below.
    val sampleProductName = stringResource(TextKey.product)
    val sampleDescription = stringResource(TextKey.description)
    val sampleMainUnit = stringResource(TextKey.primary_unit)
    val sampleSubUnit = stringResource(TextKey.secondary_unit)
    val sampleGroup = stringResource(TextKey.group)
    val sampleWarehouse = stringResource(TextKey.warehouse)
    val sampleTaxUnit = stringResource(TextKey.percent)
    val sampleName = stringResource(TextKey.name)

    // Keyed on every label the row uses, so the sample list is rebuilt only when one of them
    // changes, for example after a locale switch; sampleName is left out because only the group
    // list reads it.
    val productList = remember(
        sampleProductName,
        sampleDescription,
        sampleMainUnit,
        sampleSubUnit,
        sampleGroup,
        sampleWarehouse,
        sampleTaxUnit
    ) {
        // Arguments are positional and must follow the ProductItemResponse constructor order;
        // "12.5" is parsed from text to keep the exact fraction, while whole amounts use
        // Decimal.of.
        mutableListOf(
            ProductItemResponse(
                1L,
                101L,
                123456789L,
                ProductType.PRODUCT,
                sampleProductName,
                "PRD-001",
                "1234567890123",
                sampleDescription,
                sampleMainUnit,
                sampleSubUnit,
                Decimal.parse("12.5"),
                true,
                Decimal.of(50L),
                5,
                Decimal.of(10L),
                true,
                Decimal.of(9L),
                true,
                Decimal.of(8L),
                Decimal.of(150000L),
                sampleDescription,
                Decimal.of(130000L),
                sampleDescription,
                true,
                sampleGroup,
                Decimal.of(100L),
                Decimal.of(12000000L),
                sampleWarehouse,
                Decimal.of(85L),
                "TX-1001",
                sampleTaxUnit,
                12345L,
                false
            )
        )
    }

    // Remembering the flow by list identity keeps the same Flow across recompositions, so
    // collectAsLazyPagingItems does not restart collection; flowOf emits one static PagingData
    // holding every row.
    val productPagingData = remember(productList) { flowOf(PagingData.from(productList)) }

    val productItems = productPagingData.collectAsLazyPagingItems()

    val groupList = remember(
        sampleName
    ) {
        mutableListOf(
            GroupItemResponse(id = 1, name = sampleName),
            GroupItemResponse(id = 2, name = sampleName + " 2")
        )
    }

    // Same single-snapshot pattern as the products; a new flow is made only when groupList is
    // rebuilt.
    val groupPagingData = remember(groupList) { flowOf(PagingData.from(groupList)) }

    val groupItems = groupPagingData.collectAsLazyPagingItems()

    // Observable list seeded with 1L, so the preview opens with one id already selected; changes
    // to it recompose whatever reads it.
    val selectedIds = remember { mutableStateListOf(1L) }

    ProductContent(
        productList = productItems,
        groupList = groupItems,
        selectedIds = selectedIds
    )
}

@Composable
private fun RowScope.ProductColumnsHeader() {
    // Only the Select column passes the extra positional true to HeaderColumnContent.
    HeaderColumnContent(ProductColumn.Select, true)
    HeaderColumnContent(ProductColumn.Order)
    HeaderColumnContent(ProductColumn.Picture)
    HeaderColumnContent(ProductColumn.AccountingCode)
    HeaderColumnContent(ProductColumn.Group)
    HeaderColumnContent(ProductColumn.Name)
    HeaderColumnContent(ProductColumn.ProductCode)
    HeaderColumnContent(ProductColumn.Barcode)
    HeaderColumnContent(ProductColumn.MainUnit)
    HeaderColumnContent(ProductColumn.SubUnit)
    HeaderColumnContent(ProductColumn.SalesPrice)
    HeaderColumnContent(ProductColumn.PurchasePrice)
    HeaderColumnContent(ProductColumn.Amount)
    HeaderColumnContent(ProductColumn.ProductType)
    HeaderColumnContent(ProductColumn.Active)
    // Call order sets the column order; Description is the final cell and the only one flagged
    // isLast.
    HeaderColumnContent(ProductColumn.Description, isLast = true)
}

@Composable
private fun ProductPercentLabel() {
    Text(
        text = stringResource(TextKey.percent_symbol),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium
    )
}
