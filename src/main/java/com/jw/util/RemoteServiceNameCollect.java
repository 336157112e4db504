/*
 * Holds a shared constant string naming a remote service action.
 */
package com.jw.util;

public class RemoteServiceNameCollect {
	
	public static final String getAppUpdate="GETAPPUPDATE";
}
