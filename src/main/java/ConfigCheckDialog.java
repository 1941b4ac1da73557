/*
 * A modal Swing dialog checks an Android project's sharing setup against a package name that the
 * user types. Pressing OK, or Enter because OK is the default button, runs runCheck. runCheck
 * first marks which platform jars exist. It then scans every AndroidManifest.xml line by line,
 * filling shared fields: the activity flags, the QQ app id and the application class name. Only if
 * some manifest declares the typed package does it run checkConfig. checkConfig reads those fields
 * and the platform flags, calls one helper per configured platform and stops at the first failure.
 * Each outcome is appended to logText and shown in the text area.
 */
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiUtilBase;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.umeng.Log;
import com.umeng.Platform;
import com.umeng.util.Util;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.apache.http.util.TextUtils;

public class ConfigCheckDialog extends JDialog {
    private JPanel contentPanel;
    private JButton okButton;
    private JTextField packageNameField;
    private JProgressBar progressBar;
    private JTextArea resultArea;


    private AnActionEvent event;
    private PsiClass targetClass;
    /**
     * project, editor and psiFile are set only by the two-argument constructor, and every file
     * search in the checks goes through project.
     */
    Project project;
    Editor editor;
    PsiFile psiFile;
    /**
     * Apart from packageName, which runCheck rereads on each press, none of these parse results is
     * reset between runs, so a value found on an earlier click stays unless a later scan
     * overwrites it.
     */
    private String packageName = "";
    private boolean wxEntryFound = false;
    private boolean wbShareFound = false;
    private boolean qqAuthFound = false;
    private boolean tencentAuthFound = false;
    private String qqAppId = "";
    private String applicationName = "";

    /**
     * Gains one entry per jar found in each detectPlatforms run and is never cleared, so pressing
     * OK twice lists a platform twice.
     */
    private ArrayList<Platform> configuredPlatforms = new ArrayList<Platform>();

    /**
     * Collects the messages of every run, and runCheck copies the whole text into resultArea, so
     * earlier runs stay visible.
     */
    private String logText = "";

