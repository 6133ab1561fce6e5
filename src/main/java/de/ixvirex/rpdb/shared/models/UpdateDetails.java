package de.ixvirex.rpdb.shared.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The created, updated and deleted data of an update.
 *
 * @param <T> The model of the data
 */
public class UpdateDetails<T> {

	/**
	 * The lists start empty, so hasChanges can call isEmpty; assigning null to any of them makes
	 * it throw.
	 */
	public List<T> created = new ArrayList<>();
	public List<T> updated = new ArrayList<>();
	public List<Long> deleted = new ArrayList<>();

	/**
	 * @return true, if anything was created, updated or deleted
	 */
	public final boolean hasChanges() {
		return !created.isEmpty() || !updated.isEmpty() || !deleted.isEmpty();
	}
}
