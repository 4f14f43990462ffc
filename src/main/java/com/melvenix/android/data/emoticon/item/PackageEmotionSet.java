package com.melvenix.android.data.emoticon.item;

import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.item.EmoticonItem;
import com.melvenix.android.data.item.EmotionItem;
import com.melvenix.android.data.entity.Emoticon;
import com.melvenix.android.data.entity.EmoticonPkg;
import com.melvenix.android.data.entity.Emoticons;
import com.dornemex.xuntong.lightapp.runtime.sa.common.io.AssetTool;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PackageEmotionSet implements EmotionSet{

    private EmoticonPkg pkg = null;

    private List<EmotionItem> emotions = new ArrayList<>();

    public PackageEmotionSet(EmoticonPkg pkg) {
        this.pkg = pkg;
        Emoticons emoticons = null;
        String assetTxt = null;
        String[]files = null;
        try {
            // The path is default_emoji/<name>/<config>; the config file name is used exactly as
            // the pkg gives it, with no extension lookup.
            InputStream input = MelvenixApplication.getContext().getAssets().open("default_emoji" + File.separator + this.pkg.name + File.separator + this.pkg.config);
            assetTxt = new AssetTool(MelvenixApplication.getContext()).readString(input, "utf-8");
            // Parsing uses GsonHolder's null-serializing Gson.
            emoticons = GsonHolder.getNullSerializingGson().fromJson(assetTxt, Emoticons.class);

            files = MelvenixApplication.getContext().getAssets().list("default_emoji" + File.separator + this.pkg.name);
        }
        catch (IOException e){
            // An IOException is only printed: if open or read failed, emoticons and files stay
            // null and the set ends up empty; if only list failed, items are built with their
            // picture names unchanged.
            e.printStackTrace();
        }
        // The folder's file names go into a set so each candidate name can be checked by exact
        // match.
        Set<String> nameFiles = new HashSet<>();
        if(files!=null) {
            for (String f : files) {
                nameFiles.add(f);
            }
        }
        // Static images try .webp, then .png, then .jpg, and the first existing file wins; if none
        // exists the name stays bare. For example, icon "smile" with smile.png and smile.jpg
        // present becomes "smile.png".
        if(!TextUtils.isEmpty(this.pkg.icon)){
            if(nameFiles.contains(this.pkg.icon+".webp")){
                this.pkg.icon += ".webp";
            }
            else if(nameFiles.contains(this.pkg.icon+".png")){
                this.pkg.icon += ".png";
            }
            else if(nameFiles.contains(this.pkg.icon+".jpg")){
                this.pkg.icon += ".jpg";
            }
        }
        // Without a parsed config or an emoticon list, no items are added.
        if(emoticons!=null && emoticons.emoticon!=null) {
            for (Emoticon emoticon : emoticons.emoticon) {
                if(!TextUtils.isEmpty(emoticon.static_picture)){
                    if(nameFiles.contains(emoticon.static_picture+".webp")){
                        emoticon.static_picture += ".webp";
                    }
                    else if(nameFiles.contains(emoticon.static_picture+".png")){
                        emoticon.static_picture += ".png";
                    }
                    else if(nameFiles.contains(emoticon.static_picture+".jpg")){
                        emoticon.static_picture += ".jpg";
                    }
                }
                // Gif names try .gif first, then the bare name, then .webp, .png and .jpg, so a
                // name that already carries its extension stays unchanged; e.g. "wave" with only
                // wave.webp present becomes "wave.webp".
                if(!TextUtils.isEmpty(emoticon.gif)){
                    if(nameFiles.contains(emoticon.gif+".gif")){
                        emoticon.gif += ".gif";
                    }
                    else if(nameFiles.contains(emoticon.gif)){
                        //do nothing
                    }
                    else if (nameFiles.contains(emoticon.gif+".webp")) {
                        emoticon.gif += ".webp";
                    }
                    else if(nameFiles.contains(emoticon.gif+".png")){
                        emoticon.gif += ".png";
                    }
                    else if(nameFiles.contains(emoticon.gif+".jpg")){
                        emoticon.gif += ".jpg";
                    }
                }
                // Every emoticon is added, even when none of its names matched a file.
                emotions.add(new EmoticonItem(emoticon));
            }
        }
    }

    @Override
    public List<EmotionItem> getEmotions() {
        return emotions;
    }

    @Override
    public String getBaseUri() {
        // Ends with a separator so file names can be appended directly, as getIconUrl does.
        return "file:///android_asset/default_emoji/" + this.pkg.name+ File.separator;
    }

    @Override
    public int getIconResource() {
        // No drawable; this set's icon comes from getIconUrl instead.
        return 0;
    }

    @Override
    public String getIconUrl() {
        // If the constructor found no matching file, the bare icon name is appended.
        return getBaseUri()+ this.pkg.icon;
    }

    @Override
    public int getType() {
        return 2;
    }
}
