/*
 * Lists the share targets a project can be set up for, maps some of them to an SDK jar base name,
 * and inspects an IntelliJ project for the pieces a chosen target needs. The pieces checked are
 * callback activity source files, AndroidManifest entries and the onActivityResult forwarding
 * line. check returns "ok" or a message beginning with "##" that names the first missing piece.
 * Manifest lookups all go through checkAndroidManifest, which does plain substring matching over
 * every manifest that Util.getAndroidManifests finds. Constants without a branch get an empty jar
 * name and always pass check.
 */
package com.umeng;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.umeng.util.Util;

public enum Platform{
    
    GOOGLEPLUS(),
    GENERIC(),
    SMS(),
    EMAIL(),

    SINAFULL(),
    SINASIMPLE(),

    QQFULL(),
    QQSIMPLE(),
    RENREN(),

    WEIXINFULL(),
    WEIXINSIMPLE(),

    TENCENT(),
    DOUBAN(),

    FACEBOOK(),
    FACEBOOK_MESSAGER(),
    TWITTER(),
    LAIWANG(),
    YIXIN(),
    INSTAGRAM(),
    PINTEREST(),
    EVERNOTE(),
    POCKET(),
    LINKEDIN(),
    FOURSQUARE(),
    YNOTE(),
    WHATSAPP(),
    LINE(),
    FLICKR(),
    TUMBLR(),
    ALIPAY(),
    KAKAO(),	
    DROPBOX(),
    VKONTAKTE(),
    DINGTALK(),
    MORE;

    /**
     * Mutable per-constant flag; since each enum constant is a single shared instance, a value set
     * here is seen by all code holding that constant.
     */
    public   boolean isConfigure; //是否配置

    /**
     * Picks the jar base name by comparing the constant's name text, e.g. QQSIMPLE yields
     * "SocialSDK_QQ_Simplify".
     */
    public  String getJarName() {
        if (  this.toString().equals("SINAFULL")){
            return "SocialSDK_Sina_Full";
        }else if(this.toString().equals("SINASIMPLE")){
            return "SocialSDK_Sina_Simplify";
        }else if(this.toString().equals("QQFULL")){
            return "SocialSDK_QQ_Full";
        }else if (this.toString().equals("QQSIMPLE")){
            return "SocialSDK_QQ_Simplify";
        }else if (this.toString().equals("WEIXINFULL")){
            return "SocialSDK_WeChat_Full";
        }else if (this.toString().equals("WEIXINSIMPLE")){
            return "SocialSDK_WeChat_Simplify";
        }else if (this.toString().equals("WEIXINSIMPLE")){
            return "SocialSDK_WeChat_Simplify";
        }else if (this.toString().equals("ALIPAY")){
            return "SocialSDK_alipay";
        }else if (this.toString().equals("SMS")){
            return "SocialSDK_sms";
        }else if (this.toString().equals("GOOGLEPLUS")){
            return "SocialSDK_gplus";
        }
        // Any constant not matched above, such as TWITTER or MORE, gets an empty string.
        return "";
    }

