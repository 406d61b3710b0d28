/*
 * Builds the opening-balance hub: three lists of item specs say which server accounts feed each
 * line, `itemsFor` sums the matching server balances per spec, and `toUiState` adds the category
 * totals. `BalanceScreen` asks the view model to load on first composition and turns its state
 * into a `AccountBalanceUiState`. Until a `State.Success` arrives, and on error, the zero-filled
 * default state is shown. `BalanceContent` draws one coloured card per category, and each row
 * navigates with its `BalanceItemKey` through the main nav controller.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.garvatia.aino.data.model.AccountBalanceDataResponse
import com.garvatia.aino.data.model.AccountKey
import com.garvatia.aino.data.model.State
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.AccountBalanceViewModel
import io.github.kormium.decimal.Decimal
import org.koin.compose.viewmodel.koinViewModel

// The opening-balance items of each category, in the order they are shown. Liability and equity
// balances come from the server as credits (negative) and are shown with their sign turned.
private val assetSpecs = listOf(
    AccountBalanceItemSpec(TextKey.bank, BalanceItemKey.BANK, AccountKey.BANK_ACCOUNTS),
    AccountBalanceItemSpec(TextKey.cashbox, BalanceItemKey.CASH, AccountKey.CASH_ON_HAND),
    AccountBalanceItemSpec(TextKey.petty_cash, BalanceItemKey.PETTY_CASH, AccountKey.PETTY_CASH),
    AccountBalanceItemSpec(TextKey.inventory, BalanceItemKey.INVENTORY, AccountKey.INVENTORY),
    AccountBalanceItemSpec(TextKey.debtors, BalanceItemKey.DEBTORS, AccountKey.ACCOUNTS_RECEIVABLE),
    AccountBalanceItemSpec(TextKey.accounts_receivable_documents, BalanceItemKey.DOCUMENTS_RECEIVABLE, AccountKey.NOTES_RECEIVABLE),
    AccountBalanceItemSpec(TextKey.documents_in_collection, BalanceItemKey.COLLECTING_DOCUMENTS, AccountKey.COLLECTION_IN_PROGRESS),
    AccountBalanceItemSpec(TextKey.other_assets, BalanceItemKey.OTHER_ASSETS, AccountKey.ASSETS, isOther = true),
)
/**
 * Every liability spec sets reverseSign, so a server balance of -500 on accounts payable is shown
 * as 500.
 */
private val liabilitySpecs = listOf(
    AccountBalanceItemSpec(TextKey.creditors, BalanceItemKey.CREDITORS, AccountKey.ACCOUNTS_PAYABLE, reverseSign = true),
    AccountBalanceItemSpec(TextKey.notes_payable, BalanceItemKey.PAYABLE_DOCUMENTS, AccountKey.NOTES_PAYABLE, reverseSign = true),
    AccountBalanceItemSpec(TextKey.other_liabilities, BalanceItemKey.OTHER_LIABILITIES, AccountKey.LIABILITIES, isOther = true, reverseSign = true),
)
/**
 * Every equity spec also turns the sign, so the category's items and total read as positive
 * amounts when the server holds them as credits.
 */
private val equitySpecs = listOf(
    AccountBalanceItemSpec(TextKey.capital, BalanceItemKey.CAPITAL, AccountKey.INITIAL_CAPITAL, reverseSign = true),
    AccountBalanceItemSpec(
        TextKey.legal_reserve_and_retained_earnings,
        BalanceItemKey.LEGAL_RESERVE_RETAINED_EARNINGS,
        AccountKey.LEGAL_RESERVE,
        reverseSign = true
    ),
    AccountBalanceItemSpec(TextKey.other_opening_balances, BalanceItemKey.OTHER_EQUITY, AccountKey.SHAREHOLDERS_EQUITY, isOther = true, reverseSign = true),
)

// Each item sums the server's balances of its account key (the "other" items those flagged as other).
private fun AccountBalanceDataResponse?.itemsFor(specs: List<AccountBalanceItemSpec>): List<AccountBalanceItem> =
    specs.map { spec ->
        val total = this?.list.orEmpty()
            .filter { it.accountKey == spec.accountKey && it.isOther == spec.isOther }
            .fold(Decimal.ZERO) { sum, item -> sum + item.totalBalance }
        // An entry counts only when both its accountKey and its isOther flag match the spec. For
        // example, creditors entries of -300 and -200 fold to -500, and reverseSign makes the item
        // 500. A spec with no matching entries, or a null response, yields Decimal.ZERO.
        AccountBalanceItem(spec.titleRes, if (spec.reverseSign) -total else total, spec.key)
    }

/**
 * The totals are folded from the item amounts after the sign turn. So liabilities of 500 and 200
 * give totalLiabilities 700, not -700. With a null receiver every item and total is zero.
 */
