/*
 * Holds a MAC filter's settings, with the addresses kept as a Gson JsonArray. getMACAddr turns
 * that array into a list of MAC strings by running each element through org.json. The returned
 * list is the bean's own MACAddr field, which is rebuilt on every call.
 */
package com.huawei.atp.bean;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MacfilterBean extends Bean {

	public String ID;
	public int MacFilterPolicy;
	public boolean MACAddressControlEnabled;
	/**
	 * Reused as the output buffer of getMACAddr, so any contents added elsewhere are discarded on
	 * the next call.
	 */
	public ArrayList<String> MACAddr = new ArrayList<String>();
	public JsonArray MACAddresses;
	public String FrequencyBand;

	public String getID() {
		return ID;
	}

	public int getMacFilterPolicy() {
		return MacFilterPolicy;
	}

	public boolean isMACAddressControlEnabled() {
		return MACAddressControlEnabled;
	}

	public JsonArray getMACAddresses() {
		return MACAddresses;
	}

	/**
	 * MACAddresses must be non-null, or size() throws. For each element, the JSON text is parsed
	 * and its "MACAddress" string is appended.
	 */
	public ArrayList<String> getMACAddr() {

		// Clearing first keeps repeated calls from adding the same addresses twice.
		MACAddr.clear();

		String jString;
		String mac;
		JsonElement jElement;
		int l = MACAddresses.size();
		for (int i = 0; i < l; i++) {

			jElement = MACAddresses.get(i);

			// Converting to text and reparsing moves the element from Gson's tree into an org.json
			// JSONObject, from which the key is read.
			jString = jElement.toString();
			try {
				JSONObject jObj = new JSONObject(jString);

				mac = jObj.getString("MACAddress");
				MACAddr.add(mac);
			} catch (JSONException e) {
				// An element that is not an object, or has no "MACAddress" key, is skipped, so the
				// list can be shorter than the array.
				e.printStackTrace();
			}
		}
		return MACAddr;
	}
}
