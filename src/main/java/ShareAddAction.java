/*
 * An editor action records a click tagged shareadd, then opens ShareAddDialog for the target class
 * that BaseGenerateAction resolves from the current editor and file. Before it sends the click, it
 * resolves the project, editor and open file from the event and calls Util.checkJar with a fixed
 * jar name. The dialog receives the original event.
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
import com.umeng.net.ClickRequest;
import com.umeng.net.RestAPI;
import com.umeng.util.DeviceUtil;
import com.umeng.util.Util;

public class ShareAddAction extends BaseGenerateAction {

    public ShareAddAction() {
        // No handler is passed, because actionPerformed is overridden and does the work itself.
        super(null);
    }

    public ShareAddAction(CodeInsightActionHandler handler) {
        super(handler);
    }

    @Override
    public void actionPerformed(AnActionEvent anActionEvent) {
        Project project = anActionEvent.getData(PlatformDataKeys.PROJECT);
        Editor editor = anActionEvent.getData(PlatformDataKeys.EDITOR);
        PsiFile psiFile = PsiUtilBase.getPsiFileInEditor(editor, project);
        Util.checkJar(project, "dsda.jar");

        RestAPI.send(new ClickRequest(null, "shareadd"));

        final PsiClass target = getTargetClass(editor, psiFile);
        DeviceUtil.showDialog(new ShareAddDialog(target, anActionEvent));
    }
}
