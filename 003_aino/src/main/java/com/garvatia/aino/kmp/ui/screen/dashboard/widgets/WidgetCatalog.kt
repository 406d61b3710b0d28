/*
 * Turns dashboard enum values into the labels, icons and colors the widget UI shows, and builds a
 * per-widget color theme. Every title getter calls stringResource, so it can only be read during
 * composition; the icon getter is an ordinary property and can be read anywhere.
 * WidgetContentTheme reads a widget color's iconColor() and background() and uses them to re-tint
 * the surrounding Material scheme for its content. displayTitle uses the user-set title when there
 * is one, and otherwise builds a fallback from the type, interval and balance-side labels defined
 * here.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.vector.ImageVector
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.ArrowLineDown
import com.adamglin.phosphoricons.duotone.ArrowLineUp
import com.adamglin.phosphoricons.duotone.ArrowsLeftRight
import com.adamglin.phosphoricons.duotone.Bank
import com.adamglin.phosphoricons.duotone.CalendarDots
import com.adamglin.phosphoricons.duotone.ChartBar
import com.adamglin.phosphoricons.duotone.Lightning
import com.adamglin.phosphoricons.duotone.ListStar
import com.adamglin.phosphoricons.duotone.Newspaper
import com.adamglin.phosphoricons.duotone.NotePencil
import com.adamglin.phosphoricons.duotone.Package
import com.adamglin.phosphoricons.duotone.TrayArrowDown
import com.adamglin.phosphoricons.duotone.TrayArrowUp
import com.adamglin.phosphoricons.duotone.TrendDown
import com.adamglin.phosphoricons.duotone.TrendUp
import com.adamglin.phosphoricons.duotone.Users
import com.garvatia.aino.data.model.DashboardBalanceSide
import com.garvatia.aino.data.model.DashboardChartStyle
import com.garvatia.aino.data.model.DashboardInterval
import com.garvatia.aino.data.model.DashboardPeriod
import com.garvatia.aino.data.model.DashboardWidget
import com.garvatia.aino.data.model.DashboardWidgetColor
import com.garvatia.aino.data.model.DashboardWidgetSize
import com.garvatia.aino.data.model.DashboardWidgetType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * A fixed palette of six colors. It does not follow the active theme or any DashboardWidgetColor
 * choice, so charts that use it look the same in light and dark schemes.
 */
val dashboardChartColors = listOf(
    Color(0xFF558B79),
    Color(0xFF648CB8),
    Color(0xFFCE9B4E),
    Color(0xFFC67D86),
    Color(0xFF9780BB),
    Color(0xFF58A5A4),
)

/**
 * Each when in this file lists every constant and has no else branch, so adding an enum constant
 * stops compilation until a mapping is added. Note that PAID_CHEQUES reads the issued_checks key
 * rather than a paid-cheques key.
 */
