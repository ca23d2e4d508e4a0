// Stand-in for LitePal's ClusterQuery (org.litepal.crud): where/order/limit chained into one select.
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {

    String[] conditions;
    String orderBy;
    String limit;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public ClusterQuery order(String column) {
        orderBy = column;
        return this;
    }

    public ClusterQuery limit(int value) {
        limit = String.valueOf(value);
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, conditions, orderBy, limit);
    }
}
