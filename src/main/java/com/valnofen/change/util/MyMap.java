package com.valnofen.change.util;

import java.io.Serializable;
import java.util.Map;

/** Carries one raw Map (e.g. an address) as a Serializable intent extra. */
public class MyMap implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map map;

	public Map getMap() {
		return map;
	}

	public void setMap(Map map) {
		this.map = map;
	}
}
