package com.DortaVel.Notifications;

/**
 * Do not modify this file, is just used to import the correct permissions for GCM
 */
public final class Manifest
{
	/**
	 * Mirrors the shape of a generated Manifest class so the C2D_MESSAGE permission name resolves
	 * from this package.
	 */
	public static final class permission
	{
		public static final String C2D_MESSAGE="com.DortaVel.ScopaLaSfida.permission.C2D_MESSAGE";
	}

}