val DashboardWidgetType.title: String
    @Composable get() = when (this) {
        DashboardWidgetType.QUICK_ACCESS -> stringResource(TextKey.quick_access)
        DashboardWidgetType.REPORTS -> stringResource(TextKey.reports)
        DashboardWidgetType.PROFIT_LOSS -> stringResource(TextKey.profit_loss)
        DashboardWidgetType.INCOMES -> stringResource(TextKey.incomes)
        DashboardWidgetType.EXPENSES -> stringResource(TextKey.expenses)
        DashboardWidgetType.SALE_INVOICES -> stringResource(TextKey.sales_invoices)
        DashboardWidgetType.PURCHASE_INVOICES -> stringResource(TextKey.purchase_invoices)
        DashboardWidgetType.BANKING -> stringResource(TextKey.banking)
        DashboardWidgetType.CASH_FLOW -> stringResource(TextKey.cash_flow)
        DashboardWidgetType.SALE_CHART -> stringResource(TextKey.sales_chart)
        DashboardWidgetType.PURCHASE_CHART -> stringResource(TextKey.purchase_chart)
        DashboardWidgetType.INCOME_CHART -> stringResource(TextKey.income_chart)
        DashboardWidgetType.EXPENSE_CHART -> stringResource(TextKey.expense_chart)
        DashboardWidgetType.PAID_CHEQUES -> stringResource(TextKey.issued_checks)
        DashboardWidgetType.RECEIVED_CHEQUES -> stringResource(TextKey.received_checks)
        DashboardWidgetType.TOP_SALES -> stringResource(TextKey.top_sales)
        DashboardWidgetType.TOP_PURCHASES -> stringResource(TextKey.top_purchases)
        DashboardWidgetType.LAST_DOCUMENTS -> stringResource(TextKey.latest_documents)
        DashboardWidgetType.DEBTORS_CREDITORS -> stringResource(TextKey.debtors_and_creditors)
        DashboardWidgetType.SALES_BY_SELLER -> stringResource(TextKey.sales_by_seller)
        DashboardWidgetType.ACCOUNT -> stringResource(TextKey.account)
        DashboardWidgetType.ACCOUNT_CHART -> stringResource(TextKey.account_chart)
        DashboardWidgetType.INVENTORY -> stringResource(TextKey.inventory_report)
        DashboardWidgetType.NOTE -> stringResource(TextKey.note)
        DashboardWidgetType.CALENDAR -> stringResource(TextKey.calendar)
    }

/**
 * Icons are not unique per type. PROFIT_LOSS, INCOMES and INCOME_CHART all get TrendUp, and
 * ACCOUNT and ACCOUNT_CHART both get ListStar. Code that needs to tell types apart must compare
 * the type itself, not its icon.
 */
val DashboardWidgetType.icon: ImageVector
    get() = when (this) {
        DashboardWidgetType.QUICK_ACCESS -> PhosphorIcons.Duotone.Lightning
        DashboardWidgetType.REPORTS -> PhosphorIcons.Duotone.ChartBar
        DashboardWidgetType.PROFIT_LOSS -> PhosphorIcons.Duotone.TrendUp
        DashboardWidgetType.INCOMES,
        DashboardWidgetType.INCOME_CHART,
            -> PhosphorIcons.Duotone.TrendUp
        DashboardWidgetType.EXPENSES,
        DashboardWidgetType.EXPENSE_CHART,
            -> PhosphorIcons.Duotone.TrendDown
        DashboardWidgetType.SALE_INVOICES,
        DashboardWidgetType.SALE_CHART,
        DashboardWidgetType.TOP_SALES,
            -> PhosphorIcons.Duotone.ArrowLineUp
        DashboardWidgetType.PURCHASE_INVOICES,
        DashboardWidgetType.PURCHASE_CHART,
        DashboardWidgetType.TOP_PURCHASES,
            -> PhosphorIcons.Duotone.ArrowLineDown
        DashboardWidgetType.BANKING -> PhosphorIcons.Duotone.Bank
        DashboardWidgetType.CASH_FLOW -> PhosphorIcons.Duotone.ArrowsLeftRight
        DashboardWidgetType.PAID_CHEQUES -> PhosphorIcons.Duotone.TrayArrowUp
        DashboardWidgetType.RECEIVED_CHEQUES -> PhosphorIcons.Duotone.TrayArrowDown
        DashboardWidgetType.LAST_DOCUMENTS -> PhosphorIcons.Duotone.Newspaper
        DashboardWidgetType.DEBTORS_CREDITORS,
        DashboardWidgetType.SALES_BY_SELLER,
            -> PhosphorIcons.Duotone.Users

        DashboardWidgetType.ACCOUNT -> PhosphorIcons.Duotone.ListStar
        DashboardWidgetType.ACCOUNT_CHART -> PhosphorIcons.Duotone.ListStar
        DashboardWidgetType.INVENTORY -> PhosphorIcons.Duotone.Package
        DashboardWidgetType.NOTE -> PhosphorIcons.Duotone.NotePencil
        DashboardWidgetType.CALENDAR -> PhosphorIcons.Duotone.CalendarDots
    }

