/*
 * An immutable pair of a group id and its ids, both kept as strings.
 */
package com.raldevo.models.filter.ApplyFilterRequest;

public class Selection {
    private final String groupId, ids;

    public Selection(String groupId, String ids) {
        this.groupId = groupId;
        this.ids = ids;
    }
}
