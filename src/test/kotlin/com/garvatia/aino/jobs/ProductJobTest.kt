/*
 * Tests products end to end through ProductViewModel and the screens built on it. Some tests call
 * the view model and read its state back with awaitSuccess or awaitState, or load the first page
 * of a paging flow with setupFirstPage. Others draw Compose screens off screen and act on their
 * semantics nodes by clicks and SetText actions, as a user would. Drawing and paging settle
 * asynchronously, so screen checks wait on a condition through await before asserting. Exported
 * workbooks and printed PDFs are opened with Apache POI and PDFBox so their sheets, columns and
 * text can be checked.
 */
package com.garvatia.aino.jobs

import com.garvatia.aino.Program
import com.garvatia.aino.awaitState
import com.garvatia.aino.awaitSuccess
import com.garvatia.aino.data.model.AddInvoiceRequest
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.data.model.OperationDocumentRequest
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.data.model.ProductBulkPriceChangeType
import com.garvatia.aino.data.model.ProductBulkPriceMode
import com.garvatia.aino.data.model.ProductBulkPriceTargetRequest
import com.garvatia.aino.data.model.ProductBulkPriceTargetType
import com.garvatia.aino.data.model.ProductBulkPriceUpdateRequest
import com.garvatia.aino.data.model.ProductIdRequest
import com.garvatia.aino.data.model.ProductMultiIdRequest
import com.garvatia.aino.data.model.ProductOperationRequest
import com.garvatia.aino.data.model.ProductType
import com.garvatia.aino.data.model.State
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper
import com.garvatia.aino.kmp.data.model.ProductOperationPayload
import com.garvatia.aino.kmp.ui.model.columns.ProductFilter
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.ui.screen.dashboard.product.ProductViewScreen
import com.garvatia.aino.kmp.ui.viewmodel.ContactViewModel
import com.garvatia.aino.kmp.ui.viewmodel.DocumentViewModel
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ProductPriceViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ProductViewModel
import com.garvatia.aino.stub.server.jsonOf
import com.garvatia.aino.stub.server.shaped
import io.github.kormium.decimal.Decimal
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.text.AnnotatedString
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.screen.dashboard.product.OperationProductContent
import com.garvatia.aino.kmp.ui.screen.dashboard.product.ProductScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.product.ProductViewScreen
import androidx.navigation.compose.rememberNavController
import com.garvatia.aino.kmp.ui.utils.getString
import androidx.compose.material3.Text
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.paging.compose.collectAsLazyPagingItems
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.component.snackbar.internal.StackedSnackbarData
import com.garvatia.aino.kmp.ui.screen.dashboard.product.OperationProductScreen
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue

/** Products, as the product form and list drive ProductViewModel. */
class ProductJobTest {
    @Test
    fun productIsAddedReadBackEditedAndDeleted() {
        Program.business
        val products = Program.get<ProductViewModel>()
        // The JSON keys are turned into the request by shaped; the price is sent as the integer
        // 120.
        val request = shaped<ProductOperationRequest>(jsonOf("type" to "PRODUCT", "name" to "Tea", "sales_price" to 120, "main_unit" to "box"))
        // addProduct returns the new product, and its id is nullable, hence the !!.
        val id = awaitSuccess({ products.addProductData.value }) { products.addProduct(ProductOperationPayload(request)) }!!.id!!
        val read = awaitSuccess({ products.productDetailData.value }) { products.getProductDetail(id) }!!
        // The integer price comes back as a Decimal, so it is compared to Decimal.of(120).
        assertEquals("Tea" to Decimal.of(120), read.name to read.salesPrice)
        // Sends the read detail back with productId set and only the name changed, so every other
        // field keeps its stored value.
        awaitSuccess({ products.editProductData.value }) { products.editProduct(ProductOperationPayload(read.copy(productId = id, name = "Green tea"))) }
        // Reads the change through getProductItem, a different read path from the detail read
        // above.
        assertEquals("Green tea", awaitSuccess({ products.productItemData.value }) { products.getProductItem(id) }!!.name)
        awaitSuccess({ products.deleteProductData.value }) { products.deleteProduct(ProductMultiIdRequest(listOf(ProductIdRequest(id)))) }
        // After the delete, the same detail read must end in Error.
        assertIs<State.Error>(awaitState({ products.productDetailData.value }) { products.getProductDetail(id) })
    }

