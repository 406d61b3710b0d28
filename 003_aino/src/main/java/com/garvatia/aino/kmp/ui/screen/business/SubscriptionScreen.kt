/*
 * Shows the active business's subscription and lets the user buy a plan. First the user picks
 * mobile and desktop add-ons, then a plan, which opens a payment sheet. The view model exposes
 * four states: the subscription list, the discount check, the placed order and the market payment.
 * Effects keyed on each state write into one remembered PaymentSheetState, which the sheet reads.
 * Picking a plan sets selectedPlan and a fresh sheet state. A discount check fills discount, tax
 * and total. Paying places the order, and a successful order on a mobile market gateway with a
 * product id starts the market purchase. A completed market payment resets the sheet and reloads
 * the list.
 */
package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.AddSubscriptionRequest
import com.garvatia.aino.data.model.BusinessSubscriptionItemResponse
import com.garvatia.aino.data.model.CheckDiscountRequest
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.SubscriptionType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalHomeNavController
import com.garvatia.aino.kmp.ui.component.AinoModalBottomSheet
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.ClickBox
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.MyBox
import com.garvatia.aino.kmp.ui.component.MyButton
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.BusinessSubscriptionViewModel
import com.garvatia.aino.platform.MarketPayment
import com.garvatia.aino.platform.getPlatform
import com.garvatia.aino.utils.forPaymentPlatform
import com.garvatia.aino.utils.isMobileMarketGateway
import com.garvatia.aino.utils.marketProductId
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * The active business's subscription: what is active now, the plans with the platforms they
 * cover, and the payment sheet that checks a discount code and places the order.
 */