private fun AccountBalanceDataResponse?.toUiState(): AccountBalanceUiState {
    val assets = itemsFor(assetSpecs)
    val liabilities = itemsFor(liabilitySpecs)
    val equity = itemsFor(equitySpecs)
    return AccountBalanceUiState(
        assets = assets,
        liabilities = liabilities,
        equity = equity,
        totalAssets = assets.fold(Decimal.ZERO) { sum, item -> sum + item.amount },
        totalLiabilities = liabilities.fold(Decimal.ZERO) { sum, item -> sum + item.amount },
        totalEquity = equity.fold(Decimal.ZERO) { sum, item -> sum + item.amount },
    )
}

/**
 * Every item with a zero amount: what the hub shows before the balances arrive.
 */
internal fun defaultBalanceState(): AccountBalanceUiState = null.toUiState()

/**
 * The opening-balance hub: each item of assets, liabilities and equity with its opening amount.
 * An item opens its operation screen (read-only when the financial year's opening balance can no
 * longer be edited).
 */
@Composable
fun BalanceScreen(
    navController: NavHostController,
    isReadOnly: Boolean?,
    viewModel: AccountBalanceViewModel = koinViewModel(),
) {
    // Keyed on Unit, the load runs once when the screen enters composition; the retry button calls
    // the same method again.
    LaunchedEffect(Unit) { viewModel.loadAccountBalance() }
    val data = viewModel.accountBalanceData.value
    // The operation screens are destinations of the main graph (and of an operation flow), not of the business graph.
    val mainNavController = LocalMainNavController.current
    // The arguments are positional: state, loading flag, error flag, retry, item click, back. Any
    // state other than Success renders the zero defaults under the spinner or retry button.
    // readOnly is true only when isReadOnly is exactly true, so null counts as editable. The item
    // key travels in the route as its enum name.
    BalanceContent(
        if (data is State.Success) data.data.toUiState() else defaultBalanceState(),
        data is State.Loading,
        data is State.Error,
        { viewModel.loadAccountBalance() },
        { key -> mainNavController.navigate(Routes.OperationBalanceScreen(itemKey = key.name, readOnly = isReadOnly == true)) },
        { navController.navigateUp() },
    )
}

/**
 * Stateless: everything it shows and every action comes from its parameters, so it can be driven
 * by defaultBalanceState without a view model.
 */
@Composable
internal fun BalanceContent(
    state: AccountBalanceUiState,
    isLoading: Boolean,
    isError: Boolean,
    onRetry: () -> Unit,
    onItemClick: (BalanceItemKey) -> Unit,
    onBack: () -> Unit = {},
) {
    // Each category gets its own colour family from the theme (primary for assets, error for
    // liabilities, tertiary for equity), paired with its items and its precomputed total.
    val sections = listOf(
        BalanceSection(
            BalanceCategoryType.ASSETS, stringResource(TextKey.assets),
            MaterialTheme.colorScheme.onPrimaryContainer, MaterialTheme.colorScheme.primaryContainer,
            MaterialTheme.colorScheme.primary, state.assets, state.totalAssets
        ),
        BalanceSection(
            BalanceCategoryType.LIABILITIES, stringResource(TextKey.liabilities),
            MaterialTheme.colorScheme.onErrorContainer, MaterialTheme.colorScheme.errorContainer,
            MaterialTheme.colorScheme.error, state.liabilities, state.totalLiabilities
        ),
        BalanceSection(
            BalanceCategoryType.EQUITY, stringResource(TextKey.equity),
            MaterialTheme.colorScheme.onTertiaryContainer, MaterialTheme.colorScheme.tertiaryContainer,
            MaterialTheme.colorScheme.tertiary, state.equity, state.totalEquity
        ),
    )
    // Padding is applied after verticalScroll, so the 16dp inset scrolls with the content instead
    // of framing the viewport.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        AppBar(title = stringResource(TextKey.opening_balance), isPadding = false, onBackClick = onBack)
        // The spinner and the retry button sit above the sections, which are still drawn, so the
        // zero amounts stay visible while loading or after an error.
        if (isLoading) CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
        if (isError) TextButton(onClick = onRetry) { Text(stringResource(TextKey.retry)) }
        // One rounded card per section, in the order assets, liabilities, equity.
        sections.forEach { section ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(section.backgroundColor, RoundedCornerShape(12.dp))
                    .padding(12.dp)
            ) {
                Text(section.title, color = section.accentColor, fontWeight = FontWeight.Bold)
                // The whole row width is clickable and reports the item's key, not its position.
                section.items.forEach { item ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onItemClick(item.key) }
                            .padding(vertical = 8.dp)
                    ) {
                        Text(stringResource(item.titleRes), modifier = Modifier.weight(1f), color = section.contentColor)
                        Text(item.amount.formatCurrency(), color = section.contentColor)
                    }
                }
                // The total row is not clickable; it shows the section total computed in
                // toUiState.
                Row(modifier = Modifier.fillMaxWidth().padding(top = 4.dp)) {
                    Text(stringResource(TextKey.total), modifier = Modifier.weight(1f), color = section.contentColor, fontWeight = FontWeight.Bold)
                    Text(section.total.formatCurrency(), color = section.contentColor, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