    /** A product saved from its form says so, as a saved group does (the edit form: it offers no tour, which this Java 17 build can't draw). */
    @Test
    fun aSavedProductIsConfirmedInAMessage() {
        Program.business
        val products = Program.get<ProductViewModel>()
        val request = shaped<ProductOperationRequest>(jsonOf("type" to "PRODUCT", "name" to "Ink"))
        val id = awaitSuccess({ products.addProductData.value }) { products.addProduct(ProductOperationPayload(request)) }!!.id!!
        // LocalSnackBarHostState.current can only be read inside a composition, so the content
        // lambda stores it here for the check after drawing.
        lateinit var snacks: StackedSnakbarHostState
        val form = offScreen(1000, 1000) { snacks = LocalSnackBarHostState.current; OperationProductScreen(productId = id, viewModel = products) }
        // The first draw runs the composition that assigns snacks; reading snacks before it would
        // throw an uninitialized-property exception.
        form.draw()
        // The edit runs on the same view model the form was given, so the form observes its
        // editProductData.
        awaitSuccess({ products.editProductData.value }) { products.editProduct(ProductOperationPayload(request.copy(productId = id))) }
        // as? skips snackbars of other kinds; a Normal one must carry the product-updated text as
        // its title.
        assertTrue(form.await { snacks.currentSnackbarData.any { (it as? StackedSnackbarData.Normal)?.title == getString(TextKey.product_updated) } })
        form.close()
    }

    @Test
    fun pricesAreChangedInBulkOnTheChosenPrice() {
        Program.business
        val products = Program.get<ProductViewModel>()
        val request = shaped<ProductOperationRequest>(jsonOf("type" to "PRODUCT", "name" to "Cup", "sales_price" to 120, "purchase_price" to 100))
        val id = awaitSuccess({ products.addProductData.value }) { products.addProduct(ProductOperationPayload(request)) }!!.id!!
        // Runs one bulk update on this product alone and waits for its state.
        fun update(target: ProductBulkPriceTargetType, mode: ProductBulkPriceMode, value: Int, change: ProductBulkPriceChangeType) =
            awaitSuccess({ products.productBulkPriceUpdateData.value }) {
                products.updateProductPrices(ProductBulkPriceUpdateRequest(listOf(id), ProductBulkPriceTargetRequest(target), mode, Decimal.of(value), change))
            }
        update(ProductBulkPriceTargetType.SALES_PRICE, ProductBulkPriceMode.PERCENTAGE, 10, ProductBulkPriceChangeType.DECREASE)
        update(ProductBulkPriceTargetType.PURCHASE_PRICE, ProductBulkPriceMode.AMOUNT, 5, ProductBulkPriceChangeType.INCREASE)
        val read = awaitSuccess({ products.productDetailData.value }) { products.getProductDetail(id) }!!
        // Each update touches only its target: 120 less 10% is 108, and 100 plus an amount of 5 is
        // 105.
        assertEquals(Decimal.of(108) to Decimal.of(105), read.salesPrice to read.purchasePrice)
    }

    @Test
    fun aPriceListTargetChangesThatListsPriceOfTheProduct() {
        Program.business
        val products = Program.get<ProductViewModel>()
        val prices = Program.get<ProductPriceViewModel>()
        // The price list's id is used twice: in the product's price_list entry and as the bulk
        // target.
        val list = awaitSuccess({ prices.addProductPriceData.value }) { prices.addProductPrice("Wholesale") }!!.id!!
        val request = shaped<ProductOperationRequest>(
            jsonOf("type" to "PRODUCT", "name" to "Rice", "sales_price" to 275000, "price_list" to listOf(jsonOf("id" to list, "price" to 230000))),
        )
        val id = awaitSuccess({ products.addProductData.value }) { products.addProduct(ProductOperationPayload(request)) }!!.id!!
        awaitSuccess({ products.productBulkPriceUpdateData.value }) {
            products.updateProductPrices(
                ProductBulkPriceUpdateRequest(
                    listOf(id), ProductBulkPriceTargetRequest(ProductBulkPriceTargetType.PRICE_LIST, list),
                    ProductBulkPriceMode.PERCENTAGE, Decimal.of(10), ProductBulkPriceChangeType.INCREASE,
                ),
            )
        }
        val read = awaitSuccess({ products.productDetailData.value }) { products.getProductDetail(id) }!!
        // 230000 plus 10% is 253000. The sales price keeps 275000 because only the list's price
        // was targeted.
        assertEquals(Decimal.of(275000) to Decimal.of(253000), read.salesPrice to read.priceList.single { it.id == list }.price)
    }

