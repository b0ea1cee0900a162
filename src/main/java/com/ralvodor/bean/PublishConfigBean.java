/*
 * Maps string keys to PublishConfig entries, each holding an entrance config and a list of
 * notify-layer configs.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.List;
import java.util.Map;

public class PublishConfigBean extends BaseBean {

	public Map<String, PublishConfig> data;

	public static class PublishConfig {

		public EntranceConfig entrance;

		public List<NotifyLayerConfig> notifyLayer;

		public static class EntranceConfig {
			public PlusLive plusLive;

			public static class PlusLive {
				/**
				 * The field initializers keep display false and liveSDK "1" until something
				 * assigns other values.
				 */
				public boolean display = false;
				public String liveSDK = "1";
			}
		}

	}

}
