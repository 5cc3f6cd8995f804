/*
 * Feeds a wheel view with names from a list of maps, reading each entry's "region_name" key.
 */
package com.valnofen.change.customviews.wheelview;

import java.util.List;
import java.util.Map;

/**
 * Wheel adapter showing region names
 * 
 */
public class CommenAddressWheelAdapter implements WheelAdapter {
	
	
	List<Map> list;
	
	
    public CommenAddressWheelAdapter(List<Map> list) {
    	this.list = list;
    }

    @Override
    public String getItem(int index) {
        // Indexes outside 0..size-1 return null. A map without the key yields the text "null"
        // through string concatenation.
        if (index >= 0 && index < list.size()) {
        	 String result = "";
             result += list.get(index).get("region_name");

             return  result;
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return list.size();
    }

    @Override
    public int getMaximumLength() {
        // Returns the entry count, the same value as getItemsCount.
        return list.size();
    }
}
