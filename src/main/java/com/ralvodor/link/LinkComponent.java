/*
 * Abstract holder that calls its three factory methods once, from this constructor, and keeps the
 * resolver, handler and fallback that LinkRouter.Builder reads.
 */
package com.ralvodor.link;

import com.ralvodor.link.callback.FallbackHandler;
import com.ralvodor.link.callback.LinkHandler;
import com.ralvodor.link.callback.LinkResolver;

public abstract class LinkComponent {

	LinkResolver resolver;
	LinkHandler builder;
	FallbackHandler link;

	protected abstract LinkResolver createResolver();

	protected abstract LinkHandler createBuilder();

	protected abstract FallbackHandler createLink();

	public LinkComponent() {
		resolver = createResolver();
		builder = createBuilder();
		link = createLink();
	}

}
