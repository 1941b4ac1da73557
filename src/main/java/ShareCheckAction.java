/*
 * An editor action records a click tagged sharecheck, then opens ConfigCheckDialog for the target
 * class of the current editor. actionPerformed stores the project, editor and open file in fields,
 * sends the click and resolves the target class through BaseGenerateAction. The dialog reads the
 * project and editor again from the same event. The parse-state fields here mirror the dialog's,
 * but the checks run on the dialog's own copies.
 */
import com.intellij.codeInsight.CodeInsightActionHandler;
import com.intellij.codeInsight.generation.actions.BaseGenerateAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiUtilBase;
import com.umeng.Platform;
import com.umeng.net.ClickRequest;
import com.umeng.net.RestAPI;
import com.umeng.util.DeviceUtil;

import java.util.ArrayList;

public class ShareCheckAction extends BaseGenerateAction {

    private String packageName = "";
    private boolean wxEntryFound = false;
    private boolean wbShareFound = false;
    private boolean qqAuthFound = false;
    private boolean tencentAuthFound = false;
    private String qqAppId = "";
    private String applicationName = "";
    private ArrayList<Platform> configuredPlatforms = new ArrayList<Platform>();
    Project project;
    Editor editor;
    PsiFile psiFile;

    public ShareCheckAction() {
        super(null);
    }

    public ShareCheckAction(CodeInsightActionHandler handler) {
        super(handler);
    }

    /**
     * Overwrites the three fields on each invocation, so they hold only the most recent event's
     * values.
     */
    public void actionPerformed(AnActionEvent anActionEvent) {
        project = anActionEvent.getData(PlatformDataKeys.PROJECT);
        editor = anActionEvent.getData(PlatformDataKeys.EDITOR);
        psiFile = PsiUtilBase.getPsiFileInEditor(editor, project);
        RestAPI.send(new ClickRequest(null, "sharecheck"));

        final PsiClass target = getTargetClass(editor, psiFile);
        // The dialog gets the raw event rather than these fields and resolves the project and
        // editor from it itself.
        DeviceUtil.showDialog(new ConfigCheckDialog(target, anActionEvent));

    }


}
