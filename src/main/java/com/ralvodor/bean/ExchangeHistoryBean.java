/*
 * Maps an exchange history response: a count, a reward value and a list of exchange log entries,
 * each with id, creation time, name, cost, benefit and image.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.List;

/**
 * 兑换历史实体
 */
public class ExchangeHistoryBean extends BaseBean {
	public int count;
	public int reward;
	public List<ExchangeInfo> logs;
	
	/**
	 * Declared as an inner, non-static class, so each instance is tied to an enclosing
	 * ExchangeHistoryBean.
	 */
	public class ExchangeInfo{
		public int id;
		public long createTime;
		public String name;
		public int cost;
		public int benifit;
		public String image;
		
		@Override
		public String toString() {
			return "ExchangeInfo{" +
					"id=" + id +
					", createTime=" + createTime +
					", name='" + name + '\'' +
					", cost=" + cost +
					", benifit=" + benifit +
					", image='" + image + '\'' +
					'}';
		}
	}
	@Override
	public String toString() {
		return "ExchangeHistoryBean{" +
				"count=" + count +
				", reward=" + reward +
				", logs=" + logs +
				'}';
	}
}
