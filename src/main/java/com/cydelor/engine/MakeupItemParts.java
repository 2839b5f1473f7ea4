/*
 * A plain holder for one makeup item's part data. It has no methods, so whatever code fills
 * partKeys, partStates and values must keep the three collections consistent with each other.
 */
package com.cydelor.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The parts of one makeup item: partStates holds each part's state (1 on, 0 off), partKeys the part keys the item
 * has, in order, and values what each part draws (a colour, or a picture file of the item).
 */
public class MakeupItemParts {
	public Map<String, Integer> partStates = new HashMap<String, Integer>();
	public List<String> partKeys = new ArrayList<String>();
	Map<String, String> values = new HashMap<String, String>();
}
