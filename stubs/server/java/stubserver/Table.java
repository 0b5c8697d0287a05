// Stand-in for the app's backend (part of the small replacement server in stubs/server):
// one in-memory table of the store.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

/**
 * Rows of text columns with an auto-increment "id" column. Rows are live: a route updates a row
 * by putting into the map that insert/find/where returned. Lists returned are copies, so a route
 * may remove rows while walking one.
 */
public final class Table {

	public final String name;
	private final List<LinkedHashMap<String, String>> rows = new ArrayList<>();
	private AtomicLong lastId = new AtomicLong();

	Table(String name) {
		this.name = name;
	}

	/**
	 * Stores a copy of row with "id" as its first column and returns the stored row. A row
	 * without an "id" (or with an empty one) gets the next number; a numeric id given by the
	 * caller (seed data) is kept and moves the counter past it.
	 */
	public synchronized LinkedHashMap<String, String> insert(Map<String, String> row) {
		String id = row.get("id");
		if (id == null || id.isEmpty()) {
			id = String.valueOf(lastId.incrementAndGet());
		} else {
			try {
				lastId.accumulateAndGet(Long.parseLong(id), Math::max);
			} catch (NumberFormatException e) {
				// a non-numeric id leaves the counter alone
			}
		}
		LinkedHashMap<String, String> stored = new LinkedHashMap<>();
		stored.put("id", id);
		for (Map.Entry<String, String> e : row.entrySet()) {
			if (!e.getKey().equals("id"))
				stored.put(e.getKey(), e.getValue());
		}
		rows.add(stored);
		return stored;
	}

	/** Numbers this table's new rows from the other table's counter, so an id names a row of one of them only. */
	void shareIds(Table other) {
		lastId = other.lastId;
	}

	/** The first row whose column col equals value, or null. */
	public synchronized LinkedHashMap<String, String> find(String col, String value) {
		for (LinkedHashMap<String, String> r : rows) {
			if (value != null && value.equals(r.get(col)))
				return r;
		}
		return null;
	}

	/** All rows, in insertion order. */
	public synchronized List<LinkedHashMap<String, String>> all() {
		return new ArrayList<>(rows);
	}

	/** The rows that match, in insertion order. */
	public synchronized List<LinkedHashMap<String, String>> where(Predicate<Map<String, String>> p) {
		List<LinkedHashMap<String, String>> out = new ArrayList<>();
		for (LinkedHashMap<String, String> r : rows) {
			if (p.test(r))
				out.add(r);
		}
		return out;
	}

	/** Removes this row (the map insert/find/where returned); false when it was not there. */
	public synchronized boolean remove(Map<String, String> row) {
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i) == row) {
				rows.remove(i);
				return true;
			}
		}
		return false;
	}

	/** Removes every matching row and returns how many went. */
	public synchronized int removeWhere(Predicate<Map<String, String>> p) {
		int before = rows.size();
		rows.removeIf(p);
		return before - rows.size();
	}

	/** Number of rows. */
	public synchronized int size() {
		return rows.size();
	}
}
