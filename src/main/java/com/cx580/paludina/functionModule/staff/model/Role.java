/*
 * Serializable role record (name, id, description and a selection flag) that the staff screens
 * pass through Intent extras; getDataList builds four sample roles, 店长0 to 店长3, which all share
 * one description.
 */
package com.cx580.paludina.functionModule.staff.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Role implements Serializable {
	public String name        = "", roleId = "", description = "";
	public boolean isSelected = false;

	public static List<Role> getDataList() {
		List<Role> roles = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			Role role = new Role();
			role.name = "店长" + i;
			role.description = "此角色可访问、操作该系统的所有功能模块，包括店铺管理、统计分析、账户管理、接待、收款、员工管理等。";
			roles.add(role);
		}
		return roles;
	}
}
