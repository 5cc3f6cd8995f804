/*
 * Plain data holder for one category entry: an int bean id, name and detail strings, and an icon,
 * each reached only through its getter and setter.
 */
package com.valnofen.change.cxh.entity;

public class ChinaShopEntity{
    private int beanId;
    private String categoryDetil;
    /**
     * Typed as Object, so a caller reading the icon must cast it back to whatever type was stored.
     */
    private Object categoryIcon;
    private String categoryName;

    public int getBeanId() {
        return beanId;
    }

    public void setBeanId(int beanId) {
        this.beanId = beanId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryDetil() {
        return categoryDetil;
    }

    public void setCategoryDetil(String categoryDetil) {
        this.categoryDetil = categoryDetil;
    }

    public Object getCategoryIcon() {
        return categoryIcon;
    }

    public void setCategoryIcon(Object categoryIcon) {
        this.categoryIcon = categoryIcon;
    }
}
