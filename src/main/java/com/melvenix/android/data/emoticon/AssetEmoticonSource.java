/*
 * Loads emoticon packages from default_emoji/epkgs.json in the app assets when constructed. It
 * parses the JSON into EmoticonPkgs, sorts the packages by their natural order and wraps each one
 * in a PackageEmotionSet, in that sorted order.
 */
package com.melvenix.android.data.emoticon;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.entity.EmoticonPkg;
import com.melvenix.android.data.entity.EmoticonPkgs;
import com.melvenix.android.data.emoticon.item.EmotionSet;
import com.melvenix.android.data.emoticon.item.PackageEmotionSet;
import com.dornemex.xuntong.lightapp.runtime.sa.common.io.AssetTool;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 从 assets 中的 epkgs.json 读取表情包
 */
public class AssetEmoticonSource implements EmoticonSource {

    private List<EmotionSet> sources = new ArrayList<>();

    public AssetEmoticonSource() {
        try {

            InputStream in = MelvenixApplication.getContext().getAssets().open("default_emoji" +
                    File.separator +
                    "epkgs.json");
            String json = new AssetTool(MelvenixApplication.getContext()).readString(in, "utf-8");

            EmoticonPkgs pkgs = GsonHolder.getNullSerializingGson().fromJson(json,EmoticonPkgs.class);
            if(pkgs != null && pkgs.epkgs != null){
                // Collections.sort uses EmoticonPkg's own compareTo, so that ordering decides the
                // order in which the sets are listed.
                Collections.sort(pkgs.epkgs);
                for (EmoticonPkg pkg : pkgs.epkgs) {
                    sources.add(new PackageEmotionSet(pkg));
                }
            }

        } catch (IOException e) {
            // On a read failure the list stays empty, or holds only the sets added before the
            // failure.
            e.printStackTrace();
        }
    }

    @Override
    public List<EmotionSet> getSources() {
        return sources;
    }
}
