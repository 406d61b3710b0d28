/*
 * Tests invoices through InvoiceViewModel, both by calling it directly and by drawing its forms
 * and views off screen. Each test touches Program.business, triggers a view model call and waits
 * on the matching state holder with awaitSuccess. Requests are built from JSON maps with jsonOf
 * and shaped; each row names a product, a count, a unit price, a unit type and a total. The checks
 * cover totals, status changes, separate numbering, what the edit form sends on save, the message
 * shown after a save, the accounts a sale posts to, and the lines a view shows after an edit.
 */
package com.garvatia.aino.jobs

import com.garvatia.aino.Program
import com.garvatia.aino.awaitSuccess
import com.garvatia.aino.data.model.AccountKey
import androidx.navigation.compose.rememberNavController
import com.garvatia.aino.data.model.AddInvoiceRequest
import com.garvatia.aino.data.model.EditInvoiceRequest
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.screen.dashboard.invoice.InvoiceViewScreen
import com.garvatia.aino.data.model.EditPreferenceRequest
import com.garvatia.aino.data.model.InvoiceIdRequest
import com.garvatia.aino.data.model.InvoiceMultiIdBooleanRequest
import com.garvatia.aino.data.model.InvoiceMultiIdRequest
import com.garvatia.aino.data.model.InvoiceStatus
import com.garvatia.aino.data.model.InvoiceType
import com.garvatia.aino.data.model.PreferenceItemRequest
import com.garvatia.aino.data.model.PreferenceKey
import com.garvatia.aino.data.model.PrintInvoiceRequest
import com.garvatia.aino.data.model.ProductOperationRequest
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.data.model.ProductOperationPayload
import com.garvatia.aino.kmp.ui.screen.dashboard.invoice.OperationInvoiceContent
import com.garvatia.aino.kmp.ui.utils.getString
import com.garvatia.aino.kmp.ui.viewmodel.AccountViewModel
import com.garvatia.aino.kmp.ui.viewmodel.FinancialSettingViewModel
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceViewModel
import com.garvatia.aino.kmp.ui.viewmodel.JournalReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ProductViewModel
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.AnnotatedString
import com.garvatia.aino.stub.server.jsonOf
import com.garvatia.aino.stub.server.shaped
import io.github.kormium.decimal.Decimal
import kotlin.test.Test
import kotlin.test.assertTrue
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.component.snackbar.internal.StackedSnackbarData
import com.garvatia.aino.kmp.ui.screen.dashboard.invoice.OperationInvoiceScreen
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import kotlin.test.assertEquals

/** Invoices through InvoiceViewModel as the invoice screens drive it. */
class InvoiceJobTest {
    @Test
    fun saleIsAddedReadBackCheckedOutPrintedAndDeleted() {
        Program.business
        val invoices = Program.get<InvoiceViewModel>()
        // Books.addInvoice returns the new invoice's id. Its read-back total is expected to be 150
        // and its status CONFIRMED.
        val id = Books.addInvoice(invoices, "SALE")
        val read = awaitSuccess({ invoices.invoiceDetailData.value }) { invoices.getInvoiceDetail(id) }!!
        assertEquals(Decimal.of(150), read.totalPrice)
        assertEquals("Nima Azad" to InvoiceStatus.CONFIRMED, read.contactName to read.status)
        // Checking the invoice out should move its status from CONFIRMED to CHECKOUT.
        awaitSuccess({ invoices.changeInvoiceCheckoutData.value }) { invoices.changeCheckoutInvoice(InvoiceMultiIdBooleanRequest(true, listOf(InvoiceIdRequest(id)))) }
        assertEquals(InvoiceStatus.CHECKOUT, awaitSuccess({ invoices.invoiceDetailData.value }) { invoices.getInvoiceDetail(id) }!!.status)
        savedFile({ invoices.invoicePrintData.value }) { invoices.printInvoices(shaped<PrintInvoiceRequest>(jsonOf("invoice_ids" to listOf(id)))) }
        awaitSuccess({ invoices.deleteInvoiceData.value }) { invoices.deleteInvoice(InvoiceMultiIdRequest(listOf(InvoiceIdRequest(id)))) }
        // Once the invoice is deleted, reading its detail is expected to be refused.
        refused({ invoices.invoiceDetailData.value }) { invoices.getInvoiceDetail(id) }
    }

