package com.ralvodor.module.discovery.inter;

/**
 * Callbacks for one load of a Bean. onLoadSuccess receives the loaded bean.
 */
public interface Bindable<Bean>{

	public abstract void onLoadStart();

	public abstract void onLoadSuccess(Bean bean);

	public abstract void onLoadError();

	public abstract void onLoadComplete();
}
