/*
 * Exercises two managers reached through the shared DatabaseHelper. The first test matches id
 * codes against range rules in format 2 and format 4, checking both bounds and the code's length.
 * The second test stores three routes, deletes those selected by an SQL clause, and expects their
 * route numbers back.
 */
package abs.ra.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import abs.ra.dao.RouteDTO;
import abs.ra.dao.UniqueIdConfigurationDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RangeRuleAndRouteCleanupTest {

	/**
	 * The rule's length is taken from the minimum bound, so "A500" against "A0000" differs in
	 * length and is expected not to match.
	 */
	private static UniqueIdConfigurationDTO rule(int format, String min, String max) {
		UniqueIdConfigurationDTO rule = new UniqueIdConfigurationDTO();
		rule.setIdcodeformat(format);
		rule.setLength(min.length());
		rule.setMinRange(min);
		rule.setMaxRange(max);
		return rule;
	}

	@Test
	public void hexAndTextRangeRulesCompareTheCodeWithBothBounds() {
		UniqueIdConfigurationDBManager manager = DatabaseHelper.getInstance().getUniqueIdConfigDBManager();
		// "00c3" lies between 00a0 and 00FF, "0100" is above the maximum, and "00g1" holds a
		// non-hex digit. The bounds mix lower and upper case.
		UniqueIdConfigurationDTO hex = rule(2, "00a0", "00FF");
		assertTrue(manager.doesMatchConfiguration(hex, "00c3"));
		assertFalse(manager.doesMatchConfiguration(hex, "0100"));
		assertFalse(manager.doesMatchConfiguration(hex, "00g1"));
		// "A5000" lies within the bounds, "B0000" is above them, and "A500" is one character
		// short.
		UniqueIdConfigurationDTO text = rule(4, "A0000", "A9999");
		assertTrue(manager.doesMatchConfiguration(text, "A5000"));
		assertFalse(manager.doesMatchConfiguration(text, "B0000"));
		assertFalse(manager.doesMatchConfiguration(text, "A500"));
	}

	private static void storeRoute(long id, long originalRouteID, String routeNumber) {
		// The clause in the test selects routes by their original route id.
		RouteDTO route = new RouteDTO(id);
		route.setOriginalRouteID(originalRouteID);
		route.setRouteNumber(routeNumber);
		DatabaseHelper.getInstance().getRouteDbMgr().createOrUpdate(route);
	}

	@Test
	public void settledRoutesOfTheClauseAreDeletedAndTheirNumbersReturned() {
		storeRoute(1, 101, "R-101");
		storeRoute(2, 102, "R-102");
		storeRoute(3, 103, "R-103");
		RouteDBManager routes = DatabaseHelper.getInstance().getRouteDbMgr();

		// The clause is given with its leading AND. The numbers of the deleted routes are expected
		// joined by ", ", and route 3 is left alone.
		assertEquals("R-101, R-102", routes.retrieveAndDeleteRouteControlAlreadySettled("AND originalrouteid in (101, 102)"));
		assertNull(routes.queryForId(1L));
		assertNull(routes.queryForId(2L));
		assertEquals("R-103", routes.queryForId(3L).getRouteNumber());
	}
}