    @Test
    fun aSalesSumIsItsRowsBeforeDiscountAndTax() {
        Program.business
        val invoices = Program.get<InvoiceViewModel>()
        // Builds one row whose total is count times price, less discount, plus tax. For 2, 50, 10
        // and 9 that is 99; for 4, 20, 0 and 8 it is 88.
        val row = { n: Int, price: Int, discount: Int, tax: Int ->
            jsonOf("product_id" to Books.product, "amount" to n, "unit_price" to price, "unit_type" to "MAIN", "discount_price" to discount, "tax_price" to tax, "total_price" to n * price - discount + tax)
        }
        val id = awaitSuccess({ invoices.addInvoiceData.value }) {
            invoices.addInvoice(shaped<AddInvoiceRequest>(jsonOf("invoice_type" to "SALE", "contact_id" to Books.contact, "product_list" to listOf(row(2, 50, 10, 9), row(4, 20, 0, 8)))))
        }!!.id!!
        val read = awaitSuccess({ invoices.invoiceDetailData.value }) { invoices.getInvoiceDetail(id) }!!
        // 2 x 50 + 4 x 20 = 180; less 10 discount, plus 17 tax: 187.
        assertEquals(Decimal.of(180) to Decimal.of(187), read.sumPrice to read.totalPrice)
    }

    @Test
    fun saleOpensForEditWithItsRows() {
        Program.business
        val invoices = Program.get<InvoiceViewModel>()
        val id = Books.addInvoice(invoices, "SALE")
        val form = awaitSuccess({ invoices.invoiceOperationData.value }) { invoices.getInvoiceOperationData(id) }!!
        // The form must carry the invoice's own id and exactly one product row.
        assertEquals(id to 1, form.invoice.id to form.invoiceProductList.size)
    }

    /** The edit form drawn off screen: a row's tax follows its count at its product's rate, as in a new sale (it kept the saved tax). */
    @Test
    fun anEditedSalesRowTaxFollowsItsCount() {
        Program.business
        val invoices = Program.get<InvoiceViewModel>()
        val products = Program.get<ProductViewModel>()
        val pen = awaitSuccess({ products.addProductData.value }) {
            products.addProduct(ProductOperationPayload(shaped<ProductOperationRequest>(jsonOf("type" to "PRODUCT", "name" to "Blue Pen", "sales_price" to 55000, "main_unit" to "pcs", "is_sales_taxable" to true, "sales_tax" to 10))))
        }!!.id!!
        // 2 at 55,000 with 10 % tax gives 11,000 of tax and a total of 121,000.
        val row = jsonOf("product_id" to pen, "amount" to 2, "unit_price" to 55000, "unit_type" to "MAIN", "tax_price" to 11000, "total_price" to 121000)
        val id = awaitSuccess({ invoices.addInvoiceData.value }) {
            invoices.addInvoice(shaped<AddInvoiceRequest>(jsonOf("invoice_type" to "SALE", "contact_id" to Books.contact, "product_list" to listOf(row))))
        }!!.id!!
        val data = awaitSuccess({ invoices.invoiceOperationData.value }) { invoices.getInvoiceOperationData(id) }!!
        val sent = mutableListOf<AddInvoiceRequest>()
        // onSubmit only collects what the form sends, so the test can inspect the request without
        // saving it.
        val form = offScreen(1000, 3000) { OperationInvoiceContent(isEdit = true, initialData = data, onSubmit = { sent += it }) }
        // The count field is found by its label: the count text followed by the row's unit name.
        val count = getString(TextKey.count) + " " + data.invoiceProductList.single().unitName
        form.await { all(count).isNotEmpty() }
        // Types 3 into the count field through its SetText semantics action.
        form.all(count).single().config[SemanticsActions.SetText].action!!(AnnotatedString("3"))
        // Runs a frame after the text change and before Save is clicked.
        form.draw()
        // last() picks the final Save node whenever several nodes match the text.
        form.click(form.all(getString(TextKey.save)).last())
        // 3 x 55,000 at 10 %: 16,500.
        assertEquals(Decimal.of(16500) to Decimal.of(181500), sent.single().productList.single().let { it.taxPrice to it.totalPrice })
    }

