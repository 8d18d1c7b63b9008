/*
 * Counts transport items and transactions per container type for one stop, using raw SQL. Unlike
 * the other managers, these methods throw SQLException to the caller instead of logging it. The
 * string columns of the results are parsed into ContainerTypeDTO values or plain integer counts.
 */
package abs.ra.db;

import abs.ra.dao.ContainerTypeDTO;
import abs.ra.dao.RaBaseDaoImpl;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ContainerTypeDBManager extends RaBaseDaoImpl<ContainerTypeDTO, Long>
{

	public ContainerTypeDBManager(Class<ContainerTypeDTO> dataClass) throws SQLException
	{
		super(dataClass);
	}

	public ContainerTypeDBManager(ConnectionSource connectionSource) throws SQLException
	{
		super(connectionSource, ContainerTypeDTO.class);
	}
	
	/**
	 * Returns one DTO per container type. The first branch of the union counts the distinct idcode
	 * values of the stop's transport items per container type. The second branch lists the
	 * container types referenced by long2 in the stop's transactions of the given type, limited to
	 * ct.id = 0, with a count of 0. The outer GROUP BY merges the union into one row per container
	 * type.
	 */
	public List<ContainerTypeDTO> getContainerTypesToDelivForStop(long stopId, long transactionType) throws SQLException
	{
		List<ContainerTypeDTO> result = new ArrayList<ContainerTypeDTO>();
		
		String query= "SELECT x.containertype," + "\n" +
					  "       x.description," + "\n" +
					  "       x.toDeliver" + "\n" +
					  "  FROM ( " + "\n" +
					  "    SELECT ti.containertypedto_id containertype," + "\n" +
					  "           ct.description description," + "\n" +
					  "           count( DISTINCT ti.idcode ) AS toDeliver" + "\n" +
					  "      FROM transportitemdto ti, " + "\n" +
					  "           containertypedto ct" + "\n" +
					  "     WHERE ct.id = ti.containertypedto_id " + "\n" +
					  "           AND" + "\n" +
					  "           ti.stopdto_id = ?" + "\n" +
					  "          GROUP BY containertype" + "\n" +
					  "    UNION" + "\n" +
					  "    SELECT ti.long2 containertype," + "\n" +
					  "           ct.description description," + "\n" +
					  "           0" + "\n" +
					  "      FROM transactiondto ti, " + "\n" +
					  "           containertypedto ct" + "\n" +
					  "     WHERE ct.id = ti.long2 " + "\n" +
					  "           AND" + "\n"	+
					  "           ti.stopdto_id = ? " + "\n" +
					  "           AND" +"\n" +
					  "           ti.type = ? " + "\n" +
					  "\t\t\tAND  ct.id = 0" +
					  "          GROUP BY containertype" + "\n" +
					  ") x" + "\n" +
					  "\n" +
					  " GROUP BY x.containertype";
		
		// stopId is bound twice because each union branch has its own placeholder, and the
		// transaction type comes last, matching placeholder order.
		GenericRawResults<String[]> sqlQueryResult = queryRaw(query, String.valueOf(stopId), String.valueOf(stopId), String.valueOf(transactionType));
		  
		for (String[] value : sqlQueryResult.getResults())
        {
			ContainerTypeDTO aContainerTypeDTO = new ContainerTypeDTO();
			// The parse expects non-null numeric text in every column. A null column throws
			// NumberFormatException, which reaches the caller.
			aContainerTypeDTO.setId(Long.parseLong(value[0]));
			aContainerTypeDTO.setDescription(value[1]);
			aContainerTypeDTO.setToDeliver(Integer.parseInt(value[2]));
			result.add(aContainerTypeDTO);
        }
		
		return result;
	}
	
	/**
	 * Counts the stop's transactions whose long1 points to a transport item of the given container
	 * type. GROUP BY CT.ID with a fixed CT.ID gives at most one row, and with no rows the result
	 * stays 0.
	 */
	public int getNrOfItemsForContainerType (long stopId, long containerTypeId) throws SQLException
	{
		int value = 0;
		String query = "select count(CT.ID)" + "\n" + 
					   "  from TRANSACTIONDTO TD, CONTAINERTYPEDTO CT, TRANSPORTITEMDTO TI" + "\n" +
					   " where TI.CONTAINERTYPEDTO_ID = CT.ID" + "\n" +
					   "   and TD.LONG1 = TI.ID" + "\n" +
					   "   and CT.ID = ?" + "\n" +
					   "   and TD.STOPDTO_ID = ?" + "\n" +
					   " group by CT.ID"		+ "\n";
		// The ids are passed as text and bound in placeholder order: container type id first, then
		// stop id.
		GenericRawResults<String[]> sqlQueryResult = queryRaw(query, containerTypeId + " ", stopId +" ");
		for (String[] results : sqlQueryResult.getResults())
        {
			value = Integer.parseInt(results[0]);
        }
		return value;
	}
	
	/**
	 * Counts the stop's transactions of transactionType whose long2 refers to container type 0. It
	 * returns 0 when nothing matches.
	 */
	public int getNrOfItemsForContainerTypeUnscheduled (long stopId, long transactionType) throws SQLException
	{
		int value = 0;
		String query= "SELECT count( ct.id )" + "\n" +
					  "  FROM transactiondto td, " + "\n" +
					  "       containertypedto ct" + "\n" +
					  " WHERE ct.id = td.long2 AND ct.id = 0" + "\n" +
					  "       AND" + "\n" +
					  "       td.stopdto_id = ?" +"\n" +
					  "\t\t\t\tAND td.type = ?" + "\n" +
					  "  GROUP BY ct.id";
		
		GenericRawResults<String[]> sqlQueryResult = queryRaw(query, String.valueOf(stopId), String.valueOf(transactionType));
		
		for (String[] results : sqlQueryResult.getResults())
        {
			value = Integer.parseInt(results[0]);
        }
		return value;
	}

}
