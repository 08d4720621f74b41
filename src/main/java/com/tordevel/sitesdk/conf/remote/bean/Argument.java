/*
 * Holds one parsed config argument; value stays null when the tag has no value attribute.
 */
package com.tordevel.sitesdk.conf.remote.bean;

/**
 * 远程配置的一个参数: <argument name="..." value="..." required="true|false"/>
 */
public class Argument {
	public String name;
	public String value;
	public boolean isRequired = true;
}
