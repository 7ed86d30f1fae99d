/*
 * Holds the single CACStarRepository, created at class load, that all actions and login modules
 * share.
 */
package com.velredor.xcp.cacstar.authplugin;

public class CACStarRepositoryImpl {
	private static final CACStarRepository repository = new CACStarRepository();
	public static CACStarRepository getRepository() {
		return repository;
	}
}
