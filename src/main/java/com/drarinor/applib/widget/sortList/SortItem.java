/*
 * Serializable row for the sortable list, holding a display name, its parent's name and a type
 * flag that marks it as a first-level or second-level row.
 */
package com.drarinor.applib.widget.sortList;

import java.io.Serializable;

public class SortItem implements Serializable{

	public String name          = "";
	public String type          = ""; //"0": 一级；"1": 二级
	public String parentName    = "";


	public boolean isParent(){
		return "0".equals(type);
	}
	
	public void setTypeToParent(){
		this.type = "0";
	}
	
	public void setTypeToChild(){
		this.type = "1";
	}
}
