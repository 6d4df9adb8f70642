package com.dravevo.redcore.entity;

/**
 * Answer of the last-version query. Nothing in the app reads its contents yet.
 */
public class Update {
}
