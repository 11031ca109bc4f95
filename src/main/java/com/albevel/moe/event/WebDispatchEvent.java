/*
 * Wraps one JSONObject of parameters, which the constructor stores in a public mutable field.
 */
package com.albevel.moe.event;

import org.json.JSONObject;

public class WebDispatchEvent {

	public WebDispatchEvent(JSONObject paramsJson) {
		this.paramsJson = paramsJson;
	}

	public JSONObject paramsJson;
	
}