@Composable
fun SubscriptionScreen(
    viewModel: BusinessSubscriptionViewModel = koinViewModel(),
    businessValue: BusinessValue = koinInject(),
    marketPayment: MarketPayment = koinInject(),
    navController: NavHostController = LocalHomeNavController.current,
) {
    // Read on each composition; the loads, the retry and both requests all use this id.
    val businessId = businessValue.businessId
    val subscriptionData by viewModel.subscriptionData
    val addSubscribeData by viewModel.addSubscribeData
    val checkDiscountData by viewModel.checkDiscountData
    val marketPaymentData by viewModel.marketPaymentData
    val mySnackBar = LocalSnackBarHostState.current
    // Holds the sheet's visibility, prices and loading flags; the plan click, the dismiss and each
    // effect below all write it.
    val paymentSheetState = remember { mutableStateOf(PaymentSheetState()) }
    val addOns = remember { mutableStateOf(AddOnSelection()) }
    // Stays null until a plan row is clicked; the sheet is composed only once a plan is set, and
    // the order effect reads its type for the market product id.
    val selectedPlan = remember { mutableStateOf<BusinessSubscriptionItemResponse?>(null) }
    // Also watched by the reset effect, so any edit and the clearing done on each plan click both
    // bring the total back to the plain price.
    val discount = remember { mutableStateOf(TextFieldValue()) }
    // Non-null only when the list state is a Success with data; Loading, Error and an empty
    // Success all skip the list branch below.
    val data = (subscriptionData as? State.Success)?.data
    // Evaluated even before the list loads, with a null gateway as the receiver; the result is
    // used for both the sheet and the order request.
    val gateway = data?.userPaymentGateway.forPaymentPlatform(getPlatform())

    // The messages are resolved here, during composition, so the effects' coroutines can use them
    // as plain strings.
    val invalidDiscountMessage = stringResource(TextKey.entered_discount_code_is_not_valid)
    val pageOpenFailedMessage = stringResource(TextKey.payment_page_open_failed)
    val paymentCancelledMessage = stringResource(TextKey.payment_was_cancelled)
    val paymentFailedMessage = stringResource(TextKey.payment_failed)
    val paymentCompletedMessage = stringResource(TextKey.payment_completed)
    // Gives the server status only for an Error whose throwable is an ErrorThrowable with an
    // errorResponse; Success, Loading and any other throwable all give StatusResponse.UnKnown.
    val errorStatus = { state: State<*> ->
        ((state as? State.Error)?.error as? ErrorThrowable)?.errorResponse?.status ?: StatusResponse.UnKnown
    }
    // Recomputed on every composition from the current state, so the order effect always shows the
    // message for the latest error.
    val addSubscribeErrorMessage = errorMessage(errorStatus(addSubscribeData))
    val loadErrorMessage = errorMessage(errorStatus(subscriptionData))

    // Keyed on the id, so switching the active business loads that business's list again.
    LaunchedEffect(businessId) {
        viewModel.loadSubscriptions(businessId)
    }

    // An edited code no longer matches the checked prices, so the sheet falls back to the plain total.
    LaunchedEffect(discount.value.text) {
        // The defaults are read from a fresh state so the reset cannot drift from them;
        // visibility, the loading flags and the plain price are kept by the copy.
        val cleared = PaymentSheetState()
        paymentSheetState.value = paymentSheetState.value.copy(
            discountPrice = cleared.discountPrice,
            taxPrice = cleared.taxPrice,
            totalPrice = paymentSheetState.value.price,
        )
    }

    // The effect reruns only when a new state object arrives, so checking the same code twice runs
    // it only if the view model emits a new state.
    LaunchedEffect(checkDiscountData) {
        // A local copy lets the when smart-cast a delegated property.
        val state = checkDiscountData
        when (state) {
            is State.Loading -> paymentSheetState.value = paymentSheetState.value.copy(isDiscountLoading = true)
            is State.Success -> state.data?.let {
                // The server's figures replace the sheet's, e.g. price 150, discount 30, tax 12
                // would show a total of 132 only if the server returns 132.
                paymentSheetState.value = paymentSheetState.value.copy(
                    isDiscountLoading = false,
                    discountPrice = it.discountPrice,
                    taxPrice = it.taxPrice,
                    totalPrice = it.totalPrice,
                )
            }

            is State.Error -> {
                // The spinner is cleared first so the discount button is usable again while the
                // snackbar shows.
                paymentSheetState.value = paymentSheetState.value.copy(isDiscountLoading = false)
                mySnackBar.showErrorSnackbar(invalidDiscountMessage, duration = StackedSnackbarDuration.Long)
            }

            else -> {}
        }
    }

    // A placed order is paid through the market on a market gateway; no other payment page is
    // known to this client.
    LaunchedEffect(addSubscribeData) {
        // A local copy lets the when smart-cast, as in the discount effect.
        val state = addSubscribeData
        when (state) {
            is State.Loading -> paymentSheetState.value = paymentSheetState.value.copy(isPaymentLoading = true)
            is State.Success -> {
                paymentSheetState.value = paymentSheetState.value.copy(isPaymentLoading = false)
                // The order's own gateway wins; the screen's gateway is used only when the
                // response names none.
                val orderGateway = state.data?.paymentGateway ?: gateway
                // Null when no plan is selected or when marketProductId gives null for the plan's
                // type.
                val productId = selectedPlan.value?.type?.marketProductId()
                // Both are needed: a market gateway without a product id, or a product id on
                // another gateway, falls to the failure message.
                if (orderGateway.isMobileMarketGateway() && productId != null) {
                    // Receives the sheet state, the snackbar and the messages so it can report the
                    // purchase's outcome itself; the order id from the response goes along with
                    // it.
                    purchaseMarketProduct(
                        marketPayment, productId, state.data?.id, paymentSheetState, mySnackBar,
                        pageOpenFailedMessage, viewModel, orderGateway, paymentCancelledMessage, paymentFailedMessage,
                    )
                } else {
                    // The order stays placed on the server, but the sheet has no page to open, so
                    // the user only sees this failure.
                    mySnackBar.showErrorSnackbar(pageOpenFailedMessage, duration = StackedSnackbarDuration.Long)
                }
            }

            is State.Error -> {
                // The Pay button's spinner is cleared so the user can retry from the same sheet.
                paymentSheetState.value = paymentSheetState.value.copy(isPaymentLoading = false)
                mySnackBar.showErrorSnackbar(addSubscribeErrorMessage, duration = StackedSnackbarDuration.Long)
            }

            else -> {}
        }
    }

    LaunchedEffect(marketPaymentData) {
        when (marketPaymentData) {
            is State.Success -> {
                // The sheet goes back to its defaults, as a dismiss does, and the view model's
                // payment states are cleared so a later order starts clean.
                paymentSheetState.value = PaymentSheetState()
                viewModel.resetPaymentState()
                // The list reloads so the active subscription card shows the new plan; during the
                // reload the spinner replaces the list.
                viewModel.loadSubscriptions(businessId)
                mySnackBar.showSuccessSnackbar(paymentCompletedMessage, duration = StackedSnackbarDuration.Short)
            }

            is State.Error -> {
                paymentSheetState.value = paymentSheetState.value.copy(isPaymentLoading = false)
                // The sheet stays as it was, with only the spinner cleared, so the user can try to
                // pay again.
                mySnackBar.showErrorSnackbar(paymentFailedMessage, duration = StackedSnackbarDuration.Long)
            }

            else -> {}
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Scaffold(
            modifier = Modifier.fillMaxHeight(),
            topBar = {
                AppBar(
                    modifier = Modifier.background(MaterialTheme.colorScheme.surface),
                    title = stringResource(TextKey.business_subscription),
                    onBackClick = { navController.navigateUp() },
                )
            },
            containerColor = MaterialTheme.colorScheme.background
        ) { padding ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding),
                contentAlignment = Alignment.Center
            ) {
                // The order of the cases matters: loaded data wins. Because data is read from the
                // current state, a reload in flight shows the spinner, not the old list.
                when {
                    data != null -> LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(15.dp),
                        verticalArrangement = Arrangement.spacedBy(15.dp)
                    ) {
                        // The 0 is only a placeholder; with no active subscription the card shows
                        // the no-subscription text and never the day count.
                        item { ActiveSubscriptionItem(data.activeSubscription?.type, data.activeSubscription?.remainDay ?: 0) }
                        item {
                            // The add-on state is passed as a whole so the checkboxes write it
                            // directly; each change recomposes the plan rows with new prices.
                            AddOnsItem(addOns)
                        }
                        // FREE plans are never offered; the rest follow the declaration order of
                        // SubscriptionType.
                        data.subscriptionList
                            .filter { it.type != SubscriptionType.FREE }
                            .sortedBy { it.type.ordinal }
                            .forEach { plan ->
                                item {
                                    // The row is clickable only while at least one add-on is
                                    // checked, so the sheet never opens at a price of 0 from both
                                    // add-ons off.
                                    PlanItem(plan, addOns.value) {
                                        selectedPlan.value = plan
                                        // Clearing the code drops any discount checked for an
                                        // earlier plan, as the reset effect then puts the total
                                        // back to the price.
                                        discount.value = TextFieldValue()
                                        val price = planPrice(plan, addOns.value)
                                        // monthCount uses integer division: 180 days gives 6, 360
                                        // gives 12, and any plan under 30 days gives 0.
                                        paymentSheetState.value = PaymentSheetState(
                                            visible = true,
                                            paymentGateway = gateway,
                                            monthCount = plan.day / 30,
                                            price = price,
                                            totalPrice = price,
                                        )
                                    }
                                }
                            }
                    }

                    // Reached only with no data and an error, so a failed first load shows the
                    // message with a retry in place of the list.
                    subscriptionData is State.Error -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(text = loadErrorMessage, color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp)
                        // Retry runs the same load as the first composition and sets no other
                        // state.
                        TextButton(onClick = { viewModel.loadSubscriptions(businessId) }) {
                            Text(text = stringResource(TextKey.retry), fontSize = 13.5.sp)
                        }
                    }

                    else -> CircularProgressIndicator(modifier = Modifier.size(30.dp))
                }
            }
        }
    }

    // Copied into a local value so the sheet's lambdas capture a non-null plan.
    val plan = selectedPlan.value
    // Both checks are needed; a visible sheet without a plan is not composed.
    if (paymentSheetState.value.visible && plan != null) {
        // The lambdas read the code and add-ons when clicked, so each request carries what is on
        // screen at that moment.
        PaymentSheet(
            state = paymentSheetState.value,
            discount = discount,
            onDismissed = {
                paymentSheetState.value = PaymentSheetState()
                viewModel.resetPaymentState()
            },
            onCheckDiscount = {
                viewModel.checkDiscount(
                    businessId,
                    CheckDiscountRequest(plan.type, discount.value.text, addOns.value.mobile, addOns.value.desktop)
                )
            },
            onPay = {
                viewModel.addSubscription(
                    businessId,
                    AddSubscriptionRequest(plan.type, gateway, discount.value.text, addOns.value.mobile, addOns.value.desktop)
                )
            },
        )
    }
}

