/*
 * Shows a bottom dialog that turns a chat message, or content passed in directly, into a schedule
 * entry. The user picks a start time and optional collaborators, and the confirm button sends the
 * result as an AddScheduleRequest. The date picker drives everything else: its position is
 * published through dateSelection, whose observer swaps between the hours-later picker and the
 * hour/minute pair. syncPickers keeps a "today" choice after the moment the dialog opened.
 * Collaborators come back from a contact-selection activity through a shared holder and are kept
 * in selectedPersonIds, whose observer updates the button label.
 */
package com.galvonex.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ObjectHolder2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.contact.domain.PersonContactUIInfo;
import com.galvonex.contact.personselected.PersonContactsSelectActivity;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.AddScheduleRequest;
import com.galvonex.ui.view.BottomPopupDialog;
import com.galvonex.ui.view.TimePicker;
import com.galvonex.utils.dialog.DialogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * Every time calculation is relative to currentTime, taken once in onViewCreated, so "today", date
 * labels and the earliest allowed time don't advance while the dialog stays open.
 */
public class MessageToScheduleDialogFragment extends DialogFragment {

    /**
     * Highest day offset accepted when preselecting from KEY_TS: offsets 0..98 map to date
     * positions 1..99, the last of the 100 date items.
     */
    private static final int MAX_DAY = 99;
    /**
     * Date picker positions: 0 means a relative "in N hours" start, and any position p of 1 or
     * more means currentTime plus p-1 days, so 1 is today and 2 is tomorrow.
     */
    private static final int IDX_LATER = 0;
    private static final int IDX_TODAY = 1;
    private static final int IDX_TOMORROW = 2;
    /**
     * Matched in onActivityResult to tell the collaborator selection apart from other results.
     */
    private static final int REQUEST_CODE_SELECT_COLLABS = 1000;

    private TimePicker datePicker;
    private TimePicker hoursLaterPicker;
    private TimePicker hourPicker;
    private TimePicker minutePicker;
    private TextView addCollabsText;
    /**
     * Holds the current date picker position; its observer reacts to each value set, including
     * ones set in code by moveToTomorrowIfNextDay.
     */
    private MutableLiveData<Integer> dateSelection = new MutableLiveData<>();
    private LocalDateTime currentTime;
    /**
     * Null until either KEY_PID_ARRAY supplies ids or the contact picker returns; submitSchedule
     * and selectCollaborators treat null as empty.
     */
    private MutableLiveData<List<String>> selectedPersonIds = new MutableLiveData<>();