    @Test
    fun newProductsTakeTheNextAccountingCode() {
        Program.business
        val products = Program.get<ProductViewModel>()
        fun add(name: String) = awaitSuccess({ products.addProductData.value }) {
            products.addProduct(ProductOperationPayload(shaped<ProductOperationRequest>(jsonOf("type" to "PRODUCT", "name" to name))))
        }!!.id!!
        fun code(id: Long) = awaitSuccess({ products.productItemData.value }) { products.getProductItem(id) }!!.accountingCode
        val first = code(add("Salt"))
        // Codes are positive and are handed out in sequence, so the next product added here gets
        // first + 1.
        assertTrue(first > 0)
        assertEquals(first + 1, code(add("Pepper")))
    }

    @Test
    fun listFiltersKeepTheRowsTheyMatch() {
        Program.business
        val products = Program.get<ProductViewModel>()
        for ((name, price) in listOf("Blue Pen" to 50000, "Red Pen" to 20000, "Notebook A5" to 120000)) {
            awaitSuccess({ products.addProductData.value }) {
                products.addProduct(ProductOperationPayload(shaped<ProductOperationRequest>(jsonOf("type" to "PRODUCT", "name" to name, "sales_price" to price))))
            }
        }
        // Both filters apply together. "pen" keeps Blue Pen and Red Pen, the name check evidently
        // ignoring case; GREATER_THAN 30000 then drops Red Pen at 20000, leaving Blue Pen.
        val filtered = Program.get<ProductViewModel>().apply {
            filterConfigs[ProductFilter.Name]!!.value.value = "pen"
            filterConfigs[ProductFilter.SalePrice]!!.apply { filterType.value = FilterType.GREATER_THAN; value.value = "30000" }
        }
        assertEquals(listOf("Blue Pen"), setupFirstPage(filtered.productDataPaging).map { it.name })
    }

    /** The list's "#" reads 1 … n down the rows after a filter narrows the list and is cleared again (it read 3, 4, 5). */
    @Test
    fun listRowsAreNumberedFromOneAfterAFilter() {
        Program.business
        val products = Program.get<ProductViewModel>()
        for (name in listOf("Numbered mug", "Numbered jug", "Numbered cup")) {
            awaitSuccess({ products.addProductData.value }) { products.addProduct(ProductOperationPayload(shaped<ProductOperationRequest>(jsonOf("type" to "PRODUCT", "name" to name)))) }
        }
        // Keeps the name filter's value state so the test can narrow the filter and then widen it
        // again.
        val name = products.filterConfigs[ProductFilter.Name]!!.value.apply { value = "Numbered" }
        val list = offScreen(1000, 1000) {
            val items = products.productDataPaging.collectAsLazyPagingItems()
            // peek reads a row without asking paging to load more, and the index is the key for
            // slots not yet loaded. Each row draws its index plus one, so the shown numbers are
            // what is checked.
            Table(list = items, key = { index -> items.peek(index)?.id ?: index }, listViewType = ListViewType.TABLE, tableRow = { index, item -> Text("${index + 1} ${item.name}") })
        }
        // Rows are matched by their "Numbered" text and sorted by their top edge, so the list is
        // read in on-screen order.
        fun rows() = list.nodes().filter { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { "Numbered" in it.text } }
            .sortedBy { it.boundsInRoot.top }.map { it.config[SemanticsProperties.Text].single().text }
        val all = listOf("1 Numbered cup", "2 Numbered jug", "3 Numbered mug")
        assertTrue(list.await { rows() == all })
        name.value = "Numbered mug"
        assertTrue(list.await { rows() == listOf("1 Numbered mug") })
        name.value = "Numbered"
        // This wait is not asserted, so if the rows never settle, the assertEquals below reports
        // the rows actually drawn.
        list.await { rows().size == 3 }
        assertEquals(all, rows())
    }

