// Stand-in for IntelliJ's com.intellij.psi.search.FilenameIndex (later IDE versions, absent from openapi 7.0.3):
// the IDE's index of project files by name. The IDE fills it while it loads a project; here the host adds
// the project's files with addFile.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilenameIndex {
    private static final Map<Project, List<PsiFile>> files = new HashMap<>();

    public static synchronized void addFile(Project project, PsiFile file) {
        List<PsiFile> list = files.get(project);
        if (list == null) {
            list = new ArrayList<>();
            files.put(project, list);
        }
        list.add(file);
    }

    public static synchronized PsiFile[] getFilesByName(Project project, String name, GlobalSearchScope scope) {
        List<PsiFile> found = new ArrayList<>();
        List<PsiFile> list = files.get(project);
        if (list != null) {
            for (PsiFile file : list) {
                if (file.getName().equals(name)) {
                    found.add(file);
                }
            }
        }
        return found.toArray(PsiFile.EMPTY_ARRAY);
    }

    /** All indexed files of the project (the IDE's PSI layer answers this by document). */
    public static synchronized List<PsiFile> getFiles(Project project) {
        List<PsiFile> list = files.get(project);
        return list == null ? new ArrayList<PsiFile>() : new ArrayList<>(list);
    }
}
