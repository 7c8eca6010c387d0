/*
 * SyncDatabase declares no fields or methods.
 */
package com.lanrizo;

public class SyncDatabase {
	
}
