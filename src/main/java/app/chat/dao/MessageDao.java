package app.chat.dao;

import converters.TypeConverters;

import si.privarex.securechat.data.local.AppDatabase_Impl;

/**
 * Holds the database plus one SharedStatement per kind, all created up front against the single
 * database instance passed to the constructor.
 */
public final class MessageDao {
    public final TypeConverters converters = new TypeConverters(9);
    public final AppDatabase_Impl database;
    public final MessageInsertAdapter insertAdapter;
    public final SharedStatement statementKind12;
    public final SharedStatement statementKind13;
    public final SharedStatement statementKind14;
    public final SharedStatement statementKind15;
    public final SharedStatement statementKind17;
    public final SharedStatement statementKind18;
    public final SharedStatement statementKind19;
    public final SharedStatement statementKind10;
    public final SharedStatement statementKind11;

    public MessageDao(AppDatabase_Impl database) {
        this.database = database;
        // The insert adapter gets this DAO as well as the database, so it is created only after
        // database is assigned.
        insertAdapter = new MessageInsertAdapter(this, database);
        statementKind12 = new SharedStatement(database, 12);
        statementKind13 = new SharedStatement(database, 13);
        statementKind14 = new SharedStatement(database, 14);
        statementKind15 = new SharedStatement(database, 15);
        // constructed without being stored
        new SharedStatement(database, 16);
        statementKind17 = new SharedStatement(database, 17);
        statementKind18 = new SharedStatement(database, 18);
        statementKind19 = new SharedStatement(database, 19);
        statementKind10 = new SharedStatement(database, 10);
        statementKind11 = new SharedStatement(database, 11);
    }
}
