/*
 * Plain holder for one vehicle-model option: an int type, a search type code with its display
 * name, an enabled flag and a cost, each read and written only through its getter and setter.
 */
package com.pelvoria.chekuang.node;

/**
 * @描述 车型Model
 */
public class ModelNode {

    private int type;
    private String searchType;
    /**
     * Exposed as isEnable()/setEnable(), so JavaBeans introspection sees this property as
     * "enable".
     */
    private boolean isEnable;
    private String SearchTypeName;
    private double Cost;

    public String getSearchType() {
        return searchType;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    public String getSearchTypeName() {
        return SearchTypeName;
    }

    public void setSearchTypeName(String searchTypeName) {
        SearchTypeName = searchTypeName;
    }

    public double getCost() {
        return Cost;
    }

    public void setCost(double cost) {
        Cost = cost;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
