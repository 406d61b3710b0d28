package com.garvatia.aino.kmp.ui.screen.dashboard.membership

import com.garvatia.aino.data.model.Language
import com.garvatia.aino.data.model.MembershipPermissionCatalog
import kotlin.test.Test
import kotlin.test.assertEquals

/** The member form's permission grid: every group and action reads a word of the string tables. */
class PermissionLabelTest {
    @Test
    fun everyGroupAndActionOfTheGridReadsItsWordInEachLanguage() {
        val keys = MembershipPermissionCatalog.operationGroups.flatMap { group -> listOf(group.key) + group.actions.map { it.key } }
        val raw = Language.entries.flatMap { language ->
            keys.filter { key -> permissionLabel(language, key) == key.substringAfter('.') }.map { "$language $it" }
        }
        assertEquals(emptyList(), raw)
    }
}
