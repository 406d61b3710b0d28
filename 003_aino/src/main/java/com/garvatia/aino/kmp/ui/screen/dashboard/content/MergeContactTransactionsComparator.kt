/*
 * Provides a comparator over contact responses that is keyed on one field.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

import com.garvatia.aino.data.model.ContactItemResponse

// Orders contacts by accounting code, highest first.
private class MergeContactTransactionsComparator : Comparator<ContactItemResponse> {
    override fun compare(a: ContactItemResponse, b: ContactItemResponse): Int {
        // Passing b before a reverses the natural order, and compareValues ranks null lowest, so
        // contacts without a code sort last.
        return compareValues(b.accountingCode, a.accountingCode)
    }
}
