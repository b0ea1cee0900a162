/*
 * Builds app-internal links as strings that start with LinkRouter.SCHEME_APP. Builder collects a
 * function name, a split style and key/value params, and build() joins them into a Link that only
 * carries the resulting URL. fromPostTemplate turns a post-template query into a builder for the
 * SOCIAL function. The strings build() makes are in the forms LinkRouter.routeLink splits back
 * into a method and params.
 */
package com.ralvodor.link;

import android.text.TextUtils;

import com.ralvodor.util.AppLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * 统一的内链跳转
 */
public class Link {

	private String url;

	public Link(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public static Builder of(String path) {
		return new Builder().setFunction(path);
	}

	/**
	 * Returns a builder with no function unless url equals POST_TEMPLATE_URL, so callers check
	 * hasParams() before build(), which rejects an empty function. A later post_id= or plate_id=
	 * piece overrides an earlier one, and both must be non-empty: post_id=12&plate_id=3 gives
	 * id=12___3.
	 */
	public static Builder fromPostTemplate(String query, String url) {
		Builder builder = new Link.Builder(); // a empty builder
		if (url == null || !url.equals(LinkParams.POST_TEMPLATE_URL))
			return builder; // not our requirement.
		String postId = null;
		String plateId = null;
		builder.setFunction(LinkParams.SOCIAL);
		String[] params = query.split("&");
		for (String s : params) {
			if (s.startsWith("post_id=")) {
				postId = s.replace("post_id=", "");
			} else if (s.startsWith("plate_id=")) {
				plateId = s.replace("plate_id=", "");
			}
		}
		if (!TextUtils.isEmpty(postId) && !TextUtils.isEmpty(plateId)) {
			builder.addParam(LinkParams.KEY_ID, postId + "___" + plateId);
		}
		return builder;
	}

	/**
	 * Builder for constructing function and params of link
	 */
	public static class Builder {

		/**
		 * The only values build() accepts for setSplitType.
		 */
		public static final int SPLIT_BY_TYPE = 1;
		public static final int SPLIT_BY_PATH = 2;

		String function;
		HashMap<String, String> params;
		int splitType = SPLIT_BY_TYPE;

		public Builder setSplitType(int splitType) {
			this.splitType = splitType;
			return this;
		}

		public Builder setFunction(String function) {
			this.function = function;
			return this;
		}

		/**
		 * The map is created on first use; a repeated key only logs a warning, and the new value
		 * replaces the old one.
		 */
		public Builder addParam(String key, String value) {
			if (params == null) {
				params = new HashMap<String, String>();
			}
			if (params.get(key) != null) {
				AppLogger.logWarn("Link", "this param has been exist, it will be overriden by a new value");
			}
			params.put(key, value);
			return this;
		}

		public boolean hasParams() {
			return params != null && !params.isEmpty();
		}

		/**
		 * Example: function social, SPLIT_BY_TYPE, param id=5 gives SCHEME_APP +
		 * "type=social&id=5&" and the last '&' is cut. With SPLIT_BY_PATH and no params, the cut
		 * character is the '?'.
		 */
		public Link build() {
			if (TextUtils.isEmpty(function)) {
				throw new IllegalArgumentException("Function can not been empty for a link");
			}
			if (splitType != SPLIT_BY_TYPE && splitType != SPLIT_BY_PATH) {
				throw new IllegalArgumentException("unsupport split type for a link");
			}
			StringBuilder sb = createBase();
			appendFunction(sb, function, splitType);
			appendParams(sb, params);
			return new Link(sb.substring(0, sb.length() - 1)); // trim last separator
		}

		private StringBuilder createBase() {
			StringBuilder sb = new StringBuilder();
			sb.append(LinkRouter.SCHEME_APP);
			return sb;
		}

		private StringBuilder appendFunction(StringBuilder sb, String function, int splitType) {
			if (splitType == SPLIT_BY_TYPE) {
				sb.append(LinkParams.KEY_TYPE).append("=").append(function).append(LinkParams.PARAM_SEPARATOR);
			}
			if (splitType == SPLIT_BY_PATH) {
				sb.append(function).append("?");
			}
			return sb;
		}

		private StringBuilder appendParams(StringBuilder sb, HashMap<String, String> params) {
			if (params != null && !params.isEmpty()) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					sb.append(entry.getKey()).append("=").append(entry.getValue()).append(LinkParams.PARAM_SEPARATOR);
				}
			}
			return sb;
		}
	}

}
