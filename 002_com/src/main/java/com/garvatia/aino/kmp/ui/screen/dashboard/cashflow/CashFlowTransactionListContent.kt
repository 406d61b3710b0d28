/*
 * Shows a paged list of cash flow transactions as cards. CashFlowTransactionListContent hands the
 * paging items to Table in LIST view. Each row turns one CashFlowTransactionListItem into a
 * CashFlowTransactionCardItem with toCashFlowTransactionCardItem, which builds a title, a list of
 * info segments and a decimal amount. CashFlowTransactionItemCard then picks a type style through
 * cashFlowTransactionTypeUi and lays out the title, type badge, info segments and amount row. The
 * card is public and has optional slots for the badge, actions, amount label and amount actions,
 * so other screens can reuse it outside this list.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cashflow

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.itemKey

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Bank
import com.adamglin.phosphoricons.duotone.CalendarBlank
import com.adamglin.phosphoricons.duotone.CreditCard
import com.adamglin.phosphoricons.duotone.CurrencyCircleDollar
import com.adamglin.phosphoricons.duotone.Hash
import com.adamglin.phosphoricons.duotone.ListStar
import com.adamglin.phosphoricons.duotone.Note
import com.adamglin.phosphoricons.duotone.Package
import com.adamglin.phosphoricons.duotone.Star
import com.adamglin.phosphoricons.duotone.User
import com.adamglin.phosphoricons.duotone.Vault
import com.adamglin.phosphoricons.duotone.Wallet
import com.garvatia.aino.data.model.CashFlowTransactionListItem
import com.garvatia.aino.data.model.CashFlowTransactionType
import com.garvatia.aino.data.model.DetailType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.ClickBox
import com.garvatia.aino.kmp.ui.component.MyBox
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.component.contactDisplayName
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.component.productDisplayName
import com.garvatia.aino.kmp.ui.component.sourceDisplayName
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import com.garvatia.aino.kmp.ui.utils.asLabelValue
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.platform.getBankDetails
import com.garvatia.aino.utils.DateTimeFormat
import com.garvatia.aino.utils.toDecimal

/**
 * The scroll state is remembered here, so it lasts across recompositions of this composable but
 * not across removal from composition. When onItemClick is null, each row gets a null onClick and
 * is drawn as a plain, non-clickable card. Otherwise the item is captured in a per-row lambda.
 */
@Composable
fun CashFlowTransactionListContent(
    transactionList: LazyPagingItems<CashFlowTransactionListItem>,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
    onItemClick: ((CashFlowTransactionListItem) -> Unit)? = null,
) {
    // Paging keys come from item id. Columns stay empty because this list renders in LIST view.
    Table(
        modifier = modifier,
        lazyListState = rememberLazyListState(),
        list = transactionList,
        key = transactionList.itemKey { it.id },
        columns = mutableListOf(),
        listViewType = ListViewType.LIST,
        onRefresh = onRefresh,
        listContent = {
            CashFlowTransactionListItemContent(
                item = it,
                onClick = onItemClick?.let { click -> { click(it) } }
            )
        }
    )
}

// Turns "Bank - Branch" into "Bank (Branch)".
fun String.toBankNameWithBranch(): String {
    // The input is trimmed first, so surrounding spaces never reach the output. A string that is
    // empty or only whitespace becomes "-".
    val source = trim()
    if (source.isBlank()) return "-"
    // With limit 2, only the first " - " separates the bank from the branch. For example, "Bank A
    // - Branch 1 - East" gives "Bank A (Branch 1 - East)". A string without the exact spaced
    // separator, such as "Bank A-Branch", is returned trimmed and unchanged.
    val parts = source.split(" - ", limit = 2)
    if (parts.size < 2) return source
    val bankName = parts[0].trim()
    val branchName = parts[1].trim()
    return if (branchName.isBlank()) bankName else "$bankName ($branchName)"
}

/**
 * Maps each transaction type to the label, icon, container colour and content colour of its badge.
 * It reads LocalColorScheme and string resources, so it can only be called during composition. The
 * when is exhaustive, so a new CashFlowTransactionType needs its own branch here. CHEQUE and
 * CHEQUE_SPENT share the credit card icon and differ only in label and colour.
 */
