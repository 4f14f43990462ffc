/*
 * Holds the state of one leader section: its kind, title and leader list, and whether it is
 * expanded and loaded. It is a plain mutable holder. The setters store values as given, and
 * getLeaders returns the same list object that was set.
 */
package com.galvonex.contact.xtuserinfo.model;

import com.melvenix.android.domain.PersonInfo2;
import com.galvonex.contact.xtuserinfo.userinfoprovider.XTUserInfoLeaderMoreThanOneViewProvider;

import java.util.List;

public class LeaderInfo {
    /**
     * Starts as DEFAULT_LEADER, so a section whose type is never set reports the default kind.
     */
    private XTUserInfoLeaderMoreThanOneViewProvider.LeaderType leaderType = XTUserInfoLeaderMoreThanOneViewProvider.LeaderType.DEFAULT_LEADER;
    private List<PersonInfo2> leaders;
    /**
     * Both flags start false and change only through their setters.
     */
    private boolean expanded;
    private boolean loaded;
    private String leaderTitle;

    public XTUserInfoLeaderMoreThanOneViewProvider.LeaderType getLeaderType() {
        return leaderType;
    }

    public String getLeaderTitle() {
        return leaderTitle;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public List<PersonInfo2> getLeaders() {
        return leaders;
    }

    public void setLeaderType(XTUserInfoLeaderMoreThanOneViewProvider.LeaderType leaderType) {
        this.leaderType = leaderType;
    }

    public void setLeaders(List<PersonInfo2> leaders) {
        this.leaders = leaders;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setLeaderTitle(String leaderTitle) {
        this.leaderTitle = leaderTitle;
    }
}
