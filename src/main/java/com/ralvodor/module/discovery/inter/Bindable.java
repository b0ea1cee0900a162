package com.ralvodor.module.discovery.inter;

/**
 * A view that inflates itself, finds its children and shows one Bean: setData keeps the bean and
 * binds it.
 */
public interface Bindable<Bean>{

	public abstract void initView();

	public abstract void findViews();

	public abstract void bindData();

	public abstract void setData(Bean bean);
}
