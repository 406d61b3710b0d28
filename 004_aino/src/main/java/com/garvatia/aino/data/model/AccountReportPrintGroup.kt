package com.garvatia.aino.data.model

/**
 * گروه‌بندی ستون‌های گزارش‌های حساب‌ها برای چاپ، هر گروه با کد عددی خود.
 */
enum class AccountReportPrintGroup(val id: Int) {
    Account(100),
    Opening(101),
    Prior(102),
    Turnover(103),
    Balance(104);

    companion object {
        /** گروه‌های بازبینی حساب‌ها. */
        val accountReview: List<AccountReportPrintGroup> =
            listOf(Account, Turnover, Balance)

        /** تراز آزمایشی - گروه‌ها بر اساس تعداد ستون‌ها. */
        fun trialBalance(columnCount: Int): List<AccountReportPrintGroup> = buildList {
            // Add order is print order; Account and Turnover are always present.
            add(Account)
            // Opening appears only at exactly 8 columns; 6 gives Account, Prior, Turnover,
            // Balance, and 2 gives Account, Turnover.
            if (columnCount == 8) add(Opening)
            if (columnCount >= 6) add(Prior)
            add(Turnover)
            if (columnCount >= 4) add(Balance)
        }
    }
}
