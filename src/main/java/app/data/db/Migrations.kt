/*
 * Two Room migrations that chain by their start and end versions, so a version 1 database passes
 * through FIRST and then SECOND to reach version 3. Each step runs its statements in order on the
 * database being upgraded.
 */
package app.data.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * The schema steps of AppDatabase. Version 1 held contacts and their messages; FIRST (1 to 2)
 * gives messages their edit and reply columns and adds the group tables; SECOND (2 to 3) adds the
 * invites table. Each step leaves the tables exactly as AppDatabase_Impl creates them.
 */
object Migrations {
    @JvmField
    val FIRST: Migration = object : Migration(1, 2) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // SQLite only accepts a NOT NULL column added to existing rows if it has a default, so
            // old messages get edited = 0. The two nullable columns that follow start as NULL.
            db.execSQL("ALTER TABLE `messages` ADD COLUMN `edited` INTEGER NOT NULL DEFAULT 0")
            db.execSQL("ALTER TABLE `messages` ADD COLUMN `replyToId` TEXT")
            db.execSQL("ALTER TABLE `messages` ADD COLUMN `replyPreview` TEXT")
            // IF NOT EXISTS keeps the step from failing when the table is already there. Column
            // names, types, nullability and keys must match Room's expected schema, or Room's
            // validation rejects the database on open.
            db.execSQL("CREATE TABLE IF NOT EXISTS `chat_groups` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `createdByUserId` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `avatarBase64` TEXT, PRIMARY KEY(`id`))")
            // The composite key allows one row per user per group, so inserting the same member
            // twice conflicts.
            db.execSQL("CREATE TABLE IF NOT EXISTS `group_members` (`groupId` TEXT NOT NULL, `userId` TEXT NOT NULL, `displayName` TEXT NOT NULL, `publicKey` BLOB, `role` TEXT NOT NULL, `joinedAt` INTEGER NOT NULL, PRIMARY KEY(`groupId`, `userId`))")
            db.execSQL("CREATE TABLE IF NOT EXISTS `group_messages` (`id` TEXT NOT NULL, `groupId` TEXT NOT NULL, `senderUserId` TEXT NOT NULL, `isOutgoing` INTEGER NOT NULL, `encryptedPayload` BLOB NOT NULL, `contentType` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `localPlaintext` BLOB, `isRead` INTEGER NOT NULL, `delivered` INTEGER NOT NULL, `searchText` TEXT, `replyToId` TEXT, `replyPreview` TEXT, PRIMARY KEY(`id`))")
            // One receipt row per message and member, which holds both the delivered and the read
            // flag.
            db.execSQL("CREATE TABLE IF NOT EXISTS `group_receipts` (`messageId` TEXT NOT NULL, `groupId` TEXT NOT NULL, `memberUserId` TEXT NOT NULL, `delivered` INTEGER NOT NULL, `read` INTEGER NOT NULL, PRIMARY KEY(`messageId`, `memberUserId`))")
        }
    }

    @JvmField
    val SECOND: Migration = object : Migration(2, 3) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // groupId, groupTitle and payloadJson are nullable, so an invite row can be stored
            // without them.
            db.execSQL("CREATE TABLE IF NOT EXISTS `chat_invites` (`id` TEXT NOT NULL, `direction` TEXT NOT NULL, `kind` TEXT NOT NULL, `peerUserId` TEXT NOT NULL, `peerName` TEXT NOT NULL, `groupId` TEXT, `groupTitle` TEXT, `status` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `payloadJson` TEXT, PRIMARY KEY(`id`))")
        }
    }
}