    /** A row left without a product holds the save under its "Please select Product." (it was dropped and the rest saved). */
    @Test
    fun aRowWithoutAProductHoldsTheSave() {
        Program.business
        val invoices = Program.get<InvoiceViewModel>()
        // Adds a purchase with one row and loads its operation data to fill the form.
        val data = awaitSuccess({ invoices.invoiceOperationData.value }) { invoices.getInvoiceOperationData(Books.addInvoice(invoices, "PURCHASE")) }!!
        val sent = mutableListOf<AddInvoiceRequest>()
        val form = offScreen(1000, 3000) { OperationInvoiceContent(InvoiceType.PURCHASE, initialData = data, onSubmit = { sent += it }) }
        form.await { all(getString(TextKey.count) + " " + data.invoiceProductList.single().unitName).isNotEmpty() }
        // Adds a second row and leaves it without a product.
        form.click(form.all(getString(TextKey.add_row)).single())
        form.click(form.all(getString(TextKey.save)).last())
        val productRequired = getString(TextKey.select_value, getString(TextKey.product))
        // Nothing may be sent, and the form must show the select-product message.
        assertEquals(0 to true, sent.size to form.all(productRequired).isNotEmpty())
    }

    /** A purchase saved from its form names itself in the message, as a saved source does. */
    @Test
    fun aSavedInvoiceIsNamedInItsMessage() {
        Program.business
        val invoices = Program.get<InvoiceViewModel>()
        // Set inside the composition, so it can only be read after the scene has drawn at least
        // once.
        lateinit var snacks: StackedSnakbarHostState
        val form = offScreen(1000, 1000) {
            snacks = LocalSnackBarHostState.current
            OperationInvoiceScreen(initialInvoiceType = "PURCHASE", viewModel = invoices, isDialog = true, onBack = {})
        }
        // The form's opening effect (clearing earlier results) has run before the save.
        form.draw()
        // The purchase is added through the same InvoiceViewModel instance the screen was given.
        Books.addInvoice(invoices, "PURCHASE")
        val message = getString(TextKey.item_created, getString(TextKey.purchase_invoice))
        // Waits for a Normal snackbar whose title is the created message for a purchase invoice.
        assertTrue(form.await { snacks.currentSnackbarData.any { (it as? StackedSnackbarData.Normal)?.title == message } })
        form.close()
    }

    @Test
    fun salesAndPurchasesEachNumberTheirOwn() {
        Program.business
        val invoices = Program.get<InvoiceViewModel>()
        fun number(id: Long) = awaitSuccess({ invoices.invoiceDetailData.value }) { invoices.getInvoiceDetail(id) }!!.invoiceNumber
        val first = Books.addInvoice(invoices, "SALE")
        Books.addInvoice(invoices, "PURCHASE")
        // A purchase between two sales must not use up a sales number, so the second sale gets the
        // first sale's number plus one.
        assertEquals(number(first) + 1, number(Books.addInvoice(invoices, "SALE")))
    }

