/*
 * Serializable wrapper for a list of TipsBean entries plus an integer flag, both read-only.
 */
package com.prirarix.whistle.module.mainpage.model;

import java.io.Serializable;
import java.util.List;

/**小贴士数据
 */
public class TipsResult implements Serializable{

	private int tips_falg;
	private List<TipsBean> tips_list;
	
	public List<TipsBean> getTips_list() {
		return tips_list;
	}
	public int getTips_falg() {
		return tips_falg;
	}
}