    /**
     * Content-based entry: no group or message id is stored, so submitSchedule sends empty strings
     * for both. endTs up to 24 hours in milliseconds is read as a duration, and anything larger as
     * epoch milliseconds.
     */
    public static MessageToScheduleDialogFragment newInstance(@NonNull String content, String[] personIds, long endTs) {
        MessageToScheduleDialogFragment messageToScheduleDialogFragment = new MessageToScheduleDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_CONTENT", content);
        bundle.putStringArray("KEY_PID_ARRAY", personIds);
        bundle.putLong("KEY_TS", endTs);
        messageToScheduleDialogFragment.setArguments(bundle);
        return messageToScheduleDialogFragment;
    }
    /**
     * Message-based entry: no KEY_TS is stored, so getLong returns 0 and no time is preselected.
     * KEY_CONTENT is absent and is sent as an empty string.
     */
    public static MessageToScheduleDialogFragment newInstance(@NonNull String groupId,
                                                              @NonNull String msgId) {
        MessageToScheduleDialogFragment messageToScheduleDialogFragment = new MessageToScheduleDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("chat_group_id", groupId);
        bundle.putString("chat_msg_id", msgId);
        messageToScheduleDialogFragment.setArguments(bundle);
        return messageToScheduleDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomPopupDialog dialog = new BottomPopupDialog(getActivity());
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_msg_to_schedule, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Snapshot read by every later time calculation and by the date labels; it must be set
        // before setupDatePicker binds items.
        currentTime = LocalDateTime.now();

        datePicker = view.findViewById(R.id.time_picker);
        hoursLaterPicker = view.findViewById(R.id.time_picker2);
        hourPicker = view.findViewById(R.id.time_picker3);
        minutePicker = view.findViewById(R.id.time_picker4);
        addCollabsText = (TextView) view.findViewById(R.id.tv_add_collabs);

        setupDatePicker(datePicker);


        hoursLaterPicker.setParams(createHoursLaterPickerParams());
        hoursLaterPicker.reset();

        hourPicker.setParams(createHourPickerParams());
        hourPicker.reset();

        minutePicker.setParams(createMinutePickerParams());
        minutePicker.reset();

        // Shows the hours-later picker only for position 0, and the hour and minute pickers
        // otherwise. Choosing today also checks the shown time against now. The initial value set
        // just below selects the relative mode.
        dateSelection.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer index) {
                if (index == null) {
                    return;
                }
                if (index == IDX_LATER) {
                    hoursLaterPicker.setVisibility(View.VISIBLE);
                    hourPicker.setVisibility(View.GONE);
                    minutePicker.setVisibility(View.GONE);
                } else {
                    hoursLaterPicker.setVisibility(View.GONE);
                    hourPicker.setVisibility(View.VISIBLE);
                    minutePicker.setVisibility(View.VISIBLE);
                }
                if (index == IDX_TODAY) {
                    syncPickers(true, true);
                }
            }
        });

        //setup initial schedule selection.
        dateSelection.setValue(IDX_LATER);

        // A ts of 0 or less, as with the group/message factory, skips preselection entirely.
        long ts = getArguments().getLong("KEY_TS");
        if (ts > 0) {
            // Relative case: only whole hours of 2 or 3 move the picker. For example 7,200,000 ms
            // gives quotient 2 and position 1, labeled "2". Any other value leaves the picker
            // where reset put it.
            if (ts <= (long) 24 * 60 * 60 * 1000) {//within 24hours, we show the hours later picker.
                long quotient = ts / (60 * 60 * 1000);
                if (quotient == 2 || quotient == 3) {
                    hoursLaterPicker.scrollToPosition((int) (quotient - 1));
                }
            } else {
                // Dividing by 1000 drops the sub-second part; the minute rounding below ignores
                // seconds anyway.
                LocalDateTime endTime = LocalDateTime.ofInstant(Instant.ofEpochSecond(ts / 1000), ZoneId.systemDefault());
                if (endTime.isBefore(currentTime)) {
                    Toast.makeText(getContext(), "您的日程无法早于当前时间", Toast.LENGTH_SHORT).show();
                } else {
                    // Minutes 56..59 round up into the next hour, which may fall on the next day.
                    LocalDateTime roundedEnd = endTime.getMinute() > 55 ? endTime.plusHours(1) : endTime;
                    // Calendar-day difference, not 24-hour blocks. For example, at 22:00 an end of
                    // 23:58 rounds to 00:58 the next day, giving offset 1, hour 0, minute 00 and
                    // date position 2 (tomorrow).
                    long dayOffset = roundedEnd.toLocalDate().toEpochDay() - currentTime.toLocalDate().toEpochDay();
                    if (dayOffset < (MAX_DAY)) {
                        int min = endTime.getMinute();
                        // Minutes 56..59 would round up to 60, so the hour moves forward and the
                        // minute becomes 00. The date position follows that rounded hour.
                        if (min > 55) {
                            hourPicker.scrollToPosition(roundedEnd.getHour());
                            minutePicker.scrollToPosition(0);
                        } else {
                            // Minutes up to 55 round up to the next 5-minute step: 37 gives 37/5 =
                            // 7 plus 1 = index 8 (40), 55 stays index 11 (55), and the result
                            // never exceeds the last minute index, 11.
                            int minIdx = min % 5;
                            minIdx = min / 5 + (minIdx == 0 ? 0 : 1);
                            hourPicker.scrollToPosition(endTime.getHour());
                            minutePicker.scrollToPosition(minIdx);
                        }
                        // Offset 0 lands on today, which makes the observer run syncPickers. If
                        // the rounded time is not after the snapshot, for instance an end inside
                        // the current minute, the pickers are moved forward.
                        datePicker.scrollToPosition((int) (dayOffset + 1));
                        dateSelection.setValue((int) (dayOffset + 1));
                    } else {
                        Toast.makeText(getContext(), "您设置的时间超出范围", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        }

        // The label is rebuilt from the string resource each time, so the count never piles up.
        // Three ids show as "(3)", and an empty or null list shows the plain label.
        selectedPersonIds.observe(this, new Observer<List<String>>() {
            @Override
            public void onChanged(@Nullable List<String> personIds) {
                addCollabsText.setText(getString(R.string.add_collaborators));
                if (personIds != null && personIds.size() > 0) {
                    addCollabsText.append(String.format(Locale.US, "(%d)", personIds.size()));
                }
            }
        });
        // Preselected ids are both shown in the count and later sent as whitePersonIds to the
        // contact picker.
        String[] announceArrays = getArguments().getStringArray("KEY_PID_ARRAY");
        if(announceArrays != null){
            selectedPersonIds.setValue(Arrays.asList(announceArrays));
        }

        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSchedule();
            }
        });

        view.findViewById(R.id.frame_add_collabs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCollaborators();
            }
        });
    }

    /**
     * Builds the JSON body and shows a loading dialog until the request reports back. A failure
     * keeps the schedule dialog open so the user can retry.
     */
    private void submitSchedule() {
        try {
            List<String> personIdList = new ArrayList<>();
            if (selectedPersonIds.getValue() != null) {
                personIdList.addAll(selectedPersonIds.getValue());
            }
            JSONObject param = new JSONObject();
            // Either a duration or an absolute time in milliseconds, depending on the date
            // position; see getStartTimeMillis.
            long startTimeLong = getStartTimeMillis();
            param.put("startDate", startTimeLong);
            param.put("groupId", getArguments().getString("chat_group_id", ""));
            param.put("msgId", getArguments().getString("chat_msg_id", ""));
            param.put("content",getArguments().getString("KEY_CONTENT","") );
            param.put("actors", new JSONArray(personIdList));
            // Dismissed in both callbacks, so it never outlives the request's outcome.
            final Dialog d = DialogUtils.createLoadingDialog(getContext(), null);
            d.show();
            AddScheduleRequest addScheduleRequest = new AddScheduleRequest(param.toString(), new Response.ResponseCallback<AddScheduleRequest.AddScheduleResult>() {
                @Override
                protected void onSuccess(AddScheduleRequest.AddScheduleResult result) {
                    // The fragment is dismissed before the host is notified. The success view is
                    // shown only when the host is a ChatActivity that is not finishing.
                    d.dismiss();
                    MessageToScheduleDialogFragment.this.dismiss();
                    Activity act = getActivity();
                    if (act != null) {
                        if (act instanceof ChatActivity && !act.isFinishing()) {
                            ((ChatActivity) act).showAddScheduleSuccess(result);
                        }
                    }
                }

                @Override
                protected void onFailure(NetworkException exception) {
                    d.dismiss();
                    ToastUtils2.showToast(MessageToScheduleDialogFragment.this.getContext(), R.string.msg_to_schedule_fail);
                }
            });
            NetworkManager.getInstance().enqueue(addScheduleRequest);

        } catch (JSONException e) {
            // put only throws for invalid values, so the request is simply not sent and no loading
            // dialog appears.
            e.printStackTrace();
        }
    }

    /**
     * Opens the multi-choice contact picker with the organization and group views, without the
     * current user or external friends. Confirming with nothing selected is allowed, which lets
     * the user clear the list. The current selection goes in as whitePersonIds.
     */
    private void selectCollaborators() {
        Bundle bundle = new Bundle();
        PersonContactUIInfo uiInfo = new PersonContactUIInfo();
        uiInfo.setShowOrganizationView(true);
        uiInfo.setShowGroupView(true);
        uiInfo.setShowMe(false);
        uiInfo.setShowExtraFriendView(false);
        uiInfo.setShowBottomBtnEmptySelected(true);
        ArrayList<String> whitePersonIds = new ArrayList<>();
        if(selectedPersonIds.getValue() != null){
            whitePersonIds.addAll(selectedPersonIds.getValue());
        }
        uiInfo.setWhitePersonIds(whitePersonIds);
        bundle.putSerializable("intent_personcontact_select_personcontactuiinfo", uiInfo);
        bundle.putBoolean("is_multiple_choice", true);
        Intent intent = new Intent(getContext(), PersonContactsSelectActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("intent_extra_extfriend", false);
        intent.putExtra("is_show_ext_recent_list", false);

        // Started from the fragment so the result is delivered to this fragment's
        // onActivityResult.
        startActivityForResult(intent, REQUEST_CODE_SELECT_COLLABS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_SELECT_COLLABS && resultCode == Activity.RESULT_OK) {
            // The chosen people arrive through the ObjectHolder2 singleton, not the result Intent.
            // The holder is cleared right away so a later result can't pick up this list again.
            List<PersonDetail> list = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
            ObjectHolder2.getInstance().setObject(null);
            ArrayList<String> personIds = new ArrayList<>();
            // A null list becomes an empty selection, which clears the count. A cancelled picker
            // skips this block and keeps the old selection.
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    personIds.add(list.get(i).id);
                }
            }
            selectedPersonIds.setValue(personIds);
        }
    }

    private void cancel() {
        dismiss();
    }

    /**
     * Reads the date picker's position directly rather than dateSelection.
     */
    private long getStartTimeMillis() {
        int dateIdx = datePicker.getSelectedPos();
        if (dateIdx == IDX_LATER) {
            // Position p means p+1 hours, and the value returned is that duration, not a
            // timestamp. For example, position 1 gives 2 × 3,600,000 = 7,200,000.
            int hoursLater = hoursLaterPicker.getSelectedPos() + 1;
            return (1000 * 60 * 60) * hoursLater;
        }
        int hourIdx = hourPicker.getSelectedPos();
        int minIdx = minutePicker.getSelectedPos();
        int hour = hourIdx;
        int minute = minIdx * 5;
        // Date position p adds p-1 days to the snapshot, and the hour and minute positions become
        // the time with seconds cleared. For example, position 2, hour 9 and minute index 6 give
        // tomorrow at 09:30:00.
        LocalDateTime dateTime = currentTime.plusDays(dateIdx - 1)
                .withHour(hour)
                .withMinute(minute)
                .withSecond(0)
                .withNano(0);
        // The local date-time is interpreted in the device's default zone, then converted from
        // epoch seconds to milliseconds.
        return dateTime.atZone(ZoneId.systemDefault()).toEpochSecond() * 1000;
    }


    //create param for picker hours later
    private TimePicker.PickerConfig createHoursLaterPickerParams() {
        // Three non-looping items labeled 1 to 3. There is no listener, since a relative start
        // can't fall before now.
        TimePicker.PickerConfig params = createBasePickerParams();
        params.setLoop(false);
        params.setUnitResId(R.string.hours_later);
        params.setItemProvider(new TimePicker.PickerItemProvider() {
            @Override
            public void bindItem(TextView textView, int adapterPosition) {
                textView.setText(String.valueOf(adapterPosition + 1));
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        return params;
    }

    //create param for picker hour
    private TimePicker.PickerConfig createHourPickerParams() {
        // Looping 24-hour wheel whose position is the hour itself, labeled 00 to 23. Scrolling it
        // rechecks only the hour against now.
        TimePicker.PickerConfig params = createBasePickerParams();
        params.setLoop(true);
        params.setUnitResId(R.string.picker_unit_hour);
        params.setItemProvider(new TimePicker.PickerItemProvider() {
            @Override
            public void bindItem(TextView textView, int adapterPosition) {
                textView.setText(String.format(Locale.US, "%02d", adapterPosition));
            }

            @Override
            public int getItemCount() {
                return 24;
            }
        });
        params.setListener(new TimePicker.OnValueSelectedListener() {
            @Override
            public void onValueSelected(int selectValue) {
                syncPickers(true, false);
            }
        });
        return params;
    }

    //create param for picker minute
    private TimePicker.PickerConfig createMinutePickerParams() {
        // Looping wheel of 12 five-minute steps; position p is minute p × 5, labeled 00 to 55.
        TimePicker.PickerConfig params = createBasePickerParams();
        params.setLoop(true);
        params.setUnitResId(R.string.picker_unit_minute);
        params.setItemProvider(new TimePicker.PickerItemProvider() {
            @Override
            public void bindItem(TextView textView, int adapterPosition) {
                textView.setText(String.format(Locale.US, "%02d", adapterPosition * 5));
            }

            @Override
            public int getItemCount() {
                return 12;
            }
        });
        params.setListener(new TimePicker.OnValueSelectedListener() {
            @Override
            public void onValueSelected(int selectValue) {
                syncPickers(false, true);
            }
        });
        return params;
    }

    /**
     * Does nothing unless today is selected and the chosen time, with seconds cleared, is not
     * strictly after the snapshot. The flags say which picker changed. Every caller in this class
     * passes at least one true flag, so the last branch only logs.
     */
    private void syncPickers(boolean fromHourPicker, boolean fromMinutePicker) {
        boolean ok = false;
        if (datePicker.getSelectedPos() != IDX_TODAY) {
            ok = true;
        } else {
            int hourIdx = hourPicker.getSelectedPos();
            int minIdx = minutePicker.getSelectedPos();
            // A negative position is treated as 0, so the comparison still works.
            hourIdx = hourIdx < 0 ? 0 : hourIdx;
            minIdx = minIdx < 0 ? 0 : minIdx;
            int hour = hourIdx;
            int minute = minIdx * 5;
            LocalDateTime dateTime = currentTime.withHour(hour)
                    .withMinute(minute)
                    .withSecond(0)
                    .withNano(0);
            if (dateTime.isAfter(currentTime)) {
                ok = true;
            }
        }

        if (ok) {
            return;
        }

        int newMinuteIdx;
        // Entering today: jump to the snapshot plus 20 minutes, rounded down to a 5-minute step.
        // At 14:47 this gives 15:07, shown as 15:05. At 23:50 it gives 00:10, so the date moves to
        // tomorrow.
        if (fromHourPicker && fromMinutePicker) {
            LocalDateTime minLimit = currentTime.plusMinutes(20);
            moveToTomorrowIfNextDay(minLimit);
            int newHourPos = minLimit.getHour();
            int newMin = minLimit.getMinute();
            int minuteGap = newMin - newMin % 5;
            newMinuteIdx = minuteGap / 5;
            hourPicker.scrollToPosition(newHourPos);
            minutePicker.scrollToPosition(newMinuteIdx);
        } else if (fromHourPicker) {
            // The hour changed: keep the snapshot's hour if the chosen minute is more than one
            // minute ahead of now, otherwise move to the next hour. At 14:47, minute 50 gives
            // 14:50 and minute 30 gives 15:30, crossing midnight into tomorrow when needed.
            boolean isCurrentTimeInMinuteSet = minutePicker.getSelectedPos() * 5 > currentTime.getMinute() + 1;
            LocalDateTime newHour = isCurrentTimeInMinuteSet ? currentTime : currentTime.plusHours(1);
            moveToTomorrowIfNextDay(newHour);
            hourPicker.smoothScrollToPosition(newHour.getHour());
        } else if (fromMinutePicker) {
            // The minute changed: the same +20-minute rounded limit as above. At 14:47 with hour
            // 14 and minute 30, the hour moves to 15 and the minute to index 1, giving 15:05.
            LocalDateTime minLimit = currentTime.plusMinutes(20);
            boolean nextDay = moveToTomorrowIfNextDay(minLimit);
            int newHourPos = minLimit.getHour();
            int newMin = minLimit.getMinute();
            int minuteGap = newMin - newMin % 5;
            newMinuteIdx = minuteGap / 5;
            // The hour only moves forward here, so a later hour the user picked is kept, unless
            // the date moved to tomorrow.
            if (nextDay || newHourPos > hourPicker.getSelectedPos()) {
                hourPicker.scrollToPosition(newHourPos);
            }
            minutePicker.smoothScrollToPosition(newMinuteIdx);
        } else {
            Log.d("edmund", "impossible case");
        }

    }

    /**
     * Sets dateSelection itself as well as scrolling the date picker, so the picker visibility
     * updates right away. The callers' limits lie at most one hour ahead, so the date can only
     * move as far as tomorrow.
     */
    private boolean moveToTomorrowIfNextDay(LocalDateTime minLimit) {
        if (minLimit.toLocalDate().isAfter(currentTime.toLocalDate())) {
            datePicker.scrollToPosition(IDX_TOMORROW);
            dateSelection.setValue(IDX_TOMORROW);
            return true;
        }
        return false;
    }

    //create picker params of date
    private void setupDatePicker(TimePicker picker) {
        // 100 non-looping items: three fixed labels, then dates from the formatter resource for
        // positions 3 to 99.
        TimePicker.PickerConfig params = createBasePickerParams();
        params.setLoop(false);
        params.setItemProvider(new TimePicker.PickerItemProvider() {
            @Override
            public void bindItem(TextView textView, int adapterPosition) {
                String str;
                switch (adapterPosition) {
                    case IDX_LATER:
                        str = getString(R.string.reminds_later);
                        break;
                    case IDX_TODAY:
                        str = getString(R.string.today1);
                        break;
                    case IDX_TOMORROW:
                        str = getString(R.string.tomorrow);
                        break;
                    default:
                        // Position p shows the snapshot plus p-1 days; position 5, for example, is
                        // four days ahead.
                        str = currentTime.plusDays(adapterPosition - 1)
                                .format(DateTimeFormatter.ofPattern(getString(R.string.date_formatter_m_d)));
                }
                textView.setText(str);
            }

            @Override
            public int getItemCount() {
                return 100;
            }
        });
        params.setListener(new TimePicker.OnValueSelectedListener() {
            @Override
            public void onValueSelected(int selectValue) {
                // The value is set only when it differs, so an unchanged position doesn't re-run
                // the observer and its syncPickers check.
                if (!Integer.valueOf(selectValue).equals(dateSelection.getValue())) {
                    dateSelection.setValue(selectValue);
                }
            }
        });
        picker.setParams(params);
        picker.reset();
    }


    /**
     * Layout and colors shared by every picker in this dialog: five visible 44dp items with one
     * padding item.
     */
    static TimePicker.PickerConfig createBasePickerParams() {
        TimePicker.PickerConfig params = new TimePicker.PickerConfig();
        params.setPaddingCount(1);
        params.setVisibleCount(5);
        params.setItemSizeDp(44);
        params.setTextColor(Color.parseColor("#889AA4"));
        params.setUnitColor(Color.parseColor("#3CBAFF"));
        params.setTextSize(16);
        params.setUnitTextSize(20);
        return params;
    }

}
