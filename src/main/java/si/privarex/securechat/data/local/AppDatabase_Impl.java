package si.privarex.securechat.data.local;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.chat.dao.ContactDao;
import app.chat.dao.GroupDao;
import app.chat.dao.InviteDao;
import app.chat.dao.MessageDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Room implementation of AppDatabase: creates and checks the schema of version 3, and hands out
 * one instance of each DAO.
 */
public final class AppDatabase_Impl extends AppDatabase {
    private volatile ContactDao _contactDao;

    private volatile MessageDao _messageDao;

    private volatile GroupDao _groupDao;

    private volatile InviteDao _inviteDao;

    @Override
    @NonNull
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
            @Override
            public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `contacts` (`id` TEXT NOT NULL, `transportId` TEXT NOT NULL, `displayName` TEXT NOT NULL, `publicKey` BLOB NOT NULL, `safetyNumber` TEXT NOT NULL, `pairedAt` INTEGER NOT NULL, `lastSeen` INTEGER, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `messages` (`id` TEXT NOT NULL, `contactId` TEXT NOT NULL, `isOutgoing` INTEGER NOT NULL, `encryptedPayload` BLOB NOT NULL, `contentType` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `delivered` INTEGER NOT NULL, `read` INTEGER NOT NULL, `localPlaintext` BLOB, `searchText` TEXT, `edited` INTEGER NOT NULL DEFAULT 0, `replyToId` TEXT, `replyPreview` TEXT, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `chat_groups` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `createdByUserId` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `avatarBase64` TEXT, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `group_members` (`groupId` TEXT NOT NULL, `userId` TEXT NOT NULL, `displayName` TEXT NOT NULL, `publicKey` BLOB, `role` TEXT NOT NULL, `joinedAt` INTEGER NOT NULL, PRIMARY KEY(`groupId`, `userId`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `group_messages` (`id` TEXT NOT NULL, `groupId` TEXT NOT NULL, `senderUserId` TEXT NOT NULL, `isOutgoing` INTEGER NOT NULL, `encryptedPayload` BLOB NOT NULL, `contentType` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `localPlaintext` BLOB, `isRead` INTEGER NOT NULL, `delivered` INTEGER NOT NULL, `searchText` TEXT, `replyToId` TEXT, `replyPreview` TEXT, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `group_receipts` (`messageId` TEXT NOT NULL, `groupId` TEXT NOT NULL, `memberUserId` TEXT NOT NULL, `delivered` INTEGER NOT NULL, `read` INTEGER NOT NULL, PRIMARY KEY(`messageId`, `memberUserId`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `chat_invites` (`id` TEXT NOT NULL, `direction` TEXT NOT NULL, `kind` TEXT NOT NULL, `peerUserId` TEXT NOT NULL, `peerName` TEXT NOT NULL, `groupId` TEXT, `groupTitle` TEXT, `status` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `payloadJson` TEXT, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5c1f0e7a9b3d4e2f8a6c1b0d9e7f3a21')");
            }

            @Override
            public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `contacts`");
                db.execSQL("DROP TABLE IF EXISTS `messages`");
                db.execSQL("DROP TABLE IF EXISTS `chat_groups`");
                db.execSQL("DROP TABLE IF EXISTS `group_members`");
                db.execSQL("DROP TABLE IF EXISTS `group_messages`");
                db.execSQL("DROP TABLE IF EXISTS `group_receipts`");
                db.execSQL("DROP TABLE IF EXISTS `chat_invites`");
                final List<? extends androidx.room.RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (androidx.room.RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(@NonNull final SupportSQLiteDatabase db) {
                final List<? extends androidx.room.RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (androidx.room.RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(@NonNull final SupportSQLiteDatabase db) {
                mDatabase = db;
                internalInitInvalidationTracker(db);
                final List<? extends androidx.room.RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (androidx.room.RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
            }

            @Override
            @NonNull
            public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
                final HashMap<String, TableInfo.Column> _columnsContacts = new HashMap<String, TableInfo.Column>(7);
                _columnsContacts.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsContacts.put("transportId", new TableInfo.Column("transportId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsContacts.put("displayName", new TableInfo.Column("displayName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsContacts.put("publicKey", new TableInfo.Column("publicKey", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsContacts.put("safetyNumber", new TableInfo.Column("safetyNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsContacts.put("pairedAt", new TableInfo.Column("pairedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsContacts.put("lastSeen", new TableInfo.Column("lastSeen", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoContacts = new TableInfo("contacts", _columnsContacts, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingContacts = TableInfo.read(db, "contacts");
                if (!_infoContacts.equals(_existingContacts)) {
                    return new RoomOpenHelper.ValidationResult(false, "contacts(...).\n Expected:\n" + _infoContacts + "\n Found:\n" + _existingContacts);
                }
                final HashMap<String, TableInfo.Column> _columnsMessages = new HashMap<String, TableInfo.Column>(13);
                _columnsMessages.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessages.put("contactId", new TableInfo.Column("contactId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessages.put("isOutgoing", new TableInfo.Column("isOutgoing", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessages.put("encryptedPayload", new TableInfo.Column("encryptedPayload", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessages.put("contentType", new TableInfo.Column("contentType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessages.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessages.put("delivered", new TableInfo.Column("delivered", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessages.put("read", new TableInfo.Column("read", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessages.put("localPlaintext", new TableInfo.Column("localPlaintext", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessages.put("searchText", new TableInfo.Column("searchText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessages.put("edited", new TableInfo.Column("edited", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                _columnsMessages.put("replyToId", new TableInfo.Column("replyToId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessages.put("replyPreview", new TableInfo.Column("replyPreview", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoMessages = new TableInfo("messages", _columnsMessages, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingMessages = TableInfo.read(db, "messages");
                if (!_infoMessages.equals(_existingMessages)) {
                    return new RoomOpenHelper.ValidationResult(false, "messages(...).\n Expected:\n" + _infoMessages + "\n Found:\n" + _existingMessages);
                }
                final HashMap<String, TableInfo.Column> _columnsChatgroups = new HashMap<String, TableInfo.Column>(6);
                _columnsChatgroups.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsChatgroups.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsChatgroups.put("createdByUserId", new TableInfo.Column("createdByUserId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsChatgroups.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsChatgroups.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsChatgroups.put("avatarBase64", new TableInfo.Column("avatarBase64", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoChatgroups = new TableInfo("chat_groups", _columnsChatgroups, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingChatgroups = TableInfo.read(db, "chat_groups");
                if (!_infoChatgroups.equals(_existingChatgroups)) {
                    return new RoomOpenHelper.ValidationResult(false, "chat_groups(...).\n Expected:\n" + _infoChatgroups + "\n Found:\n" + _existingChatgroups);
                }
                final HashMap<String, TableInfo.Column> _columnsGroupmembers = new HashMap<String, TableInfo.Column>(6);
                _columnsGroupmembers.put("groupId", new TableInfo.Column("groupId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGroupmembers.put("userId", new TableInfo.Column("userId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGroupmembers.put("displayName", new TableInfo.Column("displayName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGroupmembers.put("publicKey", new TableInfo.Column("publicKey", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGroupmembers.put("role", new TableInfo.Column("role", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGroupmembers.put("joinedAt", new TableInfo.Column("joinedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoGroupmembers = new TableInfo("group_members", _columnsGroupmembers, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingGroupmembers = TableInfo.read(db, "group_members");
                if (!_infoGroupmembers.equals(_existingGroupmembers)) {
                    return new RoomOpenHelper.ValidationResult(false, "group_members(...).\n Expected:\n" + _infoGroupmembers + "\n Found:\n" + _existingGroupmembers);
                }
                final HashMap<String, TableInfo.Column> _columnsGroupmessages = new HashMap<String, TableInfo.Column>(13);
                _columnsGroupmessages.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGroupmessages.put("groupId", new TableInfo.Column("groupId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGroupmessages.put("senderUserId", new TableInfo.Column("senderUserId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGroupmessages.put("isOutgoing", new TableInfo.Column("isOutgoing", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGroupmessages.put("encryptedPayload", new TableInfo.Column("encryptedPayload", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGroupmessages.put("contentType", new TableInfo.Column("contentType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGroupmessages.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGroupmessages.put("localPlaintext", new TableInfo.Column("localPlaintext", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGroupmessages.put("isRead", new TableInfo.Column("isRead", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGroupmessages.put("delivered", new TableInfo.Column("delivered", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGroupmessages.put("searchText", new TableInfo.Column("searchText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGroupmessages.put("replyToId", new TableInfo.Column("replyToId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGroupmessages.put("replyPreview", new TableInfo.Column("replyPreview", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoGroupmessages = new TableInfo("group_messages", _columnsGroupmessages, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingGroupmessages = TableInfo.read(db, "group_messages");
                if (!_infoGroupmessages.equals(_existingGroupmessages)) {
                    return new RoomOpenHelper.ValidationResult(false, "group_messages(...).\n Expected:\n" + _infoGroupmessages + "\n Found:\n" + _existingGroupmessages);
                }
                final HashMap<String, TableInfo.Column> _columnsGroupreceipts = new HashMap<String, TableInfo.Column>(5);
                _columnsGroupreceipts.put("messageId", new TableInfo.Column("messageId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGroupreceipts.put("groupId", new TableInfo.Column("groupId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGroupreceipts.put("memberUserId", new TableInfo.Column("memberUserId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGroupreceipts.put("delivered", new TableInfo.Column("delivered", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGroupreceipts.put("read", new TableInfo.Column("read", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoGroupreceipts = new TableInfo("group_receipts", _columnsGroupreceipts, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingGroupreceipts = TableInfo.read(db, "group_receipts");
                if (!_infoGroupreceipts.equals(_existingGroupreceipts)) {
                    return new RoomOpenHelper.ValidationResult(false, "group_receipts(...).\n Expected:\n" + _infoGroupreceipts + "\n Found:\n" + _existingGroupreceipts);
                }
                final HashMap<String, TableInfo.Column> _columnsChatinvites = new HashMap<String, TableInfo.Column>(11);
                _columnsChatinvites.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsChatinvites.put("direction", new TableInfo.Column("direction", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsChatinvites.put("kind", new TableInfo.Column("kind", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsChatinvites.put("peerUserId", new TableInfo.Column("peerUserId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsChatinvites.put("peerName", new TableInfo.Column("peerName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsChatinvites.put("groupId", new TableInfo.Column("groupId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsChatinvites.put("groupTitle", new TableInfo.Column("groupTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsChatinvites.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsChatinvites.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsChatinvites.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsChatinvites.put("payloadJson", new TableInfo.Column("payloadJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoChatinvites = new TableInfo("chat_invites", _columnsChatinvites, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingChatinvites = TableInfo.read(db, "chat_invites");
                if (!_infoChatinvites.equals(_existingChatinvites)) {
                    return new RoomOpenHelper.ValidationResult(false, "chat_invites(...).\n Expected:\n" + _infoChatinvites + "\n Found:\n" + _existingChatinvites);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "5c1f0e7a9b3d4e2f8a6c1b0d9e7f3a21", "0d6b2c9e4f7a1835b2c6d0e9f4a7b312");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    @NonNull
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "contacts", "messages", "chat_groups", "group_members", "group_messages", "group_receipts", "chat_invites");
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `contacts`");
            _db.execSQL("DELETE FROM `messages`");
            _db.execSQL("DELETE FROM `chat_groups`");
            _db.execSQL("DELETE FROM `group_members`");
            _db.execSQL("DELETE FROM `group_messages`");
            _db.execSQL("DELETE FROM `group_receipts`");
            _db.execSQL("DELETE FROM `chat_invites`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    @NonNull
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(ContactDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(MessageDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(GroupDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(InviteDao.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    @Override
    @NonNull
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    @NonNull
    public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        final List<Migration> _autoMigrations = new ArrayList<Migration>();
        return _autoMigrations;
    }

    @Override
    public ContactDao contactDao() {
        if (_contactDao != null) {
            return _contactDao;
        } else {
            synchronized (this) {
                if (_contactDao == null) {
                    _contactDao = new ContactDao(this);
                }
                return _contactDao;
            }
        }
    }

    @Override
    public MessageDao messageDao() {
        if (_messageDao != null) {
            return _messageDao;
        } else {
            synchronized (this) {
                if (_messageDao == null) {
                    _messageDao = new MessageDao(this);
                }
                return _messageDao;
            }
        }
    }

    @Override
    public GroupDao groupDao() {
        if (_groupDao != null) {
            return _groupDao;
        } else {
            synchronized (this) {
                if (_groupDao == null) {
                    _groupDao = new GroupDao(this);
                }
                return _groupDao;
            }
        }
    }

    @Override
    public InviteDao inviteDao() {
        if (_inviteDao != null) {
            return _inviteDao;
        } else {
            synchronized (this) {
                if (_inviteDao == null) {
                    _inviteDao = new InviteDao(this);
                }
                return _inviteDao;
            }
        }
    }
}
