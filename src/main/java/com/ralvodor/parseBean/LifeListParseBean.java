/*
 * Holds a list of life entries, each with its own list of image or video items; a video item
 * carries its details in vinfo. All nested types are static and Serializable, so entries can be
 * passed whole through Java serialization.
 */
package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

public class LifeListParseBean extends BaseBean{


	private static final long serialVersionUID = 1L;

	public static class LifeListItem implements Serializable{
		private static final long serialVersionUID = 7240606431183581329L;
		
		public int rid;
		public String rstyle;
		public String rtext;
		public int rstatus;
		public String rtime;
		public String rtid;
		public ArrayList<LifeListItemImage> list;
		public int rtype;

	}
	
	public static class VideoInfo implements Serializable{

		private static final long serialVersionUID = 1L;
		
		public String data;
		public String thum;
		public String length;
		public String size;
		public String status;
		/**
		 * Starts as an empty string rather than null, unlike the other VideoInfo fields.
		 */
		public String original_definition = "";
	}
	
    public static class LifeListItemImage implements Serializable{
        private static final long serialVersionUID = 3509122350960248858L;

        public int type;
        public String id;
        public String timeadd;
        public String data;
        public String unique_id;
        public int height;
        public int width;
        public String thum;
        public int typetext;
        
        public VideoInfo vinfo;
    }

	public ArrayList<LifeListItem> list;
	


}
