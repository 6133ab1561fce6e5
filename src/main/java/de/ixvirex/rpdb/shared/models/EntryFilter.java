package de.ixvirex.rpdb.shared.models;

import java.util.List;

/**
 * Selects entries by their ids and their attribute; a field left null matches all.
 */
public class EntryFilter {

	/**
	 * A parameter value that matches any value
	 */
	public static final String PARAMETER_ANY = "#~ANY~#";

	/**
	 * The entry ids to match; null leaves the ids unrestricted.
	 */
	public List<Long> ids;

	/**
	 * The id of the attribute
	 */
	public Long attribute;
}
