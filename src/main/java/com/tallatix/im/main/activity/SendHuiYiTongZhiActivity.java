/*
 * Collects a meeting notice on one screen and sends it as separate one-to-one text messages, one
 * for each chosen attendee. The attendee list mPeople is filled only from the picker's result in
 * onActivityResult. The date and time dialogs write straight into the shared Calendar mTime, which
 * both the on-screen label and the sent message read. send() checks the title and recipients,
 * builds one text and one extension map, then sends every message at once. The anonymous callbacks
 * share two counters and report only after the last answer, which also clears the mSending flag
 * that blocks a second send in the meantime.
 */
package com.tallatix.im.main.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.netease.nim.avchatkit.teamavchat.holder.MyUserInfo;
import com.netease.nim.uikit.business.team.activity.WelcomeUserAndOfficeActivity;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.tallatix.im.DemoCache;
import com.tallatix.im.R;
import com.tallatix.im.utils.MyToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * "会议通知": writes a meeting notice (subject, kind: audio / video / on-site, time, content), lets
 * the user pick the attendees in the directory picker, and sends the notice to each of them as a
 * chat message. The message's remote extension carries the notice's fields (type "meeting",
 * meetingtype "1" audio, "2" video, "3" on-site, title, time in epoch ms, content).
 */
public class SendHuiYiTongZhiActivity extends UI implements View.OnClickListener {

    /**
     * Request code for the attendee picker; onActivityResult accepts only results that carry it.
     */
    private static final int REQUEST_CODE_PICK_PEOPLE = 103;

    private EditText mTitleInput;
    private EditText mContentInput;
    private RadioGroup mTypeGroup;
    private TextView mTimeView;
    private TextView mPeopleView;

