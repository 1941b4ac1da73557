package com.cx580.paludina.functionModule.userCenter.model;

import com.cx580.paludina.functionModule.permission.Permission;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user. Parsed with Gson from the service.user.view reply and kept by UserSession
 * as the single row of the table "User". Text fields start as "", so a blank user is a guest.
 */
@DatabaseTable(tableName = "User")
public class User implements Serializable {

    /**
     * ORMLite fills this in when the row is first created; it stays 0 until then.
     */
    @DatabaseField(generatedId = true)
    public int databaseId;
    @DatabaseField
    private String accountNo = "";
    @DatabaseField
    private String userId = "";
    @DatabaseField
    private String token = "";
    @DatabaseField
    private String name = "";
    @DatabaseField
    private String telephone = "";
    @DatabaseField
    private String phone = "";
    @DatabaseField
    private String gender = "";
    @DatabaseField
    private String cityName = "";
    @DatabaseField
    private String cityCode = "";
    @DatabaseField
    private String merId = "";
    /**
     * Public, unlike its neighbours, and without accessors, so callers read and write it directly.
     */
    @DatabaseField
    public String shopId = "";
    @DatabaseField
    private String roleId = "";
    @DatabaseField
    private String roleName = "";
    /**
     * The IM account, password and address have no setters; they change only by parsing or by
     * reading the row back.
     */
    @DatabaseField
    private String imAccount = "";
    @DatabaseField
    private String imPassword = "";
    @DatabaseField
    private String imAccountUrl = "";

    /**
     * Read from the login reply only; PermissionManager keeps them.
     */
    private List<Permission> permissions = new ArrayList<>();

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getMerId() {
        return merId;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getPhone() {
        return phone;
    }

    public String getImAccount() {
        return imAccount;
    }

    public String getImPassword() {
        return imPassword;
    }

    public String getImAccountUrl() {
        return imAccountUrl;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    /**
     * Returns the field itself, not a copy, so a caller's changes alter this user's list.
     */
    public List<Permission> getPermissions() {
        return permissions;
    }
}
