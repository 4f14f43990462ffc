/*
 * Broadcasts meeting events to any number of MeetingListener objects. The class is both a listener
 * and the set that holds the listeners, so callers register by adding to it and then hand it on as
 * a single listener. Every override wraps its one forwarded call in an EventInvoker and passes
 * that to formatInstance. formatInstance applies the call to each registered listener in turn,
 * with the same arguments. Members keep insertion order, which is also the order in which they are
 * called.
 */
package com.zennoria.meeting.call.helper;

import com.galvonex.networksdk.exception.NetworkException;
import com.zennoria.meeting.call.recognize.RecognizeMessage;
import com.zennoria.meeting.call.request.MeetingStateBean;
import com.zennoria.meeting.call.request.MeetingUserStatusModel;

import java.util.LinkedHashSet;
import java.util.List;

/**
 * Set semantics mean a listener equal to one already present is not added again, so it receives
 * each event once. Removing a listener takes effect from the next event, because a broadcast
 * already under way works on its own copy.
 */
public class LifeCycleEventSet extends LinkedHashSet<MeetingListener> implements MeetingListener {
    /**
     * Returns at once when no listener is registered, which also skips the copy. Otherwise each
     * listener in the snapshot is called in order on the caller's thread. An exception thrown by
     * one listener leaves this method, so the listeners after it in the snapshot are not called
     * for that event.
     */
    private void formatInstance(EventInvoker invoker) {
        if (this.isEmpty()) {
            return;
        }
        // Iterating a copy lets a listener add or remove listeners, itself included, from inside
        // its callback without a ConcurrentModificationException. Such changes apply to the next
        // event, not to this one.
        LinkedHashSet<MeetingListener> set = new LinkedHashSet<>(this);
        for (MeetingListener meetingListener : set) {
            invoker.invoke(meetingListener);
        }
    }

    /**
     * One-method callback that names which listener method to call. The anonymous classes below
     * capture the event's arguments, which is why every parameter is declared final.
     */
    private interface EventInvoker {
        void invoke(MeetingListener listener);
    }

    @Override
    public void onSubtitleSwitchChanged(final boolean open) {
        formatInstance(new EventInvoker() {
            @Override
            public void invoke(MeetingListener listener) {
                listener.onSubtitleSwitchChanged(open);
            }
        });
    }

    @Override
    public void onMessageCallback(final RecognizeMessage.RecognizeData message) {
        formatInstance(new EventInvoker() {
            @Override
            public void invoke(MeetingListener listener) {
                listener.onMessageCallback(message);
            }
        });
    }

    @Override
    public void audioRouteChanged(final boolean enableSpeakerphone) {
        formatInstance(new EventInvoker() {
            @Override
            public void invoke(MeetingListener listener) {
                listener.audioRouteChanged(enableSpeakerphone);
            }
        });
    }

    @Override
    public void onDeviceUpdated() {
        formatInstance(new EventInvoker() {
            @Override
            public void invoke(MeetingListener listener) {
                listener.onDeviceUpdated();
            }
        });
    }

    @Override
    public void kickByHost(final String hostId) {
        formatInstance(new EventInvoker() {
            @Override
            public void invoke(MeetingListener listener) {
                listener.kickByHost(hostId);
            }
        });
    }

    @Override
    public void onTitleChanged(final String title) {
        formatInstance(new EventInvoker() {
            @Override
            public void invoke(MeetingListener listener) {
                listener.onTitleChanged(title);
            }
        });
    }

    @Override
    public void muteCamera(final boolean isOpen, final String userId) {
        formatInstance(new EventInvoker() {
            @Override
            public void invoke(MeetingListener listener) {
                listener.muteCamera(isOpen, userId);
            }
        });
    }

    @Override
    public void onCallRingFinish(final boolean timeout) {
        formatInstance(new EventInvoker() {
            @Override
            public void invoke(MeetingListener listener) {
                listener.onCallRingFinish(timeout);
            }
        });
    }

    @Override
    public void recordTime(final String time) {
        formatInstance(new EventInvoker() {
            @Override
            public void invoke(MeetingListener listener) {
                listener.recordTime(time);
            }
        });
    }

    @Override
    public void onLocalCallingChanged(final boolean isCalling) {
        formatInstance(new EventInvoker() {
            @Override
            public void invoke(MeetingListener listener) {
                listener.onLocalCallingChanged(isCalling);
            }
        });
    }

    @Override
    public void onPoorNetwork() {
        formatInstance(new EventInvoker() {
            @Override
            public void invoke(MeetingListener listener) {
                listener.onPoorNetwork();
            }
        });
    }

    @Override
    public void onFinishByTransfer() {
        formatInstance(new EventInvoker() {
            @Override
            public void invoke(MeetingListener listener) {
                listener.onFinishByTransfer();
            }
        });
    }

    @Override
    public void onApplyChanged(final boolean isMike, final boolean isApply, final boolean forward) {
        formatInstance(new EventInvoker() {
            @Override
            public void invoke(MeetingListener listener) {
                listener.onApplyChanged(isMike, isApply, forward);
            }
        });
    }

    @Override
    public void onHostChangedByMySelf(final String oldHost, final String newHost) {
        formatInstance(new EventInvoker() {
            @Override
            public void invoke(MeetingListener listener) {
                listener.onHostChangedByMySelf(oldHost, newHost);
            }
        });
    }

    /**
     * The same exception instance is given to every listener.
     */
    @Override
    public void onReJoinFail(final NetworkException tError) {
        formatInstance(new EventInvoker() {
            @Override
            public void invoke(MeetingListener listener) {
                listener.onReJoinFail(tError);
            }
        });
    }

    @Override
    public void hostChanged(final String userId, final String userName, final boolean tempHost, final int timer) {
        formatInstance(new EventInvoker() {
            @Override
            public void invoke(MeetingListener listener) {
                listener.hostChanged(userId, userName, tempHost, timer);
            }
        });
    }

    @Override
    public void onModeChanged(final int mode) {
        formatInstance(new EventInvoker() {
            @Override
            public void invoke(MeetingListener listener) {
                listener.onModeChanged(mode);
            }
        });
    }

    /**
     * The state object is shared by reference across all listeners, and isInit is passed through
     * unchanged.
     */
    @Override
    public void onMeetingStateUpdate(final MeetingStateBean state, final boolean isInit) {
        formatInstance(new EventInvoker() {
            @Override
            public void invoke(MeetingListener listener) {
                listener.onMeetingStateUpdate(state, isInit);
            }
        });
    }

    @Override
    public void muteMike(final boolean isOpen, final String userId, final boolean isLock) {
        formatInstance(new EventInvoker() {
            @Override
            public void invoke(MeetingListener listener) {
                listener.muteMike(isOpen, userId, isLock);
            }
        });
    }

    @Override
    public void onDestroy(final boolean isHost) {
        formatInstance(new EventInvoker() {
            @Override
            public void invoke(MeetingListener listener) {
                listener.onDestroy(isHost);
            }
        });
    }

    /**
     * The list is forwarded to every listener as the same reference, not a copy, so a change one
     * listener makes to it is seen by the listeners called after it.
     */
    @Override
    public void onConMikeChanged(final List<MeetingUserStatusModel> users) {
        formatInstance(new EventInvoker() {
            @Override
            public void invoke(MeetingListener listener) {
                listener.onConMikeChanged(users);
            }
        });
    }
}
