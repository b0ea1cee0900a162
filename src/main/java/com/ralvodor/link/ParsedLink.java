/*
 * Splits a link into scheme, target and params using the same three forms as LinkRouter.routeLink,
 * and toUrl joins them back in the '?' query form. Empty links, or links without "://", give an
 * object holding only an empty params map.
 */
package com.ralvodor.link;

import com.ralvodor.util.ClickUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 拆分出link的方案、目标，参数；可以还原
 */
public class ParsedLink {
	public String scheme;
	public String target;
	public Map<String, String> params;

	private ParsedLink() {
	}

	public ParsedLink setScheme(String scheme) {
		this.scheme = scheme;
		return this;
	}

	public ParsedLink setTarget(String target) {
		this.target = target;
		return this;
	}

	public ParsedLink setParams(Map<String, String> params) {
		this.params = params;
		return this;
	}

	public static ParsedLink parse(String link) {
		ParsedLink parsedLink;
		if (ClickUtil.isEmpty(link) || !link.contains("://")) {
			// 内链无效
			parsedLink = new ParsedLink().setParams(new HashMap<String, String>());
		} else {
			String scheme = link.substring(0, link.indexOf("://") + 3);

			HashMap<String, String> params = new HashMap<String, String>();
			String target;
			if (link.contains("?")) {
				// The -1 limit keeps the empty query after a trailing '?', so strs[1] always
				// exists.
				String[] strs = link.split("\\?", -1);
				target = strs[0].substring(scheme.length());
				for (String param : strs[1].split("&")) {
					String[] pair = param.split("=");
					if (pair.length > 1)
						params.put(pair[0], pair[1]);
				}
			} else if (link.contains("=")) {
				for (String param : link.substring(scheme.length()).split("&")) { // 去掉scheme
					String[] pairs = param.split("=");
					if (pairs.length > 1)
						params.put(pairs[0], pairs[1]);
				}
				// In this form, the type param stays in params, and a link without type gives a
				// null target.
				target = params.get("type");
			} else {
				target = link.substring(scheme.length());
			}

			parsedLink = new ParsedLink().setScheme(scheme).setTarget(target).setParams(params);
		}
		return parsedLink;
	}

	public String toUrl() {
		StringBuilder sb = new StringBuilder();
		// scheme already ends in "://"; params come out in
		// HashMap order, not input order.
		sb.append(scheme).append(target);
		if (!ClickUtil.isEmpty(params)) {
			// The counter marks the first entry, which gets '?'; the later entries get '&'.
			int i = 0;
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append(i == 0 ? "?" : "&");
				sb.append(entry.getKey()).append("=").append(entry.getValue());
				i++;
			}
		}
		return sb.toString();
	}
}
