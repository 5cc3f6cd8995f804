/*
 * Serializable wrapper that carries a single list of raw Map rows as one object.
 */
package com.valnofen.change.cxh.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ListMapEntity implements Serializable {

    private List<Map> lisMap;

    public List<Map> getLisMap() {
        return lisMap;
    }

    public void setLisMap(List<Map> lisMap) {
        this.lisMap = lisMap;
    }
}
