/*
 * Mutable holder for four string settings, each null until its setter runs; the setters accept any
 * value, null included, and the getters return it unchanged.
 */
package com.fenvitra.paysdk.dj;

public class DJSDKInitInfo {
	private String m_szCPID = null;
	private String m_szGameID = null;
	private String m_szApikey = null;
	private String m_szServerID = null;
	
	public void setCPID(String szCPID) {
		m_szCPID = szCPID;
	}
	
	public void setGameID(String szGameID) {
		m_szGameID = szGameID;
	}
	
	public void setApikey(String szApikey) {
		m_szApikey = szApikey;
	}
	
	public void setServerID(String szServerID) {
		m_szServerID = szServerID;
	}
	
	public String getCPID() {
		return m_szCPID;
	}
	
	public String getGameID() {
		return m_szGameID;
	}
	
	public String getApikey() {
		return m_szApikey;
	}
	
	public String getServerID() {
		return m_szServerID;
	}
}