/**
 * CUSTOM returns only a generic label; the custom date range itself is not part of this title.
 */
val DashboardPeriod.title: String
    @Composable get() = when (this) {
        DashboardPeriod.FISCAL_YEAR -> stringResource(TextKey.full_fiscal_year)
        DashboardPeriod.THIS_YEAR -> stringResource(TextKey.this_year)
        DashboardPeriod.THIS_MONTH -> stringResource(TextKey.this_month)
        DashboardPeriod.THIS_WEEK -> stringResource(TextKey.this_week)
        DashboardPeriod.TODAY -> stringResource(TextKey.today)
        DashboardPeriod.YESTERDAY -> stringResource(TextKey.yesterday)
        DashboardPeriod.CUSTOM -> stringResource(TextKey.custom_period)
        DashboardPeriod.LAST_WEEK -> stringResource(TextKey.last_week)
        DashboardPeriod.LAST_30_DAYS -> stringResource(TextKey.last_30_days)
        DashboardPeriod.THIS_QUARTER -> stringResource(TextKey.this_quarter)
        DashboardPeriod.LAST_MONTH -> stringResource(TextKey.last_month)
        DashboardPeriod.LAST_QUARTER -> stringResource(TextKey.last_quarter)
        DashboardPeriod.LAST_YEAR -> stringResource(TextKey.last_year)
    }

/**
 * Localized names for the four widget sizes shown in pickers.
 */
val DashboardWidgetSize.title: String
    @Composable get() = when (this) {
        DashboardWidgetSize.SMALL -> stringResource(TextKey.small)
        DashboardWidgetSize.WIDE -> stringResource(TextKey.wide)
        DashboardWidgetSize.TALL -> stringResource(TextKey.tall)
        DashboardWidgetSize.LARGE -> stringResource(TextKey.large)
    }

/**
 * MONTHLY reads monthly_interval instead of a plain monthly key.
 */
val DashboardInterval.title: String
    @Composable get() = when (this) {
        DashboardInterval.DAILY -> stringResource(TextKey.daily)
        DashboardInterval.WEEKLY -> stringResource(TextKey.weekly)
        DashboardInterval.MONTHLY -> stringResource(TextKey.monthly_interval)
        DashboardInterval.QUARTERLY -> stringResource(TextKey.quarterly)
    }

/**
 * Localized names for the four chart styles.
 */
val DashboardChartStyle.title: String
    @Composable get() = when (this) {
        DashboardChartStyle.BAR -> stringResource(TextKey.bar_chart)
        DashboardChartStyle.LINE -> stringResource(TextKey.line_chart)
        DashboardChartStyle.DONUT -> stringResource(TextKey.donut_chart)
        DashboardChartStyle.PIE -> stringResource(TextKey.pie_chart)
    }

/**
 * DEFAULT is labelled with the app_theme text because background() and iconColor() take its colors
 * from the active theme rather than a fixed palette.
 */
val DashboardWidgetColor.title: String
    @Composable get() = when (this) {
        DashboardWidgetColor.DEFAULT -> stringResource(TextKey.app_theme)
        DashboardWidgetColor.GREEN -> stringResource(TextKey.green)
        DashboardWidgetColor.BLUE -> stringResource(TextKey.blue)
        DashboardWidgetColor.AMBER -> stringResource(TextKey.amber)
        DashboardWidgetColor.ROSE -> stringResource(TextKey.rose)
        DashboardWidgetColor.PURPLE -> stringResource(TextKey.purple)
    }

/**
 * DEFAULT reads MaterialTheme's surfaceContainer, so it follows whatever scheme is in scope. The
 * other colors read container colors from the app's LocalColorScheme composition local.
 */
