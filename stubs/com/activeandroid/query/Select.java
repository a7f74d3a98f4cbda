/*
 * Stand-in for ActiveAndroid's Select query (the ORM is served by no registry here): only the
 * members the app calls.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {

    public <T extends Model> From<T> from(Class<T> table) {
        return new From<>(table, false);
    }
}
