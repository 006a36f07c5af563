/*
 * Tracks which web origins are accepted or blocked, while the lists themselves live in the
 * SettingsManager singleton. Adding or blocking an origin places it in a pending queue while the
 * registered callback decides. The two lookups spin until no decision for that origin is in
 * progress, so a check made mid-decision sees the outcome. With no callback set, nothing can be
 * added or blocked.
 */
package com.zebra.ds.webdriver.core.driver;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AcceptedHosts {
	private static final Logger log = LoggerFactory.getLogger(AcceptedHosts.class);

	AcceptHostCallback listener = null;
	String filename;
	/**
	 * The same origin can appear more than once when decisions overlap; each add is paired with
	 * one remove, so the origin stays pending until every decision on it ends.
	 */
	ConcurrentLinkedQueue<String> pendingHosts = new ConcurrentLinkedQueue<String>();

	public boolean hasAccess(String origin) {
		waitForPending(origin);
		return SettingsManager.getInstance().containsHost(origin);
	}

	public boolean isBlocked(String origin) {
		waitForPending(origin);
		return SettingsManager.getInstance().containsBlockedHost(origin);
	}

	public boolean addHost(String origin) {
		// The origin is marked pending before the callback runs, so hasAccess and isBlocked for it
		// wait for the answer instead of reading the list too early.
		pendingHosts.add(origin);
		if (listener == null) {
			pendingHosts.remove(origin);
			return false;
		}
		// The callback runs on the caller's thread, and the origin stays pending for the whole
		// call.
		boolean shouldAdd = listener.addHost(origin);
		if (shouldAdd) {
			log.info("Added " + origin + " to accepted hosts list");
			SettingsManager settings = SettingsManager.getInstance();
			settings.addHost(origin);
		} else
			log.info("Host " + origin + " not added");
		pendingHosts.remove(origin);
		return shouldAdd;
	}

	public AcceptedHosts() {
		
	}

	public void setAcceptHostCallback(AcceptHostCallback listener) {
		this.listener = listener;
	}

	/**
	 * Asks the callback whether the host should be added to the blocked hosts
	 * list. If it agrees, the host is added to the list.
	 * 
	 * @return True if we added the host to the list, false otherwise.
	 */
	public boolean blockHost(String origin) {
		pendingHosts.add(origin);
		if (listener == null) {
			pendingHosts.remove(origin);
			return false;
		}
		boolean shouldAdd = listener.blockHost(origin);
		if (shouldAdd) {
			log.info("Added host " + origin + " to blocked hosts list");
			SettingsManager settings = SettingsManager.getInstance();
			settings.addBlockedHost(origin);
		}
		pendingHosts.remove(origin);
		return shouldAdd;
	}
	
	public boolean isPending(String origin) {
		return pendingHosts.contains(origin);
	}
	
	private void waitForPending(String origin){
		// Polls every 50 ms with no time limit; an interrupt is printed and polling goes on, with
		// the thread's interrupt status cleared by sleep.
		while(isPending(origin)){
			log.debug(origin+" is pending...");
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