    /** The table's header box on Products and services ticks every loaded row and clears them, and shows all / some / none. */
    @Test
    fun theTablesHeaderBoxTicksEveryProductAndClearsThem() {
        Program.business
        val products = Program.get<ProductViewModel>()
        for (name in listOf("Boxed mug", "Boxed jug")) awaitSuccess({ products.addProductData.value }) {
            products.addProduct(ProductOperationPayload(shaped<ProductOperationRequest>(jsonOf("type" to "PRODUCT", "name" to name))))
        }
        // The screen is given the same view model the products were added through.
        val screen = offScreen(1600, 1000) { ProductScreen(viewModel = products, businessNavController = rememberNavController()) }
        assertTrue(screen.await { all("Boxed mug").isNotEmpty() && all("Boxed jug").isNotEmpty() })
        // The header box stands above the rows' boxes.
        fun boxes() = screen.nodes().filter { SemanticsProperties.ToggleableState in it.config }.sortedBy { it.boundsInRoot.top }
        // A set, so {On} means every box, header included, is ticked.
        fun states() = boxes().map { it.config[SemanticsProperties.ToggleableState] }.toSet()
        screen.click(boxes().first())
        assertEquals(setOf(ToggleableState.On), states())
        screen.click(boxes()[1])
        // With one row cleared, the header shows the mixed state.
        assertEquals(ToggleableState.Indeterminate, boxes().first().config[SemanticsProperties.ToggleableState])
        screen.click(boxes().first())
        screen.click(boxes().first())
        // Two header clicks from the mixed state must leave every box Off.
        assertEquals(setOf(ToggleableState.Off), states())
    }

    /** The list's ⋮ Delete deletes every ticked product and keeps the others, its question naming their count (it deleted the first ticked alone). */
    @Test
    fun deleteDeletesEveryTickedProduct() {
        Program.business
        val products = Program.get<ProductViewModel>()
        for (name in listOf("Binned mug", "Binned jug", "Binned cup")) awaitSuccess({ products.addProductData.value }) {
            products.addProduct(ProductOperationPayload(shaped<ProductOperationRequest>(jsonOf("type" to "PRODUCT", "name" to name))))
        }
        // The name filter leaves only the three Binned products, so the ticked rows and the count
        // are not affected by other products in the shared data.
        products.filterConfigs[ProductFilter.Name]!!.value.value = "Binned"
        val screen = offScreen(1600, 1000) { ProductScreen(viewModel = products, businessNavController = rememberNavController()) }
        assertTrue(screen.await { all("Binned cup").isNotEmpty() })
        for (name in listOf("Binned mug", "Binned jug")) {
            val row = screen.all(name).first().boundsInRoot
            // A row's checkbox is the toggleable node whose vertical centre lies within that row's
            // text bounds.
            screen.click(screen.nodes().single { SemanticsProperties.ToggleableState in it.config && it.boundsInRoot.center.y in row.top..row.bottom })
        }
        // The ⋮ stands rightmost in the top bar.
        val buttons = screen.nodes().filter { SemanticsActions.OnClick in it.config }
        // Clickable nodes whose top is within 20 px of the topmost one make up the top bar.
        screen.click(buttons.filter { it.boundsInRoot.top < buttons.minOf { b -> b.boundsInRoot.top } + 20f }.maxBy { it.boundsInRoot.right })
        assertTrue(screen.await { all(getString(TextKey.delete)).isNotEmpty() })
        screen.click(screen.all(getString(TextKey.delete)).first())
        // The expected question is built from the same text keys with a count of 2, the number of
        // ticked products.
        val question = getString(TextKey.confirm_delete_item, getString(TextKey.value_value_items, 2, getString(TextKey.product_service)))
        assertTrue(screen.await { all(question).isNotEmpty() })
        // The question's own button: the menu's entry stays drawn under it.
        screen.click(screen.all(getString(TextKey.delete)).single { it.config.getOrNull(SemanticsProperties.Role) == Role.Button })
        val title = getString(TextKey.delete) + " " + getString(TextKey.product_service)
        // The dialog title disappears and only the unticked product remains.
        assertTrue(screen.await { all(title).isEmpty() && all("Binned mug").isEmpty() && all("Binned jug").isEmpty() && all("Binned cup").isNotEmpty() })
        screen.close()
    }

