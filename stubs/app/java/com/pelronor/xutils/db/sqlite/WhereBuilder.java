package com.pelronor.xutils.db.sqlite;

import com.pelronor.xutils.db.table.KeyValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the bundled xUtils library: a WHERE expression written out exactly as the caller
 * appends it (raw text, "column op ?" terms and their connectors), values bound as parameters.
 */
public class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    public WhereBuilder append(String raw) {
        sql.append(' ').append(raw);
        return this;
    }

    public WhereBuilder append(KeyValue keyValue, String op) {
        args.add(String.valueOf(keyValue.getValue()));
        return append(keyValue.getKey() + " " + op + " ?");
    }

    public WhereBuilder append(KeyValue keyValue, String op, String connector) {
        return append(keyValue, op).append(connector);
    }

    public String toSql() {
        return sql.toString().trim();
    }

    public String[] getArgs() {
        return args.toArray(new String[0]);
    }
}
