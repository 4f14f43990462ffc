/*
 * Flattens a caller-supplied map of sessions grouped by timestamp into one list for a ListView
 * adapter, inserting a time header row before each group in ascending key order. setSessions must
 * run first, since it stores the map and creates the list and header pool that every other method
 * reads. The flat list is rebuilt on each notifyDataSetChanged or rebuildAndNotify while holding a
 * lock on the shared map. getView then picks one of four row layouts per item and binds it through
 * MessageContentRenderer, and clicks come back through view tags to one optional
 * MessageActionListener.
 */
package com.melvenix.android.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.CommonSession;
import com.melvenix.android.domain.CommonSession.MessageType;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.view.MessageContentRenderer;
import com.galvonex.utils.DateFormatUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.TreeMap;

public class SessionAdapter extends BaseAdapter {

    /**
     * Pool of TIME-type sessions reused as header rows; rebuildItems polls one per group before
     * creating a new one.
     */
    private  LinkedList<CommonSession> recycledSessions;
    /**
     * Flat rows backing getCount, getItem and getView: each group's header followed by that
     * group's sessions.
     */
    private ArrayList<CommonSession> visibleItems;
    /**
     * Caller-owned map; TreeMap keeps keys ascending, so headers come out in time order. Rebuilds
     * lock on this map, so changes made elsewhere only avoid racing a rebuild if they lock the
     * same object.
     */
    private TreeMap<Long, ArrayList<CommonSession>> timeGroups;

    /**
     * Every click listener below checks for a null listener first, so with none set, taps do
     * nothing.
     */
    public interface MessageActionListener {
        void onItemClick(View view, CommonSession session);

        void onItemTextClick(View view, CommonSession session);

        void onItemExtraClick(View view, CommonSession session);

        void onAvatarClick(View view, CommonSession session);

        void onAdditionClick(View view, CommonSession session);

        void onContentClick(View view, CommonSession session);

        boolean onContentLongClick(View view, CommonSession session);
    }

    private Context mContext;
    private MessageActionListener actionListener;

    /**
     * Returned by getItemViewType; the values must stay within 0 to getViewTypeCount() - 1, and
     * getViewTypeCount returns 4.
     */
    private final int TYPE_ME = 0;
    private final int TYPE_OTHER = 1;
    private final int TYPE_SYSTEM = 2;
    private final int TYPE_TIME = 3;

    public SessionAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Rebuilds the flat item list, putting a time header before each group.
     *
     * @return change in item count
     */
    @SuppressLint("SimpleDateFormat")
    private int rebuildItems() {
        // Keys are copied into an array first, so the loop works from a fixed snapshot taken under
        // the lock.
        synchronized (timeGroups) {
            final Long[] timestamps = new Long[timeGroups.size()];
            timeGroups.keySet().toArray(timestamps);

            // The old size is kept to report the change: with 10 rows before and two groups of 3
            // and 4 sessions, the new list has 2 headers + 7 = 9 rows, and the method returns -1.
            final int itemCount = visibleItems.size();
            visibleItems.clear();
            final LinkedList<CommonSession> recycledSessionsDup = new LinkedList<CommonSession>();

            Date date = new Date();

            for (int i = 0; i < timestamps.length; i++) {
                // Once the pool is empty, poll returns null and a new TIME session is created
                // instead.
                CommonSession session = recycledSessions.poll();


                if (session == null) {
                    session = new CommonSession();
                    session.mType = MessageType.TIME;
                    recycledSessionsDup.add(session);
                }
                date.setTime(timestamps[i]);
                // Header text and id both come from the group's timestamp key; the id is the key
                // as a decimal string.
                session.mText = DateFormatUtils.formatTime(timestamps[i]);

                session.mId = String.valueOf(timestamps[i]);
                visibleItems.add(session);
                visibleItems.addAll(timeGroups.get(timestamps[i]));
            }
            // The pool is replaced by only the headers created in this pass; headers taken from it
            // above are not put back.
            recycledSessions.clear();
            recycledSessions.addAll(recycledSessionsDup);

            return visibleItems.size() - itemCount;
        }
    }

