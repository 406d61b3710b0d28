package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Serializable
@Resource("/api/{version}")
class Api {
    @Serializable
    @Resource("user")
    class User(val parent: Api = Api()) {
        @Serializable
        @Resource("business")
        class Business(val parent: User = User()) {
            @Serializable
            @Resource("backup")
            class Backup(val parent: Business = Business()) {
                /**
                 * Each default parent chain prefixes the outer paths, so BackupList resolves to
                 * /api/{version}/user/business/backup/backup_list.
                 */
                @Serializable
                @Resource("backup_list")
                class BackupList(val parent: Backup = Backup())

                @Serializable
                @Resource("delete_backup")
                class DeleteBackup(val parent: Backup = Backup())
            }
        }

    }


}
