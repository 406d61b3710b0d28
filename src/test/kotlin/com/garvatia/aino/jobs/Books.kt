package com.garvatia.aino.jobs

import androidx.compose.runtime.Composable
import kotlin.test.assertTrue
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.unit.Density
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.garvatia.aino.kmp.navigation.Routes
import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.paging.PagingDataEvent
import androidx.paging.PagingDataPresenter
import com.garvatia.aino.Program
import com.garvatia.aino.onSwing
import com.garvatia.aino.awaitSuccess
import com.garvatia.aino.data.model.AccountOperationRequest
import com.garvatia.aino.data.model.AddInvoiceRequest
import com.garvatia.aino.data.model.ContactOperationRequest
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.OperationDocumentRequest
import com.garvatia.aino.data.model.ProductOperationRequest
import com.garvatia.aino.data.model.SourceOperationRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.data.model.ProductOperationPayload
import com.garvatia.aino.kmp.ui.component.snackbar.rememberStackedSnackbarHostState
import com.garvatia.aino.kmp.ui.theme.LocalLanguage
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.currentAppLanguage
import com.garvatia.aino.kmp.ui.viewmodel.AccountOperationViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ContactViewModel
import com.garvatia.aino.kmp.ui.viewmodel.DocumentViewModel
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ProductViewModel
import com.garvatia.aino.kmp.ui.viewmodel.SourceViewModel
import com.garvatia.aino.stub.server.jsonOf
import com.garvatia.aino.stub.server.shaped
import com.garvatia.aino.awaitState
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.datetime.LocalDateTime

/**
 * What the book-keeping job tests share, made in the harness's business through the view models
 * their own screens use: contacts, products, sources, accounts, and the sale and journal document
 * the reports read.
 */
object Books {
    val contact: Long by lazy { contact("Nima", "Azad") }
    val product: Long by lazy { product("Tea") }
    val cash: Long by lazy { source("Till", "CASH") }
    val bank: Long by lazy { source("City bank", "BANK") }
    val rent: Long by lazy { account("Rent") }
    val capital: Long by lazy { account("Capital") }

    /** Only the reports' records name these, so each report's rows are known. */
    val buyer: Long by lazy { contact("Omid", "Shah") }
    val partner: Long by lazy { contact("Sara", "Partner") }
    val coffee: Long by lazy { product("Coffee") }
    val cake: Long by lazy { product("Cake") }
    val office: Long by lazy { account("Office rent") }
    val owner: Long by lazy { account("Owner capital") }

    /** A sale of 3 coffees at 50 to the buyer, as the invoice screen sends it. */
    val sale: Long by lazy { addInvoice(Program.get(), "SALE", buyer, coffee) }

    /** Office rent of 400 put in by the partner, as the document screen sends it. */
    val document: Long by lazy {
        val vm = Program.get<DocumentViewModel>()
        awaitSuccess({ vm.addDocumentData.value }) { vm.addDocument(documentRequest(400, null, office, owner, partner)) }!!.id!!
    }

    fun addInvoice(vm: InvoiceViewModel, type: String, to: Long = contact, of: Long = product, amount: Int = 3, price: Int = 50, date: LocalDateTime? = null): Long {
        val row = jsonOf("product_id" to of, "amount" to amount, "unit_price" to price, "unit_type" to "MAIN", "total_price" to amount * price)
        val request = shaped<AddInvoiceRequest>(jsonOf("invoice_type" to type, "contact_id" to to, "product_list" to listOf(row)), date?.let { jsonOf("date" to it) })
        return awaitSuccess({ vm.addInvoiceData.value }) { vm.addInvoice(request) }!!.id!!
    }

    fun documentRequest(amount: Int, id: Long? = null, debit: Long = rent, credit: Long = capital, contact: Long? = null) = shaped<OperationDocumentRequest>(
        jsonOf(
            "document_id" to id, "description" to "rent",
            "list" to listOf(
                jsonOf("account_id" to debit, "contact_id" to contact, "debtor" to amount, "creditor" to 0, "description" to "rent"),
                jsonOf("account_id" to credit, "contact_id" to contact, "debtor" to 0, "creditor" to amount, "description" to "rent"),
            ),
        )
    )

    fun contact(first: String, last: String): Long {
        val vm = Program.get<ContactViewModel>()
        return awaitSuccess({ vm.addContactData.value }) { vm.addContact(shaped<ContactOperationRequest>(jsonOf("first_name" to first, "last_name" to last))) }!!.id!!
    }

    fun product(name: String, type: String = "PRODUCT"): Long {
        val vm = Program.get<ProductViewModel>()
        val request = shaped<ProductOperationRequest>(jsonOf("type" to type, "name" to name, "sales_price" to 50, "purchase_price" to 30, "main_unit" to "box"))
        return awaitSuccess({ vm.addProductData.value }) { vm.addProduct(ProductOperationPayload(request)) }!!.id!!
    }

    private fun source(name: String, type: String): Long {
        val vm = Program.get<SourceViewModel>()
        return awaitSuccess({ vm.addSourceData.value }) { vm.addSource(shaped<SourceOperationRequest>(jsonOf("name" to name, "type" to type))) }!!.id!!
    }

