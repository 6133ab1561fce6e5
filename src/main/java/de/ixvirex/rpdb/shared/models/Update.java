/*
 * Holds a versioned update with entry and attribute change sets. The date arrives as text,
 * parseVersionDate turns it into versionDate, and summarize renders one line, using the raw text
 * if parsing has not run.
 */
package de.ixvirex.rpdb.shared.models;

import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;

public class Update {
	public Long version;
	private String versionDateString;
	public transient LocalDateTime versionDate;

	public UpdateDetails<Entry> entry;
	public UpdateDetails<Attribute> attribute;

	/**
	 * A successful parse clears the string, so later calls do nothing; a failed parse throws and
	 * leaves the string set.
	 */
	public final void parseVersionDate() throws DateTimeParseException {
		if (versionDateString != null) {
			versionDate = LocalDateTime.parse(versionDateString, Entry.FORMATTER);
			versionDateString = null;
		}
	}

	public final boolean hasChanges() {
		return (entry != null && entry.hasChanges()) || (attribute != null && attribute.hasChanges());
	}

	public final String summarize() {
		String res = "";

		// Without a version the summary is empty, even when change sets exist.
		if (version != null) {
			res += "[Version " + version + " from "
					+ (versionDate == null ? versionDateString : versionDate.format(Entry.FORMATTER_PRETTY)) + "] ";
			res += (entry != null && entry.hasChanges()
					? "Entries: " + entry.deleted.size() + " deleted | " + entry.updated.size() + " updated | "
							+ entry.created.size() + " created  "
					: "");
			res += (attribute != null && attribute.hasChanges()
					? "Attributes: " + attribute.deleted.size() + " deleted | " + attribute.updated.size()
							+ " updated | " + attribute.created.size() + " created"
					: "");
		}

		return res;
	}

}
