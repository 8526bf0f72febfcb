/*
 * Serializable holder of a past issue's item id, so it can travel in Intent extras.
 */
package com.cyrano.fhfx.newspaper.bean;

import java.io.Serializable;

/**
 * 往期报纸
 */
public class NewspaperHistoryListInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String item_id;

	public String getItem_id() {
		return item_id;
	}

}