/**
 * Sums the checked platforms' prices, e.g. mobilePrice 100 and desktopPrice 50 give 150 with both
 * checked, 100 with mobile only and 0 with neither.
 */
private fun planPrice(plan: BusinessSubscriptionItemResponse, addOns: AddOnSelection): Long =
    (if (addOns.mobile) plan.mobilePrice else 0L) + (if (addOns.desktop) plan.desktopPrice else 0L)

/**
 * Sums the same way from the main prices; PlanItem compares this sum with planPrice to decide
 * whether to show a struck price.
 */
private fun planMainPrice(plan: BusinessSubscriptionItemResponse, addOns: AddOnSelection): Long =
    (if (addOns.mobile) plan.mobileMainPrice else 0L) + (if (addOns.desktop) plan.desktopMainPrice else 0L)

/**
 * The when is exhaustive, so a new SubscriptionType will not compile until it gets a title here.
 */
private fun SubscriptionType.titleResource(): TextKey = when (this) {
    SubscriptionType.FREE -> TextKey.free_subscription
    SubscriptionType.ONE_MONTH -> TextKey.one_month_subscription
    SubscriptionType.SIX_MONTH -> TextKey.six_month_subscription
    SubscriptionType.TWELVE_MONTH -> TextKey.twelve_month_subscription
}

