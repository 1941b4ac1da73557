import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Runs the plugin's actions over the sample Android project of PluginExample, the way the IDE does, in a JVM
 * with a display.
 */
public class ShareCheckActionTest {

    @Test
    public void checkReportsAManifestWithoutTheWeChatCallbackAsMissing() throws Exception {
        String out = PluginExample.runWithDisplay("no-wx-manifest");
        // the jars are still found; the check stops at the first missing piece and reports it
        assertTrue(out, out.contains("platform=WEIXINSIMPLE"));
        assertTrue(out, out.contains("check report:\n## AndroidManifest没有找到WXEntryActivity\n检测完成！"));
        assertTrue(out, out.contains("notification: ## AndroidManifest没有找到WXEntryActivity"));
    }

    @Test
    public void completeSetupPassesAndShareAddOpensForTheClassAtTheCaret() throws Exception {
        String out = PluginExample.runWithDisplay();
        assertTrue(out, out.contains("platform=QQSIMPLE"));
        assertTrue(out, out.contains("check report:\n配置成功\n检测完成！"));
        assertTrue(out, out.contains("share add: 在 MainActivity 中添加以下分享代码"));
    }

    @Test
    public void aManifestWithThePackageOnTheRootTagLinePasses() throws Exception {
        String out = PluginExample.runWithDisplay("one-line-manifest");
        assertTrue(out, out.contains("check report:\n配置成功\n检测完成！"));
    }
}
