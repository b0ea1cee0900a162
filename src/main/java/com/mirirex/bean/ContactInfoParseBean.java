/*
 * Response bean that adds a list of contact records to the inherited code and msg fields.
 */
package com.mirirex.bean;

import java.util.ArrayList;

public class ContactInfoParseBean extends ManagerBaseBean{

    public ArrayList<ContactInfoData> data;

    public static class ContactInfoData{
        public String memid;
        public String kid;
        public String showName;
        public String glturl;
        public String imid;
    }
}
