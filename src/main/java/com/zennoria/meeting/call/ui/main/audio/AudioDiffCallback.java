/*
 * Compares two snapshots of the audio meeting list for DiffUtil, so a RecyclerView can apply moves
 * and partial changes instead of rebinding everything. Item identity comes from equals. Content
 * equality and change payloads are handed, per item subtype, to the MeetingUserStatusModel each
 * model wraps. Stub rows compare by type alone.
 */
package com.zennoria.meeting.call.ui.main.audio;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import com.zennoria.meeting.call.ui.main.audio.data.AudioConMikeModel;
import com.zennoria.meeting.call.ui.main.audio.data.AudioGuestModel;
import com.zennoria.meeting.call.ui.main.audio.data.AudioHandUpModel;
import com.zennoria.meeting.call.ui.main.audio.data.AudioItemModel;
import com.zennoria.meeting.call.ui.main.audio.data.AudioStubModel;

import java.util.ArrayList;
import java.util.List;

public class AudioDiffCallback extends DiffUtil.Callback {
    /**
     * Both lists are private copies made in the constructor, so a caller clearing or refilling its
     * own list afterwards does not change what is compared.
     */
    private List<AudioItemModel> oldList;
    private List<AudioItemModel> newList;

    public AudioDiffCallback(List<AudioItemModel> oldList, List<AudioItemModel> newList) {
        this.oldList = new ArrayList<>(oldList);
        this.newList = new ArrayList<>(newList);
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Identity rests wholly on AudioItemModel.equals. When it returns true, DiffUtil treats
        // the pair as the same row and goes on to compare contents.
        return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        final AudioItemModel oldItem = oldList.get(oldItemPosition);
        final AudioItemModel newItem = newList.get(newItemPosition);
        // Each branch needs both items to be of the same subtype; a pair of different subtypes
        // falls through to false and counts as changed. Stub rows carry no user state, so any two
        // stubs count as identical.
        if (oldItem instanceof AudioStubModel && newItem instanceof AudioStubModel) {
            return true;
        } else if (oldItem instanceof AudioConMikeModel && newItem instanceof AudioConMikeModel) {
            return ((AudioConMikeModel) oldItem).getMeetingUserStatusModel().equalConMikeStatus(((AudioConMikeModel) newItem).getMeetingUserStatusModel());
        } else if (oldItem instanceof AudioGuestModel && newItem instanceof AudioGuestModel) {
            return ((AudioGuestModel) oldItem).getMeetingUserStatusModel().equalGuestStatus(((AudioGuestModel) newItem).getMeetingUserStatusModel());
        } else if (oldItem instanceof AudioHandUpModel && newItem instanceof AudioHandUpModel) {
            return ((AudioHandUpModel) oldItem).getMeetingUserStatusModel().equalHandUpStatus(((AudioHandUpModel) newItem).getMeetingUserStatusModel());
        }
        return false;
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        final AudioItemModel oldItem = oldList.get(oldItemPosition);
        final AudioItemModel newItem = newList.get(newItemPosition);
        // DiffUtil asks for a payload only for pairs judged the same item but with different
        // contents. The matching status model builds the payload from the old and new state.
        if (oldItem instanceof AudioConMikeModel && newItem instanceof AudioConMikeModel) {
            return ((AudioConMikeModel) oldItem).getMeetingUserStatusModel().getConMikePayload(((AudioConMikeModel) newItem).getMeetingUserStatusModel());
        } else if (oldItem instanceof AudioGuestModel && newItem instanceof AudioGuestModel) {
            return ((AudioGuestModel) oldItem).getMeetingUserStatusModel().getGuestPayload(((AudioGuestModel) newItem).getMeetingUserStatusModel());
        } else if (oldItem instanceof AudioHandUpModel && newItem instanceof AudioHandUpModel) {
            return ((AudioHandUpModel) oldItem).getMeetingUserStatusModel().getHandUpPayload(((AudioHandUpModel) newItem).getMeetingUserStatusModel());
        }
        // Any other pairing, such as mixed subtypes, still gets a non-null Bundle holding only a
        // PAYLOAD_TYPE entry.
        Bundle bundle = new Bundle();
        bundle.putString("PAYLOAD_TYPE", "");
        return bundle;
    }
}
