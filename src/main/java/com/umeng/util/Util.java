package com.umeng.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.wm.StatusBar;
import com.intellij.openapi.wm.WindowManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScope;

import javax.swing.JLabel;

/**
 * Text and project-file helpers of the share-check plugin.
 */
public class Util {

    /**
     * Removes every whitespace character, e.g. {@code  package = "a.b" >} becomes {@code package="a.b">}.
     */
    public static String stripSpaces(String text) {
        return text == null ? "" : text.replaceAll("\\s", "");
    }

    /**
     * Removes every occurrence of each given piece, in the given order.
     */
    public static String removeAll(String text, String... pieces) {
        for (String piece : pieces) {
            text = text.replace(piece, "");
        }
        return text;
    }

    /**
     * The project's files with exactly this name (any folder).
     */
    public static PsiFile[] findFilesByName(Project project, String name) {
        return FilenameIndex.getFilesByName(project, name, GlobalSearchScope.allScope(project));
    }

    public static PsiFile[] getAndroidManifests(Project project) {
        return findFilesByName(project, "AndroidManifest.xml");
    }

    /**
     * Whether the project holds a jar of this name.
     */
    public static boolean checkJar(Project project, String jarName) {
        return findFilesByName(project, jarName).length > 0;
    }

    /**
     * Whether the file's code holds the given statement; spaces and line breaks are not compared.
     */
    public static boolean containsCode(PsiFile file, String code) {
        return file != null && stripSpaces(file.getText()).contains(stripSpaces(code));
    }

    /**
     * Shows the message in a popup over the project's status bar, coloured by its type.
     */
    public static void showNotification(Project project, MessageType type, String text) {
        StatusBar statusBar = WindowManager.getInstance().getStatusBar(project);
        if (statusBar != null) {
            statusBar.fireNotificationPopup(new JLabel(text), type.getPopupBackground());
        }
    }
}