    private fun account(name: String): Long {
        val vm = Program.get<AccountOperationViewModel>()
        return awaitSuccess({ vm.addAccountData.value }) { vm.addAccount(shaped<AccountOperationRequest>(jsonOf("name" to name, "is_selectable" to true))) }!!.id!!
    }
}

/** The first page of a paged list as its screen's list shows it once loaded (its refresh's error if it failed). */
fun <T : Any> firstPage(flow: Flow<PagingData<T>>): List<T> = runBlocking(Dispatchers.Default) {
    val shown = CompletableDeferred<Unit>()
    val presenter = object : PagingDataPresenter<T>(Dispatchers.Default) {
        override suspend fun presentPagingDataEvent(event: PagingDataEvent<T>) {
            shown.complete(Unit)
        }
    }
    val job = launch { flow.collectLatest { presenter.collectFrom(it) } }
    try {
        withTimeout(20_000) {
            while (!shown.isCompleted) {
                (presenter.loadStateFlow.value?.refresh as? LoadState.Error)?.let { throw it.error }
                delay(20)
            }
        }
        presenter.snapshot().items
    } finally {
        job.cancel()
    }
}

/** Runs a print or export call and checks the file the user saves: a PDF, or else an Excel workbook. */
fun savedFile(read: () -> State<FileResult>, pdf: Boolean = true, action: () -> Unit) {
    val file = awaitSuccess(read, action)!!
    assertEquals(if (pdf) "pdf" else "xlsx", file.fileName.substringAfterLast('.'))
    assertEquals(if (pdf) "%PDF" else "PK", String(file.byteArray.take(if (pdf) 4 else 2).toByteArray()))
}

/** A call the stand-in refuses ends in an error the screen shows. */
fun <T> refused(read: () -> State<T>, action: () -> Unit) {
    assertIs<State.Error>(awaitState(read, action = action))
}

/**
 * A screen drawn off screen with what the program's window gives it: a view model store, navigation, snackbars and the language.
 * As in ProgramWindow, its effects run and it is drawn on the Swing thread alone: drawn from the test's thread while an effect
 * laid it out on the Swing thread, its composition could fail and show nothing more.
 */
fun offScreen(width: Int, height: Int, content: @Composable () -> Unit): ImageComposeScene = onSwing {
    val owner = object : ViewModelStoreOwner { override val viewModelStore = ViewModelStore() }
    ImageComposeScene(width, height, Density(1f), Dispatchers.Main) {
        val navigation = rememberNavController()
        CompositionLocalProvider(
            LocalViewModelStoreOwner provides owner, LocalMainNavController provides navigation, LocalRootNavController provides navigation,
            LocalSnackBarHostState provides rememberStackedSnackbarHostState(), LocalLanguage provides currentAppLanguage(), content = content,
        )
    }.also { it.render() }
}

fun ImageComposeScene.nodes(): List<SemanticsNode> = onSwing { semanticsOwners.flatMap { it.getAllSemanticsNodes(false) } }

/** Draws a frame on the Swing thread (see offScreen). */
fun ImageComposeScene.draw() = onSwing { render() }

/** The fields or buttons that show this text (a label or a title), first to last as they are drawn. */
fun ImageComposeScene.all(text: String): List<SemanticsNode> = nodes().filter { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
    .map { label -> generateSequence(label) { it.parent }.firstOrNull { SemanticsActions.SetText in it.config || SemanticsActions.OnClick in it.config } ?: label }

/** Clicks and draws a frame, at this frame time where the clock runs (see awaitMoving). */
fun ImageComposeScene.click(node: SemanticsNode, nanoTime: Long = 0) = onSwing {
    node.config[SemanticsActions.OnClick].action!!()
    render(nanoTime)
}

/** As await, with the frame clock running, so that animations such as a navigation's move play to their end. */
fun ImageComposeScene.awaitMoving(done: ImageComposeScene.() -> Boolean): Boolean {
    val until = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < until) {
        onSwing { render(System.nanoTime()) }
        if (done()) return true
        Thread.sleep(50)
    }
    return false
}

/**
 * A view drawn under the main navigation beside an empty form route, and the way to that form and back, as Edit and Save
 * take it: the view leaves the composition once the move has played, and comes back anew with its saved state.
 */
inline fun <reified V : Routes, reified F : Routes> viewBesideForm(view: V, form: F, crossinline content: @Composable () -> Unit): Pair<ImageComposeScene, () -> Unit> {
    lateinit var main: NavHostController
    val scene = offScreen(1600, 1000) {
        main = LocalMainNavController.current
        NavHost(main, startDestination = view) {
            composable<V> { content() }
            composable<F> {}
        }
    }
    return scene to {
        onSwing { main.navigate(form) }
        assertTrue(scene.awaitMoving { nodes().none { SemanticsProperties.Text in it.config } })
        onSwing { main.popBackStack() }
    }
}

/** Renders until done holds (a list loaded over the network, a form reset), or fails after ten seconds. */
fun ImageComposeScene.await(done: ImageComposeScene.() -> Boolean): Boolean {
    val until = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < until) {
        draw()
        if (done()) return true
        Thread.sleep(50)
    }
    return false
}
