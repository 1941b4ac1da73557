/*
 * Stands in for the IDE with dynamic proxies: fake builds interface objects from name-to-value
 * answers, installIde puts a recording status bar behind the application, and indexProject wraps
 * each written file as a PsiFile. The test method only relaunches main in a child JVM that has a
 * display and prints what it printed. Dialog widgets are located by type or button text, so the
 * order of components inside the dialogs decides what is read.
 */
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.IdeFrame;
import com.intellij.openapi.wm.StatusBar;
import com.intellij.openapi.wm.WindowManager;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.FilenameIndex;

import org.junit.Test;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Does the IDE's part for the share-check plugin: writes a small Android project with a share setup into a
 * temporary folder, indexes its files, opens MainActivity.java in an editor, builds the action event over it
 * and runs ShareCheckAction (types the package name into its dialog and presses OK) and then ShareAddAction,
 * printing what they report. With the argument {@code no-wx-manifest} the manifest lacks WXEntryActivity; with
 * {@code one-line-manifest} its root tag carries the package attribute on the same line.
 * <p>
 * Run: {@code mvn -q test -Dtest=PluginExample}. The dialogs are Swing windows, so the run happens in a
 * second JVM on the current display, or on a private Xvfb server when there is none (Debian package xvfb).
 */
public class PluginExample {
    /**
     * Written into the manifest and the sources and typed into the check dialog, so all three
     * agree.
     */
    static final String PACKAGE = "com.example.share";

    /**
     * Asserts nothing: it passes unless launching the child throws, and its value is the printed
     * report.
     */
    @Test
    public void run() throws Exception {
        System.out.print(runWithDisplay());
    }

    public static void main(String[] args) throws Exception {
        File dir = Files.createTempDirectory("share-sample").toFile();
        try {
            // With no argument both flags keep their defaults: the WXEntryActivity entry is
            // written and the package attribute goes on its own line.
            String mode = args.length > 0 ? args[0] : "";
            runActions(dir, !mode.equals("no-wx-manifest"), mode.equals("one-line-manifest"));
        } finally {
            // Reverse path order lists every child before its folder, so each folder is already
            // empty when File.delete reaches it.
            try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(dir.toPath())) {
                files.sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
            // Swing's event thread keeps the JVM alive after the dialogs close, so the process is
            // ended here, after cleanup, which lets the parent's waitFor return.
            System.exit(0);
        }
    }