    @Test
    fun productViewShowsItsStockAndEachMovement() {
        Program.business
        val products = Program.get<ProductViewModel>()
        val request = shaped<ProductOperationRequest>(jsonOf("type" to "PRODUCT", "name" to "Ink", "sales_price" to 50, "purchase_price" to 30))
        val id = awaitSuccess({ products.addProductData.value }) { products.addProduct(ProductOperationPayload(request)) }!!.id!!
        val invoices = Program.get<InvoiceViewModel>()
        // A purchase of 10 at 30 and a sale of 3 at 50 leave 10 − 3 = 7 in stock.
        for ((type, amount, price) in listOf(Triple("PURCHASE", 10, 30), Triple("SALE", 3, 50))) {
            val row = jsonOf("product_id" to id, "amount" to amount, "unit_price" to price, "unit_type" to "MAIN", "total_price" to amount * price)
            awaitSuccess({ invoices.addInvoiceData.value }) {
                invoices.addInvoice(shaped<AddInvoiceRequest>(jsonOf("invoice_type" to type, "contact_id" to Books.contact, "product_list" to listOf(row))))
            }
        }
        assertEquals(Decimal.of(7), awaitSuccess({ products.productDetailData.value }) { products.getProductDetail(id) }!!.inventory)
        val view = Program.get<ProductViewModel>().apply { transactionProductId.value = id }
        // transactionProductId selects the product whose movements and contacts the view's paging
        // flows load.
        val rows = setupFirstPage(view.productTransactionDataPaging).map { listOf(it.inputAmount, it.outputAmount, it.balance, it.mainUnitPrice) }
        // Each value goes through toString to Int so that only the numbers are compared, whatever
        // their types. The set ignores row order: purchase 10 in, balance 10; sale 3 out, balance
        // 7.
        assertEquals(setOf(listOf(10, 0, 10, 30), listOf(0, 3, 7, 50)), rows.map { row -> row.map { it.toString().toInt() } }.toSet())
        // single fails unless exactly one contact row (Books.contact) is listed.
        assertTrue(setupFirstPage(view.productCustomerVendorDataPaging).single().accountingCode > 0)
    }

    @Test
    fun productIsPinnedAndHiddenFromTheListUnlessHiddenOnesAreShown() {
        Program.business
        val products = Program.get<ProductViewModel>()
        fun add(name: String) = awaitSuccess({ products.addProductData.value }) {
            products.addProduct(ProductOperationPayload(shaped<ProductOperationRequest>(jsonOf("type" to "PRODUCT", "name" to name))))
        }!!.id!!
        val pinned = add("Spoon")
        val hidden = add("Fork")
        awaitSuccess({ products.pinProductData.value }) { products.pinProduct(pinned) }
        awaitSuccess({ products.hideProductData.value }) { products.hideProduct(hidden) }
        // A fresh view model lists the products, keyed by id for the lookups below.
        val listed = setupFirstPage(Program.get<ProductViewModel>().productDataPaging).associateBy { it.id }
        assertEquals(true, listed[pinned]?.isPinned)
        assertTrue(hidden !in listed)
        // Turning on includeHiddenProducts must bring the hidden product back into the list.
        val all = Program.get<ProductViewModel>().apply { includeHiddenProducts.value = true }
        assertTrue(hidden in setupFirstPage(all.productDataPaging).map { it.id })
    }

