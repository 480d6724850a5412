/*
 * Looks up a T by string id; may throw SQLException.
 */
package fr.evtara.journal.library.operation;

import java.sql.SQLException;

public interface Queryable<T> {
	T queryForId(String string) throws SQLException;
}