@Composable
private fun ActiveSubscriptionItem(type: SubscriptionType?, remainDay: Int) {
    MyBox(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(15.dp)) {
            Text(text = stringResource(TextKey.active_subscription), color = MaterialTheme.colorScheme.onSurface, fontSize = 15.sp)
            // With a plan, the text reads its title, a dot, the remaining-days label and the
            // count; a null type shows the no-subscription text instead.
            Text(
                text = if (type == null) stringResource(TextKey.no_active_subscription_found)
                else "${stringResource(type.titleResource())} · ${stringResource(TextKey.days_remaining)} $remainDay",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 14.sp
            )
        }
    }
}

@Composable
private fun AddOnsItem(addOns: MutableState<AddOnSelection>) {
    MyBox(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(horizontal = 15.dp, vertical = 5.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(
                    checked = addOns.value.mobile,
                    onCheckedChange = { addOns.value = addOns.value.copy(mobile = it) }
                )
                Text(text = stringResource(TextKey.mobile_subscription), color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp)
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(
                    checked = addOns.value.desktop,
                    onCheckedChange = { addOns.value = addOns.value.copy(desktop = it) }
                )
                Text(text = stringResource(TextKey.desktop_subscription), color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp)
            }
        }
    }
}

@Composable
private fun PlanItem(plan: BusinessSubscriptionItemResponse, addOns: AddOnSelection, onClick: () -> Unit) {
    // Both sums use the same add-ons, so the struck and the current price always refer to the same
    // platforms.
    val price = planPrice(plan, addOns)
    val mainPrice = planMainPrice(plan, addOns)
    // Disabled when neither add-on is checked, which is also when both sums are 0.
    ClickBox(
        modifier = Modifier.fillMaxWidth(),
        enabled = addOns.mobile || addOns.desktop,
        onClick = onClick,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(15.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                modifier = Modifier.weight(1f),
                text = stringResource(plan.type.titleResource()),
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 15.sp
            )
            Column(horizontalAlignment = Alignment.End) {
                // The main price shows struck through only when it is above the price, e.g. 200
                // over 150; equal sums show the price alone.
                if (mainPrice > price) {
                    Text(
                        text = mainPrice.toString(),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        textDecoration = TextDecoration.LineThrough,
                        fontSize = 13.sp
                    )
                }
                Text(text = price.toString(), color = MaterialTheme.colorScheme.onSurface, fontSize = 15.sp)
            }
        }
    }
}

/**
 * Takes its figures from the caller's state and owns only the discount text, which it writes back
 * to the screen's shared state.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun PaymentSheet(
    state: PaymentSheetState,
    discount: MutableState<TextFieldValue>,
    onDismissed: () -> Unit,
    onCheckDiscount: () -> Unit,
    onPay: () -> Unit,
) {
    // Always visible when composed; the caller hides it by no longer composing it, and a dismiss
    // resets the screen's state.
    AinoModalBottomSheet(
        visible = true,
        onDismissed = onDismissed,
        containerColor = MaterialTheme.colorScheme.surface,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .padding(bottom = 20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The four rows show the sheet state's amounts as they stand, so after an edit to the
            // code the discount and tax fall back to the defaults.
            SummaryRow(stringResource(TextKey.payment), state.price)
            SummaryRow(stringResource(TextKey.discount), state.discountPrice)
            SummaryRow(stringResource(TextKey.tax_amount), state.taxPrice)
            SummaryRow(stringResource(TextKey.total_amount), state.totalPrice)
            Row(verticalAlignment = Alignment.CenterVertically) {
                CustomTextField(
                    modifier = Modifier.weight(1f),
                    value = discount.value,
                    onValueChange = { discount.value = it },
                    label = stringResource(TextKey.discount_code),
                )
                MyButton(
                    text = stringResource(TextKey.discount),
                    isLoading = state.isDiscountLoading,
                    isEnabled = discount.value.text.isNotBlank(),
                    onClick = onCheckDiscount
                )
            }
            MyButton(
                modifier = Modifier.fillMaxWidth(),
                text = stringResource(TextKey.pay),
                isLoading = state.isPaymentLoading,
                isEnabled = state.isPaymentEnabled,
                onClick = onPay
            )
        }
    }
}

@Composable
private fun SummaryRow(label: String, amount: Long) {
    Row {
        Text(modifier = Modifier.weight(1f), text = label, color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp)
        Text(text = amount.toString(), color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp)
    }
}
