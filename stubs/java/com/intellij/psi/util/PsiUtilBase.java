// Stand-in for IntelliJ's com.intellij.psi.util.PsiUtilBase (later IDE versions, absent from openapi 7.0.3):
// the project file whose document the editor shows.
package com.intellij.psi.util;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.FilenameIndex;

public class PsiUtilBase {
    public static PsiFile getPsiFileInEditor(Editor editor, Project project) {
        if (editor == null || project == null) {
            return null;
        }
        Document document = editor.getDocument();
        for (PsiFile file : FilenameIndex.getFiles(project)) {
            if (file.getViewProvider() != null && file.getViewProvider().getDocument() == document) {
                return file;
            }
        }
        return null;
    }
}
