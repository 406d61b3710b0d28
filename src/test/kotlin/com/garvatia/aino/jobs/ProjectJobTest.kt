/*
 * Takes one project from start to end through ProjectViewModel. It adds the project as the default
 * and checks that loading the default returns the same id. It then reads the project's form data
 * and edits only its name, checks the new name in the project item, deletes it, and expects a
 * detail fetch of the deleted id to end in an error.
 */
package com.garvatia.aino.jobs

import com.garvatia.aino.Program
import com.garvatia.aino.awaitState
import com.garvatia.aino.awaitSuccess
import com.garvatia.aino.data.model.ProjectIdRequest
import com.garvatia.aino.data.model.ProjectOperationRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.ui.viewmodel.ProjectViewModel
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs

/** Projects, as the project form and project list drive ProjectViewModel. */
class ProjectJobTest {
    @Test
    fun projectIsAddedMadeDefaultEditedAndDeleted() {
        Program.business
        val projects = Program.get<ProjectViewModel>()
        val id = awaitSuccess({ projects.addProjectData.value }) { projects.addProject(ProjectOperationRequest(name = "Branch", isDefault = true)) }!!.id!!
        assertEquals(id, awaitSuccess({ projects.defaultProject.value }) { projects.loadDefaultProject() }!!.id)
        // The data read here is reused for the edit, so every field except the name goes back as
        // it was read.
        val read = awaitSuccess({ projects.projectDetailData.value }) { projects.getProjectOperationData(id) }!!
        // projectId is set to the id from the add, so the edit applies to that project.
        awaitSuccess({ projects.editProjectData.value }) { projects.editProject(read.copy(projectId = id, name = "North branch")) }
        assertEquals("North branch", awaitSuccess({ projects.projectItemData.value }) { projects.getProjectItem(id) }!!.name)
        awaitSuccess({ projects.deleteProjectData.value }) { projects.deleteProject(ProjectIdRequest(id)) }
        // awaitState returns whatever state the fetch settles in, unlike awaitSuccess, so the
        // expected error can be checked.
        assertIs<State.Error>(awaitState({ projects.projectDetailData.value }) { projects.getProjectDetail(id) })
    }
}