@Composable
fun DashboardWidgetColor.background(): Color {
    return when (this) {
        DashboardWidgetColor.DEFAULT -> MaterialTheme.colorScheme.surfaceContainer
        DashboardWidgetColor.GREEN -> LocalColorScheme.current.oliveGreenContainer
        DashboardWidgetColor.BLUE -> LocalColorScheme.current.navyBlueContainer
        DashboardWidgetColor.AMBER -> LocalColorScheme.current.goldenBrownContainer
        DashboardWidgetColor.ROSE -> LocalColorScheme.current.rosewoodContainer
        DashboardWidgetColor.PURPLE -> LocalColorScheme.current.lavenderContainer
    }
}

/**
 * Returns the "on" color that matches each background() container, so icons and text stay readable
 * on the widget's fill. DEFAULT uses the theme primary.
 */
@Composable
fun DashboardWidgetColor.iconColor(): Color {
    return when (this) {
        DashboardWidgetColor.DEFAULT -> MaterialTheme.colorScheme.primary
        DashboardWidgetColor.GREEN -> LocalColorScheme.current.onOliveGreenContainer
        DashboardWidgetColor.BLUE -> LocalColorScheme.current.onNavyBlueContainer
        DashboardWidgetColor.AMBER -> LocalColorScheme.current.onGoldenBrownContainer
        DashboardWidgetColor.ROSE -> LocalColorScheme.current.onRosewoodContainer
        DashboardWidgetColor.PURPLE -> LocalColorScheme.current.onLavenderContainer
    }
}

// Re-tints the current Material color scheme with the widget's accent and background colors.
@Composable
fun WidgetContentTheme(color: DashboardWidgetColor, content: @Composable () -> Unit) {
    // The source scheme is captured outside the nested MaterialTheme below. The copy is therefore
    // derived from the outer scheme, not from an earlier widget tint.
    val source = MaterialTheme.colorScheme
    val accent = color.iconColor()
    val background = color.background()
    // DEFAULT keeps the source scheme unchanged. Any other color replaces primary, secondary and
    // on-surface roles with the accent and puts onPrimary on the background. Container tints blend
    // the accent over the background: at 12% alpha each channel becomes 0.12 × accent + 0.88 ×
    // background, so a red channel of 1.0 over 0.0 gives 0.12. Roles not listed, such as surface,
    // tertiary and error, keep their source values.
    val scheme =
        if (color == DashboardWidgetColor.DEFAULT) source
        else
            source.copy(
                primary = accent,
                onPrimary = background,
                primaryContainer = accent.copy(alpha = 0.12f).compositeOver(background),
                onPrimaryContainer = accent,
                secondary = accent,
                secondaryContainer = accent.copy(alpha = 0.12f).compositeOver(background),
                onSecondaryContainer = accent,
                onSurface = accent,
                onSurfaceVariant = accent.copy(alpha = 0.78f),
                surfaceContainerHigh = accent.copy(alpha = 0.06f).compositeOver(background),
                surfaceContainerLow = accent.copy(alpha = 0.1f).compositeOver(background),
            )
    // Only content sees the re-tinted scheme through MaterialTheme.colorScheme. The caller's own
    // composition keeps the outer scheme.
    MaterialTheme(colorScheme = scheme, content = content)
}

/**
 * ifBlank treats an empty or whitespace-only user title as absent and builds a fallback label
 * instead.
 */
val DashboardWidget.displayTitle: String
    @Composable get() = settings.title.ifBlank {
        // Debtors/creditors is checked first, so its label depends on balanceSide rather than on
        // timeSeries. DEBTOR gives the debtors label, and any other side gives the creditors
        // label.
        if (type == DashboardWidgetType.DEBTORS_CREDITORS)
            // For time-series types, the fallback is the two_values template filled with the type
            // title and the interval title, for example the sales chart label with the weekly
            // label. Other types fall back to the plain type title.
            if (settings.balanceSide == DashboardBalanceSide.DEBTOR) stringResource(TextKey.debtors)
            else stringResource(TextKey.creditors)
        else if (type.timeSeries) stringResource(TextKey.two_values, type.title, settings.interval.title)
        else type.title
    }
