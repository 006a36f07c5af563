package com.zebra.ds.communication;

/**
 * Identifies only networked services
 */
public interface NetworkService extends ConnectionService{}