    /** The product form (an edit, which offers no tour) drawn off screen, its fields found by their labels and typed into as a user does; a price row keeps its typed title. */
    @Test
    fun theFormSavesAProductsInventoryAndTaxFieldsAndShowsThemAgain() {
        Program.business
        val products = Program.get<ProductViewModel>()
        // Reads through getProductOperationData, but the result lands in productDetailData.
        fun read(id: Long) = awaitSuccess({ products.productDetailData.value }) { products.getProductOperationData(id) }!!
        val id = awaitSuccess({ products.addProductData.value }) {
            products.addProduct(ProductOperationPayload(shaped<ProductOperationRequest>(jsonOf("type" to "PRODUCT", "name" to "Chai", "main_unit" to "box"))))
        }!!.id!!
        val sent = mutableListOf<ProductOperationRequest>()
        // The form does not save by itself: onSubmit only records the request. The test saves it,
        // so one Save click must submit exactly once.
        fun form(product: ProductOperationRequest) = offScreen(1000, 4000) { OperationProductContent(mutableStateListOf(), product, onSubmit = { sent += it.request }) }
        // Fields are found by their label text; firstOrNull gives null when a field is not drawn,
        // which the service check at the end relies on.
        fun ImageComposeScene.field(key: TextKey) = all(getString(key)).firstOrNull()
        fun ImageComposeScene.type(key: TextKey, text: String) {
            // Invokes the field's SetText action as typing would, then draws so the form
            // recomposes with the new value.
            field(key)!!.config[SemanticsActions.SetText].action!!(AnnotatedString(text))
            draw()
        }
        val edit = form(read(id))
        listOf(TextKey.reorder_point to "5", TextKey.minimum_order to "10", TextKey.lead_time to "3").forEach { edit.type(it.first, it.second) }
        // The checkboxes in their order: stock tracking, sales tax, purchase tax.
        edit.click(edit.nodes().filter { SemanticsProperties.ToggleableState in it.config }[1])
        // After the sales tax box is ticked, its rate field takes the value 9.
        edit.type(TextKey.sales_tax, "9")
        // A price row titled with no price list of that name: the title travels with the price.
        edit.click(edit.field(TextKey.add_price_title)!!)
        listOf(TextKey.title to "Wholesale", TextKey.amount to "90000").forEach { edit.type(it.first, it.second) }
        // Save collects the typed values into the request that onSubmit records.
        edit.click(edit.field(TextKey.save)!!)
        awaitSuccess({ products.editProductData.value }) { products.editProduct(ProductOperationPayload(sent.single())) }
        val saved = read(id)
        // The typed strings come back as Decimals for the reorder point, minimum order and sales
        // tax.
        assertEquals(listOf(Decimal.of(5), Decimal.of(10), Decimal.of(9)), listOf(saved.reorderPoint, saved.minimumOrder, saved.salesTax))
        // The lead time comes back as the Int 3, and the ticked box as isSalesTaxable = true.
        assertEquals(3 to true, saved.leadTimeDays to saved.isSalesTaxable)
        // A new form built from the saved product must show the typed values again.
        assertEquals("5", form(saved).field(TextKey.reorder_point)!!.config[SemanticsProperties.EditableText].text)
        assertEquals("Wholesale", form(saved).field(TextKey.title)!!.config[SemanticsProperties.EditableText].text)
        // A SERVICE copy of the same product draws no reorder point field.
        assertEquals(null, form(saved.copy(type = ProductType.SERVICE)).field(TextKey.reorder_point))
    }

    /** The product view's customers and vendors show each contact's code as the contact list does, in six digits. */
    @Test
    fun aProductsCustomersAndVendorsShowTheContactsCode() {
        Program.business
        val contact = Books.contact("Nora", "Code")
        // Gives the new contact a sale of Books.cake, so it appears among that product's customers
        // and vendors.
        Books.addInvoice(Program.get(), "SALE", contact, Books.cake)
        val contacts = Program.get<ContactViewModel>()
        val code = awaitSuccess({ contacts.contactDetailData.value }) { contacts.getContactDetail(contact) }!!.accountingCode!!
        val view = offScreen(1600, 1200) { ProductViewScreen(Books.cake, LocalMainNavController.current) }
        view.click(view.all(getString(TextKey.customers_and_vendors)).first())
        // The code is left-padded with zeros to six digits; a code of 42 would read "000042".
        assertTrue(view.await { all(code.toString().padStart(6, '0')).isNotEmpty() })
    }

