/*
 * Holds a response whose payload is one RichAddData record, next to the errcode and errmsg
 * inherited from BaseBean. Both classes are Serializable, so the parsed result can be written out
 * or passed as one object.
 */
package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;

public class LifeRichAddParseBean extends BaseBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public RichAddData data;

    @Override
    public String toString() {
        return "LifeRichAddParseBean [errcode=" + errcode + ", errmsg=" + errmsg + ", data=" + data + "]";
    }


    public static class RichAddData implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Every field is a String, including time, width and height, so callers convert them
         * before use. Each field stays null until it is assigned.
         */
        public String id, data, type, rid, rtype, rtext, rstatus, rtid, time, width, height, typetext;

        @Override
        public String toString() {
            return "RichAddData [id=" + id + ", data=" + data + ", type=" + type + ", rid=" + rid + ", rtype=" + rtype + ", rtext=" + rtext
                    + ", rstatus=" + rstatus + ", rtid=" + rtid + ", time=" + time + ", width=" + width + ", height=" + height + ", typetext="
                    + typetext + "]";
        }

    }

}
