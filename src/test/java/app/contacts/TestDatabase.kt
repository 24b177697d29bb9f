package app.contacts

import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import si.privarex.securechat.data.local.AppDatabase

/** A fresh in-memory AppDatabase on Robolectric's SQLite. */
fun testDatabase(): AppDatabase =
    Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java).build()
