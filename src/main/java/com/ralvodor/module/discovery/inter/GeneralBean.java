package com.ralvodor.module.discovery.inter;

/**
 * 通用的元数据bean
 */
public abstract class GeneralBean{
}