    static void runActions(File dir, boolean wxInManifest, boolean oneLineRoot) throws Exception {
        writeSampleProject(dir, wxInManifest, oneLineRoot);

        final List<String> notifications = new ArrayList<>();
        // This must come before the actions run, since the notification helper reaches the status
        // bar through the installed application.
        installIde(notifications);
        Project project = fake(Project.class, "getName", "sample");
        Document document = fake(Document.class);
        // Only MainActivity.java gets document as its view provider's document, which ties the
        // editor below to that file.
        PsiFile opened = indexProject(project, dir, "MainActivity.java", document);
        CaretModel caret = fake(CaretModel.class, "getOffset", 0);
        final Editor editor = fake(Editor.class, "getDocument", document, "getCaretModel", caret);
        Map<String, Object> data = new HashMap<>();
        data.put(PlatformDataKeys.PROJECT.getName(), project);
        data.put(PlatformDataKeys.EDITOR.getName(), editor);
        // Keys are looked up by name, which is what PlatformDataKeys.PROJECT.getName() and
        // EDITOR's name put into the map; any other id gives null.
        DataContext context = dataId -> data.get(dataId);
        final AnActionEvent event = new AnActionEvent(null, context, "EditorPopup", new Presentation(), null, 0);

        System.out.println("project: " + dir);
        // The action opens its dialog and may not return until it closes, so it is queued on the
        // event thread while this thread polls for the window.
        SwingUtilities.invokeLater(() -> new ShareCheckAction().actionPerformed(event));
        JDialog check = awaitDialog(ConfigCheckDialog.class);
        // Dialog components are touched only on the event thread; doClick runs the OK listeners
        // before returning, so the text area already holds the report.
        SwingUtilities.invokeAndWait(() -> {
            find(check, JTextField.class).setText(PACKAGE);
            button(check, "OK").doClick();
            System.out.println("check report:\n" + find(check, JTextArea.class).getText());
            check.dispose();
        });
        // An empty task: once it has run, everything queued on the event thread before it, such as
        // notifications posted after OK, has run too.
        SwingUtilities.invokeAndWait(() -> { });
        for (String n : notifications) {
            System.out.println("notification: " + n);
        }

        // The same event is reused; ShareAddAction is driven like the check action, but only the
        // first label of its dialog is read.
        SwingUtilities.invokeLater(() -> new ShareAddAction().actionPerformed(event));
        JDialog add = awaitDialog(ShareAddDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            System.out.println("share add: " + find(add, JLabel.class).getText());
            add.dispose();
        });
    }

    /** Runs main in a second JVM that has a display; returns what it printed. */
    static String runWithDisplay(String... args) throws IOException, InterruptedException {
        // Under Maven Surefire this property carries the test class path; elsewhere the JVM's own
        // class path is used.
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        List<String> cmd = new ArrayList<>();
        cmd.add(System.getProperty("java.home") + "/bin/java");
        cmd.add("-Djava.awt.headless=false");
        cmd.add("-cp");
        cmd.add(cp);
        cmd.add("PluginExample");
        for (String arg : args) {
            cmd.add(arg);
        }
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        Process xvfb = null;
        // Without a display, a private X server is started on the first free number from 90 up,
        // where a number counts as taken while its lock file exists; for example, :90 and :91
        // locked gives :92.
        if (System.getenv("DISPLAY") == null) {
            int n = 90;
            while (new File("/tmp/.X" + n + "-lock").exists()) {
                n++;
            }
            try {
                xvfb = new ProcessBuilder("Xvfb", ":" + n, "-screen", "0", "1024x768x24", "-nolisten", "tcp")
                        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            } catch (IOException e) {
                throw new IOException("no display and no Xvfb: the plugin's dialogs need one (Debian package xvfb)", e);
            }
            // Waits up to 100 × 100 ms = 10 s for the server's socket, then goes on either way.
            File socket = new File("/tmp/.X11-unix/X" + n);
            for (int i = 0; i < 100 && !socket.exists(); i++) {
                Thread.sleep(100);
            }
            pb.environment().put("DISPLAY", ":" + n);
        }
        // Output goes to a file that is read once the child has ended, so nothing has to drain a
        // pipe while it runs; stderr is merged into it.
        File log = File.createTempFile("plugin-example", ".log");
        pb.redirectOutput(log);
        try {
            Process p = pb.start();
            // A child still running after 60 s is killed, and whatever it logged until then is
            // still returned.
            if (!p.waitFor(60, TimeUnit.SECONDS)) {
                p.destroyForcibly();
            }
            return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        } finally {
            log.delete();
            if (xvfb != null) {
                xvfb.destroy();
                xvfb.waitFor(10, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * oneLineRoot decides whether package sits on the manifest tag's line, as in <manifest
     * xmlns:android="…" package="com.example.share">, or follows a line break and four spaces;
     * wxInManifest adds or omits the WXEntryActivity activity block.
     */
    static void writeSampleProject(File dir, boolean wxInManifest, boolean oneLineRoot) throws IOException {
        String src = "src/main/java/com/example/share/";
        write(dir, "src/main/AndroidManifest.xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + (oneLineRoot ? " " : "\n    ") + "package=\"" + PACKAGE + "\">\n"
                + "    <application\n"
                + "        android:name=\".App\"\n"
                + "        android:label=\"Share\">\n"
                + "        <activity android:name=\".MainActivity\" />\n"
                + (wxInManifest ? "        <activity\n"
                + "            android:name=\".wxapi.WXEntryActivity\"\n"
                + "            android:exported=\"true\" />\n" : "")
                + "        <activity\n"
                + "            android:name=\"com.umeng.qq.tencent.AuthActivity\"\n"
                + "            android:launchMode=\"singleTask\">\n"
                + "            <intent-filter>\n"
                + "                <data android:scheme=\"tencent100424468\" />\n"
                + "            </intent-filter>\n"
                + "        </activity>\n"
                + "    </application>\n"
                + "</manifest>\n");
        // The jar files are empty because Util.checkJar only looks for a file with that name.
        write(dir, "libs/SocialSDK_WeChat_Simplify.jar", "");
        write(dir, "libs/SocialSDK_QQ_Simplify.jar", "");
        write(dir, src + "App.java", "package " + PACKAGE + ";\n\npublic class App extends Application {\n"
                + "    public void onCreate() {\n"
                + "        PlatformConfig.setQQZone(\"100424468\", \"c7394704798a158208a74ab60104f0ba\");\n"
                + "    }\n}\n");
        // Written in both modes; only the manifest entry depends on wxInManifest.
        write(dir, src + "wxapi/WXEntryActivity.java", "package " + PACKAGE + ".wxapi;\n\n"
                + "public class WXEntryActivity extends WXCallbackActivity {\n}\n");
        write(dir, src + "MainActivity.java", "package " + PACKAGE + ";\n\npublic class MainActivity extends Activity {\n"
                + "    protected void onActivityResult(int requestCode, int resultCode, Intent data) {\n"
                + "        super.onActivityResult(requestCode, resultCode, data);\n"
                + "        UMShareAPI.get(this).onActivityResult(requestCode,resultCode,data);\n"
                + "    }\n}\n");
    }

    private static void write(File dir, String path, String text) throws IOException {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Adds every file under dir to the IDE's file index; returns the file named open, shown in document. */
    static PsiFile indexProject(Project project, File dir, String open, Document document) throws IOException {
        PsiFile opened = null;
        List<File> todo = new ArrayList<>();
        todo.add(dir);
        // Breadth-first walk with the list as a queue: listFiles is null for a plain file, so a
        // non-null array means a folder, whose entries are queued and which gets no PsiFile
        // itself.
        while (!todo.isEmpty()) {
            File f = todo.remove(0);
            File[] children = f.listFiles();
            if (children != null) {
                for (File child : children) {
                    todo.add(child);
                }
                continue;
            }
            String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            boolean isOpen = f.getName().equals(open);
            FileViewProvider view = fake(FileViewProvider.class, "getDocument", isOpen ? document : null);
            // The class name is the file name minus .java, e.g. App.java gives App, while
            // AndroidManifest.xml keeps its full name.
            String className = f.getName().replace(".java", "");
            PsiClass psiClass = fake(PsiClass.class, "getName", className);
            // findElementAt answers this element for any offset, and its parent is the class, so a
            // caret anywhere resolves to that file's class.
            PsiElement atCaret = fake(PsiElement.class, "getParent", psiClass);
            PsiFile file = fake(PsiFile.class, "getName", f.getName(), "getText", text,
                    "getViewProvider", view, "findElementAt", atCaret);
            FilenameIndex.addFile(project, file);
            if (isOpen) {
                opened = file;
            }
        }
        return opened;
    }

    /** The IDE application with a window manager whose status bar records the notification popups. */
    static void installIde(final List<String> notifications) throws ClassNotFoundException {
        // Records the text of every fireNotificationPopup call, whose first argument is the JLabel
        // that Util.showNotification builds; every other call is ignored and returns null.
        final StatusBar statusBar = (StatusBar) Proxy.newProxyInstance(PluginExample.class.getClassLoader(),
                new Class<?>[]{StatusBar.class}, (proxy, method, args) -> {
                    if (method.getName().equals("fireNotificationPopup")) {
                        notifications.add(((JLabel) args[0]).getText());
                    }
                    return null;
                });
        final WindowManager windowManager = new WindowManager() {
            public void doNotSuggestAsParent(Window window) { }
            public Window suggestParentWindow(Project project) { return null; }
            public StatusBar getStatusBar(Project project) { return statusBar; }
            public JFrame getFrame(Project project) { return null; }
            public IdeFrame getIdeFrame(Project project) { return null; }
            public boolean isInsideScreenBounds(int x, int y, int width) { return true; }
            public boolean isInsideScreenBounds(int x, int y) { return true; }
            public IdeFrame[] getAllFrames() { return new IdeFrame[0]; }
        };
        // getComponent answers the window manager whatever is asked for, and getPicoContainer
        // answers a fake with no answers, loaded by name so this class names no picocontainer type
        // directly.
        Application application = fake(Application.class, "getComponent", windowManager,
                "getPicoContainer", fake(Class.forName("org.picocontainer.PicoContainer")));
        // An anonymous subclass is the way to assign the protected static ourApplication; the
        // instance itself is dropped.
        new ApplicationManager() {
            {
                ourApplication = application;
            }
        };
    }

    /** An IDE object of the given interface answering the named methods with the given values. */
    @SuppressWarnings("unchecked")
    static <T> T fake(Class<T> type, Object... answers) {
        // Answers come as name, value pairs, so their count must be even; a later pair for the
        // same name replaces an earlier one.
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < answers.length; i += 2) {
            map.put((String) answers[i], answers[i + 1]);
        }
        return (T) Proxy.newProxyInstance(PluginExample.class.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "toString":
                    return type.getSimpleName() + map;
            }
            // Methods are matched by name alone, so arguments and overloads are ignored:
            // findElementAt(5) and findElementAt(0) give the same element.
            if (map.containsKey(method.getName())) {
                return map.get(method.getName());
            }
            // Unanswered methods return false for boolean, 0 for int and long, and null otherwise.
            Class<?> r = method.getReturnType();
            if (r == boolean.class) {
                return false;
            }
            return r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : null;
        });
    }

    static JDialog awaitDialog(Class<? extends JDialog> type) throws InterruptedException {
        // Polls every 50 ms for up to 200 rounds, about 10 s, for a showing window of that class;
        // the first match in Window.getWindows order wins.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(50);
        }
        throw new IllegalStateException(type.getSimpleName() + " did not open");
    }

    /**
     * Pre-order depth-first: each child is tested and then searched before the next sibling, so
     * the first match in that order is returned, or null if there is none.
     */
    static <C extends Component> C find(Container root, Class<C> type) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                C found = find((Container) c, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Same search as find, but for buttons whose text equals the given text exactly, so any
     * difference in case or spacing gives null.
     */
    static AbstractButton button(Container root, String text) {
        for (Component c : root.getComponents()) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
                return (AbstractButton) c;
            }
            if (c instanceof Container) {
                AbstractButton found = button((Container) c, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
