// Stand-in for IntelliJ's com.intellij.openapi.actionSystem.PlatformDataKeys (later IDE versions; openapi 7.0.3
// keeps the same keys in DataKeys).
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

public class PlatformDataKeys {
    public static final DataKey<Project> PROJECT = DataKeys.PROJECT;
    public static final DataKey<Editor> EDITOR = DataKeys.EDITOR;
}
