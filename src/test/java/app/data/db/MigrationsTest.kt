/*
 * Writes a version 1 database file by hand through plain SQLite, then opens that file through Room
 * with both migrations and the MigrationCallback. The test checks that the old message survives,
 * that the column and the invites table added by the migrations work, and that the file ends at
 * version 3.
 */
package app.data.db

import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import chat.model.ChatInvite
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import si.privarex.securechat.data.local.AppDatabase

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MigrationsTest {
    @Test
    fun aVersionOneDatabaseIsMigratedWithItsMessagesKept() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        // The file has Room's database name so Room opens this file; mkdirs is needed because
        // openOrCreateDatabase does not create the directory.
        val file = context.getDatabasePath("secure_chat.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { old ->
            old.execSQL("CREATE TABLE `contacts` (`id` TEXT NOT NULL, `transportId` TEXT NOT NULL, `displayName` TEXT NOT NULL, `publicKey` BLOB NOT NULL, `safetyNumber` TEXT NOT NULL, `pairedAt` INTEGER NOT NULL, `lastSeen` INTEGER, PRIMARY KEY(`id`))")
            old.execSQL("CREATE TABLE `messages` (`id` TEXT NOT NULL, `contactId` TEXT NOT NULL, `isOutgoing` INTEGER NOT NULL, `encryptedPayload` BLOB NOT NULL, `contentType` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `delivered` INTEGER NOT NULL, `read` INTEGER NOT NULL, `localPlaintext` BLOB, `searchText` TEXT, PRIMARY KEY(`id`))")
            // A single incoming, delivered, unread message for user-bob, with a search text and no
            // local plaintext.
            old.execSQL("INSERT INTO messages VALUES ('m1', 'user-bob', 0, X'6869', 'TEXT', 5, 1, 0, NULL, 'hi')")
            // Stamping version 1 makes Room run the migrations from version 1 on open.
            old.version = 1
        }

        val db = Room.databaseBuilder(context, AppDatabase::class.java, "secure_chat.db")
            .addMigrations(Migrations.FIRST, Migrations.SECOND)
            .addCallback(MigrationCallback())
            .build()
        // Room checks the migrated tables against the schema on open, so a mismatch throws here.
        val kept = db.messageDao().getForContact("user-bob").single()
        assertEquals("hi", kept.searchText)
        // The version 1 table has no edited column, so after migration the kept row reads false.
        assertFalse(kept.edited)
        // The invites table is not in the version 1 schema; the insert and read show it exists
        // after migration.
        db.inviteDao().insert(ChatInvite("inv-1", "SENT", "PAIR", "user-bob", "Bob"))
        assertEquals("Bob", db.inviteDao().findById("inv-1")!!.peerName)
        // Two migrations take the file from 1 to 3.
        assertEquals(3, db.openHelper.readableDatabase.version)
        db.close()
    }
}