@Composable
fun cashFlowTransactionTypeUi(typeName: CashFlowTransactionType): CashFlowTransactionTypeUi {
    val customColor = LocalColorScheme.current
    return when (typeName) {
        CashFlowTransactionType.BANK -> {
            CashFlowTransactionTypeUi(
                label = stringResource(TextKey.bank),
                icon = PhosphorIcons.Duotone.Bank,
                color = customColor.navyBlueContainer,
                onColor = customColor.onNavyBlueContainer,
            )
        }

        CashFlowTransactionType.CASH -> {
            CashFlowTransactionTypeUi(
                label = stringResource(TextKey.cashbox),
                icon = PhosphorIcons.Duotone.Vault,
                color = customColor.amberContainer,
                onColor = customColor.onAmberContainer,
            )
        }

        CashFlowTransactionType.WALLET -> {
            CashFlowTransactionTypeUi(
                label = stringResource(TextKey.wallet),
                icon = PhosphorIcons.Duotone.Wallet,
                color = customColor.oliveGreenContainer,
                onColor = customColor.onOliveGreenContainer,
            )
        }

        CashFlowTransactionType.CONTACT -> {
            CashFlowTransactionTypeUi(
                label = stringResource(TextKey.contact),
                icon = PhosphorIcons.Duotone.User,
                color = customColor.rosewoodContainer,
                onColor = customColor.onRosewoodContainer,
            )
        }

        CashFlowTransactionType.CHEQUE_SPENT -> {
            CashFlowTransactionTypeUi(
                label = stringResource(TextKey.endorsed_check),
                icon = PhosphorIcons.Duotone.CreditCard,
                color = customColor.mauveContainer,
                onColor = customColor.onMauveContainer,
            )
        }

        CashFlowTransactionType.CHEQUE -> {
            CashFlowTransactionTypeUi(
                label = stringResource(TextKey.check),
                icon = PhosphorIcons.Duotone.CreditCard,
                color = customColor.plumContainer,
                onColor = customColor.onPlumContainer,
            )
        }

        CashFlowTransactionType.ACCOUNT -> {
            CashFlowTransactionTypeUi(
                label = stringResource(TextKey.account),
                icon = PhosphorIcons.Duotone.ListStar,
                color = customColor.forestGreenContainer,
                onColor = customColor.onForestGreenContainer,
            )
        }
    }
}

/**
 * Builds the card model again on every recomposition of a row. The conversion is itself composable
 * because it resolves localized labels and formats dates.
 */
@Composable
private fun CashFlowTransactionListItemContent(
    item: CashFlowTransactionListItem,
    onClick: (() -> Unit)? = null,
) {
    val cardItem = item.toCashFlowTransactionCardItem()
    CashFlowTransactionItemCard(
        item = cardItem,
        onClick = onClick,
    )
}

/**
 * The amount label default is resolved from string resources when the caller gives none. Both
 * background colours default to Material surface container tones.
 */
@Composable
fun CashFlowTransactionItemCard(
    item: CashFlowTransactionCardItem,
    modifier: Modifier = Modifier,
    background: Color = MaterialTheme.colorScheme.surfaceContainer,
    amountContainerColor: Color = MaterialTheme.colorScheme.surfaceContainerLow,
    amountLabel: String = stringResource(TextKey.amount),
    showAmount: Boolean = true,
    amountActions: (@Composable RowScope.() -> Unit)? = null,
    badgeContent: (@Composable () -> Unit)? = null,
    onClick: (() -> Unit)? = null,
    actions: (@Composable RowScope.() -> Unit)? = null,
) {
    // The type style is resolved even when badgeContent is given. In that case only the default
    // badge, which is not drawn, would have used it.
    val typeUi = cashFlowTransactionTypeUi(item.type)

    // Whether the card is clickable depends only on onClick. Both branches use the same 18dp
    // corner, full width, background and inner content, so a card looks the same with or without a
    // click handler.
    if (onClick == null) {
        MyBox(
            modifier = modifier.fillMaxWidth(),
            background = background,
            roundedSize = 18.dp,
        ) {
            CashFlowTransactionItemCardContent(
                item = item,
                typeUi = typeUi,
                amountLabel = amountLabel,
                amountContainerColor = amountContainerColor,
                showAmount = showAmount,
                amountActions = amountActions,
                badgeContent = badgeContent,
                actions = actions,
            )
        }
    } else {
        // ClickBox receives the handler. The content call below must stay in step with the MyBox
        // branch above, or clickable and plain cards will render differently.
        ClickBox(
            modifier = modifier.fillMaxWidth(),
            roundedSize = 18.dp,
            background = background,
            onClick = onClick,
        ) {
            CashFlowTransactionItemCardContent(
                item = item,
                typeUi = typeUi,
                amountLabel = amountLabel,
                amountContainerColor = amountContainerColor,
                showAmount = showAmount,
                amountActions = amountActions,
                badgeContent = badgeContent,
                actions = actions,
            )
        }
    }
}