    /**
     * Relies on the instance initializer near the end of the class having already run
     * $$$setupUI$$$, which Java does before any constructor body, so contentPanel and okButton
     * exist here.
     */
    public ConfigCheckDialog() {
        setContentPane(contentPanel);
        setModal(true);
        getRootPane().setDefaultButton(okButton);

        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                runCheck();
            }
        });


        // The window's close button goes through onCancel instead of the default hide, so closing
        // disposes the dialog.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                onCancel();


            }
        });

        // Escape also disposes the dialog while any descendant of contentPanel has focus.
        contentPanel.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCancel();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }


    public ConfigCheckDialog(PsiClass targetClass, AnActionEvent anActionEvent) {
        // Runs the no-argument constructor first for the UI wiring, then reads project and editor
        // from the event and resolves the file open in that editor; checkUmengShareCallback later
        // reads that file's text.
        this();
        this.event = anActionEvent;
        this.targetClass = targetClass;
        project = event.getData(PlatformDataKeys.PROJECT);
        editor = event.getData(PlatformDataKeys.EDITOR);
        psiFile = PsiUtilBase.getPsiFileInEditor(editor, project);
    }


    private void runCheck() {
        packageName = Util.stripSpaces(packageNameField.getText());
        // A blank package field ends the run silently, with no progress, no message and no change
        // to resultArea.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        progressBar.setValue(10);

        detectPlatforms();

        progressBar.setValue(30);

        // Must run after detectPlatforms and before checkConfig, because checkConfig reads both
        // the isConfigure flags and the fields this scan fills.
        boolean isManifestOK = checkManifest();

        progressBar.setValue(40);

        // When no manifest declares the typed package, the platform checks are skipped but the run
        // still reaches 100 and reports completion.
        if (isManifestOK) {
            checkConfig();
        }

        progressBar.setValue(100);
        progressBar.setIndeterminate(false);
        progressBar.setString("检测完成！");

        logText += "检测完成！";

        resultArea.setText(logText);
    }

    private void onCancel() {
        dispose();
    }


    /**
     * 识别开发者配置了几个平台的jar文件
     */
    private void detectPlatforms() {
        // A platform counts as configured when any project file is named getJarName() + ".jar".
        // The flag is set on the shared enum constant, and it is reset when the jar is absent.
        for (Platform platform : Platform.values()) {
            PsiFile[] psiFiles = Util.findFilesByName(project, platform.getJarName() + ".jar");
            platform.isConfigure = false;
            if (psiFiles.length > 0) {
                platform.isConfigure = true;
                configuredPlatforms.add(platform);
                Log.debug("platform=" + platform.toString());
            }
        }
        // The printed total includes entries added by earlier runs.
        System.out.printf("num = " + configuredPlatforms.size());
    }


    /**
     * 检测manifest文件的配置信息是否完整
     */
    private boolean checkManifest() {
        // Every file named AndroidManifest.xml in the project is scanned, one manifest after
        // another.
        PsiFile[] psiFiles = Util.findFilesByName(project, "AndroidManifest.xml");
        if (psiFiles.length <= 0) {
            Util.showNotification(project, MessageType.ERROR, "AndroidManifest 没有找到");
            logText += "AndroidManifest 没有找到\n";
            return false;
        }

        // Becomes true once any manifest's package attribute equals packageName, and this alone
        // decides the return value.
        boolean isPackageFound = false;

        for (int z = 0; z < psiFiles.length; z++) {
            PsiFile file = psiFiles[z];
            String fileText = file.getText();
            // The scan is purely line-based: an attribute is recognized only when its text lies on
            // the same line as the marker being searched for.
            String[] lines = fileText.split("\n");

            // These three flags start false for each manifest, while the found flags written below
            // are class fields shared across all manifests.
            boolean isFoundTauth = false;
            boolean isFoundSchemeAuth = false;
            boolean isFoundApplication = false;
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];

                // A line holding a comment opener or closer is skipped whole, so markup on the
                // same line is ignored, while lines in the middle of a multi-line comment are
                // still scanned.
                if (line.contains("!--") || line.contains("-->")) {
                    continue;
                }

                // A line carrying a package="..." attribute is read as the package attribute. For example,
                // package="com.example.app"> reduces to com.example.app. On a mismatch the rest of
                // this manifest is skipped. isPackageFound becomes true if any manifest matches.
                if (Util.stripSpaces(line).contains("package=\"")) {
                    String result = Util.stripSpaces(line);
                    result = result.substring(result.indexOf("package=\"") + "package=\"".length()).split("\"", -1)[0];
                    if (result.equals(packageName)) {
                        isPackageFound = true;
                    } else {
                        break;
                    }
                } else {
                    // Tracks an application tag spread over several lines until a line containing
                    // '>' appears; because this reset runs before the android:name test, a name on
                    // the same line as that '>' is not read.
                    if (isFoundApplication && line.contains(">")) {
                        isFoundApplication = false;
                    }
                    // If the opening tag's own line holds android:name, the name is read here, and
                    // the continue skips the activity checks for this line.
                    if (line.contains("<application")) {
                        if (line.contains("android:name")) {
                            applicationName = line;
                            applicationName = Util.stripSpaces(applicationName);
                            applicationName = Util.removeAll(applicationName, "<application", "android", "\"", "=", ":", "name");
                            // Only the last dot-separated segment is kept, so com.example.MyApp
                            // becomes MyApp, which checkQqConfig later looks up as MyApp.java.
                            String[] p = applicationName.split("\\.");
                            applicationName = p[p.length - 1];
                            Log.debug("1applicationName=  " + applicationName);
                            Log.debug("" + p.length);
                            if (p.length != 0) {
                                applicationName = p[p.length - 1];
                            }
                        }
                        isFoundApplication = true;
                        continue;
                    } else if (isFoundApplication && line.contains("android:name")) {
                        applicationName = line;
                        applicationName = Util.stripSpaces(applicationName);
                        applicationName = Util.removeAll(applicationName, "<application", "android", "\"", "=", ":", "name");
                        if (applicationName.startsWith(".")) {
                            applicationName = applicationName.substring(1);
                        }
                        Log.debug("2applicationName=  " + applicationName);
                        String[] p = applicationName.split("\\.");
                        Log.debug("" + p.length);

                        if (p.length != 0) {
                            applicationName = p[p.length - 1];
                        }
                    }
                    if (line.contains("WXEntryActivity")) {
                        // Spaces, quotes and the android:name= prefix are removed, so a line
                        // holding only android:name=".wxapi.WXEntryActivity" reduces to
                        // .wxapi.WXEntryActivity and matches, while leftover tag text on the same
                        // line makes the comparison fail.
                        String result = line.trim().replace(" ", "").replace("\n", "").replace("android:name=", "").replace("\"", "");

                        // Plain assignment, so the last WXEntryActivity line scanned in any
                        // manifest decides the flag and can clear an earlier match.
                        wxEntryFound = result.equals(packageName + ".wxapi." + "WXEntryActivity")
                                || result.equals(".wxapi." + "WXEntryActivity");
                    } else if (line.contains("WBShareActivity")) {

                        String result = line.trim().replace(" ", "").replace("\n", "").replace("android:name=", "").replace("\"", "");
                        System.out.printf("\n result = " + result);
                        // WBShareActivity must be declared directly in packageName or in the
                        // relative .WBShareActivity form; as above, the last line scanned wins.
                        wbShareFound = result.equals(packageName + ".WBShareActivity")
                                || result.equals(".WBShareActivity");
                    } else if (line.contains("com.tencent.tauth.AuthActivit")) {
                        tencentAuthFound = true;
                        isFoundTauth = true;
                    } else {
                        // After either auth activity, the first later line containing scheme is
                        // taken as the app id source, and both flags are cleared, so each activity
                        // yields one such line.
                        if (isFoundTauth || isFoundSchemeAuth) {
                            if (line.contains("scheme")) {
                                qqAppId = Util.stripSpaces(line);
                                qqAppId = Util.removeAll(qqAppId, "<", ">", "tencent", "\n", "scheme", "android", "data", "=", ":", "/");
                                isFoundTauth = false;
                                isFoundSchemeAuth = false;
                            }
                        }
                        // Tested after the scheme branch, so this activity's own line never feeds
                        // qqAppId.
                        if (line.contains("com.umeng.qq.tencent.AuthActivity")) {
                            qqAuthFound = true;
                            isFoundSchemeAuth = true;
                        }
                    }
                }
            }
        }

        // A missing package match gives the same message as a missing manifest file.
        if (isPackageFound) {
            return true;
        } else {
            Util.showNotification(project, MessageType.ERROR, "AndroidManifest 没有找到");
            logText += "AndroidManifest 没有找到\n";
            return false;
        }

    }


    /**
     * 配置信息检测
     */
    private void checkConfig() {
        // runCheck returns earlier on an empty package name, so this branch is not reached from
        // there.
        if (TextUtils.isEmpty(packageName)) {
            Util.showNotification(project, MessageType.ERROR, "没有找到包名");
            logText += "没有找到包名\n";
            return;
        }

        // applicationName stays empty when no scanned application tag carried android:name, and
        // every platform check is then skipped.
        if (TextUtils.isEmpty(applicationName)) {
            Util.showNotification(project, MessageType.ERROR, "没有配置Application文件");
            logText += "没有配置Application文件\n";
            return;
        }

        // Checks run in a fixed order and the first failure ends the run, so later platforms go
        // unreported; full and simple variants share one helper, so with both jars the same check
        // runs twice.
        if (Platform.WEIXINFULL.isConfigure) {
            String result = checkWeixinEntry();
            if (!result.equals("ok")) {
                Util.showNotification(project, MessageType.ERROR, result);
                logText += result + "\n";
                return;
            }
        }
        if (Platform.WEIXINSIMPLE.isConfigure) {
            String result = checkWeixinEntry();
            if (!result.equals("ok")) {
                Util.showNotification(project, MessageType.ERROR, result);
                logText += result + "\n";
                return;
            }
        }

        if (Platform.SINAFULL.isConfigure) {
            String result = checkWeiboShareActivity();
            if (!result.equals("ok")) {
                Util.showNotification(project, MessageType.ERROR, result);
                logText += result + "\n";
                return;
            }
        }

        if (Platform.SINASIMPLE.isConfigure) {
            String result = checkWeiboShareActivity();
            if (!result.equals("ok")) {
                Util.showNotification(project, MessageType.ERROR, result);
                logText += result + "\n";
                return;
            }
        }

        if (Platform.QQFULL.isConfigure) {
            String result = checkQqConfig();
            if (!result.equals("ok")) {
                Util.showNotification(project, MessageType.ERROR, result);
                logText += result + "\n";
                return;
            }
        }

        if (Platform.QQSIMPLE.isConfigure) {
            String result = checkQqConfig();
            if (!result.equals("ok")) {
                Util.showNotification(project, MessageType.ERROR, result);
                logText += result + "\n";
                return;
            }
        }

        // Runs whether or not any platform is configured, and success is reported only after it
        // passes.
        String umengShareResult = checkUmengShareCallback();
        if (!umengShareResult.equals("ok")) {
            Util.showNotification(project, MessageType.ERROR, umengShareResult);
            logText += umengShareResult + "\n";
            return;
        }
        Util.showNotification(project, MessageType.INFO, "配置成功");
        logText += "配置成功\n";
    }

    /**
     * Uses only the first WXEntryActivity.java found. Its package is the text before the first
     * semicolon with the word package removed, so package com.example.app.wxapi; gives
     * com.example.app.wxapi, which must equal packageName plus .wxapi before the manifest flag is
     * consulted.
     */
    private String checkWeixinEntry() {
        PsiFile[] weixinEntries = Util.findFilesByName(project, "WXEntryActivity.java");
        if (weixinEntries.length > 0) {
            String result = weixinEntries[0].getText().split(";")[0].replace("package", "");
            result = Util.stripSpaces(result);
            if (result.equals(packageName + ".wxapi")) {
                if (wxEntryFound) {
                    return "ok";
                } else {
                    return "## AndroidManifest没有找到WXEntryActivity";
                }
            } else {
                return "## 程序中没有找到WXEntryActivity";
            }
        } else {
            return "##没有找到WXEntryActivity文件";
        }
    }

    /**
     * Uses the same first-file and package-statement parsing as checkWeixinEntry, but the package
     * must equal packageName itself, matching the .WBShareActivity form that the manifest scan
     * accepts.
     */
    private String checkWeiboShareActivity() {
        PsiFile[] weiboShareActivity = Util.findFilesByName(project, "WBShareActivity.java");
        if (weiboShareActivity.length > 0) {
            String result = weiboShareActivity[0].getText().split(";")[0].replace("package", "");
            result = Util.stripSpaces(result);


            if (result.equals(packageName)) {
                if (wbShareFound) {
                    return "ok";
                } else {
                    return "## AndroidManifest没有找到WBShareActivity";
                }
            } else {
                return "## 程序中没有找到WBShareActivity";
            }
        } else {
            return "##没有找到WBShareActivity文件";
        }
    }


    /**
     * Needs qqAppId and applicationName from the manifest scan, opens the first file named
     * applicationName plus .java and looks for a setQQZone line whose first argument equals that
     * id.
     */
    private String checkQqConfig() {
        if (TextUtils.isEmpty(qqAppId)) {
            return "##AndroidManifest中没有找到QQ的配置";
        }

        PsiFile[] applications = Util.findFilesByName(project, applicationName + ".java");
        if (applications.length > 0) {
            String applicationString = applications[0].getText();
            String[] lines = applicationString.split("\n");
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                if (line.contains("setQQZone")) {
                    String result = Util.stripSpaces(line);
                    // With the class name, method name, semicolon, dots and parentheses removed,
                    // splitting on commas leaves the first argument as written.
                    result = Util.removeAll(result, "PlatformConfig", "setQQZone", ";", ".", "(", ")");
                    result = result.split(",")[0];
                    // A setQQZone line with a different id does not fail at once: the loop keeps
                    // looking, and the missing-appid message comes only when no line matches.
                    if (result.equals(qqAppId)) {
                        // Either auth activity seen in any manifest is enough.
                        if (tencentAuthFound ||
                                qqAuthFound) {
                            return "ok";

                        } else {
                            return "AndroidManiFest中没有找到QQ配置";
                        }
                    }
                }
            }
            return "没有配置QQ平台的appid";
        } else {
            return "#没有找到Application文件";
        }

    }

    /**
     * Looks only at the file open in the editor when the dialog was built, and needs the exact
     * text with no spaces inside the call, so a call with spaces after its commas is not found.
     */
    private String checkUmengShareCallback() {
        String classText = psiFile.getText();
        if (classText.contains("UMShareAPI.get(this).onActivityResult(requestCode,resultCode,data)")) {
            return "ok";
        } else {
            return "##没有配置UMShareAPI.get(this).onActivityResult(requestCode,resultCode,data)回调，请参考文档添加";
        }
    }

    {
        // builds the dialog's components before the constructor body runs
        $$$setupUI$$$();
    }

    /**
     * Builds a two-by-two grid: the top-left cell stacks the prompt label, package field and
     * progress bar, the top-right cell holds resultArea, and the bottom-left row has a growing
     * spacer that pushes okButton right.
     */
    private void $$$setupUI$$$() {
        contentPanel = new JPanel();
        contentPanel.setLayout(new GridLayoutManager(2, 2, new Insets(10, 10, 10, 10), -1, -1, false, false));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        contentPanel.add(panel1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final Spacer spacer1 = new Spacer();
        panel1.add(spacer1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.add(panel2, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        okButton = new JButton();
        okButton.setText("OK");
        panel2.add(okButton, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        contentPanel.add(panel3, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        packageNameField = new JTextField();
        panel3.add(packageNameField, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JLabel label1 = new JLabel();
        label1.setText("请输入你的包名");
        panel3.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        progressBar = new JProgressBar();
        panel3.add(progressBar, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        resultArea = new JTextArea();
        contentPanel.add(resultArea, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, new Dimension(150, 50), null));
    }

    /**
     * Returns the same panel that serves as the content pane.
     */
    public JComponent getRootComponent() {
        return contentPanel;
    }
}
