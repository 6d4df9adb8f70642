/*
 * Implements the SDK's TeamMember interface with a fixed return value for every interface method,
 * and adds one settable int code, which is the only state an instance carries.
 */
package com.netease.nim.uikit.business.team.bean;

import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.io.Serializable;
import java.util.Map;

public class TeamMemberBean implements TeamMember,Serializable {

    /**
     * Defaults to 0 until setCode is called; no other member here reads or changes it.
     */
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public String getTid() {
        return null;
    }

    @Override
    public String getAccount() {
        return "";
    }

    @Override
    public TeamMemberType getType() {
        return null;
    }

    @Override
    public String getTeamNick() {
        return null;
    }

    @Override
    public boolean isMute() {
        return false;
    }

    @Override
    public long getJoinTime() {
        return 0;
    }

    @Override
    public boolean isInTeam() {
        return false;
    }

    @Override
    public Map<String, Object> getExtension() {
        return null;
    }

}
