/*
 * Runs a product group through GroupViewModel: it adds a parent, adds a child under it, reads the
 * child back, renames it and deletes it. Each call is paired with the state holder it updates. The
 * final read of the deleted group is expected to end in State.Error.
 */
package com.garvatia.aino.jobs

import com.garvatia.aino.Program
import com.garvatia.aino.awaitState
import com.garvatia.aino.awaitSuccess
import com.garvatia.aino.data.model.GroupIdRequest
import com.garvatia.aino.data.model.GroupOperationRequest
import com.garvatia.aino.data.model.GroupType
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.ui.viewmodel.GroupViewModel
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs

/** Groups, as the group form and the group chooser drive GroupViewModel. */
class GroupJobTest {
    @Test
    fun groupIsAddedUnderItsParentEditedAndDeleted() {
        Program.business
        val groups = Program.get<GroupViewModel>()
        val parent = awaitSuccess({ groups.addGroupData.value }) { groups.addGroup(GroupOperationRequest(name = "Drinks", type = GroupType.PRODUCT)) }!!.id!!
        val id = awaitSuccess({ groups.addGroupData.value }) { groups.addGroup(GroupOperationRequest(name = "Tea", type = GroupType.PRODUCT, groupParentId = parent)) }!!.id!!
        val item = awaitSuccess({ groups.groupItemData.value }) { groups.getGroupItem(id) }!!
        assertEquals("Tea" to parent, item.name to item.parentId)
        // The operation data read back is copied with only the id and name changed, so the edit
        // resends every other field as stored.
        val read = awaitSuccess({ groups.groupDetailData.value }) { groups.getGroupOperationData(id) }!!
        awaitSuccess({ groups.editGroupData.value }) { groups.editGroup(read.copy(groupId = id, name = "Black tea")) }
        assertEquals("Black tea", awaitSuccess({ groups.groupDetailData.value }) { groups.getGroupDetail(id) }!!.name)
        awaitSuccess({ groups.deleteGroupData.value }) { groups.deleteGroup(GroupIdRequest(id)) }
        // awaitState is used instead of awaitSuccess because this read is expected to fail once
        // the group is deleted.
        assertIs<State.Error>(awaitState({ groups.groupDetailData.value }) { groups.getGroupDetail(id) })
    }
}