    /**
     * Holds the meeting time that the label shows and the message carries; onCreate and the
     * pickers change it in place and never replace it.
     */
    private final Calendar mTime = Calendar.getInstance();
    /**
     * The label and the message text use the same pattern, so both show minutes but no seconds.
     */
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    /**
     * Picked attendee accounts, with no duplicates and no empty entries; each picker result
     * replaces the whole list.
     */
    private final ArrayList<String> mPeople = new ArrayList<>();
    /**
     * Set when sending starts and cleared once every message has answered, so taps on send in
     * between do nothing.
     */
    private boolean mSending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_huiyi_tongzhi);
        findViewById(R.id.layout_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.layout_tv_center)).setText(R.string.imclasses_huiyi_title);
        TextView sendView = (TextView) findViewById(R.id.layout_tv_right);
        sendView.setText(R.string.imclasses_send);
        sendView.setOnClickListener(this);
        mTitleInput = (EditText) findViewById(R.id.huiyi_title_input);
        mContentInput = (EditText) findViewById(R.id.huiyi_content_input);
        mTypeGroup = (RadioGroup) findViewById(R.id.huiyi_type_group);
        mTimeView = (TextView) findViewById(R.id.huiyi_time);
        mTimeView.setOnClickListener(this);
        mPeopleView = (TextView) findViewById(R.id.huiyi_people);
        findViewById(R.id.huiyi_people_row).setOnClickListener(this);

        // Default: the next full hour.
        mTime.add(Calendar.HOUR_OF_DAY, 1);
        // Worked case: at 14:37 the add above gives 15:37, and these sets make it 15:00; at 23:20
        // the hour add rolls over to the next day, and the result is 00:00.
        mTime.set(Calendar.MINUTE, 0);
        mTime.set(Calendar.SECOND, 0);
        mTime.set(Calendar.MILLISECOND, 0);
        // Fills both labels before any picker runs, so the people label starts with its none text.
        showTime();
        showPeople();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_back) {
            finish();
        } else if (id == R.id.layout_tv_right) {
            send();
        } else if (id == R.id.huiyi_time) {
            pickTime();
        } else if (id == R.id.huiyi_people_row) {
            Intent intent = new Intent(this, WelcomeUserAndOfficeActivity.class);
            intent.putExtra("addmember", 1);
            // The picker's answer comes back through onActivityResult under
            // REQUEST_CODE_PICK_PEOPLE.
            startActivityForResult(intent, REQUEST_CODE_PICK_PEOPLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or missing data leaves the earlier selection untouched.
        if (requestCode == REQUEST_CODE_PICK_PEOPLE && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> selected = data.getStringArrayListExtra("RESULT_DATA");
            // A new result replaces the earlier selection instead of adding to it; a null list
            // leaves the selection empty.
            mPeople.clear();
            if (selected != null) {
                for (String account : selected) {
                    // Drops empty accounts and repeats, so each attendee gets one message and the
                    // single remove of the own account in send is enough.
                    if (!TextUtils.isEmpty(account) && !mPeople.contains(account)) {
                        mPeople.add(account);
                    }
                }
            }
            showPeople();
        }
    }

    private void pickTime() {
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Sets only the date; hour and minute keep their old values until the time dialog
                // answers.
                mTime.set(year, month, dayOfMonth);
                // The time dialog opens only after a date is set, in 24-hour mode, starting from
                // mTime's current hour and minute.
                new TimePickerDialog(SendHuiYiTongZhiActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        mTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        mTime.set(Calendar.MINUTE, minute);
                        showTime();
                    }
                }, mTime.get(Calendar.HOUR_OF_DAY), mTime.get(Calendar.MINUTE), true).show();
                // Runs as soon as the time dialog opens, not when it closes, so the label already
                // shows the new day with the old time; if that dialog is dismissed, that
                // combination stays.
                showTime();
            }
        }, mTime.get(Calendar.YEAR), mTime.get(Calendar.MONTH), mTime.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void showTime() {
        mTimeView.setText(mTimeFormat.format(mTime.getTime()));
    }

    private void showPeople() {
        if (mPeople.isEmpty()) {
            mPeopleView.setText(R.string.imclasses_huiyi_people_none);
            return;
        }
        StringBuilder names = new StringBuilder();
        // Lists at most the first three names, while the count string gets the full size; for
        // example, five attendees give three names and 5.
        for (int i = 0; i < mPeople.size() && i < 3; i++) {
            String name = MyUserInfo.getUserName(mPeople.get(i), this);
            if (names.length() > 0) {
                names.append('、');
            }
            // Falls back to the raw account when no name is found for it.
            names.append(TextUtils.isEmpty(name) ? mPeople.get(i) : name);
        }
        mPeopleView.setText(getString(R.string.imclasses_huiyi_people_count, names.toString(), mPeople.size()));
    }

    /**
     * "1" audio, "2" video, "3" on-site.
     */
    private String meetingType() {
        // When no button is checked (-1) or the audio button is checked, the code falls through to
        // "1".
        int checked = mTypeGroup.getCheckedRadioButtonId();
        if (checked == R.id.huiyi_type_video) {
            return "2";
        } else if (checked == R.id.huiyi_type_onsite) {
            return "3";
        }
        return "1";
    }

    private String meetingTypeName(String type) {
        // Inverse of meetingType, used for the message text; any value other than "2" or "3" reads
        // as audio.
        switch (type) {
            case "2":
                return getString(R.string.imclasses_huiyi_type_video);
            case "3":
                return getString(R.string.imclasses_huiyi_type_onsite);
            default:
                return getString(R.string.imclasses_huiyi_type_audio);
        }
    }

    private void send() {
        // Ignores taps while earlier messages are still waiting for answers.
        if (mSending) {
            return;
        }
        final String title = mTitleInput.getText().toString().trim();
        String content = mContentInput.getText().toString().trim();
        // The title is required; the content may be empty and is then sent as an empty string.
        if (TextUtils.isEmpty(title)) {
            MyToast.show(this, getString(R.string.imclasses_huiyi_need_title));
            return;
        }
        // Works on a copy, so removing the own account leaves the shown selection unchanged.
        final ArrayList<String> receivers = new ArrayList<>(mPeople);
        // The sender never messages itself; if only the sender was picked, the list becomes empty
        // and the check below stops the send.
        receivers.remove(DemoCache.getAccount());
        if (receivers.isEmpty()) {
            MyToast.show(this, getString(R.string.imclasses_huiyi_need_people));
            return;
        }
        String type = meetingType();
        // One text serves all recipients: title, formatted time, type name and content fill the
        // string's four placeholders in that order.
        String text = getString(R.string.imclasses_huiyi_message, title, mTimeFormat.format(mTime.getTime()),
                meetingTypeName(type), content);
        Map<String, Object> extension = new HashMap<>();
        extension.put("type", "meeting");
        extension.put("meetingtype", type);
        extension.put("title", title);
        // The time travels as epoch milliseconds, the same instant that the text shows in
        // formatted form.
        extension.put("time", mTime.getTimeInMillis());
        extension.put("content", content);

        mSending = true;
        // One-element arrays let the anonymous callbacks, which can only capture final locals,
        // update shared counts.
        final int[] answered = {0};
        final int[] failed = {0};
        for (String account : receivers) {
            // Each recipient gets a separate one-to-one message with the same text.
            IMMessage message = MessageBuilder.createTextMessage(account, SessionTypeEnum.P2P, text);
            // Each message gets its own copy of the map rather than sharing one instance.
            message.setRemoteExtension(new HashMap<>(extension));
            NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                    done(false);
                }

                @Override
                public void onFailed(int code) {
                    done(true);
                }

                @Override
                public void onException(Throwable exception) {
                    done(true);
                }

                // Counts every answer, but only the last one acts, when answered reaches
                // receivers.size(). For example, with 3 recipients and one failure, the third
                // answer shows the failure text with 1 and keeps the screen open.
                private void done(boolean fail) {
                    answered[0]++;
                    if (fail) {
                        failed[0]++;
                    }
                    if (answered[0] < receivers.size()) {
                        return;
                    }
                    // Cleared only after all answers, so tapping send again after a partial
                    // failure sends to every recipient, including those already reached.
                    mSending = false;
                    if (failed[0] == 0) {
                        MyToast.show(SendHuiYiTongZhiActivity.this, getString(R.string.imclasses_huiyi_sent));
                        // The screen closes only when no message failed.
                        finish();
                    } else {
                        MyToast.show(SendHuiYiTongZhiActivity.this,
                                getString(R.string.imclasses_huiyi_failed, failed[0]));
                    }
                }
            });
        }
    }
}
