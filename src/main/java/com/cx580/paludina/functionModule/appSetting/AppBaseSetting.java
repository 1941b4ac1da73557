/*
 * Persists one server-provided setting as a row in the AppBaseSetting table through ORMLite: a
 * name, its string value and an event id. AppSettingLoader builds these from the settings
 * response, and AppSettingKeys looks them up by the modelName column.
 */
package com.cx580.paludina.functionModule.appSetting;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "AppBaseSetting")
public class AppBaseSetting implements Serializable {
	/**
	 * The database assigns this on insert; it has no getter or setter and is read only by
	 * toString.
	 */
	@DatabaseField(generatedId = true)
	private int databaseId;
	@DatabaseField
	private String modelName;
	@DatabaseField
	private String modelValue;
	@DatabaseField
	private String eventId;

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getModelValue() {
        return modelValue;
    }

    public void setModelValue(String modelValue) {
        this.modelValue = modelValue;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    /**
     * True for any name ending in entryUrl, so "homeentryUrl" gives true and "entryUrlHome" gives
     * false; a null name gives false instead of throwing.
     */
    public boolean isEntryUrlSetting() {
        return this.modelName != null && this.modelName.endsWith("entryUrl");
    }

    @Override
    public String toString() {
        return "AppBaseSetting [databaseId=" + databaseId + ", modelName="
                + modelName + ", modelValue=" + modelValue + ", eventId=" + eventId + "]";
    }
}