    /**
     * A sale's service rows are service revenue, its goods merchandise sales; the account chosen for sales in Default accounts
     * takes the contact of a sale saved after it, while a sale saved before keeps Accounts receivable.
     */
    @Test
    fun aSalesServicesAreServiceRevenueAndItsContactTakesTheChosenAccount() = setupAs("9123000062") {
        // The test runs inside a business of its own, set up for it by setupNewBusiness.
        setupNewBusiness("Repairs")
        val accounts = Program.get<AccountViewModel>()
        // filterNotNull drops null entries so that every lookup by key below works on real
        // accounts.
        val chart = awaitSuccess({ accounts.accountListData.value }) { accounts.getAccountList() }!!.filterNotNull()
        fun name(key: AccountKey) = chart.single { it.accountKey == key }.name
        val (contact, widget) = Books.contact("Rana", "Fix") to Books.product("Widget")
        val invoices = Program.get<InvoiceViewModel>()
        // This sale is saved before the preference changes, so its receivable line is expected to
        // stay on Accounts receivable.
        Books.addInvoice(invoices, "SALE", contact, widget)
        val loans = chart.single { it.accountKey == AccountKey.EMPLOYEE_LOANS }
        val settings = Program.get<FinancialSettingViewModel>()
        awaitSuccess({ settings.editPreferenceData.value }) {
            // The preference value is the chosen loans account's id, written as text.
            settings.editPreferences(EditPreferenceRequest(listOf(PreferenceItemRequest(PreferenceKey.DEFAULT_ACCOUNT_SALE_INVOICE_RECEIVE, loans.id.toString()))), emptyMap())
        }
        // Rows without discount or tax: the total is simply count times price, for example 3 x
        // 1000 = 3000.
        val row = { of: Long, n: Int, price: Int -> jsonOf("product_id" to of, "amount" to n, "unit_price" to price, "unit_type" to "MAIN", "total_price" to n * price) }
        awaitSuccess({ invoices.addInvoiceData.value }) {
            invoices.addInvoice(shaped<AddInvoiceRequest>(jsonOf("invoice_type" to "SALE", "contact_id" to contact,
                "product_list" to listOf(row(widget, 3, 1000), row(Books.product("Repair", "SERVICE"), 1, 300)))))
        }
        // Each journal line becomes its account and its debit minus its credit, so credits come
        // out negative.
        val journal = firstPage(Program.get<JournalReportViewModel>().reportPaging).map { it.account to it.debtor - it.creditor }
        // The earliest journal line belongs to the first sale and names Accounts receivable.
        assertEquals(name(AccountKey.ACCOUNTS_RECEIVABLE), journal.first().first)
        // The goods, 3 x 1000, credit merchandise sales by 3000, and the service credits service
        // revenue by 300. Their sum of 3300 is debited to the chosen loans account.
        assertEquals(listOf(loans.name to Decimal.of(3300), name(AccountKey.MERCHANDISE_SALES) to Decimal.of(-3000), name(AccountKey.SERVICE_REVENUE) to Decimal.of(-300)), journal.takeLast(3))
    }

    /** Back from Edit on the Product tab, the invoice view shows the saved lines. */
    @Test
    fun theViewShowsTheSavedLinesBackFromEdit() {
        Program.business
        val invoices = Program.get<InvoiceViewModel>()
        // Builds a single row of 40 whose description is the given text; the same builder serves
        // both the add and the edit.
        fun lines(details: String) = jsonOf("product_list" to listOf(jsonOf("product_id" to Books.product, "description" to details, "amount" to 1, "unit_price" to 40, "unit_type" to "MAIN", "total_price" to 40)))
        val sale = jsonOf("invoice_type" to "SALE", "contact_id" to Books.contact)
        // shaped is given both the lines map and the sale header map, and the request is built
        // from the two.
        val id = awaitSuccess({ invoices.addInvoiceData.value }) { invoices.addInvoice(shaped<AddInvoiceRequest>(lines("before78"), sale)) }!!.id!!
        val (view, backFromForm) = viewBesideForm(Routes.InvoiceView(id), Routes.OperationInvoice()) {
            InvoiceViewScreen(id, viewModel = invoices, browseNavController = rememberNavController())
        }
        view.click(view.all(getString(TextKey.product)).first())
        assertTrue(view.await { all("before78").isNotEmpty() })
        awaitSuccess({ invoices.editInvoiceData.value }) { invoices.editInvoice(shaped<EditInvoiceRequest>(jsonOf("invoice_id" to id), lines("after78"), sale)) }
        backFromForm()
        // After coming back from the edit form, the view must show the edited line.
        assertTrue(view.awaitMoving { all("after78").isNotEmpty() })
    }
}
