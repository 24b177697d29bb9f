package app.chat.dao;

/**
 * One row of a grouped count: the id the rows were grouped by (a group id or a contact id) and
 * how many rows it has.
 */
public final class CountRow {
    public final String id;
    public final int count;

    public CountRow(String id, int count) {
        this.id = id;
        this.count = count;
    }
}
