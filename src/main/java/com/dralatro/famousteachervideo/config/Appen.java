package com.dralatro.famousteachervideo.config;

import android.database.Cursor;

import com.dralatro.famousteachervideo.helper.PinyinComparator;

import java.util.ArrayList;
import java.util.HashMap;

public class Appen {
	static HashMap<Integer, String> GRADE_MAP;
	static PinyinComparator comparator = new PinyinComparator();

	/**
	 * Lazily creates the shared map; synchronized so two threads cannot each create one.
	 */
	public static synchronized HashMap<Integer, String> getGreadMap() {
		if (GRADE_MAP == null) {
			GRADE_MAP = new HashMap<Integer, String>();
		}
		return GRADE_MAP;
	}

	/**
	 * The cursor is ignored; this only clears the map and throws if getGreadMap has not run yet.
	 */
	public static void resetGradeMap(Cursor cursor) {
		GRADE_MAP.clear();
	}

	/**
	 * Sorts in place with a selection-style swap pass and returns the same list; every element
	 * must be a String or the cast throws. Null input is returned as null.
	 */
	public static ArrayList<Object> sortOrder(ArrayList<Object> objects) {
		if (objects != null) {
			for (int i = 0; i < objects.size() - 1; i++) {
				for (int j = i + 1; j < objects.size(); j++) {
					if (isBigger((String) objects.get(i),
							(String) objects.get(j))) {
						Object object = objects.get(j);
						objects.set(j, objects.get(i));
						objects.set(i, object);
					}
				}
			}
		}
		return objects;
	}

	/**
	 * True when the comparator places object1 before object2. sortOrder swaps such pairs, so the
	 * list ends in the reverse of the comparator's order, which is the table's order (语文 first).
	 */
	public static boolean isBigger(String object1, String object2) {
		return comparator.compare(object1, object2) < 0;
	}
}
