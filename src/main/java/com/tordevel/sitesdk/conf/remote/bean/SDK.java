/*
 * Carries the parsed config arguments in document order; SdkConfigUpdateUtil fills the list and
 * SDKUtil reads it by name.
 */
package com.tordevel.sitesdk.conf.remote.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 远程配置: the arguments of the server's config XML, e.g.
 * <sdk><argument name="imei" required="false"/><argument name="maxday" value="3"/></sdk>
 */
public class SDK {
	public List<Argument> arguments = new ArrayList<Argument>();
}
