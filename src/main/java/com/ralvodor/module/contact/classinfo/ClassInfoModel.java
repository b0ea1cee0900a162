package com.ralvodor.module.contact.classinfo;

/**
 * The default class info model: the class's address book is loaded by the contacts screen itself.
 */
public class ClassInfoModel implements ClassInfoContract.Model {
}
