/*
 * Declares recent-emoji storage: insert or delete rows, find one by person and emoji, observe a
 * person's list live, or clear everything.
 */
package com.galvonex.im.recentemoji;

import androidx.lifecycle.LiveData;

import java.io.IOException;
import java.util.List;

public interface RecentEmojiDao {
  void insert(RecentEmoji entity) throws IOException;

  LiveData<List<RecentEmoji>> observeByPerson(String personId);

  RecentEmoji findByPersonAndEmoji(String personId, String emojiId);

  void delete(RecentEmoji entity)throws IOException ;

  void deleteAll();
}
