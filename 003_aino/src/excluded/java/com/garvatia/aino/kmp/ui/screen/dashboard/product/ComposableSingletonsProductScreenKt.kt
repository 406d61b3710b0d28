/*
 * Supplies composable lambdas for the product screen: an empty body, the header row of the product
 * table, a percent-sign suffix, and a sample block that feeds one product and two groups into
 * ProductContent. Each lambda is created once through composableLambdaInstance and held in an
 * object property for reuse across recompositions. In the sample block, data goes from localized
 * strings into remembered lists. Those lists are wrapped in single-emission paging flows and
 * collected as LazyPagingItems, which is the form ProductContent takes. The selection list is
 * created there as well and starts with the sample product's id.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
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

/**
 * Property names contain backticks and dollar signs, so the naming inspection is suppressed for
 * the whole object.
 */
@Suppress("ObjectPropertyName")
object `ComposableSingletons$ProductScreenKt` {
    /**
     * Emits nothing. It serves where a composable slot must be filled but should stay empty.
     */
    internal val `lambda$-850173153`: @Composable () -> Unit =
        composableLambdaInstance(
            -850173153,
            false,
        ) @Composable {} as @Composable () -> Unit

    /**
     * The lambda receives its RowScope as an ordinary parameter, so with(table) makes it the
     * receiver again for the calls below. The order of the calls fixes the left-to-right order of
     * the header cells. Only the first cell passes isSelected = true, and only the last passes
     * isDummyColumn = true.
     */
    internal val `lambda$1760047412`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            1760047412,
            false,
        ) @Composable { table: RowScope ->
            with(table) {
                HeaderColumnContent(column = ProductColumn.Select, isSelected = true)
                HeaderColumnContent(column = ProductColumn.Order)
                HeaderColumnContent(column = ProductColumn.Picture)
                HeaderColumnContent(column = ProductColumn.AccountingCode)
                HeaderColumnContent(column = ProductColumn.Group)
                HeaderColumnContent(column = ProductColumn.Name)
                HeaderColumnContent(column = ProductColumn.ProductCode)
                HeaderColumnContent(column = ProductColumn.Barcode)
                HeaderColumnContent(column = ProductColumn.MainUnit)
                HeaderColumnContent(column = ProductColumn.SubUnit)
                HeaderColumnContent(column = ProductColumn.SalesPrice)
                HeaderColumnContent(column = ProductColumn.PurchasePrice)
                HeaderColumnContent(column = ProductColumn.Amount)
                HeaderColumnContent(column = ProductColumn.ProductType)
                HeaderColumnContent(column = ProductColumn.Active)
                HeaderColumnContent(column = ProductColumn.Description, isDummyColumn = true)
            }
        } as @Composable RowScope.() -> Unit

    /**
     * Percent symbol text in the surface-variant colour, styled as bodyMedium.
     */
    internal val `lambda$-827029752`: @Composable () -> Unit =
        composableLambdaInstance(
            -827029752,
            false,
        ) @Composable {
            Text(
                text = stringResource(TextKey.percent_symbol),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        } as @Composable () -> Unit

    /**
     * Builds one sample product and two sample groups from localized strings, then renders
     * ProductContent with them.
     */
    internal val `lambda$-433895349`: @Composable () -> Unit =
        composableLambdaInstance(
            -433895349,
            false,
        ) @Composable {
            val sampleName = stringResource(TextKey.product)
            val sampleDescription = stringResource(TextKey.description)
            val sampleMainUnit = stringResource(TextKey.primary_unit)
            val sampleSubUnit = stringResource(TextKey.secondary_unit)
            val sampleGroup = stringResource(TextKey.group)
            val sampleWarehouse = stringResource(TextKey.warehouse)
            val sampleTaxUnit = stringResource(TextKey.percent)
            val groupName = stringResource(TextKey.name)

            // Keyed on the seven strings the product uses, so the sample product is rebuilt only
            // when one of them changes. groupName is left out here because only the group list
            // reads it.
            val sampleData =
                remember(
                    sampleName,
                    sampleDescription,
                    sampleMainUnit,
                    sampleSubUnit,
                    sampleGroup,
                    sampleWarehouse,
                    sampleTaxUnit,
                ) {
                    // Decimal values come from parse for the fractional ratio 12.5 and from of for
                    // whole numbers such as 150000. Several text fields reuse the localized
                    // description string.
                    mutableListOf(
                        ProductItemResponse(
                            id = 1L,
                            serverId = 101L,
                            createAt = 123456789L,
                            productType = ProductType.PRODUCT,
                            name = sampleName,
                            code = "PRD-001",
                            barcode = "1234567890123",
                            description = sampleDescription,
                            mainUnit = sampleMainUnit,
                            subUnit = sampleSubUnit,
                            mainSubRatio = Decimal.parse("12.5"),
                            oneVisitorPrice = true,
                            minimumStock = Decimal.of(50L),
                            priceMark = 5,
                            priceSalesTax = Decimal.of(10L),
                            includesTax = true,
                            purchaseTax = Decimal.of(9L),
                            activity = true,
                            salesTax = Decimal.of(8L),
                            purchasePrice = Decimal.of(150000L),
                            salesPurchasesDistinction = sampleDescription,
                            salePrice = Decimal.of(130000L),
                            priceVisibility = sampleDescription,
                            priceByBarcode = true,
                            group = sampleGroup,
                            principalRatio = Decimal.of(100L),
                            volume = Decimal.of(12000000L),
                            diagnosisIn = sampleWarehouse,
                            minSalePrice = Decimal.of(85L),
                            ins = "TX-1001",
                            taxUnit = sampleTaxUnit,
                            idn = 12345L,
                            serial = false,
                        ),
                    )
                }

            // PagingData.from wraps the fixed list as already-loaded paging data. flowOf emits it
            // once, and collectAsLazyPagingItems turns it into LazyPagingItems for ProductContent.
            val dataFlow = flowOf(PagingData.from(sampleData))
            val products = dataFlow.collectAsLazyPagingItems()

            // Keyed on groupName only. With a name N, the groups are id 1 named "N" and id 2 named
            // "N 2".
            val sampleGroups =
                remember(groupName) {
                    mutableListOf(
                        GroupItemResponse(id = 1L, name = groupName),
                        GroupItemResponse(id = 2L, name = "$groupName 2"),
                    )
                }

            val groupsFlow = flowOf(PagingData.from(sampleGroups))

            // The selection list is remembered without keys, so it keeps any changes across
            // recompositions. It starts with id 1, which matches the sample product's id, so that
            // row begins selected.
            ProductContent(
                products = products,
                groups = groupsFlow.collectAsLazyPagingItems(),
                selectedProductIds = remember { mutableStateListOf(1L) },
            )
        } as @Composable () -> Unit
}
