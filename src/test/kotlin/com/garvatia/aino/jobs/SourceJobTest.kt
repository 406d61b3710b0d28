package com.garvatia.aino.jobs

import com.garvatia.aino.Program
import com.garvatia.aino.awaitState
import com.garvatia.aino.awaitSuccess
import com.garvatia.aino.data.model.SourceIdRequest
import com.garvatia.aino.data.model.SourceOperationRequest
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.ui.viewmodel.SourceViewModel
import com.garvatia.aino.stub.server.jsonOf
import com.garvatia.aino.stub.server.shaped
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs

/** Sources (bank, cash, wallet), as the source form and source view drive SourceViewModel. */
class SourceJobTest {
    @Test
    fun sourceIsAddedMadeDefaultEditedAndDeleted() {
        Program.business
        val sources = Program.get<SourceViewModel>()
        val request = shaped<SourceOperationRequest>(jsonOf("type" to "CASH", "name" to "Till", "is_default" to true))
        val id = awaitSuccess({ sources.addSourceData.value }) { sources.addSource(request) }!!.id!!
        assertEquals(id, awaitSuccess({ sources.defaultSource.value }) { sources.loadDefaultSource(SourceType.CASH) }!!.id)
        val read = awaitSuccess({ sources.sourceDetailData.value }) { sources.getSourceOperationData(id) }!!
        awaitSuccess({ sources.editSourceData.value }) { sources.editSource(read.copy(sourceId = id, name = "Front till")) }
        assertEquals("Front till", awaitSuccess({ sources.sourceItemData.value }) { sources.getSourceItem(id) }!!.name)
        awaitSuccess({ sources.deleteSourceData.value }) { sources.deleteSource(SourceIdRequest(id)) }
        assertIs<State.Error>(awaitState({ sources.sourceDetailData.value }) { sources.getSourceDetail(id) })
    }
}
