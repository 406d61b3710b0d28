/*
 * Defines a fixed tree of ledger accounts. Each entry may point at a parent entry, carries two
 * boolean flags and a DetailType, and maps to a localisation key. Following parentKey upward from
 * any entry reaches one of the eight entries declared without a parent, and no chain is longer
 * than four levels. For example, BASE_SALARY_EXPENSE leads to SALARIES_AND_WAGES, then
 * PAYROLL_EXPENSES, then EXPENSES. Display text takes two steps: textKey picks a TextKey entry
 * through an exhaustive when, and titleKey reads that entry's value.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.i18n.TextKey

/**
 * Constructor parameters are positional, in the order parent, isLock, isSelection, detailType. So
 * an entry written as (PARENT, false, true) keeps the default DetailType.ACCOUNT, while (PARENT,
 * true, true, X) sets all four. A parentKey argument names an entry declared above it, because
 * entries are built in declaration order; keep parents ahead of their children when inserting or
 * moving entries. Across the declared entries, isLock is true only where isSelection is also true.
 * isSelection is true exactly on the entries that no other entry names as its parent.
 */
enum class AccountKey(
    val parentKey: AccountKey? = null,
    val isLock: Boolean = false,
    val isSelection: Boolean = false,
    val detailType: DetailType = DetailType.ACCOUNT
){
    /**
     * These eight entries have no parentKey and form the roots of the tree; every later entry
     * hangs, directly or through groups, below one of them. Most roots keep the default
     * DetailType.ACCOUNT.
     */
    ASSETS(),
    LIABILITIES(),
    /**
     * Overrides detailType to NONE. Its only child, EQUITY_ACCOUNTS, does the same, and four of
     * the six leaves under that child switch to SHAREHOLDER.
     */
    SHAREHOLDERS_EQUITY(detailType = DetailType.NONE),
    /**
     * PURCHASES and SALES skip the middle level. Their six children are leaves with both flags
     * set, declared directly under the root, so these chains are only two levels deep.
     */
    PURCHASES(detailType = DetailType.NONE),
    SALES(detailType = DetailType.NONE),
    REVENUE(),
    EXPENSES(),
    /**
     * OTHER_ACCOUNTS gathers MEMORANDUM_ACCOUNTS, CONTROL_ACCOUNTS and INCOME_SUMMARY. Each of
     * these has its own leaves declared further down the enum.
     */
    OTHER_ACCOUNTS(),

    // زیرگروه‌ها
    CURRENT_ASSETS(ASSETS),
    /**
     * Second-level groups pass only a parent, so both flags stay false and detailType stays
     * ACCOUNT. Each of them is named as parent by later entries, which is what keeps isSelection
     * false on them.
     */
    NON_CURRENT_ASSETS(ASSETS),
    CURRENT_LIABILITIES(LIABILITIES),
    NON_CURRENT_LIABILITIES(LIABILITIES),
    /**
     * A group like its neighbours, but it overrides detailType to NONE to match its root
     * SHAREHOLDERS_EQUITY.
     */
    EQUITY_ACCOUNTS(SHAREHOLDERS_EQUITY, detailType = DetailType.NONE),

    /**
     * Both flags are true with a PRODUCT detail type. The same PRODUCT pattern recurs on
     * INVENTORY, WORK_IN_PROGRESS_INVENTORY and INVENTORY_OVERAGE_SHORTAGE_CONTROL, while the two
     * cash-discount entries use NONE.
     */
    MERCHANDISE_PURCHASES(PURCHASES, true, true, DetailType.PRODUCT),
    PURCHASE_RETURNS(PURCHASES, true, true, DetailType.PRODUCT),
    PURCHASE_CASH_DISCOUNTS(PURCHASES, true, true, DetailType.NONE),
    MERCHANDISE_SALES(SALES, true, true, DetailType.PRODUCT),
    SALES_RETURNS(SALES, true, true, DetailType.PRODUCT),
    SALES_CASH_DISCOUNTS(SALES, true, true, DetailType.NONE),

    /**
     * Revenue splits into operating and non-operating groups. Under NON_OPERATING_REVENUE the
     * leaves mostly have isLock false; the exceptions are CURRENCY_REVALUATION_GAIN and
     * INSTALLMENT_SALES_PROFIT.
     */
    OPERATING_REVENUE(REVENUE),
    NON_OPERATING_REVENUE(REVENUE),

    /**
     * These are the five expense groups. PAYROLL_EXPENSES, OPERATING_EXPENSES and
     * NON_OPERATING_EXPENSES have further groups beneath them, which makes some of their chains
     * four levels deep. DEPRECIATION_EXPENSES and MARKETING_AND_DISTRIBUTION_EXPENSES hold only
     * leaves.
     */
    PAYROLL_EXPENSES(EXPENSES),
    OPERATING_EXPENSES(EXPENSES),
    DEPRECIATION_EXPENSES(EXPENSES),
    MARKETING_AND_DISTRIBUTION_EXPENSES(EXPENSES),
    NON_OPERATING_EXPENSES(EXPENSES),

    // انتظامی و مالی انتظامی
    MEMORANDUM_ACCOUNTS(OTHER_ACCOUNTS),
    /**
     * CONTROL_ACCOUNTS has a single leaf, INVENTORY_OVERAGE_SHORTAGE_CONTROL, declared much
     * further down.
     */
    CONTROL_ACCOUNTS(OTHER_ACCOUNTS),
    /**
     * A NONE-typed group whose only child, INCOME_SUMMARY_CONTROL, is also NONE.
     */
    INCOME_SUMMARY(OTHER_ACCOUNTS, detailType = DetailType.NONE),

    // حساب‌های جزئی‌تر
    // دارایی‌های جاری
    CASH_AND_BANK_BALANCES(CURRENT_ASSETS),
    SHORT_TERM_INVESTMENTS(CURRENT_ASSETS),
    /**
     * Entries with the _PARENT suffix are groups whose leaf has a near-identical name.
     * ACCOUNTS_RECEIVABLE_PARENT and OTHER_RECEIVABLES_PARENT share their TextKey with the leaves
     * ACCOUNTS_RECEIVABLE and OTHER_RECEIVABLES.
     */
    ACCOUNTS_RECEIVABLE_PARENT(CURRENT_ASSETS),
    OTHER_RECEIVABLES_PARENT(CURRENT_ASSETS),
    /**
     * Written as (parent, false, true): selectable but not locked. It gets DetailType.ACCOUNT
     * because the fourth argument is omitted.
     */
    PREPAYMENTS(CURRENT_ASSETS, false, true),
    /**
     * Both inventory entries are locked, selectable and PRODUCT-typed, unlike SUPPLIES below,
     * which is only selectable.
     */
    INVENTORY(CURRENT_ASSETS, true, true, DetailType.PRODUCT),
    WORK_IN_PROGRESS_INVENTORY(CURRENT_ASSETS, true, true, DetailType.PRODUCT),
    SUPPLIES(CURRENT_ASSETS, false, true),

    // دارایی‌های غیر جاری
    FIXED_ASSETS(NON_CURRENT_ASSETS),
    /**
     * Sits under NON_CURRENT_ASSETS beside FIXED_ASSETS. Its three leaves mirror by name the three
     * leaves under DEPRECIATION_EXPENSES: building, vehicle and furniture.
     */
    ACCUMULATED_DEPRECIATION(NON_CURRENT_ASSETS),
    LONG_TERM_DEPOSITS(NON_CURRENT_ASSETS, false, true),
    OTHER_ASSETS(NON_CURRENT_ASSETS),

    // بدهی‌های جاری
    ACCOUNTS_AND_NOTES_PAYABLE(CURRENT_LIABILITIES, detailType = DetailType.NONE),
    /**
     * The two income-tax entries are locked, selectable NONE leaves. INCOME_TAX_RESERVE_PAYABLE
     * maps to TextKey.income_tax_payable_reserve, a key whose word order differs from the entry
     * name.
     */
    INCOME_TAX_RESERVE_PAYABLE(CURRENT_LIABILITIES, true, true, DetailType.NONE),
    INCOME_TAX_PAYABLE(CURRENT_LIABILITIES, true, true, DetailType.NONE),
    /**
     * ACCOUNTS_AND_NOTES_PAYABLE above overrides detailType to NONE, although its two leaves use
     * CONTACT and BANK. OTHER_PAYABLES and ADVANCE_RECEIPTS keep ACCOUNT.
     */
    OTHER_PAYABLES(CURRENT_LIABILITIES),
    ADVANCE_RECEIPTS(CURRENT_LIABILITIES),

    // بدهی‌های بلند مدت
    LONG_TERM_ACCOUNTS_AND_NOTES_PAYABLE(NON_CURRENT_LIABILITIES),
    /**
     * The group LONG_TERM_ACCOUNTS_AND_NOTES_PAYABLE above has its two leaves further down.
     * LOANS_PAYABLE and EMPLOYEE_TERMINATION_RESERVE are selectable leaves placed directly under
     * NON_CURRENT_LIABILITIES.
     */
    LOANS_PAYABLE(NON_CURRENT_LIABILITIES, false, true),
    EMPLOYEE_TERMINATION_RESERVE(NON_CURRENT_LIABILITIES, false, true),

    // حساب‌های سرمایه
    INITIAL_CAPITAL(EQUITY_ACCOUNTS, true, true, DetailType.SHAREHOLDER),
    /**
     * Every equity leaf is locked and selectable. Four use SHAREHOLDER, while LEGAL_RESERVE and
     * RETAINED_EARNINGS use NONE.
     */
    CAPITAL_ADJUSTMENTS(EQUITY_ACCOUNTS, true, true, DetailType.SHAREHOLDER),
    LEGAL_RESERVE(EQUITY_ACCOUNTS, true, true, DetailType.NONE),
    OWNER_DRAWINGS(EQUITY_ACCOUNTS, true, true, DetailType.SHAREHOLDER),
    PROFIT_AND_LOSS_SHARES(EQUITY_ACCOUNTS, true, true, DetailType.SHAREHOLDER),
    RETAINED_EARNINGS(EQUITY_ACCOUNTS, true, true, DetailType.NONE),

    // حساب‌های درآمد عملیاتی و غیر عملیاتی
    SERVICE_REVENUE(OPERATING_REVENUE, true, true, DetailType.SERVICE),
    /**
     * SERVICE-typed leaves appear on both sides: SERVICE_REVENUE and SERVICE_PURCHASE_RETURNS
     * here, and SERVICE_PURCHASES and SERVICE_SALES_RETURNS under OPERATING_EXPENSES.
     */
    SERVICE_PURCHASE_RETURNS(OPERATING_REVENUE, true, true, DetailType.SERVICE),
    INVENTORY_SURPLUS_REVENUE(OPERATING_REVENUE, true, true, DetailType.NONE),
    FREIGHT_REVENUE(OPERATING_REVENUE, true, true, DetailType.NONE),
    INVESTMENT_REVENUE(NON_OPERATING_REVENUE, false, true),
    DEPOSIT_INTEREST_REVENUE(NON_OPERATING_REVENUE, false, true),
    OTHER_REVENUE(NON_OPERATING_REVENUE, false, true),
    CURRENCY_REVALUATION_GAIN(NON_OPERATING_REVENUE, true, true, DetailType.NONE),
    /**
     * Uses CONTACT, as does UNREALIZED_INSTALLMENT_SALES_PROFIT under ACCOUNTS_RECEIVABLE_PARENT.
     */
    INSTALLMENT_SALES_PROFIT(NON_OPERATING_REVENUE, true, true, DetailType.CONTACT),

    // حساب‌های هزینه تو در تو شده
    SALARIES_AND_WAGES(PAYROLL_EXPENSES),
    /**
     * Its TextKey keeps the suffix (other_employee_costs_parent). The two receivables groups
     * instead share their key with a leaf.
     */
    OTHER_EMPLOYEE_COSTS_PARENT(PAYROLL_EXPENSES),

    /**
     * OPERATING_EXPENSES mixes leaves with one group, GENERAL_EXPENSES. Only the leaves are
     * selectable, and only the SERVICE, freight and shrinkage leaves are locked.
     */
    SERVICE_PURCHASES(OPERATING_EXPENSES, true, true, DetailType.SERVICE),
    SERVICE_SALES_RETURNS(OPERATING_EXPENSES, true, true, DetailType.SERVICE),
    FREIGHT_EXPENSE(OPERATING_EXPENSES, true, true, DetailType.NONE),
    MAINTENANCE_EXPENSE(OPERATING_EXPENSES, false, true),
    RENT_EXPENSE(OPERATING_EXPENSES, false, true),
    GENERAL_EXPENSES(OPERATING_EXPENSES),
    CONSUMABLE_SUPPLIES_EXPENSE(OPERATING_EXPENSES, false, true),
    INVENTORY_SHRINKAGE_EXPENSE(OPERATING_EXPENSES, true, true, DetailType.NONE),
    FIXED_ASSET_INSURANCE(OPERATING_EXPENSES, false, true),

    /**
     * The depreciation-expense leaves are selectable, unlocked and keep ACCOUNT.
     */
    BUILDING_DEPRECIATION_EXPENSE(DEPRECIATION_EXPENSES, false, true),
    VEHICLE_DEPRECIATION_EXPENSE(DEPRECIATION_EXPENSES, false, true),
    FURNITURE_DEPRECIATION_EXPENSE(DEPRECIATION_EXPENSES, false, true),

    ADVERTISING_EXPENSE(MARKETING_AND_DISTRIBUTION_EXPENSES, false, true),
    MARKETING_AND_COMMISSION_EXPENSE(MARKETING_AND_DISTRIBUTION_EXPENSES, false, true),
    OTHER_DISTRIBUTION_EXPENSES(MARKETING_AND_DISTRIBUTION_EXPENSES, false, true),

    /**
     * A group whose three leaves sit at the end of the enum. Only BANK_SERVICE_FEES among them is
     * locked.
     */
    BANKING_EXPENSES(NON_OPERATING_EXPENSES),
    CURRENCY_REVALUATION_LOSS(NON_OPERATING_EXPENSES, true, true, DetailType.NONE),
    BAD_DEBT_EXPENSE(NON_OPERATING_EXPENSES, false, true),

    // زیرگروه‌ها برای حساب‌های انتظامی
    MEMORANDUM_DEBIT_ACCOUNTS(MEMORANDUM_ACCOUNTS, false, true),
    /**
     * Both memorandum leaves are selectable but not locked, and keep DetailType.ACCOUNT.
     */
    MEMORANDUM_CREDIT_COUNTERPART(MEMORANDUM_ACCOUNTS, false, true),

    // زیرگروه‌ها برای حساب‌های مالی انتظامی
    INVENTORY_OVERAGE_SHORTAGE_CONTROL(CONTROL_ACCOUNTS, true, true, DetailType.PRODUCT),

    // زیرگروه‌های خلاصه درآمد
    INCOME_SUMMARY_CONTROL(INCOME_SUMMARY, true, true, DetailType.NONE),

    // زیرگروه‌های موجودی نقد و بانک
    PETTY_CASH(CASH_AND_BANK_BALANCES, true, true, DetailType.WALLET),
    /**
     * The first three cash leaves each use a different detail type: WALLET, CASH and BANK.
     * FUNDS_IN_TRANSIT is unlocked and keeps ACCOUNT.
     */
    CASH_ON_HAND(CASH_AND_BANK_BALANCES, true, true, DetailType.CASH),
    BANK_ACCOUNTS(CASH_AND_BANK_BALANCES, true, true, DetailType.BANK),
    FUNDS_IN_TRANSIT(CASH_AND_BANK_BALANCES, false, true),

    // زیرگروه‌های سرمایه گذاری‌های کوتاه مدت
    STOCK_INVESTMENTS(SHORT_TERM_INVESTMENTS, false, true),

    // زیرگروه‌های دریافتنی‌ها
    ACCOUNTS_RECEIVABLE(ACCOUNTS_RECEIVABLE_PARENT, true, true, DetailType.CONTACT),
    /**
     * In this group every leaf except DOUBTFUL_DEBT_RESERVE is locked. NOTES_RECEIVABLE and
     * COLLECTION_IN_PROGRESS map to keys named accounts_receivable_documents and
     * documents_in_collection rather than their own names.
     */
    DOUBTFUL_DEBT_RESERVE(ACCOUNTS_RECEIVABLE_PARENT, false, true),
    NOTES_RECEIVABLE(ACCOUNTS_RECEIVABLE_PARENT, true, true, DetailType.CONTACT),
    COLLECTION_IN_PROGRESS(ACCOUNTS_RECEIVABLE_PARENT, true, true, DetailType.BANK),
    UNREALIZED_INSTALLMENT_SALES_PROFIT(ACCOUNTS_RECEIVABLE_PARENT, true, true, DetailType.CONTACT),

    // زیرگروه‌های سایر دریافتنی‌ها
    EMPLOYEE_LOANS(OTHER_RECEIVABLES_PARENT, false, true, DetailType.CONTACT),
    /**
     * In this group EMPLOYEE_LOANS uses CONTACT and PURCHASE_VAT uses NONE; the other three keep
     * ACCOUNT. Only PURCHASE_VAT is locked here.
     */
    BID_AND_TENDER_DEPOSITS(OTHER_RECEIVABLES_PARENT, false, true),
    BANK_GUARANTEES(OTHER_RECEIVABLES_PARENT, false, true),
    PURCHASE_VAT(OTHER_RECEIVABLES_PARENT, true, true, DetailType.NONE),
    OTHER_RECEIVABLES(OTHER_RECEIVABLES_PARENT, false, true),

    // زیر گروه‌های دارایی‌های ثابت
    LAND(FIXED_ASSETS, false, true),
    /**
     * The fixed-asset leaves and their accumulated-depreciation counterparts are all selectable,
     * unlocked and ACCOUNT-typed.
     */
    BUILDING(FIXED_ASSETS, false, true),
    VEHICLES(FIXED_ASSETS, false, true),
    OFFICE_FURNITURE(FIXED_ASSETS, false, true),

    // زیر گروه‌های استهلاک انباشته
    ACCUMULATED_BUILDING_DEPRECIATION(ACCUMULATED_DEPRECIATION, false, true),
    ACCUMULATED_VEHICLE_DEPRECIATION(ACCUMULATED_DEPRECIATION, false, true),
    ACCUMULATED_FURNITURE_DEPRECIATION(ACCUMULATED_DEPRECIATION, false, true),

    // زیر گروه‌های دارایی‌های نامشهود
    LICENSE_RIGHTS(OTHER_ASSETS, false, true),
    /**
     * The three leaves under OTHER_ASSETS follow the same unlocked, ACCOUNT-typed pattern.
     */
    SOFTWARE_ASSETS(OTHER_ASSETS, false, true),
    OTHER_INTANGIBLES(OTHER_ASSETS, false, true),

    // زیر گروه‌های پرداختنی‌ها
    ACCOUNTS_PAYABLE(ACCOUNTS_AND_NOTES_PAYABLE, true, true, DetailType.CONTACT),
    /**
     * ACCOUNTS_PAYABLE above is CONTACT-typed while NOTES_PAYABLE is BANK-typed, though both are
     * locked leaves of the same group.
     */
    NOTES_PAYABLE(ACCOUNTS_AND_NOTES_PAYABLE, true, true, DetailType.BANK),
    /**
     * Among the OTHER_PAYABLES leaves, only SALES_VAT and MANUFACTURING_OVERHEAD_PAYABLE are
     * locked. PAYROLL_PAYABLE and BONUSES_PAYABLE set CONTACT while leaving isLock false.
     */
    PAYROLL_TAX_PAYABLE(OTHER_PAYABLES, false, true),
    INSURANCE_PREMIUM_PAYABLE(OTHER_PAYABLES, false, true),
    PAYROLL_PAYABLE(OTHER_PAYABLES, false, true, DetailType.CONTACT),
    BONUSES_PAYABLE(OTHER_PAYABLES, false, true, DetailType.CONTACT),
    OTHER_ACCRUED_EXPENSES(OTHER_PAYABLES, false, true),
    SALES_VAT(OTHER_PAYABLES, true, true, DetailType.NONE),
    MANUFACTURING_OVERHEAD_PAYABLE(OTHER_PAYABLES, true, true, DetailType.NONE),

    // زیر گروه‌های درآمدهای سال‌های آتی
    UNEARNED_REVENUE(ADVANCE_RECEIPTS, false, true),
    /**
     * Both unearned-revenue leaves hang from ADVANCE_RECEIPTS, which is a current-liability group.
     */
    OTHER_UNEARNED_REVENUE(ADVANCE_RECEIPTS, false, true),

    // زیر گروه‌های پرداختنی‌های بلند مدت
    LONG_TERM_ACCOUNTS_PAYABLE(LONG_TERM_ACCOUNTS_AND_NOTES_PAYABLE, false, true),
    /**
     * These two are the leaves of LONG_TERM_ACCOUNTS_AND_NOTES_PAYABLE, so their chain runs four
     * levels up to LIABILITIES.
     */
    LONG_TERM_NOTES_PAYABLE(LONG_TERM_ACCOUNTS_AND_NOTES_PAYABLE, false, true),

    // زیر گروه‌های هزینه‌های حقوق و دستمزد
    BASE_SALARY_EXPENSE(SALARIES_AND_WAGES, false, true, DetailType.NONE),
    /**
     * All thirteen salary leaves pass NONE explicitly. Unlike most unlocked leaves, they therefore
     * do not get the default ACCOUNT.
     */
    OVERTIME_EXPENSE(SALARIES_AND_WAGES, false, true, DetailType.NONE),
    SHIFT_DIFFERENTIAL_EXPENSE(SALARIES_AND_WAGES, false, true, DetailType.NONE),
    ROTATION_ALLOWANCE_EXPENSE(SALARIES_AND_WAGES, false, true, DetailType.NONE),
    MISSION_ALLOWANCE(SALARIES_AND_WAGES, false, true, DetailType.NONE),
    HOUSING_AND_FOOD_ALLOWANCE(SALARIES_AND_WAGES, false, true, DetailType.NONE),
    DEPENDENT_ALLOWANCE(SALARIES_AND_WAGES, false, true, DetailType.NONE),
    BONUSES_AND_REWARDS_EXPENSE(SALARIES_AND_WAGES, false, true, DetailType.NONE),
    SEVERANCE_PAY_EXPENSE(SALARIES_AND_WAGES, false, true, DetailType.NONE),
    VACATION_BUYBACK_EXPENSE(SALARIES_AND_WAGES, false, true, DetailType.NONE),
    EMPLOYER_SOCIAL_SECURITY_EXPENSE(SALARIES_AND_WAGES, false, true, DetailType.NONE),
    UNEMPLOYMENT_INSURANCE_EXPENSE(SALARIES_AND_WAGES, false, true, DetailType.NONE),
    MISCELLANEOUS_PAYROLL_BENEFITS(SALARIES_AND_WAGES, false, true, DetailType.NONE),

    // زیر گروه‌های سایر هزینه‌های کارکنان
    TRAVEL_EXPENSE(OTHER_EMPLOYEE_COSTS_PARENT, false, true),
    /**
     * The leaves under OTHER_EMPLOYEE_COSTS_PARENT keep ACCOUNT, unlike the salary leaves beside
     * them.
     */
    COMMUTING_EXPENSE(OTHER_EMPLOYEE_COSTS_PARENT, false, true),
    OTHER_EMPLOYEE_EXPENSES(OTHER_EMPLOYEE_COSTS_PARENT, false, true),

    // زیر گروه‌های هزینه‌های عمومی
    UTILITIES_EXPENSE(GENERAL_EXPENSES, false, true),
    /**
     * Both leaves under GENERAL_EXPENSES are selectable, unlocked and ACCOUNT-typed.
     */
    HOSPITALITY_EXPENSE(GENERAL_EXPENSES, false, true),

    // زیر گروه‌های هزینه‌های بانکی
    LOAN_INTEREST_EXPENSE(BANKING_EXPENSES, false, true),
    BANK_SERVICE_FEES(BANKING_EXPENSES, true, true, DetailType.NONE),
    /**
     * The semicolon after the last entry ends the entry list. An entry appended after it needs the
     * semicolon moved.
     */
    BANK_LATE_PENALTIES(BANKING_EXPENSES, false, true);

    /**
     * Maps each entry to its localisation key with a when that lists every entry and has no else
     * branch, so adding an entry without a branch here fails to compile. Keys are not unique: the
     * two receivables groups share their keys with leaves, so a key or title cannot be mapped back
     * to one entry.
     */
    val textKey: TextKey
        get() = when (this) {
            ASSETS -> TextKey.assets
            LIABILITIES -> TextKey.liabilities
            SHAREHOLDERS_EQUITY -> TextKey.shareholders_equity
            PURCHASES -> TextKey.purchases
            SALES -> TextKey.sales
            REVENUE -> TextKey.revenue
            EXPENSES -> TextKey.expenses
            OTHER_ACCOUNTS -> TextKey.other_accounts

            CURRENT_ASSETS -> TextKey.current_assets
            NON_CURRENT_ASSETS -> TextKey.non_current_assets
            CURRENT_LIABILITIES -> TextKey.current_liabilities
            NON_CURRENT_LIABILITIES -> TextKey.non_current_liabilities
            EQUITY_ACCOUNTS -> TextKey.equity_accounts
            MERCHANDISE_PURCHASES -> TextKey.merchandise_purchases
            PURCHASE_RETURNS -> TextKey.purchase_returns
            PURCHASE_CASH_DISCOUNTS -> TextKey.purchase_cash_discounts
            MERCHANDISE_SALES -> TextKey.merchandise_sales
            SALES_RETURNS -> TextKey.sales_returns
            SALES_CASH_DISCOUNTS -> TextKey.sales_cash_discounts
            OPERATING_REVENUE -> TextKey.operating_revenue
            NON_OPERATING_REVENUE -> TextKey.non_operating_revenue
            PAYROLL_EXPENSES -> TextKey.payroll_expenses
            OPERATING_EXPENSES -> TextKey.operating_expenses
            DEPRECIATION_EXPENSES -> TextKey.depreciation_expenses
            MARKETING_AND_DISTRIBUTION_EXPENSES -> TextKey.marketing_and_distribution_expenses
            NON_OPERATING_EXPENSES -> TextKey.non_operating_expenses
            MEMORANDUM_ACCOUNTS -> TextKey.memorandum_accounts
            CONTROL_ACCOUNTS -> TextKey.control_accounts
            INCOME_SUMMARY -> TextKey.income_summary
            CASH_AND_BANK_BALANCES -> TextKey.cash_and_bank_balances
            SHORT_TERM_INVESTMENTS -> TextKey.short_term_investments
            // Shares TextKey.accounts_receivable with the ACCOUNTS_RECEIVABLE leaf, so the group
            // and that leaf get the same title.
            ACCOUNTS_RECEIVABLE_PARENT -> TextKey.accounts_receivable
            OTHER_RECEIVABLES_PARENT -> TextKey.other_receivables
            PREPAYMENTS -> TextKey.prepayments
            INVENTORY -> TextKey.inventory
            WORK_IN_PROGRESS_INVENTORY -> TextKey.work_in_progress_inventory
            SUPPLIES -> TextKey.supplies
            FIXED_ASSETS -> TextKey.fixed_assets
            ACCUMULATED_DEPRECIATION -> TextKey.accumulated_depreciation
            LONG_TERM_DEPOSITS -> TextKey.long_term_deposits
            OTHER_ASSETS -> TextKey.other_assets
            ACCOUNTS_AND_NOTES_PAYABLE -> TextKey.accounts_and_notes_payable
            INCOME_TAX_RESERVE_PAYABLE -> TextKey.income_tax_payable_reserve
            INCOME_TAX_PAYABLE -> TextKey.income_tax_payable
            OTHER_PAYABLES -> TextKey.other_payables
            ADVANCE_RECEIPTS -> TextKey.advance_receipts
            LONG_TERM_ACCOUNTS_AND_NOTES_PAYABLE -> TextKey.long_term_accounts_and_notes_payable
            LOANS_PAYABLE -> TextKey.loans_payable
            EMPLOYEE_TERMINATION_RESERVE -> TextKey.employee_termination_reserve
            INITIAL_CAPITAL -> TextKey.initial_capital
            CAPITAL_ADJUSTMENTS -> TextKey.capital_adjustments
            LEGAL_RESERVE -> TextKey.legal_reserve
            OWNER_DRAWINGS -> TextKey.owner_drawings
            PROFIT_AND_LOSS_SHARES -> TextKey.profit_and_loss_shares
            RETAINED_EARNINGS -> TextKey.retained_earnings
            SERVICE_REVENUE -> TextKey.service_revenue
            SERVICE_PURCHASE_RETURNS -> TextKey.service_purchase_returns
            INVENTORY_SURPLUS_REVENUE -> TextKey.inventory_surplus_revenue
            FREIGHT_REVENUE -> TextKey.freight_revenue
            INVESTMENT_REVENUE -> TextKey.investment_revenue
            DEPOSIT_INTEREST_REVENUE -> TextKey.deposit_interest_revenue
            OTHER_REVENUE -> TextKey.other_revenue
            CURRENCY_REVALUATION_GAIN -> TextKey.currency_revaluation_gain
            INSTALLMENT_SALES_PROFIT -> TextKey.installment_sales_profit
            SALARIES_AND_WAGES -> TextKey.salaries_and_wages
            OTHER_EMPLOYEE_COSTS_PARENT -> TextKey.other_employee_costs_parent
            SERVICE_PURCHASES -> TextKey.service_purchases
            SERVICE_SALES_RETURNS -> TextKey.service_sales_returns
            FREIGHT_EXPENSE -> TextKey.freight_expense
            MAINTENANCE_EXPENSE -> TextKey.maintenance_expense
            RENT_EXPENSE -> TextKey.rent_expense
            GENERAL_EXPENSES -> TextKey.general_expenses
            CONSUMABLE_SUPPLIES_EXPENSE -> TextKey.consumable_supplies_expense
            INVENTORY_SHRINKAGE_EXPENSE -> TextKey.inventory_shrinkage_expense
            FIXED_ASSET_INSURANCE -> TextKey.fixed_asset_insurance
            BUILDING_DEPRECIATION_EXPENSE -> TextKey.building_depreciation_expense
            VEHICLE_DEPRECIATION_EXPENSE -> TextKey.vehicle_depreciation_expense
            FURNITURE_DEPRECIATION_EXPENSE -> TextKey.furniture_depreciation_expense
            ADVERTISING_EXPENSE -> TextKey.advertising_expense
            MARKETING_AND_COMMISSION_EXPENSE -> TextKey.marketing_and_commission_expense
            OTHER_DISTRIBUTION_EXPENSES -> TextKey.other_distribution_expenses
            BANKING_EXPENSES -> TextKey.banking_expenses
            CURRENCY_REVALUATION_LOSS -> TextKey.currency_revaluation_loss
            BAD_DEBT_EXPENSE -> TextKey.bad_debt_expense
            MEMORANDUM_DEBIT_ACCOUNTS -> TextKey.memorandum_debit_accounts
            MEMORANDUM_CREDIT_COUNTERPART -> TextKey.memorandum_credit_counterpart
            INVENTORY_OVERAGE_SHORTAGE_CONTROL -> TextKey.inventory_overage_shortage_control
            INCOME_SUMMARY_CONTROL -> TextKey.income_summary_control
            PETTY_CASH -> TextKey.petty_cash
            CASH_ON_HAND -> TextKey.cash_on_hand
            // Uses the prefixed key account_key_bank_accounts rather than a key named after the
            // entry.
            BANK_ACCOUNTS -> TextKey.account_key_bank_accounts
            FUNDS_IN_TRANSIT -> TextKey.funds_in_transit
            STOCK_INVESTMENTS -> TextKey.stock_investments
            ACCOUNTS_RECEIVABLE -> TextKey.accounts_receivable
            DOUBTFUL_DEBT_RESERVE -> TextKey.doubtful_debt_reserve
            NOTES_RECEIVABLE -> TextKey.accounts_receivable_documents
            COLLECTION_IN_PROGRESS -> TextKey.documents_in_collection
            UNREALIZED_INSTALLMENT_SALES_PROFIT -> TextKey.unrealized_installment_sales_profit
            EMPLOYEE_LOANS -> TextKey.employee_loans
            BID_AND_TENDER_DEPOSITS -> TextKey.bid_and_tender_deposits
            BANK_GUARANTEES -> TextKey.bank_guarantees
            PURCHASE_VAT -> TextKey.purchase_vat
            // Shares TextKey.other_receivables with its parent group OTHER_RECEIVABLES_PARENT.
            OTHER_RECEIVABLES -> TextKey.other_receivables
            LAND -> TextKey.land
            BUILDING -> TextKey.building
            VEHICLES -> TextKey.vehicles
            OFFICE_FURNITURE -> TextKey.office_furniture
            ACCUMULATED_BUILDING_DEPRECIATION -> TextKey.accumulated_building_depreciation
            ACCUMULATED_VEHICLE_DEPRECIATION -> TextKey.accumulated_vehicle_depreciation
            ACCUMULATED_FURNITURE_DEPRECIATION -> TextKey.accumulated_furniture_depreciation
            LICENSE_RIGHTS -> TextKey.license_rights
            SOFTWARE_ASSETS -> TextKey.software_assets
            OTHER_INTANGIBLES -> TextKey.other_intangibles
            ACCOUNTS_PAYABLE -> TextKey.accounts_payable
            NOTES_PAYABLE -> TextKey.notes_payable
            PAYROLL_TAX_PAYABLE -> TextKey.payroll_tax_payable
            INSURANCE_PREMIUM_PAYABLE -> TextKey.insurance_premium_payable
            PAYROLL_PAYABLE -> TextKey.payroll_payable
            BONUSES_PAYABLE -> TextKey.bonuses_payable
            OTHER_ACCRUED_EXPENSES -> TextKey.other_accrued_expenses
            SALES_VAT -> TextKey.sales_vat
            MANUFACTURING_OVERHEAD_PAYABLE -> TextKey.manufacturing_overhead_payable
            UNEARNED_REVENUE -> TextKey.unearned_revenue
            OTHER_UNEARNED_REVENUE -> TextKey.other_unearned_revenue
            LONG_TERM_ACCOUNTS_PAYABLE -> TextKey.long_term_accounts_payable
            LONG_TERM_NOTES_PAYABLE -> TextKey.long_term_notes_payable
            BASE_SALARY_EXPENSE -> TextKey.base_salary_expense
            OVERTIME_EXPENSE -> TextKey.overtime_expense
            SHIFT_DIFFERENTIAL_EXPENSE -> TextKey.shift_differential_expense
            ROTATION_ALLOWANCE_EXPENSE -> TextKey.rotation_allowance_expense
            MISSION_ALLOWANCE -> TextKey.mission_allowance
            HOUSING_AND_FOOD_ALLOWANCE -> TextKey.housing_and_food_allowance
            DEPENDENT_ALLOWANCE -> TextKey.dependent_allowance
            BONUSES_AND_REWARDS_EXPENSE -> TextKey.bonuses_and_rewards_expense
            SEVERANCE_PAY_EXPENSE -> TextKey.severance_pay_expense
            VACATION_BUYBACK_EXPENSE -> TextKey.vacation_buyback_expense
            EMPLOYER_SOCIAL_SECURITY_EXPENSE -> TextKey.employer_social_security_expense
            // Maps to salary_unemployment_insurance, so looking up a TextKey by the entry's own
            // name will not find it.
            UNEMPLOYMENT_INSURANCE_EXPENSE -> TextKey.salary_unemployment_insurance
            MISCELLANEOUS_PAYROLL_BENEFITS -> TextKey.miscellaneous_payroll_benefits
            TRAVEL_EXPENSE -> TextKey.travel_expense
            COMMUTING_EXPENSE -> TextKey.commuting_expense
            OTHER_EMPLOYEE_EXPENSES -> TextKey.other_employee_expenses
            UTILITIES_EXPENSE -> TextKey.utilities_expense
            HOSPITALITY_EXPENSE -> TextKey.hospitality_expense
            LOAN_INTEREST_EXPENSE -> TextKey.loan_interest_expense
            BANK_SERVICE_FEES -> TextKey.bank_service_fees
            BANK_LATE_PENALTIES -> TextKey.bank_late_penalties
        }

    /**
     * Reads the string through textKey on every access, since the getter has no backing field. Two
     * entries that share a TextKey therefore always return identical titles.
     */
    val titleKey: String
        get() = textKey.value
}