    /**
     * Calls the base notify directly because this class's own notifyDataSetChanged would rebuild a
     * second time. Returns the row-count change, which can be negative.
     */
    public int rebuildAndNotify() {
        final int inserted = rebuildItems();
        super.notifyDataSetChanged();
        return inserted;
    }

    public void setActionListener(MessageActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Must be called before any other use, since getCount, getView and both notify paths
     * dereference the lists created here. The map is kept by reference, and a fresh list and pool
     * replace any earlier ones.
     */
    public void setSessions(TreeMap<Long, ArrayList<CommonSession>> timeGroups) {
        this.timeGroups = timeGroups;
        visibleItems = new ArrayList<CommonSession>();
        recycledSessions = new LinkedList<CommonSession>();
        rebuildItems();
    }

    @Override
    public int getCount() {
        return visibleItems.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleItems.get(position);
    }

    /**
     * Row position doubles as the id, so ids shift whenever a rebuild moves rows.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    /**
     * ME, OTHER and TIME map to their own types; any other value from getType, including null,
     * falls through to TYPE_SYSTEM.
     */
    @Override
    public int getItemViewType(int position) {
        MessageType type = visibleItems.get(position).getType();
        if (type == MessageType.ME)
            return TYPE_ME;
        else if (type == MessageType.OTHER)
            return TYPE_OTHER;
        else if (type == MessageType.TIME)
            return TYPE_TIME;
        return TYPE_SYSTEM;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CommonSession session = visibleItems.get(position);
        final int type = getItemViewType(position);
        final ViewGroup contentHolder, additionHolder;
        switch (type) {
            case TYPE_ME:
                final int contentId = R.id.session_message_me_contentHolder;
                final int additionId = R.id.session_message_me_additionHolder;
                // A recycled view is reused only if its root id matches this layout; otherwise it
                // came from another row type and a fresh one is inflated. Listeners are attached
                // once at inflation and find the current session through the tags set below on
                // every bind.
                if (convertView == null || convertView.getId() != R.id.session_message_me_item_root) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.session_message_me_item, null);
                    convertView.findViewById(R.id.session_message_me_contentHolder).setOnClickListener(contentClickListener);
                    convertView.findViewById(R.id.session_message_me_contentHolder).setOnLongClickListener(contentLongClickListener);
                    convertView.findViewById(R.id.session_message_me_additionHolder).setOnClickListener(additionClickListener);
                    convertView.findViewById(R.id.photo).setOnClickListener(avatarClickListener);
                }
                contentHolder = (ViewGroup) convertView.findViewById(contentId);
                additionHolder = (ViewGroup) convertView.findViewById(additionId);
                final ImageView mPortrait = (ImageView) convertView.findViewById(R.id.photo);

                // Tags are reset on every bind because a recycled view still carries the previous
                // row's session, and the avatar, content and addition listeners read these plain
                // tags.
                mPortrait.setTag(session);
                additionHolder.setTag(session);
                contentHolder.setTag(session);
                ImageLoader.displayImage(mContext, ImageLoader.resolveUrl(session.mUser.profileImageUrl), mPortrait, R.drawable.common_img_people);
                MessageContentRenderer.getInstance().render(
                        mContext,
                        contentHolder,
                        additionHolder,
                        session,
                        itemClickListener,
                        itemExtraClickListener,
                        itemTextClickListener
                );
                return convertView;
            case TYPE_TIME:
                if (convertView == null || convertView.getId() != R.id.session_message_time_item_root) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.session_message_time_item, null);
                }
                TextView timeTV = (TextView) convertView.findViewById(R.id.session_message_time_textview);
                timeTV.setText(session.mText);
                timeTV.setTag(session);
                MessageContentRenderer.getInstance().render(
                        mContext,
                        null,
                        null,
                        session,
                        itemClickListener,
                        itemExtraClickListener,
                        itemTextClickListener
                );
                return convertView;
            case TYPE_OTHER:
                final int contentId02 = R.id.session_message_other_contentHolder;
                final int additionId02 = R.id.session_message_other_additionHolder;

                if (convertView == null || convertView.getId() != R.id.session_message_other_item_root) {

                    convertView = LayoutInflater.from(mContext).inflate(R.layout.session_message_other_item, null);
                    convertView.findViewById(R.id.session_message_other_contentHolder).setOnClickListener(contentClickListener);
                    convertView.findViewById(R.id.session_message_other_contentHolder).setOnLongClickListener(contentLongClickListener);
                    convertView.findViewById(R.id.session_message_other_additionHolder).setOnClickListener(additionClickListener);
                    convertView.findViewById(R.id.photo).setOnClickListener(avatarClickListener);
                }
                contentHolder = (ViewGroup) convertView.findViewById(contentId02);
                additionHolder = (ViewGroup) convertView.findViewById(additionId02);
                final ImageView mPortrait02 = (ImageView) convertView.findViewById(R.id.photo);

                mPortrait02.setTag(session);
                additionHolder.setTag(session);
                contentHolder.setTag(session);
                // Only rows from others show the sender's name; this and the avatar both need
                // session.mUser to be non-null.
                TextView nameTextView = (TextView) convertView.findViewById(R.id.session_message_other_name);
                nameTextView.setText(session.mUser.screenName);

                ImageLoader.displayImage(mContext, ImageLoader.resolveUrl(session.mUser.profileImageUrl), mPortrait02, R.drawable.common_img_people);
                MessageContentRenderer.getInstance().render(
                        mContext,
                        contentHolder,
                        additionHolder,
                        session,
                        itemClickListener,
                        itemExtraClickListener,
                        itemTextClickListener
                );
                break;
            case TYPE_SYSTEM:
                if (convertView == null || convertView.getId() != R.id.session_message_system_item_root) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.session_message_system_item, null);
                }
                TextView sysTextView = (TextView) convertView.findViewById(R.id.session_message_system_textview);
                // Joins the sender's name and the text with one space, so a name "A" and the text
                // "joined" show as "A joined".
                sysTextView.setText(session.mUser.screenName + " " + session.getText());
                sysTextView.setTag(session);
                MessageContentRenderer.getInstance().render(
                        mContext,
                        null,
                        null,
                        session,
                        itemClickListener,
                        itemExtraClickListener,
                        itemTextClickListener
                );
                break;
        }
        return convertView;
    }

    /**
     * The item, text and extra listeners are handed to the renderer and read the session from the
     * keyed tag session_message_tag_key, not the plain tag set in getView. A view without that
     * keyed tag passes a null session.
     */
    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (actionListener != null) {
                actionListener.onItemClick(view, (CommonSession) view.getTag(R.id.session_message_tag_key));
            }
        }
    };

    private OnClickListener itemTextClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (actionListener != null) {
                actionListener.onItemTextClick(view, (CommonSession) view.getTag(R.id.session_message_tag_key));
            }
        }
    };

    private OnClickListener itemExtraClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (actionListener != null)
                actionListener.onItemExtraClick(view, (CommonSession) view.getTag(R.id.session_message_tag_key));
        }
    };

    /**
     * Reads the plain tag that getView sets on the avatar image.
     */
    private OnClickListener avatarClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (actionListener != null)
                actionListener.onAvatarClick(view, (CommonSession) view.getTag());
        }
    };

    /**
     * Fires only when the addition holder has at least one child, so taps on an empty holder are
     * ignored.
     */
    private OnClickListener additionClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (actionListener != null && ((ViewGroup) view).getChildCount() > 0)
                actionListener.onAdditionClick(view, (CommonSession) ((ViewGroup) view).getTag());
        }
    };
    /**
     * Returns false when no listener is set or the content holder is empty, leaving the long press
     * unconsumed; otherwise the listener's result decides.
     */
    private OnLongClickListener contentLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (actionListener != null && ((ViewGroup) view).getChildCount() > 0)
                return actionListener.onContentLongClick(view, (CommonSession) ((ViewGroup) view).getTag());
            return false;
        }
    };
    private OnClickListener contentClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (actionListener != null && ((ViewGroup) view).getChildCount() > 0)
                actionListener.onContentClick(view, (CommonSession) ((ViewGroup) view).getTag());
        }
    };

    /**
     * Rebuilds before notifying, so any caller refreshing the list picks up changes to the shared
     * map; like the other entry points, this needs setSessions to have run.
     */
    @Override
    public void notifyDataSetChanged() {
        rebuildItems();
        super.notifyDataSetChanged();
    }
}
