/*
 * Seeds and reads the emoticon database used by the emoticon keyboard builder. initEmoticonsDB
 * runs at most once per preference flag, on a background thread: it turns faceArray into beans
 * through ParseData and stores them as one set, then unpacks a zipped asset of pictures and stores
 * a second set parsed from the XML inside it. getBuilder later reads every stored set back into an
 * EmoticonsKeyboardBuilder, so it only sees both sets once that thread has finished.
 * convertExpression hands a string to EmoticonsRexgexUtils.setTextFace to add spans to a copy of
 * it.
 */
package com.galnolia.utils.expressionutils;

import android.content.Context;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.TextView;

import com.galnolia.R;
import com.keyboard.bean.EmoticonBean;
import com.keyboard.bean.EmoticonSetBean;
import com.keyboard.db.DBHelper;
import com.keyboard.utils.EmoticonsKeyboardBuilder;
import com.keyboard.utils.EmoticonsRexgexUtils;
import com.keyboard.utils.Utils;
import com.keyboard.utils.imageloader.ImageBase;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class EmoticonsUtils {

    /**
     * Set to the context of the most recent initialization run, from inside its background thread,
     * so it stays null until such a run has started.
     */
    static Context context1;

    /**
     * Returns at once: the work runs on a new thread and nothing tells the caller when it ends.
     * When Utils already reports the emoji database as initialized, nothing happens.
     */
    public static void initEmoticonsDB(final Context context) {
        if(!Utils.isInitEmojiDb(context)){
            new Thread(new Runnable() {
                @Override
                public void run() {

                    DBHelper xhsDB = new DBHelper(context);
                    context1=context;
                    xhsDB.celearData();
                    // Event id 0 and the ASSETS scheme, so each face_N.png name is kept with its
                    // extension and treated as an asset file, not a drawable.
                    ArrayList<EmoticonBean> xhsfaceArray = ParseData(faceArray,0, ImageBase.Scheme.ASSETS);
                    EmoticonSetBean xhsEmoticonSetBean = new EmoticonSetBean("face_",3,7);
                    xhsEmoticonSetBean.setIconUri("assets://face_1.png");
                    xhsEmoticonSetBean.setItemPadding(20);
                    xhsEmoticonSetBean.setVerticalSpacing(10);
                    xhsEmoticonSetBean.setShowDelBtn(true);
                    xhsEmoticonSetBean.setEmoticonList(xhsfaceArray);
                    xhsDB.insertEmoticonSet(xhsEmoticonSetBean);


                    String pictureDirectory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
                    try {
                        InputStream ins = context.getAssets().open("wxemoticons.zip");
                        FileUtils.unzip(ins, pictureDirectory);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    XmlUtil mXmlUtil = new XmlUtil(context);
                    // The second set is built from wxemoticons.xml, which arrives through the
                    // unpacked zip rather than from the assets directly.
                    EmoticonSetBean wxEmoticonSetBean = mXmlUtil.ParserXml(mXmlUtil.getXmlFromSD(pictureDirectory + "/wxemoticons.xml"));
                    wxEmoticonSetBean.setItemPadding(20);
                    wxEmoticonSetBean.setVerticalSpacing(5);
                    wxEmoticonSetBean.setIconUri("file://"+pictureDirectory + "/icon_011_cover.gif");
                    xhsDB.insertEmoticonSet(wxEmoticonSetBean);
                    xhsDB.cleanup();
                    // Both flags are written only after both sets are inserted and the helper is
                    // cleaned up, so a run that stops early leaves them unset and the next call
                    // repeats the whole seeding, starting again with celearData.
                    Utils.setIsInitDb(context,true);
                    Utils.setIsInitEmojiDb(context,true);
                }
            }).start();
        }
    }


    /**
     * Reads every stored set in one query and closes the helper before building; if
     * initEmoticonsDB is still running, the list can be missing one or both sets.
     */
    public static EmoticonsKeyboardBuilder getBuilder(Context context) {
        DBHelper xhsDB = new DBHelper(context);
        ArrayList<EmoticonSetBean> mEmoticonSetBeanList = xhsDB.queryAllEmoticonSet();
        xhsDB.cleanup();

        ArrayList<AppBean> mAppBeanList = new ArrayList<>();
        String[] funcArray = context.getResources().getStringArray(R.array.apps_func);
        String[] funcIconArray = context.getResources().getStringArray(R.array.apps_func_icon);
        for (int i = 0; i < funcArray.length; i++) {
            AppBean appBean =new AppBean();
            appBean.setId(i);
            appBean.setIcon(funcIconArray[i]);
            appBean.setFuncName(funcArray[i]);
            mAppBeanList.add(appBean);
        }

        return new EmoticonsKeyboardBuilder.Builder()
                .setEmoticonSetBeanList(mEmoticonSetBeanList)
                .build();
    }

   public static SpannableStringBuilder convertExpression(Context mContext,TextView txt, String mItem){
        SpannableStringBuilder spannableString = new SpannableStringBuilder(mItem);
        spannableString.clearSpans();
        EmoticonsRexgexUtils.setTextFace(mContext,txt,mItem,spannableString,-2,-2);

       return spannableString;
    }


    /**
     * Each entry is a file name and a tag joined by exactly one comma, read in order by ParseData;
     * an entry with no comma or a second comma is skipped there. This order becomes the order of
     * the list handed to the face set.
     */
    public static String[] faceArray=new String[]{
            "face_1.png,[微笑]",
            "face_2.png,[玫瑰]",
            "face_3.png,[强]",
            "face_4.png,[握手]",
            "face_5.png,[拥抱]",
            "face_6.png,[咖啡]",
            "face_7.png,[抱拳]",
            "face_8.png,[OK]",
            "face_9.png,[鼓掌]",
            "face_10.png,[疑问]",
            "face_11.png,[嘘]",
            "face_12.png,[憨笑]",
            "face_13.png,[偷笑]",
            "face_14.png,[调皮]",
            "face_15.png,[呲牙]",
            "face_16.png,[流泪]",
            "face_17.png,[奋斗]",
            "face_18.png,[饭]",
            "face_19.png,[爱心]",
            "face_20.png,[拳头]",
            "face_21.png,[难过]",
            "face_22.png,[愉快]",
            "face_23.png,[亲亲]",
            "face_24.png,[色]",
            "face_25.png,[得意]",
            "face_26.png,[害羞]",
            "face_27.png,[再见]",
            "face_28.png,[坏笑]",
            "face_29.png,[太阳]",
            "face_30.png,[月亮]",
            "face_31.png,[礼物]",
            "face_32.png,[蛋糕]",
            "face_33.png,[西瓜]",
            "face_34.png,[啤酒]",
            "face_35.png,[乒乓]",
            "face_36.png,[篮球]",
            "face_37.png,[足球]",
            "face_38.png,[嘴唇]",
            "face_39.png,[心碎]",
            "face_40.png,[胜利]",
            "face_41.png,[NO]",
            "face_42.png,[撇嘴]",
            "face_43.png,[发呆]",
            "face_44.png,[左哼哼]",
            "face_45.png,[右哼哼]",
            "face_46.png,[哈欠]",
            "face_47.png,[鄙视]",
            "face_48.png,[委屈]",
            "face_49.png,[快哭了]",
            "face_50.png,[阴险]",
            "face_51.png,[闭嘴]",
            "face_52.png,[吓]",
            "face_53.png,[可怜]",
            "face_54.png,[睡]",
            "face_55.png,[大哭]",
            "face_56.png,[尴尬]",
            "face_57.png,[惊讶]",
            "face_58.png,[冷汗]",
            "face_59.png,[抓狂]",
            "face_60.png,[吐]",
            "face_61.png,[白眼]",
            "face_62.png,[傲慢]",
            "face_63.png,[饥饿]",
            "face_64.png,[困]",
            "face_65.png,[惊恐]",
            "face_66.png,[流汗]",
            "face_67.png,[悠闲]",
            "face_68.png,[咒骂]",
            "face_69.png,[晕]",
            "face_70.png,[疯了]",
            "face_71.png,[衰]",
            "face_72.png,[敲打]",
            "face_73.png,[擦汗]",
            "face_74.png,[抠鼻]",
            "face_75.png,[糗大了]",
            "face_76.png,[酷]",
            "face_77.png,[猪头]"
    };
    /**
     * Builds one EmoticonBean per usable entry, keeping input order. If anything throws, including
     * a null data array, it returns null instead of a partial list.
     */
    public static ArrayList<EmoticonBean> ParseData(String[] data, long event,ImageBase.Scheme imageBaseScheme) {
        ArrayList<EmoticonBean> emojis = null;
        try {
            emojis = new ArrayList<>();
            for (int i = 0; i < data.length; i++) {
                // Null or empty entries are skipped without affecting the rest.
                if(TextUtils.isEmpty(data[i])){continue;}
                // Trimmed first, so outer spaces never reach the file name or tag. Because split
                // drops trailing empty parts, "face_1.png," yields one part and is skipped just
                // like an entry with no comma.
                String[] text = data[i].trim().toString().split(",");
                if(text!=null&&text.length==2) {
                    String fileName="";
                    // Only the DRAWABLE scheme strips the extension, cutting at the last dot:
                    // "face_1.png" becomes "face_1" before toUri, since drawable resources are
                    // named without one. Every other scheme gets the name exactly as written.
                    if(imageBaseScheme== ImageBase.Scheme.DRAWABLE){
                        if(text[0].contains(".")){
                            fileName = imageBaseScheme.toUri(text[0].substring(0,text[0].lastIndexOf(".")));
                        }else{
                            fileName = imageBaseScheme.toUri(text[0]);
                        }
                    }else{
                        fileName = imageBaseScheme.toUri(text[0]);
                    }
                    // The tag, for example "[OK]", fills both text arguments of the bean, and the
                    // last argument is left empty.
                    String content = text[1];
                    EmoticonBean emojiBean = new EmoticonBean(event, fileName, content,content,"");
                    emojis.add(emojiBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            emojis = null;
        }
        return emojis;
    }
}
