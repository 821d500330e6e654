/*
 * Carries one rival-search result (id, photo, alias, level, manifesto) together with status and
 * result strings, and is Serializable so it can go through Java serialization as a unit.
 */
package com.jalvonex.quickwork.bean;

import java.io.Serializable;

/**
 * Fields are public and also wrapped by getters and setters, so direct field access and accessor
 * calls read and write the same values, with no checks on either path.
 */
public class SearchRivalBean implements Serializable {

	public String P_Id;
	public String P_photo;
	public String P_alias;
	public String P_level;
	public String P_manifesto;
	public String status;
	public String result;

	public String getP_Id() {
		return P_Id;
	}

	public void setP_Id(String p_Id) {
		P_Id = p_Id;
	}

	public String getP_photo() {
		return P_photo;
	}

	public void setP_photo(String p_photo) {
		P_photo = p_photo;
	}

	public String getP_alias() {
		return P_alias;
	}

	public void setP_alias(String p_alias) {
		P_alias = p_alias;
	}

	public String getP_level() {
		return P_level;
	}

	public void setP_level(String p_level) {
		P_level = p_level;
	}

	public String getP_manifesto() {
		return P_manifesto;
	}

	public void setP_manifesto(String p_manifesto) {
		P_manifesto = p_manifesto;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

}
