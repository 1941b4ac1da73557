/*
 * Serializable staff record that the staff screens hand to each other, holding account fields, the
 * orders this staff member received, and a role list whose first entry counts as the staff
 * member's role. getFirstRole makes sure a first role exists. updateFirstRole, getRoleName,
 * getRoleDesc and isStoreLeader all read or write through that first entry. isNeedHideEditUi
 * combines a per-instance flag with the role of the logged-in user from UserSession, so its answer
 * depends on who is signed in rather than on this record. getStaffList builds ten sample records
 * that are all alike.
 */
package com.cx580.paludina.functionModule.staff.model;

import com.cx580.paludina.functionModule.reception.Reception;
import com.cx580.paludina.functionModule.userCenter.model.UserSession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Staff implements Serializable {
	public String name            = "";
	public String telephone       = "";
	public String userId          = "";
	public String lastLoginTime   = "";
	public String lastControlTime = "";
	public String accountNo       = "";// 即手机号

	public List<Role> roles             = new ArrayList<>();
	public List<Reception> receiveOrders = new ArrayList<>();//接待的订单集合

	public  String  roleId     = "";
	public  boolean isSelected = false;//是否被选中

	public static List<Staff> getStaffList() {
		List<Staff> staffs = new ArrayList<>();
		for (int i = 0; i < 10; i++) {
			Staff staff = new Staff();
			staff.name = "张XX";
			staff.lastLoginTime = "2018-01-23";
			staff.accountNo = "13500000000";
			Role role = new Role();
			role = new Role();
			role.name = "店长";
			role.description = "此角色可访问、操作该系统的所有功能模块，包括店铺管理、统计分析、账户管理、接待、收款、员工管理等。";
			staff.roles.add(role);
			staffs.add(staff);
		}
		return staffs;
	}

	/**
	 * Appends an empty Role when the list is empty, so every later call returns that same object
	 * and edits made to it stay in the list.
	 */
	public Role getFirstRole() {
		Role role = null;
		if (roles != null && roles.size() > 0) {
			role = roles.get(0);
		}
		if (role == null) {
			role = new Role();
			roles.add(role);
		}
		return role;
	}

	/**
	 * Mutates the existing first Role in place rather than replacing it, so other holders of that
	 * object see the change; newRole must be non-null because its fields are read directly.
	 */
	public void updateFirstRole(Role newRole) {
		Role role = getFirstRole();
		role.name = newRole.name;
		role.description = newRole.description;
		role.roleId = newRole.roleId;// 选中的role，同时设置两个字段
		roleId = newRole.roleId;
	}

	public String getRoleDesc() {
		return roles != null && roles.size() > 0 ? roles.get(0).description : "";
	}
	public String getRoleName() {
		return roles != null && roles.size() > 0 ? roles.get(0).name : "";
	}

	public void setNeedHideEditUi(boolean isNeedHideEditUi) {
		this.isNeedHideEditUi = isNeedHideEditUi;
	}

	/**
	 * Tests this record's own first role, either by the id "1" or by the name 店长, whereas
	 * isNeedHideEditUi tests the logged-in user.
	 */
	public boolean isStoreLeader() {
		return "1".equals(getFirstRole().roleId) || "店长".equals(getFirstRole().name);
	}

	public boolean isNeedHideEditUi() {
		// 当前登录用户不是店长时隐藏编辑入口
		boolean isStoreLeader;
		isStoreLeader = "1".equals(UserSession.getCurrentUser().getRoleId()) || "店长".equals(UserSession.getCurrentUser().getRoleName());
		return isNeedHideEditUi || !isStoreLeader;
	}

	/**
	 * Set through setNeedHideEditUi; when true it hides editing even for a 店长 user.
	 */
	private boolean isNeedHideEditUi = false;
}
