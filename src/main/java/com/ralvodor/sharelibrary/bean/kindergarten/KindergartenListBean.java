/*
 * Holds a parsed list of kindergartens, each with its verification and viewing-permission flags
 * and, where permitted, its classes' check-ins with the teachers of each class. The nested types
 * are plain serializable field holders.
 */
package com.ralvodor.sharelibrary.bean.kindergarten;

import com.ralvodor.sharelibrary.base.BaseBean;

import java.io.Serializable;
import java.util.List;

public class KindergartenListBean extends BaseBean {

  public List<KindergartensBean> kindergartens;

  public static class KindergartensBean implements Serializable {
    public int kindergartenid;
    public String kindergartenname;
    public int verified;//0未认证 1已认证
    public int ismanager;//是否有权限查看 0不能查看1能查看
    /**
     * Absent when ismanager is 0, so a parsed instance may hold null here.
     */
    public List<CheckinsBean> checkins;//当ismanager:0无此字段
  }

  public static class CheckinsBean implements Serializable {
    public int checkinid;
    public String classname;
    public int classid;
    public List<TeachersBean> teachers;
  }

  public static class TeachersBean implements Serializable {
    public int memberid;
    public String photo;
    public String nick;
  }
}
