/*
 * A message that bundles a kind, a privacy state, a title, a link and a LiveProgrammeBean, with
 * flag checks over them. The live and finished checks read programme.status and return false when
 * programme is null. isPrivate is true only for state 1.
 */
package com.ralvodor.sharelibrary.model;

import com.ralvodor.sharelibrary.bean.live.LiveProgrammeBean;

public class LiveProgrammeMessage {

    public int kind;
    public int state;// 1:私密 非1:公开
    public String title;
    public String link;
    public LiveProgrammeBean programme;

    public LiveProgrammeMessage(int kind, int state, String title, String link, LiveProgrammeBean programme) {

        this.kind = kind;
        this.state = state;
        this.title = title;
        this.link = link;
        this.programme = programme;
    }

    public boolean isPrivate() {
        return state == 1;
    }

    /**
     * Status 5 counts as live and 6 as finished; any other status, such as 0, makes both checks
     * false.
     */
    public boolean isLiveNow() {
        return programme != null && programme.status == 5;
    }

    public boolean isFinished() {
        return programme != null && programme.status == 6;
    }

    /**
     * This is true only for kind 1; every other kind value, including the default 0, gives false.
     */
    public boolean isKindOne() {
        return kind == 1;
    }
}