    /**
     * Branches test requirements in a fixed order and return at the first gap, so the message
     * names only one missing piece at a time; file is used only for the in-file code checks.
     */
    public String check(Project project, PsiFile file){

        if (this.toString().equals("SINAFULL")){
            //weibo
            if (Util.findFilesByName(project,"WBShareActivity.java").length == 0){
                return "##没有找到回调WBShareActivity,请在包名下添加WBShareActivity";
            }else if (checkAndroidManifest(project,".WBShareActivity").startsWith("##") && checkAndroidManifest(project,".WBShareActivity").startsWith("##")){
                return "##AndroidManifest中没有找到请在包名下添加WBShareActivity";
            } else if (checkAndroidManifest(project,"com.sina.weibo.sdk.net.DownloadService").startsWith("##") ){
                return "##AndroidManifest中没有找到请在包名下添加com.sina.weibo.sdk.net.DownloadService";
            }else if (checkAndroidManifest(project,"WeiboSdkBrowser").startsWith("##") ){
                return "##AndroidManifest中没有找到请在包名下添加WeiboSdkBrowser";
            }else {
                return "ok";
            }
        }else if(this.toString().equals("SINASIMPLE")){
            //simple weibo
            if (checkAndroidManifest(project,"ShareActivity").startsWith("##")){
                return "##AndroidManifest中没有找到请在包名下添加ShareActivityr";
            }else if (!Util.containsCode(file,"UMShareAPI.get(this).onActivityResult(requestCode,resultCode,data);")){
                    return "##当前文件中没有找到UMShareAPI.get(this).onActivityResult(requestCode,resultCode,data);";
                }else {
                return "ok";
            }
        }else if(this.toString().equals("QQFULL")){
            //full qq
            if (!Util.containsCode(file,"UMShareAPI.get(this).onActivityResult(requestCode,resultCode,data);")){
                return "##当前文件中没有找到UMShareAPI.get(this).onActivityResult(requestCode,resultCode,data);";
            }else if (checkAndroidManifest(project,"com.tencent.tauth.AuthActivity").startsWith("##")){
                return "##AndroidManifest中没有找到请在包名下添加AuthActivity";
            }else if (checkAndroidManifest(project,"com.tencent.connect.common.AssistActivity").startsWith("##")){
                return "##AndroidManifest中没有找到请在包名下添加AssistActivity";
            }else {
                return "ok";
            }
        } else if (this.toString().equals("QQSIMPLE")){
            //simple qq
            if (!Util.containsCode(file,"UMShareAPI.get(this).onActivityResult(requestCode,resultCode,data);")){
                return "##当前文件中没有找到UMShareAPI.get(this).onActivityResult(requestCode,resultCode,data);";
            }else if (checkAndroidManifest(project,"com.umeng.qq.tencent.AuthActivity").startsWith("##")){
                return "##AndroidManifest中没有找到请在包名下添加AuthActivity";
            }else if (checkAndroidManifest(project,"com.umeng.qq.tencent.AssistActivity").startsWith("##")){
                return "##AndroidManifest中没有找到请在包名下添加AssistActivity";
            }else {
                return "ok";
            }
        } else if (this.toString().equals("WEIXINFULL")){
            //weixin
            if (Util.findFilesByName(project,"WXEntryActivity.java").length == 0){
                return "##没有找到回调WXEntryActivity,请在包名.wxapi下添加WXEntryActivity";
            }else if (checkAndroidManifest(project,".wxapi.WXEntryActivity").startsWith("##") && checkAndroidManifest(project,".wxapi.WXEntryActivity").startsWith("##")){
                return "##AndroidManifest中没有找到请在包名.wxapi下添加WXEntryActivity";
            }else {
                return "ok";
            }

        }else if (this.toString().equals("WEIXINSIMPLE")){
            //weixin simple
            if (Util.findFilesByName(project,"WXEntryActivity.java").length == 0){
                return "##没有找到回调WXEntryActivity,请在包名.wxapi下添加WXEntryActivity";
            }else if (checkAndroidManifest(project,".wxapi.WXEntryActivity").startsWith("##") && checkAndroidManifest(project,".wxapi.WXEntryActivity").startsWith("##")){
                return "##AndroidManifest中没有找到请在包名.wxapi下添加WXEntryActivity";
            }else {
                return "ok";
            }
        }else if (this.toString().equals("WEIXINSIMPLE")){
            //weixin simple
        }else if (this.toString().equals("ALIPAY")){
        	//alipay
        }else if (this.toString().equals("SMS")){
        	//sms
        }else if (this.toString().equals("GOOGLEPLUS")){
        	//google
        }
    	// Reached by constants with no branch above and by the branches with no checks (alipay,
    	// SMS, Google), which therefore report "ok".
    	return "ok";

    }

    /**
     * Returns "ok" at the first manifest whose text contains cls, else "##no", including when the
     * project has no manifests at all; callers only test the "##" prefix.
     */
    private String checkAndroidManifest(Project project,String cls){
        PsiFile[] androidManifests = Util.getAndroidManifests(project);
        for (PsiFile androidManifest : androidManifests) {
            if (androidManifest.getText().contains(cls)){
                return "ok";
            }
        }
        return "##no";
    }


    /**
     * Keeps the default constant name, which the string comparisons in getJarName and check depend
     * on.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
