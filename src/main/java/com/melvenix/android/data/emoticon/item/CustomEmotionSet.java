/*
 * Emotion set of type 1 whose list is built once, in the constructor, from rows read through
 * EmotionDataHelper. The list starts with an add-button placeholder item of type -1, followed by
 * one CustomEmotionItem per row. Its base URI is computed again on every call from the host
 * MixcloudManager picks.
 */
package com.melvenix.android.data.emoticon.item;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.EmotionDataHelper;
import com.melvenix.android.data.item.CustomEmotionItem;
import com.melvenix.android.data.item.EmotionItem;
import com.melvenix.android.domain.EmotionDBEntity;
import com.galvonex.log.Logger;
import com.galvonex.mixcloud.MixcloudManager;
import com.galvonex.utils.helper.YzjRemoteUrlAssembler;

import java.util.ArrayList;
import java.util.List;

public class CustomEmotionSet implements EmotionSet{

    private EmotionDataHelper dataHelper;

    private List<EmotionItem> emotions = new ArrayList();

    public CustomEmotionSet(){
        Logger.debug("expr","CustomEmotionDataSet ->ctor");

        dataHelper = new EmotionDataHelper(MelvenixApplication.getContext());

        // The query is ordered by "lastTime desc", so rows come in descending lastTime; it runs
        // only here, so later database changes need a new instance.
        List<EmotionDBEntity> entities = dataHelper.queryEmotions("0", "lastTime desc");
        // The placeholder is added before the rows, so index 0 is always the add button and stored
        // emoticons start at index 1; its type -1 and its one non-null value, the add-button
        // drawable, set it apart from them.
        emotions.add(new EmotionItem() {   //first element is add-action item.
            @Override
            public String getStaticPicture() {
                return null;
            }

            @Override
            public int getIconResource() {
                return R.drawable.emotion_add_button;
            }

            @Override
            public String getGifPicture() {
                return null;
            }

            @Override
            public String getFileId() {
                return null;
            }

            @Override
            public String getInfo() {
                return null;
            }

            @Override
            public String getName() {
                return null;
            }

            @Override
            public int getType() {
                return -1;
            }
        });

        // A null query result leaves only the placeholder in the list.
        if(entities!=null) {
            for (EmotionDBEntity entity : entities) {
                emotions.add(new CustomEmotionItem(entity));
            }
        }
        Logger.debug("expr","CustomEmotionDataSet <-ctor");
    }

    /**
     * Picks the "common" host, passing the mixed flag and AppConfig.staticHost as inputs, then
     * derives the document-download prefix from it; nothing is cached.
     */
    public static String getCustomEmotionBaseUrl(){
        String prefix = MixcloudManager.getInstance().pickHost(com.melvenix.android.config.AppConfig.isMixed(), "common", AppConfig.staticHost);

        return YzjRemoteUrlAssembler.getDocDownloadPrefix(prefix);
    }

    @Override
    public List<EmotionItem> getEmotions() {
        return emotions;
    }

    @Override
    public String getBaseUri() {
        return getCustomEmotionBaseUrl();
    }

    @Override
    public int getIconResource() {
        return R.drawable.emotion_tap_favorite;
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public int getType() {
        return 1;
    }
}