@Composable
private fun CashFlowTransactionItemCardContent(
    item: CashFlowTransactionCardItem,
    typeUi: CashFlowTransactionTypeUi,
    amountLabel: String,
    amountContainerColor: Color,
    showAmount: Boolean,
    badgeContent: (@Composable () -> Unit)?,
    actions: (@Composable RowScope.() -> Unit)?,
    amountActions: (@Composable RowScope.() -> Unit)?,
) {
    // Stacks three blocks with 11dp between them: the header row, the wrapping info segments, and
    // the amount row when it is shown.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = 14.dp,
                vertical = 12.dp
            ),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(11.dp),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 3.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The title takes all leftover width through weight(1f). This pushes the badge and any
            // actions to the end of the row, and a long title wraps instead of squeezing them.
            Text(
                modifier = Modifier.weight(1f),
                text = item.title,
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurface,
            )

            // A caller-supplied badge replaces the default type pill completely, including its
            // icon, label and colours.
            if (badgeContent != null) {
                badgeContent.invoke()
            } else {
                // The default pill is clipped to a circle shape before the background is drawn, so
                // the type colour fills only the rounded area.
                Row(
                    modifier = Modifier
                        .clip(CircleShape)
                        .background(typeUi.color)
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    Icon(
                        modifier = Modifier.size(14.dp),
                        imageVector = typeUi.icon,
                        contentDescription = null,
                        tint = typeUi.onColor
                    )
                    Text(
                        text = typeUi.label,
                        style = MaterialTheme.typography.labelMedium,
                        color = typeUi.onColor
                    )
                }
            }
            // Actions come after the badge in the same header row. They run in a nested Row's
            // scope, so callers can use RowScope modifiers.
            if (actions != null) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(0.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    actions.invoke(this)
                }
            }
        }

        // FlowRow lets the segments wrap onto new lines when they do not fit the width. Wrapped
        // lines are 10dp apart, and items in a line have no gap of their own.
        FlowRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 3.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalArrangement = Arrangement.spacedBy(0.dp),
            itemVerticalAlignment = Alignment.CenterVertically
        ) {
            // Segments with blank text are dropped before indexing. This keeps the last-divider
            // check below based on the segments that are actually shown.
            val segments = item.infoSegments
                .filter { segment -> segment.text.isNotBlank() }
            segments.forEachIndexed { index, segment ->
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    CashFlowTransactionInfoIcon(segment = segment)
                    Text(
                        text = segment.text,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // A divider follows every visible segment except the last. With three
                    // segments, dividers come after index 0 and index 1. The divider sits inside
                    // its segment's Row, so it wraps together with that segment. Its 14dp
                    // horizontal padding is the only spacing between segments, because the FlowRow
                    // gap is 0dp.
                    if (index < segments.size - 1) {
                        VerticalDivider(
                            modifier = Modifier
                                .height(8.dp)
                                .padding(horizontal = 14.dp),
                            thickness = 1.dp,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
        }

        // When showAmount is false, the whole amount row is left out, and amountActions are never
        // invoked.
        if (showAmount) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(amountContainerColor)
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // The label takes the free width, so the formatted amount and any amount actions
                // line up at the end of the row.
                Text(
                    modifier = Modifier.weight(1f),
                    text = amountLabel,
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurface,
                )

                // amountPrice is already a decimal from the card model. It is formatted with the
                // currency flag set.
                Text(
                    text = item.amountPrice.formatCurrency(currency = true),
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                // Amount actions get 8dp of space after the amount and run in their own Row scope.
                if (amountActions != null) {
                    Row(
                        modifier = Modifier.padding(start = 8.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        amountActions.invoke(this)
                    }
                }
            }
        }
    }
}

/**
 * Draws the small leading icon of a segment. A bank image wins over the vector icon. If neither is
 * set, nothing is drawn and the segment shows text only.
 */
@Composable
private fun CashFlowTransactionInfoIcon(segment: CashFlowTransactionInfoSegment) {
    val bankImage = segment.bankImage
    if (bankImage != null) {
        // getBankDetails turns the bank image value into details whose image painter is drawn
        // below.
        val image = getBankDetails(bankImage)
        Box(
            modifier = Modifier
                .size(14.dp)
                .clipToBounds(),
            contentAlignment = Alignment.Center,
        ) {
            // The logo is scaled up by 1.35 inside a 14dp box that clips to its bounds. It looks
            // bigger but is cropped to the same 14dp space as the vector icons next to it.
            Icon(
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer(
                        scaleX = 1.35f,
                        scaleY = 1.35f
                    ),
                painter = image.image,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    } else if (segment.icon != null) {
        Icon(
            modifier = Modifier.size(14.dp),
            imageVector = segment.icon,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * Builds the card model from a list item in three steps: a title chosen by type, info segments
 * chosen by type, and a description segment added at the end when there is one. The function is
 * composable because it reads localized labels and uses a composable date formatter.
 */
@Composable
fun CashFlowTransactionListItem.toCashFlowTransactionCardItem(): CashFlowTransactionCardItem {
    // The labels are resolved once here and reused in the title and segment branches below.
    val feeLabel = stringResource(TextKey.fee)
    val numberLabel = stringResource(TextKey.number)
    val sayyadNumberLabel = stringResource(TextKey.sayyad_id)
    // This is true only for a CHEQUE that has a bank image. In that case the bank segment gets no
    // vector icon, so CashFlowTransactionInfoIcon shows the bank logo instead. A CHEQUE_SPENT
    // always gets the generic bank icon.
    val useSelectedChequeBankIcon = type == CashFlowTransactionType.CHEQUE && chequeBankImage != null
    // Bank, cash and wallet titles use the source name and code. Contacts use the contact name and
    // code. Both cheque types show the number label with the cheque number. Accounts show the
    // account name. A blank cheque number or account name shows as "-".
    val title = when (type) {
        CashFlowTransactionType.BANK,
        CashFlowTransactionType.CASH,
        CashFlowTransactionType.WALLET -> sourceDisplayName(sourceName, sourceAccountingCode)

        CashFlowTransactionType.CONTACT -> contactDisplayName(contactName, contactAccountingCode)

        CashFlowTransactionType.CHEQUE_SPENT,
        CashFlowTransactionType.CHEQUE -> numberLabel.asLabelValue(chequeNumber.ifBlank { "-" })

        CashFlowTransactionType.ACCOUNT -> accountName.ifBlank { "-" }
    }
    // Each type gets its own ordered segments. The order here is the order shown in the card's
    // FlowRow.
    val infoSegments = when (type) {
        // Bank transfers show the reference, or "-" when it is blank, then the fee formatted as
        // currency under the fee label.
        CashFlowTransactionType.BANK -> mutableListOf(
            CashFlowTransactionInfoSegment(
                icon = PhosphorIcons.Duotone.Hash,
                text = reference.ifBlank { "-" },
            ),
            CashFlowTransactionInfoSegment(
                icon = PhosphorIcons.Duotone.CurrencyCircleDollar,
                text = feeLabel.asLabelValue(wagePrice.formatCurrency(currency = true)),
            ),
        )

        // Cash, wallet and contact transactions show only the reference. Because a blank reference
        // becomes "-", this segment is never filtered out when the card renders.
        CashFlowTransactionType.CASH,
        CashFlowTransactionType.WALLET,
        CashFlowTransactionType.CONTACT -> mutableListOf(
            CashFlowTransactionInfoSegment(
                icon = PhosphorIcons.Duotone.Hash,
                text = reference.ifBlank { "-" },
            ),
        )

        // Cheques show the date, the contact, the bank and the sayyad id, in that order. The bank
        // name passes through toBankNameWithBranch before sourceDisplayName adds the accounting
        // code.
        CashFlowTransactionType.CHEQUE_SPENT,
        CashFlowTransactionType.CHEQUE -> mutableListOf(
            CashFlowTransactionInfoSegment(
                icon = PhosphorIcons.Duotone.CalendarBlank,
                text = chequeDate.getDateFormatCompose(DateTimeFormat.DD_MN_YYYY).ifBlank { "-" },
            ),
            CashFlowTransactionInfoSegment(
                icon = PhosphorIcons.Duotone.User,
                text = contactDisplayName(chequeContactName, chequeContactAccountingCode),
            ),
            CashFlowTransactionInfoSegment(
                icon = if (useSelectedChequeBankIcon) null else PhosphorIcons.Duotone.Bank,
                text = sourceDisplayName(
                    chequeBankName.toBankNameWithBranch(),
                    chequeBankAccountingCode
                ),
                bankImage = if (type == CashFlowTransactionType.CHEQUE) chequeBankImage else null,
            ),
            CashFlowTransactionInfoSegment(
                icon = PhosphorIcons.Duotone.Hash,
                text = "$sayyadNumberLabel: ${chequeSayyadNumber.ifBlank { "-" }}",
            ),
        )

        // Account transactions add one segment chosen by the detail type of the account, followed
        // by the reference. Bank, cash and wallet details use the source fields. Contact and
        // shareholder details use the contact fields. Product and service details use the product
        // fields.
        CashFlowTransactionType.ACCOUNT -> {
            // The when covers every DetailType value shown here. NONE and ACCOUNT produce no
            // related segment.
            val accountRelatedSegment = when (accountDetailType) {
                DetailType.BANK -> {
                    CashFlowTransactionInfoSegment(
                        icon = PhosphorIcons.Duotone.Bank,
                        text = sourceDisplayName(sourceName, sourceAccountingCode),
                    )
                }

                DetailType.CASH -> {
                    CashFlowTransactionInfoSegment(
                        icon = PhosphorIcons.Duotone.Vault,
                        text = sourceDisplayName(sourceName, sourceAccountingCode),
                    )
                }

                DetailType.WALLET -> {
                    CashFlowTransactionInfoSegment(
                        icon = PhosphorIcons.Duotone.Wallet,
                        text = sourceDisplayName(sourceName, sourceAccountingCode),
                    )
                }

                DetailType.CONTACT,
                DetailType.SHAREHOLDER -> {
                    CashFlowTransactionInfoSegment(
                        icon = PhosphorIcons.Duotone.User,
                        text = contactDisplayName(contactName, contactAccountingCode),
                    )
                }

                DetailType.PRODUCT -> {
                    CashFlowTransactionInfoSegment(
                        icon = PhosphorIcons.Duotone.Package,
                        text = productDisplayName(productName, productAccountingCode),
                    )
                }

                DetailType.SERVICE -> {
                    CashFlowTransactionInfoSegment(
                        icon = PhosphorIcons.Duotone.Star,
                        text = productDisplayName(productName, productAccountingCode),
                    )
                }

                DetailType.NONE,
                DetailType.ACCOUNT -> null
            }
            // The related segment is added only when its text is not blank. The reference is
            // always added. For example, a PRODUCT detail whose display name is blank ends up with
            // the reference segment alone.
            buildList {
                accountRelatedSegment
                    ?.takeIf { it.text.isNotBlank() }
                    ?.let(::add)

                add(
                    CashFlowTransactionInfoSegment(
                        icon = PhosphorIcons.Duotone.Hash,
                        text = reference.ifBlank { "-" },
                    )
                )
            }
        }
    }.let { segments ->
        val description = description
            .trim()
            .takeIf { it.isNotBlank() }
            ?.let { value ->
                CashFlowTransactionInfoSegment(
                    icon = PhosphorIcons.Duotone.Note,
                    text = value,
                )
            }
        // The description is trimmed. If it is blank, the segments are used unchanged. Otherwise
        // it is added as the last segment with the note icon. For example, "  paid  " becomes a
        // final "paid" segment.
        if (description == null) segments else segments + description
    }
    // The raw amount is turned into a decimal here, so the card only ever formats a decimal value.
    // The type is passed through so the card can resolve its badge style.
    return CashFlowTransactionCardItem(
        type = type,
        title = title,
        amountPrice = amountPrice.toDecimal(),
        infoSegments = infoSegments,
    )
}
