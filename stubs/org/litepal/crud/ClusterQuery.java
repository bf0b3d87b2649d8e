// Replacement for the LitePal library (org.litepal, not served): the query that
// DataSupport.where(conditions) returns; find runs it over the model's table (see DataSupport).
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {

    private final String[] conditions;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.find(modelClass, conditions);
    }
}
