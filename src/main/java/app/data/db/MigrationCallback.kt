package app.data.db

import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import app.logging.AppLogger

/** Logs when the database is created, opened at a version, or wiped by a destructive migration. */
class MigrationCallback : RoomDatabase.Callback() {
    override fun onCreate(db: SupportSQLiteDatabase) {
        AppLogger.i("Database created at version ${db.version}")
    }

    override fun onOpen(db: SupportSQLiteDatabase) {
        AppLogger.i("Database opened at version ${db.version}")
    }

    override fun onDestructiveMigration(db: SupportSQLiteDatabase) {
        AppLogger.w("Database recreated by a destructive migration, local data was dropped")
    }
}
