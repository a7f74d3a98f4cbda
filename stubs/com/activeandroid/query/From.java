/*
 * Stand-in for ActiveAndroid's From clause (the ORM is served by no registry here): only the
 * members the app calls. The where clause takes its values as SQL parameters.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

import java.util.List;

public final class From<T extends Model> {

    private final Class<T> table;
    private final boolean delete;
    private String where;
    private Object[] args;
    private String orderBy;

    From(Class<T> table, boolean delete) {
        this.table = table;
        this.delete = delete;
    }

    public From<T> where(String clause, Object... args) {
        this.where = clause;
        this.args = args;
        return this;
    }

    public From<T> orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    /**
     * The matching records for a select; a delete removes them and gives null.
     */
    public List<T> execute() {
        if (delete) {
            Model.deleteWhere(table, where, args);
            return null;
        }
        return Model.query(table, where, args, orderBy);
    }
}
