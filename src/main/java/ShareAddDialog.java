/*
 * Builds a modal IntelliJ dialog with a label, a read-only text area and an OK button, and fills
 * the text area with a share snippet for a given class. The constructor first builds the component
 * tree in setupUI and only then uses those components. Next it fills the label, and the text area
 * when a class name exists, from the target class. Last it wires three ways out, the OK button,
 * the window close box and Escape, and each of them just disposes the dialog.
 */
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.psi.PsiClass;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

/**
 * Modal dialog of ShareAddAction: shows, for the class at the caret, the share code to add to it (the
 * share call and the onActivityResult forwarding that ConfigCheckDialog checks for).
 */
public class ShareAddDialog extends JDialog {
    /**
     * contentPanel holds three grid rows: classLabel in row 0, codeArea in row 1 and okButton in
     * row 2.
     */
    private JPanel contentPanel;
    private JButton okButton;
    private JLabel classLabel;
    private JTextArea codeArea;

    public ShareAddDialog(PsiClass targetClass, AnActionEvent anActionEvent) {
        // Must run first, because setContentPane and setDefaultButton below dereference the
        // components it creates.
        setupUI();
        setContentPane(contentPanel);
        setModal(true);
        // Enter pressed anywhere in the dialog acts as OK, which disposes it.
        getRootPane().setDefaultButton(okButton);

        // A null class and a class whose name is null both take the not-found branch, and codeArea
        // is then left empty.
        String className = targetClass == null ? null : targetClass.getName();
        if (className == null) {
            classLabel.setText("光标处没有找到类");
        } else {
            classLabel.setText("在 " + className + " 中添加以下分享代码");
            // The class name fills the outer-instance reference in the snippet, so a class named
            // MainActivity gives new ShareAction(MainActivity.this).
            codeArea.setText(shareCode(className));
        }

        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        // The close box is routed through the listener below instead of the default behaviour, so
        // every exit path ends in dispose.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dispose();
            }
        });
        // Escape is bound with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so it works whichever child has
        // focus.
        contentPanel.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    /**
     * Only the class name varies in the returned text: a chained share call, then an
     * onActivityResult override that forwards the result to the share API, with lines joined by \n
     * for the text area.
     */
    private static String shareCode(String className) {
        return "new ShareAction(" + className + ".this)\n"
                + "        .withText(\"hello\")\n"
                + "        .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA)\n"
                + "        .open();\n"
                + "\n"
                + "@Override\n"
                + "protected void onActivityResult(int requestCode, int resultCode, Intent data) {\n"
                + "    super.onActivityResult(requestCode, resultCode, data);\n"
                + "    UMShareAPI.get(this).onActivityResult(requestCode,resultCode,data);\n"
                + "}\n";
    }

    private void setupUI() {
        contentPanel = new JPanel();
        // Three rows by one column, with 10-pixel insets on every side.
        contentPanel.setLayout(new GridLayoutManager(3, 1, new Insets(10, 10, 10, 10), -1, -1, false, false));
        classLabel = new JLabel();
        contentPanel.add(classLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        codeArea = new JTextArea();
        codeArea.setEditable(false);
        // Only the code area can grow in both directions and fill its cell, and its preferred size
        // is 400 by 150.
        contentPanel.add(codeArea, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, new Dimension(400, 150), null));
        okButton = new JButton();
        okButton.setText("OK");
        // Anchored east without fill, so the button keeps its own size at the right end of its
        // row.
        contentPanel.add(okButton, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    }
}
