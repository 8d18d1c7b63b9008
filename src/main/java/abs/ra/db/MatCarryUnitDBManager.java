/*
 * Queries and updates the carry units of the route whose ID RouteAssistantApp currently holds. It
 * covers unconfirmed (status 0) units, a per-unit summary with item count and total mat weight,
 * lookup by primary or secondary ID code, clean (usage 1) units, and the activeLoading flag on
 * soil (usage 2) units. Calling updateAllMatCarryUnitsForCurrentRouteAsNotActiveLoading and then
 * updateMatCarryUnitsForSoilAsActiveLoading leaves one unit flagged, which
 * getActiveLoadingMatCarryUnit then returns.
 */
package abs.ra.db;

import abs.ra.R;
import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.ConfirmMatCarryUnit;
import abs.ra.dao.ContainerTypeDTO;
import abs.ra.dao.MatCarryUnitDTO;
import abs.ra.dao.MobileDeviceDataDTO;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.dao.RouteDTO;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MatCarryUnitDBManager extends RaBaseDaoImpl<MatCarryUnitDTO, Long> {

	private static final String TAG = MatCarryUnitDBManager.class.getName();

	public MatCarryUnitDBManager(Class<MatCarryUnitDTO> dataClass)
			throws SQLException {
		super(dataClass);
	}

	public MatCarryUnitDBManager(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, MatCarryUnitDTO.class);
	}

	public List<MatCarryUnitDTO> getAllNotConfirmedMatCarryUnitsForCurrentRoute() {
		try {
			return queryBuilder()
					.where()
						.eq("routeID", RouteAssistantApp.getCurrentRouteID())
						.and()
						.eq("status", 0)
					.query();
		} catch (Exception e) {
			RaLog.e(TAG, e);
			return new ArrayList<MatCarryUnitDTO>();
		}
	}
	
	/**
	 * Builds one summary per carry unit of the current route, joined to its container type. The
	 * outer joins keep units without content, for which count gives 0 and sum gives NULL. Rows are
	 * sorted by status, then by ID code.
	 */
	public List<ConfirmMatCarryUnit> getDetailedMatCarryUnitsForCurrentRoute() {
		List<ConfirmMatCarryUnit> result = new ArrayList<ConfirmMatCarryUnit>();

		StringBuilder query = 
				new StringBuilder("SELECT MCU.IDCODE,\n")
				.append("       CT.DESCRIPTION,\n")
				.append("       MCU.USAGE,\n")
				.append("       MCU.STATUS,\n")
				.append("       count(MCUC.ID),\n")
				.append("       sum(MID.WEIGHT) \n")
				.append("  FROM MATCARRYUNITDTO MCU\n")
				.append("       LEFT OUTER JOIN\n")
				.append("       MATCARRYUNITCONTENTDTO MCUC ON MCUC.MATCARRYUNITID = MCU.ID\n")
				.append("       LEFT OUTER JOIN\n") 
				.append("       MATIDDTO MID ON MCUC.MATID = MID.ID,\n")
				.append("       CONTAINERTYPEDTO CT\n")
				.append(" WHERE CT.ID = MCU.CONTAINERTYPEID AND \n")
				.append("       MCU.ROUTEID = ? \n")
				.append(" GROUP BY MCU.IDCODE,\n")
				.append("          MCU.CONTAINERTYPEID,\n")
				.append("          MCU.USAGE\n")
				.append(" ORDER BY MCU.STATUS ASC, MCU.IDCODE ASC");

		try {
			GenericRawResults<String[]> rawResults =
				queryRaw(query.toString(), String.valueOf(RouteAssistantApp.getCurrentRouteID()));
			List<String[]> resultArray = rawResults.getResults();

			for (String[] row : resultArray) {
				ConfirmMatCarryUnit carryUnit = new ConfirmMatCarryUnit();
				carryUnit.setIdCode(row[0]);
				carryUnit.setContainerTypeDesc(row[1]);
				// Usage 1 is shown with the clean text and any other usage with the soil text.
				carryUnit.setContainerUsage(RouteAssistantApp.getContext().getString(
						Integer.parseInt(row[2]) == 1 ? R.string.txtClean : R.string.txtSoil));
				carryUnit.setStatus(Integer.parseInt(row[3]));
				carryUnit.setNoOfItems(row[4] != null ? Integer.parseInt(row[4]) : 0);
				// An empty unit sums to NULL, which becomes 0 here; for example, mats weighing 1.5
				// and 2.0 give 3.5.
				carryUnit.setSumOfWeights(row[5] != null ? Double.parseDouble(row[5]) : 0);
				
				result.add(carryUnit);
			}
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}

		return result;
	}

	public MatCarryUnitDTO getMatCarryUnitByIDCodeForCurrentRoute(final String idCode) {
		MatCarryUnitDTO result = null;

		try {
			QueryBuilder<MatCarryUnitDTO, Long> queryBuilder = queryBuilder();
			// The OR clause and the route clause are joined by where.and(2) into (idCode = x OR
			// secondaryIdCode = x) AND routeID = current route, so a code matches either column.
			Where<MatCarryUnitDTO, Long> where = queryBuilder.where();
			where.eq("idCode", idCode).or().eq("secondaryIdCode", idCode);
			where.eq("routeID", RouteAssistantApp.getCurrentRouteID());
			where.and(2);

			result = queryBuilder.queryForFirst();
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}

		return result;
	}

	/**
	 * Returns the first soil unit on the current route flagged as active loading, or null when
	 * there is none or the query fails.
	 */
	public MatCarryUnitDTO getActiveLoadingMatCarryUnit() {
		try {
			return queryBuilder()
					.where()
						.eq("activeLoading", 1) // Active loading.
						.and()
						.eq("routeID", RouteAssistantApp.getCurrentRouteID())
						.and()
						.eq("usage", 2) // For soil MatCarryUnit.
					.queryForFirst();
		} catch (Exception e) {
			RaLog.e(TAG, e);
			return null;
		}
	}
	
	/**
	 * Clears activeLoading on every unit of the current route, whatever its usage.
	 */
	public void updateAllMatCarryUnitsForCurrentRouteAsNotActiveLoading() {
		try {
			StringBuilder sqlQuery =
				new StringBuilder("UPDATE MatCarryUnitDTO SET ")
					.append("activeLoading").append(" = ? ")
					.append("WHERE ").append("routeID").append(" = ?");
			
			updateRaw(sqlQuery.toString(), String.valueOf(0), 
					String.valueOf(RouteAssistantApp.getCurrentRouteID()));
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}
	}
	
	public List<MatCarryUnitDTO> getMatCarryUnitsForSoilForCurrentRoute() {
		try {
			return queryBuilder()
					.where()
						.eq("routeID", RouteAssistantApp.getCurrentRouteID())
						.and()
						.eq("usage", 2) // For soil MatCarryUnit.
					.query();
		} catch (Exception e) {
			RaLog.e(TAG, e);
			return new ArrayList<MatCarryUnitDTO>();
		}
	}
	
	/**
	 * Sets activeLoading to 1 on the given unit only if it belongs to the current route; the row's
	 * usage is not part of the condition.
	 */
	public void updateMatCarryUnitsForSoilAsActiveLoading(long matCarryUnitID) {
		try {
			StringBuilder sqlQuery =
				new StringBuilder("UPDATE MatCarryUnitDTO SET ")
					.append("activeLoading").append(" = ? ")
					.append("WHERE ").append("routeID").append(" = ? ")
					.append("AND id = ?");
			
			updateRaw(sqlQuery.toString(), String.valueOf(1), 
					String.valueOf(RouteAssistantApp.getCurrentRouteID()),
					String.valueOf(matCarryUnitID));
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}
	}

	
	/**
	 * Loads the clean (usage 1) units of the current route whose status is not 3, building each
	 * DTO by hand from the raw columns. Container type, device data and route are set as objects
	 * holding only an ID.
	 */
	public List<MatCarryUnitDTO> getAllCleanMatCarryUnits() {
		List<MatCarryUnitDTO> result = new ArrayList<MatCarryUnitDTO>();
		try {
			StringBuilder sqlQuery =
				new StringBuilder("SELECT mcu.id,\n")
					.append("       mcu.status,\n")
					.append("       mcu.activeLoading,\n")
					.append("       mcu.containerID,\n")
					.append("       mcu.containerTypeID,\n")
					.append("       mcu.idCode,\n")
					.append("       mcu.mobileDeviceData_id,\n")
					.append("       mcu.routeID,\n")
					.append("       mcu.secondaryIdCode,\n")
					.append("       mcu.usage\n")
					.append("  FROM MatCarryUnitDTO mcu\n")
					.append(" WHERE mcu.usage = ? AND \n")
					.append("       mcu.routeID = ? AND \n")
					.append("       mcu.status <> ?");

			GenericRawResults<String[]> rawResults =
				queryRaw(sqlQuery.toString(), String.valueOf(1), 
					String.valueOf(RouteAssistantApp.getCurrentRouteID()),
					String.valueOf(3));
			List<String[]> columnValues = rawResults.getResults();

			for (String[] row : columnValues) {
				MatCarryUnitDTO cleanMatCarryUnit = new MatCarryUnitDTO();
				// Every selected numeric column must be non-NULL. Parsing a NULL throws
				// NumberFormatException, which propagates to the caller because only SQLException
				// is caught here.
				cleanMatCarryUnit.setId(Long.parseLong(row[0]));
				cleanMatCarryUnit.setStatus(Integer.parseInt(row[1]));
				cleanMatCarryUnit.setActiveLoading(Integer.parseInt(row[2]));
				cleanMatCarryUnit.setContainerID(Long.parseLong(row[3]));
				cleanMatCarryUnit.setContainerTypeID(new ContainerTypeDTO(Long.parseLong(row[4])));
				cleanMatCarryUnit.setIdCode(row[5]);
				cleanMatCarryUnit.setMobileDeviceData(new MobileDeviceDataDTO(Long.parseLong(row[6])));
				cleanMatCarryUnit.setRouteDTO(new RouteDTO(Long.parseLong(row[7])));
				cleanMatCarryUnit.setSecondaryIdCode(row[8]);
				cleanMatCarryUnit.setUsage(Integer.parseInt(row[9]));

				result.add(cleanMatCarryUnit);
			}
		} catch (SQLException e) {
			RaLog.e(TAG, e);
		}

		return result;
	}



	

}