    /** The product view: a tab's filter sheet narrows its rows, and the ⋮ exports all the tabs to one workbook. */
    @Test
    fun productViewFiltersATabAndExportsAllItsTabs() {
        Program.business
        val views = Program.get<ProductViewModel>()
        val other = Books.contact("Lale", "Rad")
        Books.addInvoice(Program.get(), "SALE")
        // Two sales of Books.product: one to the default contact, Nima Azad, and one to Lale Rad.
        Books.addInvoice(Program.get(), "SALE", other)
        val screen = offScreen(1600, 1000) { ProductViewScreen(productId = Books.product, navController = rememberNavController(), viewModel = views) }
        assertTrue(screen.await { all("Nima Azad").isNotEmpty() && all("Lale Rad").isNotEmpty() })
        screen.click(screen.all(getString(TextKey.filter)).first())
        // The sheet's fields in their order: number, details, contact.
        assertTrue(screen.await { nodes().count { SemanticsActions.SetText in it.config } >= 3 })
        // The third text field from the top receives "Lale", which must narrow the rows to Lale
        // Rad.
        screen.nodes().filter { SemanticsActions.SetText in it.config }.sortedBy { it.boundsInRoot.top }[2].config[SemanticsActions.SetText].action!!(AnnotatedString("Lale"))
        screen.click(screen.all(getString(TextKey.apply)).single())
        assertTrue(screen.await { all("Nima Azad").isEmpty() && all("Lale Rad").isNotEmpty() })
        // The ⋮ stands rightmost in the top bar.
        screen.click(screen.nodes().filter { SemanticsActions.OnClick in it.config && it.boundsInRoot.top < 100 }.maxBy { it.boundsInRoot.right })
        val allTabs = screen.all("${getString(TextKey.export_to_excel)} (${getString(TextKey.all)})").single()
        // savedFile is given the export state and the click on the all-tabs entry; pdf = false
        // marks the file as a workbook.
        savedFile({ views.productViewExportExcelData.value }, pdf = false) { allTabs.config[SemanticsActions.OnClick].action!!() }
        // A sheet for each tab under its title, each of its rows under its own filters: the transactions Lale's alone, the customers both.
        XSSFWorkbook((views.productViewExportExcelData.value as State.Success).data!!.byteArray.toByteArray().inputStream()).use { book ->
            assertEquals(listOf(TextKey.transactions, TextKey.customers_and_vendors, TextKey.draft).map { getString(it) }, book.map { it.sheetName })
            // The contact stands 5th in the transactions, 3rd in the customers and vendors.
            val contacts = listOf(4, 2).mapIndexed { n, c -> book.getSheetAt(n).drop(1).map { it.getCell(c).stringCellValue }.filter { it.isNotEmpty() }.toSet() }
            assertEquals(listOf(setOf("Lale Rad"), setOf("Nima Azad", "Lale Rad")), contacts)
        }
        screen.close()
    }

    /** The product view's Other accounts tab: its print holds the asked columns under the screen's titles, its workbook the tab's columns. */
    @Test
    fun productOtherAccountsFilesHoldTheTabsColumns() {
        Program.business
        val mint = Books.product("Mint")
        val documents = Program.get<DocumentViewModel>()
        // A balanced document: 40 debited to rent with the mint product attached, and 40 credited
        // to capital with no product.
        val lines = listOf(jsonOf("account_id" to Books.rent, "product_id" to mint, "debtor" to 40, "creditor" to 0, "description" to "Mint count"), jsonOf("account_id" to Books.capital, "debtor" to 0, "creditor" to 40, "description" to "Mint count"))
        awaitSuccess({ documents.addDocumentData.value }) { documents.addDocument(shaped<OperationDocumentRequest>(jsonOf("description" to "Mint count", "list" to lines))) }
        val views = Program.get<ProductViewModel>().apply { transactionProductId.value = mint }
        // Tab 3 is printed with only the Details and Debit columns; the export below uses the same
        // tab number.
        val pdf = awaitSuccess({ views.productViewPrintData.value }) { views.productViewPrint(3, PageType.A5, listOf(PrintColumn(2, "Details", 200, true), PrintColumn(3, "Debit", 120, true))) }!!
        Loader.loadPDF(pdf.byteArray.toByteArray()).use { doc ->
            val text = PDFTextStripper().getText(doc).lines()
            // Only the asked columns appear: the header reads "Details Debit" and the mint line
            // "Mint count 40".
            assertTrue("Details Debit" in text && "Mint count 40" in text, text.toString())
        }
        val xlsx = awaitSuccess({ views.productViewExportExcelData.value }) { views.productViewExportExcel(3) }!!
        XSSFWorkbook(xlsx.byteArray.toByteArray().inputStream()).use { book ->
            val titles = listOf(TextKey.date, TextKey.details, TextKey.debit, TextKey.credit, TextKey.balance, TextKey.recognition, TextKey.quantity).map { getString(it) }
            // Unlike the print, the workbook has every column of the tab, after a leading "#"
            // column.
            assertEquals(listOf("#") + titles, book.getSheetAt(0).getRow(0).map { it.stringCellValue })
        }
    }
}
