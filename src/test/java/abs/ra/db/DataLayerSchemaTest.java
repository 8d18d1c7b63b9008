package abs.ra.db;

import static org.junit.Assert.assertEquals;

import abs.ra.RouteAssistantApp;
import abs.ra.dao.ConfigurationDTO;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.field.DatabaseField;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.*;
import java.time.LocalDateTime;
import java.util.*;

/**
 * J14: on the database DatabaseHelper creates, holding one row per table, every public method of
 * every DB manager, called with plain arguments, finds the tables and columns its SQL and its built
 * queries name.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerSchemaTest {

	/** "no such table/column" faults of the given SQL itself, whatever the schema: "Manager.method" -> why. None. */
	private static final Map<String, String> GIVEN_SQL_FAULTS = Map.of();

	/** One stored row per table, by DTO class: numbers 1, texts "1", foreign rows id 1. */
	private final Map<Object, Object> rows = new LinkedHashMap<>();
	private final Map<Object, Dao<Object, ?>> daos = new LinkedHashMap<>();
	/** The plain number and boolean of the current pass: 1/false, 0/true, -1/true ("none"). */
	private long number = 1;
	private boolean flag;

	private final Map<Field, Object> appState = new HashMap<>();

	/** The app's state is static: what this test sets must not reach the tests after it. */
	@After
	public void restoreAppState() throws IllegalAccessException {
		for (Map.Entry<Field, Object> field : appState.entrySet()) field.getKey().set(null, field.getValue());
		RouteAssistantApp.setModules(Set.of());
	}

	@Test
	public void everyManagerMethodFindsItsTablesAndColumns() throws Exception {
		RuntimeEnvironment.getApplication();
		DatabaseHelper helper = DatabaseHelper.getInstance();
		List<Object> managers = new ArrayList<>();
		for (Method getter : DatabaseHelper.class.getMethods()) {
			if (getter.getParameterCount() == 0 && Dao.class.isAssignableFrom(getter.getReturnType())) {
				managers.add(getter.invoke(helper));
			}
		}
		// a row in every table; and the managers that no getter hands out (DeliveryFrequencyDBManager...)
		Field tables = DatabaseHelper.class.getDeclaredField("TABLES");
		tables.setAccessible(true);
		for (Class<?> table : (Class<?>[]) tables.get(null)) {
			@SuppressWarnings("unchecked")
			Dao<Object, ?> dao = (Dao<Object, ?>) (Dao<?, ?>) DaoManager.createDao(helper.getConnectionSource(), table);
			if (dao.getClass().getPackage() == DatabaseHelper.class.getPackage() && !managers.contains(dao)) {
				managers.add(dao);
			}
			daos.put(table, dao);
			rows.put(table, row(table, false));
		}
		for (Field field : RouteAssistantApp.class.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
				field.setAccessible(true);
				appState.put(field, field.get(null));
			}
		}
		// the app's current route, stop, customer, ... are the stored rows
		for (Method setter : RouteAssistantApp.class.getMethods()) {
			if (setter.getName().startsWith("setCurrent") && setter.getParameterCount() == 1) {
				setter.invoke(null, plain(setter.getParameterTypes()[0]));
			}
		}
		Set<String> found = new LinkedHashSet<>();
		for (long pass : new long[] { 1, 0, -1 }) {
			number = pass;
			flag = pass != 1;
			if (pass == 0) { // the other branches of the SQL: off-cycle, the modules, admin-number sort
				RouteAssistantApp.setOffCycleMode(true);
				RouteAssistantApp.setModules(Set.of("AUSCUSTOM", "MERCHANDISEBUYOUTCHARGE", "RASHOWDEPARTMENT"));
				rows.put("sort", new ConfigurationDTO(1, "RAWEARERSORTORDER", "2"));
				daos.put("sort", daos.get(ConfigurationDTO.class));
			}
			for (Object manager : managers) {
				for (Method method : manager.getClass().getDeclaredMethods()) {
					if (!Modifier.isPublic(method.getModifiers()) || method.isSynthetic()) continue;
					String name = manager.getClass().getSimpleName() + "." + method.getName();
					for (Map.Entry<Object, Object> row : rows.entrySet()) { // again: calls before may delete
						daos.get(row.getKey()).createOrUpdate(row.getValue());
					}
					ShadowLog.clear();
					List<Throwable> thrown = new ArrayList<>();
					try {
						Object[] args = new Object[method.getParameterCount()];
						for (int i = 0; i < args.length; i++) args[i] = plain(method.getGenericParameterTypes()[i]);
						method.invoke(Modifier.isStatic(method.getModifiers()) ? null : manager, args);
					} catch (Throwable t) { // NPEs and the like on plain arguments are not looked for here
						thrown.add(t);
					}
					for (ShadowLog.LogItem item : ShadowLog.getLogs()) thrown.add(new Throwable(item.msg, item.throwable));
					for (Throwable t : thrown) {
						for (; t != null; t = t.getCause() == t ? null : t.getCause()) {
							String message = String.valueOf(t.getMessage());
							if ((message.contains("no such table") || message.contains("no such column")
									// ORMLite's, for built queries; '1' is this test's own argument where a column name is asked
									|| message.contains("Unknown column-name") && !message.contains("column-name '1'")
									|| message.contains("Unknown field '"))
									&& !GIVEN_SQL_FAULTS.containsKey(name)) {
								found.add(name + "(" + number + "): " + message);
							}
						}
					}
				}
			}
		}
		assertEquals("", String.join("\n", found));
	}

	/** A row with every column set; or, as a foreign reference, one with only its id (1) set. */
	private Object row(Class<?> type, boolean idOnly) throws ReflectiveOperationException {
		Object row = newInstance(type);
		for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				DatabaseField column = field.getAnnotation(DatabaseField.class);
				if (column == null || (idOnly ? !column.id() && !column.generatedId() : column.generatedId())) continue;
				field.setAccessible(true);
				// a server version in the form that Utils parses
				field.set(row, column.foreign() ? row(field.getType(), true)
						: field.getName().toLowerCase().contains("version") && field.getType() == String.class
						? "9.09.03" : plain(field.getType()));
			}
		}
		return row;
	}

	private static Object newInstance(Class<?> type) throws ReflectiveOperationException {
		Constructor<?> constructor = type.getDeclaredConstructor(); // the no-arg one
		constructor.setAccessible(true);
		return constructor.newInstance();
	}

	/** The number, "1", the flag, now, one-element lists and arrays; a DTO: its stored row; else null. */
	private Object plain(Type type) {
		Class<?> c = type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType()
				: type instanceof Class ? (Class<?>) type : Object.class;
		if (c == long.class || c == Long.class || c == Object.class) return number;
		if (c == int.class || c == Integer.class) return (int) number;
		if (c == double.class || c == Double.class) return (double) number;
		if (c == float.class || c == Float.class) return (float) number;
		if (c == boolean.class || c == Boolean.class) return flag;
		if (c == String.class) return "1";
		if (c == LocalDateTime.class) return LocalDateTime.now();
		if (c.isEnum()) return c.getEnumConstants()[0];
		if (c.isArray()) {
			Object array = Array.newInstance(c.getComponentType(), 1);
			Object element = plain(c.getComponentType());
			if (element != null) Array.set(array, 0, element);
			return array;
		}
		if (c.isAssignableFrom(ArrayList.class) || c.isAssignableFrom(HashSet.class)) {
			Collection<Object> collection = c.isAssignableFrom(ArrayList.class) ? new ArrayList<>() : new HashSet<>();
			Object element = type instanceof ParameterizedType
					? plain(((ParameterizedType) type).getActualTypeArguments()[0]) : null;
			if (element != null) collection.add(element);
			return collection;
		}
		if (rows.containsKey(c)) return rows.get(c);
		try { // a value holder of the app's
			return c.getName().startsWith("abs.ra.") ? newInstance(c) : null;
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}
}
