package com.dorvinix.printerlib;

/**
 * Stand-in for the maker's printer library (served by no registry): the ways to reach a printer.
 */
public class VAR {
	public enum TransType {
		TRANS_WIFI, TRANS_USB, TRANS_BT
	}
}
