/*
 * Shared base for fragments hosted by a UI activity that handle that activity's menu clicks. After
 * creation it registers itself as the activity's menu listener and inflates a popup view; when
 * hidden it unregisters, and when shown it registers again. The search item opens a screen chosen
 * by subclass. The add item shows the popup, whose options open WelcomeUserAndOfficeActivity, a
 * member picker for a group call, or SendHuiYiTongZhiActivity. The picker result returns through
 * onActivityResult, where the type field set from the popup decides between a video call and an
 * audio call.
 */
package com.tallatix.im.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.netease.nim.avchatkit.teamavchat.holder.MyUserInfo;
import com.netease.nim.uikit.business.team.activity.WelcomeUserAndOfficeActivity;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.tallatix.im.DemoCache;
import com.tallatix.im.R;
import com.tallatix.im.main.activity.MessageSeacherActivity;
import com.tallatix.im.main.activity.NewUserAndOfficeActivity;
import com.tallatix.im.main.activity.SendHuiYiTongZhiActivity;
import com.tallatix.im.session.action.NewTeamAVChatAction;
import com.tallatix.im.view.CustomPopWindow;

import java.util.ArrayList;

public class BaseFragment extends Fragment implements UI.Menuonclicklisnter {
    private CustomPopWindow mCustomPopWindow;//自定义弹窗类
    private LinearLayout pop_layout;
    /**
     * The popup view is inflated once in onActivityCreated and reused for every popup shown, so
     * its child views and listeners outlive individual popups.
     */
    private View contentView;
    private String roomName;
    /**
     * Options 2 and 3 set this to 1 or 2 just before they launch the picker for request 103, and
     * onActivityResult reads it to choose video or audio; while it is 0, a 103 result starts no
     * call.
     */
    private int type = 0;

    /**
     * Set to true only after MessageSeacherActivity is opened from the search item; nothing in
     * this class resets it.
     */
    public boolean isResume = false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setHasOptionsMenu(true);
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.popuplayout, null);
        pop_layout = (LinearLayout) contentView.findViewById(R.id.pop_layout);
        ((UI) getActivity()).setLisnter(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Keeps the listener registration in step with visibility: the fragment removes itself
        // from the UI host when hidden and registers again when shown.
        if (hidden) {
            ((UI) getActivity()).remove(BaseFragment.this);
        } else {
            ((UI) getActivity()).setLisnter(BaseFragment.this);
        }
    }

    @Override
    public void menuClick(MenuItem item) {
        Log.e("我进来了", "BaseFragment");

        // Each loop step overwrites the flag, so with a parent chain only the outermost ancestor's
        // hidden state counts; for example, a visible child inside a hidden top-level parent
        // returns early, while a hidden child under a visible top-level parent carries on.
        boolean isCurrentHidden = isHidden();
        Fragment parent = getParentFragment();
        while (parent != null) {
            isCurrentHidden = parent.isHidden();
            parent = parent.getParentFragment();
        }

        if (isCurrentHidden) {
            return;
        }
        int id = item.getItemId();
        if (id == R.id.search_btn) {//搜索
            // TXLFragment subclasses open NewUserAndOfficeActivity with type 1, and every other
            // subclass opens MessageSeacherActivity.
            if (this instanceof TXLFragment) {
                Intent i = new Intent(getContext(), NewUserAndOfficeActivity.class);
                i.putExtra("type", 1);
                i.putExtra("name", "搜索");
                startActivity(i);
            } else {
                startActivity(new Intent(getActivity(), MessageSeacherActivity.class));
                isResume = true;
            }

        } else if (id == R.id.add_menu) {
            // Binds the four option listeners again on the shared popup view before each show.
            handleLogic(contentView);
            final View v = getActivity().findViewById(R.id.add_menu);
            // The x offset moves the popup left by its measured width minus the anchor's width
            // plus 28; for example, a 300-wide popup on a 48-wide anchor gets -(300-48+28) = -280,
            // and the y offset is 10.
            mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(getContext())
                    .size(pop_layout.getMeasuredWidth(), pop_layout.getMeasuredHeight())
                    .setView(contentView)
                    .create()
                    .showAsDropDown(v, -(pop_layout.getMeasuredWidth() - v.getMeasuredWidth() + 28), 10);
        }
    }

    private void handleLogic(View contentView) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                int id = v.getId();
                // Options 1 and 4 only open a screen; options 2 and 3 set type and expect a result
                // for request 103, differing only in type and the count extra (9 versus 30).
                if (id == R.id.nim_pop_at1) {
                    Intent i = new Intent(getContext(), WelcomeUserAndOfficeActivity.class);
                    i.putExtra("addmember", 0);
                    startActivity(i);

                } else if (id == R.id.nim_pop_at2) {
                    type = 1;
                    Intent i = new Intent(getContext(), WelcomeUserAndOfficeActivity.class);
                    i.putExtra("addmember", 1);
                    i.putExtra("count", 9);
                    startActivityForResult(i, 103);
                } else if (id == R.id.nim_pop_at3) {
                    type = 2;
                    Intent i = new Intent(getContext(), WelcomeUserAndOfficeActivity.class);
                    i.putExtra("addmember", 1);
                    i.putExtra("count", 30);
                    startActivityForResult(i, 103);

                } else if (id == R.id.nim_pop_at4) {
                    Intent i = new Intent(getContext(), SendHuiYiTongZhiActivity.class);
                    startActivity(i);
                }
            }
        };
        contentView.findViewById(R.id.nim_pop_at1).setOnClickListener(listener);
        contentView.findViewById(R.id.nim_pop_at2).setOnClickListener(listener);
        contentView.findViewById(R.id.nim_pop_at3).setOnClickListener(listener);
        contentView.findViewById(R.id.nim_pop_at4).setOnClickListener(listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed pickers are ignored before data is touched, so data is only read on
        // RESULT_OK.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }


        switch (requestCode) {


            case 103: {


                final ArrayList<String> selected = data.getStringArrayListExtra("RESULT_DATA");
                // A null or empty selection starts no call.
                if (selected == null || selected.isEmpty()) {
                    return;
                }

                //随机生成房间号
                roomName = StringUtil.get32UUID();
                // The inviter's name comes from MyUserInfo first and falls back to
                // UserInfoHelper's display name when that is null or empty.
                String inviteText = MyUserInfo.getUserName(DemoCache.getAccount(), getContext());
                if (TextUtils.isEmpty(inviteText)) {
                    inviteText = UserInfoHelper.getUserDisplayName(DemoCache.getAccount());
                }
                // Type 1 sends a video invitation and type 2 an audio one, each adding its own
                // suffix to the name and passing the same selected accounts.
                if (type == 1) {
                    inviteText = inviteText + "邀请你视频通话";
                    NewTeamAVChatAction newTeamAVChatAction = new NewTeamAVChatAction(AVChatType.VIDEO);
                    newTeamAVChatAction.onSelectedAccountsResult(getContext(), selected, AVChatType.VIDEO, inviteText);
                } else if (type == 2) {
                    inviteText = inviteText + "邀请你语音通话";
                    NewTeamAVChatAction audioChatAction = new NewTeamAVChatAction(AVChatType.AUDIO);
                    audioChatAction.onSelectedAccountsResult(getContext(), selected, AVChatType.AUDIO, inviteText);
                }

                break;
            }


        }

    }
}
